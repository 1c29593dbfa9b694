/*
 * Base MVP contract: presenters attach and detach a view, and views report an error or completion.
 */
package com.ixterix.read.ui.base;

public interface BaseContract {

    interface BasePresenter<T> {

        void attachView(T view);

        void detachView();
    }

    interface BaseView {

        void showError();

        void complete();
    }
}
