/*
 * Fragment base that gives each instance its own presenter and inflates getContentId when it is
 * non-zero.
 */
package com.ixterix.read.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The presenter is bound in onCreate, so a subclass may build its own view in onCreateView and
 * return 0 from getContentId.
 */
public abstract class BaseMVPFragment<T extends BaseContract.BasePresenter> extends Fragment {

    protected T mPresenter;

    protected abstract T bindPresenter();

    protected abstract int getContentId();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the presenter is attached before any view exists.
        mPresenter = bindPresenter();
        mPresenter.attachView(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getContentId() != 0) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            return inflater.inflate(getContentId(), container, false);
        }
        // A zero id returns the support Fragment's default, which supplies no view of its own.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches once the fragment is destroyed, after its view is gone.
        mPresenter.detachView();
    }
}
