/*
 * Binds a NoticeFragment to its layout. The constructor fills its list, release-button and
 * refresh-view fields and routes release-button clicks to onViewClicked. unbind clears the fields
 * and the listener, and may run only once.
 */
package io.dcloud.dzyx.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.andview.refreshview.XRefreshView;

import io.dcloud.dzyx.R;

public class NoticeFragment_ViewBinding<T extends NoticeFragment> implements Unbinder {
  protected T target;

  private View viewButtonRelease;

  @UiThread
  public NoticeFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.listNotice = Utils.findRequiredViewAsType(source, R.id.list_notice, "field 'listNotice'", ListView.class);
    // One lookup serves both the field and the click listener; castView then checks that the view
    // is a Button and fails with the field description otherwise.
    view = Utils.findRequiredView(source, R.id.button_release, "field 'buttonRelease' and method 'onViewClicked'");
    target.buttonRelease = Utils.castView(view, R.id.button_release, "field 'buttonRelease'", Button.class);
    viewButtonRelease = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    target.xRefreshView = Utils.findRequiredViewAsType(source, R.id.xrefreshview, "field 'xRefreshView'", XRefreshView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.listNotice = null;
    target.buttonRelease = null;
    target.xRefreshView = null;

    // Only the release button got a listener, so it is the only one detached.
    viewButtonRelease.setOnClickListener(null);
    viewButtonRelease = null;

    // Clearing target last makes a repeated unbind throw at the guard above.
    this.target = null;
  }
}
