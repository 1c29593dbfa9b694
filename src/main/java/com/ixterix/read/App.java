package com.ixterix.read;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * The application. preferences and editor are one SharedPreferences file and its Editor, ready
 * before any Activity runs.
 */
public class App extends Application {
    private static App instance;
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences = getSharedPreferences("xers", MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /**
     * Posts to the main looper, so it can be called from a worker thread.
     */
    public static void runOnUIThread(Runnable runnable) {
        mHandler.post(runnable);
    }
}
