/*
 * Shows one homework assignment fetched from the server by the ids in the launching intent, and
 * lets the user hand it in. loadHomework posts the request and, on success, fills the text views
 * and up to three groups of grids: the assignment, the user's submission and the remark.
 * ImageAdapter shows picture URLs, and a tap opens a photo preview. AudioAdapter shows recording
 * durations, and a tap plays the matching audio path through the single shared mediaPlayer field.
 * The submit button opens HomeworkSubmitActivity for a result, and the result code decides whether
 * this activity finishes with the data or passes it to HomeworkSubmitService. In the service case,
 * submitting stays blocked until a "setSubmit" broadcast reaches SubmitReceiver, which re-enables
 * it and reloads.
 */
package io.dcloud.dzyx.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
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
import com.loopj.android.http.RequestParams;
import com.lidong.photopicker.intent.PhotoPreviewIntent;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.Constants;
import io.dcloud.dzyx.util.PrefUtils;
import io.dcloud.dzyx.util.RecordingPlayer;
import io.dcloud.dzyx.service.HomeworkSubmitService;
import io.dcloud.dzyx.view.CustomGridView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one recording plays at a time: every play path, back navigation and onDestroy release the
 * shared mediaPlayer before replacing or dropping it.
 */
public class HomeworkDetailsNormalActivity extends AppCompatActivity {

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
    @BindView(R.id.img_is_submit)
    ImageView imgIsSubmit;
    @BindView(R.id.lin_homework_submit)
    LinearLayout linHomeworkSubmit;
    @BindView(R.id.button_submit)
    Button buttonSubmit;
    @BindView(R.id.gridView_submit_img)
    CustomGridView gridViewSubmitImg;
    @BindView(R.id.gridView_submit_video)
    CustomGridView gridViewSubmitVideo;
    @BindView(R.id.text_homework_submit)
    TextView textHomeworkSubmit;
    @BindView(R.id.lin_homework_remark)
    LinearLayout linHomeworkRemark;
    @BindView(R.id.text_homework_remark)
    TextView textHomeworkRemark;
    @BindView(R.id.gridView_remark_video)
    CustomGridView gridViewRemarkVideo;

    /**
     * Application context used for toasts, adapters, Glide and intents. onCreate assigns it before
     * loadHomework runs, because the request reads "duid" from preferences through it.
     */
    private Context context;
    /**
     * Replaced on every successful reload; read only inside the response callback.
     */
    private JSONObject homeworkJson;
    /**
     * Stays null unless the response reaches the flag == 1 and yread == 1 branch.
     */
    private JSONObject submitJson;
    /**
     * Stays null unless flag is 1 and rflag is 1.
     */
    private JSONObject remarkJson;

    /**
     * Shared by all three audio grids, so starting one recording always ends the previous one.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Passed to setResult when the submission screen answers with result code 1.
     */
    private int resultCodeSubmitted = 15;
    /**
     * Compared against resultCode, not requestCode, in onActivityResult; startActivityForResult
     * itself uses request code 0.
     */
    private int requestCodeSubmit = 20;
    /**
     * False from the moment the service is started until a "setSubmit" broadcast arrives;
     * onViewClicked checks it.
     */
    private boolean canSubmit = true;

    /**
     * Registered in onCreate and unregistered in onDestroy, so each instance registers exactly
     * once.
     */
    private SubmitReceiver submitReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_details_normal);
        ButterKnife.bind(this);
        // Must precede loadHomework, since the request parameters read preferences through this
        // context.
        context = getApplicationContext();
        //增加到栈
        ActivityStack.getInstance().addActivity("HomeworkDetailsNormal", this);
        initToolbar();
        loadHomework();

        //提交作业广播
        submitReceiver = new SubmitReceiver();
        // Only broadcasts whose action is "setSubmit" reach SubmitReceiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("setSubmit");
        registerReceiver(submitReceiver, intentFilter);
    }

    /**
     * Clears the default title in favour of the custom title TextView, then builds the back icon
     * by rendering an inflated layout into a Drawable.
     */
    public void initToolbar() {
        toolbar.setTitle("");
        toolbarTitle.setText("作业详情");
        setSupportActionBar(toolbar);

        // Inflated with no parent; the view is never attached, only captured as a drawable by
        // CommonUtils.
        View backView = getLayoutInflater().inflate(R.layout.button_back, null);
        LinearLayout linearLayout = (LinearLayout) backView.findViewById(R.id.lin_back);
        Drawable drawable = CommonUtils.captureViewAsDrawable(linearLayout, this);
        toolbar.setNavigationIcon(drawable);//设置返回按钮
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops any recording before closing, so audio does not outlive the screen.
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
        // The system back key gets the same player cleanup as the toolbar back icon.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onBackPressed();
    }

    /**
     * 加载作业详情
     */
    private void loadHomework() {
        // Posts the user id from preferences plus the "dcid" and "dnid" extras; a missing extra is
        // sent as 0.
        String url = Constants.BASE_URL + "noticeAction_searchHomeworkDetail.action";
        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("duid", PrefUtils.getLong(context, "duid"));
        params.put("dcid", getIntent().getLongExtra("dcid", 0));
        params.put("dnid", getIntent().getLongExtra("dnid", 0));
        // The callback runs on the looper of the thread that created the client, here the main
        // thread, so the handler touches views directly.
        client.post(url, params, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The body is decoded with the platform default charset before JSON parsing.
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    // Nothing is shown and no message appears unless field "s" equals 1.
                    if (jsonObject.getInt("s") == 1) {
                        homeworkJson = jsonObject.getJSONObject("homework");
                        // The submission and remark sections below are handled only when this flag
                        // is 1.
                        int flag = homeworkJson.getInt("flag");
                        textHomeworkSubject.setText(homeworkJson.getString("subject"));
                        // Name and creation time share one line, separated by a space.
                        textHomeworkName.setText(homeworkJson.getString("name") + " " + homeworkJson.getString("ctime"));
                        textHomeworkContent.setText(homeworkJson.getString("content"));

                        //作业图片
                        String imgStr = homeworkJson.getString("img");
                        // An empty "img" hides the grid. Otherwise it is split on commas, so
                        // "a.jpg,b.jpg" gives two cells.
                        if (!"".equals(imgStr)) {
                            // Final because the click listener captures it to pass the full list
                            // to the preview.
                            final ArrayList<String> imagePaths = new ArrayList<>();
                            String[] imgs = imgStr.split(",");
                            for (String img : imgs) {
                                imagePaths.add(img);
                            }
                            ImageAdapter imageAdapter = new ImageAdapter(imagePaths);
                            gridViewImg.setAdapter(imageAdapter);
                            gridViewImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    // The preview opens at the tapped index over the whole list;
                                    // the "type" and "state" extras are passed as they are.
                                    PhotoPreviewIntent intent = new PhotoPreviewIntent(context);
                                    intent.setCurrentItem(i);
                                    intent.setPhotoPaths(imagePaths);
                                    intent.putExtra("type", false);
                                    intent.putExtra("state", true);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            gridViewImg.setVisibility(View.GONE);
                        }

                        //作业录音
                        String audioStr = homeworkJson.getString("audio");
                        // Paths and durations come from two separately split strings, matched by
                        // position. The grid is sized by durations, and a tap indexes the paths
                        // array. For example, audio "a.mp3,b.mp3" with duration "12,30" shows 12″
                        // and 30″, and tapping the second cell plays b.mp3.
                        if (!"".equals(audioStr)) {
                            final String[] audios = audioStr.split(",");
                            final ArrayList<String> durations = new ArrayList<>();
                            String[] ds = homeworkJson.getString("duration").split(",");
                            for (String s : ds) {
                                durations.add(s);
                            }
                            AudioAdapter audioAdapter = new AudioAdapter(durations);
                            gridViewVideo.setAdapter(audioAdapter);
                            gridViewVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                                    // Releases the previous player before creating a new one,
                                    // keeping at most one alive.
                                    if (mediaPlayer != null) {
                                        mediaPlayer.release();
                                        mediaPlayer = null;
                                    }
                                    mediaPlayer = new MediaPlayer();
                                    try {
                                        // A failing setDataSource or play call is caught by the
                                        // generic catch and reported with a toast instead of
                                        // crashing.
                                        mediaPlayer.setDataSource(audios[i]);
                                        // RecordingPlayer receives the position as one-based (i +
                                        // 1).
                                        RecordingPlayer.play(context, mediaPlayer, i + 1);
                                    } catch (Exception e) {
                                        Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } else {
                            gridViewVideo.setVisibility(View.GONE);
                        }

                        if (flag == 1) {
                            // When yread is 1, the submitted content is shown, the submit button
                            // is hidden and the submitted icon appears. Otherwise the button and
                            // the not-submitted icon are shown.
                            if (homeworkJson.getInt("yread") == 1) {
                                // getJSONObject throws if "submit" is missing, which aborts the
                                // rest of the rendering through the outer catch.
                                submitJson = jsonObject.getJSONObject("submit");
                                linHomeworkSubmit.setVisibility(View.VISIBLE);
                                buttonSubmit.setVisibility(View.GONE);
                                imgIsSubmit.setImageDrawable(getResources().getDrawable(R.drawable.icon_submited));
                                imgIsSubmit.setVisibility(View.VISIBLE);
                                textHomeworkSubmit.setText(submitJson.getString("content"));
                                //提交图片
                                String submitImg = submitJson.getString("img");
                                // Same comma splitting and preview handling as the assignment
                                // images, applied to the submitted images.
                                if (!"".equals(submitImg)) {
                                    final ArrayList<String> imagePaths = new ArrayList<>();
                                    String[] imgs = submitImg.split(",");
                                    for (String img : imgs) {
                                        imagePaths.add(img);
                                    }
                                    ImageAdapter imageAdapter = new ImageAdapter(imagePaths);
                                    gridViewSubmitImg.setAdapter(imageAdapter);
                                    gridViewSubmitImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                            PhotoPreviewIntent intent = new PhotoPreviewIntent(context);
                                            intent.setCurrentItem(i);
                                            intent.setPhotoPaths(imagePaths);
                                            intent.putExtra("type", false);
                                            intent.putExtra("state", true);
                                            startActivity(intent);
                                        }
                                    });
                                } else {
                                    gridViewSubmitImg.setVisibility(View.GONE);
                                }
                                //提交录音
                                String submitAudio = submitJson.getString("audio");
                                // Same path-and-duration pairing as the assignment audio, using
                                // the submission's own arrays.
                                if (!"".equals(submitAudio)) {
                                    final String[] paths = submitAudio.split(",");
                                    final ArrayList<String> durations = new ArrayList<>();
                                    String[] ds = submitJson.getString("duration").split(",");
                                    for (String s : ds) {
                                        durations.add(s);
                                    }
                                    AudioAdapter audioAdapter = new AudioAdapter(durations);
                                    gridViewSubmitVideo.setAdapter(audioAdapter);
                                    gridViewSubmitVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                                            if (mediaPlayer != null) {
                                                mediaPlayer.release();
                                                mediaPlayer = null;
                                            }
                                            mediaPlayer = new MediaPlayer();
                                            try {
                                                mediaPlayer.setDataSource(paths[i]);
                                                RecordingPlayer.play(context, mediaPlayer, i + 1);
                                            } catch (Exception e) {
                                                Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                } else {
                                    gridViewSubmitVideo.setVisibility(View.GONE);
                                }
                            } else {
                                buttonSubmit.setVisibility(View.VISIBLE);
                                imgIsSubmit.setImageDrawable(getResources().getDrawable(R.drawable.icon_not_submit));
                                imgIsSubmit.setVisibility(View.VISIBLE);
                            }
                            // Checked only inside the flag == 1 branch, so a remark is never shown
                            // when flag differs.
                            if (jsonObject.getInt("rflag") == 1) {
                                remarkJson = jsonObject.getJSONObject("remark");
                                linHomeworkRemark.setVisibility(View.VISIBLE);
                                textHomeworkRemark.setText(remarkJson.getString("content"));
                                String remarkAudio = remarkJson.getString("audio");
                                // An empty remark audio string hides only the remark audio grid;
                                // the remark text stays visible.
                                if (!"".equals(remarkAudio)) {
                                    final String[] paths = remarkAudio.split(",");
                                    final ArrayList<String> durations = new ArrayList<>();
                                    String[] ds = remarkJson.getString("duration").split(",");
                                    for (String s : ds) {
                                        durations.add(s);
                                    }
                                    AudioAdapter audioAdapter = new AudioAdapter(durations);
                                    gridViewRemarkVideo.setAdapter(audioAdapter);
                                    gridViewRemarkVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                                            if (mediaPlayer != null) {
                                                mediaPlayer.release();
                                                mediaPlayer = null;
                                            }
                                            mediaPlayer = new MediaPlayer();
                                            try {
                                                mediaPlayer.setDataSource(paths[i]);
                                                RecordingPlayer.play(context, mediaPlayer, i + 1);
                                            } catch (Exception e) {
                                                Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                } else {
                                    gridViewRemarkVideo.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                // Any network error or non-success status ends in this toast; the views keep their
                // previous contents.
                Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 图片适配器
     */
    private class ImageAdapter extends BaseAdapter {
        /**
         * Keeps the list reference it is given; the grid shows one cell per entry.
         */
        private ArrayList<String> imagePaths;
        private LayoutInflater inflater;

        /**
         * Uses the outer context field, so it must be built after onCreate has set it.
         */
        public ImageAdapter(ArrayList<String> imgs) {
            imagePaths = imgs;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public Object getItem(int i) {
            return getPath(i);
        }

        public String getPath(int i) {
            return imagePaths.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Inflates a cell only when the grid passes no recycled view. The holder is stored in the
         * view's tag so recycled cells skip findViewById.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ImageHolder holder = null;
            if (view == null) {
                holder = new ImageHolder();
                view = inflater.inflate(R.layout.item_grid_picture, viewGroup, false);
                holder.imageView = (ImageView) view.findViewById(R.id.imageView);
                view.setTag(holder);
            } else {
                holder = (ImageHolder) view.getTag();
            }

            String path = imagePaths.get(i);
            // Each path is loaded as a URL or file path. The same image serves as placeholder and
            // error image, center-cropped with a cross-fade. Loading into a recycled ImageView
            // makes Glide drop that view's earlier request.
            Glide.with(context).load(path)
                    .placeholder(R.mipmap.default_error).error(R.mipmap.default_error)
                    .centerCrop().crossFade()
                    .into(holder.imageView);
            return view;
        }

        class ImageHolder {
            private ImageView imageView;
        }
    }

    /**
     * 录音适配器
     */
    private class AudioAdapter extends BaseAdapter {

        /**
         * Holds only the duration strings to display; the playable paths live in the click
         * listeners.
         */
        private ArrayList<String> durations;
        private LayoutInflater inflater;

        /**
         * Like ImageAdapter, depends on the outer context field being set.
         */
        public AudioAdapter(ArrayList<String> d) {
            durations = d;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return durations.size();
        }

        @Override
        public Object getItem(int i) {
            return getDuration(i);
        }

        public String getDuration(int i) {
            return durations.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Uses the same recycling scheme as ImageAdapter, with a holder kept in the view tag.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            AudioHolder holder = null;
            if (view == null) {
                holder = new AudioHolder();
                view = inflater.inflate(R.layout.item_select_audio, viewGroup, false);
                holder.timeText = (TextView) view.findViewById(R.id.text_audio_time);
                view.setTag(holder);
            } else {
                holder = (AudioHolder) view.getTag();
            }
            // Appends a double prime mark, so a duration of "12" is shown as 12″.
            holder.timeText.setText(durations.get(i) + "″");
            return view;
        }

        class AudioHolder {
            TextView timeText;
        }
    }

    /**
     * 提交作业
     */
    @OnClick(R.id.button_submit)
    public void onViewClicked() {
        // While a service submission is running, a tap only shows a toast.
        if (canSubmit) {
            // Forwards the assignment id and the push flag, which defaults to false when absent.
            Intent intent = new Intent(context, HomeworkSubmitActivity.class);
            intent.putExtra("dnid", getIntent().getLongExtra("dnid", 0));
            intent.putExtra("isPush", getIntent().getBooleanExtra("isPush", false));
            // onActivityResult ignores this request code and branches on the result code alone.
            startActivityForResult(intent, 0);
        } else {
            Toast.makeText(context, "正在提交作业", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 copies the content and three path lists into a new intent, returns them
        // with code 15 and closes this screen. data is read without a null check.
        if (resultCode == 1) {
            Intent intent = new Intent();
            intent.putExtra("content", data.getStringExtra("content"));
            intent.putExtra("imagePaths",data.getStringArrayListExtra("imagePaths"));
            intent.putExtra("videoPaths",data.getStringArrayListExtra("videoPaths"));
            intent.putExtra("videoTimes",data.getStringArrayListExtra("videoTimes"));
            setResult(resultCodeSubmitted, intent);
            finish();
        } else if (resultCode == requestCodeSubmit) {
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

    public class SubmitReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any "setSubmit" broadcast re-enables submitting and refetches. The reload rebinds
            // the adapters and can switch the page to the submitted state.
            canSubmit = true;
            loadHomework();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the player, then unregisters the receiver registered in onCreate, before the
        // superclass teardown.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        unregisterReceiver(submitReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the analytics session for this screen; paired with the call in onResume.
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the analytics session each time the screen returns to the foreground.
        com.umeng.analytics.MobclickAgent.onResume(this);
    }
}
