/*
 * Hosts a bundled HTML page in an AgentWeb view where a teacher reviews one submitted homework and
 * records spoken remarks. onCreate builds the page and registers RemarkJsBridge under the name
 * "android", then parseIntent fills submitJson and userJson from the "object" extra, which the
 * page later fetches through getData. Recording runs getSpeech, then checkRecordPermission, then
 * startRecording, and stopSpeech appends the mp3 path and its time to videoPaths and videoTimes
 * together, so index i of one list belongs to index i of the other. release hands the comment,
 * "dhsid" and both lists back as the result and finishes. The one mediaPlayer field is released
 * before each new playback and on back, navigation, release and destroy.
 */
package io.dcloud.dzyx.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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

import com.czt.mp3recorder.MP3Recorder;
import com.just.library.AgentWeb;
import com.lidong.photopicker.intent.PhotoPreviewIntent;
import com.umeng.analytics.MobclickAgent;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.application.MyApplication;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.PrefUtils;
import io.dcloud.dzyx.util.RecordingPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkRemarkActivity extends AppCompatActivity {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.lin_web)
    LinearLayout linWeb;

    /**
     * Filled by parseIntent from the "submit" object; its "audio" and "img" strings are
     * comma-separated lists the page addresses by zero-based index, and its "dhsid" goes back in
     * release's result.
     */
    private JSONObject submitJson;
    private JSONObject userJson;

    private Context appContext;

    public static final String TAG = HomeworkRemarkActivity.class.getName();
    /**
     * Local mp3 paths recorded on this screen, in recording order; stopSpeech and removeVideo
     * change it only together with videoTimes at the same index.
     */
    private ArrayList<String> videoPaths = new ArrayList<String>();
    /**
     * Time strings supplied by the page, one per entry of videoPaths at the same position.
     */
    private ArrayList<String> videoTimes = new ArrayList<String>();

    private AgentWeb agentWeb;

    /**
     * Non-null only while a recording runs: startRecording will not start a second one, and
     * stopSpeech and a failed start set it back to null.
     */
    private MP3Recorder recorder = null;
    /**
     * Path of the latest recording, read by stopSpeech when it adds the entry.
     */
    private String recordPath;
    /**
     * One player for all playback; play releases the previous instance first, so only one clip
     * sounds at a time.
     */
    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_release);
        ButterKnife.bind(this);
        appContext = getApplicationContext();
        ActivityStack.getInstance().addActivity("HomeworkRemark", this);

        // initView runs before parseIntent, yet getData still sees the parsed JSON: its work is
        // posted to the main looper and cannot run until onCreate has returned.
        initView();
        parseIntent();
    }

    public void initView() {
        toolbar.setTitle("");
        toolbarTitle.setText("作业详情");
        setSupportActionBar(toolbar);
        // The back-button layout is inflated only to be rendered into a drawable for the
        // navigation icon; it is never added to the window.
        View view = getLayoutInflater().inflate(R.layout.button_back, null);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.lin_back);
        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(linearLayout, this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player is released here as well as in onBackPressed, because the toolbar
                // arrow does not go through onBackPressed.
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
                .go("file:///android_asset/homework_teacher.html");
        // 注册被JS调用的Java类
        if (null != agentWeb) {
            // Page script reaches the bridge as window.android; on current Android versions only
            // its @JavascriptInterface methods are callable.
            agentWeb.getJsInterfaceHolder().addJavaObject("android", new RemarkJsBridge());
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
     * Expects a JSON string with "submit" and "user" objects; a JSONException is only logged and
     * leaves any field it did not reach null.
     */
    private void parseIntent() {
        try {
            JSONObject resJson = new JSONObject(getIntent().getStringExtra("object"));
            submitJson = resJson.getJSONObject("submit");
            userJson = resJson.getJSONObject("user");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 检查录音读写权限
     */
    @SuppressLint("NewApi")
    private void checkRecordPermission() {
        // Both permissions are needed because the mp3 is written to the external storage root;
        // request code 1 is handled in onRequestPermissionsResult, which calls back into this
        // method.
        if (!hasPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO})) {
            Log.e(TAG, "READ permission IS NOT granted...");
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 1);
        } else {
            // A runtime grant can still be overridden by an app-op; isAppOpAllowed reports false
            // when recording is set to ignored.
            if (isAppOpAllowed(appContext, AppOpsManager.OPSTR_RECORD_AUDIO)) {
                Log.e(TAG, "READ permission is granted...");
                startRecording();
            } else {
                Toast.makeText(this.appContext, "去设置界面打开权限", 0).show();
                // Otherwise a vendor permission-editor screen for this package is opened; if no
                // such activity exists, startActivity throws, the exception is logged and only the
                // toast remains.
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity"));
                intent.putExtra("extra_pkgname", this.getPackageName());
                try {
                    this.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean hasPermissions(String[] permissions) {
        // Stops at the first permission not granted; an empty array gives true.
        for (String r : permissions) {
            int result = ContextCompat.checkSelfPermission(this, r);
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断app是否获得了权限（仅在MIUI上检查，被忽略时返回false）
     *
     * @param op      权限值
     */
    public static boolean isAppOpAllowed(Context context, String op) {
        // Only the MODE_IGNORED result gives false; an older SDK, a false isMiui, any other mode
        // or an exception all give true.
        try {
            if (isMiui() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                // Called on the main thread outside a binder transaction, Binder.getCallingUid()
                // returns this app's own uid.
                if (manager.checkOp(op, Binder.getCallingUid(), context.getPackageName()) == AppOpsManager.MODE_IGNORED) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public static boolean isMiui() {
        // The result is cached under MIUI_PREF_KEY as "1" (true) or "2" (false); any other or
        // missing value falls through to reading the system properties.
        SharedPreferences pre = MyApplication.getSettings();
        String name = pre.getString(MIUI_PREF_KEY, null);
        if (name != null) {
            if ("1".equals(name)) {
                return true;
            } else if ("2".equals(name)) {
                return false;
            }
        }
        Properties props = new Properties();
        FileInputStream in = null;
        try {
            in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            props.load(in);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Any one of the three keys being present is enough.
        boolean isMiui = props.getProperty(MIUI_UI_VERSION_CODE_PROP, null) != null
                || props.getProperty(MIUI_UI_VERSION_NAME_PROP, null) != null
                || props.getProperty(MIUI_INTERNAL_STORAGE_PROP, null) != null;
        SharedPreferences.Editor editor = pre.edit();
        editor.putString(MIUI_PREF_KEY, isMiui ? "1" : "2");
        // commit() is synchronous and returns false when the write fails. The write is retried
        // once; if it still fails the result is not cached and is read again next time.
        if (!editor.commit()) {
            editor.commit();
        }
        return isMiui;
    }

    private static final String MIUI_UI_VERSION_CODE_PROP = "ro.miui.ui.version.code";
    private static final String MIUI_UI_VERSION_NAME_PROP = "ro.miui.ui.version.name";
    private static final String MIUI_INTERNAL_STORAGE_PROP = "ro.miui.internal.storage";
    private static final String MIUI_PREF_KEY = "miui";

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        // Arrays print only their type and identity hash here, not their contents.
        Log.e(TAG, "requestCode=" + requestCode + "; --->" + permissions.toString() + "; grantResult=" + grantResults.toString());
        switch (requestCode) {
            case 1:
                // An empty grantResults, as when the request is interrupted, leaves flag true;
                // re-entering checkRecordPermission then simply asks again if a permission is
                // still missing.
                boolean flag = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        flag = false;
                        break;
                    }
                }
                if (flag) {
                    // Going back through checkRecordPermission rather than startRecording keeps
                    // the app-op check in the path.
                    checkRecordPermission();
                } else {
                    Toast.makeText(appContext, "权限被拒绝无法录音", 0).show();
                }
                break;
        }
    }

    /**
     * 开始录音
     */
    private void startRecording() {
        // A second getSpeech while recording is ignored.
        if (null != recorder) {
            return;
        }
        recordPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The name is the "phone" preference followed by the timestamp: with phone "p" and
        // timestamp "t" the file is "<external root>/pt.mp3".
        recordPath = recordPath + "/" + PrefUtils.getString(appContext, "phone") + CommonUtils.getTimestamp() + ".mp3";
        recorder = new MP3Recorder(new File(recordPath));
        try {
            recorder.start();
        } catch (IOException e) {
            Log.e(TAG, "prepare() failed");
            // Resetting to null lets a later getSpeech try again; stopSpeech then returns without
            // adding a path.
            recorder = null;
        }
    }

    /**
     * 负责H5调用Android
     */
    public class RemarkJsBridge {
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
                    agentWeb.getJsEntraceAccess().quickCallJs("content", submitJson.toString(), userJson.toString());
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
                    if (1 == flag) {
                        try {
                            // With "audio" = "a.mp3,b.mp3" and str "1" the source is b.mp3 and s
                            // is 2; a bad or out-of-range index throws and ends in the failure
                            // toast.
                            String[] audios = submitJson.getString("audio").split(",");
                            mediaPlayer.setDataSource(audios[Integer.parseInt(str)]);
                            final int s = Integer.parseInt(str) + 1;
                            // The URL is prepared in the background, so the page is not held up.
                            RecordingPlayer.play(appContext, mediaPlayer, s);
                        } catch (Exception e) {
                            Toast.makeText(appContext, "播放失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        try {
                            mediaPlayer.setDataSource(videoPaths.get(Integer.parseInt(str)));
                            // Local files are prepared synchronously and started at once; str "0"
                            // shows the toast for clip 1.
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                            int s = Integer.parseInt(str) + 1;
                            Toast.makeText(appContext, "正在播放第" + s + "段录音", Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            Toast.makeText(appContext, "播放失败", Toast.LENGTH_SHORT).show();
                        }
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
                        // Every comma-separated "img" entry becomes one preview page, and str
                        // picks the page that opens first.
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

        /**
         * 删除对应录音
         */
        @JavascriptInterface
        public void removeVideo(final String str) {
            // str is a path this screen sent to the page through "record_list"; the same index is
            // removed from both lists to keep them paired, and only then is the file deleted.
            final int index = videoPaths.indexOf(str);
            videoTimes.remove(index);
            videoPaths.remove(index);
            File file = new File(str);
            // Deletion is attempted only for an existing regular file.
            if (file.isFile() && file.exists()) {
                file.delete();
            }
            Log.i("Info", "Thread:" + Thread.currentThread());
        }

        /**
         * 开始录音
         */
        @JavascriptInterface
        public void getSpeech() {
            // Runs on the bridge thread; the permission dialog or settings screen may open from
            // here.
            checkRecordPermission();
            Log.i("Info", "Thread:" + Thread.currentThread());
        }

        /**
         * 停止录音
         */
        @JavascriptInterface
        public void stopSpeech(final String time) {
            // Does nothing without a recording started by getSpeech, since recorder is null
            // otherwise. The path is then sent to the page's "record_list" function, and the page
            // later passes it to play or removeVideo.
            if (null == recorder) {
                return;
            }
            recorder.stop();
            recorder = null;
            // Path and time are appended together so they share an index.
            videoPaths.add(recordPath);
            videoTimes.add(time);
            agentWeb.getJsEntraceAccess().quickCallJs("record_list", recordPath);
            Log.i("Info", "Thread:" + Thread.currentThread());
        }

        /**
         * 返回评语和录音并关闭页面
         */
        @JavascriptInterface
        public void release(final String str) {
            // A null or empty comment only shows a toast, and the screen stays open.
            if (null == str || "".equals(str)) {
                Toast.makeText(appContext, "请输入作业评语", Toast.LENGTH_SHORT).show();
            } else {
                if (null != mediaPlayer) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                Intent intent = new Intent();
                intent.putExtra("content", str);
                try {
                    // If "dhsid" is missing or not a number, the error is logged and the result
                    // goes out without that extra.
                    intent.putExtra("dhsid", submitJson.getLong("dhsid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The ArrayLists go into the intent as serializable extras alongside "content" and
                // "dhsid", under result code 1.
                intent.putExtra("videoPaths", videoPaths);
                intent.putExtra("videoTimes", videoTimes);
                setResult(1, intent);
                finish();
                Log.i("Info", "Thread:" + Thread.currentThread());
            }
        }
    }

    @Override
    protected void onPause() {
        // Forwards the pause to the WebView and ends the MobclickAgent session; onResume below
        // mirrors it.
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
        super.onDestroy();
        // A recording still running is stopped so the file is closed; its path is not added to the
        // lists.
        if (null != recorder)
            recorder.stop();
        if (null != mediaPlayer) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        agentWeb.getWebLifeCycle().onDestroy();
    }
}
