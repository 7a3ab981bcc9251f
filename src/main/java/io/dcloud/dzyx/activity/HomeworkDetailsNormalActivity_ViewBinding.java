package io.dcloud.dzyx.activity;

import android.support.annotation.an;
import android.support.annotation.i;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.e;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.view.CustomGridView;

/**
 * Binds the views of HomeworkDetailsNormalActivity onto the target's fields and wires the submit
 * click. unbind() undoes both.
 */
public class HomeworkDetailsNormalActivity_ViewBinding<T extends HomeworkDetailsNormalActivity> implements Unbinder {
  protected T target;

  private View buttonSubmitView;

  @an
  public HomeworkDetailsNormalActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.toolbarTitle = e.b(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = e.b(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.textHomeworkSubject = e.b(source, R.id.text_homework_subject, "field 'textHomeworkSubject'", TextView.class);
    target.textHomeworkName = e.b(source, R.id.text_homework_name, "field 'textHomeworkName'", TextView.class);
    target.imgIsSubmit = e.b(source, R.id.img_is_submit, "field 'imgIsSubmit'", ImageView.class);
    target.textHomeworkContent = e.b(source, R.id.text_homework_content, "field 'textHomeworkContent'", TextView.class);
    target.gridViewVideo = e.b(source, R.id.gridView_video, "field 'gridViewVideo'", CustomGridView.class);
    target.gridViewImg = e.b(source, R.id.gridView_img, "field 'gridViewImg'", CustomGridView.class);
    target.textHomeworkSubmit = e.b(source, R.id.text_homework_submit, "field 'textHomeworkSubmit'", TextView.class);
    target.gridViewSubmitVideo = e.b(source, R.id.gridView_submit_video, "field 'gridViewSubmitVideo'", CustomGridView.class);
    target.gridViewSubmitImg = e.b(source, R.id.gridView_submit_img, "field 'gridViewSubmitImg'", CustomGridView.class);
    target.linHomeworkSubmit = e.b(source, R.id.lin_homework_submit, "field 'linHomeworkSubmit'", LinearLayout.class);
    target.textHomeworkRemark = e.b(source, R.id.text_homework_remark, "field 'textHomeworkRemark'", TextView.class);
    target.gridViewRemarkVideo = e.b(source, R.id.gridView_remark_video, "field 'gridViewRemarkVideo'", CustomGridView.class);
    target.linHomeworkRemark = e.b(source, R.id.lin_homework_remark, "field 'linHomeworkRemark'", LinearLayout.class);
    // The submit button view is kept in buttonSubmitView so unbind can remove its click listener
    // later.
    View view = e.a(source, R.id.button_submit, "field 'buttonSubmit' and method 'onViewClicked'");
    target.buttonSubmit = e.c(view, R.id.button_submit, "field 'buttonSubmit'", Button.class);
    buttonSubmitView = view;
    // The listener reaches the activity through the captured target.
    view.setOnClickListener(new a_2() {
      @Override
      public void a(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @i
  public void unbind() {
    T target = this.target;
    // A second unbind fails here because the first call clears target at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.toolbarTitle = null;
    target.toolbar = null;
    target.textHomeworkSubject = null;
    target.textHomeworkName = null;
    target.imgIsSubmit = null;
    target.textHomeworkContent = null;
    target.gridViewVideo = null;
    target.gridViewImg = null;
    target.textHomeworkSubmit = null;
    target.gridViewSubmitVideo = null;
    target.gridViewSubmitImg = null;
    target.linHomeworkSubmit = null;
    target.textHomeworkRemark = null;
    target.gridViewRemarkVideo = null;
    target.linHomeworkRemark = null;
    target.buttonSubmit = null;

    // Clearing the listener drops the anonymous class's hold on target, so the activity is not
    // kept alive after unbind.
    buttonSubmitView.setOnClickListener(null);
    buttonSubmitView = null;

    this.target = null;
  }
}
