/*
 * Hosts a local HTML page where a student fills in a homework submission, and lets that page drive
 * native work through a JavaScript bridge: picking and previewing up to nine photos, recording and
 * replaying MP3 clips, and handing the finished submission back to the caller. Page calls arrive
 * on SubmitJsBridge, which posts UI work to the main thread. Photo and recording requests go
 * through the permission helpers before openPhotoPicker or startRecording runs. Picker and preview
 * results come back in onActivityResult, are normalised by updateImagePaths and pushed to the page
 * through setImg. imagePaths, videoPaths and videoTimes are shared between the bridge and the
 * activity and are returned in release's result intent.
 */
package io.dcloud.dzyx.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.just.library.AgentWeb;
import com.lidong.photopicker.SelectModel;
import com.lidong.photopicker.intent.PhotoPickerIntent;
import com.lidong.photopicker.intent.PhotoPreviewIntent;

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

public class HomeworkSubmitActivity extends AppCompatActivity {

    public static final String TAG = HomeworkSubmitActivity.class.getName();
    /**
     * Request codes for startActivityForResult, checked in onActivityResult; the permission
     * request codes 0 and 1 used below are a separate set.
     */
    private static final int REQUEST_PICK_PHOTO = 10;
    private static final int REQUEST_PREVIEW_PHOTO = 20;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.lin_web)
    LinearLayout linWeb;

    /**
     * Build property keys read by isMiui from the system build.prop; the device is flagged if any
     * one of the three is present.
     */
    private static final String MIUI_VERSION_CODE_KEY = "ro.miui.ui.version.code";
    private static final String MIUI_VERSION_NAME_KEY = "ro.miui.ui.version.name";
    private static final String MIUI_STORAGE_KEY = "ro.miui.internal.storage";
    /**
     * Settings key under which isMiui caches its answer as "1" for true or "2" for false.
     */
    private static final String MIUI_FLAG_KEY = "miui";

    private Context appContext;
    private AgentWeb agentWeb;
    /**
     * Selected photo paths, plus a trailing "paizhao" entry whenever fewer than nine photos are
     * held; the same list is handed to the picker and the preview screen.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * videoPaths and videoTimes are parallel lists: index i of each describes the same recording,
     * so stopSpeech appends to both and removeVideo removes the same index from both.
     */
    private ArrayList<String> videoPaths = new ArrayList<>();
    private ArrayList<String> videoTimes = new ArrayList<>();
    /**
     * Non-null only while a recording is running; startRecording uses this to refuse a second
     * start and stopSpeech to ignore a stop with nothing running.
     */
    private MP3Recorder recorder = null;
    private String recordPath;
    private MediaPlayer mediaPlayer;

    /**
     * Result code that release sets when the activity was started with "isPush" true; otherwise it
     * sets 1.
     */
    private int pushResultCode = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_release);
        ButterKnife.bind(this);

        appContext = getApplicationContext();
        ActivityStack.getInstance().addActivity("HomeworkSubmit", this);

        initView();
    }

    /**
     * 初始化布局
     */
    public void initView() {
        toolbar.setTitle("");
        toolbarTitle.setText("作业详情");
        setSupportActionBar(toolbar);

        // The toolbar needs a drawable for its navigation icon, so the inflated back-button layout
        // is rendered into one.
        LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.button_back, null).findViewById(R.id.lin_back);
        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(linearLayout, this));
        // 设置返回事件
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //设置右上角的填充菜单
        toolbar.setOnMenuItemClickListener(menuItemListener);

        // Loads the submission page from the app's assets into linWeb, filling it, with a progress
        // indicator in the orange theme colour.
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(linWeb, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT)) // 设置父控件
                .useDefaultIndicator()
                .setIndicatorColor(getResources().getColor(R.color.font_orange))
                .createAgentWeb()
                .ready()
                .go("file:///android_asset/homework_student_submit.html");

        //获取js通信对象（传递js执行的任务）
        if (agentWeb != null) {
            // Registers the bridge under the name "android", so page script calls these methods as
            // android.getImg(), android.release(...) and so on.
            agentWeb.getJsInterfaceHolder().addJavaObject("android", new SubmitJsBridge());
        }
    }

    /**
     * android M 以后安装权限校验
     */
    @SuppressLint("NewApi")
    private void requestPhotoPermission() {
        // Both storage read and camera must be granted; if not, they are requested with code 0 and
        // onRequestPermissionsResult calls this method again after a grant, so the check runs a
        // second time and then continues below.
        if (!hasPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})) {
            //应用没有需要的权限
            Log.e(TAG, "READ permission IS NOT granted...");
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA }, 0);
        } else {
            //有权限 做相应的操作
            Log.e(TAG, "READ permission is granted...");
            // A runtime grant can still be blocked by an app-op; only when checkAppOp reports that
            // does the user get the toast and the vendor permission editor instead of the picker.
            if (HomeworkSubmitActivity.checkAppOp(appContext,AppOpsManager.OPSTR_CAMERA)) {
                Log.e(TAG, "READ permission is granted...");
                openPhotoPicker();
            } else {
                Toast.makeText(appContext, "去设置界面打开权限", Toast.LENGTH_SHORT).show();
                // The editor is addressed by explicit component; if it cannot be started the
                // exception is only logged, so the user sees just the toast.
                Intent intent=new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.setComponent(new ComponentName("com.miui.securitycenter",
                        "com.miui.permcenter.permissions.AppPermissionsEditorActivity"));
                intent.putExtra("extra_pkgname",getPackageName());
                try{
                    startActivity(intent);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 通过判定是否开启权限
     */
    public static boolean checkAppOp(Context context, String op) {
        // Returns false only when isMiui is true, the API level is 19 or higher, and checkOp
        // returns 1 (AppOpsManager.MODE_IGNORED); every other path, including any exception,
        // returns true.
        try {
            if(!isMiui()){
                return true;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                // Called outside an incoming binder transaction, Binder.getCallingUid returns this
                // process's own uid, so the op is checked for this app.
                int result = appOpsManager.checkOp(op, Binder.getCallingUid(), context.getPackageName());
                return result == 1? false :true;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 判断是否miui
     */
    public static boolean isMiui() {
        // A cached "1" or "2" answers at once; a missing or any other stored value falls through
        // to reading build.prop.
        final String miuiFlag = MyApplication.getSettings().getString(MIUI_FLAG_KEY, null);
        if (miuiFlag != null) {
            if ("1".equals(miuiFlag)) {
                return true;
            } else if ("2".equals(miuiFlag)) {
                return false;
            }
        }
        final Properties properties = new Properties();
        FileInputStream fis = null;
        try {
            // Reads build.prop from the system root directory; if it cannot be read the method
            // returns false without caching, so the next call tries again.
            fis = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            properties.load(fis);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Only the presence of a key matters, not its value; for example a file holding just the
        // version name key still counts as flagged.
        boolean isMiui = properties.getProperty(MIUI_VERSION_CODE_KEY, null) != null
                || properties.getProperty(MIUI_VERSION_NAME_KEY, null) != null
                || properties.getProperty(MIUI_STORAGE_KEY, null) != null;

        SharedPreferences.Editor editor = MyApplication.getSettings().edit();

        editor.putString(MIUI_FLAG_KEY, isMiui ? "1" : "2");
        // A failed commit is retried once; if it still fails the flag is not cached and is worked
        // out again next time.
        if (!editor.commit()) {
            // 提交失败时重试
            editor.commit();
        }
        return isMiui;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The flag starts true, so an empty grantResults array is treated as all granted and the
        // request method runs again.
        boolean canUsePermission = true;
        Log.e(TAG, "requestCode=" + requestCode + "; --->" + permissions.toString()+ "; grantResult=" + grantResults.toString());
        switch (requestCode) {
            // Code 0 comes from requestPhotoPermission; calling it again after a grant re-checks
            // the permissions and, if all are held, goes on to the picker.
            case 0:
                for (int value : grantResults) {
                    if (value != PackageManager.PERMISSION_GRANTED) {
                        canUsePermission = false;
                        break;
                    }
                }
                if (canUsePermission) {
                    requestPhotoPermission();
                } else {
                    Toast.makeText(appContext, "权限被拒绝无法选择图片", Toast.LENGTH_SHORT).show();
                }
                break;
            // Code 1 comes from requestRecordPermission; after a grant it is re-entered and starts
            // the recording.
            case 1:
                for (int value : grantResults) {
                    if (value != PackageManager.PERMISSION_GRANTED) {
                        canUsePermission = false;
                        break;
                    }
                }
                if (canUsePermission) {
                    requestRecordPermission();
                } else {
                    Toast.makeText(appContext, "权限被拒绝无法录音", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 请求录音权限
     */
    @SuppressLint("NewApi")
    private void requestRecordPermission() {

        // Write storage is needed as well as record audio because the MP3 is written to the
        // external storage root.
        if (!hasPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO})) {
            //应用没有需要的权限
            Log.e(TAG, "READ permission IS NOT granted...");
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO }, 1);
        } else {
            //有权限 做相应的操作
            if (HomeworkSubmitActivity.checkAppOp(appContext,AppOpsManager.OPSTR_RECORD_AUDIO)) {
                Log.e(TAG, "READ permission is granted...");
                startRecording();
            } else {
                Toast.makeText(appContext, "去设置界面打开权限", Toast.LENGTH_SHORT).show();
                Intent intent=new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.setComponent(new ComponentName("com.miui.securitycenter",
                        "com.miui.permcenter.permissions.AppPermissionsEditorActivity"));
                intent.putExtra("extra_pkgname",getPackageName());
                try{
                    startActivity(intent);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 开始录音
     */
    private void startRecording() {
        // A second start while recording returns here, so the running recorder and recordPath are
        // not replaced.
        if (recorder != null) {
            return;
        }
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // File name is the external storage root, the stored "phone" preference and a timestamp
        // joined together, ending in ".mp3"; recordPath keeps it for stopSpeech.
        recordPath = filePath + "/" + PrefUtils.getString(appContext, "phone") + CommonUtils.getTimestamp() + ".mp3";
        recorder = new MP3Recorder(new File(recordPath));
        try {
            // If preparing fails, it is logged and recorder is cleared, so stopSpeech adds no
            // path.
            recorder.start();
        } catch (IOException e) {
            Log.e(TAG, "prepare() failed");
            recorder = null;
        }
    }

    /**
     * 打开相册选择图片界面
     */
    private void openPhotoPicker() {
        // Multi-select with a camera tile, capped at nine; the current imagePaths are passed as
        // the preselection, so the picker returns the whole new selection rather than only
        // additions.
        PhotoPickerIntent intent = new PhotoPickerIntent(appContext);
        intent.setSelectModel(SelectModel.MULTI);
        intent.setShowCarema(true);
        intent.setMaxTotal(9);
        intent.setSelectedPaths(imagePaths);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPreview", false);
        bundle.putBoolean("isSelectVideo", false);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_PICK_PHOTO);
    }

    /**
     * 权限判定
     */
    private boolean hasPermissions(String[] permissions) {
        // True only if every listed permission is granted; an empty array gives true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, including a cancel, is ignored and the selection is left as it
        // was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 获取相册中的图片路径列表
                case REQUEST_PICK_PHOTO:
                    // "select_result" holds the complete selection, which replaces imagePaths
                    // rather than being added to it.
                    ArrayList<String> resultList = data.getStringArrayListExtra("select_result");
                    Log.d(TAG, "数量：" + resultList.size());
                    updateImagePaths(resultList);

                    // The "paizhao" entry is kept out of what the page receives and then put back.
                    // For example, 3 photos plus the entry sends 3 paths. A list holding only the
                    // entry sends an empty list.
                    if (imagePaths.size() > 0 && "paizhao".equals(imagePaths.get(imagePaths.size() - 1))) {
                        imagePaths.remove(imagePaths.size() - 1);
                        agentWeb.getJsEntraceAccess().quickCallJs("setImg",imagePaths.toString());
                        imagePaths.add("paizhao");
                    } else if (imagePaths.size() == 9) {
                        agentWeb.getJsEntraceAccess().quickCallJs("setImg",imagePaths.toString());
                    }
                    break;
                case REQUEST_PREVIEW_PHOTO:
                    // The preview screen returns the list left after the user's edits; after
                    // updateImagePaths the list is never empty, so reading its last element is in
                    // range.
                    resultList = data.getStringArrayListExtra("preview_result");
                    updateImagePaths(resultList);
                    if ("paizhao".equals(imagePaths.get(imagePaths.size() - 1))) {
                        agentWeb.getJsEntraceAccess().quickCallJs("setImg",imagePaths.subList(0, imagePaths.size() - 1).toString());
                    } else {
                        agentWeb.getJsEntraceAccess().quickCallJs("setImg",imagePaths.toString());
                    }
                    break;

            }
        } else if (resultCode == 101) {
            // Result code 101 carries one new photo in the "path" extra. For example, with [a, b,
            // paizhao] and new photo c, photos is [a, b, paizhao, c], updateImagePaths turns it
            // into [a, b, c, paizhao] and the page gets "[a, b, c]".
            String photoPath = data.getStringExtra("path");
            ArrayList<String> photos = new ArrayList<>();
            photos.addAll(imagePaths);
            photos.add(photoPath);
            updateImagePaths(photos);
            if ("paizhao".equals(imagePaths.get(imagePaths.size() - 1))) {
                agentWeb.getJsEntraceAccess().quickCallJs("setImg",imagePaths.subList(0, imagePaths.size() - 1).toString());
            } else {
                agentWeb.getJsEntraceAccess().quickCallJs("setImg",imagePaths.toString());
            }
        }
    }

    /**
     * 更新选择图片显示列表
     *
     * @param resultList 新的图片列表
     */
    private void updateImagePaths(ArrayList<String> resultList) {
        // Rebuilds imagePaths from resultList: any "paizhao" entry is taken out, one is appended
        // at the end, and it is dropped again if that makes more than nine. For example 4 photos
        // give 5 entries, while 9 photos give 10, then 9 once the entry is removed. resultList
        // itself is modified too.
        if (imagePaths != null && imagePaths.size() > 0) {
            imagePaths.clear();
        }
        if (resultList.contains("paizhao")) {
            resultList.remove("paizhao");
        }
        resultList.add("paizhao");
        if (resultList.size() > 9) {
            resultList.remove("paizhao");
        }
        imagePaths.addAll(resultList);
    }

    /**
     * The edit item asks the page to run feedback(); every item is reported as handled.
     */
    private Toolbar.OnMenuItemClickListener menuItemListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_edit:
                    agentWeb.getJsEntraceAccess().quickCallJs("feedback");
                    break;
            }
            return true;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_classes_createmsg, menu);
        return true;
    }

    @Override
    protected void onPause() {
        // The web view and the analytics agent are paused and resumed together with the activity.
        agentWeb.getWebLifeCycle().onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
        super.onPause();

    }

    @Override
    protected void onResume() {
        agentWeb.getWebLifeCycle().onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // A recording still running is stopped, but its path is not added to videoPaths because
        // stopSpeech did not run; the player and the web view are then released.
        super.onDestroy();
        if (recorder != null){
            recorder.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        agentWeb.getWebLifeCycle().onDestroy();
    }

    /**
     * WebView 业务交互桥梁
     */
    public class SubmitJsBridge {

        //获取主线程句柄，用于化主线程任务
        private Handler handler = new Handler(Looper.getMainLooper());

        //添加照片
        @JavascriptInterface
        public void getImg() {
            // JavascriptInterface methods are called on a WebView background thread, so permission
            // checks and starting activities are posted to the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    requestPhotoPermission();
                }
            });
            // Logs the calling thread, which is the bridge thread rather than the main thread.
            Log.i("Info", "Thread:" + Thread.currentThread());
        }

        //预览照片
        @JavascriptInterface
        public void getPhoto(final String position) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The page's position string is parsed as the index to open at; the list
                    // passed may include the trailing "paizhao" entry, and the edited list returns
                    // through REQUEST_PREVIEW_PHOTO.
                    PhotoPreviewIntent intent = new PhotoPreviewIntent(appContext);
                    intent.setCurrentItem(Integer.parseInt(position));
                    intent.setPhotoPaths(imagePaths);
                    intent.putExtra("state", true);
                    startActivityForResult(intent, REQUEST_PREVIEW_PHOTO);
                }
            });
            Log.i("Info", "Thread:" + Thread.currentThread());
        }

        //播放录音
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
                        // position indexes videoPaths and prepare runs synchronously; a bad index,
                        // an unparsable position or a failed prepare all end in the failure toast.
                        // The toast counts from one, so position "0" shows section 1.
                        mediaPlayer.setDataSource(videoPaths.get(Integer.parseInt(position)));
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        int playSection = Integer.parseInt(position);
                        Toast.makeText(appContext, "正在播放第" + (playSection + 1) + "段录音", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(appContext, "播放失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            Log.i("Info", "Thread:" + Thread.currentThread());
        }

        //移除图片
        @JavascriptInterface
        public void removeImg(final String param) {
            // Removes the first entry equal to the given path; the trailing "paizhao" entry is
            // left where it is.
            imagePaths.remove(param);
            Log.i("Info", "Thread:" + Thread.currentThread());
        }

        //移除录音
        @JavascriptInterface
        public void removeVideo(final String param) {
            // The index found in videoPaths is used for both lists so they stay aligned, and the
            // clip file is then deleted from storage if it is a regular file.
            int index = videoPaths.indexOf(param);
            videoTimes.remove(index);
            videoPaths.remove(index);
            File file = new File(param);
            if (file.isFile() && file.exists()) {
                file.delete();
            }
            Log.i("Info", "Thread:" + Thread.currentThread());
        }

        //录音
        @JavascriptInterface
        public void getSpeech() {
            // Unlike getImg, this calls requestRecordPermission directly on the calling thread
            // without posting.
            requestRecordPermission();
            Log.i("Info", "Thread:" + Thread.currentThread());
        }

        //停止录音
        @JavascriptInterface
        public void stopSpeech(final String param) {
            // Nothing is recorded when no recording is running, for example after a failed start
            // or a repeated stop.
            if (recorder == null) {
                return;
            }
            recorder.stop();
            recorder = null;
            // The page's value for this clip is stored at the same index as its path in
            // videoPaths.
            videoPaths.add(recordPath);
            videoTimes.add(param);

            // Tells the page the path of the new clip through record_list.
            agentWeb.getJsEntraceAccess().quickCallJs("record_list",recordPath);
            Log.i("Info", "Thread:" + Thread.currentThread());
        }

        //页面参数传回上级页面
        @JavascriptInterface
        public void release(final String param) {
            // Null or empty content keeps the activity open with a toast; otherwise the content
            // and all three lists go back to the caller, and imagePaths may still end with the
            // "paizhao" entry.
            if(param != null && !"".equals(param)){
                Intent intent = new Intent();
                intent.putExtra("content", param);
                intent.putExtra("imagePaths", imagePaths);
                intent.putExtra("videoPaths", videoPaths);
                intent.putExtra("videoTimes", videoTimes);
                // Result code is 20 when started with "isPush" true and 1 otherwise, so the caller
                // can tell the two launch paths apart.
                if (getIntent().getBooleanExtra("isPush",false)) {
                    setResult(pushResultCode, intent);
                } else {
                    setResult(1, intent);
                }
                finish();
                Log.i("Info", "Thread:" + Thread.currentThread());
            }else{
                Toast.makeText(appContext, "请输入作业内容", Toast.LENGTH_SHORT).show();
            }

        }

    }
}
