/*
 * ButterKnife binding for InviteActivity: the constructor looks up the five annotated views in the
 * given root, assigns them to the activity's fields and wires the invite button to onViewClicked.
 * unbind reverses all of this and may be called only once.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;

public class InviteActivity_ViewBinding<T extends InviteActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the click listener from the invite button.
   */
  private View view2131755300;

  @UiThread
  public InviteActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.textInvite = Utils.findRequiredViewAsType(source, R.id.text_invite, "field 'textInvite'", TextView.class);
    target.listInvite = Utils.findRequiredViewAsType(source, R.id.list_invite, "field 'listInvite'", ExpandableListView.class);
    target.relInvite = Utils.findRequiredViewAsType(source, R.id.rel_invite, "field 'relInvite'", RelativeLayout.class);
    view2131755300 = Utils.findRequiredView(source, R.id.button_invite, "method 'onViewClicked'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so rapid taps call
    // onViewClicked once.
    view2131755300.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbarTitle = null;
    target.toolbar = null;
    target.textInvite = null;
    target.listInvite = null;
    target.relInvite = null;

    view2131755300.setOnClickListener(null);
    view2131755300 = null;

    this.target = null;
  }
}
