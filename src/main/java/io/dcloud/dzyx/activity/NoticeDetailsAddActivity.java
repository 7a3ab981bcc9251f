package io.dcloud.dzyx.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.j256.ormlite.misc.TransactionManager;
import com.lidong.photopicker.intent.PhotoPreviewIntent;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.db.DzyxDatabaseHelper;
import io.dcloud.dzyx.entity.Favorite;
import io.dcloud.dzyx.entity.Member;
import io.dcloud.dzyx.entity.Note;
import io.dcloud.dzyx.entity.Notice;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CircleTransform;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.Constants;
import io.dcloud.dzyx.util.PrefUtils;
import io.dcloud.dzyx.view.CustomListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 通知详情页
 */
public class NoticeDetailsAddActivity extends AppCompatActivity {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.text_notice_title)
    TextView textNoticeTitle;
    @BindView(R.id.text_notice_name)
    TextView textNoticeName;
    @BindView(R.id.text_notice_time)
    TextView textNoticeTime;
    @BindView(R.id.text_notice_content)
    TextView textNoticeContent;
    @BindView(R.id.img_notice)
    ImageView imgNotice;
    @BindView(R.id.lin_check_details)
    LinearLayout linCheckDetails;
    @BindView(R.id.text_notice_read)
    TextView textNoticeRead;
    @BindView(R.id.view_read)
    View viewRead;
    @BindView(R.id.text_notice_notread)
    TextView textNoticeNotread;
    @BindView(R.id.view_not_read)
    View viewNotRead;
    @BindView(R.id.list_notice_read)
    CustomListView listNoticeRead;
    @BindView(R.id.list_notice_notread)
    CustomListView listNoticeNotread;
    @BindView(R.id.lin_retract_details)
    LinearLayout linRetractDetails;

    private Context context;
    private DzyxDatabaseHelper databaseHelper;
    private int avatarSize;

    private long noticeId, classId;
    private String imageUrl, noticeContent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_details);

        ButterKnife.bind(this);
        ActivityStack.getInstance().addActivity("NoticeDetailsAdd", this);

        initViews();

        loadNoticeData();
    }

    /**
     * Description: 初始化页面控件
     */
    public void initViews() {
        databaseHelper = DzyxDatabaseHelper.getInstance(this);
        context = getApplicationContext();
        avatarSize = getResources().getDimensionPixelSize(R.dimen.user_profile_size_min);

        toolbar.setTitle("");
        toolbarTitle.setText("通知详情");
        setSupportActionBar(toolbar);

        LinearLayout lin_back = (LinearLayout) getLayoutInflater().inflate(R.layout.button_back, null)
                .findViewById(R.id.lin_back);
        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(lin_back, this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Description: 加载通知数据
     */
    private void loadNoticeData() {
        noticeId = getIntent().getLongExtra("dnid", 0L);
        classId = getIntent().getLongExtra("dcid", 0L);

        Notice notice = null;
        Member member = null;
        long readVersion = -1;
        long feedVersion = -1;
        try {
            notice = databaseHelper.getReminderDao().queryBuilder().where().eq("dnid",
                    noticeId).queryForFirst();

            // 查找发布者成员信息
            if (notice != null) {
                long userId = notice.getUserId();
                member = databaseHelper.getTaskDao().queryBuilder()
                        .orderBy("isdeleted", true)
                        .where().eq("duid", userId)
                        .and().eq("dcid", classId)
                        .queryForFirst();

                refreshReadStatus();

            }

            // 阅读版本 默认为-1
            Note note = databaseHelper.getNoteDao().queryBuilder().orderBy("dnrid", false)
                    .where().eq("dnid", noticeId)
                    .queryForFirst();
            if (note != null) {
                readVersion = note.getRecordId();
            }

            // 反馈版本
            Favorite favorite = databaseHelper.getFavoriteDao().queryBuilder()
                    .orderBy("dnfid", false)
                    .where().eq("dnid", noticeId)
                    .queryForFirst();
            if (favorite != null) {
                feedVersion = favorite.getId();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        // 初始化UI
        if (member != null) {
            textNoticeName.setText(member.getUserName());
        }
        if (notice != null) {
            textNoticeTitle.setText(notice.getTitle());
            textNoticeTime.setText(notice.getCtime());

            noticeContent = notice.getContent();
            textNoticeContent.setText(noticeContent);

            imageUrl = notice.getImg();
            if (imageUrl != null && !"".equals(imageUrl)) {
                Glide.with(context).load(imageUrl)
                        .error(R.mipmap.default_error).crossFade().into(imgNotice);
            }
        }

        // 加载已阅、反馈信息
        String url = Constants.BASE_URL + "noticeAction_searchRecordNoticyDetail.action";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("duid", PrefUtils.getLong(context, "duid"));
        params.put("dcid", classId);
        params.put("dnid", noticeId);
        params.put("readVersion", readVersion);
        params.put("feedVersion", feedVersion);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    JSONObject resp = new JSONObject(new String(bytes));
                    int status = resp.getInt("s");
                    if (status == 1) {
                        final JSONArray readList = resp.getJSONArray("yreadlist");
                        final JSONArray feedList = resp.getJSONArray("feedlist");

                        TransactionManager transactionManager = new TransactionManager(
                                databaseHelper.getConnectionSource());
                        Callable<Boolean> callable = new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                for (int i = 0; i < readList.length(); i++) {
                                    JSONObject item = readList.getJSONObject(i);
                                    long dnrid = item.getLong("dnrid");
                                    long duid = item.getLong("duid");
                                    String ctime = item.getString("ctime");

                                    Note note = new Note(dnrid, noticeId, classId, duid, "", ctime);
                                    databaseHelper.getNoteDao().createOrUpdate(note);
                                }

                                for (int i = 0; i < feedList.length(); i++) {
                                    JSONObject item = feedList.getJSONObject(i);
                                    long dnfid = item.getLong("dnfid");
                                    long duid = item.getLong("duid");
                                    int type = item.getInt("type");
                                    String ctime = item.getString("ctime");

                                    Favorite favorite = new Favorite(dnfid, noticeId, duid, type, ctime);
                                    databaseHelper.getFavoriteDao().createOrUpdate(favorite);
                                }

                                return true;
                            }
                        };

                        try {
                            boolean success = transactionManager.callInTransaction(callable);
                            if (success)
                                refreshReadStatus();
                        } catch (SQLException e) {
                            Log.w("YKF", "事务保存异常");
                            e.printStackTrace();
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Description: 刷新阅读情况
     */
    private void refreshReadStatus() throws SQLException {
        List<Note> notes = new ArrayList<>();
        notes = databaseHelper.getNoteDao().queryBuilder()
                .where().eq("dnid", noticeId).query();
        String duids = "";
        List<Long> readIds = new ArrayList<>();
        for (int i = 0; i < notes.size(); i++) {
            duids = duids + "," + notes.get(i).getUserId();
            readIds.add(notes.get(i).getUserId());
        }

        List<Member> readList = new ArrayList<>();
        List<Member> notReadList = new ArrayList<>();
        if (!"".equals(duids)) {
            duids = duids.substring(1);

            readList = databaseHelper.getTaskDao().queryBuilder().where()
                    .eq("dcid", classId)
                    .and().eq("type", 0)
                    .and().in("duid", readIds)
                    .and().ne("isdeleted", 1).query();

            notReadList = databaseHelper.getTaskDao().queryBuilder().where()
                    .eq("dcid", classId)
                    .and().eq("type", 0)
                    .and().notIn("duid", readIds)
                    .and().ne("isdeleted", 1).query();
        } else {
            notReadList = databaseHelper.getTaskDao().queryBuilder().where()
                    .eq("dcid", classId)
                    .and().eq("type", 0)
                    .and().ne("isdeleted", 1).query();
        }

        textNoticeRead.setText("已阅（" + readList.size() + "）");
        textNoticeNotread.setText("未阅（" + notReadList.size() + "）");
        NoticeReadAdapter readAdapter = new NoticeReadAdapter(readList);
        listNoticeRead.setAdapter(readAdapter);
        NoticeReadAdapter notReadAdapter = new NoticeReadAdapter(notReadList);
        listNoticeNotread.setAdapter(notReadAdapter);
    }

    @OnClick({R.id.lin_check_details, R.id.lin_retract_details, R.id.img_notice,
            R.id.rel_notice_read, R.id.rel_notice_notread})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.lin_check_details:
                textNoticeContent.setSingleLine(false);
                textNoticeContent.setText(noticeContent);
                imgNotice.setVisibility(View.VISIBLE);
                linCheckDetails.setVisibility(View.GONE);
                linRetractDetails.setVisibility(View.VISIBLE);
                break;
            case R.id.lin_retract_details:
                textNoticeContent.setSingleLine(true);
                textNoticeContent.setText(noticeContent);
                imgNotice.setVisibility(View.GONE);
                linCheckDetails.setVisibility(View.VISIBLE);
                linRetractDetails.setVisibility(View.GONE);
                break;
            case R.id.img_notice:
                ArrayList<String> imgPathList = new ArrayList<>();
                imgPathList.add(imageUrl);
                //预览照片
                PhotoPreviewIntent intent = new PhotoPreviewIntent(context);
                intent.setCurrentItem(0);
                intent.setPhotoPaths(imgPathList);
                intent.putExtra("type", false);
                intent.putExtra("state", true);
                startActivity(intent);
                break;
            case R.id.rel_notice_read:
                listNoticeRead.setVisibility(View.VISIBLE);
                viewRead.setVisibility(View.VISIBLE);
                listNoticeNotread.setVisibility(View.GONE);
                viewNotRead.setVisibility(View.GONE);
                break;
            case R.id.rel_notice_notread:
                listNoticeRead.setVisibility(View.GONE);
                viewRead.setVisibility(View.GONE);
                listNoticeNotread.setVisibility(View.VISIBLE);
                viewNotRead.setVisibility(View.VISIBLE);
                break;

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    /**
     * Description: 已阅、未阅成员列表的Adapter，并显示各成员的反馈
     */
    private class NoticeReadAdapter extends BaseAdapter {

        private List<Member> items;

        public NoticeReadAdapter(List<Member> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final class ReadItemViewHolder {
                public TextView nameText;
                public ImageView headImage, feedbackImage;
            }
            ReadItemViewHolder holder = null;

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_notice_read,
                        parent, false);
                holder = new ReadItemViewHolder();

                holder.nameText = (TextView) convertView.findViewById(R.id.text_member_name);
                holder.headImage = (ImageView) convertView.findViewById(R.id.img_head);
                holder.feedbackImage = (ImageView) convertView.findViewById(R.id.img_notice_feedback);

                convertView.setTag(holder);
            } else {
                holder = (ReadItemViewHolder) convertView.getTag();
            }

            Member item = items.get(position);
            holder.nameText.setText(item.getUserName());

            Picasso.with(context).load(item.getHeadImage()).resize(avatarSize,
                    avatarSize).centerCrop().transform(new CircleTransform()).into(holder.headImage);

            // 反馈显示
            Favorite favorite = null;
            try {
                favorite = databaseHelper.getFavoriteDao().queryBuilder().where()
                        .eq("dnid", noticeId)
                        .and().eq("duid", item.getUserId())
                        .queryForFirst();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (favorite == null) {
                holder.feedbackImage.setVisibility(View.GONE);
            } else {
                holder.feedbackImage.setVisibility(View.VISIBLE);
                int feedback = favorite.getType();
                if (feedback == 1) {
                    holder.feedbackImage.setImageDrawable(getResources()
                            .getDrawable(R.drawable.icon_oppose_selected));
                } else if (feedback == 2) {
                    holder.feedbackImage.setImageDrawable(getResources()
                            .getDrawable(R.drawable.icon_doubt_selected));
                } else if (feedback == 3) {
                    holder.feedbackImage.setImageDrawable(getResources()
                            .getDrawable(R.drawable.icon_know_selected));
                } else {
                    holder.feedbackImage.setImageDrawable(getResources()
                            .getDrawable(R.drawable.icon_agree_selected));
                }
            }

            return convertView;
        }
    }
}
