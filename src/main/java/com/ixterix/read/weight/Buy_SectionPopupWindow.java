/*
 * Shows a full-screen popup over the current activity with two purchase buttons and a close
 * button, and forwards the choice to a listener. showTakeAndPhoto builds the view, whose
 * constructor closes any popup of this class that is still open, and then showTakeAndPhotoView
 * opens the window and attaches the handlers. One static PopupWindow is shared by all instances
 * and cleared by dismiss and cheak.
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
 * 支付章节
 */
public class Buy_SectionPopupWindow extends LinearLayout implements View.OnClickListener{
    private  Context context ;
    public enum Type  {
        PHOTO_TAKE
    }
    /**
     * The context must be an Activity, since the popup is anchored to its decor view.
     */
    public Buy_SectionPopupWindow(Context context, Type type) {
        super(context);
        // Clears the shared field before this instance stores its own window.
        this.cheak() ;
        this.context =  context;

        if (Type.PHOTO_TAKE.equals(type)) {
            inflate(context, R.layout.pay_pop_layout, this);
        }

    }

    private static PopupWindow mPopupWindow;
    public static void showTakeAndPhoto(Context context, onPhotoClickListener listener) {
        new Buy_SectionPopupWindow(context, Type.PHOTO_TAKE).showTakeAndPhotoView(listener);
    }
    public void showTakeAndPhotoView(final onPhotoClickListener listener) {
            this.popupModeAlpha();
            // The close view is routed to this class's onClick, which dismisses without calling
            // the listener.
            this.findViewById(R.id.pop_layout_close).setOnClickListener(this);
        this.findViewById(R.id.buy_now).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // buy_now calls take and bulk_buying calls photo; with a null listener neither
                // button does anything.
                if (listener!=null){
                    listener.take();
                    dismiss();
                }
            }
        });
        this.findViewById(R.id.bulk_buying).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.photo();
                    dismiss();
                }
            }
        });

    }


    public void cheak() {

        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        // No dismiss listener is set here, so a popup closed by Back or an outside touch stays in
        // the field until this line clears it.
        mPopupWindow = null;

    }


    private void popupModeAlpha() {
        // Uses this view as full-screen, focusable content.
        mPopupWindow = new PopupWindow(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A non-null background lets Back and outside touches close the window.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        mPopupWindow.setAnimationStyle(R.style.pop_animationmsg);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Pushes the settings made after showAtLocation to the window already on screen.
        mPopupWindow.update();




    }


    public void dismiss() {
        if (mPopupWindow!=null){
            mPopupWindow.dismiss();
            mPopupWindow = null ;
        }
    }


    public interface onPhotoClickListener {
        void  photo();
        void take() ;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The only case handled: the close view dismisses the popup.
            case R.id.pop_layout_close:

                dismiss() ;
                break ;

        }


    }
}
