package io.dcloud.dzyx.activity;

import android.support.annotation.an;
import android.support.annotation.i;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.e;

import io.dcloud.dzyx.R;

/**
 * Fills the activity's annotated views and wires the confirm button. Those fields must stay
 * non-private because this class assigns them directly.
 */
public class IcardBindingActivity_ViewBinding<T extends IcardBindingActivity> implements Unbinder {
  protected T target;

  private View buttonView;

  @an
  public IcardBindingActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.toolbarTitle = e.b(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = e.b(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.editIcardName = e.b(source, R.id.edit_icard_name, "field 'editIcardName'", EditText.class);
    target.editIcardNum = e.b(source, R.id.edit_icard_num, "field 'editIcardNum'", EditText.class);
    View view;
    view = e.a(source, R.id.button_ascertain, "field 'buttonAscertain' and method 'onViewClicked'");
    target.buttonAscertain = e.c(view, R.id.button_ascertain, "field 'buttonAscertain'", Button.class);
    // Kept so the click listener can be removed when the bindings are cleared.
    buttonView = view;
    view.setOnClickListener(new butterknife.a.a_2() {
      @Override
      public void a(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @i
  public void a() {
    T target = this.target;
    // A second clear throws, because target is nulled at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbarTitle = null;
    target.toolbar = null;
    target.editIcardName = null;
    target.editIcardNum = null;
    target.buttonAscertain = null;

    // Removing the listener stops later taps from calling into an activity whose view fields are
    // now null.
    buttonView.setOnClickListener(null);
    buttonView = null;

    this.target = null;
  }
}
