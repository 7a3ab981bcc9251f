package io.dcloud.dzyx.activity;

import android.support.annotation.an;
import android.support.annotation.i;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.e;

import io.dcloud.dzyx.R;

/**
 * Wires the views and both option-row clicks into the activity. a() undoes this wiring.
 */
public class HomeworkSendeeActivity_ViewBinding<T extends HomeworkSendeeActivity> implements Unbinder {
  protected T target;

  /**
   * The option rows are kept so that a() can detach their click listeners.
   */
  private View selectOneView;

  private View selectTwoView;

  @an
  public HomeworkSendeeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.toolbarTitle = e.b(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = e.b(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.editSearch = e.b(source, R.id.edit_search, "field 'editSearch'", EditText.class);
    target.imgSelectedOne = e.b(source, R.id.img_selected_one, "field 'imgSelectedOne'", ImageView.class);
    target.textClassesName = e.b(source, R.id.text_classes_name, "field 'textClassesName'", TextView.class);
    target.imgSelectedTwo = e.b(source, R.id.img_selected_two, "field 'imgSelectedTwo'", ImageView.class);
    target.listMember = e.b(source, R.id.list_member, "field 'listMember'", ExpandableListView.class);
    // Both option rows route to onViewClicked, which tells them apart by view id.
    view = e.a(source, R.id.lin_select_one, "method 'onViewClicked'");
    selectOneView = view;
    view.setOnClickListener(new a_2() {
      @Override
      public void a(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = e.a(source, R.id.lin_select_two, "method 'onViewClicked'");
    selectTwoView = view;
    view.setOnClickListener(new a_2() {
      @Override
      public void a(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  @i
  public void a() {
    T target = this.target;
    // Works once only. target is nulled at the end, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbarTitle = null;
    target.toolbar = null;
    target.editSearch = null;
    target.imgSelectedOne = null;
    target.textClassesName = null;
    target.imgSelectedTwo = null;
    target.listMember = null;

    // Clearing the listeners removes the views' references to target.
    selectOneView.setOnClickListener(null);
    selectOneView = null;
    selectTwoView.setOnClickListener(null);
    selectTwoView = null;

    this.target = null;
  }
}
