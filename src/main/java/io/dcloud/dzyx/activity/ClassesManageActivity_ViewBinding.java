/*
 * Binds the views and clicks of ClassesManageActivity: the constructor looks up each required view
 * in source by id, stores it in the activity's fields and attaches a click listener to six ids
 * that forwards to onViewClicked. unbind clears those fields, removes the listeners and nulls
 * target, so a second call throws IllegalStateException. It must be built after the activity's
 * layout is set, because each lookup throws when the id is not present in source.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;

public class ClassesManageActivity_ViewBinding<T extends ClassesManageActivity> implements Unbinder {
    /**
     * The activity whose fields are filled; it becomes null after unbind, which is how a repeated
     * unbind is detected.
     */
    protected T target;

    /**
     * Clickable views kept only so unbind can remove their listeners; two of them are also stored
     * in the activity's fields.
     */
    private View toggleTopeView;
    private View inviteView;
    private View validateView;
    private View managerView;
    private View passView;
    private View dissolutionView;

    @UiThread
    public ClassesManageActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing or the view has another type; the
        // description string names the field in that error.
        target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.textClassesValidate = Utils.findRequiredViewAsType(source, R.id.text_classes_validate, "field 'textClassesValidate'", TextView.class);
        // The toggle is both a field and a click target, so it is found once, cast for the field
        // and also kept for its listener.
        View view = Utils.findRequiredView(source, R.id.toggle_classes_tope, "field 'toggleClassesTope' and method 'onViewClicked'");
        target.toggleClassesTope = Utils.castView(view, R.id.toggle_classes_tope, "field 'toggleClassesTope'", ToggleButton.class);
        toggleTopeView = view;
        // The debouncing listener ignores further clicks until the main thread re-enables it, so a
        // fast double tap calls onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.textClassesInvite = Utils.findRequiredViewAsType(source, R.id.text_classes_invite, "field 'textClassesInvite'", TextView.class);
        target.textClassesManager = Utils.findRequiredViewAsType(source, R.id.text_classes_manager, "field 'textClassesManager'", TextView.class);
        view = Utils.findRequiredView(source, R.id.rel_classes_invite, "field 'relClassesInvite' and method 'onViewClicked'");
        target.relClassesInvite = Utils.castView(view, R.id.rel_classes_invite, "field 'relClassesInvite'", RelativeLayout.class);
        inviteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The validate, manager, pass and dissolution rows have no field in the activity, only the
        // click binding.
        view = Utils.findRequiredView(source, R.id.rel_classes_validate, "method 'onViewClicked'");
        validateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rel_classes_manager, "method 'onViewClicked'");
        managerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rel_classes_pass, "method 'onViewClicked'");
        passView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rel_classes_dissolution, "method 'onViewClicked'");
        dissolutionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // unbind is allowed once per binding; target is the only marker of whether it has already
        // run.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.toolbarTitle = null;
        target.toolbar = null;
        target.textClassesValidate = null;
        target.toggleClassesTope = null;
        target.textClassesInvite = null;
        target.textClassesManager = null;
        target.relClassesInvite = null;

        // Removing the listeners stops these views from calling back into the activity after
        // unbinding.
        toggleTopeView.setOnClickListener(null);
        toggleTopeView = null;
        inviteView.setOnClickListener(null);
        inviteView = null;
        validateView.setOnClickListener(null);
        validateView = null;

        managerView.setOnClickListener(null);
        managerView = null;
        passView.setOnClickListener(null);
        passView = null;
        dissolutionView.setOnClickListener(null);
        dissolutionView = null;
        // Cleared last, so a later unbind call fails at the check above.
        this.target = null;
    }
}
