/*
 * Activity base that inflates the layout, then creates and attaches the presenter before calling
 * initData.
 */
package com.ixterix.read.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public abstract class BaseMVPActivity<T extends BaseContract.BasePresenter> extends AppCompatActivity {

    protected T mPresenter;

    protected abstract T bindPresenter();

    protected abstract int getContentId();

    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A zero layout id skips setContentView.
        if (getContentId() != 0) {
            setContentView(getContentId());
        }
        // The presenter is attached before initData, so subclasses may call mPresenter there.
        mPresenter = bindPresenter();
        mPresenter.attachView(this);
        initData(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches after super.onDestroy; mPresenter is non-null because onCreate always assigns
        // it.
        mPresenter.detachView();
    }
}
