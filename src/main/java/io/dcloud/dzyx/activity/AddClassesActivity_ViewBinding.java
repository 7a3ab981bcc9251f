/*
 * Connects AddClassesActivity's four annotated fields to views found by id under the source view.
 * Clicks on button_ascertain are routed to onViewClicked. Each required lookup throws if the id is
 * missing or the view has another type, so the layout must contain all four. unbind nulls the
 * fields, detaches the click listener and may run only once.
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

public class AddClassesActivity_ViewBinding<T extends AddClassesActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the click listener from the same button it was set on.
   */
  private View clickedView;

  @UiThread
  public AddClassesActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.editClassesId = Utils.findRequiredViewAsType(source, R.id.edit_classes_id, "field 'editClassesId'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.button_ascertain, "field 'buttonAscertain' and method 'onViewClicked'");
    target.buttonAscertain = Utils.castView(view, R.id.button_ascertain, "field 'buttonAscertain'", Button.class);
    clickedView = view;
    // Taps go through ButterKnife's debouncing listener before calling onViewClicked, which sends
    // the search request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a second call fails here rather than touching
    // cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbarTitle = null;
    target.toolbar = null;
    target.editClassesId = null;
    target.buttonAscertain = null;
    clickedView.setOnClickListener(null);
    clickedView = null;
    this.target = null;
  }
}
