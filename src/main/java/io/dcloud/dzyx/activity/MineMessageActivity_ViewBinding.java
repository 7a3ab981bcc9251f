/*
 * Wires MineMessageActivity's toolbar, head image, name and phone views into the target's fields,
 * and routes clicks on the head row and the nickname row to target.onViewClicked. The constructor
 * needs the inflated layout and runs on the UI thread. unbind() clears the fields and listeners,
 * then nulls target, so only the first call succeeds and a second throws.
 */
package io.dcloud.dzyx.activity;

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

public class MineMessageActivity_ViewBinding<T extends MineMessageActivity> implements Unbinder {
  protected T target;

  /**
   * The two clickable rows have no target field, so they are held here only so unbind() can detach
   * their listeners.
   */
  private View relMineHeadView;

  private View relMineNicknameView;

  @UiThread
  public MineMessageActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.imgHead = Utils.findRequiredViewAsType(source, R.id.img_head, "field 'imgHead'", ImageView.class);
    target.textName = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'textName'", TextView.class);
    target.textPhone = Utils.findRequiredViewAsType(source, R.id.text_phone, "field 'textPhone'", TextView.class);
    // findRequiredView throws IllegalStateException, quoting the description string, if the id is
    // not in the layout. Both rows call the same onViewClicked(View) and pass the clicked view.
    view = Utils.findRequiredView(source, R.id.rel_mine_head, "method 'onViewClicked'");
    relMineHeadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rel_mine_nickname, "method 'onViewClicked'");
    relMineNicknameView = view;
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
    // A repeated unbind() stops here, because the last step below sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbarTitle = null;
    target.toolbar = null;
    target.imgHead = null;
    target.textName = null;
    target.textPhone = null;

    relMineHeadView.setOnClickListener(null);
    relMineHeadView = null;
    relMineNicknameView.setOnClickListener(null);
    relMineNicknameView = null;

    this.target = null;
  }
}
