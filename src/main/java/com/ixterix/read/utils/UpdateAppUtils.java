/*
 * Builder-style version check. from takes the Activity, and the three setters store the server's
 * data. update then compares the two versions and shows a dialog only when the server's version is
 * higher.
 */
package com.ixterix.read.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * App update: when the server's version name is newer than the installed one, a dialog with the
 * update text whose confirm opens the APK address.
 */
public class UpdateAppUtils {
    /**
     * Used for the package lookup, for the dialog and for starting the view Intent.
     */
    private Activity activity;
    private String serverVersionName;
    private String apkPath;
    private String updateInfo;

    private UpdateAppUtils(Activity activity) {
        this.activity = activity;
    }

    public static UpdateAppUtils from(Activity activity) {
        return new UpdateAppUtils(activity);
    }

    public UpdateAppUtils serverVersionName(String serverVersionName) {
        this.serverVersionName = serverVersionName;
        return this;
    }

    public UpdateAppUtils apkPath(String apkPath) {
        this.apkPath = apkPath;
        return this;
    }

    public UpdateAppUtils updateInfo(String updateInfo) {
        this.updateInfo = updateInfo;
        return this;
    }

    /**
     * serverVersionName must be set before this call. Both it and the installed name must consist
     * of dot-separated integers, or compare throws.
     */
    public void update() {
        String localVersionName;
        try {
            localVersionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package cannot be found, no dialog is shown.
            return;
        }
        if (compare(serverVersionName, localVersionName) > 0) {
            new AlertDialog.Builder(activity)
                    .setTitle("发现新版本 " + serverVersionName)
                    .setMessage(updateInfo)
                    .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Hands apkPath to whichever app handles ACTION_VIEW for that URI.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkPath)));
                        }
                    })
                    .setNegativeButton("以后再说", null)
                    .show();
        }
    }

    /**
     * Compares dotted version names part by part as numbers.
     */
    private static int compare(String v1, String v2) {
        String[] a = v1.split("\\.");
        String[] b = v2.split("\\.");
        // Missing parts count as 0, so "1.2" equals "1.2.0". Parts compare as numbers, so "1.10"
        // is newer than "1.9" because 10 > 9 at index 1.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // trim allows spaces around a part such as " 2"; any other non-digit text makes
            // parseInt throw NumberFormatException.
            int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
            int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }
}
