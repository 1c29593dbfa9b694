package com.ixterix.read.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class GetDeviceId {

    /**
     * The device's ANDROID_ID; without one, a random UUID kept in the prefs so that it stays the same.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences spf = context.getSharedPreferences("xers", Context.MODE_PRIVATE);
        id = spf.getString("uuid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            spf.edit().putString("uuid", id).commit();
        }
        return id;
    }
}
