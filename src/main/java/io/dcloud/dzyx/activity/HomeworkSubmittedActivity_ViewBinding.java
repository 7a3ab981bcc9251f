/*
 * Binds HomeworkSubmittedActivity's toolbar title, toolbar and web container from a root view, and
 * clears them again on unbind.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;

public class HomeworkSubmittedActivity_ViewBinding<T extends HomeworkSubmittedActivity> implements Unbinder {
  protected T target;

  @UiThread
  public HomeworkSubmittedActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view has the wrong type; the
    // description string names the field in that error.
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.linWebSubmitted = Utils.findRequiredViewAsType(source, R.id.lin_web_submitted, "field 'linWebSubmitted'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so calling unbind twice throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbarTitle = null;
    target.toolbar = null;
    target.linWebSubmitted = null;

    this.target = null;
  }
}
