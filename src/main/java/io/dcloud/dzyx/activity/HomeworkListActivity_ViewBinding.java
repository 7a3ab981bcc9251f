/*
 * Stores the toolbar title, the toolbar, the expandable homework list and its pull-to-refresh
 * wrapper from the inflated layout into HomeworkListActivity's fields. Each lookup throws if its
 * view is missing or has the wrong type. No click listeners are bound, so unbind only nulls these
 * fields and clears target.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andview.refreshview.XRefreshView;

import io.dcloud.dzyx.R;

public class HomeworkListActivity_ViewBinding<T extends HomeworkListActivity> implements Unbinder {
  protected T target;

  @UiThread
  public HomeworkListActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.listHomework = Utils.findRequiredViewAsType(source, R.id.list_homework, "field 'listHomework'", ExpandableListView.class);
    target.xRefreshView = Utils.findRequiredViewAsType(source, R.id.xrefreshview, "field 'xRefreshView'", XRefreshView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of clearing anything twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbarTitle = null;
    target.toolbar = null;
    target.listHomework = null;
    target.xRefreshView = null;

    this.target = null;
  }
}
