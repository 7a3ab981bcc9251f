/*
 * Connects NoticeMenuActivity's grid field and its click handler to views found under a source
 * view, and undoes this in unbind. Each required lookup fails if its id is missing. Both click
 * views are kept in fields so unbind can remove their listeners.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;

public class NoticeMenuActivity_ViewBinding<T extends NoticeMenuActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so that unbind can clear its listener.
   */
  private View viewButtonRelease;

  private View viewRelGrid;

  @UiThread
  public NoticeMenuActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.gridNotice = Utils.findRequiredViewAsType(source, R.id.grid_notice, "field 'gridNotice'", GridView.class);
    view = Utils.findRequiredView(source, R.id.button_release, "method 'onViewClicked'");
    viewButtonRelease = view;
    // Both clickable views send their clicks to the same handler, which tells them apart by the
    // view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rel_grid, "method 'onViewClicked'");
    viewRelGrid = view;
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
    // A second unbind call throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.gridNotice = null;

    viewButtonRelease.setOnClickListener(null);
    viewButtonRelease = null;
    viewRelGrid.setOnClickListener(null);
    viewRelGrid = null;

    this.target = null;
  }
}
