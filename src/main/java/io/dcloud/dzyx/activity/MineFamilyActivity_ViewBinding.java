/*
 * Wires MineFamilyActivity's annotated fields and its onViewClicked handler to the views inside
 * the given source view. Six fields are looked up as required views of the stated types. Three
 * views get click listeners that forward to onViewClicked, and rel_choose_relation is both a field
 * and a click target. unbind clears the fields and detaches the listeners, and it may be called
 * only once.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;

public class MineFamilyActivity_ViewBinding<T extends MineFamilyActivity> implements Unbinder {
  protected T target;

  /**
   * The three clickable views are kept so that unbind can remove their listeners.
   */
  private View relationView;

  private View classesView;

  private View ascertainView;

  @UiThread
  public MineFamilyActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.editInvitedPhone = Utils.findRequiredViewAsType(source, R.id.edit_invited_phone, "field 'editInvitedPhone'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.rel_choose_relation, "field 'relChooseRelation' and method 'onViewClicked'");
    target.relChooseRelation = Utils.castView(view, R.id.rel_choose_relation, "field 'relChooseRelation'", RelativeLayout.class);
    relationView = view;
    // DebouncingOnClickListener ignores a click that arrives before the main thread has re-enabled
    // clicks after the previous one, which damps rapid repeated taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.textChooseClasses = Utils.findRequiredViewAsType(source, R.id.text_choose_classes, "field 'textChooseClasses'", TextView.class);
    target.textChooseRelation = Utils.findRequiredViewAsType(source, R.id.text_choose_relation, "field 'textChooseRelation'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rel_choose_classes, "method 'onViewClicked'");
    classesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_ascertain, "method 'onViewClicked'");
    ascertainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // target is nulled before the fields are cleared, so a second unbind call fails with this
    // exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarTitle = null;
    target.toolbar = null;
    target.editInvitedPhone = null;
    target.relChooseRelation = null;
    target.textChooseClasses = null;
    target.textChooseRelation = null;

    // Detaching the listeners drops their references to the activity held through the captured
    // target.
    relationView.setOnClickListener(null);
    relationView = null;
    classesView.setOnClickListener(null);
    classesView = null;
    ascertainView.setOnClickListener(null);
    ascertainView = null;
  }
}
