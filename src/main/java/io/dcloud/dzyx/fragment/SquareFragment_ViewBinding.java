/*
 * Binds SquareFragment's title view and toolbar and sends clicks on the button_ascertain view to
 * onViewClicked. The constructor is marked to run on the UI thread and throws if a view is missing
 * or has the wrong type. unbind removes the click listener and nulls each reference, so a second
 * call throws IllegalStateException.
 */
package io.dcloud.dzyx.fragment;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;

public class SquareFragment_ViewBinding<T extends SquareFragment> implements Unbinder {
	protected T target;

	private View buttonAscertain;

	@UiThread
	public SquareFragment_ViewBinding(T target, View source) {
		this.target = target;

		target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
		target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
		buttonAscertain = Utils.findRequiredView(source, R.id.button_ascertain, "method 'onViewClicked'");
		// The debouncing listener drops clicks that arrive before the previous one has been
		// handled, so a quick double tap calls onViewClicked only once.
		buttonAscertain.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onViewClicked();
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		T target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.toolbarTitle = null;
		target.toolbar = null;

		buttonAscertain.setOnClickListener(null);
		buttonAscertain = null;

		this.target = null;
	}
}
