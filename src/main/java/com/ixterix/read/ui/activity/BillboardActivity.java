/*
 * Billboard screen that only inflates its layout and has ButterKnife fill the refresh layout and
 * the two expandable lists. No data or listeners are wired here.
 */
package com.ixterix.read.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ExpandableListView;

import com.ixterix.read.R;
import com.ixterix.read.widget.RefreshLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

//排行榜（视图由 BillboardActivity_ViewBinding 绑定）
public class BillboardActivity extends Activity {
    RefreshLayout mRlRefresh;
    ExpandableListView mElvBoy;
    ExpandableListView mElvGirl;
    private Unbinder unbinder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billboard);
        // Must follow setContentView, because the binding looks up views in the inflated layout.
        unbinder = ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        // Unbinding clears the bound fields before the activity goes away.
        unbinder.unbind();
        super.onDestroy();
    }
}
