/*
 * Binds the views of an inflated layout into the fields of a HomeworkDetailsPushActivity and sends
 * clicks on four of them to its onViewClicked method, and unbind undoes both. The constructor
 * finds each required view by resource id through Butter Knife's Utils, which throws if a view is
 * missing or has the wrong type. The four clickable views are also kept in private fields so that
 * unbind can detach their listeners later. unbind can run only once, because it clears target at
 * the end and then throws on any later call.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.view.CustomGridView;
import io.dcloud.dzyx.view.CustomListView;

public class HomeworkDetailsPushActivity_ViewBinding<T extends HomeworkDetailsPushActivity> implements Unbinder {
  protected T target;

  /**
   * These four fields exist only so unbind can remove the click listeners; rel_homework_read and
   * rel_homework_notread have no field on the activity at all.
   */
  private View viewLinCheckDetails;

  private View viewLinRetractDetails;

  private View viewRelHomeworkRead;

  private View viewRelHomeworkNotread;

  @UiThread
  public HomeworkDetailsPushActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.textHomeworkSubject = Utils.findRequiredViewAsType(source, R.id.text_homework_subject, "field 'textHomeworkSubject'", TextView.class);
    target.textHomeworkName = Utils.findRequiredViewAsType(source, R.id.text_homework_name, "field 'textHomeworkName'", TextView.class);
    target.textHomeworkContent = Utils.findRequiredViewAsType(source, R.id.text_homework_content, "field 'textHomeworkContent'", TextView.class);
    target.gridViewImg = Utils.findRequiredViewAsType(source, R.id.gridView_img, "field 'gridViewImg'", CustomGridView.class);
    target.gridViewVideo = Utils.findRequiredViewAsType(source, R.id.gridView_video, "field 'gridViewVideo'", CustomGridView.class);
    // The description names both the field and the method, so the error raised for a missing view
    // says which binding needed it.
    view = Utils.findRequiredView(source, R.id.lin_check_details, "field 'linCheckDetails' and method 'onViewClicked'");
    // castView checks that the view found above is a LinearLayout before it is stored.
    target.linCheckDetails = Utils.castView(view, R.id.lin_check_details, "field 'linCheckDetails'", LinearLayout.class);
    viewLinCheckDetails = view;
    // All four clickable views call the same onViewClicked, so the activity must tell them apart
    // by the id of v. The debouncing listener ignores a quick repeat tap instead of handling it
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.lin_retract_details, "field 'linRetractDetails' and method 'onViewClicked'");
    target.linRetractDetails = Utils.castView(view, R.id.lin_retract_details, "field 'linRetractDetails'", LinearLayout.class);
    viewLinRetractDetails = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onViewClicked(v);
      }
    });
    target.textHomeworkRead = Utils.findRequiredViewAsType(source, R.id.text_homework_read, "field 'textHomeworkRead'", TextView.class);
    target.viewRead = Utils.findRequiredView(source, R.id.view_read, "field 'viewRead'");
    target.textHomeworkNotread = Utils.findRequiredViewAsType(source, R.id.text_homework_notread, "field 'textHomeworkNotread'", TextView.class);
    target.viewNotRead = Utils.findRequiredView(source, R.id.view_not_read, "field 'viewNotRead'");
    target.listHomeworkRead = Utils.findRequiredViewAsType(source, R.id.list_homework_read, "field 'listHomeworkRead'", CustomListView.class);
    target.listHomeworkNotread = Utils.findRequiredViewAsType(source, R.id.list_homework_notread, "field 'listHomeworkNotread'", CustomListView.class);
    // Only the click handler is bound here, so the view goes straight into the private field and
    // not into the activity.
    view = Utils.findRequiredView(source, R.id.rel_homework_read, "method 'onViewClicked'");
    viewRelHomeworkRead = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rel_homework_notread, "method 'onViewClicked'");
    viewRelHomeworkNotread = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, because target is nulled at the end of the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbarTitle = null;
    target.toolbar = null;
    target.textHomeworkSubject = null;
    target.textHomeworkName = null;
    target.textHomeworkContent = null;
    target.gridViewImg = null;
    target.gridViewVideo = null;
    target.linCheckDetails = null;
    target.linRetractDetails = null;
    target.textHomeworkRead = null;
    target.viewRead = null;
    target.textHomeworkNotread = null;
    target.viewNotRead = null;
    target.listHomeworkRead = null;
    target.listHomeworkNotread = null;

    // Removing the listeners stops these views from keeping the anonymous listeners alive, since
    // each of them holds a reference to target.
    viewLinCheckDetails.setOnClickListener(null);
    viewLinCheckDetails = null;
    viewLinRetractDetails.setOnClickListener(null);
    viewLinRetractDetails = null;
    viewRelHomeworkRead.setOnClickListener(null);
    viewRelHomeworkRead = null;
    viewRelHomeworkNotread.setOnClickListener(null);
    viewRelHomeworkNotread = null;

    this.target = null;
  }
}
