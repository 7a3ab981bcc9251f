/*
 * ButterKnife binding for VoteOptionAddActivity. The constructor looks up each annotated view in
 * the source view and assigns it to the matching field of the target, and unbind clears those
 * fields again. findRequiredViewAsType fails when an id is absent or the view has another type, so
 * the layout must contain all five views. unbind may be called once only: a second call finds
 * target null and throws IllegalStateException.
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

import io.dcloud.dzyx.R;

public class VoteOptionAddActivity_ViewBinding<T extends VoteOptionAddActivity> implements Unbinder {
  protected T target;

  @UiThread
  public VoteOptionAddActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.textVoteOption = Utils.findRequiredViewAsType(source, R.id.text_vote_option, "field 'textVoteOption'", TextView.class);
    target.textVoteCount = Utils.findRequiredViewAsType(source, R.id.text_vote_count, "field 'textVoteCount'", TextView.class);
    target.listMember = Utils.findRequiredViewAsType(source, R.id.list_member, "field 'listMember'", ListView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbarTitle = null;
    target.toolbar = null;
    target.textVoteOption = null;
    target.textVoteCount = null;
    target.listMember = null;

    this.target = null;
  }
}
