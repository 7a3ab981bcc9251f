/*
 * Connects RegisterActivity's five view fields and its register button to views found under the
 * given source view, and undoes that in unbind. Each id is looked up as a required view of a given
 * type, so a missing or mistyped view throws at bind time with the field named in the message
 * instead of surfacing later as a null. Button clicks pass through a debouncing listener to
 * target.onViewClicked(). unbind nulls the fields, detaches the listener and clears target, which
 * is what makes a second call throw.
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

public class RegisterActivity_ViewBinding<T extends RegisterActivity> implements Unbinder {
  protected T target;

  /**
   * The button has no field in the activity, so its view is kept here only so unbind can remove
   * the click listener.
   */
  private View buttonLoginView;

  @UiThread
  public RegisterActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.editNickname = Utils.findRequiredViewAsType(source, R.id.edit_nickname, "field 'editNickname'", EditText.class);
    target.editPassword = Utils.findRequiredViewAsType(source, R.id.edit_password, "field 'editPassword'", EditText.class);
    target.editPasswordAgain = Utils.findRequiredViewAsType(source, R.id.edit_password_again, "field 'editPasswordAgain'", EditText.class);
    view = Utils.findRequiredView(source, R.id.button_login, "method 'onViewClicked'");
    buttonLoginView = view;
    // The debouncing listener filters rapid repeat taps, so a quick double tap sends one
    // registration request rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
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
    // A null target marks the binding as already cleared; unbind is allowed once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbarTitle = null;
    target.toolbar = null;
    target.editNickname = null;
    target.editPassword = null;
    target.editPasswordAgain = null;

    buttonLoginView.setOnClickListener(null);
    buttonLoginView = null;

    this.target = null;
  }
}
