/*
 * Connects ClassesDeleteActivity's annotated fields to views under the given root and routes taps
 * on the code and confirm buttons to the activity's onViewClicked. The constructor does every
 * lookup at once. unbind reverses this by detaching both listeners and nulling every field, and it
 * can run only once.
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

public class ClassesDeleteActivity_ViewBinding<T extends ClassesDeleteActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the listener attached in the constructor.
   */
  private View viewButtonCode;

  private View viewButtonAscertain;

  @UiThread
  public ClassesDeleteActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is absent from the layout or the view has another
    // type, so a layout mismatch fails at bind time rather than at first use.
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.textClassesDelete = Utils.findRequiredViewAsType(source, R.id.text_classes_delete, "field 'textClassesDelete'", TextView.class);
    target.textOwnerPhone = Utils.findRequiredViewAsType(source, R.id.text_owner_phone, "field 'textOwnerPhone'", TextView.class);
    // The button is looked up once and serves both as the field value and as the view that gets
    // the click listener.
    view = Utils.findRequiredView(source, R.id.button_code, "field 'buttonCode' and method 'onViewClicked'");
    target.buttonCode = Utils.castView(view, R.id.button_code, "field 'buttonCode'", Button.class);
    viewButtonCode = view;
    // The debouncing listener drops a click that arrives before the previous one has been handled,
    // so a quick double tap gives one onViewClicked call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.editCode = Utils.findRequiredViewAsType(source, R.id.edit_code, "field 'editCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.button_ascertain, "field 'buttonAscertain' and method 'onViewClicked'");
    target.buttonAscertain = Utils.castView(view, R.id.button_ascertain, "field 'buttonAscertain'", Button.class);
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
    // A second unbind throws, because the first one cleared target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbarTitle = null;
    target.toolbar = null;
    target.textClassesDelete = null;
    target.textOwnerPhone = null;
    target.buttonCode = null;
    target.editCode = null;
    target.buttonAscertain = null;

    // Listeners are removed before the references are dropped, so the buttons no longer call into
    // the activity.
    viewButtonCode.setOnClickListener(null);
    viewButtonCode = null;
    viewButtonAscertain.setOnClickListener(null);
    viewButtonAscertain = null;

    this.target = null;
  }
}
