/*
 * Wires ChangePwdByOldActivity to its layout. Four views are looked up into the activity's fields,
 * and two clickable views, text_forgettpwd and button_ascertain, both forward to onViewClicked
 * with the clicked view, which switches on its id. unbind clears the fields, detaches both
 * listeners and drops the target.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;

public class ChangePwdByOldActivity_ViewBinding<T extends ChangePwdByOldActivity> implements Unbinder {
  protected T target;

  /**
   * Both clickable views are held only so unbind can remove the listeners set on them.
   */
  private View textForgettpwdView;

  private View buttonAscertainView;

  @UiThread
  public ChangePwdByOldActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.editOldpwd = Utils.findRequiredViewAsType(source, R.id.edit_oldpwd, "field 'editOldpwd'", EditText.class);
    target.editNewpwd = Utils.findRequiredViewAsType(source, R.id.edit_newpwd, "field 'editNewpwd'", EditText.class);
    view = Utils.findRequiredView(source, R.id.text_forgettpwd, "method 'onViewClicked'");
    textForgettpwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Passing v lets the single handler tell the two views apart by id.
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_ascertain, "method 'onViewClicked'");
    buttonAscertainView = view;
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
    // A second unbind fails here because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbarTitle = null;
    target.toolbar = null;
    target.editOldpwd = null;
    target.editNewpwd = null;

    // Listeners are removed before the references are dropped, so neither view calls into the
    // activity afterwards.
    textForgettpwdView.setOnClickListener(null);
    textForgettpwdView = null;
    buttonAscertainView.setOnClickListener(null);
    buttonAscertainView = null;

    this.target = null;
  }
}
