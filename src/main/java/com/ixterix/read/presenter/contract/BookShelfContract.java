/*
 * MVP pair for the bookshelf: the presenter starts a download task for one book, and the view gets
 * the refreshed collected books, an update-finished signal or an error message.
 */
package com.ixterix.read.presenter.contract;

import com.ixterix.read.model.bean.CollBookBean;
import com.ixterix.read.ui.base.BaseContract;

import java.util.List;

public interface BookShelfContract {

    interface View extends BaseContract.BaseView {

        void finishRefresh(List<CollBookBean> collBooks);

        void finishUpdate();

        void showErrorTip(String msg);
    }

    interface Presenter extends BaseContract.BasePresenter<View> {

        void createDownloadTask(CollBookBean collBookBean);
    }
}
