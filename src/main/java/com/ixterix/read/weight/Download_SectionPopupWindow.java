/*
 * Shows a full-screen download popup over the current activity with a download button and a close
 * button. showTakeAndPhoto builds the view, whose constructor first closes any popup of this class
 * still open, and then showTakeAndPhotoView opens the window and wires up its buttons. All
 * instances share a single static PopupWindow, which dismiss and cheak set back to null.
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
 *下载章节
 */
public class Download_SectionPopupWindow extends LinearLayout implements View.OnClickListener{
    private  Context context ;
    public enum Type  {
        PHOTO_TAKE
    }
    /**
     * An Activity context is required, because popupModeAlpha casts it to reach the decor view.
     */
    public Download_SectionPopupWindow(Context context, Type type) {
        super(context);
        // Runs first so that an earlier popup is closed before the shared field is replaced.
        this.cheak() ;
        this.context =  context;

        if (Type.PHOTO_TAKE.equals(type)) {
            inflate(context, R.layout.download_pop_layout, this);
        }

    }

    private static PopupWindow mPopupWindow;
    public static void showTakeAndPhoto(Context context, onPhotoClickListener listener) {
        new Download_SectionPopupWindow(context, Type.PHOTO_TAKE).showTakeAndPhotoView(listener);
    }
    public void showTakeAndPhotoView(final onPhotoClickListener listener) {
            this.popupModeAlpha();
            this.findViewById(R.id.pop_layout_close).setOnClickListener(this);
        // The download button calls take and then closes the popup, but only when a listener was
        // given.
        this.findViewById(R.id.immediate_download_tv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.take();
                    dismiss();
                }
            }
        });

    }


    public void cheak() {

        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        // Without a dismiss listener, a window closed by Back or an outside touch is forgotten
        // only here or in dismiss.
        mPopupWindow = null;

    }


    private void popupModeAlpha() {
        mPopupWindow = new PopupWindow(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The background is what lets Back and outside touches close the window.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        mPopupWindow.setAnimationStyle(R.style.pop_animationmsg);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Applies the settings changed after the window was shown.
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
            // Tapping the close view dismisses the popup without calling the listener.
            case R.id.pop_layout_close:

                dismiss() ;
                break ;

        }


    }
}
