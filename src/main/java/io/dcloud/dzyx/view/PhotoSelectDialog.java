/*
 * Bottom-aligned, full-width dialog offering take photo, pick photo and cancel, which reports the
 * choice to an OnPhotoSelectListener as the button's resource id. The private theme constructor
 * inflates and wires the layout and is called by the public Activity constructor; onCreate then
 * sizes the window. A button tap, a touch reaching the decor view, and the back key all notify the
 * listener (touch and back report btn_cancel) and close the dialog.
 */
package io.dcloud.dzyx.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import io.dcloud.dzyx.R;

public class PhotoSelectDialog extends Dialog implements View.OnClickListener {

    private Button takePhotoButton;
    private Button pickPhotoButton;
    private Button cancelButton;
    private Activity activity;
    private OnPhotoSelectListener listener;

    private PhotoSelectDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @SuppressLint("InflateParams")
    private PhotoSelectDialog(Context context, int themeResId) {
        super(context, themeResId);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent, so the root's layout params are not applied here; onCreate sets
        // the width instead.
        View layout = inflater.inflate(R.layout.send_select_photo_dialog, null);
        bindViews(layout);
        bindClickListeners();
        // A window feature has to be requested before content is set, so this call comes before
        // setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches that reach the decor view, meaning those the buttons did not consume, count as
        // cancel: the listener gets btn_cancel and the dialog closes.
        getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (listener != null) {
                    listener.onSelect(R.id.btn_cancel);
                }
                dismiss();
                return true;
            }
        });

        super.setContentView(layout);
    }

    /**
     * Usable right after construction, since the constructor binds the buttons.
     */
    public void setButtonTexts(String takePhotoText, String pickPhotoText,
                               String cancelText) {
        takePhotoButton.setText(takePhotoText);
        pickPhotoButton.setText(pickPhotoText);
        cancelButton.setText(cancelText);
    }

    private void bindViews(View layout) {
        takePhotoButton = (Button) layout.findViewById(R.id.btn_take_photo);
        pickPhotoButton = (Button) layout.findViewById(R.id.btn_pick_photo);
        cancelButton = (Button) layout.findViewById(R.id.btn_cancel);
    }

    /**
     * Needs bindViews to have run first; otherwise the buttons are still null.
     */
    private void bindClickListeners() {
        takePhotoButton.setOnClickListener(this);
        pickPhotoButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public Button getTakePhotoButton() {
        return takePhotoButton;
    }

    public Button getPickPhotoButton() {
        return pickPhotoButton;
    }


    public PhotoSelectDialog(Activity context) {
        this(context, R.style.quick_option_dialog);
        this.activity = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.BOTTOM);
        Display d = getWindow().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        // Only the width is changed, to the full display width.
        p.width = d.getWidth();
        getWindow().setAttributes(p); // 设置生效
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.btn_take_photo:
                if (listener != null) {
                    listener.onSelect(R.id.btn_take_photo);
                }
                break;

            case R.id.btn_pick_photo:
                if (listener != null) {
                    listener.onSelect(R.id.btn_pick_photo);
                }
                break;

            case R.id.btn_cancel:
                if (listener != null) {
                    listener.onSelect(R.id.btn_cancel);
                }
                break;
        }
        // Dismissal follows every click, including ids not listed above, after the listener has
        // been told.
        dismiss();
    }

    @Override
    public void onBackPressed() {
        // The superclass handles closing first; the listener then receives btn_cancel, the same
        // code a cancel tap gives.
        super.onBackPressed();
        if (listener != null) {
            listener.onSelect(R.id.btn_cancel);
        }
    }


    public OnPhotoSelectListener getListener() {
        return listener;
    }

    public void setListener(OnPhotoSelectListener listener) {
        this.listener = listener;
    }

    public interface OnPhotoSelectListener {
        /**
         * choose is one of R.id.btn_take_photo, R.id.btn_pick_photo or R.id.btn_cancel.
         */
        void onSelect(int choose);
    }
}
