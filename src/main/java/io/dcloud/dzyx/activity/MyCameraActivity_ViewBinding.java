/*
 * Looks up the eight views MyCameraActivity uses and stores them in its fields. It also attaches
 * debounced click listeners to three buttons, and each one calls target.onViewClicked with the
 * clicked view. The picture and video buttons are both target fields and click sources, so each is
 * found once with findRequiredView and then cast. The choose button is only a click source. After
 * unbind() sets target to null, another call throws IllegalStateException.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;

/**
 * Binds MyCameraActivity's views and sends clicks on the picture, video and choose buttons to
 * target.onViewClicked. unbind() undoes both once.
 */
public class MyCameraActivity_ViewBinding<T extends MyCameraActivity> implements Unbinder {
  protected T target;

  /**
   * References to the three clickable views, kept only so unbind() can remove their listeners.
   * buttonChooseView has no matching target field.
   */
  private View buttonPictureView;

  private View buttonVideoView;

  private View buttonChooseView;

  @UiThread
  public MyCameraActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.surfaceCamera = Utils.findRequiredViewAsType(source, R.id.surface_camera, "field 'surfaceCamera'", SurfaceView.class);
    target.linCameraButtons = Utils.findRequiredViewAsType(source, R.id.lin_camera_buttons, "field 'linCameraButtons'", LinearLayout.class);
    // The description names both uses, so a missing id reports the field and the method. castView
    // then throws if the view found is not a Button.
    view = Utils.findRequiredView(source, R.id.button_picture, "field 'buttonPicture' and method 'onViewClicked'");
    target.buttonPicture = Utils.castView(view, R.id.button_picture, "field 'buttonPicture'", Button.class);
    buttonPictureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_video, "field 'buttonVideo' and method 'onViewClicked'");
    target.buttonVideo = Utils.castView(view, R.id.button_video, "field 'buttonVideo'", Button.class);
    buttonVideoView = view;
    // A video tap toggles recording in onViewClicked, so each tap that passes the debounce
    // switches between start and stop.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.textHint = Utils.findRequiredViewAsType(source, R.id.text_hint, "field 'textHint'", TextView.class);
    target.editPath = Utils.findRequiredViewAsType(source, R.id.edit_path, "field 'editPath'", EditText.class);
    view = Utils.findRequiredView(source, R.id.button_choose, "method 'onViewClicked'");
    buttonChooseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbarTitle = null;
    target.toolbar = null;
    target.surfaceCamera = null;
    target.linCameraButtons = null;
    target.buttonPicture = null;
    target.buttonVideo = null;
    target.textHint = null;
    target.editPath = null;

    // Listeners are detached before the references are dropped, so the views no longer reach the
    // target through them.
    buttonPictureView.setOnClickListener(null);
    buttonPictureView = null;
    buttonVideoView.setOnClickListener(null);
    buttonVideoView = null;
    buttonChooseView.setOnClickListener(null);
    buttonChooseView = null;

    this.target = null;
  }
}
