/*
 * Connects IcardListActivity's annotated fields and its add-card click handler to the views of a
 * given layout, and undoes both in unbind. The constructor looks up each required view by id and
 * assigns it to the target. It keeps the add button so that its listener can be removed later.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;

public class IcardListActivity_ViewBinding<T extends IcardListActivity> implements Unbinder {
    protected T target;
    private View addIcardView;

    @UiThread
    public IcardListActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.listIcard = Utils.findRequiredViewAsType(source, R.id.list_icard, "field 'listIcard'", ExpandableListView.class);
        view = Utils.findRequiredView(source, R.id.button_add_icard, "method 'onViewClicked'");
        addIcardView = view;
        // The debouncing listener filters rapid repeat taps before it calls onViewClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, since the first one sets target to null at its end.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.toolbarTitle = null;
        target.toolbar = null;
        target.listIcard = null;

        addIcardView.setOnClickListener(null);
        addIcardView = null;

        this.target = null;
    }
}
