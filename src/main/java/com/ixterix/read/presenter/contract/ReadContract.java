/*
 * MVP pair for the reader. The presenter loads the full or bought category, or chapter bodies,
 * each with an access token. The view gets the chapter list, or a finished or failed signal for
 * chapters.
 */
package com.ixterix.read.presenter.contract;

import com.ixterix.read.model.bean.BookChapterBean;
import com.ixterix.read.ui.base.BaseContract;
import com.ixterix.read.widget.page.TxtChapter;

import java.util.List;

public interface ReadContract {

    /**
     * Does not extend BaseView, so an implementer such as ReadActivity need not provide showError
     * or complete.
     */
    interface View {

        void showCategory(List<BookChapterBean> bookChapterList);

        void showBuyCategory(List<BookChapterBean> bookChapterList);

        void finishChapter();

        void errorChapter(String msg);
    }

    interface Presenter extends BaseContract.BasePresenter<View> {

        void loadCategory(String bookId, String accessToken);

        void loadBuyCategory(String bookId, String accessToken);

        void loadChapter(String bookId, List<TxtChapter> bookChapterList, String accessToken);
    }
}
