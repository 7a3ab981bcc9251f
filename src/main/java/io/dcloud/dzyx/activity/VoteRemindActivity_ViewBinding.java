/*
 * Binds the reminder-picker layout to fields on the target activity and wires its four option
 * rows. The ten views are looked up by resource id and stored on the target; the lookup fails if a
 * view is missing or of the wrong type. Each row gets a debouncing listener that forwards to
 * target.onViewClicked. The binding keeps the rows so that unbind can detach them, and a second
 * unbind throws IllegalStateException.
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

public class VoteRemindActivity_ViewBinding<T extends VoteRemindActivity> implements Unbinder {
    /**
     * The target stays set between construction and unbind; null means the binding has been
     * cleared.
     */
    protected T target;
    /**
     * The four option rows are not activity fields; they are held here only so that their
     * listeners can be removed.
     */
    private View relThirtyMinuteView;
    private View relTwelveHoursView;
    private View relTwentyFourHoursView;
    private View relNotRemindView;

    @UiThread
    public VoteRemindActivity_ViewBinding(final T target, View view) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has the wrong class, so a mismatch
        // with the layout fails at bind time rather than on first use.
        target.toolbarTitle = Utils.findRequiredViewAsType(view, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
        target.toolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.textThirtyMinute = Utils.findRequiredViewAsType(view, R.id.text_thirty_minute, "field 'textThirtyMinute'", TextView.class);
        target.imgThirtyMinute = Utils.findRequiredViewAsType(view, R.id.img_thirty_minute, "field 'imgThirtyMinute'", ImageView.class);
        target.textTwelveHours = Utils.findRequiredViewAsType(view, R.id.text_twelve_hours, "field 'textTwelveHours'", TextView.class);
        target.imgTwelveHours = Utils.findRequiredViewAsType(view, R.id.img_twelve_hours, "field 'imgTwelveHours'", ImageView.class);
        target.textTwentyFourHours = Utils.findRequiredViewAsType(view, R.id.text_twenty_four_hours, "field 'textTwentyFourHours'", TextView.class);
        target.imgTwentyFourHours = Utils.findRequiredViewAsType(view, R.id.img_twenty_four_hours, "field 'imgTwentyFourHours'", ImageView.class);
        target.textNotRemind = Utils.findRequiredViewAsType(view, R.id.text_not_remind, "field 'textNotRemind'", TextView.class);
        target.imgNotRemind = Utils.findRequiredViewAsType(view, R.id.img_not_remind, "field 'imgNotRemind'", ImageView.class);
        // The description string names only the handler, because no field receives this view.
        View view2 = Utils.findRequiredView(view, R.id.rel_thirty_minute, "method 'onViewClicked'");
        this.relThirtyMinuteView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Every row forwards to the same handler, which uses the view id to decide which
                // index to return.
                target.onViewClicked(v);
            }
        });
        view2 = Utils.findRequiredView(view, R.id.rel_twelve_hours, "method 'onViewClicked'");
        this.relTwelveHoursView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view2 = Utils.findRequiredView(view, R.id.rel_twenty_four_hours, "method 'onViewClicked'");
        this.relTwentyFourHoursView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view2 = Utils.findRequiredView(view, R.id.rel_not_remind, "method 'onViewClicked'");
        this.relNotRemindView = view2;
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
        T target = this.target;
        // Calling unbind twice reaches this guard and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.toolbarTitle = null;
        target.toolbar = null;
        target.textThirtyMinute = null;
        target.imgThirtyMinute = null;
        target.textTwelveHours = null;
        target.imgTwelveHours = null;
        target.textTwentyFourHours = null;
        target.imgTwentyFourHours = null;
        target.textNotRemind = null;
        target.imgNotRemind = null;
        // Removing each listener drops that row's reference to the target before the row is
        // released.
        this.relThirtyMinuteView.setOnClickListener(null);
        this.relThirtyMinuteView = null;
        this.relTwelveHoursView.setOnClickListener(null);
        this.relTwelveHoursView = null;
        this.relTwentyFourHoursView.setOnClickListener(null);
        this.relTwentyFourHoursView = null;
        this.relNotRemindView.setOnClickListener(null);
        this.relNotRemindView = null;
        // The target is cleared last so that any later unbind call fails at the guard.
        this.target = null;
    }
}
