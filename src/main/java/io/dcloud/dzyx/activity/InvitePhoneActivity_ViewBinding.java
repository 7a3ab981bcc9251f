/*
 * Looks up each view by id in the source hierarchy, checks its type and assigns it to the matching
 * field of the activity, using the quoted description in the error if a required view is absent.
 * The invite button is found once, cast on its own and also kept in a private field of this
 * binder, because unbind() needs it after the activity's field has been nulled. The constructor
 * must run before unbind(), and unbind() may run only once.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;

/**
 * Binds InvitePhoneActivity's views; the invite button calls onViewClicked(). unbind clears them once.
 */
public class InvitePhoneActivity_ViewBinding<T extends InvitePhoneActivity> implements Unbinder {
  /**
   * Activity whose fields are filled; unbind() sets it to null, which is how a repeated unbind is
   * detected.
   */
  protected T target;

  private View buttonInviteView;

  @UiThread
  public InvitePhoneActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.editPhone = Utils.findRequiredViewAsType(source, R.id.edit_phone, "field 'editPhone'", EditText.class);
    view = Utils.findRequiredView(source, R.id.button_invite, "field 'buttonInvite' and method 'onViewClicked'");
    target.buttonInvite = Utils.castView(view, R.id.button_invite, "field 'buttonInvite'", Button.class);
    // Kept apart from target.buttonInvite so the listener can still be removed after that field is
    // cleared.
    buttonInviteView = view;
    // The debouncing wrapper keeps a rapid double tap from running onViewClicked() twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.listContacts = Utils.findRequiredViewAsType(source, R.id.list_contacts, "field 'listContacts'", ListView.class);
    target.textEmpty = Utils.findRequiredViewAsType(source, R.id.text_empty, "field 'textEmpty'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbarTitle = null;
    target.toolbar = null;
    target.editPhone = null;
    target.buttonInvite = null;
    target.listContacts = null;
    target.textEmpty = null;

    // Detaching the listener drops the anonymous class's captured reference to the activity.
    buttonInviteView.setOnClickListener(null);
    buttonInviteView = null;

    this.target = null;
  }
}
