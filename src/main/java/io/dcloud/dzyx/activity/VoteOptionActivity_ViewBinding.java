/*
 * Connects VoteOptionActivity's title, toolbar, option label, count label and member list fields
 * to views in its layout by id. It throws with the field's name if a required view is missing or
 * has the wrong type. unbind sets all five fields to null and drops the target, so calling it
 * again throws.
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

import io.dcloud.dzyx.R;

public class VoteOptionActivity_ViewBinding<T extends VoteOptionActivity> implements Unbinder {
  protected T target;

  @UiThread
  public VoteOptionActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.textVoteOption = Utils.findRequiredViewAsType(source, R.id.text_vote_option, "field 'textVoteOption'", TextView.class);
    target.textVoteCount = Utils.findRequiredViewAsType(source, R.id.text_vote_count, "field 'textVoteCount'", TextView.class);
    target.listMember = Utils.findRequiredViewAsType(source, R.id.list_member, "field 'listMember'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbarTitle = null;
    target.toolbar = null;
    target.textVoteOption = null;
    target.textVoteCount = null;
    target.listMember = null;

    this.target = null;
  }
}
