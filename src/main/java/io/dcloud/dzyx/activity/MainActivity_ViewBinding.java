/*
 * Binds MainActivity's ViewPager and GradientTabStrip fields by view id at construction, and
 * findRequiredViewAsType throws if a view is missing or of the wrong type. unbind nulls both
 * fields and then clears the target.
 */
package io.dcloud.dzyx.activity;

import am.widget.gradienttabstrip.GradientTabStrip;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MainActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.gtsVpFragments = Utils.findRequiredViewAsType(source, R.id.gts_vp_fragments, "field 'gtsVpFragments'", ViewPager.class);
    target.gtsGtsTabs = Utils.findRequiredViewAsType(source, R.id.gts_gts_tabs, "field 'gtsGtsTabs'", GradientTabStrip.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.gtsVpFragments = null;
    target.gtsGtsTabs = null;

    this.target = null;
  }
}
