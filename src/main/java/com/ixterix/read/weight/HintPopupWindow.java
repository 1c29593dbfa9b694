package com.ixterix.read.weight;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ixterix.read.R;

/**
 * Warning before switching an account that has no bound phone: 继续切换 (checked) or 去绑定 (bookrackcancel).
 */
public class HintPopupWindow extends LinearLayout {
    /**
     * Must be an Activity: popupModeAlpha shows the popup on its window's decor view.
     */
    private Context context;

    /**
     * Static, so at most one popup of this class is tracked at a time.
     */
    private static PopupWindow mPopupWindow;

    public HintPopupWindow(Context context) {
        super(context);
        cheak();
        this.context = context;
        inflate(context, R.layout.pop_hint, this);
    }

    public static void showTakeAndPhoto(Context context, onPhotoClickListener listener) {
        new HintPopupWindow(context).showTakeAndPhotoView(listener);
    }

    public void showTakeAndPhotoView(final onPhotoClickListener listener) {
        popupModeAlpha();
        findViewById(R.id.hint_checked_tv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.checked();
                    dismiss();
                }
            }
        });
        findViewById(R.id.hint_cancel_tv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.bookrackcancel();
                    dismiss();
                }
            }
        });
    }

    /**
     * Closes and forgets a popup of this class that is still showing.
     */
    public void cheak() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        mPopupWindow = null;
    }

    private void popupModeAlpha() {
        mPopupWindow = new PopupWindow(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A non-null background lets Back close the popup.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        mPopupWindow.setAnimationStyle(R.style.pop_animationmsg);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.update();
    }

    public void dismiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    public interface onPhotoClickListener {
        void checked();
        void bookrackcancel();
    }
}
