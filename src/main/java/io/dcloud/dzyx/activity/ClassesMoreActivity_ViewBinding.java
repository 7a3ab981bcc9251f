/*
 * Connects ClassesMoreActivity to its layout. The constructor looks up each required view in
 * source, stores it in the activity's fields, and routes clicks from seven views to the activity's
 * single onViewClicked, which has to tell them apart by view id. The seven clickable views are
 * also kept in this object's own fields so that unbind can detach their listeners later. The
 * constructor must run on the UI thread after the layout is inflated. unbind reverses the binding
 * once: it nulls the activity fields, removes the listeners, then drops the target, and a second
 * call throws.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;

public class ClassesMoreActivity_ViewBinding<T extends ClassesMoreActivity> implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses a null here to detect a repeated call.
   */
  protected T target;

  /**
   * Each View field below holds a clickable view so its listener can be removed in unbind. The
   * activity's own fields are only nulled there.
   */
  private View imgHeadView;

  private View toggleTopeView;

  private View manageView;

  private View timeView;

  private View editNameView;

  private View quitView;

  private View codeView;

  @UiThread public ClassesMoreActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // findRequiredView throws an exception that names the field and method if the id is not in the
    // layout, so a layout edit that drops a view fails at bind time rather than as a later null.
    view = Utils.findRequiredView(source, R.id.img_head, "field 'imgHead' and method 'onViewClicked'");
    target.imgHead = Utils.castView(view, R.id.img_head, "field 'imgHead'", ImageView.class);
    imgHeadView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so one tap does not
    // run onViewClicked twice. Every listener here passes on the clicked view itself.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.textClassesName =
        Utils.findRequiredViewAsType(source, R.id.text_classes_name, "field 'textClassesName'", TextView.class);
    target.textClassesId =
        Utils.findRequiredViewAsType(source, R.id.text_classes_id, "field 'textClassesId'", TextView.class);
    target.textClassesCname =
        Utils.findRequiredViewAsType(source, R.id.text_classes_cname, "field 'textClassesCname'", TextView.class);
    target.textClassesTime =
        Utils.findRequiredViewAsType(source, R.id.text_classes_time, "field 'textClassesTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.toggle_classes_tope, "field 'toggleClassesTope' and method 'onViewClicked'");
    target.toggleClassesTope = Utils.castView(view, R.id.toggle_classes_tope, "field 'toggleClassesTope'", ToggleButton.class);
    toggleTopeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rel_classes_manage, "field 'relClassesManage' and method 'onViewClicked'");
    target.relClassesManage = Utils.castView(view, R.id.rel_classes_manage, "field 'relClassesManage'", RelativeLayout.class);
    manageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rel_classes_time, "field 'relClassesTime' and method 'onViewClicked'");
    target.relClassesTime = Utils.castView(view, R.id.rel_classes_time, "field 'relClassesTime'", RelativeLayout.class);
    timeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_classes_name, "field 'editClassesName' and method 'onViewClicked'");
    target.editClassesName = Utils.castView(view, R.id.edit_classes_name, "field 'editClassesName'", ImageView.class);
    editNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_quit, "field 'buttonQuit' and method 'onViewClicked'");
    target.buttonQuit = Utils.castView(view, R.id.button_quit, "field 'buttonQuit'", Button.class);
    quitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // rel_classes_code is bound only for its click; the activity has no field for it, so unbind
    // only detaches its listener.
    view = Utils.findRequiredView(source, R.id.rel_classes_code, "method 'onViewClicked'");
    codeView = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.toolbarTitle = null;
    target.toolbar = null;
    target.imgHead = null;
    target.textClassesName = null;
    target.textClassesId = null;
    target.textClassesCname = null;
    target.textClassesTime = null;
    target.toggleClassesTope = null;
    target.relClassesManage = null;
    target.relClassesTime = null;
    target.editClassesName = null;
    target.buttonQuit = null;

    // Listeners are removed explicitly because each anonymous listener captures target. If a view
    // outlived the binding while still holding its listener, the activity would stay reachable.
    imgHeadView.setOnClickListener(null);
    imgHeadView = null;
    toggleTopeView.setOnClickListener(null);
    toggleTopeView = null;
    manageView.setOnClickListener(null);
    manageView = null;
    timeView.setOnClickListener(null);
    timeView = null;
    editNameView.setOnClickListener(null);
    editNameView = null;
    quitView.setOnClickListener(null);
    quitView = null;
    codeView.setOnClickListener(null);
    codeView = null;

    // Cleared last, so a later unbind hits the guard above.
    this.target = null;
  }
}
