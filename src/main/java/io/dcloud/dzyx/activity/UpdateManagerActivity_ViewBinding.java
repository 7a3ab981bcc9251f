/*
 * Connects UpdateManagerActivity to its layout. The constructor fills each bound field from the
 * source view, failing with a message that names the field when a view is missing or of the wrong
 * type. It also routes debounced clicks on the add row to onViewClicked. The add row is looked up
 * once and serves both as the linAddManager field and as the click target. unbind nulls every
 * field and removes the listener, and calling it twice throws because target is cleared at the
 * end.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;

public class UpdateManagerActivity_ViewBinding<T extends UpdateManagerActivity> implements Unbinder {
  protected T target;

  /**
   * This is the same view as linAddManager. It is kept here so unbind can remove its listener
   * after the field has been nulled.
   */
  private View addManagerButton;

  @UiThread
  public UpdateManagerActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.textClassesManager = Utils.findRequiredViewAsType(source, R.id.text_classes_manager, "field 'textClassesManager'", TextView.class);
    target.listClassesManager = Utils.findRequiredViewAsType(source, R.id.list_classes_manager, "field 'listClassesManager'", ListView.class);
    // One lookup serves both the field and the method, and the message names both if the view is
    // missing. castView then checks that the view is a LinearLayout.
    view = Utils.findRequiredView(source, R.id.lin_add_manager, "field 'linAddManager' and method 'onViewClicked'");
    target.linAddManager = Utils.castView(view, R.id.lin_add_manager, "field 'linAddManager'", LinearLayout.class);
    addManagerButton = view;
    // The debouncing listener drops clicks that arrive in quick succession, so a fast double tap
    // calls onViewClicked once.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    target.imgManagerAdd = Utils.findRequiredViewAsType(source, R.id.img_manager_add, "field 'imgManagerAdd'", ImageView.class);
    target.textManagerAdd = Utils.findRequiredViewAsType(source, R.id.text_manager_add, "field 'textManagerAdd'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // This check stops the bindings from being cleared twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbarTitle = null;
    target.toolbar = null;
    target.textClassesManager = null;
    target.listClassesManager = null;
    target.linAddManager = null;
    target.imgManagerAdd = null;
    target.textManagerAdd = null;

    // The listener is removed through the kept reference, because target.linAddManager was already
    // nulled above.
    addManagerButton.setOnClickListener(null);
    addManagerButton = null;

    this.target = null;
  }
}
