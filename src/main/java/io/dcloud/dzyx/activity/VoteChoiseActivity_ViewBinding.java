/*
 * Connects VoteChoiseActivity's three bound fields to their views by id when the activity binds,
 * and clears them again on unbind. Each lookup is required, so a missing id or a view of another
 * type throws at bind time. unbind runs only once: it nulls target, and a second call throws
 * IllegalStateException.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;

public class VoteChoiseActivity_ViewBinding<T extends VoteChoiseActivity> implements Unbinder {
  protected T target;

  @UiThread
  public VoteChoiseActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.listChoise = Utils.findRequiredViewAsType(source, R.id.list_choise, "field 'listChoise'", ListView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbarTitle = null;
    target.toolbar = null;
    target.listChoise = null;

    this.target = null;
  }
}
