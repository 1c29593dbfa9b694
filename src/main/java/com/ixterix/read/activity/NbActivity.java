/*
 * Launch gate that shows a blank white screen and reads the "isFirst" int from the "loginUser"
 * preferences. On a first run (value 0) it shows HhDialog. Agreeing stores 1 and opens the entry
 * activity, while exiting just finishes without storing anything, so the dialog returns on the
 * next launch. Any other stored value forwards to the entry activity at once.
 */
package com.ixterix.read.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.RelativeLayout;

public class NbActivity extends Activity {

    private SharedPreferences userPrefs;

    /**
     * The entry activity is named by a string, so renaming that class is not caught at compile
     * time. Finishing here keeps this gate off the back stack.
     */
    private void openEntryActivity() {
        Intent intent = new Intent();
        intent.setClassName(getApplicationContext(),
                "com.ixterix.read.activity.Program_Entry_Activity");
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A full-screen white layout built in code sits behind the dialog; no layout resource is
        // used.
        RelativeLayout root = new RelativeLayout(this);
        root.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        root.setLayoutParams(layoutParams);
        setContentView(root);

        userPrefs = getSharedPreferences("loginUser", MODE_PRIVATE); // 判断是否首次启动
        int isFirst = userPrefs.getInt("isFirst", 0);

        if (isFirst == 0) {
            final HhDialog dialog = new HhDialog(this);
            dialog.setListener(new HhDialog.DialogListener() {
                @Override
                public void onExit() {
                    finish();
                }

                @Override
                public void onAgree() {
                    SharedPreferences.Editor editor = userPrefs.edit();
                    editor.putInt("isFirst", 1);
                    // commit writes synchronously, so the flag is stored before the entry activity
                    // opens.
                    editor.commit();
                    openEntryActivity();
                }
            });
            dialog.show();

        }
        else {
            openEntryActivity();
        }
    }
}
