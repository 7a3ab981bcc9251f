/*
 * Fills and clears the four view fields that NoticeListActivity marks with BindView. The
 * constructor looks up each id under the source view and casts it to the field's type; unbind sets
 * them back to null and can run only once.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andview.refreshview.XRefreshView;

import io.dcloud.dzyx.R;

public class NoticeListActivity_ViewBinding<T extends NoticeListActivity> implements Unbinder {
  protected T target;

  @UiThread
  public NoticeListActivity_ViewBinding(T target, View source) {
    this.target = target;

    // A missing id or a view of another type throws, and the message names the field.
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.listNotice = Utils.findRequiredViewAsType(source, R.id.list_notice, "field 'listNotice'", ListView.class);
    target.xRefreshView = Utils.findRequiredViewAsType(source, R.id.xrefreshview, "field 'xRefreshView'", XRefreshView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // target is cleared at the end of unbind, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbarTitle = null;
    target.toolbar = null;
    target.listNotice = null;
    target.xRefreshView = null;

    this.target = null;
  }
}
