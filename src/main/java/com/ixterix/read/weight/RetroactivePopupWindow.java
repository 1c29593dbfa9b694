/*
 * Shows a full-screen sign-in popup over an Activity, with an OK button and a cancel button that
 * report the choice to a ClickListener and then close the popup. showTakeAnd builds the view. Its
 * constructor first closes any popup this class still holds and then inflates the layout, and
 * showTakeAndPhotoView then opens the window and wires the buttons. The window is kept in a static
 * field shared by all instances, and a dismiss listener also clears that field when the window
 * closes by any route.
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

public class RetroactivePopupWindow extends LinearLayout implements View.OnClickListener{
    public enum Type{
        PHOTO_TAKE
    }

    private Context context;
    private static PopupWindow mPopupWindow;

    public RetroactivePopupWindow(Context ctx,Type type){
        super(ctx);
        cheak();
        context = ctx;
        // Only PHOTO_TAKE inflates a layout; a null type leaves the view empty.
        if (Type.PHOTO_TAKE.equals(type)){
            inflate(context, R.layout.pop_signin_retroactive, this);
        }
    }

    public static void showTakeAnd(Context context, final ClickListener listener){
        RetroactivePopupWindow popupWindow = new RetroactivePopupWindow(context,Type.PHOTO_TAKE);
        popupWindow.showTakeAndPhotoView(listener);
    }

    public void showTakeAndPhotoView(final ClickListener listener) {
        popupModeAlpha();
        // The root's listener is the onClick below, which does nothing for any id.
        findViewById(R.id.signin_retroactive).setOnClickListener(this);
        findViewById(R.id.signin_ok_tv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener leaves both buttons inert, so the popup stays open.
                if (listener!=null){
                    listener .checked();
                    dismiss();
                }
            }
        });
        findViewById(R.id.signin_cancel_tv).setOnClickListener(new OnClickListener() {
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
        // The field is cleared even when the popup was not showing, so a stale reference is not
        // kept.
        mPopupWindow = null;
    }

    private  void popupModeAlpha() {
        mPopupWindow = new PopupWindow(RetroactivePopupWindow.this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // However it closes (a button, Back or an outside touch), forget it, so the class keeps no activity.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPopupWindow = null;
            }
        });
        // The context must be an Activity, because it is cast here; any other Context throws
        // ClassCastException.
        mPopupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        mPopupWindow.setAnimationStyle(R.style.pop_animationmsg);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The setters after showAtLocation alter a window that is already on screen, and update()
        // applies them to it.
        mPopupWindow.update();
    }

    public void dismiss(){
        if(mPopupWindow != null){
            mPopupWindow.dismiss();
            // Calling dismiss() again afterwards does nothing, because the field is now null.
            mPopupWindow = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signin_retroactive:
                break;
            default:
                break;
        }
    }

}
