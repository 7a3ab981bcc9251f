/*
 * Binds the views of the vote-release layout to fields on the target activity and wires its click
 * handling. Each view is looked up by resource id under the given root, and the lookup fails if
 * the view is missing or of the wrong type. Six views get debouncing click listeners, and every
 * listener forwards to the single target.onViewClicked. The binding keeps those six views so that
 * unbind can detach their listeners later. unbind clears every bound field and reference; calling
 * it a second time throws IllegalStateException.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.view.CustomListView;

public class VoteReleaseActivity_ViewBinding<T extends VoteReleaseActivity> implements Unbinder {
    /**
     * The target is held until unbind; null here marks the binding as already cleared.
     */
    protected T target;
    /**
     * The clickable views are kept here only so that unbind can remove their listeners.
     */
    private View linAddOptionView;
    private View imgChooseView;
    private View toggleVoteAnonymousView;
    private View relVoteChoiseView;
    private View relVoteEtimeView;
    private View relVoteRemindView;

    @UiThread
    public VoteReleaseActivity_ViewBinding(final T target, View view) {
        this.target = target;

        target.toolbarTitle = Utils.findRequiredViewAsType(view, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
        target.toolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.editVoteTitle = Utils.findRequiredViewAsType(view, R.id.edit_vote_title, "field 'editVoteTitle'", EditText.class);
        target.listVoteOptions = Utils.findRequiredViewAsType(view, R.id.list_vote_options, "field 'listVoteOptions'", CustomListView.class);
        // The description string appears in the error message if the id is absent, and it names
        // both the field and the handler that depend on this view.
        View view2 = Utils.findRequiredView(view, R.id.lin_add_option, "field 'linAddOption' and method 'onViewClicked'");
        // castView type-checks the view already found instead of searching a second time, so one
        // view serves both as field and as click source.
        target.linAddOption = Utils.castView(view2, R.id.lin_add_option, "field 'linAddOption'", LinearLayout.class);
        this.linAddOptionView = view2;
        // DebouncingOnClickListener suppresses rapid repeat clicks, so a double tap runs the
        // handler only once.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // All six listeners call the same method, so the activity must tell the sources
                // apart by v.getId().
                target.onViewClicked(v);
            }
        });
        target.textVoteChoise = Utils.findRequiredViewAsType(view, R.id.text_vote_choise, "field 'textVoteChoise'", TextView.class);
        target.textVoteEtime = Utils.findRequiredViewAsType(view, R.id.text_vote_etime, "field 'textVoteEtime'", TextView.class);
        target.textVoteRemind = Utils.findRequiredViewAsType(view, R.id.text_vote_remind, "field 'textVoteRemind'", TextView.class);
        view2 = Utils.findRequiredView(view, R.id.img_choose, "field 'imgChoose' and method 'onViewClicked'");
        target.imgChoose = Utils.castView(view2, R.id.img_choose, "field 'imgChoose'", ImageView.class);
        this.imgChooseView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.textChoose = Utils.findRequiredViewAsType(view, R.id.text_choose, "field 'textChoose'", TextView.class);
        view2 = Utils.findRequiredView(view, R.id.toggle_vote_anonymous, "field 'toggleVoteAnonymous' and method 'onViewClicked'");
        target.toggleVoteAnonymous = Utils.castView(view2, R.id.toggle_vote_anonymous, "field 'toggleVoteAnonymous'", ToggleButton.class);
        this.toggleVoteAnonymousView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The three rel_ views are wired for clicks only; the activity has no field for them.
        view2 = Utils.findRequiredView(view, R.id.rel_vote_choise, "method 'onViewClicked'");
        this.relVoteChoiseView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view2 = Utils.findRequiredView(view, R.id.rel_vote_etime, "method 'onViewClicked'");
        this.relVoteEtimeView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view2 = Utils.findRequiredView(view, R.id.rel_vote_remind, "method 'onViewClicked'");
        this.relVoteRemindView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // The local copy lets the null check and the field clearing both work on one reference.
        T target = this.target;
        // A second unbind finds target null and throws instead of failing silently.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.toolbarTitle = null;
        target.toolbar = null;
        target.editVoteTitle = null;
        target.listVoteOptions = null;
        target.linAddOption = null;
        target.textVoteChoise = null;
        target.textVoteEtime = null;
        target.textVoteRemind = null;
        target.imgChoose = null;
        target.textChoose = null;
        target.toggleVoteAnonymous = null;
        // Each listener is removed before its reference is dropped, because the anonymous listener
        // still holds the target and would keep the activity reachable through the view.
        this.linAddOptionView.setOnClickListener(null);
        this.linAddOptionView = null;
        this.imgChooseView.setOnClickListener(null);
        this.imgChooseView = null;
        this.toggleVoteAnonymousView.setOnClickListener(null);
        this.toggleVoteAnonymousView = null;
        this.relVoteChoiseView.setOnClickListener(null);
        this.relVoteChoiseView = null;
        this.relVoteEtimeView.setOnClickListener(null);
        this.relVoteEtimeView = null;
        this.relVoteRemindView.setOnClickListener(null);
        this.relVoteRemindView = null;
        // Clearing the target last is what makes a later unbind call hit the guard above.
        this.target = null;
    }
}
