/*
 * Connects ForgetPwdActivity's five view fields and its onViewClicked handler to the layout. The
 * code button is both a field and a click source; the confirm button is only a click source. Both
 * get debouncing listeners that forward to onViewClicked, which branches on the view id. unbind
 * nulls the fields, detaches both listeners, and fails on a second call.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;

public class ForgetPwdActivity_ViewBinding<T extends ForgetPwdActivity> implements Unbinder {
  protected T target;

  private View viewButtonCode;

  private View viewButtonAscertain;

  @UiThread
  public ForgetPwdActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or has the wrong type. The quoted text
    // names the field or method in that error.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.editPhone = Utils.findRequiredViewAsType(source, R.id.edit_phone, "field 'editPhone'", EditText.class);
    view = Utils.findRequiredView(source, R.id.button_code, "field 'buttonCode' and method 'onViewClicked'");
    target.buttonCode = Utils.castView(view, R.id.button_code, "field 'buttonCode'", Button.class);
    viewButtonCode = view;
    // Debouncing keeps a fast double tap from sending two SMS requests or starting two countdowns.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.editCode = Utils.findRequiredViewAsType(source, R.id.edit_code, "field 'editCode'", EditText.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    // The confirm button is never assigned to a field, so only this binding holds it.
    view = Utils.findRequiredView(source, R.id.button_ascertain, "method 'onViewClicked'");
    viewButtonAscertain = view;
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
    // target is nulled at the end of unbind, so a repeated call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.editPhone = null;
    target.buttonCode = null;
    target.editCode = null;
    target.toolbarTitle = null;

    // Detaching the listeners removes the views' references to the activity.
    viewButtonCode.setOnClickListener(null);
    viewButtonCode = null;
    viewButtonAscertain.setOnClickListener(null);
    viewButtonAscertain = null;

    this.target = null;
  }
}
