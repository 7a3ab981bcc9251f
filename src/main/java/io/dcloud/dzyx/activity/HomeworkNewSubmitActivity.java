/*
 * Hosts an HTML page from the app's assets inside an AgentWeb view and lets the page drive native
 * features through a JsBridge object registered under the name "android". Page calls ask for
 * storage, camera or microphone permissions, open a photo picker or preview, record MP3 clips and
 * play them back. Results return to the page through quickCallJs with "setImg" and "record_list".
 * The activity keeps chosen image paths, recording paths and recording durations in three lists,
 * and release() returns them with the entered text as the activity result. Permission requests are
 * re-entered from onRequestPermissionsResult once every requested permission is granted.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.czt.mp3recorder.MP3Recorder;
import com.lidong.photopicker.SelectModel;
import com.lidong.photopicker.intent.PhotoPickerIntent;
import com.lidong.photopicker.intent.PhotoPreviewIntent;
import com.umeng.analytics.MobclickAgent;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.application.MyApplication;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.PrefUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

public class HomeworkNewSubmitActivity extends AppCompatActivity {

    //打开相册请求码
    private static final int REQUEST_PHOTO_PICK = 10;
    //打开相册预览请求码
    private static final int REQUEST_PHOTO_PREVIEW = 20;

    /**
     * If any one of these three build properties is present, isMiui returns true.
     */
    private static final String MIUI_VERSION_CODE_PROP = "ro.miui.ui.version.code";

    private static final String MIUI_VERSION_NAME_PROP = "ro.miui.ui.version.name";
    private static final String MIUI_STORAGE_PROP = "ro.miui.internal.storage";
    /**
     * Preference key under which isMiui caches its result, as "1" for true and "2" for false.
     */
    private static final java.lang.String MIUI_PREF_KEY = "miui";

    public static final String TAG = HomeworkNewSubmitActivity.class.getName();

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.lin_web)
    LinearLayout linWeb;

    private com.just.library.AgentWeb agentWeb;

    /**
     * Selected image paths. setImageList usually appends the placeholder "paizhao" as the last
     * entry and drops it once nine real paths are held.
     */
    private ArrayList<String> imagePaths = new ArrayList<String>();
    /**
     * Paths of finished MP3 recordings, matched index by index with the durations in videoTimes.
     */
    private ArrayList<String> videoPaths = new ArrayList<String>();
    private ArrayList<String> videoTimes = new ArrayList<String>();

    /**
     * Non-null only while a recording is running. startRecording returns early while it is set, so
     * only one recording runs at a time.
     */
    private MP3Recorder recorder = null;
    /**
     * Path of the current or most recent recording; stopSpeech reads it after the recorder stops.
     */
    private String recordPath;

    private MediaPlayer mediaPlayer;

    /**
     * Result code that release() uses when the launching intent carries isPush=true; otherwise it
     * returns 1.
     */
    private int pushResultCode = 20;

    private Context appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_release);
        // Binding must run before initViews, which uses the toolbar, toolbarTitle and linWeb
        // fields filled here.
        ButterKnife.bind(this);
        appContext = getApplicationContext();
        //添加到activity列表
        ActivityStack.getInstance().addActivity("HomeworkSubmit", this);
        initViews();
    }

    public void initViews() {
        toolbar.setTitle("");
        toolbarTitle.setText("作业详情");
        setSupportActionBar(toolbar);
        // The back-button layout is inflated only to be drawn into a drawable for the navigation
        // icon and is never attached to the window.
        View view = getLayoutInflater().inflate(R.layout.button_back, null);
        LinearLayout relCancel = (LinearLayout) view.findViewById(R.id.lin_back);
        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(relCancel, this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toolbar.setOnMenuItemClickListener(menuItemClickListener);

        // Loads the bundled student-submit page into linWeb, where it fills the parent in both
        // directions (-1 is MATCH_PARENT).
        agentWeb = com.just.library.AgentWeb.with(this)
                .setAgentWebParent(linWeb, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setIndicatorColor(this.getResources().getColor(R.color.font_orange))//设置进度条颜色
                .createAgentWeb()
                .ready()
                .go("file:///android_asset/homework_student_submit.html");

        if (agentWeb != null) {
            // Exposes JsBridge to page script as window.android; the page can call its methods
            // marked @JavascriptInterface.
            agentWeb.getJsInterfaceHolder().addJavaObject("android", new JsBridge());
        }
    }

    /**
     * 菜单监听事件
     */
    private Toolbar.OnMenuItemClickListener menuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_edit:
                    // The edit item hands control to the page's "feedback" function. Returning
                    // true marks every item as handled, including unknown ones.
                    agentWeb.getJsEntraceAccess().quickCallJs("feedback");
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    @SuppressLint("NewApi")
    private void requestImagePermission() {
        //先判断有没有权限 ，没有就在这里进行权限的申请
        if (!checkPermissionsGranted(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})) {
            Log.e(TAG, "READ permission IS NOT granted...");
            //一次请求多个权限, 如果有更多权限，可以继续在后面添加。
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 0);
        } else {
            Log.e(TAG, "READ permission is granted...");

            // The runtime permissions can be granted while checkAppOp still reports the camera op
            // as ignored. In that case the user is sent to a vendor permission editor screen for
            // this package.
            if (checkAppOp(appContext, "android:camera")) {
                Log.e(TAG, "READ permission is granted...");

                this.openPhotoPicker();
            } else {
                Toast.makeText(appContext, "去设置界面打开权限", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                ComponentName componentName = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                intent.setComponent(componentName);
                intent.putExtra("extra_pkgname", this.getPackageName());
                // If that editor activity is absent, startActivity throws and the exception is
                // only logged, so the user sees just the toast.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns false only when isMiui is true, the SDK is KitKat or later, and AppOpsManager
     * reports MODE_IGNORED for op. Any other mode, and any exception, yields true.
     */
    public static boolean checkAppOp(Context context, String op) {
        try {
            if (!isMiui() || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                return true;
            }
            AppOpsManager opsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int checkOp = opsManager.checkOp(op, Binder.getCallingUid(), context.getPackageName());
            if (checkOp == AppOpsManager.MODE_IGNORED) {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * [是否是Miui]
     *
     * @return true：是Miui， false：不是Miui
     */
    public static boolean isMiui() {
        // 先从 SharedPreference 读缓存，加快判断速度
        String flag = MyApplication.getSettings().getString(MIUI_PREF_KEY, null);
        // A cached value other than "1" or "2" falls through and is computed again.
        if (flag != null) {
            if ("1".equals(flag)) {
                return true;
            } else if ("2".equals(flag)) {
                return false;
            }
        }
        // If build.prop on the system partition can't be read, the method returns false without
        // caching, so the next call tries again.
        Properties prop = new Properties();
        FileInputStream in = null;
        try {
            in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            prop.load(in);
        } catch (IOException e1) {
            e1.printStackTrace();
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // For example, a build.prop that defines only the internal storage property still gives
        // true.
        boolean is = prop.getProperty(MIUI_VERSION_CODE_PROP, null) != null
                || prop.getProperty(MIUI_VERSION_NAME_PROP, null) != null
                || prop.getProperty(MIUI_STORAGE_PROP, null) != null;
        // 保存判定结果
        SharedPreferences.Editor editor = MyApplication.getSettings().edit();
        editor.putString(MIUI_PREF_KEY, is ? "1" : "2");
        // A failed commit() is retried once; if it still fails the flag is not stored and is
        // worked out again next time.
        if (!editor.commit()) {
            editor.commit();
        }
        return is;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        Log.e(TAG, "requestCode=" + requestCode + "; --->" + permissions.toString() + "; grantResult=" + grantResult.toString());
        //同意权限，执行后续操作
        switch (requestCode) {
            // Code 0 comes from requestImagePermission. An empty grantResult leaves ok true, so
            // the request method runs again and checks the permissions once more.
            case 0:
                boolean ok = true;
                for (int i : grantResult) {
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        ok = false;
                    }
                }
                if (ok) {
                    // The request method is re-entered instead of opening the picker directly, so
                    // the camera app-op check still runs.
                    this.requestImagePermission();
                } else {
                    Toast.makeText(appContext, "权限被拒绝无法选择图片", Toast.LENGTH_SHORT).show();
                }
                break;
            // Code 1 comes from requestAudioPermission and follows the same pattern before
            // recording starts.
            case 1:
                boolean ok1 = true;
                for (int i : grantResult) {
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        ok1 = false;
                    }
                }
                if (ok1) {
                    this.requestAudioPermission();
                } else {
                    Toast.makeText(appContext, "权限被拒绝无法录音", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Same flow as requestImagePermission, using request code 1 and the record-audio app-op.
     */
    @SuppressLint("NewApi")
    private void requestAudioPermission() {
        //先判断有没有权限 ，没有就在这里进行权限的申请
        if (!checkPermissionsGranted(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO})) {
            Log.e(TAG, "READ permission IS NOT granted...");
            //一次请求多个权限, 如果有更多权限，可以继续在后面添加。
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 1);
        } else {
            // The record_audio app-op is checked the same way as the camera op before recording
            // begins.
            if (checkAppOp(appContext, "android:record_audio")) {

                Log.e(TAG, "READ permission is granted...");
                this.startRecording();
            } else {
                Toast.makeText(appContext, "去设置界面打开权限", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                ComponentName componentName = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                intent.setComponent(componentName);
                intent.putExtra("extra_pkgname", this.getPackageName());
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The file name joins the stored "phone" preference and a timestamp. For example, phone "123"
     * and timestamp "456" give <external root>/123456.mp3. If preparing fails, this logs and
     * clears recorder.
     */
    private void startRecording() {
        // A second call during a recording is ignored, and the running recording continues.
        if (recorder != null) {
            return;
        }
        recordPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        recordPath += "/" + PrefUtils.getString(appContext, "phone") + CommonUtils.getTimestamp() + ".mp3";
        // The recorder writes straight to recordPath; stopSpeech later records this path in
        // videoPaths.
        recorder = new MP3Recorder(new File(recordPath));
        try {
            recorder.start();
        } catch (IOException e) {
            Log.e(TAG, "prepare() failed");
            recorder = null;
        }
    }

    private void openPhotoPicker() {
        // Multi-select with a camera tile and at most nine images. The current imagePaths are
        // passed so earlier picks stay selected.
        PhotoPickerIntent intent = new PhotoPickerIntent(appContext);
        intent.setSelectModel(SelectModel.MULTI);
        intent.setShowCarema(true);
        intent.setMaxTotal(9);
        intent.setSelectedPaths(imagePaths);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPreview", false);
        bundle.putBoolean("isSelectVideo", false);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_PHOTO_PICK);
    }

    private boolean checkPermissionsGranted(String[] permissions) {
        for (String permission : permissions) {
            // Returns false at the first permission that is not granted; an empty array counts as
            // all granted.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK and the custom result 101 are handled; any other result leaves imagePaths
        // unchanged.
        if (resultCode == RESULT_OK) {
            ArrayList<String> selectedPhoto = null;
            switch (requestCode) {
                case REQUEST_PHOTO_PICK:
                    // The picker returns the whole selection under "select_result", and
                    // setImageList replaces imagePaths with it rather than appending.
                    selectedPhoto = data.getStringArrayListExtra("select_result");
                    Log.d(TAG, "数量：" + selectedPhoto.size());
                    setImageList(selectedPhoto);

                    // The trailing "paizhao" entry is held back so that only real paths go to
                    // "setImg"; the list text looks like "[a, b]". A list holding only that entry
                    // sends an empty list. With nine real paths there is no trailing entry;
                    // those nine are sent as they are.
                    if (imagePaths.size() > 0 && "paizhao".equals(imagePaths.get(imagePaths.size() - 1))) {
                        imagePaths.remove(imagePaths.size() - 1);
                        agentWeb.getJsEntraceAccess().quickCallJs("setImg", imagePaths.toString());
                        imagePaths.add("paizhao");
                    } else if (imagePaths.size() == 9) {
                        agentWeb.getJsEntraceAccess().quickCallJs("setImg", imagePaths.toString());
                    }
                    break;
                case REQUEST_PHOTO_PREVIEW:
                    // The preview returns the list, possibly shortened, under "preview_result".
                    selectedPhoto = data.getStringArrayListExtra("preview_result");
                    setImageList(selectedPhoto);
                    // Example: when setImageList leaves [a, b, paizhao], subList(0, 2) sends "[a,
                    // b]" to the page.
                    if ("paizhao".equals(imagePaths.get(imagePaths.size() - 1))) {
                        agentWeb.getJsEntraceAccess().quickCallJs("setImg", imagePaths.subList(0, imagePaths.size() - 1).toString());
                    } else {
                        agentWeb.getJsEntraceAccess().quickCallJs("setImg", imagePaths.toString());
                    }
                    break;
            }
        } else if (resultCode == 101) {// 拍照结果
            // Result 101 carries one new photo path under "path". It is added to a copy of
            // imagePaths because setImageList clears imagePaths before copying from its argument.
            String filePath = data.getStringExtra("path");
            ArrayList<String> filelist = new ArrayList<String>();
            filelist.addAll(imagePaths);
            filelist.add(filePath);
            // Example: [a, paizhao] plus c gives the copy [a, paizhao, c], which setImageList
            // turns into [a, c, paizhao].
            this.setImageList(filelist);
            if ("paizhao".equals(imagePaths.get(imagePaths.size() - 1))) {
                agentWeb.getJsEntraceAccess().quickCallJs("setImg", imagePaths.subList(0, imagePaths.size() - 1).toString());
            } else {
                agentWeb.getJsEntraceAccess().quickCallJs("setImg", imagePaths.toString());
            }
        }
    }

    /**
     * Rebuilds imagePaths from filelist and changes filelist itself. The first "paizhao" is moved
     * to the end and dropped if that makes more than nine entries. Example: [a, paizhao, b]
     * becomes [a, b, paizhao], while nine real paths plus the placeholder make ten, so the
     * placeholder is removed and nine remain.
     */
    private void setImageList(ArrayList<String> filelist) {
        if (imagePaths != null && imagePaths.size() > 0) {
            imagePaths.clear();
        }

        if (filelist.contains("paizhao")) {
            filelist.remove("paizhao");
        }

        filelist.add("paizhao");

        if (filelist.size() > 9) {
            filelist.remove("paizhao");
        }

        imagePaths.addAll(filelist);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_classes_createmsg, menu);
        return true;
    }

    @Override
    protected void onPause() {
        // The AgentWeb page pauses and resumes along with the activity, and MobclickAgent is told
        // about each pause and resume for analytics.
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
        // Stops any recording still running. Its file is not added to videoPaths, because
        // stopSpeech never ran for it.
        super.onDestroy();
        if (recorder != null)
            recorder.stop();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The web view is torn down last, after the recorder and player are released.
        agentWeb.getWebLifeCycle().onDestroy();
    }

    /**
     * Methods the page script calls. Work that launches activities or shows UI is posted to the
     * main looper through handler. removeImg, removeVideo, getSpeech, stopSpeech and release run
     * directly on the calling thread.
     */
    public class JsBridge {
        private Handler handler;

        public JsBridge() {
            handler = new Handler(Looper.getMainLooper());
        }

        @JavascriptInterface
        public void getImg() {
            // Posted so the permission request and picker launch run on the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    requestImagePermission();
                }
            });
            // Logs the bridge's calling thread, not the main thread the posted runnable will use.
            Log.i("Info", "Thread:" + Thread.currentThread());
        }

        @JavascriptInterface
        public void getPhoto(final String position) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    PhotoPreviewIntent intent = new PhotoPreviewIntent(appContext);
                    // The page passes the tapped image index as a string. The preview gets the
                    // whole imagePaths list, including any trailing "paizhao" entry.
                    intent.setCurrentItem(Integer.parseInt(position));
                    intent.setPhotoPaths(imagePaths);
                    intent.putExtra("state", true);
                    startActivityForResult(intent, REQUEST_PHOTO_PREVIEW);
                }
            });
            Log.i("Info", "Thread:" + Thread.currentThread());
        }

        @JavascriptInterface
        public void play(final String position) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Any earlier player is released first, so only one clip plays at a time.
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }

                    mediaPlayer = new MediaPlayer();
                    try {
                        // position indexes videoPaths, and prepare() runs synchronously. Any
                        // failure, including a bad index or a non-numeric position, ends in the
                        // failure toast.
                        mediaPlayer.setDataSource(videoPaths.get(Integer.parseInt(position)));
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        // The toast counts from one, so position "0" shows recording 1.
                        int pos = Integer.parseInt(position) + 1;
                        Toast.makeText(appContext, "正在播放第" + pos + "段录音", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(appContext, "播放失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            Log.i("Info", "Thread:" + Thread.currentThread());
        }

        @JavascriptInterface
        public void removeImg(final String position) {
            // position is a string here, so the entry equal to it is removed by value. A string
            // that matches no entry leaves the list unchanged.
            imagePaths.remove(position);
            Log.i("Info", "Thread:" + Thread.currentThread());
        }

        @JavascriptInterface
        public void removeVideo(final String position) {
            // position is the recording's file path. Its index removes the paired duration and
            // path together, which keeps the two lists aligned.
            int index = videoPaths.indexOf(position);
            videoTimes.remove(index);
            videoPaths.remove(index);

            // The recording's file is also deleted from storage.
            File file = new File(position);
            if (file.isFile() && file.exists()) {
                file.delete();
            }
            Log.i("Info", "Thread:" + Thread.currentThread());
        }

        @JavascriptInterface
        public void getSpeech() {
            // Recording starts through the permission flow; if permissions are missing, it starts
            // later from onRequestPermissionsResult.
            requestAudioPermission();

            Log.i("Info", "Thread:" + Thread.currentThread());
        }

        /**
         * Does nothing without a recorder created by startRecording. videoPaths and videoTimes grow together,
         * so entry i of each describes the same recording.
         */
        @JavascriptInterface
        public void stopSpeech(final String duration) {
            if (recorder == null) {
                return;
            }
            // duration comes from the page and is stored exactly as given.
            recorder.stop();
            recorder = null;
            videoPaths.add(recordPath);
            videoTimes.add(duration);
            // Sends the new file path to the page's record_list function.
            agentWeb.getJsEntraceAccess().quickCallJs("record_list", recordPath);
            Log.i("Info", "Thread:" + Thread.currentThread());
        }

        @JavascriptInterface
        public void release(final String content) {
            // Null or empty content keeps the activity open and shows a toast.
            if (content != null && !"".equals(content)) {
                Intent intent = new Intent();
                intent.putExtra("content", content);
                // The three lists go back as extras, and imagePaths may still end with the
                // "paizhao" placeholder.
                intent.putExtra("imagePaths", imagePaths);
                intent.putExtra("videoPaths", videoPaths);
                intent.putExtra("videoTimes", videoTimes);
                if (getIntent().getBooleanExtra("isPush", false)) {
                    setResult(pushResultCode, intent);
                } else {
                    setResult(1, intent);
                }
                finish();
                Log.i("Info", "Thread:" + Thread.currentThread());
            } else {
                Toast.makeText(appContext, "请输入作业内容", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
