package com.ixterix.read.ui.base;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class RxPresenter<T> implements BaseContract.BasePresenter<T> {

    protected T mView;
    protected CompositeDisposable mDisposable = new CompositeDisposable();

    protected void addDisposable(Disposable subscription) {
        mDisposable.add(subscription);
    }

    @Override
    public void attachView(T view) {
        this.mView = view;
    }

    /**
     * Cancels the presenter's Rx work. mView is kept, because callbacks that are not Rx
     * (ReadPresenter's OkHttp requests) can still arrive and call it.
     */
    @Override
    public void detachView() {
        mDisposable.clear();
    }
}
