/*
 * Book list screen that only supplies its layout id; BaseTabActivity inflates it and binds the tag
 * list, filter checkbox and filter list.
 */
package com.ixterix.read.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.ixterix.read.R;
import com.ixterix.read.ui.base.BaseTabActivity;

//书单（视图由 BookListActivity_ViewBinding 绑定）
public class BookListActivity extends BaseTabActivity {
    RecyclerView mRvTag;
    CheckBox mCbFilter;
    RecyclerView mRvFilter;

    @Override
    protected int getContentId() {
        return R.layout.activity_book_list;
    }
}
