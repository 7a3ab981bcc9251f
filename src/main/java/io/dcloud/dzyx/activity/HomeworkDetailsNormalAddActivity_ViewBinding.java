/*
 * Looks up every view the homework details screen uses in a root view, stores each in a field of
 * the activity and routes taps on the submit button to the activity's onViewClicked. The
 * constructor does all the binding at once, and unbind reverses it by nulling the same fields,
 * detaching the click listener and clearing the stored target. A binding can therefore be unbound
 * only once, and until then it keeps references to both the activity and the submit button.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.view.CustomGridView;

/**
 * Binds the views of HomeworkDetailsNormalAddActivity and its submit click handler.
 */

public class HomeworkDetailsNormalAddActivity_ViewBinding<T extends HomeworkDetailsNormalAddActivity> implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind uses null here as its marker that the
     * bindings are already cleared.
     */
    protected T target;

    /**
     * Kept apart from target.buttonSubmit so unbind can still reach the button to detach its
     * listener after that field is nulled.
     */
    private View viewButtonSubmit;

    @UiThread
    public HomeworkDetailsNormalAddActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent or the view has another type; the quoted text
        // names the field in that error.
        target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.textHomeworkSubject = Utils.findRequiredViewAsType(source, R.id.text_homework_subject, "field 'textHomeworkSubject'", TextView.class);
        target.textHomeworkName = Utils.findRequiredViewAsType(source, R.id.text_homework_name, "field 'textHomeworkName'", TextView.class);
        target.imgIsSubmit = Utils.findRequiredViewAsType(source, R.id.img_is_submit, "field 'imgIsSubmit'", ImageView.class);
        target.textHomeworkContent = Utils.findRequiredViewAsType(source, R.id.text_homework_content, "field 'textHomeworkContent'", TextView.class);
        target.gridViewVideo = Utils.findRequiredViewAsType(source, R.id.gridView_video, "field 'gridViewVideo'", CustomGridView.class);
        target.gridViewImg = Utils.findRequiredViewAsType(source, R.id.gridView_img, "field 'gridViewImg'", CustomGridView.class);
        target.textHomeworkSubmit = Utils.findRequiredViewAsType(source, R.id.text_homework_submit, "field 'textHomeworkSubmit'", TextView.class);
        target.gridViewSubmitVideo = Utils.findRequiredViewAsType(source, R.id.gridView_submit_video, "field 'gridViewSubmitVideo'", CustomGridView.class);
        target.gridViewSubmitImg = Utils.findRequiredViewAsType(source, R.id.gridView_submit_img, "field 'gridViewSubmitImg'", CustomGridView.class);
        target.linHomeworkSubmit = Utils.findRequiredViewAsType(source, R.id.lin_homework_submit, "field 'linHomeworkSubmit'", LinearLayout.class);
        target.textHomeworkRemark = Utils.findRequiredViewAsType(source, R.id.text_homework_remark, "field 'textHomeworkRemark'", TextView.class);
        target.gridViewRemarkVideo = Utils.findRequiredViewAsType(source, R.id.gridView_remark_video, "field 'gridViewRemarkVideo'", CustomGridView.class);
        target.linHomeworkRemark = Utils.findRequiredViewAsType(source, R.id.lin_homework_remark, "field 'linHomeworkRemark'", LinearLayout.class);
        // The button is fetched untyped first because the same view feeds both the typed field and
        // the click listener, so the error text mentions both.
        View view = Utils.findRequiredView(source, R.id.button_submit, "field 'buttonSubmit' and method 'onViewClicked'");
        target.buttonSubmit = Utils.castView(view, R.id.button_submit, "field 'buttonSubmit'", Button.class);
        viewButtonSubmit = view;
        // The debouncing listener merges rapid repeat taps, so a quick double tap calls
        // onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.onViewClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind fails loudly instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // After unbind the activity must not touch these fields, since every one is null.
        target.toolbarTitle = null;
        target.toolbar = null;
        target.textHomeworkSubject = null;
        target.textHomeworkName = null;
        target.imgIsSubmit = null;
        target.textHomeworkContent = null;
        target.gridViewVideo = null;
        target.gridViewImg = null;
        target.textHomeworkSubmit = null;
        target.gridViewSubmitVideo = null;
        target.gridViewSubmitImg = null;
        target.linHomeworkSubmit = null;
        target.textHomeworkRemark = null;
        target.gridViewRemarkVideo = null;
        target.linHomeworkRemark = null;
        target.buttonSubmit = null;

        // Removing the listener drops the anonymous class, which still holds the activity through
        // the captured target.
        viewButtonSubmit.setOnClickListener(null);
        viewButtonSubmit = null;

        // Cleared last, so a repeat call reaches the guard above.
        this.target = null;
    }
}
