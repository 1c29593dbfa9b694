/*
 * The gender sheet inflates pop_gender into itself, then wraps itself in a full-screen PopupWindow
 * centred on the Activity's decor view. showTakeAndPhoto creates, shows and wires it in one call.
 * Each button calls the matching listener method and then dismiss. dismiss closes the popup and
 * clears the static reference.
 */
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
 * Gender choice for the personal data screen: 男 / 女 / 取消.
 */
public class GenderPopupWindow extends LinearLayout {
    /**
     * Must be an Activity: popupModeAlpha shows the popup on its window's decor view.
     */
    private Context context;

    /**
     * Static, so at most one popup of this class is tracked at a time.
     */
    private static PopupWindow mPopupWindow;

    /**
     * cheak runs before inflating, so creating a new instance closes any popup of this class that
     * is still open.
     */
    public GenderPopupWindow(Context context) {
        super(context);
        cheak();
        this.context = context;
        inflate(context, R.layout.pop_gender, this);
    }

    public static void showTakeAndPhoto(Context context, onPhotoClickListener listener) {
        new GenderPopupWindow(context).showTakeAndPhotoView(listener);
    }

    /**
     * Shows the popup first, then wires the buttons found in this layout, which the popup hosts.
     */
    public void showTakeAndPhotoView(final onPhotoClickListener listener) {
        popupModeAlpha();
        findViewById(R.id.gender_man_tv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the buttons do nothing, and the popup stays open until Back
                // closes it.
                if (listener != null) {
                    listener.man();
                    dismiss();
                }
            }
        });
        findViewById(R.id.gender_woman_tv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.woman();
                    dismiss();
                }
            }
        });
        findViewById(R.id.gender_cancel_tv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.gendercancel();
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
        // Full-screen and focusable, so the popup takes key and touch input away from the
        // Activity.
        mPopupWindow = new PopupWindow(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A non-null background lets Back close the popup.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The cast throws ClassCastException if context is not an Activity.
        mPopupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        mPopupWindow.setAnimationStyle(R.style.pop_animationmsg);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Applies the animation, focus and touch settings made after showAtLocation to the window
        // that is already showing.
        mPopupWindow.update();
    }

    /**
     * A second call does nothing, because the static reference is already null.
     */
    public void dismiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    public interface onPhotoClickListener {
        void man();
        void woman();
        void gendercancel();
    }
}
