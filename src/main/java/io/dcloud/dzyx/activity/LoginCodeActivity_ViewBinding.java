/*
 * Wires LoginCodeActivity's views for ButterKnife. The constructor looks up each required view in
 * the source layout and stores it into the activity's fields. Clicks on the send link, login
 * button and back view go to onViewClicked through debouncing listeners. unbind reverses this,
 * nulling the fields and removing the listeners, and may be called only once.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;

public class LoginCodeActivity_ViewBinding<T extends LoginCodeActivity> implements Unbinder {
  protected T target;

  /**
   * Views kept only so unbind can remove their click listeners; lin_back has no activity field, so
   * viewLinBack is its only reference here.
   */
  private View viewTextCode;

  private View viewButtonLogin;

  private View viewLinBack;

  @UiThread
  public LoginCodeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.textPhone = Utils.findRequiredViewAsType(source, R.id.text_phone, "field 'textPhone'", TextView.class);
    view = Utils.findRequiredView(source, R.id.text_code, "field 'textCode' and method 'onViewClicked'");
    target.textCode = Utils.castView(view, R.id.text_code, "field 'textCode'", TextView.class);
    viewTextCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_login, "field 'buttonLogin' and method 'onViewClicked'");
    target.buttonLogin = Utils.castView(view, R.id.button_login, "field 'buttonLogin'", Button.class);
    viewButtonLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.editCode = Utils.findRequiredViewAsType(source, R.id.edit_code, "field 'editCode'", EditText.class);
    // lin_back is bound for clicks only; its description names just the method.
    view = Utils.findRequiredView(source, R.id.lin_back, "method 'onViewClicked'");
    viewLinBack = view;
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
    // A second unbind finds target null and throws, so bindings are cleared exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.textPhone = null;
    target.textCode = null;
    target.buttonLogin = null;
    target.editCode = null;

    viewTextCode.setOnClickListener(null);
    viewTextCode = null;
    viewButtonLogin.setOnClickListener(null);
    viewButtonLogin = null;
    viewLinBack.setOnClickListener(null);
    viewLinBack = null;

    this.target = null;
  }
}
