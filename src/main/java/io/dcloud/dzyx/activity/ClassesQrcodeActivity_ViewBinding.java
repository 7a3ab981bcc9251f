/*
 * Binds ClassesQrcodeActivity's six annotated fields to views in source and sends clicks on
 * button_share and button_ascertain to its onViewClicked. Those two buttons have no activity
 * field; they are kept here only so unbind can remove their listeners. Any missing required view
 * makes construction throw, naming the field or method involved. unbind nulls the six fields,
 * detaches both listeners and clears target, so a second call throws IllegalStateException.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;

public class ClassesQrcodeActivity_ViewBinding<T extends ClassesQrcodeActivity> implements Unbinder {
  protected T target;

  private View shareView;

  private View ascertainView;

  @UiThread public ClassesQrcodeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.imgClassesQrcode =
        Utils.findRequiredViewAsType(source, R.id.img_classes_qrcode, "field 'imgClassesQrcode'", ImageView.class);
    target.imgClassesHead =
        Utils.findRequiredViewAsType(source, R.id.img_classes_head, "field 'imgClassesHead'", ImageView.class);
    target.textClassesName =
        Utils.findRequiredViewAsType(source, R.id.text_classes_name, "field 'textClassesName'", TextView.class);
    target.relClassesCode =
        Utils.findRequiredViewAsType(source, R.id.rel_classes_code, "field 'relClassesCode'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.button_share, "method 'onViewClicked'");
    shareView = view;
    // Debounced so a quick double tap does not share or save twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_ascertain, "method 'onViewClicked'");
    ascertainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is null only after an earlier unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.toolbarTitle = null;
    target.toolbar = null;
    target.imgClassesQrcode = null;
    target.imgClassesHead = null;
    target.textClassesName = null;
    target.relClassesCode = null;

    shareView.setOnClickListener(null);
    shareView = null;
    ascertainView.setOnClickListener(null);
    ascertainView = null;

    // Dropping target last makes this binding unusable; a second unbind reaches the guard above.
    this.target = null;
  }
}
