/*
 * Loads a book review's detail for the view: a refresh fetches the review, its best comments and a
 * first comment page together, and a load fetches later comment pages. Requests run on the io
 * scheduler, results arrive on the main thread, and each subscription goes to addDisposable.
 */
package com.ixterix.read.presenter;

import com.ixterix.read.model.remote.RemoteRepository;
import com.ixterix.read.presenter.contract.ReviewDetailContract;
import com.ixterix.read.ui.base.RxPresenter;
import com.ixterix.read.utils.LogUtils;
import com.ixterix.read.utils.RxUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ReviewDetailPresenter extends RxPresenter<ReviewDetailContract.View>
        implements ReviewDetailContract.Presenter {


    /**
     * RxUtils.toCommentDetail joins the three id-keyed requests into one result. On success the
     * view gets detail, best comments and comments, then complete(); any error gives only
     * showError().
     */
    @Override
    public void refreshReviewDetail(String id, int start, int limit) {
        addDisposable(RxUtils.toCommentDetail(RemoteRepository.getInstance()
                .getReviewDetail(id), RemoteRepository.getInstance().getBestComments(id),
                RemoteRepository.getInstance()
                        .getDetailBookComments(id, start, limit))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ds -> {
                    mView.finishRefresh(ds.getDetail(), ds.getBestComments(),
                            ds.getComments());
                    mView.complete();
                }, e -> {
                    mView.showError();
                    LogUtils.e(e);
                }));
    }

    @Override
    public void loadComment(String bookId, int start, int limit) {
        // Fetches only limit comments from start, with failures sent to showLoadError, which is
        // kept apart from the refresh error.
        addDisposable(RemoteRepository.getInstance().getDetailBookComments(bookId, start, limit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ds -> {
                            mView.finishLoad(ds);
                        },
                        e -> {
                            mView.showLoadError();
                            LogUtils.e(e);
                        }));
    }
}
