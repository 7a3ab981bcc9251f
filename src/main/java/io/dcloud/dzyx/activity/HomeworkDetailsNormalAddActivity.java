/*
 * Shows one homework notice read from the local database, with its text, image grid and recording
 * grid. If the current user has a submission, it shows that submission and any remark linked to
 * it; if not, it shows a submit button when the notice flag is 1. onCreate binds views and sets up
 * the toolbar, which also obtains the database helper. It then loads from the database and asks
 * the server for remarks, stores them in one transaction and loads again. The submit button opens
 * HomeworkSubmitActivity for a result, and that result is either passed back to this screen's
 * caller or handed to HomeworkSubmitService. One shared MediaPlayer is released before each new
 * playback and on back, navigation and destroy.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.content.Intent;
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
import android.widget.Button;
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
import com.j256.ormlite.misc.TransactionManager;
import com.lidong.photopicker.intent.PhotoPreviewIntent;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.db.DzyxDatabaseHelper;
import io.dcloud.dzyx.entity.Member;
import io.dcloud.dzyx.entity.Notice;
import io.dcloud.dzyx.entity.Remark;
import io.dcloud.dzyx.entity.Submit;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.Constants;
import io.dcloud.dzyx.util.PrefUtils;
import io.dcloud.dzyx.util.RecordingPlayer;
import io.dcloud.dzyx.service.HomeworkSubmitService;
import io.dcloud.dzyx.view.CustomGridView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkDetailsNormalAddActivity extends AppCompatActivity {
    /**
     * Result code handed to this screen's caller when the submit screen returns result code 1.
     */
    private int resultOkCode = 15;
    /**
     * Compared against the result code, not the request code, in onActivityResult; a result of 20
     * starts the submit service.
     */
    private int submitRequestCode = 20;
    /**
     * Application context used for toasts, adapters, intents and preferences.
     */
    private Context context;
    /**
     * Assigned in initToolbar, so initToolbar must run before loadHomeworkDetails or
     * syncRemarksFromServer.
     */
    private DzyxDatabaseHelper dbHelper;
    /**
     * Taken from the notice in loadHomeworkDetails and sent as "flag" by syncRemarksFromServer; it
     * stays 0 if the load throws before reaching it.
     */
    private int homeworkFlag;
    /**
     * Set to false once the submit service has been started; nothing in this class sets it back to
     * true.
     */
    private boolean canSubmit = true;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.text_homework_subject)
    TextView textHomeworkSubject;
    @BindView(R.id.text_homework_name)
    TextView textHomeworkName;
    @BindView(R.id.img_is_submit)
    ImageView imgIsSubmit;
    @BindView(R.id.text_homework_content)
    TextView textHomeworkContent;
    @BindView(R.id.gridView_video)
    CustomGridView gridViewVideo;
    @BindView(R.id.gridView_img)
    CustomGridView gridViewImg;
    @BindView(R.id.text_homework_submit)
    TextView textHomeworkSubmit;
    @BindView(R.id.gridView_submit_video)
    CustomGridView gridViewSubmitVideo;
    @BindView(R.id.gridView_submit_img)
    CustomGridView gridViewSubmitImg;
    @BindView(R.id.lin_homework_submit)
    LinearLayout linHomeworkSubmit;
    @BindView(R.id.text_homework_remark)
    TextView textHomeworkRemark;
    @BindView(R.id.gridView_remark_video)
    CustomGridView gridViewRemarkVideo;
    @BindView(R.id.lin_homework_remark)
    LinearLayout linHomeworkRemark;
    @BindView(R.id.button_submit)
    Button buttonSubmit;
    /**
     * The single player shared by the notice, submission and remark recording grids, so starting
     * one recording releases whichever was playing.
     */
    private MediaPlayer mediaPlayer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_details_normal);
        // Views must be bound before initToolbar and the loaders touch them.
        ButterKnife.bind(this);
        context = getApplicationContext();
        ActivityStack.getInstance().addActivity("HomeworkDetailsNormalAdd", this);
        initToolbar();
        loadHomeworkDetails();
        // Runs after the local load so that homeworkFlag already holds the notice's flag when it
        // is posted.
        syncRemarksFromServer();
    }

    /* 初始化标题栏 */
    public void initToolbar() {
        // The database helper is obtained here rather than in onCreate, which is why the toolbar
        // has to be set up first.
        dbHelper = DzyxDatabaseHelper.getInstance(this);
        toolbar.setTitle("");
        toolbarTitle.setText("作业详情");
        setSupportActionBar(toolbar);
        // The back-button layout is inflated and handed to CommonUtils to build the navigation
        // icon, and the icon's click handler finishes the screen.
        LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.button_back, null).
                findViewById(R.id.lin_back);
        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(linearLayout, this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player is released before finishing so that a recording stops when the
                // screen closes.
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
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onBackPressed();
    }

    private void loadHomeworkDetails() {
        // Both ids default to 0 when the starting intent lacks the extra.
        long dnid = getIntent().getLongExtra("dnid", 0);
        long dcid = this.getIntent().getLongExtra("dcid", 0);
        // The stored duid identifies the current user and selects that user's own submission
        // below.
        long duid = PrefUtils.getLong(context, "duid");
        try {
            final Notice notice = dbHelper.getReminderDao().queryBuilder()
                    .where().eq("dnid", dnid).queryForFirst();
            // Looks up the notice author's Member row in class dcid, ordered ascending by
            // isdeleted so that the row with the lowest isdeleted value comes first; if none is
            // found, the name shown is empty.
            Member member = dbHelper.getTaskDao().queryBuilder()
                    .orderBy("isdeleted", true)
                    .where().eq("dcid", dcid).and()
                    .eq("duid", notice.getUserId())
                    .queryForFirst();
            homeworkFlag = notice.getFlag();
            String userName = "";
            if (member != null) {
                userName = member.getUserName();
            }
            // ctime must contain a colon, because lastIndexOf returns -1 otherwise and
            // substring(0, -1) throws; with a colon, "hh:mm:ss" is cut to "hh:mm".
            int index = notice.getCtime().lastIndexOf(":");
            textHomeworkSubject.setText(notice.getSubject());
            textHomeworkName.setText(userName + " " + notice.getCtime().substring(0, index));
            textHomeworkContent.setText(notice.getContent());
            String imagePaths, audioPaths;
            imagePaths = notice.getImg();
            // The image field is a comma-separated list, and an empty string hides the grid
            // instead of showing one blank cell.
            if (!"".equals(imagePaths)) {    /* 加载图片 */
                final ArrayList<String> paths = new ArrayList<String>();
                String[] images = imagePaths.split(",");
                for (String path : images) {
                    paths.add(path);
                }
                PictureAdapter pictureAdapter = new PictureAdapter(paths);
                gridViewImg.setAdapter(pictureAdapter);
                // Tapping a picture opens the preview at that index over the full list, so the
                // preview can page through the other images.
                gridViewImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        PhotoPreviewIntent intent = new PhotoPreviewIntent(context);
                        intent.setCurrentItem(position);
                        intent.setPhotoPaths(paths);
                        intent.putExtra("type", false);
                        intent.putExtra("state", true);
                        startActivity(intent);
                    }
                });
            } else {
                gridViewImg.setVisibility(View.GONE);
            }
            audioPaths = notice.getAudio();
            if (!"".equals(audioPaths)) {   /* 播放录音 */
                // Paths and durations are split separately and matched by index. For example,
                // audio "a,b" with duration "3,5" gives cells showing 3″ and 5″, and tapping the
                // second plays b.
                final String[] audioPath = audioPaths.split(",");
                ArrayList<String> paths = new ArrayList<String>();
                String[] audioTime = notice.getDuration().split(",");
                for (String time : audioTime) {
                    paths.add(time);
                }
                AudioAdapter audioAdapter = new AudioAdapter(paths);
                gridViewVideo.setAdapter(audioAdapter);
                gridViewVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        // Releasing the previous player first keeps only one recording playing at
                        // a time.
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        mediaPlayer = new MediaPlayer();
                        try {
                            // A duration cell that has no path at the same index throws here, and
                            // the catch shows the failure toast.
                            mediaPlayer.setDataSource(audioPath[position]);
                            // prepareAsync() prepares in the background and playback starts once
                            // the source is ready; a missing or unreadable source shows the
                            // failure toast.
                            // position is 0-based, so the first cell is announced as recording 1.
                            RecordingPlayer.play(context, mediaPlayer, position + 1);
                        } catch (Exception e) {
                            Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                gridViewVideo.setVisibility(View.GONE);
            }
            // The current user's own submission for this notice; a null result means the user has
            // not submitted.
            Submit submit = dbHelper.getAddressDao().queryBuilder()
                    .where().eq("dnid", dnid).and()
                    .eq("duid", duid).queryForFirst();
            if (submit != null) {
                // When a submission exists, its section and the status image are shown, and the
                // image keeps the drawable the layout gives it.
                linHomeworkSubmit.setVisibility(View.VISIBLE);
                imgIsSubmit.setVisibility(View.VISIBLE);
                textHomeworkSubmit.setText(submit.getContent());
                imagePaths = submit.getImg();
                if (!"".equals(imagePaths)) {    /* 加载提交作业图片 */
                    final ArrayList<String> paths = new ArrayList<>();
                    String[] images = imagePaths.split(",");
                    for (String path : images) {
                        paths.add(path);
                    }
                    PictureAdapter pictureAdapter = new PictureAdapter(paths);
                    gridViewSubmitImg.setAdapter(pictureAdapter);
                    gridViewSubmitImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            PhotoPreviewIntent intent = new PhotoPreviewIntent(context);
                            intent.setCurrentItem(position);
                            intent.setPhotoPaths(paths);
                            intent.putExtra("type", false);
                            intent.putExtra("state", true);
                            startActivity(intent);
                        }
                    });
                } else {
                    gridViewSubmitImg.setVisibility(View.GONE);
                }
                audioPaths = submit.getAudio();
                if (!"".equals(audioPaths)) {   /* 播放提交作业录音 */
                    final String[] audioPath = audioPaths.split(",");
                    ArrayList<String> paths = new ArrayList<>();
                    String[] audioTime = submit.getDuration().split(",");
                    for (String time : audioTime) {
                        paths.add(time);
                    }
                    AudioAdapter audioAdapter = new AudioAdapter(paths);
                    gridViewSubmitVideo.setAdapter(audioAdapter);
                    gridViewSubmitVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                            if (mediaPlayer != null) {
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }
                            mediaPlayer = new MediaPlayer();
                            try {
                                mediaPlayer.setDataSource(audioPath[position]);
                                RecordingPlayer.play(context, mediaPlayer, position + 1);
                            } catch (Exception e) {
                                Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    gridViewSubmitVideo.setVisibility(View.GONE);
                }
                // The remark is linked to the submission through dhsid, so a remark only appears
                // under an existing submission.
                Remark remark = dbHelper.getTagDao().queryBuilder()
                        .where().eq("dhsid", submit.getSubmitId())
                        .queryForFirst();
                if (remark != null) {
                    linHomeworkRemark.setVisibility(View.VISIBLE);
                    textHomeworkRemark.setText(remark.getContent());
                    audioPaths = remark.getAudio();
                    if (!"".equals(audioPaths)) {   /* 播放评语录音 */
                        final String[] audioPath = audioPaths.split(",");
                        ArrayList<String> paths = new ArrayList<>();
                        String[] audioTime = remark.getDuration().split(",");
                        for (String time : audioTime) {
                            paths.add(time);
                        }
                        AudioAdapter audioAdapter = new AudioAdapter(paths);
                        gridViewRemarkVideo.setAdapter(audioAdapter);
                        gridViewRemarkVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                                if (mediaPlayer != null) {
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                }
                                mediaPlayer = new MediaPlayer();
                                try {
                                    mediaPlayer.setDataSource(audioPath[position]);
                                    RecordingPlayer.play(context, mediaPlayer, position + 1);
                                } catch (Exception e) {
                                    Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        gridViewRemarkVideo.setVisibility(View.GONE);
                    }
                }
            } else {
                // With no submission, the submit button and the not-submitted icon appear only
                // when the notice flag is 1.
                if (homeworkFlag == 1) {
                    buttonSubmit.setVisibility(View.VISIBLE);
                    imgIsSubmit.setImageDrawable(getResources().getDrawable(R.drawable.icon_not_submit));
                    imgIsSubmit.setVisibility(View.VISIBLE);
                }
            }
        } catch (SQLException e) {
            // On a database error the stack trace is printed and the screen keeps whatever had
            // been filled in before the failure.
            e.printStackTrace();
        }
    }

    /**
     * 从服务器获取评语信息
     **/
    private void syncRemarksFromServer() {
        long dnid = getIntent().getLongExtra("dnid", 0);
        long dcid = getIntent().getLongExtra("dcid", 0);
        long duid = PrefUtils.getLong(context, "duid");
        // Sent as -1 when no remark for this notice is stored locally.
        long remarkVersion = -1;
        try {
            // Orders by dhrid descending, so the first row has the highest remark id stored for
            // this notice, and that id is sent as remarkVersion.
            Remark remark = dbHelper.getTagDao().queryBuilder()
                    .orderBy("dhrid", false).where().eq("dnid", dnid)
                    .queryForFirst();
            if (remark != null)
                remarkVersion = remark.getRemarkId();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        String url = Constants.BASE_URL + "noticeAction_searchRecordHomeworkDetail.action";
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("duid", duid);
        params.put("dcid", dcid);
        params.put("dnid", dnid);
        params.put("flag", homeworkFlag);
        params.put("remarkVersion", remarkVersion);
        // By default the loopj client delivers these callbacks on the thread that made the
        // request, which here is the UI thread, so the handlers can update views directly.
        httpClient.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject object = new JSONObject(new String(responseBody));
                    // Only s equal to 1 is processed, and any other value leaves local data
                    // unchanged without any message.
                    if (object.getInt("s") == 1) {
                        final JSONArray remarkList = object.getJSONArray("remarklist");
                        // All remarks are written in one ORMLite transaction, so if any row fails
                        // to parse or save, the whole batch is rolled back and the exception
                        // arrives below as SQLException.
                        final TransactionManager transactionManager = new TransactionManager(dbHelper.getConnectionSource());
                        Callable<Boolean> callable = new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                for (int i = 0; i < remarkList.length(); i++) {
                                    JSONObject object = remarkList.getJSONObject(i);
                                    long dhrid = object.getLong("dhrid");
                                    long dnid = object.getLong("dnid");
                                    long duid = object.getLong("duid");
                                    long dhsid = object.getLong("dhsid");
                                    String content = object.getString("content");
                                    String audio = object.getString("audio");
                                    String duration = object.getString("duration");
                                    String ctime = object.getString("ctime");
                                    Remark remark = new Remark(dhrid, dnid, duid, dhsid, content, audio, duration, ctime);
                                    // createOrUpdate updates the row with the same id instead of
                                    // adding a new one, so remarks received again do not
                                    // duplicate.
                                    dbHelper.getTagDao().createOrUpdate(remark);
                                }
                                return true;
                            }
                        };
                        try {
                            // The callable returns true whenever it finishes, so the screen
                            // reloads after every successful save, including one with an empty
                            // list.
                            boolean result = transactionManager.callInTransaction(callable);
                            if (result) {
                                // Reloading shows the newly stored remark under the user's
                                // submission.
                                loadHomeworkDetails();
                            }
                        } catch (SQLException e) {
                            Log.w("DEV", "事务保存异常");
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network failure only shows a toast, and the locally loaded details stay on
                // screen.
                Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @OnClick(R.id.button_submit)
    public void onViewClicked() { /* 提交作业 */
        // Once a submission has been handed to the service, further taps show a toast instead of
        // opening another submit screen.
        if (canSubmit) {
            Intent intent = new Intent(context, HomeworkSubmitActivity.class);
            intent.putExtra("dnid", getIntent().getLongExtra("dnid", 0));
            intent.putExtra("isPush", getIntent().getBooleanExtra("isPush", false));
            // onActivityResult checks only the result code, so the request code 0 plays no part in
            // the outcome.
            startActivityForResult(intent, 0);
        } else {
            Toast.makeText(context, "正在提交作业", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 forwards the submit screen's content and lists to this screen's caller
        // with code 15 and closes; both branches need data to be non-null.
        if (resultCode == 1) {  /* 更新数据 */
            Intent intent = new Intent();
            intent.putExtra("content", data.getStringExtra("content"));
            intent.putExtra("imagePaths", data.getStringArrayListExtra("imagePaths"));
            intent.putExtra("videoPaths", data.getStringArrayListExtra("videoPaths"));
            intent.putExtra("videoTimes", data.getStringArrayListExtra("videoTimes"));
            setResult(resultOkCode, intent);
            finish();
        } else if (resultCode == submitRequestCode) {  /* 提交作业 */
            // Result code 20 blocks further submits and passes the same data plus dnid to
            // HomeworkSubmitService while this screen stays open.
            canSubmit = false;
            Intent intent = new Intent(context, HomeworkSubmitService.class);
            Bundle bundle = new Bundle();
            bundle.putLong("dnid", getIntent().getLongExtra("dnid", 0));
            bundle.putString("content", data.getStringExtra("content"));
            bundle.putStringArrayList("imagePaths", data.getStringArrayListExtra("imagePaths"));
            bundle.putStringArrayList("videoPaths", data.getStringArrayListExtra("videoPaths"));
            bundle.putStringArrayList("videoTimes", data.getStringArrayListExtra("videoTimes"));
            intent.putExtras(bundle);
            startService(intent);
        }
    }

    @Override
    protected void onPause() {
        // The Umeng analytics pause and resume calls are paired with this activity's lifecycle.
        com.umeng.analytics.MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        com.umeng.analytics.MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases the shared player if the screen is destroyed while a recording is loaded.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Shows one cell per image path, each loaded through Glide, center-cropped, with the same
     * drawable used both while loading and on error.
     */
    private class PictureAdapter extends BaseAdapter {
        private ArrayList<String> paths;
        private LayoutInflater inflater;

        public PictureAdapter(ArrayList<String> paths) {
            this.paths = paths;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return getImagePath(position);
        }

        public String getImagePath(int position) {
            return paths.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PictureViewHolder holder;
            // A recycled cell reuses its holder from the tag, so findViewById runs only when a
            // cell is first inflated.
            if (convertView == null) {
                holder = new PictureViewHolder();
                convertView = inflater.inflate(R.layout.item_grid_picture, parent, false);
                holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                convertView.setTag(holder);
            } else {
                holder = (PictureViewHolder) convertView.getTag();
            }
            String path = paths.get(position);
            Glide.with(context).load(path).placeholder(R.mipmap.default_error)
                    .error(R.mipmap.default_error).centerCrop()
                    .crossFade().into(holder.imageView);
            return convertView;
        }

        class PictureViewHolder {
            ImageView imageView;
        }
    }

    /**
     * The list it receives holds duration strings, not file paths, so getItem and getAudioPath
     * return durations; the actual paths stay in the click listeners' arrays.
     */
    private class AudioAdapter extends BaseAdapter {
        private ArrayList<String> paths;
        private LayoutInflater inflater;

        public AudioAdapter(ArrayList<String> paths) {
            this.paths = paths;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return getAudioPath(position);
        }

        public String getAudioPath(int position) {
            return paths.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AudioViewHolder holder;
            if (convertView == null) {
                holder = new AudioViewHolder();
                convertView = inflater.inflate(R.layout.item_select_audio, parent, false);
                holder.audioTimeView = (TextView) convertView.findViewById(R.id.text_audio_time);
                convertView.setTag(holder);
            } else {
                holder = (AudioViewHolder) convertView.getTag();
            }
            // Shows the duration with a seconds mark, for example "12" becomes 12″.
            holder.audioTimeView.setText(paths.get(position) + "″");
            return convertView;
        }

        class AudioViewHolder {
            TextView audioTimeView;
        }
    }
}
