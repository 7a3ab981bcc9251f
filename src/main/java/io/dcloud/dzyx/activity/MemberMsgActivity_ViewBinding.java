/*
 * Connects MemberMsgActivity's bound fields and click handlers for one inflated view tree. The
 * constructor finds each id in the source view, casts it to the field's type and stores it on the
 * target. For five clickable ids it installs a debouncing listener that forwards to onViewClicked.
 * unbind undoes this by nulling the fields, detaching the listeners and dropping the target, and a
 * second unbind throws. Each lookup is "required", so a layout without one of these ids fails at
 * bind time.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;

/**
 * Generic in T so a subclass of the activity can be bound by the same class.
 */
public class MemberMsgActivity_ViewBinding<T extends MemberMsgActivity> implements Unbinder {
  protected T target;

  /**
   * Clickable views are kept here so unbind can detach their listeners; delete, tel and msg have
   * no field on the target, so this is their only reference.
   */
  private View viewTextMemberManager;

  private View viewTextMemberManagerdel;

  private View viewTextMemberDelete;

  private View viewButtonMemberTel;

  private View viewButtonMemberMsg;

  @UiThread
  public MemberMsgActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each clickable view, in turn, before it is stored in its own field.
    View view;
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.imgMemberHead = Utils.findRequiredViewAsType(source, R.id.img_member_head, "field 'imgMemberHead'", ImageView.class);
    target.textMemberName = Utils.findRequiredViewAsType(source, R.id.text_member_name, "field 'textMemberName'", TextView.class);
    target.textMemberPhone = Utils.findRequiredViewAsType(source, R.id.text_member_phone, "field 'textMemberPhone'", TextView.class);
    target.linMemberOperation = Utils.findRequiredViewAsType(source, R.id.lin_member_operation, "field 'linMemberOperation'", LinearLayout.class);
    target.textMemberTime = Utils.findRequiredViewAsType(source, R.id.text_member_time, "field 'textMemberTime'", TextView.class);
    target.linMemberTime = Utils.findRequiredViewAsType(source, R.id.lin_member_time, "field 'linMemberTime'", RelativeLayout.class);
    target.linMemberButton = Utils.findRequiredViewAsType(source, R.id.lin_member_button, "field 'linMemberButton'", LinearLayout.class);
    // text_member_manager is both a field and a click target, so it is found once, then cast and
    // given the listener.
    view = Utils.findRequiredView(source, R.id.text_member_manager, "field 'textMemberManager' and method 'onViewClicked'");
    target.textMemberManager = Utils.castView(view, R.id.text_member_manager, "field 'textMemberManager'", TextView.class);
    viewTextMemberManager = view;
    // The debouncing listener drops clicks that arrive before the main loop resets it, so a double
    // tap does not send two promote requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Same pattern as the promote button, for the demote button.
    view = Utils.findRequiredView(source, R.id.text_member_managerdel, "field 'textMemberManagerdel' and method 'onViewClicked'");
    target.textMemberManagerdel = Utils.castView(view, R.id.text_member_managerdel, "field 'textMemberManagerdel'", TextView.class);
    viewTextMemberManagerdel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.linMemberDelete = Utils.findRequiredViewAsType(source, R.id.lin_member_delete, "field 'linMemberDelete'", LinearLayout.class);
    // Delete, tel and msg are bound only for clicks, so they are not cast or stored on the target.
    view = Utils.findRequiredView(source, R.id.text_member_delete, "method 'onViewClicked'");
    viewTextMemberDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_member_tel, "method 'onViewClicked'");
    viewButtonMemberTel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_member_msg, "method 'onViewClicked'");
    viewButtonMemberMsg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A cleared target marks bindings already released, so a repeated unbind fails fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbarTitle = null;
    target.toolbar = null;
    target.imgMemberHead = null;
    target.textMemberName = null;
    target.textMemberPhone = null;
    target.linMemberOperation = null;
    target.textMemberTime = null;
    target.linMemberTime = null;
    target.linMemberButton = null;
    target.textMemberManager = null;
    target.textMemberManagerdel = null;
    target.linMemberDelete = null;

    // Listeners are removed before the references are dropped, so the views no longer call into
    // the activity.
    viewTextMemberManager.setOnClickListener(null);
    viewTextMemberManager = null;
    viewTextMemberManagerdel.setOnClickListener(null);
    viewTextMemberManagerdel = null;
    viewTextMemberDelete.setOnClickListener(null);
    viewTextMemberDelete = null;
    viewButtonMemberTel.setOnClickListener(null);
    viewButtonMemberTel = null;
    viewButtonMemberMsg.setOnClickListener(null);
    viewButtonMemberMsg = null;

    // Cleared last, because the null check at the top relies on it.
    this.target = null;
  }
}
