/*
 * Fetches an image from a URL and turns it into a small blurred bitmap. It shrinks the image by
 * scaleRatio, then runs a separable box blur as two one-dimensional passes between two pixel
 * buffers. It blocks on network I/O, so it must run off the UI thread.
 */
package com.ixterix.read.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

public class FastBlurUtil {

    /**
     * Downloads the image at url, scales it down by scaleRatio and box-blurs it. Null when the
     * image cannot be fetched. Runs on the calling (worker) thread.
     */
    public static Bitmap GetUrlBitmap(String url, int scaleRatio) {
        Bitmap origin;
        try {
            InputStream in = new URL(url).openStream();
            origin = BitmapFactory.decodeStream(in);
            // The stream is closed only on success; any fetch or decode exception returns null.
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // decodeStream returns null for data that is not an image.
        if (origin == null) {
            return null;
        }
        // Example: a 1080x720 image with scaleRatio 4 becomes 270x180. Math.max keeps each side at
        // least 1, and scaleRatio must be non-zero or the division throws.
        int w = Math.max(1, origin.getWidth() / scaleRatio);
        int h = Math.max(1, origin.getHeight() / scaleRatio);
        // The copy is mutable and ARGB_8888, so setPixels works and each pixel is one 32-bit ARGB
        // int.
        Bitmap bitmap = Bitmap.createScaledBitmap(origin, w, h, false).copy(Bitmap.Config.ARGB_8888, true);
        return boxBlur(bitmap, 8);
    }

    private static Bitmap boxBlur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        // Two buffers: the horizontal pass writes pix into out, and the vertical pass writes out
        // back into pix.
        int[] out = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        blurPass(pix, out, w, h, radius, true);
        blurPass(out, pix, w, h, radius, false);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * One horizontal or vertical pass: every pixel becomes the average of its neighbours within radius.
     */
    private static void blurPass(int[] src, int[] dst, int w, int h, int radius, boolean horizontal) {
        // A horizontal pass walks h rows of length w; a vertical pass walks w columns of length h.
        // The index formulas below swap accordingly.
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges, so edge pixels average fewer samples. With
                // radius 8, i = 0 uses k from 0 to 8 (n = 9), while interior pixels use 17.
                for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
                    int c = horizontal ? src[line * w + k] : src[k * w + line];
                    // An unsigned shift keeps alpha in 0..255 instead of sign-extending.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                // Each channel average is at most 255, so the four fit back into their own bytes.
                // The largest sum, 17 * 255, cannot overflow an int.
                dst[horizontal ? line * w + i : i * w + line] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }
}
