/*
 * Shows a full-screen reminder popup over an Activity, with two buttons that report the choice to
 * a ClickListener and then close the popup. showTakeAnd builds the view. Its constructor closes
 * any earlier popup and inflates the layout, and showTakeAndPhotoView then opens the window and
 * wires the buttons. The window is kept in a static field shared by every instance, so only the
 * most recently opened popup is tracked, and dismiss() and cheak() act on that one whichever
 * instance calls them.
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

public class ReminderPopupWindow extends LinearLayout implements View.OnClickListener{
    public enum Type{
        PHOTO_TAKE
    }

    private Context context;
    private static PopupWindow mPopupWindow;

    public ReminderPopupWindow(Context ctx, Type type){
        super(ctx);
        cheak();
        context = ctx;
        // Only PHOTO_TAKE inflates a layout; a null type leaves the view empty.
        if (Type.PHOTO_TAKE.equals(type)){
            inflate(context, R.layout.pop_reminder, this);
        }
    }

    public static void showTakeAnd(Context context, final ClickListener listener){
        ReminderPopupWindow popupWindow = new ReminderPopupWindow(context, Type.PHOTO_TAKE);
        popupWindow.showTakeAndPhotoView(listener);
    }

    public void showTakeAndPhotoView(final ClickListener listener) {
        popupModeAlpha();
        findViewById(R.id.pop_reminder).setOnClickListener(this);
        findViewById(R.id.reminder_ok_tv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener neither button does anything, and the popup stays open.
                if (listener!=null){
                     listener .checked();
                     dismiss();
                    }
            }
        });
        findViewById(R.id.reminder_no_tv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener .bookrackcancel();
                    dismiss();

                    }
            }
        });
    }

    public static interface ClickListener{
        public void checked();
        public void bookrackcancel();
    }

    // Closes any popup still open from a previous instance
    public void cheak(){
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        mPopupWindow = null;
    }

    private  void popupModeAlpha() {
        mPopupWindow = new PopupWindow(ReminderPopupWindow.this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The context must be an Activity, because it is cast here; any other Context throws
        // ClassCastException.
        mPopupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        mPopupWindow.setAnimationStyle(R.style.pop_animationmsg);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The setters after showAtLocation change a window that is already on screen, so update()
        // applies them to it.
        mPopupWindow.update();
    }

    public void dismiss(){
        // Because the field is cleared, a second call does nothing.
        if(mPopupWindow != null){
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.pop_reminder:
                break;
            default:
                break;
        }
    }

}
