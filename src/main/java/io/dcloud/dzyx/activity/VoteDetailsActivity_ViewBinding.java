/*
 * Connects VoteDetailsActivity's bound fields to their views by id, routes taps on the poll
 * picture to onViewClicked, and undoes both in unbind. Every lookup is required, so a missing id
 * or a view of another type throws at bind time. The picture view is kept in imageClickView so
 * that unbind can remove its listener after the fields are cleared. unbind runs only once: it
 * nulls target, and a second call throws IllegalStateException.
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

public class VoteDetailsActivity_ViewBinding<T extends VoteDetailsActivity> implements Unbinder {
  protected T target;

  /**
   * Held only so that unbind can detach the click listener, since the activity's imgVote field is
   * nulled before that step.
   */
  private View imageClickView;

  @UiThread
  public VoteDetailsActivity_ViewBinding(final T target, View source) {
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
    // Looked up once as a plain View and then cast, so the same view serves as both the field and
    // the click source.
    view = Utils.findRequiredView(source, R.id.img_vote, "field 'imgVote' and method 'onViewClicked'");
    target.imgVote = Utils.castView(view, R.id.img_vote, "field 'imgVote'", ImageView.class);
    imageClickView = view;
    // ButterKnife's debouncing listener ignores repeat taps that arrive in quick succession, so a
    // burst of taps starts a single preview.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked();
      }
    });
    target.textVoteEtime = Utils.findRequiredViewAsType(source, R.id.text_vote_etime, "field 'textVoteEtime'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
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

    // Removing the listener drops its hold on the activity, which it reaches through the final
    // target captured in the constructor.
    imageClickView.setOnClickListener(null);
    imageClickView = null;

    this.target = null;
  }
}
