/*
 * ButterKnife binding for InviteMenuActivity: the constructor looks up six views in the given
 * root, routes a click on each to onViewClicked with the clicked view, and stores each view in a
 * field so unbind can detach it later. Only rel_invite_phone is also assigned to an activity
 * field, relInvitePhone, the one view onCreate touches directly. unbind clears that field, removes
 * all six listeners and may be called only once.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;

public class InviteMenuActivity_ViewBinding<T extends InviteMenuActivity> implements Unbinder {
  protected T target;

  private View view2131755370;

  private View view2131755371;

  private View view2131755372;

  private View view2131755373;

  private View view2131755324;

  private View view2131755368;

  @UiThread
  public InviteMenuActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // One local is reused for each lookup; findRequiredView throws if an id is missing from the
    // layout, naming the field or method in its message.
    View view;
    view = Utils.findRequiredView(source, R.id.rel_invite_phone, "field 'relInvitePhone' and method 'onViewClicked'");
    // castView checks that the found view is a RelativeLayout before assigning it.
    target.relInvitePhone = Utils.castView(view, R.id.rel_invite_phone, "field 'relInvitePhone'", RelativeLayout.class);
    view2131755370 = view;
    // Debounced listeners drop clicks that follow too closely, so one tap cannot run onViewClicked
    // twice; onViewClicked tells the six views apart by their ids.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rel_invite_share, "method 'onViewClicked'");
    view2131755371 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rel_invite_weixin, "method 'onViewClicked'");
    view2131755372 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rel_invite_code, "method 'onViewClicked'");
    view2131755373 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_release, "method 'onViewClicked'");
    view2131755324 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rel_invite, "method 'onViewClicked'");
    view2131755368 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws if unbind already ran, since target is set to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.relInvitePhone = null;

    // Each stored view loses its listener so it no longer refers to the activity.
    view2131755370.setOnClickListener(null);
    view2131755370 = null;
    view2131755371.setOnClickListener(null);
    view2131755371 = null;
    view2131755372.setOnClickListener(null);
    view2131755372 = null;
    view2131755373.setOnClickListener(null);
    view2131755373 = null;
    view2131755324.setOnClickListener(null);
    view2131755324 = null;
    view2131755368.setOnClickListener(null);
    view2131755368 = null;

    this.target = null;
  }
}
