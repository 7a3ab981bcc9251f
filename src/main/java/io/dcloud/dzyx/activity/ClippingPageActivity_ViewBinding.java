/*
 * Connects ClippingPageActivity to its layout by storing the toolbar, the zoomable image and the
 * crop frame in the activity's fields. unbind clears those fields, and it may run only once.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.view.CuttingFrameView;
import io.dcloud.dzyx.view.PerfectControlImageView;

public class ClippingPageActivity_ViewBinding<T extends ClippingPageActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ClippingPageActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is of another type, including the two
    // custom view classes.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.targetImage = Utils.findRequiredViewAsType(source, R.id.targetImage, "field 'targetImage'", PerfectControlImageView.class);
    target.cutingFrame = Utils.findRequiredViewAsType(source, R.id.cutingFrame, "field 'cutingFrame'", CuttingFrameView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.targetImage = null;
    target.cutingFrame = null;

    this.target = null;
  }
}
