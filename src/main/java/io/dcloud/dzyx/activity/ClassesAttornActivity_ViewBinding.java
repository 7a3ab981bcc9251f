/*
 * Binds the four views that ClassesAttornActivity reads into its fields, then clears them again.
 * The constructor finds each view by id in the source view, and Butter Knife's required lookup
 * fails on a missing or mistyped view. unbind nulls the same fields and the stored target.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;

public class ClassesAttornActivity_ViewBinding<T extends ClassesAttornActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ClassesAttornActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.editMemberSearch = Utils.findRequiredViewAsType(source, R.id.edit_member_search, "field 'editMemberSearch'", EditText.class);
    target.listMember = Utils.findRequiredViewAsType(source, R.id.list_member, "field 'listMember'", ExpandableListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws, so each binding can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbarTitle = null;
    target.toolbar = null;
    target.editMemberSearch = null;
    target.listMember = null;

    this.target = null;
  }
}
