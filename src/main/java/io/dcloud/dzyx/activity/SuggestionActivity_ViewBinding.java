/*
 * Connects SuggestionActivity to its layout. The constructor looks up the title, toolbar and input
 * views, failing with a message that names the field if one is missing, and routes debounced
 * clicks on the confirm button to onViewClicked. unbind reverses this by nulling the fields and
 * removing the click listener. A second unbind throws because target has already been cleared.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;

public class SuggestionActivity_ViewBinding<T extends SuggestionActivity> implements Unbinder {
  protected T target;

  /**
   * This reference is kept only so unbind can remove the listener set on the button.
   */
  private View ascertainButton;

  @UiThread
  public SuggestionActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.editSuggestion = Utils.findRequiredViewAsType(source, R.id.edit_suggestion, "field 'editSuggestion'", EditText.class);
    view = Utils.findRequiredView(source, R.id.button_ascertain, "method 'onViewClicked'");
    ascertainButton = view;
    // The debouncing listener drops clicks that arrive in quick succession, so a fast double tap
    // calls onViewClicked once.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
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
    // This check stops the bindings from being cleared twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbarTitle = null;
    target.toolbar = null;
    target.editSuggestion = null;

    ascertainButton.setOnClickListener(null);
    ascertainButton = null;

    this.target = null;
  }
}
