/*
 * Connects the activity's annotated fields and its click handler to the views of its inflated
 * layout, and later releases them. The constructor looks up each required view by id, casts it to
 * the field's type and assigns it to the target. The picture and the four reaction containers get
 * debouncing click listeners, and all of them forward to onViewClicked. The clickable views are
 * kept in fields of this class so that unbind can detach their listeners. unbind may run only
 * once; after it, the target and every bound field are null.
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

public class NoticeDetailsMemberAddActivity_ViewBinding<T extends NoticeDetailsMemberAddActivity> implements Unbinder {
  /**
   * Cleared in unbind. A null value marks the bindings as already released.
   */
  protected T target;

  /**
   * The picture view is held both here and in the target's imgNotice field, so its listener can
   * still be removed after that field is nulled.
   */
  private View imgNoticeClick;

  /**
   * The four reaction containers are bound only for clicks; the activity has no fields for them.
   */
  private View relNoticeOppose;

  private View relNoticeDoubt;

  private View relNoticeKnow;

  private View relNoticeAgree;

  @UiThread
  public NoticeDetailsMemberAddActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view has a
    // different type, and its message includes the quoted field name.
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.textNoticeTitle = Utils.findRequiredViewAsType(source, R.id.text_notice_title, "field 'textNoticeTitle'", TextView.class);
    target.textNoticeName = Utils.findRequiredViewAsType(source, R.id.text_notice_name, "field 'textNoticeName'", TextView.class);
    target.textNoticeTime = Utils.findRequiredViewAsType(source, R.id.text_notice_time, "field 'textNoticeTime'", TextView.class);
    target.textNoticeContent = Utils.findRequiredViewAsType(source, R.id.text_notice_content, "field 'textNoticeContent'", TextView.class);
    // The picture is both a field and a click source, so it is found once, then cast and given a
    // listener.
    view = Utils.findRequiredView(source, R.id.img_notice, "field 'imgNotice' and method 'onViewClicked'");
    target.imgNotice = Utils.castView(view, R.id.img_notice, "field 'imgNotice'", ImageView.class);
    imgNoticeClick = view;
    // A debouncing listener ignores a second tap that arrives before the first tap has been
    // released on the main thread, so a fast double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.imgNoticeOppose = Utils.findRequiredViewAsType(source, R.id.img_notice_oppose, "field 'imgNoticeOppose'", ImageView.class);
    target.imgNoticeDoubt = Utils.findRequiredViewAsType(source, R.id.img_notice_doubt, "field 'imgNoticeDoubt'", ImageView.class);
    target.imgNoticeKnow = Utils.findRequiredViewAsType(source, R.id.img_notice_know, "field 'imgNoticeKnow'", ImageView.class);
    target.imgNoticeAgree = Utils.findRequiredViewAsType(source, R.id.img_notice_agree, "field 'imgNoticeAgree'", ImageView.class);
    target.textNoticeOppose = Utils.findRequiredViewAsType(source, R.id.text_notice_oppose, "field 'textNoticeOppose'", TextView.class);
    target.textNoticeDoubt = Utils.findRequiredViewAsType(source, R.id.text_notice_doubt, "field 'textNoticeDoubt'", TextView.class);
    target.textNoticeKnow = Utils.findRequiredViewAsType(source, R.id.text_notice_know, "field 'textNoticeKnow'", TextView.class);
    target.textNoticeAgree = Utils.findRequiredViewAsType(source, R.id.text_notice_agree, "field 'textNoticeAgree'", TextView.class);
    // Containers without a field are only looked up and wired for clicks.
    view = Utils.findRequiredView(source, R.id.rel_notice_oppose, "method 'onViewClicked'");
    relNoticeOppose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rel_notice_doubt, "method 'onViewClicked'");
    relNoticeDoubt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rel_notice_know, "method 'onViewClicked'");
    relNoticeKnow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rel_notice_agree, "method 'onViewClicked'");
    relNoticeAgree = view;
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
    // A second call to unbind fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling these fields drops the target's references to the views.
    target.toolbarTitle = null;
    target.toolbar = null;
    target.textNoticeTitle = null;
    target.textNoticeName = null;
    target.textNoticeTime = null;
    target.textNoticeContent = null;
    target.imgNotice = null;
    target.imgNoticeOppose = null;
    target.imgNoticeDoubt = null;
    target.imgNoticeKnow = null;
    target.imgNoticeAgree = null;
    target.textNoticeOppose = null;
    target.textNoticeDoubt = null;
    target.textNoticeKnow = null;
    target.textNoticeAgree = null;

    // Listeners are detached before the references are dropped, so the views no longer point back
    // at the target.
    imgNoticeClick.setOnClickListener(null);
    imgNoticeClick = null;
    relNoticeOppose.setOnClickListener(null);
    relNoticeOppose = null;
    relNoticeDoubt.setOnClickListener(null);
    relNoticeDoubt = null;
    relNoticeKnow.setOnClickListener(null);
    relNoticeKnow = null;
    relNoticeAgree.setOnClickListener(null);
    relNoticeAgree = null;

    // Cleared last, so the check at the top catches any later call.
    this.target = null;
  }
}
