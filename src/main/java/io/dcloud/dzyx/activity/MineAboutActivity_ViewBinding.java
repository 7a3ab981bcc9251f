/*
 * Connects MineAboutActivity's three view fields and two click ids for one view tree. Each click
 * goes through a debouncing listener to onViewClicked. unbind nulls the fields, detaches both
 * listeners and clears the target, and throws if it is called twice.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;

public class MineAboutActivity_ViewBinding<T extends MineAboutActivity> implements Unbinder {
  protected T target;

  /**
   * These two views have no field on the target, so they are kept here only so unbind can remove
   * their listeners.
   */
  private View viewTextCheckVersion;

  private View viewTextClause;

  @UiThread
  public MineAboutActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.textVersion = Utils.findRequiredViewAsType(source, R.id.text_version, "field 'textVersion'", TextView.class);
    view = Utils.findRequiredView(source, R.id.text_check_version, "method 'onViewClicked'");
    viewTextCheckVersion = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_clause, "method 'onViewClicked'");
    viewTextClause = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against releasing the same bindings twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbarTitle = null;
    target.toolbar = null;
    target.textVersion = null;

    // Detaches the listeners before dropping the views so later clicks no longer reach the
    // activity.
    viewTextCheckVersion.setOnClickListener(null);
    viewTextCheckVersion = null;
    viewTextClause.setOnClickListener(null);
    viewTextClause = null;

    this.target = null;
  }
}
