/*
 * Shows the about screen: the status bar is made transparent, the installed version name is filled
 * in from the package manager, and the back control closes the activity.
 */
package com.ixterix.read.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.ixterix.read.R;
import com.ixterix.read.utils.SystemBarUtils;

//关于我们：应用名称与版本
public class AboutUsActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemBarUtils.transparentStatusBar(this);
        setContentView(R.layout.activity_about_us);
        TextView version = (TextView) findViewById(R.id.about_us_version);
        // Any exception while reading the package info leaves whatever text the layout gives.
        try {
            version.setText("版本号：" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (Exception e) {
        }
        findViewById(R.id.about_us_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
