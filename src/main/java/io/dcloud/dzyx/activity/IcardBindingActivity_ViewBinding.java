/*
 * Binds IcardBindingActivity's annotated fields to views found by id under source and routes taps
 * on the confirm button to onViewClicked. Each required lookup throws if its id is absent or the
 * view has the wrong type, so the layout must contain all five views. unbind nulls the fields and
 * the button's listener, and it may run only once; a second call throws.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;

public class IcardBindingActivity_ViewBinding<T extends IcardBindingActivity> implements Unbinder {
  protected T target;

  private View buttonView;

  @UiThread
  public IcardBindingActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.editIcardName = Utils.findRequiredViewAsType(source, R.id.edit_icard_name, "field 'editIcardName'", EditText.class);
    target.editIcardNum = Utils.findRequiredViewAsType(source, R.id.edit_icard_num, "field 'editIcardNum'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.button_ascertain, "field 'buttonAscertain' and method 'onViewClicked'");
    target.buttonAscertain = Utils.castView(view, R.id.button_ascertain, "field 'buttonAscertain'", Button.class);
    // The button view is kept so unbind can remove its click listener.
    buttonView = view;
    // The debouncing listener drops rapid repeat taps, so a quick double tap does not post the
    // binding twice.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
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
    target.editIcardName = null;
    target.editIcardNum = null;
    target.buttonAscertain = null;

    buttonView.setOnClickListener(null);
    buttonView = null;

    this.target = null;
  }
}
