/*
 * Builds a modal, untitled dialog from dialog_agreement and routes its two buttons to a listener
 * that the caller sets after construction.
 */
package com.ixterix.read.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.ixterix.read.R;

/**
 * First-start agreement dialog: 不同意并退出 calls onExit, 同意 calls onAgree; either closes it.
 * Back and outside touches do not close it.
 */
public class HhDialog extends Dialog {

    private DialogListener listener;

    public HhDialog(Context context) {
        super(context);
        // requestWindowFeature must run before setContentView, or Android throws because content
        // already exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_agreement);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.hh_exit_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, then the listener is told; with no listener set,
                // a click only closes it.
                dismiss();
                if (listener != null) {
                    listener.onExit();
                }
            }
        });
        findViewById(R.id.hh_agree_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onAgree();
                }
            }
        });
    }

    /**
     * Read at click time, so it may be set any time before a tap.
     */
    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public interface DialogListener {
        void onExit();

        void onAgree();
    }
}
