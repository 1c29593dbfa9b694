/*
 * Binds the billboard screen's refresh layout and two expandable lists onto the activity's fields,
 * then clears them on unbind. Each view is looked up by id under a root view, and a missing or
 * wrong-typed view fails at once.
 */
package com.ixterix.read.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ExpandableListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixterix.read.R;
import com.ixterix.read.widget.RefreshLayout;

public class BillboardActivity_ViewBinding implements Unbinder {
  private BillboardActivity target;

  @UiThread
  public BillboardActivity_ViewBinding(BillboardActivity target) {
    // Uses the window's decor view as the root, so the whole activity layout is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BillboardActivity_ViewBinding(BillboardActivity target, View source) {
    this.target = target;

    target.mRlRefresh = Utils.findRequiredViewAsType(source, R.id.billboard_rl_refresh, "field 'mRlRefresh'", RefreshLayout.class);
    target.mElvBoy = Utils.findRequiredViewAsType(source, R.id.billboard_elv_boy, "field 'mElvBoy'", ExpandableListView.class);
    target.mElvGirl = Utils.findRequiredViewAsType(source, R.id.billboard_elv_girl, "field 'mElvGirl'", ExpandableListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BillboardActivity target = this.target;
    // A second unbind throws, because the first one already nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRlRefresh = null;
    target.mElvBoy = null;
    target.mElvGirl = null;
  }
}
