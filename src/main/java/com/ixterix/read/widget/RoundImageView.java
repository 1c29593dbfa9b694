/*
 * Draws the view's drawable as a circle. onDraw gets a bitmap through getBitmap, scales it so it
 * covers a circle whose diameter is the view's shorter side, centres it, and paints that circle
 * with a bitmap shader. The paint and matrix fields are reused on every draw, but a new shader is
 * made each time. With no usable bitmap, or with a zero width or height, the plain ImageView
 * drawing runs instead.
 */
package com.ixterix.read.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its drawable centre-cropped into a circle.
 */
public class RoundImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = getBitmap(getDrawable());
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        int size = Math.min(getWidth(), getHeight());
        // The larger ratio makes the bitmap cover the square on both axes. For example, a 200×100
        // bitmap in a 100×100 view gives max(0.5, 1.0) = 1.0, so the extra width is cut off by the
        // circle.
        float scale = Math.max((float) size / bitmap.getWidth(), (float) size / bitmap.getHeight());
        matrix.setScale(scale, scale);
        // This centres the scaled bitmap in the whole view, not just the square. With the numbers
        // above, (100 - 200*1.0)/2 = -50 shifts it 50 px left.
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f, (getHeight() - bitmap.getHeight() * scale) / 2f);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size / 2f, paint);
    }

    private Bitmap getBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable that is not a bitmap is drawn into a new bitmap at its intrinsic size. A
        // drawable with no intrinsic size (a negative or zero value) gives null, so onDraw falls
        // back to super.onDraw.
        int w = drawable.getIntrinsicWidth(), h = drawable.getIntrinsicHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The drawable's bounds are saved and restored so that drawing it offscreen does not
        // change where the ImageView lays it out.
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(bitmap));
        drawable.setBounds(bounds);
        return bitmap;
    }
}
