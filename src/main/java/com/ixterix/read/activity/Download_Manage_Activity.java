/*
 * Activity that only inflates the download_item layout and attaches no data or listeners to it.
 */
package com.ixterix.read.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ixterix.read.R;

//下载管理的界面
public class Download_Manage_Activity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_item);
    }
}
