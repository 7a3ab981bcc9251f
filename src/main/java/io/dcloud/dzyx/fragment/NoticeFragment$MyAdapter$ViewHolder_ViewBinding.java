/*
 * Wires the views of one notice-list row into a NoticeFragment.MyAdapter.ViewHolder and later
 * detaches them. The constructor looks up each of the holder's view fields in the inflated row by
 * resource id and stores the typed view on the holder. unbind sets those fields back to null and
 * drops the holder reference. ButterKnife.bind finds this class by the holder's binary class name
 * plus "_ViewBinding", so this class name must change whenever the holder is renamed or moved to
 * another enclosing class.
 */
package io.dcloud.dzyx.fragment;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lzy.ninegrid.NineGridView;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.view.CustomListView;

public class NoticeFragment$MyAdapter$ViewHolder_ViewBinding<T extends NoticeFragment.MyAdapter.ViewHolder> implements Unbinder {
    /**
     * Holder being filled. The constructor sets it and unbind clears it, so unbind's null check
     * can tell when the bindings were already cleared.
     */
    protected T target;

    /**
     * Must run on the UI thread. Each lookup throws an exception that names the quoted field when
     * the row layout lacks that id or the view has another type. A layout change that drops or
     * retypes one of these ids therefore fails when the row is created, instead of leaving a null
     * field that breaks later in getView.
     */
    @UiThread
    public NoticeFragment$MyAdapter$ViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.textNoticeTime = Utils.findRequiredViewAsType(source, R.id.text_notice_time, "field 'textNoticeTime'", TextView.class);
        target.imgHead = Utils.findRequiredViewAsType(source, R.id.img_head, "field 'imgHead'", ImageView.class);
        target.textIfCreator = Utils.findRequiredViewAsType(source, R.id.text_ifCreator, "field 'textIfCreator'", TextView.class);
        target.textName = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'textName'", TextView.class);
        target.textTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'textTitle'", TextView.class);
        target.gridNotice = Utils.findRequiredViewAsType(source, R.id.grid_notice, "field 'gridNotice'", NineGridView.class);
        target.textContent = Utils.findRequiredViewAsType(source, R.id.text_content, "field 'textContent'", TextView.class);
        target.listOption = Utils.findRequiredViewAsType(source, R.id.list_option, "field 'listOption'", CustomListView.class);
        target.imgType = Utils.findRequiredViewAsType(source, R.id.img_type, "field 'imgType'", ImageView.class);
        target.textType = Utils.findRequiredViewAsType(source, R.id.text_type, "field 'textType'", TextView.class);
        target.textOpposeCount = Utils.findRequiredViewAsType(source, R.id.text_oppose_count, "field 'textOpposeCount'", TextView.class);
        target.textDoubtCount = Utils.findRequiredViewAsType(source, R.id.text_doubt_count, "field 'textDoubtCount'", TextView.class);
        target.textKnowCount = Utils.findRequiredViewAsType(source, R.id.text_know_count, "field 'textKnowCount'", TextView.class);
        target.textAgreeCount = Utils.findRequiredViewAsType(source, R.id.text_agree_count, "field 'textAgreeCount'", TextView.class);
        target.linNoticeFeedback = Utils.findRequiredViewAsType(source, R.id.lin_notice_feedback, "field 'linNoticeFeedback'", LinearLayout.class);
        target.linOpposeCount = Utils.findRequiredViewAsType(source, R.id.lin_oppose_count, "field 'linOpposeCount'", LinearLayout.class);
        target.linDoubtCount = Utils.findRequiredViewAsType(source, R.id.lin_doubt_count, "field 'linDoubtCount'", LinearLayout.class);
        target.linKnowCount = Utils.findRequiredViewAsType(source, R.id.lin_know_count, "field 'linKnowCount'", LinearLayout.class);
        target.linAgreeCount = Utils.findRequiredViewAsType(source, R.id.lin_agree_count, "field 'linAgreeCount'", LinearLayout.class);
        target.relVideo = Utils.findRequiredViewAsType(source, R.id.rel_video, "field 'relVideo'", RelativeLayout.class);
        target.imgVideo = Utils.findRequiredViewAsType(source, R.id.img_video, "field 'imgVideo'", ImageView.class);
    }

    /**
     * Can run only once for each binding: a second call finds target null and throws
     * IllegalStateException. Setting every field to null ends the holder's references to the row's
     * views. It leaves the views themselves untouched. A subclass that overrides this method must
     * call super, as CallSuper requires.
     */
    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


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

        // Clearing the reference as the last step is what arms the already-cleared check above for
        // any later call.
        this.target = null;
    }
}
