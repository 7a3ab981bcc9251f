/*
 * Shows one homework notice for the notice id and class id in the intent. It first asks the server
 * for the homework, then fills the header, the image grid and the audio grid. Only after that
 * succeeds does it fetch the read or submit records. Those records become a set of user ids, which
 * splits the class members stored on the device into two counted lists. In the submit kind of
 * homework, tapping a member who submitted loads that submission and opens a remark screen; a
 * result code of 1 from there hands the remark to a background service. One MediaPlayer field is
 * shared by all audio taps.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.lidong.photopicker.intent.PhotoPreviewIntent;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.db.DzyxDatabaseHelper;
import io.dcloud.dzyx.entity.Member;
import io.dcloud.dzyx.service.HomeworkRemarkService;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CircleTransform;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.Constants;
import io.dcloud.dzyx.util.PrefUtils;
import io.dcloud.dzyx.util.RecordingPlayer;
import io.dcloud.dzyx.view.CustomGridView;
import io.dcloud.dzyx.view.CustomListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从推送打开的作业详情（老师）：作业内容取自服务器，
 * 已阅/未阅（需提交的作业为已反馈/未反馈）按本地班级成员划分。extras：dnid、dcid。
 */
public class HomeworkDetailsPushActivity extends AppCompatActivity {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.text_homework_subject)
    TextView textHomeworkSubject;
    @BindView(R.id.text_homework_name)
    TextView textHomeworkName;
    @BindView(R.id.text_homework_content)
    TextView textHomeworkContent;
    @BindView(R.id.gridView_img)
    CustomGridView gridViewImg;
    @BindView(R.id.gridView_video)
    CustomGridView gridViewVideo;
    @BindView(R.id.lin_check_details)
    LinearLayout linCheckDetails;
    @BindView(R.id.lin_retract_details)
    LinearLayout linRetractDetails;
    @BindView(R.id.text_homework_read)
    TextView textHomeworkRead;
    @BindView(R.id.view_read)
    View viewRead;
    @BindView(R.id.text_homework_notread)
    TextView textHomeworkNotread;
    @BindView(R.id.view_not_read)
    View viewNotRead;
    @BindView(R.id.list_homework_read)
    CustomListView listHomeworkRead;
    @BindView(R.id.list_homework_notread)
    CustomListView listHomeworkNotread;

    /**
     * Application context, used for toasts, inflating adapter rows, the image loaders and the
     * database helper.
     */
    private Context context;
    /**
     * Notice and class ids come from the "dnid" and "dcid" extras and default to 0 when missing;
     * every request sends them as they are.
     */
    private long noticeId;
    private long classId;
    private long userId;
    /**
     * Set from the server's "flag" in showHomework. loadRecords, showRecords and the click setup
     * all read it, so they must run after showHomework, which the success callback ensures.
     */
    private int homeworkType = 0;   // 0 只需阅读，1 需要提交
    /**
     * Kept so that expanding and collapsing can put the same text back into the content view.
     */
    private String content = "";
    /**
     * Set only when the matching server list is non-empty, so expanding the details never shows an
     * empty grid.
     */
    private boolean hasImages = false;
    private boolean hasVideos = false;
    /**
     * Holds at most one player: each audio tap releases the previous one before creating another,
     * and back, navigation and destroy release it too.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Avatar edge length in pixels, read in initViews before any MemberAdapter exists, used to
     * resize head images.
     */
    private int imageSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_details_push);
        // Views must be bound before initViews and the callbacks touch them.
        ButterKnife.bind(this);
        context = getApplicationContext();
        ActivityStack.getInstance().addActivity("HomeworkDetailsPush", this);
        noticeId = getIntent().getLongExtra("dnid", 0);
        classId = getIntent().getLongExtra("dcid", 0);
        // The current user's id comes from preferences and is sent as "duid" with both list
        // requests.
        userId = PrefUtils.getLong(context, "duid");
        // initViews runs first because it sets imageSize, which the member rows need once the
        // records arrive.
        initViews();
        loadHomework();
    }

    private void initViews() {
        imageSize = getResources().getDimensionPixelSize(R.dimen.user_profile_size_min);
        toolbar.setTitle("");
        toolbarTitle.setText("作业详情");
        setSupportActionBar(toolbar);
        // The back button layout is inflated only to be captured as a drawable for the toolbar's
        // navigation icon.
        LinearLayout backView = (LinearLayout) getLayoutInflater().inflate(R.layout.button_back, null).findViewById(R.id.lin_back);
        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(backView, this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Releasing before finish stops any audio still playing.
                releasePlayer();
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        releasePlayer();
        super.onBackPressed();
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    // 作业内容
    private void loadHomework() {
        // Posts the user, class and notice ids. Only a response whose "s" equals 1 is shown; any
        // other value leaves the screen empty without a message.
        String url = Constants.BASE_URL + "noticeAction_searchHomeworkDetail.action";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("duid", userId);
        params.put("dcid", classId);
        params.put("dnid", noticeId);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject json = new JSONObject(new String(responseBody));
                    if (json.getInt("s") == 1) {
                        showHomework(json.getJSONObject("homework"));
                        // The records are requested only after showHomework returns, so the
                        // server's flag is already in homeworkType. If showHomework throws, the
                        // records are never loaded.
                        loadRecords();
                    }
                } catch (JSONException e) {
                    // A parse error is only printed, and the screen keeps whatever was filled
                    // before the failing key.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Each getString or getInt throws if its key is missing. That aborts the display partway, but
     * fields already set keep their values.
     */
    private void showHomework(JSONObject homework) throws JSONException {
        homeworkType = homework.getInt("flag");
        content = homework.getString("content");
        textHomeworkSubject.setText(homework.getString("subject"));
        textHomeworkName.setText(homework.getString("name") + " " + homework.getString("ctime"));
        textHomeworkContent.setText(content);
        String imgs = homework.getString("img");
        // An empty "img" string means no pictures; the grid then gets no adapter and hasImages
        // stays false.
        if (!"".equals(imgs)) {
            hasImages = true;
            final ArrayList<String> imagePaths = new ArrayList<>();
            // String.split drops trailing empty pieces, so "a.jpg,b.jpg," yields two paths.
            for (String path : imgs.split(",")) {
                imagePaths.add(path);
            }
            gridViewImg.setAdapter(new PictureAdapter(imagePaths));
            gridViewImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    PhotoPreviewIntent intent = new PhotoPreviewIntent(context);
                    // The tapped index becomes the preview's starting picture, and the whole path
                    // list is passed so the user can swipe through it.
                    intent.setCurrentItem(position);
                    intent.setPhotoPaths(imagePaths);
                    intent.putExtra("type", false);
                    intent.putExtra("state", true);
                    startActivity(intent);
                }
            });
        }
        String audios = homework.getString("audio");
        if (!"".equals(audios)) {
            hasVideos = true;
            // "audio" and "duration" are parallel comma lists. The grid has one tile per duration,
            // so tile i plays path i.
            final String[] audioPaths = audios.split(",");
            ArrayList<String> durations = new ArrayList<>();
            for (String d : homework.getString("duration").split(",")) {
                durations.add(d);
            }
            gridViewVideo.setAdapter(new AudioAdapter(durations));
            gridViewVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // Released before the range check, so any tap stops the current audio even if
                    // it starts nothing new.
                    releasePlayer();
                    // Guards against more durations than paths: with 3 durations and 2 paths, the
                    // third tile only stops playback.
                    if (position >= audioPaths.length) {
                        return;
                    }
                    mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.setDataSource(audioPaths[position]);
                        // Passes a one-based index (first tile gives 1). A failure in
                        // setDataSource or play shows a toast, and the player stays in the field
                        // until the next release.
                        RecordingPlayer.play(context, mediaPlayer, position + 1);
                    } catch (Exception e) {
                        Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    // 阅读或提交记录
    private void loadRecords() {
        String url = Constants.BASE_URL + "noticeAction_searchRecordHomeworkDetail.action";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("duid", userId);
        params.put("dcid", classId);
        params.put("dnid", noticeId);
        // Always sends -1 for "thisVersion"; "remarkVersion" is added, also as -1, only for
        // homework that needs submitting.
        params.put("thisVersion", -1);
        params.put("flag", homeworkType);
        if (homeworkType == 1) {
            params.put("remarkVersion", -1);
        }
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject json = new JSONObject(new String(responseBody));
                    if (json.getInt("s") == 1) {
                        // The array key depends on the homework kind. A missing key throws, and
                        // the lists are then never shown.
                        JSONArray records = homeworkType == 0 ? json.getJSONArray("yreadlist") : json.getJSONArray("ysubmitlist");
                        // A set, so a user listed twice counts once and each member lookup in
                        // showRecords is a hash check.
                        Set<Long> doneIds = new HashSet<>();
                        for (int i = 0; i < records.length(); i++) {
                            doneIds.add(records.getJSONObject(i).getLong("duid"));
                        }
                        showRecords(doneIds);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Splits the local members of this class into done and not-done by user id. A server id with
     * no matching local member is not counted, so the counts reflect only members stored on the
     * device.
     */
    private void showRecords(Set<Long> doneIds) {
        List<Member> doneMembers = new ArrayList<>();
        List<Member> otherMembers = new ArrayList<>();
        try {
            // 本地的班级家长成员
            List<Member> members = DzyxDatabaseHelper.getInstance(context).getTaskDao().queryBuilder()
                    .where().eq("dcid", classId).and().eq("type", 0).and().ne("isdeleted", 1).query();
            for (Member member : members) {
                if (doneIds.contains(member.getUserId())) {
                    doneMembers.add(member);
                } else {
                    otherMembers.add(member);
                }
            }
        } catch (SQLException e) {
            // The query fails before the loop, so both lists stay empty and the labels show 0.
            e.printStackTrace();
        }
        // Flag 0 gets read/unread labels and flag 1 feedback labels; each label shows its list
        // size in parentheses.
        if (homeworkType == 0) {
            textHomeworkRead.setText("已阅（" + doneMembers.size() + "）");
            textHomeworkNotread.setText("未阅（" + otherMembers.size() + "）");
        } else {
            textHomeworkRead.setText("已反馈（" + doneMembers.size() + "）");
            textHomeworkNotread.setText("未反馈（" + otherMembers.size() + "）");
        }
        listHomeworkRead.setAdapter(new MemberAdapter(doneMembers));
        listHomeworkNotread.setAdapter(new MemberAdapter(otherMembers));
        // Only submitted entries of the submit kind are clickable; read-only homework attaches no
        // listener.
        if (homeworkType == 1) {
            listHomeworkRead.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // getItemAtPosition returns the Member from MemberAdapter.getItem.
                    openSubmit((Member) parent.getItemAtPosition(position));
                }
            });
        }
    }

    // 已点评的提交只看点评，未点评的去点评（同作业详情）
    private void openSubmit(final Member member) {
        // Fetches the tapped member's submission for this notice. If the response has a "remark"
        // key, HomeworkRemarkedActivity opens; otherwise HomeworkRemarkActivity opens. Either one
        // gets the whole response as a string extra.
        String url = Constants.BASE_URL + "noticeAction_searchSubmitRemark.action";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("duid", member.getUserId());
        params.put("dnid", noticeId);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject json = new JSONObject(new String(responseBody));
                    if (json.getInt("s") == 1) {
                        Intent intent = new Intent(context, json.has("remark") ? HomeworkRemarkedActivity.class : HomeworkRemarkActivity.class);
                        intent.putExtra("object", json.toString());
                        intent.putExtra("duid", member.getUserId());
                        intent.putExtra("dnid", noticeId);
                        // Uses request code 0, but onActivityResult checks only the result code.
                        startActivityForResult(intent, 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 点评页返回 1：由后台服务上传点评
        if (resultCode == 1) {
            // Copies the text, the "dhsid" id and the paired audio path and time lists from the
            // result, plus this notice id, into the service intent; the service does the upload.
            Intent intent = new Intent(context, HomeworkRemarkService.class);
            intent.putExtra("dnid", noticeId);
            intent.putExtra("content", data.getStringExtra("content"));
            intent.putExtra("dhsid", data.getLongExtra("dhsid", 0));
            intent.putExtra("videoPaths", data.getStringArrayListExtra("videoPaths"));
            intent.putExtra("videoTimes", data.getStringArrayListExtra("videoTimes"));
            startService(intent);
        }
    }

    @OnClick({R.id.lin_check_details, R.id.lin_retract_details, R.id.rel_homework_read,
            R.id.rel_homework_notread})
    public void onViewClicked(View view) {
        // Two buttons toggle the collapsed or expanded content; two tabs switch which member list
        // is visible.
        switch (view.getId()) {
            case R.id.lin_check_details:
                textHomeworkContent.setSingleLine(false);
                textHomeworkContent.setText(content);
                // Expanding shows each grid only if its flag says the homework has that media.
                if (hasImages) {
                    gridViewImg.setVisibility(View.VISIBLE);
                }
                if (hasVideos) {
                    gridViewVideo.setVisibility(View.VISIBLE);
                }
                linCheckDetails.setVisibility(View.GONE);
                linRetractDetails.setVisibility(View.VISIBLE);
                break;
            case R.id.lin_retract_details:
                // Collapsing hides both grids regardless of the flags and turns the content back
                // into a single line.
                textHomeworkContent.setSingleLine(true);
                textHomeworkContent.setText(content);
                gridViewImg.setVisibility(View.GONE);
                gridViewVideo.setVisibility(View.GONE);
                linCheckDetails.setVisibility(View.VISIBLE);
                linRetractDetails.setVisibility(View.GONE);
                break;
            case R.id.rel_homework_read:
                // Each tab shows its own list and underline and hides the other pair, so exactly
                // one list is visible after a tap.
                listHomeworkRead.setVisibility(View.VISIBLE);
                viewRead.setVisibility(View.VISIBLE);
                listHomeworkNotread.setVisibility(View.GONE);
                viewNotRead.setVisibility(View.GONE);
                break;
            case R.id.rel_homework_notread:
                listHomeworkRead.setVisibility(View.GONE);
                viewRead.setVisibility(View.GONE);
                listHomeworkNotread.setVisibility(View.VISIBLE);
                viewNotRead.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * One cell per image path. Each cell is loaded by Glide, center-cropped, with the same image
     * used as both placeholder and error.
     */
    private class PictureAdapter extends BaseAdapter {
        private ArrayList<String> paths;

        public PictureAdapter(ArrayList<String> paths) {
            this.paths = paths;
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A row is inflated only when there is none to recycle; a recycled cell's image is
                // replaced by the new load.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_picture, parent, false);
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
            Glide.with(context)
                    .load(paths.get(position))
                    .placeholder(R.mipmap.default_error)
                    .error(R.mipmap.default_error)
                    .centerCrop()
                    .crossFade()
                    .into(imageView);
            return convertView;
        }
    }

    /**
     * One tile per duration string, so the tile count decides how many audio items can be tapped.
     */
    private class AudioAdapter extends BaseAdapter {
        private ArrayList<String> durations;

        public AudioAdapter(ArrayList<String> durations) {
            this.durations = durations;
        }

        @Override
        public int getCount() {
            return durations.size();
        }

        @Override
        public Object getItem(int position) {
            return durations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_select_audio, parent, false);
            }
            TextView timeView = (TextView) convertView.findViewById(R.id.text_audio_time);
            // Appends a seconds mark: "12" is shown as 12″.
            timeView.setText(durations.get(position) + "″");
            return convertView;
        }
    }

    /**
     * Rows show a member's name and avatar; the submit area in the row layout is always hidden.
     */
    private class MemberAdapter extends BaseAdapter {
        private List<Member> members;

        public MemberAdapter(List<Member> members) {
            this.members = members;
        }

        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public Object getItem(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_homework_read, parent, false);
            }
            TextView nameView = (TextView) convertView.findViewById(R.id.text_member_name);
            ImageView avatarView = (ImageView) convertView.findViewById(R.id.img_head);
            LinearLayout submitLayout = (LinearLayout) convertView.findViewById(R.id.lin_homework_submit);
            Member member = members.get(position);
            nameView.setText(member.getUserName());
            String headImage = member.getHeadImage();
            // A non-empty head image URL is loaded as an imageSize square, center-cropped and cut
            // to a circle.
            if (headImage != null && !"".equals(headImage)) {
                Picasso.with(context)
                        .load(headImage)
                        .resize(imageSize, imageSize)
                        .centerCrop()
                        .transform(new CircleTransform())
                        .into(avatarView);
            } else {
                // Cancelling first stops a recycled row's pending load for another member from
                // replacing the default image later.
                Picasso.with(context).cancelRequest(avatarView);
                avatarView.setImageResource(R.mipmap.default_error);
            }
            submitLayout.setVisibility(View.GONE);
            return convertView;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports page pause and resume to the analytics SDK; the two calls must stay paired.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // Releases the player on every exit path, including those that skip back and navigation.
        releasePlayer();
        super.onDestroy();
    }
}
