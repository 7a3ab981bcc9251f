/*
 * Connects ClassesValidateActivity to its layout. The constructor looks up each bound view by id
 * and stores it in the activity's fields. It also sets a click listener on each of the three
 * option rows, and each listener forwards to onViewClicked. unbind undoes all of this, and it may
 * run only once.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;

public class ClassesValidateActivity_ViewBinding<T extends ClassesValidateActivity> implements Unbinder {
  protected T target;

  /**
   * The row views are kept so unbind can detach their listeners; the activity itself holds no
   * reference to them.
   */
  private View linClassesAllowView;

  private View linClassesVerifyView;

  private View linClassesInadmissibilityView;

  @UiThread
  public ClassesValidateActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view has the wrong
    // type, so layout and fields must stay in step.
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.imgClassesAllow = Utils.findRequiredViewAsType(source, R.id.img_classes_allow, "field 'imgClassesAllow'", ImageView.class);
    target.textClassesAllow = Utils.findRequiredViewAsType(source, R.id.text_classes_allow, "field 'textClassesAllow'", TextView.class);
    target.imgClassesVerify = Utils.findRequiredViewAsType(source, R.id.img_classes_verify, "field 'imgClassesVerify'", ImageView.class);
    target.textClassesVerify = Utils.findRequiredViewAsType(source, R.id.text_classes_verify, "field 'textClassesVerify'", TextView.class);
    target.imgClassesInadmissibility = Utils.findRequiredViewAsType(source, R.id.img_classes_inadmissibility, "field 'imgClassesInadmissibility'", ImageView.class);
    target.textClassesInadmissibility = Utils.findRequiredViewAsType(source, R.id.text_classes_inadmissibility, "field 'textClassesInadmissibility'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lin_classes_allow, "method 'onViewClicked'");
    linClassesAllowView = view;
    // The debouncing listener drops rapid repeat clicks before passing a click on to the
    // activity's shared handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.lin_classes_verify, "method 'onViewClicked'");
    linClassesVerifyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.lin_classes_inadmissibility, "method 'onViewClicked'");
    linClassesInadmissibilityView = view;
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
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbarTitle = null;
    target.toolbar = null;
    target.imgClassesAllow = null;
    target.textClassesAllow = null;
    target.imgClassesVerify = null;
    target.textClassesVerify = null;
    target.imgClassesInadmissibility = null;
    target.textClassesInadmissibility = null;

    // Listeners are removed before the references are dropped, so the row views no longer point
    // back at the activity.
    linClassesAllowView.setOnClickListener(null);
    linClassesAllowView = null;
    linClassesVerifyView.setOnClickListener(null);
    linClassesVerifyView = null;
    linClassesInadmissibilityView.setOnClickListener(null);
    linClassesInadmissibilityView = null;

    this.target = null;
  }
}
