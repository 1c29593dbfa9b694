/*
 * Shows a full-screen popup over the current activity that asks whether to delete the selected
 * books, labelled with how many are selected, and passes the choice to a listener. The static
 * showTakeAndPhoto builds the view, whose constructor first closes any popup still open, and then
 * showTakeAndPhotoView opens the window and wires up the two buttons. All instances share one
 * static PopupWindow, so only one of these popups is open at a time, and the field is cleared
 * whenever it closes.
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
import android.widget.TextView;

import com.ixterix.read.R;

/**
 *书架批量管理
 */
public class BookrackPopupWindow extends LinearLayout implements View.OnClickListener{
    private  Context context ;
    public enum Type  {
        PHOTO_TAKE
    }
    private int selectedCount = 0 ;

    /**
     * The context must be an Activity, because the popup is later anchored to that activity's
     * decor view.
     */
    public BookrackPopupWindow(Context context, int selectedCount, Type type) {
        super(context);
        // Runs before the layout is inflated, so a popup left open by an earlier call is closed
        // before this one takes over the shared field.
        this.cheak() ;
        this.context =  context;
        this.selectedCount = selectedCount ;
        // Calling equals on the constant makes a null type harmless: inflation is simply skipped.
        if (Type.PHOTO_TAKE.equals(type)) {
            inflate(context, R.layout.bookrack_pop, this);
        }

    }

    private static PopupWindow mPopupWindow;
    public static void showTakeAndPhoto(Context context,int selectedCount, onPhotoClickListener listener) {
        new BookrackPopupWindow(context, selectedCount, Type.PHOTO_TAKE).showTakeAndPhotoView(listener);
    }
    public void showTakeAndPhotoView(final onPhotoClickListener listener) {
            this.popupModeAlpha();
            this.findViewById(R.id.pop_layout_bookrack).setOnClickListener(this);
        TextView iv = (TextView)this.findViewById(R.id.checked_tv) ;
            // With selectedCount 3 the label reads 删除所选的3本.
            iv.setText("删除所选的"+selectedCount+"本");
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null listener neither button reacts, and the popup stays open until
                    // Back or an outside touch closes it.
                    if (listener!=null){
                        listener.checked();
                        dismiss();
                    }
                }
            });
        this.findViewById(R.id.cancel_tv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.bookrackcancel();
                    dismiss();
                }
            }
        });

    }


    public void cheak() {

        // Only a popup that is still showing gets dismissed, but the field is nulled either way so
        // the next popup starts from a clear state.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        mPopupWindow = null;

    }


    private void popupModeAlpha() {
        // Uses this view as the content, sized to fill the screen and focusable so it receives key
        // events such as Back.
        mPopupWindow = new PopupWindow(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A non-null background lets the window handle Back and touches outside its content.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // However it closes (a button, Back or an outside touch), forget it, so the class keeps no activity.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPopupWindow = null;
            }
        });
        // The stored context is cast to Activity here, so any other kind of Context fails with a
        // ClassCastException.
        mPopupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        mPopupWindow.setAnimationStyle(R.style.pop_animationmsg);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The setters after showAtLocation act on a window already on screen, so update() applies
        // their state to it.
        mPopupWindow.update();




    }


    /**
     * A second call finds the field already null and does nothing.
     */
    public void dismiss() {
        if (mPopupWindow!=null){
            mPopupWindow.dismiss();
            mPopupWindow = null ;
        }
    }


    /**
     * checked is called for the delete button and bookrackcancel for the cancel button, and each
     * call is followed by dismiss.
     */
    public interface onPhotoClickListener {
        void  bookrackcancel();
        void checked() ;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.pop_layout_bookrack:


                break ;

        }


    }
}
