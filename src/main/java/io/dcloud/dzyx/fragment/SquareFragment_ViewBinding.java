package io.dcloud.dzyx.fragment;

import android.support.annotation.an;
import android.support.annotation.i;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.e;

import io.dcloud.dzyx.R;

/**
 * Besides the two view fields, this wires button_ascertain's click to onViewClicked.
 */
public class SquareFragment_ViewBinding<T extends SquareFragment> implements Unbinder {
	protected T target;

	/**
	 * Kept as a field so a() can detach the click listener.
	 */
	private View buttonAscertain;

	@an
	public SquareFragment_ViewBinding(T target, View source) {
		this.target = target;

		target.toolbarTitle = e.b(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
		target.toolbar = e.b(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
		buttonAscertain = e.a(source, R.id.button_ascertain, "method 'onViewClicked'");
		buttonAscertain.setOnClickListener(new butterknife.a.a_2() {
			@Override
			public void a(View v) {
				target.onViewClicked();
			}
		});
	}

	@Override
	@i
	public void a() {
		T target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.toolbarTitle = null;
		target.toolbar = null;

		// The anonymous listener holds target, so it is removed before the fields are dropped.
		buttonAscertain.setOnClickListener(null);
		buttonAscertain = null;

		this.target = null;
	}
}
