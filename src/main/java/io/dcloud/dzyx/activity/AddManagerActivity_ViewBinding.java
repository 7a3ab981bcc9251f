/*
 * Connects AddManagerActivity's four annotated fields to views found by id under the source view.
 * Each lookup throws if the id is missing or the view is of the wrong type. No click handlers are
 * wired here, because the activity sets its own list listeners. unbind nulls the fields and may
 * run only once.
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

public class AddManagerActivity_ViewBinding<T extends AddManagerActivity> implements Unbinder {
  protected T target;

  @UiThread
  public AddManagerActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.listMember = Utils.findRequiredViewAsType(source, R.id.list_member, "field 'listMember'", ExpandableListView.class);
    target.editMemberSearch = Utils.findRequiredViewAsType(source, R.id.edit_member_search, "field 'editMemberSearch'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is cleared at the end of unbind, so a second call is rejected here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbarTitle = null;
    target.toolbar = null;
    target.listMember = null;
    target.editMemberSearch = null;

    this.target = null;
  }
}
