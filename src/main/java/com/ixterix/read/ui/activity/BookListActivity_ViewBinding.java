/*
 * Extends the tab-activity binding: its parent constructor binds the base fields first, then three
 * tag and filter views of a BookListActivity are bound. unbind reverses this, clearing its own
 * fields before delegating to the parent.
 */
package com.ixterix.read.ui.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import butterknife.internal.Utils;

import com.ixterix.read.R;
import com.ixterix.read.ui.base.BaseTabActivity_ViewBinding;

public class BookListActivity_ViewBinding extends BaseTabActivity_ViewBinding {
  /**
   * Typed as BookListActivity so the subclass-only fields below can be assigned.
   */
  private BookListActivity target;

  @UiThread
  public BookListActivity_ViewBinding(BookListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BookListActivity_ViewBinding(BookListActivity target, View source) {
    // The parent binds its fields from the same root before these lookups run.
    super(target, source);
    this.target = target;

    target.mRvTag = Utils.findRequiredViewAsType(source, R.id.book_list_rv_tag_horizon, "field 'mRvTag'", RecyclerView.class);
    target.mCbFilter = Utils.findRequiredViewAsType(source, R.id.book_list_cb_filter, "field 'mCbFilter'", CheckBox.class);
    target.mRvFilter = Utils.findRequiredViewAsType(source, R.id.book_list_rv_tag_filter, "field 'mRvFilter'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    BookListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvTag = null;
    target.mCbFilter = null;
    target.mRvFilter = null;

    // The parent is cleared last, so a repeated call throws at the guard above before reaching it.
    super.unbind();
  }
}
