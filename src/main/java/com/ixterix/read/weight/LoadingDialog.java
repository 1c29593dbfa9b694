/*
 * Shows a loading dialog that inflates its own layout and hides the progress text, together with
 * static helpers that keep at most one instance open through those helpers. showDialog closes any
 * previous dialog, creates a new one for the given context, sets its text and cancelability, and
 * shows it, while close dismisses that dialog and drops the reference.
 */
package com.ixterix.read.weight;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.TextView;

import com.ixterix.read.R;

public class LoadingDialog extends Dialog {
     private TextView loadingProgress;
     private String loadingText;


    public LoadingDialog(@NonNull Context context) {
        super(context);
    }

    public LoadingDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    public LoadingDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener          cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setLoadingText(String loadingText) {
        this.loadingText = loadingText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        loadingProgress = (TextView) findViewById(R.id.loading_progress);
        // The progress view is hidden each time the dialog's content is created.
        loadingProgress.setVisibility(View.GONE);
    }

    /**
     * Passing true lets a touch outside the dialog cancel it.
     */
    public void setOnOutSide(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
    }

    /**
     * One dialog shown through the static calls; showing another closes it first.
     */
    private static LoadingDialog sDialog;

    /**
     * Uses cancelable true, so Back closes the dialog.
     */
    public static void showDialog(Context context, String msg) {
        showDialog(context, msg, true);
    }

    public static void showDialog(Context context, String msg, boolean cancelable) {
        // Closes the earlier dialog first, so two shown through these helpers never overlap.
        close();
        sDialog = new LoadingDialog(context);
        sDialog.setLoadingText(msg);
        sDialog.setCancelable(cancelable);
        // The first show() runs onCreate, which inflates the layout.
        sDialog.show();
    }

    /**
     * Nulling the field after dismiss means a second close does nothing.
     */
    public static void close() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
    }
}
