/*
 * A title-less dialog built from a layout. The constructor wires both buttons, and setContent
 * fills the message text and can be chained before show.
 */
package com.ixterix.read.weight;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixterix.read.R;
import com.ixterix.read.utils.Callback;

/**
 * A message with 取消 / 确定; 确定 hands type 1 to the callback. Both buttons close the dialog.
 */
public class ConfirmDialog extends Dialog {

    private TextView contentTv;

    public ConfirmDialog(Context context, final Callback callback) {
        super(context);
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        contentTv = (TextView) findViewById(R.id.confirm_content_tv);
        findViewById(R.id.confirm_cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.confirm_ok_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the callback runs; with a null callback the button only
                // closes it.
                dismiss();
                if (callback != null) {
                    callback.callback(1);
                }
            }
        });
    }

    public ConfirmDialog setContent(String content) {
        contentTv.setText(content);
        return this;
    }
}
