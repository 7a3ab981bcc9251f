/*
 * Wires LoginActivity's view fields and its click handler. The constructor finds each view by id
 * under the given root, casts it to the field's type and assigns it on the target. For the five
 * clickable views, it also installs a debouncing listener that forwards to onViewClicked. Those
 * five views are kept in private fields so unbind can detach their listeners later. unbind nulls
 * every bound field and may run only once.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;

public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
  protected T target;

  private View viewTextCode;

  private View viewTextToregister;

  private View viewTextForgetpwd;

  private View viewTextTologin;

  private View viewButtonLogin;

  @UiThread
  public LoginActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.editPhone = Utils.findRequiredViewAsType(source, R.id.edit_phone, "field 'editPhone'", EditText.class);
    view = Utils.findRequiredView(source, R.id.text_code, "field 'textCode' and method 'onViewClicked'");
    target.textCode = Utils.castView(view, R.id.text_code, "field 'textCode'", TextView.class);
    // The view is kept separately because the target field is nulled in unbind, while the listener
    // still has to be removed from this same view.
    viewTextCode = view;
    // The debouncing listener drops a repeat tap that arrives before the previous click is
    // processed. This keeps a double tap from sending two requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_toregister, "field 'textToregister' and method 'onViewClicked'");
    target.textToregister = Utils.castView(view, R.id.text_toregister, "field 'textToregister'", TextView.class);
    viewTextToregister = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_forgetpwd, "field 'textForgetpwd' and method 'onViewClicked'");
    target.textForgetpwd = Utils.castView(view, R.id.text_forgetpwd, "field 'textForgetpwd'", TextView.class);
    viewTextForgetpwd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // Views that are not clickable are only assigned, with no listener and no private copy to
    // clean up.
    target.relToregister = Utils.findRequiredViewAsType(source, R.id.rel_toregister, "field 'relToregister'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.text_tologin, "field 'textTologin' and method 'onViewClicked'");
    target.textTologin = Utils.castView(view, R.id.text_tologin, "field 'textTologin'", TextView.class);
    viewTextTologin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.relTologin = Utils.findRequiredViewAsType(source, R.id.rel_tologin, "field 'relTologin'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.button_login, "field 'buttonLogin' and method 'onViewClicked'");
    target.buttonLogin = Utils.castView(view, R.id.button_login, "field 'buttonLogin'", Button.class);
    viewButtonLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.linLogin = Utils.findRequiredViewAsType(source, R.id.lin_login, "field 'linLogin'", LinearLayout.class);
    target.editPassword = Utils.findRequiredViewAsType(source, R.id.edit_password, "field 'editPassword'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.editPhone = null;
    target.textCode = null;
    target.textToregister = null;
    target.textForgetpwd = null;
    target.relToregister = null;
    target.textTologin = null;
    target.relTologin = null;
    target.buttonLogin = null;
    target.linLogin = null;
    target.editPassword = null;

    // Each anonymous listener captures the target. Clearing them stops these views from keeping
    // the activity reachable after unbind.
    viewTextCode.setOnClickListener(null);
    viewTextCode = null;
    viewTextToregister.setOnClickListener(null);
    viewTextToregister = null;
    viewTextForgetpwd.setOnClickListener(null);
    viewTextForgetpwd = null;
    viewTextTologin.setOnClickListener(null);
    viewTextTologin = null;
    viewButtonLogin.setOnClickListener(null);
    viewButtonLogin = null;

    this.target = null;
  }
}
