/*
 * Connects ClassAssistantActivity to its layout. The constructor fills ten fields, two of them
 * XRefreshView instances and two plain views fetched without a class check. It attaches debounced
 * listeners to rel_application and rel_remind, and both call onViewClicked with the clicked view.
 * unbind reverses this and may be called only once.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.andview.refreshview.XRefreshView;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import io.dcloud.dzyx.R;

public class ClassAssistantActivity_ViewBinding<T extends ClassAssistantActivity> implements Unbinder {
  protected T target;

  /**
   * The two clickable rows are kept only so unbind can clear their listeners.
   */
  private View relApplicationView;

  private View relRemindView;

  @UiThread
  public ClassAssistantActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.textApplication = Utils.findRequiredViewAsType(source, R.id.text_application, "field 'textApplication'", TextView.class);
    // findRequiredView returns a plain View, so only the id's presence is checked, not the view's
    // class.
    target.viewApplication = Utils.findRequiredView(source, R.id.view_application, "field 'viewApplication'");
    target.textRemind = Utils.findRequiredViewAsType(source, R.id.text_remind, "field 'textRemind'", TextView.class);
    target.viewRemind = Utils.findRequiredView(source, R.id.view_remind, "field 'viewRemind'");
    // list_application must be a SwipeMenuListView while list_remind may be a plain ListView; a
    // layout with another class for either fails here with IllegalStateException.
    target.listApplication = Utils.findRequiredViewAsType(source, R.id.list_application, "field 'listApplication'", SwipeMenuListView.class);
    target.xRefreshView = Utils.findRequiredViewAsType(source, R.id.xrefreshview, "field 'xRefreshView'", XRefreshView.class);
    target.listRemind = Utils.findRequiredViewAsType(source, R.id.list_remind, "field 'listRemind'", ListView.class);
    target.refreshview = Utils.findRequiredViewAsType(source, R.id.refreshview, "field 'refreshview'", XRefreshView.class);
    view = Utils.findRequiredView(source, R.id.rel_application, "method 'onViewClicked'");
    relApplicationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Both rows share one handler, which receives the clicked view so it can branch on its id.
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rel_remind, "method 'onViewClicked'");
    relRemindView = view;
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
    // target is null after a finished unbind, so a repeated call fails fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbarTitle = null;
    target.toolbar = null;
    target.textApplication = null;
    target.viewApplication = null;
    target.textRemind = null;
    target.viewRemind = null;
    target.listApplication = null;
    target.xRefreshView = null;
    target.listRemind = null;
    target.refreshview = null;

    // Each listener is detached before its reference is dropped, so the rows stop calling into the
    // activity.
    relApplicationView.setOnClickListener(null);
    relApplicationView = null;
    relRemindView.setOnClickListener(null);
    relRemindView = null;

    this.target = null;
  }
}
