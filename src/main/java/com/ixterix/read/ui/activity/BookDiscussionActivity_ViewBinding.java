/*
 * Binds the single selector view of a BookDiscussionActivity by id and clears it on unbind; the
 * one-argument constructor searches the window's decor view.
 */
package com.ixterix.read.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixterix.read.R;
import com.ixterix.read.widget.SelectorView;

public class BookDiscussionActivity_ViewBinding implements Unbinder {
  private BookDiscussionActivity target;

  @UiThread
  public BookDiscussionActivity_ViewBinding(BookDiscussionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BookDiscussionActivity_ViewBinding(BookDiscussionActivity target, View source) {
    this.target = target;

    // Throws IllegalStateException if the id is absent or the view is not a SelectorView.
    target.mSvSelector = Utils.findRequiredViewAsType(source, R.id.book_discussion_sv_selector, "field 'mSvSelector'", SelectorView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookDiscussionActivity target = this.target;
    // A repeated unbind throws, because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSvSelector = null;
  }
}
