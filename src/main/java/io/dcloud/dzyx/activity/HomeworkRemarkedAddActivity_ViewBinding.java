package io.dcloud.dzyx.activity;

import android.support.annotation.an;
import android.support.annotation.i;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.e;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.view.CustomGridView;

public class HomeworkRemarkedAddActivity_ViewBinding<T extends HomeworkRemarkedAddActivity> implements Unbinder {
    protected T target;

    @an
    public HomeworkRemarkedAddActivity_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup is by view id and expected class. The string names the field being bound.
        target.toolbarTitle = e.b(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
        target.toolbar = e.b(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.imgHead = e.b(source, R.id.img_head, "field 'imgHead'", ImageView.class);
        target.textName = e.b(source, R.id.text_name, "field 'textName'", TextView.class);
        target.textHomeworkSubmit = e.b(source, R.id.text_homework_submit, "field 'textHomeworkSubmit'", TextView.class);
        target.gridViewSubmitVideo = e.b(source, R.id.gridView_submit_video, "field 'gridViewSubmitVideo'", CustomGridView.class);
        target.gridViewSubmitImg = e.b(source, R.id.gridView_submit_img, "field 'gridViewSubmitImg'", CustomGridView.class);
        target.textHomeworkRemark = e.b(source, R.id.text_homework_remark, "field 'textHomeworkRemark'", TextView.class);
        target.gridViewRemarkVideo = e.b(source, R.id.gridView_remark_video, "field 'gridViewRemarkVideo'", CustomGridView.class);
    }

    @i
    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind fails here, because the first one cleared target.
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

        // Dropping the activity reference marks this binding as used up, so the check above
        // catches repeat calls.
        this.target = null;
    }
}
