/*
 * Connects CreateClassesActivity to its layout and routes three clickable views to its
 * onViewClicked handler. imgHead and buttonAscertain serve both as fields and as click sources,
 * text_head is a click source only, and the other views are plain fields. The three clickable
 * views are kept here so unbind can detach their listeners before clearing the fields.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;

public class CreateClassesActivity_ViewBinding<T extends CreateClassesActivity> implements Unbinder {
  protected T target;

  /**
   * References to the three clickable views, kept only so unbind can remove their listeners.
   */
  private View imgHeadView;

  private View buttonAscertainView;

  private View textHeadView;

  @UiThread
  public CreateClassesActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The view is looked up once, then cast to ImageView for the field, so the same view serves as
    // both field and click source.
    view = Utils.findRequiredView(source, R.id.img_head, "field 'imgHead' and method 'onViewClicked'");
    target.imgHead = Utils.castView(view, R.id.img_head, "field 'imgHead'", ImageView.class);
    imgHeadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.editClassesName = Utils.findRequiredViewAsType(source, R.id.edit_classes_name, "field 'editClassesName'", EditText.class);
    target.editFounderName = Utils.findRequiredViewAsType(source, R.id.edit_founder_name, "field 'editFounderName'", EditText.class);
    // The confirm button is stored as a Button field and also forwards its clicks to the shared
    // handler.
    view = Utils.findRequiredView(source, R.id.button_ascertain, "field 'buttonAscertain' and method 'onViewClicked'");
    target.buttonAscertain = Utils.castView(view, R.id.button_ascertain, "field 'buttonAscertain'", Button.class);
    buttonAscertainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // text_head has no field in the activity; it is bound only so its clicks reach onViewClicked,
    // where the activity tells the sources apart by view id.
    view = Utils.findRequiredView(source, R.id.text_head, "method 'onViewClicked'");
    textHeadView = view;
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
    target.imgHead = null;
    target.editClassesName = null;
    target.editFounderName = null;
    target.buttonAscertain = null;

    // Listeners are detached before the references are dropped, so none of the three views keeps
    // the activity reachable.
    imgHeadView.setOnClickListener(null);
    imgHeadView = null;
    buttonAscertainView.setOnClickListener(null);
    buttonAscertainView = null;
    textHeadView.setOnClickListener(null);
    textHeadView = null;

    this.target = null;
  }
}
