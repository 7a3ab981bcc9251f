/*
 * Connects VoteListActivity's title, toolbar, notice list and refresh container fields to views in
 * its layout, failing with the field's name if a required view is missing or has the wrong type.
 * unbind sets all four fields to null and drops the target, and a second call throws.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andview.refreshview.XRefreshView;

import io.dcloud.dzyx.R;

public class VoteListActivity_ViewBinding<T extends VoteListActivity> implements Unbinder {
  protected T target;

  @UiThread
  public VoteListActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.listNotice = Utils.findRequiredViewAsType(source, R.id.list_notice, "field 'listNotice'", ListView.class);
    // The pull-to-refresh container that wraps the notice list.
    target.xRefreshView = Utils.findRequiredViewAsType(source, R.id.xrefreshview, "field 'xRefreshView'", XRefreshView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbarTitle = null;
    target.toolbar = null;
    target.listNotice = null;
    target.xRefreshView = null;

    this.target = null;
  }
}
