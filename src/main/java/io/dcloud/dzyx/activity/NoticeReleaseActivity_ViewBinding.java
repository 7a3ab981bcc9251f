/*
 * Connects NoticeReleaseActivity's toolbar, its title and content edit fields, and its chooser
 * image and label to views under a source view, and releases them in unbind. Only the chooser
 * image gets a click listener. It is kept in a field so unbind can remove that listener.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;

public class NoticeReleaseActivity_ViewBinding<T extends NoticeReleaseActivity> implements Unbinder {
  protected T target;

  private View viewImgChoose;

  @UiThread
  public NoticeReleaseActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.editNoticeTitle = Utils.findRequiredViewAsType(source, R.id.edit_notice_title, "field 'editNoticeTitle'", EditText.class);
    target.editNoticeContent = Utils.findRequiredViewAsType(source, R.id.edit_notice_content, "field 'editNoticeContent'", EditText.class);
    // One lookup serves as both the imgChoose field, cast to ImageView, and the click source. Its
    // handler calls the no-argument onViewClicked, unlike the menu's handler.
    view = Utils.findRequiredView(source, R.id.img_choose, "field 'imgChoose' and method 'onViewClicked'");
    target.imgChoose = Utils.castView(view, R.id.img_choose, "field 'imgChoose'", ImageView.class);
    viewImgChoose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    target.textChoose = Utils.findRequiredViewAsType(source, R.id.text_choose, "field 'textChoose'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against unbinding twice, since target is nulled at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbarTitle = null;
    target.toolbar = null;
    target.editNoticeTitle = null;
    target.editNoticeContent = null;
    target.imgChoose = null;
    target.textChoose = null;

    // Only this view was given a listener, so it is the only one that needs clearing.
    viewImgChoose.setOnClickListener(null);
    viewImgChoose = null;

    this.target = null;
  }
}
