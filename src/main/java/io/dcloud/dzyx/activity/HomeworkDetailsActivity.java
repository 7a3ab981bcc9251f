/*
 * Shows one homework notice with its text, images and audio clips, and splits the class members
 * into two lists: those who read it (flag 0) or submitted it (flag 1), and those who have not.
 * Data is drawn first from the local database. The newest local record ids are then sent to the
 * server as versions, and the newer records in its reply are saved in one transaction before the
 * lists are rebuilt from the database. For submission homework, tapping a submitted member opens
 * either the existing remark or, after fetching the submission from the server, the remark editor,
 * whose result is handed to a background service. A "setRemark" broadcast clears the
 * pending-remark marker and repeats the whole load.
 */
package io.dcloud.dzyx.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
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
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.j256.ormlite.misc.TransactionManager;
import com.lidong.photopicker.intent.PhotoPreviewIntent;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.db.DzyxDatabaseHelper;
import io.dcloud.dzyx.entity.Member;
import io.dcloud.dzyx.entity.Notice;
import io.dcloud.dzyx.entity.Note;
import io.dcloud.dzyx.entity.Remark;
import io.dcloud.dzyx.entity.Submit;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CircleTransform;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.Constants;
import io.dcloud.dzyx.util.PrefUtils;
import io.dcloud.dzyx.util.RecordingPlayer;
import io.dcloud.dzyx.service.HomeworkRemarkService;
import io.dcloud.dzyx.view.CustomGridView;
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
 * Views are bound by ButterKnife in onCreate. The plain fields below are state shared between the
 * load methods, the three adapters, the click handlers and the result callback.
 */
public class HomeworkDetailsActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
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
    @BindView(R.id.text_homework_notread)
    TextView textHomeworkNotread;
    @BindView(R.id.view_not_read)
    View viewNotRead;
    @BindView(R.id.list_homework_notread)
    CustomListView listHomeworkNotread;
    @BindView(R.id.text_homework_read)
    TextView textHomeworkRead;
    @BindView(R.id.view_read)
    View viewRead;
    @BindView(R.id.list_homework_read)
    CustomListView listHomeworkRead;
    private Context appContext;
    private DzyxDatabaseHelper databaseHelper;
    /**
     * Full notice text, kept so the expand and collapse handlers can set the content view again.
     */
    private String content;
    /**
     * Set only when the notice has images or audio. The expand handler shows a grid only if its
     * flag is true, so an empty grid is never made visible.
     */
    private boolean hasImages = false;
    private boolean hasVideos = false;
    /**
     * At most one player exists at a time: each audio tap releases the previous one before
     * creating another, and the toolbar back button, the system back key and onDestroy all release
     * it.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Comma-separated user ids targeted by the notice. A null or empty value makes every class
     * member a target in both load methods.
     */
    private String targetUids;
    /**
     * Avatar edge in pixels, used by Picasso to resize each avatar to a square before cropping it
     * to a circle.
     */
    private int imageSize;
    /**
     * Both adapters are replaced on each load, so onActivityResult refreshes whichever read
     * adapter the most recent load created.
     */
    private MemberAdapter readAdapter;
    private MemberAdapter unreadAdapter;
    private long classId;
    private long noticeId;
    /**
     * 0 takes the read-record path and 1 the submission-and-remark path. It stays at its previous
     * value, initially 0, if the notice is not found locally.
     */
    private int homeworkType;
    /**
     * Row of the submitted list last tapped for a new remark; -1 means no row.
     */
    private int clickedPosition = -1;
    /**
     * Row whose remark is being sent by the service. The adapter shows it as submitting and the
     * tap handler won't reopen the editor for it until the receiver resets it to -1.
     */
    private int remarkedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binding must come before initViews and loadData because both write to bound views. The
        // receiver is registered here and unregistered in onDestroy, matching the activity
        // lifecycle.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_details);
        ButterKnife.bind(this);
        ActivityStack.getInstance().addActivity("HomeworkDetails", this);
        initViews();
        loadData();
        refreshReceiver = new RemarkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("setRemark");
        registerReceiver(refreshReceiver, filter); // Reload the details when a remark has been set
    }

    public void initViews() {
        // Must run before loadData: appContext and databaseHelper are used by every query and
        // adapter that follows.
        appContext = getApplicationContext();
        databaseHelper = DzyxDatabaseHelper.getInstance(appContext);
        imageSize = getResources().getDimensionPixelSize(R.dimen.user_profile_size_min);
        // Add custom title bar
        toolbar.setTitle("");
        toolbarTitle.setText("作业详情");
        setSupportActionBar(toolbar);
        // The back button layout is inflated without a parent and turned into the navigation icon.
        // Its listener releases the player before finishing so audio does not keep playing.
        View buttonBack = getLayoutInflater().inflate(R.layout.button_back, null);
        LinearLayout linLayout = (LinearLayout) buttonBack.findViewById(R.id.lin_back);
        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(linLayout, this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Releases the player so audio stops when leaving through the system back key.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onBackPressed();
    }

    /**
     * Works in two phases: it renders from the local database at once, then posts the newest local
     * ids to the server and renders again if the reply is stored. It is called from onCreate and
     * from the receiver, so each call rebuilds the adapters and click listeners.
     */
    private void loadData() {
        long imgVersion = -1, videoVersion = -1; // Latest local record versions sent to the server
        noticeId = getIntent().getLongExtra("dnid", 0); //Get assignment id
        classId = getIntent().getLongExtra("dcid", 0);
        // Current user id from preferences, sent with the request below.
        long userId = PrefUtils.getLong(appContext, "duid");
        try {
            // Query the notice and its publisher
            Notice notice = databaseHelper.getReminderDao().queryBuilder().where().eq("dnid", noticeId).queryForFirst();
            // Ascending order on isdeleted makes queryForFirst prefer the row with the lowest
            // isdeleted value when the publisher has several rows in this class. The query is
            // skipped entirely when the notice is missing.
            Member publisher = notice == null ? null : databaseHelper.getTaskDao().queryBuilder().orderBy("isdeleted", true).
                    where().eq("duid", notice.getUserId()).and().eq("dcid", classId).queryForFirst();
            if (notice != null && publisher != null) { // When query data is not empty
                targetUids = notice.getDcuids(); // Get all users involved in the assignment
                textHomeworkSubject.setText(notice.getSubject()); // Homework subject
                textHomeworkName.setText(publisher.getUserName() + " " + notice.getCtime()); // Publisher name and time
                content = notice.getContent();
                textHomeworkContent.setText(content); //Job content
                homeworkType = notice.getFlag(); // Get assignment type
                // Show picture
                String all_imgs = notice.getImg();
                // An empty string means no images. Otherwise the comma-separated list, e.g.
                // "a.jpg,b.jpg", becomes two grid items in that order.
                if (!"".equals(all_imgs)) {
                    hasImages = true;
                    final ArrayList<String> imagePaths = new ArrayList<>();
                    for (String path : all_imgs.split(",")) {
                        imagePaths.add(path);
                    }
                    PictureAdapter pictureAdapter = new PictureAdapter(imagePaths);
                    gridViewImg.setAdapter(pictureAdapter);
                    // The preview receives the whole path list and opens at the tapped index.
                    gridViewImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            PhotoPreviewIntent intent = new PhotoPreviewIntent(appContext);
                            intent.setCurrentItem(position);
                            intent.setPhotoPaths(imagePaths);
                            intent.putExtra("type", false);
                            intent.putExtra("state", true);
                            startActivity(intent);
                        }
                    });
                } // Show audio
                String all_audios = notice.getAudio();
                if (!"".equals(all_audios)) {
                    hasVideos = true;
                    // Audio paths and durations are both comma lists matched by index: the grid
                    // shows the durations, and the tapped position picks the path with the same
                    // index.
                    final String[] audio_paths = all_audios.split(",");
                    ArrayList<String> list_duration = new ArrayList<>();
                    String all_duration = notice.getDuration();
                    for (String s : all_duration.split(",")) {
                        list_duration.add(s);
                    }
                    AudioAdapter audioAdapter = new AudioAdapter(list_duration);
                    gridViewVideo.setAdapter(audioAdapter);
                    gridViewVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                            // Releasing first means a second tap stops the clip already playing
                            // instead of overlapping it.
                            if (mediaPlayer != null) {
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }
                            mediaPlayer = new MediaPlayer();
                            try {
                                mediaPlayer.setDataSource(audio_paths[position]);
                                // prepareAsync() prepares in the background, so start() runs only
                                // once the source is ready. Any failure, including a bad path,
                                // ends in the failure toast.
                                // The number shown to the user is one-based: position 0 is
                                // reported as recording 1.
                                RecordingPlayer.play(appContext, mediaPlayer, position + 1);
                            } catch (Exception e) {
                                Toast.makeText(appContext, "播放失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                // Latest local record versions
                if (homeworkType == 0) { // For view
                    // Ordering by dnrid descending makes queryForFirst return the newest read
                    // record, whose id becomes thisVersion. With no local records the value stays
                    // -1.
                    Note note = databaseHelper.getNoteDao().queryBuilder().orderBy("dnrid", false).where().eq("dnid", noticeId).queryForFirst();
                    if (note != null) {
                        imgVersion = note.getRecordId();
                    }
                    // Local records are rendered before the network request, so the lists appear
                    // without waiting for the server.
                    loadNoticeRecords();
                } else { // For fulfillment
                    // Same newest-first lookup for submissions by dhsid and then for remarks by
                    // dhrid. The remark id is sent as remarkVersion.
                    Submit submit = databaseHelper.getAddressDao().queryBuilder().orderBy("dhsid", false).where().eq("dnid", noticeId).queryForFirst();
                    if (submit != null) {
                        imgVersion = submit.getSubmitId();
                    } // Remark version
                    Remark remark = databaseHelper.getTagDao().queryBuilder().orderBy("dhrid", false).where().eq("dnid", noticeId).queryForFirst();
                    if (remark != null) {
                        videoVersion = remark.getRemarkId();
                    }
                    loadSubmitRecords();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Fetch newer records from the server
        String url = Constants.BASE_URL + "noticeAction_searchRecordHomeworkDetail.action";
        com.loopj.android.http.AsyncHttpClient httpClient = new com.loopj.android.http.AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("duid", userId);
        params.put("dcid", classId);
        params.put("dnid", noticeId);
        params.put("thisVersion", imgVersion); // Read or submit record version
        params.put("flag", homeworkType); // Assignment type
        if (homeworkType == 1) { // Remark version is only sent for submission-type homework
            params.put("remarkVersion", videoVersion); // Remark version
        }
        httpClient.post(url, params, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // Only a reply whose s field is 1 is processed. Any other value leaves the
                    // screen as the local load drew it.
                    JSONObject jsonObject = new JSONObject(new String(response));
                    if (jsonObject.getInt("s") == 1) {
                        // For view
                        JSONArray array_read = null;
                        JSONArray array_submit = null, array_remark = null;
                        // Only the arrays for the current type are read. A missing key throws
                        // JSONException, caught below, so nothing is stored.
                        if (homeworkType == 0) {
                            array_read = jsonObject.getJSONArray("yreadlist");
                        } else { // For fulfillment
                            array_submit = jsonObject.getJSONArray("ysubmitlist");
                            array_remark = jsonObject.getJSONArray("remarklist");
                        }
                        // Copied into final locals so the anonymous Callable can capture them.
                        final JSONArray finalArray_read = array_read;
                        final JSONArray finalArray_remark = array_remark;
                        final JSONArray finalArray_submit = array_submit;
                        // callInTransaction commits when the callable returns and rolls back when
                        // it throws. A malformed item therefore aborts the whole batch instead of
                        // leaving part of it stored.
                        TransactionManager manager = new TransactionManager(databaseHelper.getConnectionSource());
                        Callable<Boolean> callable = new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                if (homeworkType == 0) {
                                    for (int i = 0; i < finalArray_read.length(); i++) {
                                        JSONObject object = finalArray_read.getJSONObject(i);
                                        long _noteRecordId = object.getLong("dnrid");
                                        long _userId = object.getLong("duid");
                                        String _dateRead = object.getString("ctime");
                                        // createOrUpdate keys on the record id, so records already
                                        // stored are overwritten rather than duplicated. The
                                        // notice and class ids come from the activity, not from
                                        // the item.
                                        Note note = new Note(_noteRecordId, noticeId, classId, _userId, "", _dateRead);
                                        databaseHelper.getNoteDao().createOrUpdate(note);
                                    }
                                } else { // For fulfillment
                                    for (int i = 0; i < finalArray_submit.length(); i++) {
                                        JSONObject object = finalArray_submit.getJSONObject(i);
                                        long _submitId = object.getLong("dhsid");
                                        long _noticeId = object.getLong("dnid");
                                        long _userId = object.getLong("duid");
                                        String _content = object.getString("content");
                                        String _image = object.getString("img");
                                        String _audio = object.getString("audio");
                                        String _duration = object.getString("duration");
                                        String _ctime = object.getString("ctime");
                                        // The class id comes from the activity, while the notice
                                        // id is read from each item.
                                        Submit submit = new Submit(_submitId, _noticeId, classId, _userId, _content, _image, _audio, _duration, _ctime);
                                        databaseHelper.getAddressDao().createOrUpdate(submit);
                                    }
                                    // Remarks are stored in the same transaction as the
                                    // submissions, so both sets commit or roll back together.
                                    for (int j = 0; j < finalArray_remark.length(); j++) {
                                        JSONObject object = finalArray_remark.getJSONObject(j);
                                        long dhrid = object.getLong("dhrid");
                                        long dnid = object.getLong("dnid");
                                        long duid = object.getLong("duid");
                                        long dhsid = object.getLong("dhsid");
                                        String content = object.getString("content");
                                        String audio = object.getString("audio");
                                        String duration = object.getString("duration");
                                        String ctime = object.getString("ctime");
                                        Remark remark = new Remark(dhrid, dnid, duid, dhsid, content, audio, duration, ctime);
                                        databaseHelper.getTagDao().createOrUpdate(remark);
                                    }
                                }
                                // Returning true is what lets the caller re-render after the
                                // commit.
                                return true;
                            }
                        };
                        try {
                            // The lists are reloaded from the database rather than from the JSON,
                            // so they combine older local rows with the new ones.
                            if (manager.callInTransaction(callable)) {
                                if (homeworkType == 0) {
                                    loadNoticeRecords();
                                } else {
                                    loadSubmitRecords();
                                }
                            }
                        } catch (SQLException ex) {
                            Log.w("YKF", "事务保存异常");
                            ex.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On network failure the locally rendered lists stay as they were.
                Toast.makeText(appContext, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Query read, unread
    private void loadNoticeRecords() throws SQLException {
        // Only used for view-type homework
        String userIds = "";
        // Both lists are limited to this class, type 0 and isdeleted not equal to 1. Read means a
        // local read record exists; unread means targeted and without one.
        List<Member> unreadMembers = new ArrayList<>();
        List<Member> readMembers = new ArrayList<>();
        // Read records are joined into a comma-led id string: users 5 and 9 give ",5,9", which is
        // trimmed to "5,9" and split into ["5","9"] for the in and notIn clauses.
        List<Note> notes = databaseHelper.getNoteDao().queryBuilder().where().eq("dnid", noticeId).query();
        for (int i = 0; i < notes.size(); i++) {
            userIds += "," + notes.get(i).getUserId();
        }
        // Distinguish between read not read
        if (targetUids != null && !"".equals(targetUids)) {
            if (!"".equals(userIds)) {
                userIds = userIds.substring(1); // Drop the leading comma
                // With explicit targets, the read list is not filtered by targets, so a reader
                // outside the target list still counts as read. Only the unread list is limited to
                // targets.
                readMembers = databaseHelper.getTaskDao().queryBuilder().where().eq("dcid", classId).and()
                        .eq("type", 0).and().in("duid", userIds.split(",")).and().ne("isdeleted", 1).query();
                unreadMembers = databaseHelper.getTaskDao().queryBuilder().where().eq("dcid", classId).and()
                        .eq("type", 0).and().in("duid", targetUids.split(",")).and().notIn("duid", userIds.split(",")).and()
                        .ne("isdeleted", 1).query();
            } else { // Target users are set but nobody has read yet --> All unread
                unreadMembers = databaseHelper.getTaskDao().queryBuilder().where().eq("dcid", classId).and()
                        .eq("type", 0).and().in("duid", targetUids.split(",")).and().ne("isdeleted", 1).query();
            }
        } else {
            // All class members are targets
            if (!"".equals(userIds)) {
                userIds = userIds.substring(1);
                // Without targets, unread is every remaining class member whose id is not among
                // the readers.
                readMembers = databaseHelper.getTaskDao().queryBuilder().where().eq("dcid", classId).and()
                        .eq("type", 0).and().in("duid", userIds.split(",")).and().ne("isdeleted", 1).query();
                unreadMembers = databaseHelper.getTaskDao().queryBuilder().where().eq("dcid", classId).and()
                        .eq("type", 0).and().notIn("duid", userIds.split(",")).and().ne("isdeleted", 1).query();
            } else { // Nobody has read yet --> All unread
                unreadMembers = databaseHelper.getTaskDao().queryBuilder().where().eq("dcid", classId).and()
                        .eq("type", 0).and().ne("isdeleted", 1).query();
            }
        }
        // The labels show each list's size. The adapters get viewType 1 for the read list and 0
        // for the unread list, which MemberAdapter uses to decide whether to show remark status.
        textHomeworkRead.setText("已阅（" + readMembers.size() + "）");
        textHomeworkNotread.setText("未阅（" + unreadMembers.size() + "）");
        readAdapter = new MemberAdapter(readMembers, 1);
        unreadAdapter = new MemberAdapter(unreadMembers, 0);
        listHomeworkRead.setAdapter(readAdapter);
        listHomeworkNotread.setAdapter(unreadAdapter);
    }

    //Query feedback, unfeedback
    private void loadSubmitRecords() throws SQLException {
        // Only used for submission-type homework
        String userIds = "";
        // Same split as loadNoticeRecords, except a member counts as done when a local submission
        // for this notice exists, and the labels show feedback counts.
        List<Member> reMembers = new ArrayList<>();//Submitted member list
        List<Member> unremMembers = new ArrayList<>();//Unsubmitted member list
        // Several submissions by one user add the same id more than once, which only repeats a
        // value in the in and notIn lists.
        List<Submit> submits = databaseHelper.getAddressDao().queryBuilder().where().eq("dnid", noticeId).query();
        for (int i = 0; i < submits.size(); i++) {
            userIds += "," + submits.get(i).getUserId();
        }
        // Distinguish between submitted and not submitted
        if (targetUids != null && !"".equals(targetUids)) {
            if (!"".equals(userIds)) {
                userIds = userIds.substring(1); // Drop the leading comma
                reMembers = databaseHelper.getTaskDao().queryBuilder().where().eq("dcid", classId).and()
                        .eq("type", 0).and().in("duid", userIds.split(",")).and().ne("isdeleted", 1).query();
                unremMembers = databaseHelper.getTaskDao().queryBuilder().where().eq("dcid", classId).and()
                        .eq("type", 0).and().in("duid", targetUids.split(",")).and().notIn("duid", userIds.split(",")).and()
                        .ne("isdeleted", 1).query();
            } else { // Target users are set but nobody has submitted yet --> All unsubmitted
                unremMembers = databaseHelper.getTaskDao().queryBuilder().where().eq("dcid", classId)
                        .and().eq("type", 0).and().in("duid", targetUids.split(",")).and().ne("isdeleted", 1).query();
            }
        } else {
            // All class members are targets
            if (!"".equals(userIds)) {
                userIds = userIds.substring(1);
                reMembers = databaseHelper.getTaskDao().queryBuilder().where().eq("dcid", classId).and()
                        .eq("type", 0).and().in("duid", userIds.split(",")).and().ne("isdeleted", 1).query();
                unremMembers = databaseHelper.getTaskDao().queryBuilder().where().eq("dcid", classId).and()
                        .eq("type", 0).and().notIn("duid", userIds.split(",")).and().ne("isdeleted", 1).query();
            } else { // No target users and no submissions --> All unsubmitted
                unremMembers = databaseHelper.getTaskDao().queryBuilder().where().eq("dcid", classId).and()
                        .eq("type", 0).and().ne("isdeleted", 1).query();
            }
        }
        textHomeworkRead.setText("已反馈（" + reMembers.size() + "）");
        textHomeworkNotread.setText("未反馈（" + unremMembers.size() + "）");
        readAdapter = new MemberAdapter(reMembers, 1);
        unreadAdapter = new MemberAdapter(unremMembers, 0);
        listHomeworkRead.setAdapter(readAdapter);
        listHomeworkNotread.setAdapter(unreadAdapter);
        // Set click event - for fulfillment
        setReadClickListener(reMembers);
    }

    /**
     * Decides for each tap which remark screen to open: the remarked screen when a local remark
     * exists for the member's submission, otherwise the remark editor after the server returns the
     * submission data.
     */
    private void setReadClickListener(final List<Member> members) {
        listHomeworkRead.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Determine whether the assignment submitted by the student has been commented locally
                listHomeworkRead.setClickable(false);
                // position indexes members, the same list handed to readAdapter, so rows and
                // members stay aligned.
                final Member member = members.get(position);
                Remark remark = null;
                try {
                    // The submission is found by notice, member and class, and its id is then used
                    // to look up a remark.
                    Submit submit = databaseHelper.getAddressDao().queryBuilder().where().eq("dnid", noticeId)
                            .and().eq("duid", member.getUserId()).and().eq("dcid", classId).queryForFirst();
                    remark = databaseHelper.getTagDao().queryBuilder().where().eq("dhsid", submit.getSubmitId()).queryForFirst();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                if (remark != null) {
                    // A local remark opens HomeworkRemarkedAddActivity with the member, notice and
                    // class ids.
                    Intent intent = new Intent(appContext, HomeworkRemarkedAddActivity.class);
                    intent.putExtra("duid", member.getUserId());
                    intent.putExtra("dnid", noticeId);
                    intent.putExtra("dcid", classId);
                    startActivity(intent);
                } else { // Not commented -> start comment activity
                    String url = Constants.BASE_URL + "noticeAction_searchSubmitRemark.action";
                    com.loopj.android.http.AsyncHttpClient httpClient = new com.loopj.android.http.AsyncHttpClient();
                    RequestParams params = new RequestParams();
                    params.put("duid", members.get(position).getUserId());
                    params.put("dnid", getIntent().getLongExtra("dnid", 0));
                    httpClient.post(url, params, new com.loopj.android.http.AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                            try {
                                JSONObject jsonObject = new JSONObject(new String(response));
                                if (jsonObject.getInt("s") == 1) {
                                    // The tapped row is recorded before the editor starts, so
                                    // onActivityResult knows which row to mark as submitting.
                                    clickedPosition = position;
                                    // While this row's remark is still being submitted, the editor
                                    // is not opened again for it.
                                    if (remarkedPosition != clickedPosition) {
                                        Intent intent = new Intent(appContext, HomeworkRemarkActivity.class);
                                        // The whole server reply is passed on as a string extra.
                                        intent.putExtra("object", jsonObject.toString());
                                        intent.putExtra("duid", member.getUserId());
                                        intent.putExtra("dnid", noticeId);
                                        // Request code 0. onActivityResult checks only the result
                                        // code.
                                        startActivityForResult(intent, 0);
                                    }
                                }
                                // Each response path, whether success, parse error or network
                                // failure, makes the list clickable again.
                                listHomeworkRead.setClickable(true);
                            } catch (JSONException e) {
                                listHomeworkRead.setClickable(true);
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                            listHomeworkRead.setClickable(true);
                            Toast.makeText(appContext, "网络连接失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

    }

    @OnClick({R.id.lin_check_details, R.id.lin_retract_details, R.id.rel_homework_read,
            R.id.rel_homework_notread})
    public void onViewClicked(View view) {
        // Handles expanding and collapsing the notice and switching between the two member tabs.
        // Each tab shows its own list and indicator and hides the other pair.
        switch (view.getId()) {
            case R.id.lin_check_details:
                // Expanding allows multiple lines and shows only the grids whose flags were set by
                // loadData.
                textHomeworkContent.setSingleLine(false);
                textHomeworkContent.setText(content);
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
                // Collapsing returns the text to one line and hides both grids, whatever they
                // contain.
                textHomeworkContent.setSingleLine(true);
                textHomeworkContent.setText(content);
                gridViewImg.setVisibility(View.GONE);
                gridViewVideo.setVisibility(View.GONE);
                linCheckDetails.setVisibility(View.VISIBLE);
                linRetractDetails.setVisibility(View.GONE);
                break;
            case R.id.rel_homework_read:
                // Only the visibility changes here. Both lists keep their adapters, so switching
                // tabs runs no query.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 from the remark editor means a remark is to be sent. Any other code,
        // including cancel, is ignored.
        if (resultCode == 1) {
            remarkedPosition = clickedPosition; // Mark the clicked item as submitting its remark
            // Redraws the submitted list so the marked row shows the submitting status at once.
            readAdapter.notifyDataSetChanged();
            // Submit the remark in the background service
            Intent intent = new Intent(appContext, HomeworkRemarkService.class);
            Bundle bundle = new Bundle();
            bundle.putLong("dnid", getIntent().getLongExtra("dnid", 0));
            bundle.putString("content", data.getStringExtra("content"));
            bundle.putLong("dhsid", data.getLongExtra("dhsid", 0));
            bundle.putStringArrayList("videoPaths", data.getStringArrayListExtra("videoPaths"));
            bundle.putStringArrayList("videoTimes", data.getStringArrayListExtra("videoTimes"));
            intent.putExtras(bundle);
            startService(intent);
        }
    }

    /**
     * Grid adapter over image paths. Rows are recycled through a holder stored in each view's tag.
     */
    private class PictureAdapter extends BaseAdapter {
        private ArrayList<String> paths;
        private LayoutInflater inflater;

        @Override
        public Object getItem(int position) {
            return getItemPath(position);
        }

        public PictureAdapter(ArrayList<String> paths) {
            this.paths = paths;
            inflater = LayoutInflater.from(appContext);
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        public String getItemPath(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PictureHolder holder;
            // A new holder is built only for a fresh view. Recycled views reuse theirs, which
            // avoids repeated findViewById calls.
            if (convertView == null) {
                holder = new PictureHolder();
                convertView = inflater.inflate(R.layout.item_grid_picture, parent, false);
                holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                convertView.setTag(holder);
            } else {
                holder = (PictureHolder) convertView.getTag();
            }
            String imagePath = paths.get(position);
            // Picture loading
            Glide.with(appContext)
                    .load(imagePath)
                    .placeholder(R.mipmap.default_error)
                    .error(R.mipmap.default_error)
                    .centerCrop()
                    .crossFade()
                    .into(holder.imageView);
            return convertView;
        }

        class PictureHolder {
            ImageView imageView;
        }
    }

    /**
     * The paths list receives the duration strings from loadData. Each cell shows one followed by
     * ″, e.g. "12" is shown as "12″".
     */
    private class AudioAdapter extends BaseAdapter {
        private ArrayList<String> paths;
        private LayoutInflater inflater;

        @Override
        public Object getItem(int position) {
            return getItemPath(position);
        }

        public AudioAdapter(ArrayList<String> paths) {
            this.paths = paths;
            inflater = LayoutInflater.from(appContext);
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        public String getItemPath(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AudioHolder holder;
            if (convertView == null) {
                holder = new AudioHolder();
                convertView = inflater.inflate(R.layout.item_select_audio, parent, false);
                holder.timeView = (TextView) convertView.findViewById(R.id.text_audio_time);
                convertView.setTag(holder);
            } else {
                holder = (AudioHolder) convertView.getTag();
            }
            holder.timeView.setText(paths.get(position) + "″");
            return convertView;
        }

        class AudioHolder {
            TextView timeView;
        }
    }

    /**
     * Member list adapter with circular avatars. viewType 1 marks the done list and 0 the not-done
     * list, and only the done list of submission homework shows a remark status.
     */
    private class MemberAdapter extends BaseAdapter {

        private List<Member> members;
        private int viewType;

        public MemberAdapter(List<Member> members, int viewType) {
            this.members = members;
            this.viewType = viewType;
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
            MemberHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(appContext)
                        .inflate(R.layout.item_homework_read, parent, false);
                holder = new MemberHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.text_member_name);
                holder.avatarView = (ImageView) convertView.findViewById(R.id.img_head);
                holder.statusView = (TextView) convertView.findViewById(R.id.text_is_submit);
                holder.submitLayout = (LinearLayout) convertView.findViewById(R.id.lin_homework_submit);
                convertView.setTag(holder);
            } else {
                holder = (MemberHolder) convertView.getTag();
            }
            Member member = members.get(position);
            holder.nameView.setText(member.getUserName());
            // Avatar
            Picasso.with(appContext)
                    .load(member.getHeadImage())
                    .resize(imageSize, imageSize)
                    .centerCrop()
                    .transform(new CircleTransform())
                    .into(holder.avatarView);
            // The status layout is hidden for view homework and for the not-done list.
            if (homeworkType == 0 || viewType == 0) { // No remark status (view-type homework or not-submitted list)
                holder.submitLayout.setVisibility(View.GONE);
            } else if (homeworkType == 1 && viewType == 1) {//Submission-type homework + submitted list
                holder.submitLayout.setVisibility(View.VISIBLE);
                Remark remark = null;
                try {
                    // Two queries run for each bound row to find whether this member's submission
                    // has a local remark.
                    Submit submit = databaseHelper.getAddressDao().queryBuilder().where().eq("dnid", noticeId)
                            .and().eq("duid", member.getUserId()).and().eq("dcid", classId).queryForFirst();
                    remark = databaseHelper.getTagDao().queryBuilder().where().eq("dhsid", submit.getSubmitId()).queryForFirst();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // The submitting status overrides the stored state until the receiver resets
                // remarkedPosition. E.g. after sending a remark from row 2, row 2 reads as
                // submitting even if a remark is already stored.
                if (remarkedPosition == position) {
                    holder.statusView.setText("正在提交评价");
                } else {
                    if (remark != null) {
                        holder.statusView.setText("已评价");
                    } else {
                        holder.statusView.setText("未评价");
                    }
                }
            }
            return convertView;
        }

        public final class MemberHolder {
            public TextView nameView;
            public ImageView avatarView;
            public TextView statusView;
            public LinearLayout submitLayout;
        }
    }

    /**
     * Created in onCreate before registration; onDestroy unregisters this same instance.
     */
    private RemarkReceiver refreshReceiver = null;

    /**
     * Reacts to the "setRemark" action by clearing the submitting marker and rerunning the whole
     * load, local and server, so the row shows its new remark status.
     */
    public class RemarkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            remarkedPosition = -1;
            loadData();
        }

    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate, then releases the player if one is still held.
        unregisterReceiver(refreshReceiver);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    // 友盟统计相关
    @Override
    protected void onPause() {
        // Pause and resume are reported to the analytics agent, each after the framework's own
        // lifecycle call.
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }
}
