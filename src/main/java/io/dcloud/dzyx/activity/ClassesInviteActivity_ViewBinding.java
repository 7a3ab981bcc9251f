/*
 * Binds ClassesInviteActivity's toolbar, label and check-mark fields from the given root view and
 * routes taps on the two option rows to the activity's onViewClicked. The rows are not stored in
 * the activity. This object keeps them only so unbind can detach their listeners before clearing
 * every bound field and its target. After that a second unbind throws.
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

public class ClassesInviteActivity_ViewBinding<T extends ClassesInviteActivity> implements Unbinder {
    /**
     * The activity whose fields are filled; unbind sets it to null, which is how a repeated unbind
     * is detected.
     */
    protected T target;

    /**
     * The option row is held only here, since the activity has no field for it, and unbind needs
     * it to remove the click listener.
     */
    private View viewLinClassesAllow;

    private View viewLinClassesVerify;

    @UiThread
    public ClassesInviteActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // Each required lookup throws an error naming the field if the id is missing or the view's
        // type does not match, so a layout mismatch surfaces at bind time.
        target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.imgClassesAllow = Utils.findRequiredViewAsType(source, R.id.img_classes_allow, "field 'imgClassesAllow'", ImageView.class);
        target.textClassesAllow = Utils.findRequiredViewAsType(source, R.id.text_classes_allow, "field 'textClassesAllow'", TextView.class);
        target.imgClassesVerify = Utils.findRequiredViewAsType(source, R.id.img_classes_verify, "field 'imgClassesVerify'", ImageView.class);
        target.textClassesVerify = Utils.findRequiredViewAsType(source, R.id.text_classes_verify, "field 'textClassesVerify'", TextView.class);
        // The description string names the bound method in the error raised when the row id is
        // missing from the layout.
        viewLinClassesAllow = Utils.findRequiredView(source, R.id.lin_classes_allow, "method 'onViewClicked'");
        // The debouncing listener ignores a click that arrives before the previous one has been
        // handled, so a quick double tap on a row gives one onViewClicked call.
        viewLinClassesAllow.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        viewLinClassesVerify = Utils.findRequiredView(source, R.id.lin_classes_verify, "method 'onViewClicked'");
        viewLinClassesVerify.setOnClickListener(new DebouncingOnClickListener() {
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
        // A second unbind throws, because the first one cleared target at its end.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.toolbarTitle = null;
        target.toolbar = null;
        target.imgClassesAllow = null;
        target.textClassesAllow = null;
        target.imgClassesVerify = null;
        target.textClassesVerify = null;

        // Listeners are removed before the references are dropped, so the rows no longer call into
        // the activity.
        viewLinClassesAllow.setOnClickListener(null);
        viewLinClassesAllow = null;
        viewLinClassesVerify.setOnClickListener(null);
        viewLinClassesVerify = null;

        this.target = null;
    }
}
