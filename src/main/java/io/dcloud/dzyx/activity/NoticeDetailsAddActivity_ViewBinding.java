package io.dcloud.dzyx.activity;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.view.CustomListView;

public class NoticeDetailsAddActivity_ViewBinding<T extends NoticeDetailsAddActivity> implements Unbinder {
  protected T target;

  private View viewImgNotice;

  private View viewLinCheckDetails;

  private View viewLinRetractDetails;

  private View viewRelNoticeRead;

  private View viewRelNoticeNotread;

  @UiThread
  public NoticeDetailsAddActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.textNoticeTitle = Utils.findRequiredViewAsType(source, R.id.text_notice_title, "field 'textNoticeTitle'", TextView.class);
    target.textNoticeName = Utils.findRequiredViewAsType(source, R.id.text_notice_name, "field 'textNoticeName'", TextView.class);
    target.textNoticeTime = Utils.findRequiredViewAsType(source, R.id.text_notice_time, "field 'textNoticeTime'", TextView.class);
    target.textNoticeContent = Utils.findRequiredViewAsType(source, R.id.text_notice_content, "field 'textNoticeContent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.img_notice, "field 'imgNotice' and method 'onViewClicked'");
    target.imgNotice = Utils.castView(view, R.id.img_notice, "field 'imgNotice'", ImageView.class);
    viewImgNotice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.lin_check_details, "field 'linCheckDetails' and method 'onViewClicked'");
    target.linCheckDetails = Utils.castView(view, R.id.lin_check_details, "field 'linCheckDetails'", LinearLayout.class);
    viewLinCheckDetails = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.textNoticeRead = Utils.findRequiredViewAsType(source, R.id.text_notice_read, "field 'textNoticeRead'", TextView.class);
    target.viewRead = Utils.findRequiredView(source, R.id.view_read, "field 'viewRead'");
    target.textNoticeNotread = Utils.findRequiredViewAsType(source, R.id.text_notice_notread, "field 'textNoticeNotread'", TextView.class);
    target.viewNotRead = Utils.findRequiredView(source, R.id.view_not_read, "field 'viewNotRead'");
    target.listNoticeRead = Utils.findRequiredViewAsType(source, R.id.list_notice_read, "field 'listNoticeRead'", CustomListView.class);
    target.listNoticeNotread = Utils.findRequiredViewAsType(source, R.id.list_notice_notread, "field 'listNoticeNotread'", CustomListView.class);
    view = Utils.findRequiredView(source, R.id.lin_retract_details, "field 'linRetractDetails' and method 'onViewClicked'");
    target.linRetractDetails = Utils.castView(view, R.id.lin_retract_details, "field 'linRetractDetails'", LinearLayout.class);
    viewLinRetractDetails = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rel_notice_read, "method 'onViewClicked'");
    viewRelNoticeRead = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rel_notice_notread, "method 'onViewClicked'");
    viewRelNoticeNotread = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbarTitle = null;
    target.toolbar = null;
    target.textNoticeTitle = null;
    target.textNoticeName = null;
    target.textNoticeTime = null;
    target.textNoticeContent = null;
    target.imgNotice = null;
    target.linCheckDetails = null;
    target.textNoticeRead = null;
    target.viewRead = null;
    target.textNoticeNotread = null;
    target.viewNotRead = null;
    target.listNoticeRead = null;
    target.listNoticeNotread = null;
    target.linRetractDetails = null;

    viewImgNotice.setOnClickListener(null);
    viewImgNotice = null;
    viewLinCheckDetails.setOnClickListener(null);
    viewLinCheckDetails = null;
    viewLinRetractDetails.setOnClickListener(null);
    viewLinRetractDetails = null;
    viewRelNoticeRead.setOnClickListener(null);
    viewRelNoticeRead = null;
    viewRelNoticeNotread.setOnClickListener(null);
    viewRelNoticeNotread = null;

    this.target = null;
  }
}
