/*
 * Shows a feed of posts (Notice rows of type 2) for the dcid passed in the intent, with each
 * post's comments, served from a local ORMLite database that is synced with the server. On open
 * and on pull-down, loadDynamics draws the local rows, sends the newest known versions and times
 * to the server, saves the reply in one transaction, rereads the tables and redraws;
 * loadOlderDynamics pages older posts ten at a time until the server sends fewer than ten and the
 * NoticeSetting row is flagged. The dynamics and commentsByDynamic lists are shared by both
 * adapters and must stay index-aligned. A new post goes through camera or album, then
 * SelectPictureActivity, then onActivityResult, which puts a placeholder with id 0 at the top and
 * starts DynamicService; DynamicReceiver later swaps the placeholder for the server copy.
 */
package io.dcloud.dzyx.activity;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.andview.refreshview.XRefreshView;
import com.j256.ormlite.misc.TransactionManager;
import com.lidong.photopicker.SelectModel;
import com.lidong.photopicker.intent.PhotoPickerIntent;
import com.lidong.photopicker.intent.PhotoPreviewIntent;
import com.lzy.ninegrid.NineGridView;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.application.MyApplication;
import io.dcloud.dzyx.entity.Comment;
import io.dcloud.dzyx.entity.LastSyncTime;
import io.dcloud.dzyx.entity.Member;
import io.dcloud.dzyx.entity.NoticeSetting;
import io.dcloud.dzyx.entity.Notice;
import io.dcloud.dzyx.entity.Version;
import io.dcloud.dzyx.db.DzyxDatabaseHelper;
import io.dcloud.dzyx.service.DynamicService;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CircleTransform;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.Constants;
import io.dcloud.dzyx.util.DateUtils;
import io.dcloud.dzyx.util.PrefUtils;
import io.dcloud.dzyx.view.CustomListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态页面
 */
public class DynamicActivity extends AppCompatActivity {
    public static final String TAG = DynamicActivity.class.getName();
    private Context context;
    /**
     * Created in initViews and shown while the first load still has to fetch older posts;
     * onBackPressed asks it through canGoBack before letting the screen close.
     */
    private widget.dialog.loading.LoadingDialog loadingDialog;
    @BindView(R.id.list_dynamic)
    ListView listDynamic;
    @BindView(R.id.xrefreshview)
    XRefreshView xRefreshView;
    @BindView(R.id.comment_view)
    LinearLayout commentView;
    @BindView(R.id.edit)
    EditText edit;
    @BindView(R.id.submit)
    Button submit;
    /**
     * Rebuilt in several places: loadDynamics on the first load, loadOlderDynamics when it shows
     * the loading dialog, and onActivityResult when the first post is added. It can still be null
     * until one of those runs, so code that calls notifyDataSetChanged relies on those paths
     * having run first.
     */
    DynamicAdapter dynamicAdapter;
    DzyxDatabaseHelper dbHelper;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    /**
     * The dcid from the launching intent, or 0 when the extra is absent. Every query, request and
     * placeholder on this screen is scoped by it, so it must be set before loadDynamics runs.
     */
    long dynamicId;
    long userId;
    /**
     * Pixel size of the circular avatar, read once in initViews. Picasso uses it to resize each
     * avatar before cropping.
     */
    int avatarSize;

    // 拍照popup
    private PopupWindow cameraPopup;
    /**
     * Request code for the album picker. onActivityResult matches it against requestCode, while
     * the camera and pick results are matched by resultCode alone. The popup that leads here is
     * kept in cameraPopup, a new one for each showCameraPopup call, so its click handlers can
     * dismiss it.
     */
    private static final int REQUEST_ALBUM = 10;
    /**
     * Used twice: as the runtime-permission request code that onRequestPermissionsResult switches
     * on, and as the request code for MyCameraActivity. It has to be a compile-time constant
     * because it appears as a case label.
     */
    private final int cameraRequestCode = 100;
    /**
     * A result code of 50 means a finished post is ready to publish. onActivityResult then reads
     * "imagePaths", "content" and "videoPhoto" from the returned intent.
     */
    private int pickResultCode = 50;
    /**
     * Returned to the caller whenever the screen is left with back or the toolbar arrow.
     */
    private int backResultCode = 80;
    /**
     * Posts are newest first (ctime descending). Index 0 may hold a local placeholder whose id is
     * 0 while its upload is pending. The field is reassigned to a new list after each sync;
     * DynamicAdapter reads the field itself, so notifyDataSetChanged is enough to show the new
     * list.
     */
    private List<Notice> dynamics = new ArrayList<>();
    /**
     * Parallel to dynamics: entry i holds the comments of dynamics.get(i), ordered by ddcid
     * ascending. loadComments rebuilds it after every reassignment of dynamics, and
     * onActivityResult adds an empty list at 0 together with each placeholder.
     * DynamicAdapter.getView indexes it by position, so the two lists must always have the same
     * length.
     */
    private List<List<Comment>> commentsByDynamic = new ArrayList<>();
    /**
     * Registered in onCreate for the "dynamicLoad" action and unregistered in onDestroy.
     */
    private DynamicReceiver dynamicReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind must run before initViews, because initViews uses the bound views.
        // initViews in turn sets dbHelper, dynamicId, userId and loadingDialog, which the
        // loadDynamics(0) call after it needs. Passing 0 makes loadDynamics build a fresh adapter
        // and scroll to the "dnid" from the intent.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic);
        ButterKnife.bind(this);
        // Registers this screen under the key "Dynamic" in the shared ActivityStack so other code
        // can find it by that key.
        ActivityStack.getInstance().addActivity("Dynamic", this);
        initViews();
        // 加载发布的动态
        loadDynamics(0);
        // 动态提交完毕的通知
        dynamicReceiver = new DynamicReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("dynamicLoad");
        // The receiver is registered only after the first load has started, so a "dynamicLoad"
        // broadcast is handled only if a placeholder is already at index 0.
        registerReceiver(dynamicReceiver,intentFilter);
    }

    @Override
    public void onBackPressed() {
        // While the loading dialog says the screen may not go back, the press is swallowed and the
        // screen stays open. Otherwise result 80 is set before the default handling finishes the
        // activity.
        if(loadingDialog.canGoBack()) {
            setResult(backResultCode);
            super.onBackPressed();
        }
    }

    /**
     * Wires the toolbar, the pull-to-refresh handlers, the comment box and the list touch
     * handling. It also loads the values that every later query relies on: the application
     * context, the database helper, the avatar size, dynamicId from the intent and userId from
     * preferences.
     */
    public void initViews() {
        loadingDialog = new widget.dialog.loading.LoadingDialog(this);
        context = getApplicationContext();
        dbHelper = DzyxDatabaseHelper.getInstance(context);
        avatarSize = getResources().getDimensionPixelSize(R.dimen.user_profile_size_min);

        toolbar.setTitle("");
        toolbarTitle.setText("动态");
        setSupportActionBar(toolbar);
        // The back button layout is inflated but never attached. captureViewAsDrawable turns it
        // into a drawable so the toolbar can use it as its navigation icon.
        View view = getLayoutInflater().inflate(R.layout.button_back, null);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.lin_back);
        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(linearLayout, this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() { // 设置后退按钮点击事件
            @Override
            public void onClick(View v) {
                setResult(backResultCode);
                finish();
            }
        });
        toolbar.setOnMenuItemClickListener(menuItemListener);
        // This reads the same "dcid" extra that onActivityResult reads again on its own when it
        // forwards to SelectPictureActivity.
        dynamicId = getIntent().getLongExtra("dcid", 0);
        // 当前用户id
        userId = PrefUtils.getLong(context, "duid");

        // 设置下拉刷新监听
        xRefreshView.setPullLoadEnable(true);
        // XRefreshView keeps the refreshed header pinned for 1000 ms after refreshing. Auto
        // load-more fires onLoadMore when the list reaches its end.
        xRefreshView.setPinnedTime(1000);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setAutoLoadMore(true);
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // Passing 1 tells loadDynamics to notify the existing adapter instead of building
                // a new one. stopRefresh is posted 500 ms later whatever the network does, so the
                // header can close before the server reply arrives.
                loadDynamics(1);
                //刷新完成
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        xRefreshView.stopRefresh();
                    }
                },500);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs one second after the list hits bottom. A missing NoticeSetting row,
                        // or one whose dynamic flag is true, is taken to mean there is nothing
                        // older, so the footer is set to load-complete and no request is made.
                        NoticeSetting noticeSetting = null;
                        try {
                            noticeSetting = dbHelper.getAttachmentDao().queryBuilder().where().eq("dcid", dynamicId).queryForFirst();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        if (noticeSetting == null || noticeSetting.getDynamic()) {
                            xRefreshView.setLoadComplete(true);
                        } else {
                            // Passing false means the older page only notifies the adapter, with
                            // no dialog. stopLoadMore runs right away, before the asynchronous
                            // request answers.
                            loadOlderDynamics(false);
                            // 完成刷新
                            xRefreshView.stopLoadMore();
                        }
                    }
                }, 1000);
            }
        });

        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The submit button's look follows the text: grey and not clickable when empty,
                // coloured and clickable otherwise. The check reads the EditText again instead of
                // using s, so it sees the same value either way.
                String content = edit.getText().toString();
                Resources resources = context.getResources();
                if (content == null || "".equals(content)) {
                    submit.setBackground(resources.getDrawable(R.drawable.shape_corner_gray));
                    submit.setTextColor(resources.getColor(R.color.font_gray));
                    // The comment and reply handlers later call submit.setOnClickListener, which
                    // makes the button clickable again in Android. That is why each submit handler
                    // also returns early on empty text.
                    submit.setClickable(false);
                } else {
                    submit.setBackground(resources.getDrawable(R.drawable.shape_corner));
                    submit.setTextColor(resources.getColor(R.color.white));
                    submit.setClickable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 在动态滑动组件上触摸关闭评论框
        listDynamic.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch on the list while the comment box is open hides the box and toggles
                // the soft keyboard.
                if (commentView.getVisibility() == View.VISIBLE) {
                    commentView.setVisibility(View.GONE);
                    ((InputMethodManager) DynamicActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput
                            (0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Returning false leaves the touch unconsumed, so the list still scrolls and its
                // rows still get clicks.
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 管理员显示右上角的编辑菜单
        if(getIntent().getIntExtra("isadmin", 0) > 0) {
            // The edit menu is inflated only when the "isadmin" extra is above 0. Returning false
            // for everyone else shows no options menu at all.
            getMenuInflater().inflate(R.menu.menu_dynamic, menu);
            return true;
        }
        return false;
    }

    Toolbar.OnMenuItemClickListener menuItemListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_edit:
                    // If the newest entry still has id 0, it is the local placeholder of a post
                    // whose upload has not been confirmed, so a second post is refused with a
                    // toast. An empty list goes straight to the popup.
                    if(dynamics.size() > 0) {
                        Notice lastNotice = dynamics.get(0);
                        if(lastNotice.getId() != 0) {
                            showCameraPopup();
                        } else {
                            Toast.makeText(context, "正在提交动态请稍后", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        showCameraPopup();
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * 显示选择相机
     */
    private void showCameraPopup() {

        // Builds a new popup each call with two choices, camera and album, centred over the
        // toolbar. While it is open the window is dimmed, and the dismiss listener puts the
        // brightness back.
        View contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_camera, null);

        RelativeLayout photo = (RelativeLayout) contentView.findViewById(R.id.pop_shoot);
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 隐藏弹出窗口
                cameraPopup.dismiss();
                // 打开相机
                openCamera();
            }
        });

        LinearLayout album = (LinearLayout) contentView.findViewById(R.id.pop_album);
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraPopup.dismiss();
                // Opens a multi-select picker for up to nine items with no camera tile and an
                // empty preselection; the two Bundle flags turn on preview and video selection.
                // The result comes back through onActivityResult under REQUEST_ALBUM.
                PhotoPickerIntent intent = new PhotoPickerIntent(context);
                intent.setSelectModel(SelectModel.MULTI); // 多选
                intent.setShowCarema(false);
                intent.setMaxTotal(9);
                Bundle b = new Bundle();
                b.putBoolean("isPreview",true);
                b.putBoolean("isSelectVideo",true);
                intent.putExtras(b);
                ArrayList<String> paths = new ArrayList<>();
                intent.setSelectedPaths(paths);
                startActivityForResult(intent, REQUEST_ALBUM);
            }
        });

        // The last argument makes the popup focusable, so it takes key and touch focus while
        // shown.
        cameraPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        cameraPopup.setBackgroundDrawable(new BitmapDrawable());
        // The activity window's alpha drops to 0.8 while the popup is up. FLAG_DIM_BEHIND is added
        // to the window here and is not cleared by the dismiss listener.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.8f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
        // 设置弹窗消失时，背景颜色复原
        cameraPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Only alpha is put back to 1 on dismiss, so both choices, and any touch that
                // closes the popup, return the screen to full brightness.
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
        // This transparent drawable replaces the BitmapDrawable set just above, so the popup has
        // no visible background of its own.
        ColorDrawable dw = new ColorDrawable(0x0000000);
        cameraPopup.setBackgroundDrawable(dw);
        cameraPopup.update();
        cameraPopup.showAtLocation(toolbar, Gravity.CENTER, 0, 0);
    }

    /**
     * 打开相机
     */
    @SuppressLint("NewApi")
    private void openCamera() {
        // Storage, camera and microphone must all be granted before the in-app camera opens. If
        // any is missing they are requested together, and onRequestPermissionsResult calls this
        // method again once all are granted.
        String[] needs = new String[]{
                permission.READ_EXTERNAL_STORAGE,
                permission.CAMERA,
                permission.RECORD_AUDIO
        };
        // Even when the runtime permissions are granted, camera access can still be blocked at the
        // app-ops level, so isOpAllowed is checked next.
        if (!hasPermissions(needs)) {
            Log.e(TAG, "READ permission IS NOT granted...");
            requestPermissions(needs, cameraRequestCode);
        } else {
            // 检查相机权限是否被系统禁止
            if (isOpAllowed(context, AppOpsManager.OPSTR_CAMERA)) {
                Log.e(TAG, "READ permission is granted...");
                // MyCameraActivity reports back through result code 101 for a photo or 102 for a
                // video, each with a "path" extra, and onActivityResult routes them on.
                startActivityForResult(new Intent(context, MyCameraActivity.class), cameraRequestCode);
            } else {
                Toast.makeText(context, "去设置界面打开权限", Toast.LENGTH_SHORT).show();
                // When the camera op is blocked, this tries to open that system's own permission
                // editor for this package. If no such screen exists, the exception is caught and
                // printed, and only the toast is shown.
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.setComponent(new ComponentName("com.miui.securitycenter",
                        "com.miui.permcenter.permissions.AppPermissionsEditorActivity"));
                intent.putExtra("extra_pkgname", getPackageName());
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Stops at the first permission that is not granted. An empty array returns true.
     */
    private boolean hasPermissions(String[] perms) {
        boolean hasP = true;
        for (String perm : perms) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                hasP = false;
                break;
            }
        }
        return hasP;
    }

    /**
     * Only on devices where isMiui() is true and the API level is at least KITKAT does it ask
     * AppOpsManager. It returns false only when the op mode is MODE_IGNORED; every other mode,
     * every other device and any exception count as allowed.
     */
    public static boolean isOpAllowed(Context context, String OP) {
        try {
            if (isMiui() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                int result = ops.checkOp(OP, Binder.getCallingUid(), context.getPackageName());
                if (result == AppOpsManager.MODE_IGNORED) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Keys that isMiui looks for in build.prop. If any one of them is present, the check returns
     * true. MIUI_CACHE_KEY is the key in the app settings where the answer is stored.
     */
    private static final String MIUI_VERSION_CODE_KEY = "ro.miui.ui.version.code";
    private static final String MIUI_VERSION_NAME_KEY = "ro.miui.ui.version.name";
    private static final String MIUI_STORAGE_KEY = "ro.miui.internal.storage";
    private static final String MIUI_CACHE_KEY = "miui";

    /**
     * The answer is stored in the app settings as "1" for true or "2" for false, so build.prop is
     * read at most once while the stored value stays. Any other stored value is ignored and the
     * file is read again.
     */
    public static boolean isMiui() {
        String kv = MyApplication.getSettings().getString(MIUI_CACHE_KEY, null);
        if (kv != null) {
            if ("1".equals(kv)) {
                return true;
            } else if ("2".equals(kv)) {
                return false;
            }
        }
        Properties properties = new Properties();
        FileInputStream buildPropStream = null;
        try {
            // build.prop is read from the system root directory. If reading fails, the method
            // returns false without storing anything, so the next call tries the file again.
            buildPropStream = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            properties.load(buildPropStream);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (buildPropStream != null) {
                try {
                    buildPropStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Example: a build.prop that has only the version-name key still gives true, because the
        // three lookups are joined with OR.
        boolean isMiui = properties.getProperty(MIUI_VERSION_CODE_KEY, null) != null
                || properties.getProperty(MIUI_VERSION_NAME_KEY, null) != null
                || properties.getProperty(MIUI_STORAGE_KEY, null) != null;
        SharedPreferences.Editor editor = MyApplication.getSettings().edit();
        editor.putString(MIUI_CACHE_KEY, isMiui ? "1" : "2");
        // 提交失败时重试直到成功
        boolean edited = editor.commit();
        while (!edited) {
            edited = editor.commit();
        }
        return isMiui;
    }

    /**
     * Most branches are chosen by resultCode alone, so the camera results (101 and 102) and the
     * publish result (50) are handled whatever the request code. Each media branch forwards to
     * SelectPictureActivity with request code 0, passing the media and the intent's dcid; the
     * finished post later returns as result 50.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Photo from MyCameraActivity: its "path" is passed on as "path".
        if (resultCode == 101) {
            Log.i("CJT", "picture");
            String mPath = data.getStringExtra("path");
            Intent intent = new Intent(context, SelectPictureActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("path", mPath);
            bundle.putLong("dcid", getIntent().getLongExtra("dcid", 0));
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        }
        // Video from MyCameraActivity: the same "path" extra is passed on under "videoPath".
        if (resultCode == 102) {
            Log.i("CJT", "video");
            String videoPath = data.getStringExtra("path");
            Intent intent = new Intent(context, SelectPictureActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("videoPath", videoPath);
            bundle.putLong("dcid", getIntent().getLongExtra("dcid", 0));
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        }
        // From the album picker, result code 1 carries a single "videoPath". Any other result code
        // is read as a list of images in "select_result". Exceptions in either branch are caught
        // and printed.
        if (requestCode == REQUEST_ALBUM) {
            try {
                if (resultCode == 1) {
                    String videoPath = data.getStringExtra("videoPath");
                    Intent intent = new Intent(context, SelectPictureActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("videoPath", videoPath);
                    bundle.putLong("dcid", getIntent().getLongExtra("dcid", 0));
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                } else {
                    ArrayList<String> pictures = data.getStringArrayListExtra("select_result");
                    Intent intent = new Intent(context, SelectPictureActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("pictureList", pictures);
                    bundle.putLong("dcid", getIntent().getLongExtra("dcid", 0));
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Publishing flow: a placeholder Notice is shown at once, and DynamicService is given the
        // original paths to do the upload.
        if(resultCode == pickResultCode) {
            String video = "";
            ArrayList<String> beforePicures = data.getStringArrayListExtra("imagePaths");
            String imgs = "";
            boolean isVideo = false;
            // Only the first path is checked. If it contains ".mp4", the post is a video and the
            // cover image from "videoPhoto" becomes the image field.
            if(beforePicures.get(0).contains(".mp4")) {
                // 视频时以封面作为图片
                imgs = data.getStringExtra("videoPhoto");
                video = beforePicures.get(0);
                isVideo = true;
            } else {
                // Paths containing "paizhao" are skipped, and the rest are joined with a leading
                // comma that substring(1) removes. Example: ["a.jpg", "x/paizhao", "b.jpg"] gives
                // ",a.jpg,b.jpg" and then "a.jpg,b.jpg". DynamicAdapter splits on the same comma.
                for(int i=0;i<beforePicures.size();i++) {
                    if(!beforePicures.get(i).contains("paizhao")) {
                        imgs += ","+beforePicures.get(i);
                    }
                }
                imgs = imgs.substring(1);
                isVideo = false;
            }
            String content = data.getStringExtra("content");
            String ctime = DateUtils.formatDateTime(new Date());
            // The id of 0 marks this as the unconfirmed placeholder. Type 2 is the post type that
            // every query on this screen filters on. The menu, the comment button and
            // DynamicReceiver all test for that 0.
            Notice notice = new Notice(0l, "", content, 2, ctime, userId, dynamicId, imgs, video, "", "", 0, 0, 0, 0, "", "", 0, "", "", 0, "");
            dynamics.add(0, notice);
            List<Comment> dynamicComments = new ArrayList<>();
            // An empty comment list is added at 0 together with the placeholder, which keeps
            // commentsByDynamic index-aligned with dynamics.
            commentsByDynamic.add(0, dynamicComments);
            // If the placeholder is the only entry, the adapter may never have been built (for
            // example, when the first load deferred it behind the loading dialog), so a new one is
            // set. Otherwise the existing adapter is notified.
            if(dynamics.size()>1) {
                dynamicAdapter.notifyDataSetChanged();
            } else {
                dynamicAdapter = new DynamicAdapter(context);
                listDynamic.setAdapter(dynamicAdapter);
            }
            // The service gets the unfiltered path list, including "paizhao" entries, along with
            // the text, the dcid, the video flag and the cover path.
            Intent intent = new Intent(context, DynamicService.class);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("imagePaths", beforePicures);
            bundle.putString("content", data.getStringExtra("content"));
            bundle.putLong("dcid", dynamicId);
            bundle.putBoolean("isVideo", isVideo);
            bundle.putString("videoPhoto", data.getStringExtra("videoPhoto"));
            intent.putExtras(bundle);
            startService(intent);

        }
    }

    /**
     * Only the camera permission request is handled. The log line prints array identities, not
     * their contents.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.e(TAG, "requestCode=" + requestCode + "; --->" + permissions.toString() + "; grantResult=" + grantResults.toString());
        switch (requestCode) {
            case cameraRequestCode: {
                // Every result must be granted. An empty grantResults array leaves granted true,
                // and openCamera then checks the permissions again itself.
                boolean granted = true;
                for (int i : grantResults) {
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
                if (granted) {
                    openCamera();
                } else {
                    Toast.makeText(context, "权限被拒绝无法选择图片", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    /**
     * isRefresh 0 builds a fresh adapter and scrolls to the intent's "dnid" post; any other value
     * only notifies the adapter. The local rows are drawn first. Then a "searchDownDynamic"
     * request sends the sync markers, and its reply is saved in one transaction before the tables
     * are reread. If fewer than ten posts exist locally and older ones remain, drawing waits
     * behind the loading dialog until loadOlderDynamics fills the page.
     */
    private void loadDynamics(final int isRefresh) {
        NoticeSetting noticeSetting = null;
        try {
            // 加载发布的动态
            dynamics = dbHelper.getReminderDao().queryBuilder().orderBy("ctime", false).where().eq
                    ("dcid", dynamicId).and().eq("type", 2).query();
            // 加载动态对应的评论
            loadComments(dynamics);
            // 获得停止查询的标志
            noticeSetting = dbHelper.getAttachmentDao().queryBuilder().where().eq("dcid", dynamicId).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // 如果动态数小于10并且没有加载到头，则加载更多消息
        boolean isLoadingToast = false;
        // The dialog is shown only when fewer than 10 posts are stored and the NoticeSetting row
        // exists and is not flagged as finished. Example: 4 local posts with the flag false show
        // the dialog and skip drawing now; 4 posts with no row at all draw immediately.
        if(dynamics.size()<10 && noticeSetting != null && !noticeSetting.getDynamic()) {
            // 显示正在加载提示
            loadingDialog.showLoading("正在加载");
            isLoadingToast = true;
        }
        if(!isLoadingToast) {
            if (isRefresh == 0) {
                dynamicAdapter = new DynamicAdapter(context);
                listDynamic.setAdapter(dynamicAdapter);
                // indexOf returns -1 when the post from the notification is not among the loaded
                // posts, and then no scrolling happens.
                try {
                    // 根据通知定位到综合组件停留的位置
                    Notice notice = dbHelper.getReminderDao().queryBuilder().where().eq("dnid", getIntent()
                            .getLongExtra("dnid", 0)).queryForFirst();
                    if (notice != null) {
                        int position = dynamics.indexOf(notice);
                        if (position >= 0) {
                            listDynamic.setSelection(position);
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            } else {
                dynamicAdapter.notifyDataSetChanged();
            }
        }

        // 获得动态数据的最高版本号
        long noticeVersion = -1;
        // Both markers start at -1, which is what the server receives when nothing is stored yet.
        // commentVersion is the highest ddcid stored locally for this dcid, because the comment
        // query orders by ddcid descending and takes the first row.
        long commentVersion = -1;
        String dynamicTime = "";
        try {
            // The stored notice version for this dcid is kept in a Version row keyed by the table
            // name "notice". The success handler replaces that row after each sync.
            Version maxVersion = dbHelper.getUserDao().queryBuilder().where().eq("tableName", "notice")
                    .and().eq("dcid", dynamicId).queryForFirst();
            if (maxVersion != null) {
                noticeVersion = maxVersion.getVersion();
            }
            Comment maxComment = dbHelper.getContactDao().queryBuilder().orderBy("ddcid", false).where().eq
                    ("dcid", dynamicId).queryForFirst();
            if (maxComment != null) {
                commentVersion = maxComment.getCommentId();
            }
            LastSyncTime lastSyncTime = dbHelper.getOrderDao().queryBuilder().where().eq("dcid", dynamicId)
                    .queryForFirst();
            // With no LastSyncTime row, the current time in "yyyy-MM-dd HH:mm:ss" is sent.
            // Otherwise the stored dynamicTime is sent, which the success handlers set to the
            // oldest loaded post's ctime.
            if (lastSyncTime == null) {
                dynamicTime = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
            } else {
                dynamicTime = lastSyncTime.getDynamicTime();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String informTime = null;
        String trendsTime = null;
        String hwTime = null;
        String voteTime = null;

        try {
            // For each type from 1 to 4, the earliest ctime stored locally is found by sorting
            // ascending and taking the first row. A type with no rows is sent as null. The sort
            // compares ctime values as text, which matches time order for the zero-padded pattern
            // used in this class.
            Notice informNotice = dbHelper.getReminderDao().queryBuilder().orderBy("ctime", true).where().eq("dcid",
                    dynamicId).and().eq("type", 1).queryForFirst();
            if (informNotice != null) {
                informTime = informNotice.getCtime();
            }
            Notice trendsNotice = dbHelper.getReminderDao().queryBuilder().orderBy("ctime", true).where().eq("dcid",
                    dynamicId).and().eq("type", 2).queryForFirst();
            if (trendsNotice != null) {
                trendsTime = trendsNotice.getCtime();
            }
            Notice hwNotice = dbHelper.getReminderDao().queryBuilder().orderBy("ctime", true).where().eq("dcid",
                    dynamicId).and().eq("type", 3).queryForFirst();
            if (hwNotice != null) {
                hwTime = hwNotice.getCtime();
            }
            Notice voteNotice = dbHelper.getReminderDao().queryBuilder().orderBy("ctime", true).where().eq("dcid",
                    dynamicId).and().eq("type", 4).queryForFirst();
            if (voteNotice != null) {
                voteTime = voteNotice.getCtime();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // 获得通知组数据
        final String url = Constants.BASE_URL + "noticeAction_searchDownDynamic.action";
        // A new asynchronous client is made per call. Its handlers run back on the main thread,
        // which is why they can touch views and the adapter directly.
        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("duid", userId);
        params.put("dcid", dynamicId);
        params.put("commentVersion", commentVersion);
        params.put("noticeVersion", noticeVersion);
        params.put("lastDynamicTime", dynamicTime);
        params.put("informTime", informTime);
        params.put("trendsTime", trendsTime);
        params.put("hwTime", hwTime);
        params.put("voteTime", voteTime);
        // These copies keep the dialog decision and the NoticeSetting read before the request,
        // because the callback runs later. The follow-up check after saving uses the older
        // setting, not a reread.
        final boolean finalIsLoadingToast = isLoadingToast;
        final NoticeSetting finalNoticeSetting = noticeSetting;
        client.post(url, params, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                try {
                    final JSONObject jsonObject = new JSONObject(json);
                    int s = jsonObject.getInt("s");
                    // Only s equal to 1 is handled. Any other value does nothing, so a dialog
                    // opened by this call stays on screen.
                    if (s == 1) {
                        final JSONArray noticeList = jsonObject.getJSONArray("noticeList");
                        final JSONArray commentList = jsonObject.getJSONArray("commentlist");
                        // 获取最新版本并更新到本地数据库中
                        final long noticeVersion = jsonObject.getLong("noticeVersion");
                        // 获取数据库外部管理数据库
                        TransactionManager transactionManager = new TransactionManager(dbHelper.getConnectionSource());
                        // 事务必须实现Callable接口
                        Callable<Boolean> callable = new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                // 在事务中执行全部数据库操作，出现异常事务会自动回滚
                               return runTransaction();
                            }

                            // Runs inside callInTransaction, so any exception from JSON parsing or
                            // the DAO rolls back every write in this call. The notice loop stores
                            // the field read from "duid" as the sender id.
                            public Boolean runTransaction() throws Exception {
                                for (int i = 0; i < noticeList.length(); i++) {
                                    JSONObject jsonNotice = noticeList.getJSONObject(i);
                                    long id = jsonNotice.getLong("dnid");
                                    String title = jsonNotice.getString("title");
                                    String content = jsonNotice.getString("content");
                                    int type = jsonNotice.getInt("type");
                                    String ctime = jsonNotice.getString("ctime");
                                    long dcid = jsonNotice.getLong("duid");
                                    String img = jsonNotice.getString("img");
                                    String video = jsonNotice.getString("video");
                                    String audio = jsonNotice.getString("audio");
                                    String duration = jsonNotice.getString("duration");
                                    int opposition = jsonNotice.getInt("opposition");
                                    int known = jsonNotice.getInt("known");
                                    int doubt = jsonNotice.getInt("doubt");
                                    int praise = jsonNotice.getInt("praise");
                                    String subject = jsonNotice.getString("subject");
                                    String options = jsonNotice.getString("options");
                                    int choise = jsonNotice.getInt("choise");
                                    String expires = jsonNotice.getString("etime");
                                    String hwTime = jsonNotice.getString("hwtime");
                                    int isDone = jsonNotice.getInt("flag");
                                    String choisePeople = jsonNotice.getString("dcuids");
                                    int rType = jsonNotice.getInt("rtype");
                                   // Rows whose rtype is negative are skipped, not saved.
                                   // createOrUpdate makes a server resend of an existing dnid
                                   // overwrite the stored row instead of adding a duplicate.
                                   if (rType >= 0) {
                                        Notice notice = new Notice(id, title, content, type, ctime, dcid, dynamicId,
                                                img, video, audio, duration, opposition, known, doubt, praise, subject,
                                                options, choise, expires, hwTime, isDone, choisePeople);
                                        dbHelper.getReminderDao().createOrUpdate(notice);
                                    }
                                }
                                // 评论数据保存到评论的表
                                for (int i = 0; i < commentList.length(); i++) {
                                    JSONObject jsonComment = commentList.getJSONObject(i);
                                    long commentId = jsonComment.getLong("ddcid");
                                    long noticeId = jsonComment.getLong("dnid");
                                    long duid = jsonComment.getLong("dsuid");
                                    String content = jsonComment.getString("content");
                                    Long tuid = jsonComment.getLong("druid");
                                    String ctime = jsonComment.getString("ctime");
                                    Comment comment = new Comment(commentId, noticeId, dynamicId, duid, content,
                                            tuid, ctime);
                                    dbHelper.getContactDao().createOrUpdate(comment);
                                }
                                // The old Version row for this table and dcid is deleted before
                                // the new one is written, so at most one row per pair remains
                                // whatever key the DAO uses.
                                dbHelper.getUserDao().executeRaw("delete from version where tableName = ? and dcid = ?",
                                        "notice", String.valueOf(dynamicId));
                                Version version = new Version("notice", noticeVersion, dynamicId);
                                dbHelper.getUserDao().createOrUpdate(version);
                                return true;
                            }
                        };
                        try { // 在事务中提交保存操作，并返回提交的结果
                            Boolean isSuccess = transactionManager.callInTransaction(callable);
                            if (isSuccess) {
                                // The list is cleared and then replaced, and loadComments runs
                                // right after so commentsByDynamic matches the new list before the
                                // adapter is notified.
                                dynamics.clear();
                                dynamics = dbHelper.getReminderDao().queryBuilder().orderBy("ctime", false).where()
                                        .eq("dcid", dynamicId).and().eq("type", 2).query();
                                loadComments(dynamics);
                                if(dynamics.size()>0) {
                                    LastSyncTime lastSyncTime = dbHelper.getOrderDao().queryBuilder().where().eq("dcid",
                                            dynamicId).queryForFirst();
                                    if(lastSyncTime == null) {
                                        String currentTime = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
                                        lastSyncTime = new LastSyncTime(dynamicId, currentTime,currentTime,currentTime);
                                    }
                                   // The list is newest first, so the last element is the oldest
                                   // post. Its ctime becomes the dynamicTime sent on the next
                                   // sync.
                                   lastSyncTime.setDynamicTime(dynamics.get(dynamics.size()-1).getCtime());
                                    dbHelper.getOrderDao().createOrUpdate(lastSyncTime);
                                }
                                // When the dialog path deferred drawing, notifying is skipped
                                // here, because loadOlderDynamics(true) builds the adapter itself.
                                if(!finalIsLoadingToast) {
                                    dynamicAdapter.notifyDataSetChanged();
                                }
                                // Still short of 10 posts with more available: older posts are
                                // fetched with the dialog flag, and that call closes the dialog.
                                // Otherwise a dialog opened by this call is closed here with a
                                // success message.
                                if(dynamics.size()<10 && finalNoticeSetting != null && !finalNoticeSetting.getDynamic()) {
                                    loadOlderDynamics(true);
                                } else {
                                    if(finalIsLoadingToast) {
                                        loadingDialog.setMessage("加载成功");
                                        loadingDialog.showMessage();
                                        loadingDialog.dismiss();
                                    }
                                }
                            }
                        } catch (SQLException e) {
                            // A failed transaction leaves the local tables as they were before the
                            // call. Only the dialog, if this call opened one, reports the failure.
                            if(finalIsLoadingToast) {
                                loadingDialog.setMessage("加载失败");
                                loadingDialog.showMessage();
                                loadingDialog.dismiss();
                            }
                            Log.w("YKF", "事务保存异常");
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    if(finalIsLoadingToast) {
                        loadingDialog.setMessage("加载失败");
                        loadingDialog.showMessage();
                        loadingDialog.dismiss();
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On network failure nothing local changes. Without the dialog the user gets no
                // message, but the pull-down header still closes on its own timer.
                if(finalIsLoadingToast) {
                    loadingDialog.setMessage("加载失败");
                    loadingDialog.showMessage();
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Rebuilds the shared commentsByDynamic list in the same order as the given posts, one comment
     * query per post with comments by ddcid ascending. An empty list leaves it empty. It must run
     * after every reassignment of dynamics and before the adapter is notified.
     */
    private void loadComments(List<Notice> dynamics) throws SQLException {
        commentsByDynamic.clear();
        if(dynamics.size()>0) {
            for(Notice dynamic: dynamics) {
                List<Comment> comments = dbHelper.getContactDao().queryBuilder().orderBy("ddcid", true).
                        where().eq("dnid", dynamic.getId()).query();
                commentsByDynamic.add(comments);
            }
        }
    }

    /**
     * 加载更早的动态
     * @param isLoadingToast 是否弹出提示窗
     */
    private void loadOlderDynamics(final boolean isLoadingToast) {
        // Asks "searchUpDynamic" for up to 10 posts older than the earliest local post (trendsTime
        // is null when none is stored), saves them with their comments in one transaction and
        // rereads the list. With isLoadingToast true it also builds the adapter, scrolls to the
        // intent's "dnid" and closes the dialog; otherwise it only notifies the adapter.
        String trendsTime = null;
        try {
            Notice trendsNotice = dbHelper.getReminderDao().queryBuilder().orderBy("ctime", true).where().eq("dcid",
                    dynamicId).and().eq("type", 2).queryForFirst();
            if (trendsNotice != null) {
                trendsTime = trendsNotice.getCtime();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        final String url = Constants.BASE_URL + "noticeAction_searchUpDynamic.action";
        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("duid", userId);
        params.put("dcid", dynamicId);
        params.put("count", 10);
        params.put("trendsTime", trendsTime);
        client.post(url, params, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                try {
                    final JSONObject jsonObject = new JSONObject(json);
                    int s = jsonObject.getInt("s");
                    if (s == 1) {
                        final JSONArray noticeList = jsonObject.getJSONArray("noticeList");
                        final JSONArray commentList = jsonObject.getJSONArray("commentList");
                        // A page shorter than the 10 requested means the server has nothing older,
                        // so the NoticeSetting flag is set. From then on onLoadMore stops and
                        // loadDynamics stops opening the dialog. This write happens before, and
                        // outside, the transaction below.
                        if (noticeList.length() < 10) {
                            try {
                                NoticeSetting noticeSetting = dbHelper.getAttachmentDao().queryBuilder().where().
                                        eq("dcid", dynamicId).queryForFirst();
                                if (noticeSetting != null) {
                                    noticeSetting.setDynamic(true);
                                    dbHelper.getAttachmentDao().update(noticeSetting);
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                        // 获取数据库外部管理数据库
                        TransactionManager transactionManager = new TransactionManager(dbHelper.getConnectionSource());
                        // 事务必须实现Callable接口
                        Callable<Boolean> callable = new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                // 在事务中执行全部数据库操作，出现异常事务会自动回滚
                                return runTransaction();
                            }

                            // Older posts arrive with only id, content, time, sender, image and
                            // video. The other Notice fields get empty or zero defaults, and the
                            // type is fixed at 2.
                            public Boolean runTransaction() throws Exception {
                                for (int i = 0; i < noticeList.length(); i++) {
                                    JSONObject jsonNotice = noticeList.getJSONObject(i);
                                    long id = jsonNotice.getLong("dnid");
                                    String content = jsonNotice.getString("content");
                                    String ctime = jsonNotice.getString("ctime");
                                    long dcid = jsonNotice.getLong("duid");
                                    String img = jsonNotice.getString("img");
                                    String video = jsonNotice.getString("video");
                                    Notice notice = new Notice(id, "", content, 2, ctime, dcid, dynamicId,
                                            img, video, "", "", 0, 0, 0, 0, "", "",
                                            0, "", "", 0, "");
                                    dbHelper.getReminderDao().createOrUpdate(notice);
                                }
                                // 评论数据保存到评论的表
                                for (int i = 0; i < commentList.length(); i++) {
                                    JSONObject jsonComment = commentList.getJSONObject(i);
                                    long commentId = jsonComment.getLong("ddcid");
                                    long noticeId = jsonComment.getLong("dnid");
                                    long duid = jsonComment.getLong("dsuid");
                                    String content = jsonComment.getString("content");
                                    Long tuid = jsonComment.getLong("druid");
                                    String ctime = jsonComment.getString("ctime");
                                    Comment comment = new Comment(commentId, noticeId, dynamicId, duid, content,
                                            tuid, ctime);
                                    dbHelper.getContactDao().createOrUpdate(comment);
                                }
                                return true;
                            }
                        };
                        try { // 在事务中提交保存操作，并返回提交的结果
                            Boolean isSuccess = transactionManager.callInTransaction(callable);
                            if (isSuccess) {
                                // The same reread as in loadDynamics: the list is replaced,
                                // comments are rebuilt to match, and the oldest ctime is stored as
                                // dynamicTime.
                                dynamics.clear();
                                dynamics = dbHelper.getReminderDao().queryBuilder().orderBy("ctime", false).where()
                                        .eq("dcid", dynamicId).and().eq("type", 2).query();
                                loadComments(dynamics);
                                if(dynamics.size()>0) {
                                    LastSyncTime lastSyncTime = dbHelper.getOrderDao().queryBuilder().where().eq("dcid",
                                            dynamicId).queryForFirst();
                                    if(lastSyncTime == null) {
                                        String currentTime = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
                                        lastSyncTime = new LastSyncTime(dynamicId, currentTime,currentTime,currentTime);
                                    }
                                    lastSyncTime.setDynamicTime(dynamics.get(dynamics.size()-1).getCtime());
                                    dbHelper.getOrderDao().createOrUpdate(lastSyncTime);
                                }
                                // 设置动态适配器
                                if (isLoadingToast) {
                                    // The dialog path comes from loadDynamics, which skipped
                                    // building the adapter, so the adapter is created here and the
                                    // scroll target is applied once the page is filled.
                                    dynamicAdapter = new DynamicAdapter(context);
                                    listDynamic.setAdapter(dynamicAdapter);
                                    // 根据通知定位到综合组件停留的位置
                                    Notice notice = dbHelper.getReminderDao().queryBuilder().where().eq("dnid",
                                            getIntent().getLongExtra("dnid", 0)).queryForFirst();
                                    if (notice != null) {
                                        int position = dynamics.indexOf(notice);
                                        if (position >= 0) {
                                            listDynamic.setSelection(position);
                                        }
                                    }
                                    loadingDialog.setMessage("加载成功");
                                    loadingDialog.showMessage();
                                    loadingDialog.dismiss();
                                } else {
                                    // The silent path comes from onLoadMore, where the adapter
                                    // already exists.
                                    dynamicAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (SQLException e) {
                            if(isLoadingToast) {
                                loadingDialog.setMessage("加载失败");
                                loadingDialog.showMessage();
                                loadingDialog.dismiss();
                            }
                            Log.w("YKF", "事务保存异常");
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    if(isLoadingToast) {
                        loadingDialog.setMessage("加载失败");
                        loadingDialog.showMessage();
                        loadingDialog.dismiss();
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if(isLoadingToast) {
                    loadingDialog.setMessage("加载失败");
                    loadingDialog.showMessage();
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * 显示评论内容
     */
    class CommentAdapter extends BaseAdapter {
        /**
         * Holds the same list object that is stored in commentsByDynamic for one post. Comments
         * appended by the submit handlers therefore show up here and stay there until loadComments
         * rebuilds the lists.
         */
        private List<Comment> comments;
        private LayoutInflater inflater;

        public CommentAdapter(List<Comment> comments) {
            this.comments = comments;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions; nothing here depends on stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused through a holder kept in the view tag. Each bind looks up the
            // sender, and the reply target when replyUserId is not null, as Member rows for this
            // dcid. The label is "sender：", or "sender回复target：" for a reply.
            CommentHolder holder = null;
            if(convertView == null) {
                holder = new CommentHolder();
                convertView = inflater.inflate(R.layout.item_dynamic_comment,parent,false);
                holder.nameView = (TextView) convertView.findViewById(R.id.text_comment_name);
                holder.contentView = (TextView) convertView.findViewById(R.id.text_comment_content);
                convertView.setTag(holder);
            } else {
                holder = (CommentHolder) convertView.getTag();
            }
            Comment comment = comments.get(position);
            Member tuser = null;
            Member suser = null;
            try {
                // Members are sorted by isdeleted ascending, so when one duid has several rows for
                // this dcid, the row with the lowest isdeleted value is used.
                suser = dbHelper.getTaskDao().queryBuilder().orderBy("isdeleted",true).where().eq("dcid", dynamicId)
                        .and().eq("duid", comment.getUserId()).queryForFirst();
                Long tuid = comment.getReplyUserId();
                if(tuid != null) {
                    tuser = dbHelper.getTaskDao().queryBuilder().orderBy("isdeleted",true).where().eq("dcid", dynamicId)
                            .and().eq("duid", tuid).queryForFirst();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // A reply whose target has no local Member row is shown like a plain comment with the
            // sender's name only.
            if(tuser == null) {
                holder.nameView.setText(suser.getUserName() + "：");
            } else {
                holder.nameView.setText(suser.getUserName() + "回复" + tuser.getUserName() + "：");
            }
            holder.contentView.setText(comment.getText());
            return convertView;
        }

        class CommentHolder {
            TextView nameView;
            TextView contentView;
        }
    }

    /**
     * 显示加载好的动态和评论
     */
    class DynamicAdapter extends BaseAdapter {
        /**
         * Keeps the context it is given for inflating rows and loading images. The data comes
         * straight from the outer dynamics and commentsByDynamic fields, so getCount follows any
         * reassignment of dynamics.
         */
        Context context;
        public DynamicAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return dynamics.size();
        }

        @Override
        public Object getItem(int position) {
            return dynamics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows through DynamicHolder. Every bind resets visibility, adapters
            // and click listeners, because a reused row may have been a video post, an image post
            // or a post with comments before.
            DynamicHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_dynamic, parent, false);
                holder = new DynamicHolder();
                holder.avatarView = (ImageView) convertView.findViewById(R.id.img_promulgator_head);
                holder.nameView = (TextView) convertView.findViewById(R.id.text_promulgator_name);
                holder.timeView = (TextView) convertView.findViewById(R.id.text_promulgator_time);
                holder.contentView = (TextView) convertView.findViewById(R.id.text_promulgator_content);
                holder.imageGrid = (NineGridView) convertView.findViewById(R.id.nineGrid);
                holder.commentButton = (TextView) convertView.findViewById(R.id.text_comment);
                holder.commentList = (CustomListView) convertView.findViewById(R.id.dcList);
                holder.videoLayout = (RelativeLayout) convertView.findViewById(R.id.rel_video);
                holder.videoCover = (ImageView) convertView.findViewById(R.id.img_video);
                convertView.setTag(holder);
            } else {
                holder = (DynamicHolder) convertView.getTag();
            }
            Notice notice = dynamics.get(position);
            final long noticeUserId = notice.getUserId();
            // 根据发送者id获取发送者信息
            Member user = null;
            try {
                // The poster is looked up as the Member with this duid in this dcid, preferring
                // the lowest isdeleted value, like the comment lookup.
                user = dbHelper.getTaskDao().queryBuilder().orderBy("isdeleted",true).where().eq("duid", noticeUserId).and()
                        .eq("dcid", dynamicId).queryForFirst();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            final String time = notice.getCtime();
            // Drops the seconds by cutting at the last colon. Example: a ctime in "yyyy-MM-dd
            // HH:mm:ss" form is shown as "yyyy-MM-dd HH:mm".
            String yearToMinute = time.substring(0, time.lastIndexOf(":"));
            com.squareup.picasso.Picasso.with(context).
                    load(user.getHeadImage()).
                    resize(avatarSize, avatarSize).
                    centerCrop().transform(new CircleTransform()).
                    into(holder.avatarView);
            holder.nameView.setText(user.getUserName());
            holder.timeView.setText(yearToMinute);
            String content = notice.getContent();
            if(content == null || "".equals(content)) {
                holder.contentView.setVisibility(View.GONE);
            } else {
                holder.contentView.setText(content);
                holder.contentView.setVisibility(View.VISIBLE);
            }

            final String video = notice.getVideo();
            final String imgPath = notice.getImg();
            // A non-empty video field makes this a video post: the grid is hidden, and the img
            // field, which holds the cover for videos, is loaded into the cover view.
            if(video != null && !"".equals(video)) {
                holder.imageGrid.setVisibility(NineGridView.GONE);
                holder.videoLayout.setVisibility(RelativeLayout.VISIBLE);
                // 设置视频封面
                com.bumptech.glide.Glide.with(context).
                        load(imgPath).
                        placeholder(R.mipmap.default_error).
                        error(R.mipmap.default_error).
                        centerCrop().
                        crossFade().
                        into(holder.videoCover);
                holder.videoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cover's size is read on a background thread because it needs a
                        // network request. inJustDecodeBounds reads only the width and height
                        // without decoding any pixels, and both are passed to VideoActivity with
                        // the video and cover paths. Any failure is printed and the player is not
                        // opened.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    URL url = new URL(imgPath);
                                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                                    InputStream inputStream = connection.getInputStream();
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inJustDecodeBounds = true;
                                    BitmapFactory.decodeStream(inputStream, null, options);
                                    inputStream.close();
                                    connection.disconnect();
                                    int imgWidth = options.outWidth;
                                    int imgHeight = options.outHeight;
                                    Intent intent = new Intent(context, VideoActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("videoPath", video);
                                    bundle.putString("img", imgPath);
                                    bundle.putBoolean("useCache", false);
                                    bundle.putInt("width", imgWidth);
                                    bundle.putInt("height", imgHeight);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                });
            } else {
                holder.imageGrid.setVisibility(NineGridView.VISIBLE);
                holder.videoLayout.setVisibility(RelativeLayout.GONE);
                List<com.lzy.ninegrid.ImageInfo> imageItems = new ArrayList<>();
                // Image posts keep a comma-separated path list, the form onActivityResult builds.
                // Each path is used for both the thumbnail and the full image. An empty img field
                // gives an empty grid.
                if(imgPath.length()>0) {
                    for (String path : imgPath.split(",")) {
                        com.lzy.ninegrid.ImageInfo imageInfo = new com.lzy.ninegrid.ImageInfo();
                        imageInfo.setThumbnailUrl(path);
                        imageInfo.setBigImageUrl(path);
                        imageItems.add(imageInfo);
                    }
                }
                holder.imageGrid.setAdapter(new ImageGridAdapter(context, imageItems));
            }
            // 设置评论列表
            final List<Comment> comments = commentsByDynamic.get(position);
            // The comment list is rebound on every getView, and the click handlers below capture
            // this row's comments list, post id and holder.
            final CommentAdapter commentAdapter = new CommentAdapter(comments);
            holder.commentList.setAdapter(commentAdapter);
            final long noticeId = notice.getId();
            final DynamicHolder finalHolder = holder;
            holder.commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // Only server-assigned ids (above 0) can be commented on. The local
                    // placeholder, with id 0, gets a toast instead.
                    if(noticeId > 0) {
                        commentView.setVisibility(View.VISIBLE);
                        edit.setHint("评论");

                        edit.setFocusable(true);
                        edit.setFocusableInTouchMode(true);
                        edit.requestFocus();
                        ((InputMethodManager) DynamicActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput
                                (0, InputMethodManager.HIDE_NOT_ALWAYS);

                        // The single shared submit button gets a new listener each time the box
                        // opens, so the last opened target is the one that receives the comment.
                        submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if ("".equals(edit.getText().toString())) {
                                    return;
                                }
                                ((InputMethodManager) DynamicActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput
                                        (0, InputMethodManager.HIDE_NOT_ALWAYS);
                                final String content = edit.getText().toString();
                                edit.setText("");
                                commentView.setVisibility(View.GONE);
                                final String url = Constants.BASE_URL + "noticeAction_insertDynamicComment.action";
                                com.loopj.android.http.AsyncHttpClient httpClient = new com.loopj.android.http.AsyncHttpClient();
                                com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
                                // No "druid" is sent, so the server stores a top-level comment on
                                // this post.
                                params.put("dnid", noticeId);
                                params.put("duid", userId);
                                params.put("dcid", dynamicId);
                                params.put("content", content);
                                httpClient.post(url, params, new com.loopj.android.http.AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                        String json = new String(response);
                                        try {
                                            JSONObject jsonObject = new JSONObject(json);
                                            int s = jsonObject.getInt("s");
                                            if(s==1) {
                                                // 设置发布成功后刷新列表
                                                Comment commentAfter = new Comment(noticeId, dynamicId, userId,
                                                        content, null, "");
                                                // The new comment gets no comment id, a null reply
                                                // target and an empty time. It is appended to the
                                                // list shared with commentsByDynamic, and a new
                                                // adapter is set so the row shows it at once. The
                                                // comment list is also made visible, since it may
                                                // have been hidden when empty.
                                                comments.add(commentAfter);
                                                CommentAdapter commentAdapterAfter = new CommentAdapter(comments);
                                                finalHolder.commentList.setAdapter(commentAdapterAfter);
                                                finalHolder.commentList.setVisibility(View.VISIBLE);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                                        Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
                    } else {
                        Toast.makeText(context, "正在提交动态请稍后", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Tapping a comment turns the box into a reply to that comment's author. An unknown
            // author leaves the name empty, so the hint reads just "回复".
            holder.commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    final Comment cm = comments.get(position);
                    Member tuser = null;
                    try {
                        tuser = dbHelper.getTaskDao().queryBuilder().orderBy("isdeleted",true).where().eq("dcid", dynamicId)
                                .and().eq("duid", cm.getUserId()).queryForFirst();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    String name = "";
                    if(tuser!=null) {
                        name = tuser.getUserName();
                    }
                    commentView.setVisibility(View.VISIBLE);
                    edit.setHint("回复" + name);

                    edit.setFocusable(true);
                    edit.setFocusableInTouchMode(true);
                    edit.requestFocus();
                    ((InputMethodManager) DynamicActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput
                            (0, InputMethodManager.HIDE_NOT_ALWAYS);

                    // Same flow as the comment submit above, with one difference: "druid" carries
                    // the replied author's id. The local copy stores that id as its reply target,
                    // so CommentAdapter shows it in "A回复B" form.
                    submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if ("".equals(edit.getText().toString())) {
                                return;
                            }
                            ((InputMethodManager) DynamicActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput
                                    (0, InputMethodManager.HIDE_NOT_ALWAYS);
                            final String content = edit.getText().toString();
                            edit.setText("");
                            commentView.setVisibility(View.GONE);
                            final String url = Constants.BASE_URL + "noticeAction_insertDynamicComment.action";
                            com.loopj.android.http.AsyncHttpClient httpClient = new com.loopj.android.http.AsyncHttpClient();
                            com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
                            params.put("dnid", noticeId);
                            params.put("druid", cm.getUserId());
                            params.put("duid", userId);
                            params.put("dcid", dynamicId);
                            params.put("content", content);
                            httpClient.post(url, params, new com.loopj.android.http.AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                    String json = new String(response);
                                    try {
                                        JSONObject jsonObject = new JSONObject(json);
                                        int s = jsonObject.getInt("s");
                                        if(s==1) {
                                            // 设置发布成功后刷新列表
                                            Comment commentAfter = new Comment(noticeId, dynamicId, userId, content,
                                                    cm.getUserId(), "");
                                            // Unlike the comment path, visibility is not changed
                                            // here. A reply can only start from an existing
                                            // comment, so the list is already shown.
                                            comments.add(commentAfter);
                                            CommentAdapter commentAdapterAfter = new CommentAdapter(comments);
                                            finalHolder.commentList.setAdapter(commentAdapterAfter);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                                    Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                }
            });


            // Rows without comments hide the list view completely, so no empty space is left under
            // the post.
            if(comments.size()>0) {
                holder.commentList.setVisibility(CustomListView.VISIBLE);
            } else {
                holder.commentList.setVisibility(CustomListView.GONE);
            }

            holder.commentButton.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {

                    /* 判断是否是发送键 */
                    if(keyCode == EditorInfo.IME_ACTION_SEND){
                        /* 隐藏软键盘 */
                        InputMethodManager imm = (InputMethodManager) finalHolder.commentButton.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(DynamicActivity.this.getCurrentFocus().
                                getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        String content = v.getText().toString();
                        if(content != null && !"".equals(content)) {

                        }
                    }
                    return false;
                }
            });

            return convertView;
        }

        /**
         * Caches a row's child views so reused rows skip findViewById.
         */
        public final class DynamicHolder {
            public ImageView avatarView;
            public TextView nameView;
            public TextView timeView;
            public TextView contentView;
            public NineGridView imageGrid;
            public TextView commentButton;
            public CustomListView commentList;
            public RelativeLayout videoLayout;
            public ImageView videoCover;
        }
    }

    /**
     * Image grid adapter. A tap hides the comment box and opens a full-screen preview of all the
     * post's large image URLs, starting at the tapped index.
     */
    private class ImageGridAdapter extends com.lzy.ninegrid.NineGridViewAdapter {

        public ImageGridAdapter(Context context, List<com.lzy.ninegrid.ImageInfo> imageInfo) {
            super(context, imageInfo);
        }

        @Override
        protected void onImageItemClick(Context context, NineGridView view, int index, List<com.lzy.ninegrid.ImageInfo> imageInfo) {
            if(commentView.getVisibility() == View.VISIBLE) {
                commentView.setVisibility(View.GONE);
            }
            ArrayList<String> list = new ArrayList<>();
            for(com.lzy.ninegrid.ImageInfo info: imageInfo) {
                list.add(info.getBigImageUrl());
            }
            PhotoPreviewIntent intent = new PhotoPreviewIntent(context);
            intent.setCurrentItem(index);
            intent.setPhotoPaths(list);
            // The two extras are passed to the preview screen as given, "type" false and "state"
            // true; how they are read is up to that screen.
            intent.putExtra("type",false);
            intent.putExtra("state",true);
            startActivity(intent);

        }
    }

    @Override
    protected void onDestroy() {
        // 注销广播接收器
        unregisterReceiver(dynamicReceiver);
        // The receiver is unregistered before super.onDestroy, which matches its registration in
        // onCreate.
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // umeng
        super.onResume();
        // Each onResume call to the analytics agent is matched by the onPause call below, so the
        // agent can track time spent on this screen.
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        // umeng
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    /**
     * Receives the server copy of a post after upload. If the top entry is still the id-0
     * placeholder, it swaps in a Notice built from the broadcast JSON, which carries the real id,
     * so commenting becomes allowed. The matching empty comment list at index 0 stays in place.
     * Nothing is written to the database here.
     */
    public class DynamicReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 所有数据全部从广播中收到
            try {
                // The "dynamic" extra must be a JSON object string with dnid, content, ctime, img
                // and video. Parse errors are printed and the broadcast is ignored.
                JSONObject jsonObject = new JSONObject(intent.getStringExtra("dynamic"));
                long id = jsonObject.getLong("dnid");
                String content = jsonObject.getString("content");
                String ctime = jsonObject.getString("ctime");
                String img = jsonObject.getString("img");
                String video = jsonObject.getString("video");
                Notice notice = new Notice(id, "", content, 2, ctime, userId, dynamicId, img, video,
                        "", "", 0, 0, 0, 0, "", "", 0, "", "", 0, "");
                // 刷新
                if (dynamics.size() > 0 && dynamics.get(0).getId() == 0) {
                    // Remove-then-add at index 0 keeps the list length unchanged, so
                    // commentsByDynamic stays aligned. When the top entry is not a placeholder,
                    // the broadcast changes nothing.
                    dynamics.remove(0);
                    dynamics.add(0, notice);
                    dynamicAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
