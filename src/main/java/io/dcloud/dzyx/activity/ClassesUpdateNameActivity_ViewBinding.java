/*
 * Binds ClassesUpdateNameActivity's toolbar, title and name input from source, throwing if any of
 * them is missing. No click handlers are set here; the activity wires its own listeners. unbind
 * nulls the three fields and then target, and throws on a second call.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;

public class ClassesUpdateNameActivity_ViewBinding<T extends ClassesUpdateNameActivity> implements Unbinder {
  protected T target;

  @UiThread public ClassesUpdateNameActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.editClassesName = Utils.findRequiredViewAsType(source, R.id.edit_classes_name, "field 'editClassesName'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbarTitle = null;
    target.toolbar = null;
    target.editClassesName = null;

    this.target = null;
  }
}
