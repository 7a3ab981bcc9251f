package io.dcloud.dzyx.fragment;

import android.support.annotation.an;
import android.support.annotation.i;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.e;

import com.lzy.ninegrid.NineGridView;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.view.CustomListView;

/**
 * Binds and clears the views of a MyAdapter.ViewHolder; each field is looked up in source by its
 * layout id.
 */
public class NoticeFragment$MyAdapter$ViewHolder_ViewBinding<T extends NoticeFragment.MyAdapter.ViewHolder> implements Unbinder {
    protected T target;

    @an
    public NoticeFragment$MyAdapter$ViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        // The string describes the field for the error raised when the id is missing or has the
        // wrong type.
        target.textNoticeTime = e.b(source, R.id.text_notice_time, "field 'textNoticeTime'", TextView.class);
        target.imgHead = e.b(source, R.id.img_head, "field 'imgHead'", ImageView.class);
        target.textIfCreator = e.b(source, R.id.text_ifCreator, "field 'textIfCreator'", TextView.class);
        target.textName = e.b(source, R.id.text_name, "field 'textName'", TextView.class);
        target.textTitle = e.b(source, R.id.text_title, "field 'textTitle'", TextView.class);
        target.gridNotice = e.b(source, R.id.grid_notice, "field 'gridNotice'", NineGridView.class);
        target.textContent = e.b(source, R.id.text_content, "field 'textContent'", TextView.class);
        target.listOption = e.b(source, R.id.list_option, "field 'listOption'", CustomListView.class);
        target.imgType = e.b(source, R.id.img_type, "field 'imgType'", ImageView.class);
        target.textType = e.b(source, R.id.text_type, "field 'textType'", TextView.class);
        target.textOpposeCount = e.b(source, R.id.text_oppose_count, "field 'textOpposeCount'", TextView.class);
        target.textDoubtCount = e.b(source, R.id.text_doubt_count, "field 'textDoubtCount'", TextView.class);
        target.textKnowCount = e.b(source, R.id.text_know_count, "field 'textKnowCount'", TextView.class);
        target.textAgreeCount = e.b(source, R.id.text_agree_count, "field 'textAgreeCount'", TextView.class);
        target.linNoticeFeedback = e.b(source, R.id.lin_notice_feedback, "field 'linNoticeFeedback'", LinearLayout.class);
        target.linOpposeCount = e.b(source, R.id.lin_oppose_count, "field 'linOpposeCount'", LinearLayout.class);
        target.linDoubtCount = e.b(source, R.id.lin_doubt_count, "field 'linDoubtCount'", LinearLayout.class);
        target.linKnowCount = e.b(source, R.id.lin_know_count, "field 'linKnowCount'", LinearLayout.class);
        target.linAgreeCount = e.b(source, R.id.lin_agree_count, "field 'linAgreeCount'", LinearLayout.class);
        target.relVideo = e.b(source, R.id.rel_video, "field 'relVideo'", RelativeLayout.class);
        target.imgVideo = e.b(source, R.id.img_video, "field 'imgVideo'", ImageView.class);
    }

    @Override
    @i
    public void a() {
        // A second call throws IllegalStateException, because target is set to null at the end of
        // the first one.
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        // The holder's view fields are set to null so the holder no longer refers to the row's
        // views after unbinding.
        target.textNoticeTime = null;
        target.imgHead = null;
        target.textIfCreator = null;
        target.textName = null;
        target.textTitle = null;
        target.gridNotice = null;
        target.textContent = null;
        target.listOption = null;
        target.imgType = null;
        target.textType = null;
        target.textOpposeCount = null;
        target.textDoubtCount = null;
        target.textKnowCount = null;
        target.textAgreeCount = null;
        target.linNoticeFeedback = null;
        target.linOpposeCount = null;
        target.linDoubtCount = null;
        target.linKnowCount = null;
        target.linAgreeCount = null;
        target.relVideo = null;
        target.imgVideo = null;

        this.target = null;
    }
}
