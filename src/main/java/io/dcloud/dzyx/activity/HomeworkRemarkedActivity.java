/*
 * Read-only counterpart for a homework that already has a remark: it loads a different bundled
 * page, registers RemarkedJsBridge as "android", and parses "submit", "user" and "remark" objects
 * from the "object" extra. The page pulls all three through getData, plays audio by index from
 * either the submission or the remark, and opens the submission's images in a preview. Nothing is
 * recorded and no result is returned. The single mediaPlayer is released before each new playback
 * and on back, navigation and destroy.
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
import com.umeng.analytics.MobclickAgent;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.RecordingPlayer;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkRemarkedActivity extends AppCompatActivity {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.lin_web)
    LinearLayout linWeb;

    private AgentWeb agentWeb;
    private JSONObject submitJson;
    private JSONObject userJson;
    /**
     * The teacher's existing remark; its "audio" string is a comma-separated list like the
     * submission's.
     */
    private JSONObject remarkJson;
    private MediaPlayer mediaPlayer;

    private Context appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_release);
        ButterKnife.bind(this);
        appContext = getApplicationContext();
        ActivityStack.getInstance().addActivity("HomeworkRemarked", this);

        // getData posts to the main looper, so it runs only after onCreate, and so after
        // parseIntent, has returned.
        initView();
        parseIntent();
    }

    // 初始化WebView
    public void initView() {
        toolbar.setTitle("");
        toolbarTitle.setText("作业详情");
        setSupportActionBar(toolbar);
        View view = getLayoutInflater().inflate(R.layout.button_back, null);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.lin_back);
        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(linearLayout, this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needed here too, since the toolbar arrow does not go through onBackPressed.
                if (null != mediaPlayer) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                finish();
            }
        });
        // 初始化H5框架
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(linWeb, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setIndicatorColor(getResources().getColor(R.color.font_orange))
                .createAgentWeb()
                .ready()
                .go("file:///android_asset/home_teacher_submit.html");
        // 注册被JS调用的Java类
        if (null != agentWeb) {
            // Exposes the bridge to page script as window.android.
            agentWeb.getJsInterfaceHolder().addJavaObject("android", new RemarkedJsBridge());
        }
    }

    @Override
    public void onBackPressed() {
        if (null != mediaPlayer) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onBackPressed();
    }

    /**
     * A JSONException is only logged; any of the three fields not yet reached stays null.
     */
    private void parseIntent() {
        try {
            JSONObject resJson = new JSONObject(getIntent().getStringExtra("object"));
            submitJson = resJson.getJSONObject("submit");
            userJson = resJson.getJSONObject("user");
            remarkJson = resJson.getJSONObject("remark");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 负责H5调用Android
     */
    public class RemarkedJsBridge {
        /**
         * Called on the WebView's bridge thread; each method posts its work to the main thread
         * through mainHandler.
         */
        private Handler mainHandler = new Handler(Looper.getMainLooper());

        /**
         * H5获取作业信息
         */
        @JavascriptInterface
        public void getData() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // post运行在主线程
                    agentWeb.getJsEntraceAccess().quickCallJs("content", submitJson.toString(), userJson.toString(), remarkJson.toString());
                }
            });
            Log.i("Info", "Thread:" + Thread.currentThread());
        }

        /**
         * 播放对应录音
         */
        @JavascriptInterface
        public void play(final String str, final int flag) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != mediaPlayer) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    mediaPlayer = new MediaPlayer();
                    try {
                        // With a remark "audio" of "r1.mp3,r2.mp3", flag 0 and str "0", r1.mp3
                        // plays and s is 1; a bad index or a missing key ends in the failure
                        // toast.
                        String[] audios = (flag == 1) ? submitJson.getString("audio").split(",") : remarkJson.getString("audio").split(",");
                        mediaPlayer.setDataSource(audios[Integer.parseInt(str)]);
                        final int s = Integer.parseInt(str) + 1;
                        RecordingPlayer.play(appContext, mediaPlayer, s);
                    } catch (Exception e) {
                        Toast.makeText(appContext, "播放失败", Toast.LENGTH_SHORT).show();
                    }

                }
            });
            Log.i("Info", "Thread:" + Thread.currentThread());
        }

        /**
         * 查看对应图片
         */
        @JavascriptInterface
        public void getPhoto(final String str) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ArrayList<String> urlList = new ArrayList<>();
                        // Only the submission's images are previewed, starting at index str.
                        for (String url : submitJson.getString("img").split(",")) {
                            urlList.add(url);
                        }
                        PhotoPreviewIntent previewIntent = new PhotoPreviewIntent(appContext);
                        previewIntent.setCurrentItem(Integer.parseInt(str));
                        previewIntent.setPhotoPaths(urlList);
                        previewIntent.putExtra("type", false);
                        previewIntent.putExtra("state", true);
                        startActivity(previewIntent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            Log.i("Info", "Thread:" + Thread.currentThread());
        }

    }

    @Override
    protected void onPause() {
        agentWeb.getWebLifeCycle().onPause();
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        agentWeb.getWebLifeCycle().onResume();
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The player is released before the WebView is destroyed and before super.onDestroy.
        if (null != mediaPlayer) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        agentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }
}
