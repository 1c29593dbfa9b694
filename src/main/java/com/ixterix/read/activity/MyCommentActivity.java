/*
 * Sets a transparent status bar, shows the comment layout, reads the stored access token and wires
 * the back image to close the screen.
 */
package com.ixterix.read.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixterix.read.R;
import com.ixterix.read.adapter.MyCommentAdapter;
import com.ixterix.read.bean.MyCommentBean;
import com.ixterix.read.utils.SystemBarUtils;

import java.util.ArrayList;

public class MyCommentActivity extends Activity {
    private ArrayList<MyCommentBean> mData = new ArrayList<MyCommentBean>();
    private ImageView mBack;
    private ListView mlv;
    private MyCommentAdapter adapter;
    private SharedPreferences spf;
    private String accessToken;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemBarUtils.transparentStatusBar(this);
        setContentView(R.layout.activity_my_comment);
        spf = getSharedPreferences("xers", MODE_PRIVATE);
        // If no token is stored, this holds the literal text "null" instead.
        accessToken = spf.getString("accessToken", "null");
        initView();
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.my_comment_banck);
        // Tapping the back image finishes this activity, which returns to whichever screen started
        // it.
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCommentActivity.this.finish();
            }
        });
    }

}
