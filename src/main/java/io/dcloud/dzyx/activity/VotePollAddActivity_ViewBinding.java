/*
 * Connects a VotePollAddActivity's view fields to the views of a given layout and sends clicks on
 * the vote image and the poll button to that activity's onViewClicked. ButterKnife.bind in the
 * activity's onCreate creates it, so the fields are filled before loadVote reads them. The
 * constructor keeps the two clickable views for itself so unbind can detach their listeners.
 * unbind nulls every field it set, may run only once, and throws if called again.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.view.CustomListView;

public class VotePollAddActivity_ViewBinding<T extends VotePollAddActivity> implements Unbinder {
    /**
     * The activity whose fields are filled; unbind sets it to null to mark the bindings as
     * cleared.
     */
    protected T target;

    /**
     * Held only so unbind can detach the click listeners installed in the constructor.
     */
    private View imgVoteView;
    private View buttonPollView;

    @UiThread
    public VotePollAddActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // Each lookup throws with the quoted description if the id is missing or the view has
        // another type, so binding fails at once rather than leaving a null field.
        target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.imgHead = Utils.findRequiredViewAsType(source, R.id.img_head, "field 'imgHead'", ImageView.class);
        target.textVoteName = Utils.findRequiredViewAsType(source, R.id.text_vote_name, "field 'textVoteName'", TextView.class);
        target.textVoteTime = Utils.findRequiredViewAsType(source, R.id.text_vote_time, "field 'textVoteTime'", TextView.class);
        target.textVoteState = Utils.findRequiredViewAsType(source, R.id.text_vote_state, "field 'textVoteState'", TextView.class);
        target.textVoteTitle = Utils.findRequiredViewAsType(source, R.id.text_vote_title, "field 'textVoteTitle'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.img_vote, "field 'imgVote' and method 'onViewClicked'");
        target.imgVote = Utils.castView(view, R.id.img_vote, "field 'imgVote'", ImageView.class);
        imgVoteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.textVoteChoise = Utils.findRequiredViewAsType(source, R.id.text_vote_choise, "field 'textVoteChoise'", TextView.class);
        target.listOption = Utils.findRequiredViewAsType(source, R.id.list_option, "field 'listOption'", CustomListView.class);
        target.textVoteEtime = Utils.findRequiredViewAsType(source, R.id.text_vote_etime, "field 'textVoteEtime'", TextView.class);
        view = Utils.findRequiredView(source, R.id.button_poll, "field 'buttonPoll' and method 'onViewClicked'");
        target.buttonPoll = Utils.castView(view, R.id.button_poll, "field 'buttonPoll'", Button.class);
        buttonPollView = view;
        // The poll button and the vote image share one handler; onViewClicked separates them by
        // view id, and the debouncing listener filters rapid repeat taps.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Refuses a second unbind, since the view references below would already be null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.toolbarTitle = null;
        target.toolbar = null;
        target.imgHead = null;
        target.textVoteName = null;
        target.textVoteTime = null;
        target.textVoteState = null;
        target.textVoteTitle = null;
        target.imgVote = null;
        target.textVoteChoise = null;
        target.listOption = null;
        target.textVoteEtime = null;
        target.buttonPoll = null;

        // Detaching the listeners stops the views from holding the activity through the anonymous
        // listener classes.
        imgVoteView.setOnClickListener(null);
        imgVoteView = null;
        buttonPollView.setOnClickListener(null);
        buttonPollView = null;

        this.target = null;
    }
}
