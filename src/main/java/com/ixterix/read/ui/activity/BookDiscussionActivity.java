/*
 * Book discussion screen that inflates its layout and binds the single selector view through
 * ButterKnife; nothing else is set up.
 */
package com.ixterix.read.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ixterix.read.R;
import com.ixterix.read.widget.SelectorView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

//书籍讨论（视图由 BookDiscussionActivity_ViewBinding 绑定）
public class BookDiscussionActivity extends Activity {
    SelectorView mSvSelector;
    private Unbinder unbinder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_discussion);
        // Must follow setContentView so the binding finds the selector in the inflated layout;
        // onDestroy releases it again through unbinder.
        unbinder = ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        unbinder.unbind();
        super.onDestroy();
    }
}
