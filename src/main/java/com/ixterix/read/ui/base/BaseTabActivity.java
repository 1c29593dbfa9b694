/*
 * Activity base that inflates the subclass's layout and binds and unbinds its ButterKnife fields
 * around the activity's life.
 */
package com.ixterix.read.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import butterknife.ButterKnife;
import butterknife.Unbinder;

//带 ButterKnife 绑定的页面基类：子类给出布局，视图由 <子类>_ViewBinding 绑定
public abstract class BaseTabActivity extends Activity {
    protected Unbinder unbinder;

    protected abstract int getContentId();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike BaseMVPActivity there is no zero check, so getContentId must return a real
        // layout.
        setContentView(getContentId());
        // Binding must follow setContentView; onDestroy unbinds before super.
        unbinder = ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        unbinder.unbind();
        super.onDestroy();
    }
}
