/*
 * Connects ValidateActivity's views and its confirm-button click handler to a layout root. The
 * constructor resolves each id, failing on a missing or wrongly typed view, assigns the fields and
 * routes clicks on button_ascertain to onViewClicked. unbind reverses this by setting the fields
 * to null and removing the click listener.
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

public class ValidateActivity_ViewBinding<T extends ValidateActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can detach the listener after target.buttonAscertain has already been set
   * to null.
   */
  private View buttonView;

  @UiThread
  public ValidateActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    View view;
    view = Utils.findRequiredView(source, R.id.button_ascertain, "field 'buttonAscertain' and method 'onViewClicked'");
    target.buttonAscertain = Utils.castView(view, R.id.button_ascertain, "field 'buttonAscertain'", Button.class);
    buttonView = view;
    // DebouncingOnClickListener drops a repeat click that arrives before the main thread
    // re-enables clicks, adding to the setClickable(false) guard in onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.textName = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'textName'", TextView.class);
    target.textPhone = Utils.findRequiredViewAsType(source, R.id.text_phone, "field 'textPhone'", TextView.class);
    target.editPhone = Utils.findRequiredViewAsType(source, R.id.edit_phone, "field 'editPhone'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Like the constructor's work, unbind runs at most once; a second call finds target cleared
    // and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbarTitle = null;
    target.toolbar = null;
    target.buttonAscertain = null;
    target.textName = null;
    target.textPhone = null;
    target.editPhone = null;

    // Removing the listener drops its reference to target, so later clicks on the view no longer
    // reach the activity.
    buttonView.setOnClickListener(null);
    buttonView = null;

    this.target = null;
  }
}
