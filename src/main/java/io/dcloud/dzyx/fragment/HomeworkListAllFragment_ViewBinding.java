/*
 * Looks up the two required views by id in the inflated layout and stores them in the fragment's
 * fields. unbind sets both fields to null and drops the fragment reference, so a second call
 * throws.
 */
package io.dcloud.dzyx.fragment;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.ExpandableListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andview.refreshview.XRefreshView;

import io.dcloud.dzyx.R;

public class HomeworkListAllFragment_ViewBinding<T extends HomeworkListAllFragment> implements Unbinder {
  protected T target;

  @UiThread
  public HomeworkListAllFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.listHomework = Utils.findRequiredViewAsType(source, R.id.list_homework, "field 'listHomework'", ExpandableListView.class);
    target.xRefreshView = Utils.findRequiredViewAsType(source, R.id.xrefreshview, "field 'xRefreshView'", XRefreshView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The fragment's pending callbacks check for these nulls and skip UI work after its view is
    // destroyed.
    target.listHomework = null;
    target.xRefreshView = null;

    this.target = null;
  }
}
