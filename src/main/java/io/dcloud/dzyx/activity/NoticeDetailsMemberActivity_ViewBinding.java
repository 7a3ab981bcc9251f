/*
 * Connects NoticeDetailsMemberActivity's view fields to the inflated layout and routes its five
 * clickable views to onViewClicked. The constructor looks up each id under the source view; a
 * missing view or one of the wrong type throws at once, naming the field or method in the message.
 * The clickable views are kept in private fields so unbind can detach their listeners. unbind
 * nulls everything it set, and a second call throws.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;

public class NoticeDetailsMemberActivity_ViewBinding<T extends NoticeDetailsMemberActivity> implements Unbinder {
  /**
   * Null after unbind; this is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * These view references exist only so unbind can clear the click listeners later.
   */
  private View imgNoticeView;

  private View relNoticeOppose;

  private View relNoticeDoubt;

  private View relNoticeKnow;

  private View relNoticeAgree;

  @UiThread
  public NoticeDetailsMemberActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.textNoticeTitle = Utils.findRequiredViewAsType(source, R.id.text_notice_title, "field 'textNoticeTitle'", TextView.class);
    target.textNoticeName = Utils.findRequiredViewAsType(source, R.id.text_notice_name, "field 'textNoticeName'", TextView.class);
    target.textNoticeTime = Utils.findRequiredViewAsType(source, R.id.text_notice_time, "field 'textNoticeTime'", TextView.class);
    target.textNoticeContent = Utils.findRequiredViewAsType(source, R.id.text_notice_content, "field 'textNoticeContent'", TextView.class);
    View view;
    // img_notice is both a bound field and a click target, so it is found once and then cast, and
    // its error message names both uses.
    view = Utils.findRequiredView(source, R.id.img_notice, "field 'imgNotice' and method 'onViewClicked'");
    target.imgNotice = Utils.castView(view, R.id.img_notice, "field 'imgNotice'", ImageView.class);
    imgNoticeView = view;
    // ButterKnife's debouncing listener lets one click through, then ignores further clicks on all
    // such listeners until a posted task re-enables them. This stops a double tap from calling
    // onViewClicked twice in the same frame.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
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
    // The row containers are click targets only and have no field on the activity. The icon and
    // label inside each row are bound separately above.
    view = Utils.findRequiredView(source, R.id.rel_notice_oppose, "method 'onViewClicked'");
    relNoticeOppose = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rel_notice_doubt, "method 'onViewClicked'");
    relNoticeDoubt = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rel_notice_know, "method 'onViewClicked'");
    relNoticeKnow = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rel_notice_agree, "method 'onViewClicked'");
    relNoticeAgree = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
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
    // Calling unbind twice fails here, because this.target was set to null at the end of the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // After this, the activity's view fields are null, so any activity code touching them must run
    // before unbind.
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

    // Each listener is removed before its view reference is dropped; once the field is null, the
    // view can no longer be reached to detach it.
    imgNoticeView.setOnClickListener(null);
    imgNoticeView = null;
    relNoticeOppose.setOnClickListener(null);
    relNoticeOppose = null;
    relNoticeDoubt.setOnClickListener(null);
    relNoticeDoubt = null;
    relNoticeKnow.setOnClickListener(null);
    relNoticeKnow = null;
    relNoticeAgree.setOnClickListener(null);
    relNoticeAgree = null;

    // Cleared last, so the check at the top catches a second call.
    this.target = null;
  }
}
