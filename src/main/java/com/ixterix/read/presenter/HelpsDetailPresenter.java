/*
 * Loads a help post's detail for the view: a refresh fetches the post, its best comments and a
 * first page of comments together, while a load fetches later comment pages. Both run the requests
 * on the io scheduler and deliver to the main thread, and each subscription is registered through
 * addDisposable.
 */
package com.ixterix.read.presenter;

import com.ixterix.read.model.remote.RemoteRepository;
import com.ixterix.read.presenter.contract.HelpsDetailContract;
import com.ixterix.read.ui.base.RxPresenter;
import com.ixterix.read.utils.LogUtils;
import com.ixterix.read.utils.RxUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class HelpsDetailPresenter extends RxPresenter<HelpsDetailContract.View>
        implements HelpsDetailContract.Presenter {

    /**
     * The three requests, all keyed by the same id, are combined by RxUtils.toCommentDetail into
     * one bean; on success the view receives all three parts and then complete(), and on error
     * only showError().
     */
    @Override
    public void refreshHelpsDetail(String id, int start, int limit) {
        addDisposable(RxUtils.toCommentDetail(RemoteRepository.getInstance()
                .getHelpsDetail(id), RemoteRepository.getInstance().getBestComments(id),
                RemoteRepository.getInstance()
                        .getDetailBookComments(id, start, limit))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(detailBean -> {
                    mView.finishRefresh(detailBean.getDetail(), detailBean.getBestComments(),
                            detailBean.getComments());
                    mView.complete();
                }, e -> {
                    mView.showError();
                    LogUtils.e(e);
                }));
    }

    @Override
    public void loadComment(String bookId, int start, int limit) {
        // Fetches only the page of limit comments from start, and reports failure through
        // showLoadError rather than the refresh path's showError.
        addDisposable(RemoteRepository.getInstance().getDetailBookComments(bookId, start, limit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(commentBeans -> {
                            mView.finishLoad(commentBeans);
                        },
                        e -> {
                            mView.showLoadError();
                            LogUtils.e(e);
                        }));
    }
}
