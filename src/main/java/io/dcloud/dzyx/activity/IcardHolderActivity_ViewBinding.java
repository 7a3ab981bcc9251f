/*
 * Assigns IcardHolderActivity's six annotated view fields from views found by id under source.
 * Each lookup throws if its id is absent or the view has the wrong type. No listeners are attached
 * here, since the activity wires its toolbar and list itself. unbind nulls the fields and clears
 * target, so a second call throws.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;

public class IcardHolderActivity_ViewBinding<T extends IcardHolderActivity> implements Unbinder {
  protected T target;

  @UiThread
  public IcardHolderActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.textHolderName = Utils.findRequiredViewAsType(source, R.id.text_holder_name, "field 'textHolderName'", TextView.class);
    target.textClassesName = Utils.findRequiredViewAsType(source, R.id.text_classes_name, "field 'textClassesName'", TextView.class);
    target.textClassesIcard = Utils.findRequiredViewAsType(source, R.id.text_classes_icard, "field 'textClassesIcard'", TextView.class);
    // listIcard gets its adapter later, in showHolderInfo, once the card data has been parsed.
    target.listIcard = Utils.findRequiredViewAsType(source, R.id.list_icard, "field 'listIcard'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbarTitle = null;
    target.toolbar = null;
    target.textHolderName = null;
    target.textClassesName = null;
    target.textClassesIcard = null;
    target.listIcard = null;

    this.target = null;
  }
}
