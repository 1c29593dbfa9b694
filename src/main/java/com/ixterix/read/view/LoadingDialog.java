package com.ixterix.read.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.TextView;

/**
 * Dialog whose onCreate hides the loadingProgress view. The text stored by setLoadingText is only
 * kept in a field here.
 */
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

    /**
     * Only stores the value; nothing in this class reads it back after the dialog is created.
     */
    public void setLoadingText(String loadingText) {
        this.loadingText = loadingText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        loadingProgress.setVisibility(View.GONE);
    }
}
