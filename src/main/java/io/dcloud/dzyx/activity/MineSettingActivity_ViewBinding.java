/*
 * Fills MineSettingActivity's toolbarTitle and toolbar fields from the inflated layout. Clicks on
 * the change-password row and the quit button go to target.onViewClicked, which switches on the
 * view id. unbind() nulls those fields, detaches both listeners and then nulls target, so a second
 * call throws IllegalStateException.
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

public class MineSettingActivity_ViewBinding<T extends MineSettingActivity> implements Unbinder {
  protected T target;

  /**
   * The clickable views are held only here, so unbind() can remove their listeners.
   */
  private View relChangePwdView;

  private View buttonQuitView;

  @UiThread
  public MineSettingActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.rel_change_pwd, "method 'onViewClicked'");
    relChangePwdView = view;
    // DebouncingOnClickListener ignores a tap that arrives before the previous tap has been
    // handled and reset, so a quick repeat on quit does not call logout() twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_quit, "method 'onViewClicked'");
    buttonQuitView = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbarTitle = null;
    target.toolbar = null;

    relChangePwdView.setOnClickListener(null);
    relChangePwdView = null;
    buttonQuitView.setOnClickListener(null);
    buttonQuitView = null;

    this.target = null;
  }
}
