/*
 * Wires the views of AddClaeeseRelationActivity into its fields from the inflated layout passed as
 * source. The activity tells the three clickable views apart by the id of the view it receives.
 * The binding keeps its own copies of those three views, because unbind nulls the activity's
 * fields before it detaches the listeners. The constructor must run on the UI thread with a layout
 * that has every listed id.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;

/**
 * Binds AddClaeeseRelationActivity's views and sends clicks on the identity row, the relation row
 * and the confirm button to target.onViewClicked. unbind() undoes both once.
 */
public class AddClaeeseRelationActivity_ViewBinding<T extends AddClaeeseRelationActivity> implements Unbinder {
  /**
   * This is the activity whose fields are filled. It becomes null after unbind, which is how a
   * second unbind is detected.
   */
  protected T target;

  /**
   * This is kept apart from target.relClassesIdentity because unbind clears the target's fields
   * before it removes this view's listener.
   */
  private View relClassesIdentityView;

  private View relClassesRelationView;

  private View buttonAscertainView;

  @UiThread
  public AddClaeeseRelationActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from source or the view has another type. The quoted
    // text names the field in the message, so a layout change fails at bind time instead of later
    // as a null field.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.imgHead = Utils.findRequiredViewAsType(source, R.id.img_head, "field 'imgHead'", ImageView.class);
    target.textClassesName = Utils.findRequiredViewAsType(source, R.id.text_classes_name, "field 'textClassesName'", TextView.class);
    target.textClassesId = Utils.findRequiredViewAsType(source, R.id.text_classes_id, "field 'textClassesId'", TextView.class);
    target.textClassesIdentity = Utils.findRequiredViewAsType(source, R.id.text_classes_identity, "field 'textClassesIdentity'", TextView.class);
    // Clickable views are first found as plain Views. That one reference is then cast into the
    // field, kept for unbind and given a listener.
    view = Utils.findRequiredView(source, R.id.rel_classes_identity, "field 'relClassesIdentity' and method 'onViewClicked'");
    target.relClassesIdentity = Utils.castView(view, R.id.rel_classes_identity, "field 'relClassesIdentity'", RelativeLayout.class);
    relClassesIdentityView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has run its posted
    // re-enable, so a quick double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on. All three listeners call this same method.
        target.onViewClicked(p0);
      }
    });
    target.textClassesRelation = Utils.findRequiredViewAsType(source, R.id.text_classes_relation, "field 'textClassesRelation'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rel_classes_relation, "field 'relClassesRelation' and method 'onViewClicked'");
    target.relClassesRelation = Utils.castView(view, R.id.rel_classes_relation, "field 'relClassesRelation'", RelativeLayout.class);
    relClassesRelationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.editFounderName = Utils.findRequiredViewAsType(source, R.id.edit_founder_name, "field 'editFounderName'", EditText.class);
    view = Utils.findRequiredView(source, R.id.button_ascertain, "field 'buttonAscertain' and method 'onViewClicked'");
    target.buttonAscertain = Utils.castView(view, R.id.button_ascertain, "field 'buttonAscertain'", Button.class);
    buttonAscertainView = view;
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
    // A second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.toolbarTitle = null;
    target.imgHead = null;
    target.textClassesName = null;
    target.textClassesId = null;
    target.textClassesIdentity = null;
    target.relClassesIdentity = null;
    target.textClassesRelation = null;
    target.relClassesRelation = null;
    target.editFounderName = null;
    target.buttonAscertain = null;

    // Removing the listeners stops these views from holding the anonymous listeners, which refer
    // to target.
    relClassesIdentityView.setOnClickListener(null);
    relClassesIdentityView = null;
    relClassesRelationView.setOnClickListener(null);
    relClassesRelationView = null;
    buttonAscertainView.setOnClickListener(null);
    buttonAscertainView = null;

    this.target = null;
  }
}
