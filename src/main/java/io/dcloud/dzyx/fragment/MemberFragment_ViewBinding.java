/*
 * Wires MemberFragment's fields to views found by id in the source view and puts a click listener
 * on the invite row; unbind undoes both. The invite row view is kept in its own field so the
 * listener can still be removed after the fragment's reference is cleared.
 */
package io.dcloud.dzyx.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;

/**
 * Binds MemberFragment's invite row, member count and list; the invite row calls onViewClicked().
 */
public class MemberFragment_ViewBinding<T extends MemberFragment> implements Unbinder {
  protected T target;

  private View relInviteView;

  @UiThread
  public MemberFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.rel_invite, "field 'relInvite' and method 'onViewClicked'");
    target.relInvite = Utils.castView(view, R.id.rel_invite, "field 'relInvite'", RelativeLayout.class);
    relInviteView = view;
    // DebouncingOnClickListener ignores a click that arrives before the previous one has finished
    // being handled, so a quick double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.textMemberCount = Utils.findRequiredViewAsType(source, R.id.text_member_count, "field 'textMemberCount'", TextView.class);
    target.listMember = Utils.findRequiredViewAsType(source, R.id.list_member, "field 'listMember'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.relInvite = null;
    target.textMemberCount = null;
    target.listMember = null;

    // Removing the listener stops a later click from calling onViewClicked on a fragment whose
    // views are gone.
    relInviteView.setOnClickListener(null);
    relInviteView = null;

    this.target = null;
  }
}
