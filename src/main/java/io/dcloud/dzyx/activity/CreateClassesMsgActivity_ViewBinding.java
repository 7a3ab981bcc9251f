/*
 * Connects CreateClassesMsgActivity's annotated fields and its onViewClicked handler to the
 * inflated layout. The constructor finds each view by id and assigns the typed view to the
 * target's field. The four clickable views get listeners that forward to onViewClicked and are
 * also kept here. unbind clears every target field, detaches those listeners, and may run only
 * once per binding.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;

public class CreateClassesMsgActivity_ViewBinding<T extends CreateClassesMsgActivity> implements Unbinder {
  protected T target;

  /**
   * These four references exist so unbind can remove the listeners. The toggle and invite row are
   * also fields on the target; the validate and code rows exist only here.
   */
  private View viewToggleClassesTope;

  private View viewRelClassesInvite;

  private View viewLinClassesValidate;

  private View viewRelClassesCode;

  @UiThread
  public CreateClassesMsgActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the view is absent or of the wrong type. The quoted text names the
    // field or method in that error.
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.imgHead = Utils.findRequiredViewAsType(source, R.id.img_head, "field 'imgHead'", ImageView.class);
    target.textClassesName = Utils.findRequiredViewAsType(source, R.id.text_classes_name, "field 'textClassesName'", TextView.class);
    target.textClassesValidate = Utils.findRequiredViewAsType(source, R.id.text_classes_validate, "field 'textClassesValidate'", TextView.class);
    target.textClassesInvite = Utils.findRequiredViewAsType(source, R.id.text_classes_invite, "field 'textClassesInvite'", TextView.class);
    // A clickable view is found once as a plain View. The same instance is then cast into the
    // field and given the listener.
    view = Utils.findRequiredView(source, R.id.toggle_classes_tope, "field 'toggleClassesTope' and method 'onViewClicked'");
    target.toggleClassesTope = Utils.castView(view, R.id.toggle_classes_tope, "field 'toggleClassesTope'", ToggleButton.class);
    viewToggleClassesTope = view;
    // ButterKnife's debouncing listener drops clicks that arrive before an earlier one has
    // finished, across all such listeners. A fast double tap therefore sends one request or opens
    // one screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rel_classes_invite, "field 'relClassesInvite' and method 'onViewClicked'");
    target.relClassesInvite = Utils.castView(view, R.id.rel_classes_invite, "field 'relClassesInvite'", RelativeLayout.class);
    viewRelClassesInvite = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The validate and code rows are only click sources, so nothing is assigned to the target
    // here.
    view = Utils.findRequiredView(source, R.id.lin_classes_validate, "method 'onViewClicked'");
    viewLinClassesValidate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rel_classes_code, "method 'onViewClicked'");
    viewRelClassesCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target marks the binding as already cleared, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbarTitle = null;
    target.toolbar = null;
    target.imgHead = null;
    target.textClassesName = null;
    target.textClassesValidate = null;
    target.textClassesInvite = null;
    target.toggleClassesTope = null;
    target.relClassesInvite = null;

    // Removing the listeners drops the references these views hold to the target.
    viewToggleClassesTope.setOnClickListener(null);
    viewToggleClassesTope = null;
    viewRelClassesInvite.setOnClickListener(null);
    viewRelClassesInvite = null;
    viewLinClassesValidate.setOnClickListener(null);
    viewLinClassesValidate = null;
    viewRelClassesCode.setOnClickListener(null);
    viewRelClassesCode = null;

    this.target = null;
  }
}
