/*
 * Binds LoginHeadActivity's avatar image and continue button for ButterKnife and sends clicks on
 * them and on the back view to onViewClicked through debouncing listeners. The bound views are
 * kept so unbind can null the activity's fields, drop the listeners and clear the target, after
 * which a second unbind throws.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;

public class LoginHeadActivity_ViewBinding<T extends LoginHeadActivity> implements Unbinder {
  protected T target;

  private View viewImgHead;

  private View viewButtonLogin;

  private View viewLinBack;

  @UiThread
  public LoginHeadActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup throws an exception naming the field or method if the id is absent from the
    // layout, so a layout without img_head, button_login or lin_back cannot be bound.
    view = Utils.findRequiredView(source, R.id.img_head, "field 'imgHead' and method 'onViewClicked'");
    target.imgHead = Utils.castView(view, R.id.img_head, "field 'imgHead'", ImageView.class);
    viewImgHead = view;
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
    // lin_back has no activity field; only its click is wired.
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imgHead = null;
    target.buttonLogin = null;

    viewImgHead.setOnClickListener(null);
    viewImgHead = null;
    viewButtonLogin.setOnClickListener(null);
    viewButtonLogin = null;
    viewLinBack.setOnClickListener(null);
    viewLinBack = null;

    this.target = null;
  }
}
