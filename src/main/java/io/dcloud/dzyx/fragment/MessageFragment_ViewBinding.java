/*
 * Wires a MessageFragment to its inflated layout. The constructor looks up the toolbar title,
 * toolbar and count text by id, stores them in the fragment's fields, and attaches a debouncing
 * click listener on the class-assistant row that calls the fragment's onViewClicked. unbind
 * reverses all of this; it may run only once, and afterwards the fragment no longer holds the
 * views.
 */
package io.dcloud.dzyx.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;

public class MessageFragment_ViewBinding<T extends MessageFragment> implements Unbinder {
  protected T target;

  /**
   * Kept only so that unbind can detach the row's listener.
   */
  private View viewClassAssistant;

  @UiThread
  public MessageFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.textCount = Utils.findRequiredViewAsType(source, R.id.text_count, "field 'textCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rel_class_assistant, "method 'onViewClicked'");
    viewClassAssistant = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbarTitle = null;
    target.toolbar = null;
    target.textCount = null;

    viewClassAssistant.setOnClickListener(null);
    viewClassAssistant = null;

    this.target = null;
  }
}
