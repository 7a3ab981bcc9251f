/*
 * Connects HomeworkSendeeActivity's annotated fields and its onViewClicked handler to views found
 * under a source view. The constructor assigns each required view and attaches debounced click
 * listeners to the two option rows. unbind reverses this once: it nulls the fields, detaches the
 * listeners and drops the target.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;

public class HomeworkSendeeActivity_ViewBinding<T extends HomeworkSendeeActivity> implements Unbinder {
  /**
   * Held until unbind, and cleared there so that a second unbind can be detected.
   */
  protected T target;

  /**
   * Both option rows are kept only so that unbind can detach their listeners.
   */
  private View selectOneView;

  private View selectTwoView;

  @UiThread
  public HomeworkSendeeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an error naming the field when the id is missing or has the wrong
    // type.
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.editSearch = Utils.findRequiredViewAsType(source, R.id.edit_search, "field 'editSearch'", EditText.class);
    target.imgSelectedOne = Utils.findRequiredViewAsType(source, R.id.img_selected_one, "field 'imgSelectedOne'", ImageView.class);
    target.textClassesName = Utils.findRequiredViewAsType(source, R.id.text_classes_name, "field 'textClassesName'", TextView.class);
    target.imgSelectedTwo = Utils.findRequiredViewAsType(source, R.id.img_selected_two, "field 'imgSelectedTwo'", ImageView.class);
    target.listMember = Utils.findRequiredViewAsType(source, R.id.list_member, "field 'listMember'", ExpandableListView.class);
    view = Utils.findRequiredView(source, R.id.lin_select_one, "method 'onViewClicked'");
    selectOneView = view;
    // Click handling is debounced before being forwarded to onViewClicked, which branches on the
    // clicked view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.lin_select_two, "method 'onViewClicked'");
    selectTwoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind may run only once; a second call throws because the target is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbarTitle = null;
    target.toolbar = null;
    target.editSearch = null;
    target.imgSelectedOne = null;
    target.textClassesName = null;
    target.imgSelectedTwo = null;
    target.listMember = null;

    // Detaches the listeners and drops the references so that the row views no longer point back
    // at the activity.
    selectOneView.setOnClickListener(null);
    selectOneView = null;
    selectTwoView.setOnClickListener(null);
    selectTwoView = null;

    this.target = null;
  }
}
