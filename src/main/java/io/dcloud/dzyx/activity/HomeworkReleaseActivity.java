/*
 * Lets a user compose and release homework through a local HTML page in an embedded web view,
 * while the chosen subject, classes, recipients, photos and voice recordings are kept on the Java
 * side. On creation it loads the page, registers JsBridge under the name "android" and posts a
 * request for the class, subject and recipient lists. The page calls JsBridge to open picker
 * screens, pick or preview photos, record or play audio and release. Picker results come back
 * through onActivityResult, which stores them and calls page functions such as setImg, setSubject,
 * class_synchro and setName. Photo and recording actions first pass a runtime permission check,
 * plus an app-op check on MIUI. Release hands everything back to the caller as extras with result
 * code 1 and finishes.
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
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.czt.mp3recorder.MP3Recorder;
import com.loopj.android.http.RequestParams;
import com.just.library.AgentWeb;
import com.lidong.photopicker.SelectModel;
import com.lidong.photopicker.intent.PhotoPickerIntent;
import com.lidong.photopicker.intent.PhotoPreviewIntent;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.application.MyApplication;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.Constants;
import io.dcloud.dzyx.util.PrefUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkReleaseActivity extends AppCompatActivity {
    public static final String TAG = HomeworkReleaseActivity.class.getName();
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.lin_web)
    LinearLayout linWeb;
    private Context context;
    private AgentWeb agentWeb;
    /**
     * Photo paths shown on the page. The "paizhao" marker is kept as the last entry until nine
     * real paths fill the list. It is stripped before the list goes to the page, but release sends
     * the list as it stands.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Recording file paths and the durations the page reported for them, kept index-aligned:
     * stopSpeech appends to both lists and removeVideo removes the same index from both.
     */
    private ArrayList<String> videoPaths = new ArrayList<>();
    private ArrayList<String> videoTimes = new ArrayList<>();
    /**
     * The exit dialog most recently shown; showExitDialog replaces it on every call, and the
     * dialog's button listeners dismiss whatever this field holds.
     */
    private PopupWindow popupWindow;
    private String className = "";
    private MediaPlayer mediaPlayer;
    /**
     * Non-null while a recording is running; startRecording refuses to start a second one, and
     * stopSpeech or onDestroy stops it.
     */
    private MP3Recorder recorder = null;
    /**
     * File path of the current or last recording, set by startRecording and read by stopSpeech.
     */
    private String recordPath;
    /**
     * Request codes for the photo picker and preview screens, matched against requestCode in
     * onActivityResult.
     */
    private static final int REQUEST_SELECT_IMAGES = 10;
    private static final int REQUEST_PREVIEW_IMAGES = 20;
    /**
     * These three are matched against the result code, not the request code: the subject, classes
     * and sendee screens are started with request code 0 or 1, and onActivityResult tells their
     * results apart by these values arriving as resultCode.
     */
    private static final int REQUEST_SUBJECT = 30;
    private static final int REQUEST_CLASSES = 40;
    private static final int REQUEST_SENDEES = 50;
    /**
     * Lists from the server, null until fetchClassAndSubjectData succeeds; the bridge methods that
     * open pickers check for null and show a loading toast instead.
     */
    private JSONArray classList;
    private JSONArray subjectList;
    private JSONArray plainList;
    /**
     * Current picks from the picker screens. classesId and dcuids are passed back into their
     * pickers so earlier choices show again, and both go out on release.
     */
    private String classes = "";
    private String classesId = "";
    private String subjectName = "";
    private long subjectId;
    private String dcuids = "";
    private String names = "";
    /**
     * System property keys whose presence in build.prop marks a MIUI build; isMiui caches its
     * answer in settings under MIUI_PREF_KEY.
     */
    private static final String MIUI_VERSION_CODE_PROP = "ro.miui.ui.version.code";
    private static final String MIUI_VERSION_NAME_PROP = "ro.miui.ui.version.name";
    private static final String MIUI_STORAGE_PROP = "ro.miui.internal.storage";
    private static final String MIUI_PREF_KEY = "miui";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind must run before initViews, which uses the bound toolbar and web
        // container. The data fetch starts while the page is loading, so the page may call the
        // bridge before the lists arrive.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_release);
        //初始化ButterKnife
        ButterKnife.bind(this);
        context = getApplicationContext();
        ActivityStack.getInstance().addActivity("HomeworkRelease", this);
        //初始化界面信息
        initViews();
        //获取班级和科目列表
        fetchClassAndSubjectData();
    }

    //初始化控件
    public void initViews() {
        // Seeds the photo list with only the marker, the state that every later update keeps at
        // the end.
        imagePaths.add("paizhao");
        //设置导航栏
        toolbar.setTitle("");
        toolbarTitle.setText("发布作业");
        setSupportActionBar(toolbar);
        View view = getLayoutInflater().inflate(R.layout.button_back, null);
        LinearLayout linBack = (LinearLayout) view.findViewById(R.id.lin_back);
        // The back-button layout is inflated off-screen and rendered to a drawable so it can serve
        // as the toolbar's navigation icon.
        Drawable navigationIcon = CommonUtils.captureViewAsDrawable(linBack, this);
        toolbar.setNavigationIcon(navigationIcon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        // menuItemListener is a field initialised when the activity is constructed, so it is
        // already set here.
        toolbar.setOnMenuItemClickListener(menuItemListener);
        // Builds the web view inside linWeb and loads release_homework.html from the app's assets;
        // the page then calls the object registered below.
        agentWeb = AgentWeb.with(this).setAgentWebParent(linWeb,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setIndicatorColor(getResources().getColor(R.color.font_orange))
                .createAgentWeb()
                .ready()
                .go("file:///android_asset/release_homework.html");
        if (agentWeb != null) {
            // Exposes JsBridge to page scripts as window.android. Its methods are called on the
            // web view's bridge thread, not the main thread, which is why most of them post their
            // work to a main-looper handler.
            agentWeb.getJsInterfaceHolder().addJavaObject("android", new JsBridge());
        }
    }

    //重写物理返回键
    @Override
    public void onBackPressed() {
        // Back does not finish directly; it asks for confirmation first.
        showExitDialog();
    }

    //弹出框设置
    private void showExitDialog() {
        final View popupView = LayoutInflater.from(context).inflate(R.layout.popupwindow_select, null);
        TextView selectTitle = (TextView) popupView.findViewById(R.id.select_title);
        TextView selectMessage = (TextView) popupView.findViewById(R.id.select_message);
        TextView cancleText = (TextView) popupView.findViewById(R.id.text_cancle);
        TextView ascertainText = (TextView) popupView.findViewById(R.id.text_ascertain);
        selectTitle.setText("退出编辑");
        selectMessage.setText("是否退出此次编辑？");
        cancleText.setText("取消");
        cancleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        ascertainText.setText("确定");
        ascertainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Confirm finishes without setting a result, so nothing is released to the caller.
                finish();
            }
        });
        // A new popup is built on each call and stored in popupWindow, which the two button
        // listeners dismiss. Passing true makes it focusable, so it takes input while shown.
        popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        //设置背景为灰色
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity behind the popup to 0.8 alpha. The dismiss listener restores alpha 1
        // whichever way the popup is closed.
        lp.alpha = 0.8f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        //关闭时恢复背景透明度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        popupWindow.showAtLocation(toolbar, Gravity.CENTER, 0, 0);
    }

    private void fetchClassAndSubjectData() {
        String getDataUrl = Constants.BASE_URL + "noticeAction_searchClassAndSubject.action";
        com.loopj.android.http.AsyncHttpClient httpClient = new com.loopj.android.http.AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Sends the stored user id duid and the dcid extra, which is 0 when absent.
        long duid = PrefUtils.getLong(context, "duid");
        params.put("duid", duid);
        final long dcid = getIntent().getLongExtra("dcid", 0);
        params.put("dcid", dcid);
        httpClient.post(getDataUrl, params, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decoded with the platform default charset.
                String response = new String(responseBody);
                JSONObject jsonObject;
                // Only a response whose s field is 1 replaces the three lists and the class name.
                // Any other state or a JSON error leaves them as they were, so they stay null if
                // no earlier fetch succeeded.
                try {
                    jsonObject = new JSONObject(response);
                    int state = jsonObject.getInt("s");
                    if (state == 1) {
                        classList = jsonObject.getJSONArray("classList");
                        subjectList = jsonObject.getJSONArray("subjectList");
                        plainList = jsonObject.getJSONArray("plainList");
                        className = jsonObject.getString("cname");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // On failure the lists keep their earlier values. A return from the subject or
                // classes picker fetches them again.
                Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //菜单监听器
    private Toolbar.OnMenuItemClickListener menuItemListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Only the edit item is handled, by calling the page's feedback function, yet every
            // item click is reported as consumed.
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
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @SuppressLint("NewApi")
    private void checkPhotoPermission() {
        // Needs both storage read and camera. If either is missing, both are requested with code
        // 0, and onRequestPermissionsResult calls back into this method once all are granted.
        if (!hasPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})) {
            Log.e(TAG, "READ permission IS NOT granted...");
            ActivityCompat.requestPermissions(HomeworkReleaseActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                    0);
        } else {
            Log.e(TAG, "READ permission is granted...");
            // Even with the runtime permissions held, MIUI can block the camera through its app-op
            // setting, which hasAppOpPermission detects.
            boolean result = hasAppOpPermission(context, AppOpsManager.OPSTR_CAMERA);
            if (result) {
                Log.e(TAG, "READ permission is granted...");
                startPhotoPicker();
            } else {
                Toast.makeText(context, "去设置界面打开权限", 0).show();
                // 跳转到MIUI权限设置界面
                Intent appIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                ComponentName componentName = new ComponentName("com.miui.securitycenter",
                        "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                appIntent.setComponent(componentName);
                appIntent.putExtra("extra_pkgname", getPackageName());
                try {
                    startActivity(appIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * MIUI上判断是否具有指定权限，只有被忽略时返回false
     */
    public static boolean hasAppOpPermission(Context context, String op) {
        // Starts as true, so non-MIUI systems, API levels below 19 and any exception all count as
        // permitted; for example, MODE_ERRORED still returns true.
        boolean result = true;
        try {
            if (isMiui() && Build.VERSION.SDK_INT >= 19) {
                AppOpsManager opsMgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                // Outside an incoming binder call, Binder.getCallingUid() gives this process's own
                // uid.
                int mode = opsMgr.checkOp(op, Binder.getCallingUid(), context.getPackageName());
                if (mode != AppOpsManager.MODE_IGNORED) {
                    result = true;
                } else {
                    result = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isMiui() {
        // A cached "1" or "2" answers at once; a missing or other value falls through to reading
        // build.prop.
        boolean isMiui = false;
        SharedPreferences sPrefs = MyApplication.getSettings();
        String miuiPrefValue = sPrefs.getString(MIUI_PREF_KEY, null);
        if (null != miuiPrefValue) {
            if ("1".equals(miuiPrefValue)) {
                return true;
            } else if ("2".equals(miuiPrefValue)) {
                return false;
            }
        }
        Properties properties = new Properties();
        FileInputStream in = null;
        try {
            in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            properties.load(in);
        } catch (IOException e) {
            e.printStackTrace();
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
        boolean isMiuiStorage = properties.getProperty(MIUI_STORAGE_PROP, null) != null;
        boolean isMiuiVersionName = properties.getProperty(MIUI_VERSION_NAME_PROP, null) != null;
        boolean isMiuiVersionCode = properties.getProperty(MIUI_VERSION_CODE_PROP, null) != null;
        // Any one of the three properties being present is enough.
        isMiui = isMiuiStorage || isMiuiVersionName || isMiuiVersionCode;
        SharedPreferences.Editor editor = MyApplication.getSettings().edit();
        // Stored as "1" for MIUI and "2" otherwise, the values checked at the top of this method.
        editor.putString(MIUI_PREF_KEY, isMiui ? "1" : "2");
        // commit() writes synchronously; a failed write is retried once, and if it still fails
        // the result is not cached and is worked out again next time.
        if (!editor.commit()) {
            editor.commit();
        }
        return isMiui;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        Log.e(TAG, "requestCode=" + requestCode + "; --->" + permissions.toString() + "; grantResult="
                + grantResults.toString());
        // Code 0 comes from checkPhotoPermission and code 1 from checkRecordPermission. On a full
        // grant, each re-runs its check so that the app-op step and then the action follow.
        switch (requestCode) {
            case 0:
                boolean grantResult = true;
                // Every entry must be granted; an empty grantResults array leaves grantResult true
                // and the check runs again.
                for (int i : grantResults) {
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        grantResult = false;
                        break;
                    }
                }
                if (grantResult) {
                    checkPhotoPermission();
                } else {
                    Toast.makeText(context, "权限被拒绝无法选择图片", Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                grantResult = true;
                for (int i : grantResults) {
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        grantResult = false;
                        break;
                    }
                }
                if (grantResult) {
                    checkRecordPermission();
                } else {
                    Toast.makeText(context, "权限被拒绝无法录音", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void startPhotoPicker() {
        // Opens the multi-select picker with the camera shown, allowing up to nine photos and
        // pre-selecting the current imagePaths, marker included. The chosen list returns under
        // select_result with REQUEST_SELECT_IMAGES.
        PhotoPickerIntent intent = new PhotoPickerIntent(context);
        //默认多选（可省略）
        intent.setSelectModel(SelectModel.MULTI);
        //显示拍照（可省略）
        intent.setShowCarema(true);
        //默认为9（可省略）
        intent.setMaxTotal(9);
        //已选中的照片地址， 用于回显选中状态
        intent.setSelectedPaths(imagePaths);
        Bundle bundle = new Bundle();
        //不使用预览模式
        bundle.putBoolean("isPreview", false);
        //不选择视频
        bundle.putBoolean("isSelectVideo", false);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_SELECT_IMAGES);
    }

    private boolean hasPermissions(String[] permissions) {
        // Returns false at the first permission not granted, and true for an empty array.
        for (String permission : permissions) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(HomeworkReleaseActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<String> list;
        // Request code 0 is used by the subject and classes pickers, so returning from either,
        // whatever its result, fetches the class and subject lists again.
        if (requestCode == 0) {
            fetchClassAndSubjectData();
        }
        // RESULT_OK carries picker and preview results keyed by request code; the branches after
        // it are keyed by custom result codes instead.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SELECT_IMAGES:
                    // The picker's list replaces imagePaths through updateImagePaths, which puts
                    // the marker back at the end, or drops it once there are nine photos.
                    list = data.getStringArrayListExtra("select_result");
                    Log.d(TAG, "数量：" + list.size());
                    updateImagePaths(list);
                    // With the marker last, it is stripped only while sending and then put back.
                    // For example, [a, b, paizhao] sends [a, b]. A list holding only the marker
                    // sends an empty list.
                    if (imagePaths.size() > 0 && "paizhao".equals(imagePaths.get(imagePaths.size() - 1))) {
                        imagePaths.remove(imagePaths.size() - 1);
                        agentWeb.getJsEntraceAccess().quickCallJs("setImg", imagePaths.toString());
                        imagePaths.add("paizhao");
                    } else if (imagePaths.size() == 9) {
                        agentWeb.getJsEntraceAccess().quickCallJs("setImg", imagePaths.toString());
                    }
                    break;
                case REQUEST_PREVIEW_IMAGES:
                    // The list returned by the preview screen replaces imagePaths the same way,
                    // and the page gets it without the marker.
                    list = data.getStringArrayListExtra("preview_result");
                    updateImagePaths(list);
                    if ("paizhao".equals(imagePaths.get(imagePaths.size() - 1))) {
                        agentWeb.getJsEntraceAccess().quickCallJs("setImg", imagePaths.subList(0, imagePaths.size() - 1).toString());
                    } else {
                        agentWeb.getJsEntraceAccess().quickCallJs("setImg", imagePaths.toString());
                    }
                    break;
                default:
                    break;
            }
        } else if (resultCode == 101) {
            // Result code 101 carries one new photo path, appended after the current entries. For
            // example, [a, paizhao] plus c becomes [a, paizhao, c], updateImagePaths turns that
            // into [a, c, paizhao], and [a, c] goes to the page.
            String path = data.getStringExtra("path");
            ArrayList<String> paths = new ArrayList<String>();
            paths.addAll(imagePaths);
            paths.add(path);
            updateImagePaths(paths);
            if ("paizhao".equals(imagePaths.get(imagePaths.size() - 1))) {
                agentWeb.getJsEntraceAccess().quickCallJs("setImg", imagePaths.subList(0, imagePaths.size() - 1).toString());
            } else {
                agentWeb.getJsEntraceAccess().quickCallJs("setImg", imagePaths.toString());
            }
        } else if (resultCode == REQUEST_SUBJECT) {
            // The subject id defaults to 0 if the extra is missing; the name is shown on the page
            // and checked by release.
            subjectId = data.getLongExtra("subject", 0);
            subjectName = data.getStringExtra("subjectName");
            agentWeb.getJsEntraceAccess().quickCallJs("setSubject", subjectName);
        } else if (resultCode == REQUEST_CLASSES) {
            // The names go to the page, while classesId is passed back into the classes picker and
            // sent as dcids on release.
            classes = data.getStringExtra("classes");
            classesId = data.getStringExtra("classesId");
            agentWeb.getJsEntraceAccess().quickCallJs("class_synchro", classes);
        } else if (resultCode == REQUEST_SENDEES) {
            // Recipient ids and names are both fed back into the sendee picker next time; only the
            // names go to the page.
            dcuids = data.getStringExtra("dcuids");
            names = data.getStringExtra("names");
            agentWeb.getJsEntraceAccess().quickCallJs("setName", names);
        }
    }

    /**
     * Rebuilds imagePaths from list, which it also changes in place: one "paizhao" entry is
     * removed, the marker is appended, and if that makes more than nine entries the marker is
     * dropped again. With 8 paths the result is those 8 plus the marker; with 9 it is the 9 paths
     * alone.
     */
    private void updateImagePaths(final ArrayList<String> list) {
        if (imagePaths != null && imagePaths.size() > 0) {
            imagePaths.clear();
        }
        if (list.contains("paizhao")) {
            list.remove("paizhao");
        }
        list.add("paizhao");
        if (list.size() > 9) {
            list.remove("paizhao");
        }
        imagePaths.addAll(list);
    }

    /**
     * Same flow as checkPhotoPermission, with write-storage and audio at request code 1. It uses
     * the same app-op check, on the record-audio op, and settings fallback, and starts recording
     * once they pass.
     */
    @SuppressLint("NewApi")
    private void checkRecordPermission() {
        if (!hasPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO})) {
            Log.e(TAG, "READ permission IS NOT granted...");
            ActivityCompat.requestPermissions(HomeworkReleaseActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                    1);
        } else {
            Log.e(TAG, "READ permission is granted...");
            boolean result = hasAppOpPermission(context, AppOpsManager.OPSTR_RECORD_AUDIO);
            if (result) {
                Log.e(TAG, "READ permission is granted...");
                startRecording();
            } else {
                Toast.makeText(context, "去设置界面打开权限", 0).show();
                // 跳转到MIUI权限设置界面
                Intent appIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                ComponentName componentName = new ComponentName("com.miui.securitycenter",
                        "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                appIntent.setComponent(componentName);
                appIntent.putExtra("extra_pkgname", getPackageName());
                try {
                    startActivity(appIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void startRecording() {
        // Does nothing while a recording is running. The file goes in the external storage root
        // and is named from the stored phone value plus a timestamp, with an .mp3 extension.
        if (recorder != null) {
            return;
        }
        recordPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        recordPath += "/" + PrefUtils.getString(context, "phone") + CommonUtils.getTimestamp() + ".mp3";
        recorder = new MP3Recorder(new File(recordPath));
        try {
            recorder.start();
        } catch (IOException e) {
            // If start fails, the recorder is cleared so a later getSpeech can try again; the page
            // is not told.
            Log.e(TAG, "prepare() failed");
            recorder = null;
        }
    }

    /**
     * Methods the page calls as android.<name>. Those that open screens, show toasts for missing
     * data or start the photo flow post to the main thread through handler; removeImg,
     * removeVideo, getSpeech, stopSpeech and release run directly on the calling bridge thread.
     */
    public class JsBridge {
        private Handler handler = new Handler(Looper.getMainLooper());

        /**
         * 作业科目
         */
        @JavascriptInterface
        public void toSubject(String val) {
            final String value = val;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Without a subject list it only shows a loading message. Otherwise it opens
                    // the subject picker with the list, the dcid extra and the page's val, using
                    // request code 0.
                    if (subjectList == null) {
                        Toast.makeText(context, "数据加载中，请稍后尝试", 0).show();
                    } else {
                        Log.i("Info", "main Thread:" + Thread.currentThread());
                        Intent intent = new Intent(context, HomeworkSubjectActivity.class);
                        intent.putExtra("subjectList", subjectList.toString());
                        long dcid = getIntent().getLongExtra("dcid", 0);
                        intent.putExtra("dcid", dcid);
                        intent.putExtra("val", value);
                        startActivityForResult(intent, 0);
                    }
                }
            });
            Log.i("Info", "Thread:" + Thread.currentThread());
        }

        /**
         * 选择接收人
         */
        @JavascriptInterface
        public void toSendee() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Opens the sendee picker with the current picks and the class name. It is
                    // started with request code 1, so its return does not trigger a refetch.
                    if (plainList == null) {
                        Toast.makeText(context, "数据加载中，请稍后尝试", 0).show();
                        return;
                    }
                    Log.i("Info", "main Thread:" + Thread.currentThread());
                    Intent intent = new Intent(context, HomeworkSendeeActivity.class);
                    intent.putExtra("plainList", plainList.toString());
                    intent.putExtra("dcuids", dcuids);
                    intent.putExtra("names", names);
                    intent.putExtra("cname", className);
                    startActivityForResult(intent, 1);
                }
            });
            Log.i("Info", "Thread:" + Thread.currentThread());
        }

        /**
         * 选择班级
         */
        @JavascriptInterface
        public void toClasses() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Opens the classes picker with the list and the currently chosen ids, using
                    // request code 0.
                    if (classList == null) {
                        Toast.makeText(context, "数据加载中，请稍后尝试", 0).show();
                        return;
                    }
                    Log.i("Info", "main Thread:" + Thread.currentThread());
                    Intent intent = new Intent(context, HomeworkClassesActivity.class);
                    intent.putExtra("classList", classList.toString());
                    intent.putExtra("classesIds", classesId);
                    startActivityForResult(intent, 0);
                }
            });
            Log.i("Info", "Thread:" + Thread.currentThread());
        }

        /**
         * 获取图片
         */
        @JavascriptInterface
        public void getImg() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs the permission flow on the main thread; it may end in the photo picker.
                    checkPhotoPermission();
                }
            });
            Log.i("Info", "Thread:" + Thread.currentThread());
        }

        /**
         * 删除图片
         */
        @JavascriptInterface
        public void removeImg(final String path) {
            // Removes the first entry equal to path. The marker stays in place, and the list is
            // not sent back to the page.
            imagePaths.remove(path);
            Log.i("Info", "Thread:" + Thread.currentThread());
        }

        /**
         * 删除音频
         */
        @JavascriptInterface
        public void removeVideo(final String path) {
            // Finds the recording by path and removes its path and duration at that same index,
            // then deletes the file.
            int index = videoPaths.indexOf(path);
            videoTimes.remove(index);
            videoPaths.remove(index);
            File file = new File(path);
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
            // Called directly on the bridge thread, so the permission request or recording start
            // happens there too.
            checkRecordPermission();
            Log.i("Info", "Thread:" + Thread.currentThread());
        }

        /**
         * 停止录音
         */
        @JavascriptInterface
        public void stopSpeech(String time) {
            // Does nothing without a recorder started by getSpeech. It is nulled afterwards so
            // onDestroy will not stop it a second time.
            if (recorder == null) {
                return;
            }
            recorder.stop();
            recorder = null;
            // Path and duration are appended together to keep the two lists aligned; the page then
            // gets the new path through record_list.
            videoPaths.add(recordPath);
            videoTimes.add(time);
            agentWeb.getJsEntraceAccess().quickCallJs("record_list", recordPath);
            Log.i("Info", "Thread:" + Thread.currentThread());
        }

        /**
         * 图片预览
         */
        @JavascriptInterface
        public void getPhoto(String val) {
            final String index = val;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    PhotoPreviewIntent intent = new PhotoPreviewIntent(context);
                    // val is the index of the photo to open. imagePaths, marker included, is
                    // handed to the preview, whose result returns under REQUEST_PREVIEW_IMAGES.
                    intent.setCurrentItem(Integer.parseInt(index));
                    intent.setPhotoPaths(imagePaths);
                    intent.putExtra("state", true);
                    startActivityForResult(intent, REQUEST_PREVIEW_IMAGES);
                }
            });
            Log.i("Info", "Thread:" + Thread.currentThread());
        }

        /**
         * 播放录音
         */
        @JavascriptInterface
        public void play(final String index) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only one player exists at a time; any previous one is released before the
                    // new one starts.
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    mediaPlayer = new MediaPlayer();
                    try {
                        // index is a position in videoPaths. A bad number or position lands in the
                        // catch and shows the failure toast. The toast counts from 1, so index "0"
                        // reads as the first recording.
                        mediaPlayer.setDataSource(videoPaths.get(Integer.parseInt(index)));
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        int i = Integer.parseInt(index) + 1;
                        Toast.makeText(context, "正在播放第" +
                                i + "段录音", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            Log.i("Info", "Thread:" + Thread.currentThread());
        }

        /**
         * 发布
         */
        @JavascriptInterface
        public void release(int num, String val) {
            // Requires a chosen subject and non-empty content. The first one missing gets a toast,
            // and nothing is released.
            if (subjectName == null || "".equals(subjectName)) {
                Toast.makeText(context, "请选择作业科目", Toast.LENGTH_SHORT).show();
            } else if (val == null || "".equals(val)) {
                Toast.makeText(context, "请输入作业内容", Toast.LENGTH_SHORT).show();
            } else {
                // num is passed through as the flag extra. The caller receives every pick with
                // result code 1, including imagePaths as it stands, so it may still end with the
                // marker.
                int num1 = num;
                Intent intent = new Intent();
                intent.putExtra("subject", subjectName);
                intent.putExtra("dcuids", dcuids);
                intent.putExtra("dcids", classesId);
                intent.putExtra("content", val);
                intent.putExtra("imagePaths", imagePaths);
                intent.putExtra("videoPaths", videoPaths);
                intent.putExtra("videoTimes", videoTimes);
                intent.putExtra("flag", num1);
                setResult(1, intent);
                finish();
                Log.i("Info", "Thread:" + Thread.currentThread());
            }
        }
    }

    @Override
    protected void onPause() {
        // Pauses the web view and reports the pause to the analytics agent before the superclass
        // call; onResume mirrors this.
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
        super.onDestroy();
        // A recording still running is stopped; the player is released and the web view destroyed.
        if (recorder != null) {
            recorder.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        agentWeb.getWebLifeCycle().onDestroy();
    }
}
