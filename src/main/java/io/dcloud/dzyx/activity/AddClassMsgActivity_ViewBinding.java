/*
 * Fills AddClassMsgActivity's five @BindView fields from the inflated layout. It attaches a
 * debounced click listener to the join button, which calls the activity's onViewClicked() with no
 * arguments. The button is stored only in buttonAscertainView, not on the activity, so unbind can
 * still remove its listener after clearing the fields.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;

/**
 * Binds AddClassMsgActivity's views; the join button calls onViewClicked(). unbind clears them once.
 */
public class AddClassMsgActivity_ViewBinding<T extends AddClassMsgActivity> implements Unbinder {
  protected T target;

  private View buttonAscertainView;

  @UiThread
  public AddClassMsgActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.imgHead = Utils.findRequiredViewAsType(source, R.id.img_head, "field 'imgHead'", ImageView.class);
    target.textClassesName = Utils.findRequiredViewAsType(source, R.id.text_classes_name, "field 'textClassesName'", TextView.class);
    target.textClassesId = Utils.findRequiredViewAsType(source, R.id.text_classes_id, "field 'textClassesId'", TextView.class);
    // This view is looked up only for its click, so the error text names the method and not a
    // field.
    view = Utils.findRequiredView(source, R.id.button_ascertain, "method 'onViewClicked'");
    buttonAscertainView = view;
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
    // target doubles as the bound flag. A null value means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbarTitle = null;
    target.toolbar = null;
    target.imgHead = null;
    target.textClassesName = null;
    target.textClassesId = null;

    buttonAscertainView.setOnClickListener(null);
    buttonAscertainView = null;

    this.target = null;
  }
}
