/*
 * Connects NoticeListFragment's two view fields to the inflated layout and clears them again. The
 * constructor looks up each view by id and throws if the view is missing or has another type.
 * unbind nulls both fields and the target, so a second call throws IllegalStateException.
 */
package io.dcloud.dzyx.fragment;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andview.refreshview.XRefreshView;

import io.dcloud.dzyx.R;

public class NoticeListFragment_ViewBinding<T extends NoticeListFragment> implements Unbinder {
	protected T target;

	@UiThread
	public NoticeListFragment_ViewBinding(T target, View source) {
		this.target = target;

		target.xRefreshView = Utils.findRequiredViewAsType(source, R.id.xrefreshview, "field 'xRefreshView'", XRefreshView.class);
		target.listNotice = Utils.findRequiredViewAsType(source, R.id.list_notice, "field 'listNotice'", ListView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		T target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.xRefreshView = null;
		target.listNotice = null;

		this.target = null;
	}
}
