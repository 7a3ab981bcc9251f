/*
 * Binds the four @BindView views of SelectPictureActivity: the constructor looks up each id in the
 * source view and stores it in the target's field. unbind sets those fields to null and drops the
 * target, so a second unbind throws.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;

public class SelectPictureActivity_ViewBinding<T extends SelectPictureActivity> implements Unbinder {
  protected T target;

  @UiThread
  public SelectPictureActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup is required and typed, so a layout missing one of these ids fails at bind time.
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.etContext = Utils.findRequiredViewAsType(source, R.id.et_context, "field 'etContext'", EditText.class);
    target.gridView = Utils.findRequiredViewAsType(source, R.id.gridView, "field 'gridView'", GridView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbarTitle = null;
    target.toolbar = null;
    target.etContext = null;
    target.gridView = null;

    this.target = null;
  }
}
