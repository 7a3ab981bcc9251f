/*
 * Shows an already submitted homework in a local HTML page, fed from a JSON string passed in the
 * "object" extra. parseIntentData splits it into homework, submission and remark objects, which
 * the page pulls through SubmittedJsBridge.getData. The page can also ask for one audio clip or
 * image, by index, from the comma-separated lists inside those objects. Bridge work is posted to
 * the main thread, and the one MediaPlayer is released on back, navigation and destroy.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.just.library.AgentWeb;
import com.lidong.photopicker.intent.PhotoPreviewIntent;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.RecordingPlayer;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkSubmittedActivity extends AppCompatActivity {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.lin_web_submitted)
    LinearLayout linWebSubmitted;

    private Context appContext;
    private AgentWeb agentWeb;
    private JSONObject submitData;
    private JSONObject homeworkData;
    private JSONObject remarkData;
    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_submitted);
        ButterKnife.bind(this);

        appContext = getApplicationContext();
        ActivityStack.getInstance().addActivity("HomeworkSubmitted",this);

        initView();
        // Runs after initView, but getData's posted runnable cannot run before onCreate returns on
        // the main thread, so the data is parsed by then.
        parseIntentData();
    }

    /**
     * 初始化布局
     */
    public void initView() {
        toolbar.setTitle("");
        toolbarTitle.setText("作业详情");
        setSupportActionBar(toolbar);

        LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.button_back, null).findViewById(R.id.lin_back);
        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(linearLayout, this));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nulled after release so onDestroy does not release the same player again.
                if (mediaPlayer != null){
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                finish();
            }
        });

        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(linWebSubmitted, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT)) // 设置父控件
                .useDefaultIndicator()
                .setIndicatorColor(getResources().getColor(R.color.font_orange))
                .createAgentWeb()
                .ready()
                .go("file:///android_asset/homework_ysubmit.html");


        //获取js通信对象（传递js执行的任务）
        if (agentWeb != null) {
            agentWeb.getJsInterfaceHolder().addJavaObject("android", new SubmittedJsBridge());
        }
    }

    /**
     * 点击返回事件
     */
    @Override
    public void onBackPressed() {
        if (mediaPlayer != null){
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (mediaPlayer != null){
            mediaPlayer.release();
            mediaPlayer = null;
        }
        agentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }

    //解析intent中的作业数据
    private void parseIntentData() {
        try {
            JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("object"));
            // The objects are kept only when "s" is 1; otherwise all three stay null and getData
            // sends nothing. A missing key stops parsing partway, e.g. no "remark" leaves submit
            // and homework set but remark null.
            if (jsonObject.getInt("s") == 1) {
                submitData = jsonObject.getJSONObject("submit");
                homeworkData = jsonObject.getJSONObject("homework");
                remarkData = jsonObject.getJSONObject("remark");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public class SubmittedJsBridge {

        //主线程句柄
        private Handler handler = new Handler(Looper.getMainLooper());

        //将作业数据传递给页面
        @JavascriptInterface
        public void getData() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // All three objects must be present before anything is sent to the page.
                    if (homeworkData == null || submitData == null || remarkData == null) {
                        return;
                    }
                    // The page's content() receives the three objects as JSON strings, in the
                    // order homework, submission, remark.
                    agentWeb.getJsEntraceAccess().quickCallJs("content",homeworkData.toString(),submitData.toString(),remarkData.toString());
                }
            });
            Log.i("Info", "Thread:" + Thread.currentThread());
        }

        //播放录音
        @JavascriptInterface
        public void play(final String url, final int params) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mediaPlayer != null){
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    mediaPlayer = new MediaPlayer();
                    try {
                        String[] videoUrls;
                        // params picks the source: 1 homework, 2 submission, any other value
                        // remark. For example, audio "a.mp3,b.mp3" with url "1" plays b.mp3 as
                        // section 2.
                        if (params == 1){
                            videoUrls = homeworkData.getString("audio").split(",");
                        } else if (params == 2){
                            videoUrls = submitData.getString("audio").split(",");
                        } else {
                            videoUrls = remarkData.getString("audio").split(",");
                        }
                        int playSection = Integer.parseInt(url);

                        mediaPlayer.setDataSource(videoUrls[playSection]);
                        final int s = playSection + 1;
                        // RecordingPlayer.play gets the player with its source already set and the
                        // one-based section number.
                        RecordingPlayer.play(appContext, mediaPlayer, s);
                    }catch (Exception e){
                        // Any failure, such as a null data object, a missing "audio" key, an
                        // unparsable url or an index past the list, ends in this toast.
                        Toast.makeText(appContext, "播放失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            Log.i("Info", "Thread:" + Thread.currentThread());
        }

        @JavascriptInterface
        public void getPhoto(final String url, final int params) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ArrayList<String> imgUrls = new ArrayList<>();
                        String[] urls;
                        // params 1 reads homework images and any other value reads the
                        // submission's, so remark images cannot be opened here.
                        if (params == 1){
                            urls = homeworkData.getString("img").split(",");
                        } else {
                            urls = submitData.getString("img").split(",");
                        }
                        for (String imgUrl:urls) {
                            imgUrls.add(imgUrl);
                        }

                        PhotoPreviewIntent intent = new PhotoPreviewIntent(appContext);
                        intent.setCurrentItem(Integer.parseInt(url));
                        intent.setPhotoPaths(imgUrls);
                        intent.putExtra("type",false);
                        intent.putExtra("state",true);
                        // Opened without a result, since nothing here is edited; only JSON errors
                        // are caught in this method.
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            Log.i("Info", "Thread:" + Thread.currentThread());
        }
    }
}
