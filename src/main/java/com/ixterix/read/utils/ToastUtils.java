/*
 * Shows a short toast through the application context, so no Activity is needed.
 */
package com.ixterix.read.utils;

import android.widget.Toast;

import com.ixterix.read.App;

public class ToastUtils {

    public static void show(String msg) {
        Toast.makeText(App.getAppContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
