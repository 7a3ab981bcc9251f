/*
 * Binds a MineFragment to its layout. The constructor fills the toolbar, title, avatar and
 * nickname fields by id and attaches one debouncing click listener to each of the five rows. Each
 * listener passes the clicked view to onViewClicked, so the fragment can switch on its id. unbind
 * clears those fields and listeners and may run only once; MineFragment calls it from
 * onDestroyView.
 */
package io.dcloud.dzyx.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;

public class MineFragment_ViewBinding<T extends MineFragment> implements Unbinder {
  protected T target;

  /**
   * Each row view is kept here so that unbind can remove its listener; the fragment holds no field
   * for these rows.
   */
  private View viewMineMessage;

  private View viewMineFamily;

  private View viewMineIcard;

  private View viewMineSetting;

  private View viewMineAbout;

  @UiThread
  public MineFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A missing id throws an IllegalStateException quoting the description string, so the layout
    // must contain every one of these views.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.imgMinehead = Utils.findRequiredViewAsType(source, R.id.img_minehead, "field 'imgMinehead'", ImageView.class);
    target.textMinephone = Utils.findRequiredViewAsType(source, R.id.text_minephone, "field 'textMinephone'", TextView.class);
    // view is reused for each row in turn; its listener is attached before the variable is
    // overwritten by the next lookup.
    view = Utils.findRequiredView(source, R.id.rel_mine_message, "method 'onViewClicked'");
    viewMineMessage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rel_mine_family, "method 'onViewClicked'");
    viewMineFamily = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rel_mine_icard, "method 'onViewClicked'");
    viewMineIcard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rel_mine_setting, "method 'onViewClicked'");
    viewMineSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rel_mine_about, "method 'onViewClicked'");
    viewMineAbout = view;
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
    // Guards against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.toolbarTitle = null;
    target.imgMinehead = null;
    target.textMinephone = null;

    viewMineMessage.setOnClickListener(null);
    viewMineMessage = null;
    viewMineFamily.setOnClickListener(null);
    viewMineFamily = null;
    viewMineIcard.setOnClickListener(null);
    viewMineIcard = null;
    viewMineSetting.setOnClickListener(null);
    viewMineSetting = null;
    viewMineAbout.setOnClickListener(null);
    viewMineAbout = null;

    // Clearing target last makes any later unbind hit the guard above.
    this.target = null;
  }
}
