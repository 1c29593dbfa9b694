package com.ixterix.read.ui.base;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;

/**
 * Binding of BaseTabActivity itself: it binds no views of its own; subclass bindings extend it.
 */
public class BaseTabActivity_ViewBinding<T extends BaseTabActivity> implements Unbinder {
  private T target;

  @UiThread
  public BaseTabActivity_ViewBinding(T target, View source) {
    this.target = target;
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;
  }
}
