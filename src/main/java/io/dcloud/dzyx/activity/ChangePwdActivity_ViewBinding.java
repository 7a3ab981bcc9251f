/*
 * Wires ChangePwdActivity to its layout. The constructor looks up the four views the activity uses
 * and routes button_ascertain clicks to onViewClicked; unbind undoes both.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;

public class ChangePwdActivity_ViewBinding<T extends ChangePwdActivity> implements Unbinder {
  protected T target;

  private View buttonAscertainView;

  @UiThread
  public ChangePwdActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException, naming the field, when the id is
    // missing from the layout or the view has another class.
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.editNewpwd = Utils.findRequiredViewAsType(source, R.id.edit_newpwd, "field 'editNewpwd'", EditText.class);
    target.editNewpwdagain = Utils.findRequiredViewAsType(source, R.id.edit_newpwdagain, "field 'editNewpwdagain'", EditText.class);
    view = Utils.findRequiredView(source, R.id.button_ascertain, "method 'onViewClicked'");
    buttonAscertainView = view;
    // DebouncingOnClickListener drops a click that arrives before the previous one has been
    // released, so a quick double tap does not post the request twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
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
    // target is cleared at the end of unbind, so a second call fails here instead of touching
    // fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbarTitle = null;
    target.toolbar = null;
    target.editNewpwd = null;
    target.editNewpwdagain = null;

    buttonAscertainView.setOnClickListener(null);
    buttonAscertainView = null;

    this.target = null;
  }
}
