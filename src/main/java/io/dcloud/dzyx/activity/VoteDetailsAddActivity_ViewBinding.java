/*
 * Connects VoteDetailsAddActivity's annotated fields to views in its layout. The constructor looks
 * up each required view by id, casts it to the field's type and assigns it, and a missing view or
 * wrong type throws with the field named in the message. The vote image view also gets a click
 * listener that calls onViewClicked, and that view is kept so unbind can detach the listener.
 * unbind clears every field and the listener, and calling it a second time throws.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.view.CustomListView;

public class VoteDetailsAddActivity_ViewBinding<T extends VoteDetailsAddActivity> implements Unbinder {
  protected T target;

  /**
   * Kept separately so unbind can still remove the listener after the target's fields are set to
   * null.
   */
  private View imgVoteView;

  @UiThread
  public VoteDetailsAddActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.imgHead = Utils.findRequiredViewAsType(source, R.id.img_head, "field 'imgHead'", ImageView.class);
    target.textVoteName = Utils.findRequiredViewAsType(source, R.id.text_vote_name, "field 'textVoteName'", TextView.class);
    target.textVoteTime = Utils.findRequiredViewAsType(source, R.id.text_vote_time, "field 'textVoteTime'", TextView.class);
    target.textVoteState = Utils.findRequiredViewAsType(source, R.id.text_vote_state, "field 'textVoteState'", TextView.class);
    target.textVoteTitle = Utils.findRequiredViewAsType(source, R.id.text_vote_title, "field 'textVoteTitle'", TextView.class);
    target.textVoteChoise = Utils.findRequiredViewAsType(source, R.id.text_vote_choise, "field 'textVoteChoise'", TextView.class);
    target.textVoteCount = Utils.findRequiredViewAsType(source, R.id.text_vote_count, "field 'textVoteCount'", TextView.class);
    target.listOption = Utils.findRequiredViewAsType(source, R.id.list_option, "field 'listOption'", CustomListView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.img_vote, "field 'imgVote' and method 'onViewClicked'");
    target.imgVote = Utils.castView(view, R.id.img_vote, "field 'imgVote'", ImageView.class);
    imgVoteView = view;
    // The debouncing listener drops a repeat tap that arrives before the main thread has handled
    // the previous one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.textVoteEtime = Utils.findRequiredViewAsType(source, R.id.text_vote_etime, "field 'textVoteEtime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran; the throw guards against a double clear.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbarTitle = null;
    target.toolbar = null;
    target.imgHead = null;
    target.textVoteName = null;
    target.textVoteTime = null;
    target.textVoteState = null;
    target.textVoteTitle = null;
    target.textVoteChoise = null;
    target.textVoteCount = null;
    target.listOption = null;
    target.imgVote = null;
    target.textVoteEtime = null;

    // Detaches the listener so the view no longer reaches the activity through onViewClicked.
    imgVoteView.setOnClickListener(null);
    imgVoteView = null;

    this.target = null;
  }
}
