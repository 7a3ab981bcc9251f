/*
 * Binds the views of a homework detail screen from a source view into the target activity's
 * fields. It also routes clicks on the submit button to target.onViewClicked. The constructor
 * fills every field at once and attaches one click listener. unbind reverses this by nulling each
 * field and detaching the listener. unbind may run once per binding, and a second call throws
 * IllegalStateException.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.view.CustomGridView;

public class HomeworkDetailsNormalActivity_ViewBinding<T extends HomeworkDetailsNormalActivity> implements Unbinder {
  /**
   * The activity that receives the views; it stays set until unbind, and null afterwards marks the
   * binding as already cleared.
   */
  protected T target;

  /**
   * Kept only so unbind can take the click listener off the button again.
   */
  private View buttonSubmitView;

  @UiThread
  public HomeworkDetailsNormalActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.textHomeworkSubject = Utils.findRequiredViewAsType(source, R.id.text_homework_subject, "field 'textHomeworkSubject'", TextView.class);
    target.textHomeworkName = Utils.findRequiredViewAsType(source, R.id.text_homework_name, "field 'textHomeworkName'", TextView.class);
    target.imgIsSubmit = Utils.findRequiredViewAsType(source, R.id.img_is_submit, "field 'imgIsSubmit'", ImageView.class);
    target.textHomeworkContent = Utils.findRequiredViewAsType(source, R.id.text_homework_content, "field 'textHomeworkContent'", TextView.class);
    target.gridViewVideo = Utils.findRequiredViewAsType(source, R.id.gridView_video, "field 'gridViewVideo'", CustomGridView.class);
    target.gridViewImg = Utils.findRequiredViewAsType(source, R.id.gridView_img, "field 'gridViewImg'", CustomGridView.class);
    target.textHomeworkSubmit = Utils.findRequiredViewAsType(source, R.id.text_homework_submit, "field 'textHomeworkSubmit'", TextView.class);
    target.gridViewSubmitVideo = Utils.findRequiredViewAsType(source, R.id.gridView_submit_video, "field 'gridViewSubmitVideo'", CustomGridView.class);
    target.gridViewSubmitImg = Utils.findRequiredViewAsType(source, R.id.gridView_submit_img, "field 'gridViewSubmitImg'", CustomGridView.class);
    target.linHomeworkSubmit = Utils.findRequiredViewAsType(source, R.id.lin_homework_submit, "field 'linHomeworkSubmit'", LinearLayout.class);
    target.textHomeworkRemark = Utils.findRequiredViewAsType(source, R.id.text_homework_remark, "field 'textHomeworkRemark'", TextView.class);
    target.gridViewRemarkVideo = Utils.findRequiredViewAsType(source, R.id.gridView_remark_video, "field 'gridViewRemarkVideo'", CustomGridView.class);
    target.linHomeworkRemark = Utils.findRequiredViewAsType(source, R.id.lin_homework_remark, "field 'linHomeworkRemark'", LinearLayout.class);
    // The button is looked up once as a plain View because the same view both fills the field and
    // receives the click listener, so the error text names both uses.
    View view = Utils.findRequiredView(source, R.id.button_submit, "field 'buttonSubmit' and method 'onViewClicked'");
    target.buttonSubmit = Utils.castView(view, R.id.button_submit, "field 'buttonSubmit'", Button.class);
    buttonSubmitView = view;
    // ButterKnife's debouncing listener drops clicks that arrive in quick succession, so one fast
    // double tap calls onViewClicked only once.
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
    // Guard against a second unbind, because target has already been set to null by the first
    // call.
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

    // Removing the listener drops the anonymous class's reference to target along with the
    // button's hold on it.
    buttonSubmitView.setOnClickListener(null);
    buttonSubmitView = null;

    // Cleared last so the guard above trips on any later call.
    this.target = null;
  }
}
