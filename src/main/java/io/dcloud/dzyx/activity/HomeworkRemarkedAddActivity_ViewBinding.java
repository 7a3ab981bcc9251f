/*
 * Connects the nine view fields of HomeworkRemarkedAddActivity to views found in a source view,
 * and clears them again on unbind. ButterKnife.bind in onCreate creates this binding after the
 * layout is set.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.view.CustomGridView;

public class HomeworkRemarkedAddActivity_ViewBinding<T extends HomeworkRemarkedAddActivity> implements Unbinder {
    protected T target;

    @UiThread
    public HomeworkRemarkedAddActivity_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view is not of the given
        // class; the quoted field name goes into that error message.
        target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.imgHead = Utils.findRequiredViewAsType(source, R.id.img_head, "field 'imgHead'", ImageView.class);
        target.textName = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'textName'", TextView.class);
        target.textHomeworkSubmit = Utils.findRequiredViewAsType(source, R.id.text_homework_submit, "field 'textHomeworkSubmit'", TextView.class);
        target.gridViewSubmitVideo = Utils.findRequiredViewAsType(source, R.id.gridView_submit_video, "field 'gridViewSubmitVideo'", CustomGridView.class);
        target.gridViewSubmitImg = Utils.findRequiredViewAsType(source, R.id.gridView_submit_img, "field 'gridViewSubmitImg'", CustomGridView.class);
        target.textHomeworkRemark = Utils.findRequiredViewAsType(source, R.id.text_homework_remark, "field 'textHomeworkRemark'", TextView.class);
        target.gridViewRemarkVideo = Utils.findRequiredViewAsType(source, R.id.gridView_remark_video, "field 'gridViewRemarkVideo'", CustomGridView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, since the first one clears target at its end.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.toolbarTitle = null;
        target.toolbar = null;
        target.imgHead = null;
        target.textName = null;
        target.textHomeworkSubmit = null;
        target.gridViewSubmitVideo = null;
        target.gridViewSubmitImg = null;
        target.textHomeworkRemark = null;
        target.gridViewRemarkVideo = null;

        // Dropping the reference lets the activity be collected and marks this binding as already
        // cleared.
        this.target = null;
    }
}
