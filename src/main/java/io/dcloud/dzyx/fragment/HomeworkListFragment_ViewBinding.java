/*
 * Finds the refresh view and the expandable list in the source view by id. It checks that each one
 * is present and of the expected type, then writes both into the fragment's fields. unbind must
 * run exactly once, after which the fragment keeps no reference to those views.
 */
package io.dcloud.dzyx.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ExpandableListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andview.refreshview.XRefreshView;

import io.dcloud.dzyx.R;

/**
 * Sets the fragment's two bound view fields from the given view; unbind sets them back to null.
 */
public class HomeworkListFragment_ViewBinding<T extends HomeworkListFragment> implements Unbinder {
  protected T target;

  @UiThread
  public HomeworkListFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.xRefreshView = Utils.findRequiredViewAsType(source, R.id.xrefreshview, "field 'xRefreshView'", XRefreshView.class);
    target.listHomework = Utils.findRequiredViewAsType(source, R.id.list_homework, "field 'listHomework'", ExpandableListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, because the first one already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.xRefreshView = null;
    target.listHomework = null;

    this.target = null;
  }
}
