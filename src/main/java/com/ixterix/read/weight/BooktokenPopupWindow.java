/*
 * Shows a full-screen popup over the current activity with a confirm and a cancel button, and
 * reports the choice to a ClickListener. showTakeAnd builds the view, whose constructor closes any
 * earlier popup of this class before inflating, and showTakeAndPhotoView then opens the window and
 * attaches the button handlers. The static PopupWindow is shared by every instance and is set to
 * null by dismiss, by cheak and by the window's own dismiss listener.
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
 *签到书耳兑换书籍
 */
public class BooktokenPopupWindow extends LinearLayout implements View.OnClickListener{
    private  Context context ;
    public enum Type  {
        PHOTO_TAKE
    }
    /**
     * The context has to be an Activity, because popupModeAlpha casts it to reach the decor view.
     */
    public BooktokenPopupWindow(Context context, Type type) {
        super(context);
        // Must come first so the shared field is free before this instance replaces it.
        this.cheak() ;
        this.context =  context;

        if (Type.PHOTO_TAKE.equals(type)) {
            inflate(context, R.layout.pop_signin_booktoken, this);
        }

    }

    private static PopupWindow mPopupWindow;
    public static void showTakeAnd(Context context, ClickListener listener) {
        new BooktokenPopupWindow(context, Type.PHOTO_TAKE).showTakeAndPhotoView(listener);
    }
    /**
     * The window is opened before the handlers are attached; both steps happen in the same call,
     * so the buttons are wired before any tap is processed.
     */
    public void showTakeAndPhotoView(final ClickListener listener) {
            this.popupModeAlpha();
            this.findViewById(R.id.signin_booktoken).setOnClickListener(this);
        View iv = this.findViewById(R.id.signin_booktoken_ok_tv) ;
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both buttons do nothing when the listener is null, leaving the popup open.
                    if (listener!=null){
                        listener.checked();
                        dismiss();
                    }
                }
            });
        this.findViewById(R.id.signin_booktoken_cancel_tv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    // The cancel button reports through bookrackcancel, and the confirm button
                    // through checked.
                    listener.bookrackcancel();
                    dismiss();
                }
            }
        });

    }


    public void cheak() {

        // isShowing guards the dismiss; the reference is dropped even if the window had already
        // closed.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        mPopupWindow = null;

    }


    private void popupModeAlpha() {
        // The content is this LinearLayout, and the window fills the screen and takes focus.
        mPopupWindow = new PopupWindow(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Giving the window a background lets Back and outside touches close it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // However it closes (a button, Back or an outside touch), forget it, so the class keeps no activity.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPopupWindow = null;
            }
        });
        // The popup is centred on the activity's decor view, with no offset.
        mPopupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        mPopupWindow.setAnimationStyle(R.style.pop_animationmsg);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Applies the animation, focus, touch and input-mode settings made after the window was
        // shown.
        mPopupWindow.update();




    }


    /**
     * dismiss here and the dismiss listener both clear the field, and the null check keeps
     * repeated calls harmless.
     */
    public void dismiss() {
        if (mPopupWindow!=null){
            mPopupWindow.dismiss();
            mPopupWindow = null ;
        }
    }


    public interface ClickListener{
        void  bookrackcancel();
        void checked() ;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.signin_booktoken:


                break ;

        }


    }
}
