/*
 * Binds DynamicPushActivity's seven view fields with the same ids and types as
 * DynamicActivity_ViewBinding. There are no click listeners; unbind nulls the fields and throws on
 * a second call.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andview.refreshview.XRefreshView;

import io.dcloud.dzyx.R;

public class DynamicPushActivity_ViewBinding<T extends DynamicPushActivity> implements Unbinder {
  protected T target;

  @UiThread
  public DynamicPushActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the view is missing or of the wrong type. The layout therefore needs
    // every one of these ids, including the XRefreshView and the comment input row.
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.xRefreshView = Utils.findRequiredViewAsType(source, R.id.xrefreshview, "field 'xRefreshView'", XRefreshView.class);
    target.listDynamic = Utils.findRequiredViewAsType(source, R.id.list_dynamic, "field 'listDynamic'", ListView.class);
    target.edit = Utils.findRequiredViewAsType(source, R.id.edit, "field 'edit'", EditText.class);
    target.submit = Utils.findRequiredViewAsType(source, R.id.submit, "field 'submit'", Button.class);
    target.commentView = Utils.findRequiredViewAsType(source, R.id.comment_view, "field 'commentView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is set to null at the end of unbind, so this check is what makes a repeated unbind
    // fail.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The fields are the only references this binding sets on the activity, so clearing them is
    // all unbind has to do.
    target.toolbarTitle = null;
    target.toolbar = null;
    target.xRefreshView = null;
    target.listDynamic = null;
    target.edit = null;
    target.submit = null;
    target.commentView = null;

    this.target = null;
  }
}
