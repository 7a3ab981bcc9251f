/*
 * Fills the five annotated view fields of IcardRecordActivity by looking up each id in the given
 * root view, and sets them back to null on unbind. findRequiredViewAsType fails when a view is
 * missing or has another type.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andview.refreshview.XRefreshView;

import io.dcloud.dzyx.R;

public class IcardRecordActivity_ViewBinding<T extends IcardRecordActivity> implements Unbinder {
	protected T target;

	@UiThread
	public IcardRecordActivity_ViewBinding(T target, View source) {
		// Kept so unbind can clear the same activity's fields.
		this.target = target;

		target.listIcardRecord = Utils.findRequiredViewAsType(source, R.id.list_icard_record, "field 'listIcardRecord'", ExpandableListView.class);
		target.xRefreshView = Utils.findRequiredViewAsType(source, R.id.xrefreshview, "field 'xRefreshView'", XRefreshView.class);
		target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
		target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
		target.listRecordDate = Utils.findRequiredViewAsType(source, R.id.list_record_date, "field 'listRecordDate'", ExpandableListView.class);
	}

	@CallSuper
	@Override
	public void unbind() {
		T target = this.target;
		// Unbinding is allowed once; target is nulled at the end, so a second call throws here.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.listIcardRecord = null;
		target.xRefreshView = null;
		target.toolbarTitle = null;
		target.toolbar = null;
		target.listRecordDate = null;

		this.target = null;
	}
}
