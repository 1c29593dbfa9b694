/*
 * MVP pair for the helps detail page. Both presenter calls take a post id with start and limit.
 * The view's finishRefresh takes the post, its best comments and a page of comments, finishLoad
 * takes a further page, and showLoadError reports a failed load.
 */
package com.ixterix.read.presenter.contract;

import com.ixterix.read.model.bean.CommentBean;
import com.ixterix.read.model.bean.PostDetailBean;
import com.ixterix.read.ui.base.BaseContract;

import java.util.List;

public interface HelpsDetailContract {

    interface View extends BaseContract.BaseView {

        void finishRefresh(PostDetailBean detail, List<CommentBean> bestComments, List<CommentBean> comments);

        void finishLoad(List<CommentBean> comments);

        void showLoadError();
    }

    interface Presenter extends BaseContract.BasePresenter<View> {

        void refreshHelpsDetail(String id, int start, int limit);

        void loadComment(String id, int start, int limit);
    }
}
