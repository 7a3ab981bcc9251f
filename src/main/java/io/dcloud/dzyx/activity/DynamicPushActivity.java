/*
 * Shows one class's posts in a paged, pull-to-refresh list and lets admins publish new ones. Pages
 * are fetched into dynamicList, which DynamicAdapter renders as rows with a photo grid or a video
 * cover, plus a CommentAdapter for each post's comments. Publishing goes through camera or album
 * picking, then SelectPictureActivity. Its result adds a placeholder post with dnid 0 at the top
 * and starts DynamicService, and the "dynamicLoad" broadcast later replaces that placeholder.
 * Comment and reply listeners elsewhere in the package drive the shared edit and submit bar.
 */
package io.dcloud.dzyx.activity;

import android.Manifest;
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
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.lidong.photopicker.SelectModel;
import com.lidong.photopicker.intent.PhotoPickerIntent;
import com.lidong.photopicker.intent.PhotoPreviewIntent;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridViewAdapter;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.application.MyApplication;
import io.dcloud.dzyx.service.DynamicService;
import io.dcloud.dzyx.util.CircleTransform;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.Constants;
import io.dcloud.dzyx.util.PrefUtils;
import io.dcloud.dzyx.view.CustomListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级动态列表
 */
public class DynamicPushActivity extends AppCompatActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.list_dynamic)
    ListView listDynamic;
    @BindView(R.id.edit)
    EditText edit;
    @BindView(R.id.submit)
    Button submit;
    @BindView(R.id.xrefreshview)
    XRefreshView xRefreshView;

    @BindView(R.id.comment_view)
    LinearLayout commentView;

    /**
     * Read from the "dcid" intent extra in initViews, and 0 when that extra is missing; sent with
     * list and comment requests.
     */
    Long dcId;//班级id
    /**
     * Current user id from the "duid" preference; sent as duid in list, comment and reply
     * requests.
     */
    Long userId;
    /**
     * Application context rather than the activity. It is used for toasts, for inflating popups
     * and comment rows, and as the package context of the intents started here.
     */
    private Context context;
    private PopupWindow popupWindow;
    /**
     * Serves both as the permission request code and as the request code for the camera activity.
     */
    private final int cameraRequestCode = 100;
    /**
     * Result code that marks a finished publish screen; onActivityResult checks it whatever
     * request code it answers.
     */
    private int publishResultCode = 50;
    /**
     * Set once a post is published here, so both the back key and the toolbar back button return
     * publishedResultCode.
     */
    private boolean published = false;
    private int publishedResultCode = 80;
    private static final int pickRequestCode = 10;
    private static final String miuiVersionCodeProp = "ro.miui.ui.version.code";
    private static final String miuiVersionNameProp = "ro.miui.ui.version.name";
    private static final String miuiStorageProp = "ro.miui.internal.storage";
    /**
     * Settings key under which isMiui caches its answer.
     */
    private static final String miuiPrefKey = "miui";
    public static final String TAG = DynamicPushActivity.class.getName();

    /**
     * Posts in display order, with any local placeholder first. Pages are appended here, and the
     * list is cleared on refresh.
     */
    private List<JSONObject> dynamicList = new ArrayList<>();
    private int totalCount;
    private int pageCount;
    /**
     * 1-based page last requested; onRefresh resets it and onLoadMore advances it up to pageCount.
     */
    private int page = 1;
    private int pageSize = 10;

    /**
     * Current user's profile from the list response. It supplies the avatar and name of the local
     * placeholder post, which get empty strings while it is null.
     */
    private JSONObject myInfo;
    private DynamicAdapter dynamicAdapter;
    private DynamicReceiver receiver = null;
    private int avatarSize;//头像规格

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic);
        ButterKnife.bind(this);

        // initViews must run first, because it sets dcId and userId, which loadData sends.
        initViews();
        loadData(0);

        // Receives the server copy of a published post; unregistered in onDestroy.
        receiver = new DynamicReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("dynamicLoad");
        registerReceiver(receiver, filter);
    }

    @Override
    public void onBackPressed() {
        if (published) setResult(publishedResultCode);
        super.onBackPressed();
    }

    /**
     * 控件初始化
     */
    public void initViews() {
        avatarSize = getResources().getDimensionPixelSize(R.dimen.user_profile_size_min);

        toolbar.setTitle("");
        toolbarTitle.setText("动态");
        setSupportActionBar(toolbar);

        LayoutInflater layoutInflater = getLayoutInflater();
        View toolbarLayout = layoutInflater.inflate(R.layout.button_back, null);
        LinearLayout backLayout = (LinearLayout) toolbarLayout.findViewById(R.id.lin_back);
        // The inflated back-button layout is rendered into a drawable and used as the toolbar's
        // navigation icon.
        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(backLayout, this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (published) setResult(publishedResultCode);
                finish();
            }
        });

        toolbar.setOnMenuItemClickListener(menuItemListener);
        context = this.getApplicationContext();
        dcId = getIntent().getLongExtra("dcid", 0);
        userId = PrefUtils.getLong(this.context, "duid");

        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedTime(1000);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setAutoLoadMore(true);
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // A refresh starts over: the list is emptied, paging goes back to 1, and mode 0
                // builds a new adapter when the first page arrives.
                dynamicList.clear();
                if (dynamicAdapter != null) dynamicAdapter.notifyDataSetChanged();
                page = 1;
                loadData(0);
                // The spinner stops after a fixed second, not when the response arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        xRefreshView.stopRefresh();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Example: with pageCount 3, pulls load page 2 and then page 3, and the
                        // next pull marks loading complete. Before any successful load pageCount
                        // is 0, so loading is marked complete at once.
                        if (page >= pageCount) {
                            xRefreshView.setLoadComplete(true);
                        } else {
                            page++;
                            // Mode 1 appends to the existing adapter's data instead of replacing
                            // the adapter.
                            loadData(1);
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
                String text = edit.getText().toString();
                Resources res = context.getResources();
                // The submit button looks enabled and is clickable only while the input holds
                // text.
                if (text != null && !"".equals(text)) {
                    submit.setBackground(res.getDrawable(R.drawable.shape_corner));
                    submit.setTextColor(res.getColor(R.color.white));
                    submit.setClickable(true);
                } else {
                    submit.setBackground(res.getDrawable(R.drawable.shape_corner_gray));
                    submit.setTextColor(res.getColor(R.color.font_gray));
                    submit.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        listDynamic.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the list closes an open comment bar and toggles the keyboard. Returning
                // false lets the list still scroll and handle clicks.
                if (commentView.getVisibility() == View.VISIBLE) {
                    commentView.setVisibility(View.GONE);
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = false;
        // The publish menu appears only when the caller passes a positive "isadmin" extra;
        // returning false shows no menu.
        int levelCode = getIntent().getIntExtra("isadmin", 0);
        if (levelCode > 0) {
            getMenuInflater().inflate(R.menu.menu_dynamic, menu);
            result = true;
        }

        return result;
    }

    private Toolbar.OnMenuItemClickListener menuItemListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_edit:
                    showPickerPopup();
                    break;
            }

            return true;
        }
    };

    /**
     * 显示popup
     */
    private void showPickerPopup() {
        // Offers two ways to publish: shoot with the in-app camera, or pick from the album.
        View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_camera, null);
        RelativeLayout shootLayout = (RelativeLayout) view.findViewById(R.id.pop_shoot);
        shootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                openCamera();
            }
        });
        LinearLayout albumLayout = (LinearLayout) view.findViewById(R.id.pop_album);
        albumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                PhotoPickerIntent intent = new PhotoPickerIntent(context);
                // Multi-select of up to 9 items, with no camera tile and an empty starting
                // selection; the result returns to onActivityResult under pickRequestCode.
                intent.setSelectModel(SelectModel.MULTI);
                intent.setShowCarema(false);
                intent.setMaxTotal(9);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isPreview", true);
                bundle.putBoolean("isSelectVideo", true);
                intent.putExtras(bundle);
                intent.setSelectedPaths(new ArrayList<String>());
                startActivityForResult(intent, pickRequestCode);
            }
        });

        // A focusable popup, so it takes touch and key input while it is shown.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // 设置背景颜色变暗
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.8f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 设置背景颜色变亮
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

        // 设置PopupWindow外部区域是否可触摸
        ColorDrawable dw = new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.update();
        popupWindow.showAtLocation(toolbar, Gravity.CENTER, 0, 0); // 设置PopupWindow在窗口中显示的位置
    }

    @SuppressLint("NewApi")
    private void openCamera() {
        //权限判断
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        // If any permission is missing, all three are requested. onRequestPermissionsResult calls
        // this method again when all of them are granted.
        if (!hasPermissions(permissions)) {
            Log.e(TAG, "READ permission IS NOT granted...");
            requestPermissions(permissions, cameraRequestCode);
        } else {
            //检查小米权限
            boolean allowed = isOpAllowed(context, "android:camera");
            if (allowed) {
                Log.e(TAG, "READ permission is granted...");
                Intent intent = new Intent(context, MyCameraActivity.class);
                startActivityForResult(intent, cameraRequestCode);
            } else {
                Toast.makeText(context, "去设置界面打开权限", 0).show();
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity"));
                intent.putExtra("extra_pkgname", getPackageName());
                // The editor activity may not exist on the device, so a failure to start it is
                // caught and printed.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean hasPermissions(String[] permissions) {
        // True only when every permission is granted; an empty array yields true.
        boolean result = true;
        for (String permission : permissions) {
            int PERMISSION_GRANTED = 0;
            int type = android.support.v4.content.ContextCompat.checkSelfPermission(this, permission);
            //判断是否具有权限
            if (type != PERMISSION_GRANTED) {
                result = false;
            }
        }
        return result;
    }


    /**
     * 检测小米对应的op是否开启
     */
    public static boolean isOpAllowed(Context context, String op) {
        try {
            // The app op check runs only when isMiui is true and the API level is 19 or higher,
            // where AppOpsManager exists; everywhere else the method returns true.
            if (isMiui() && Build.VERSION.SDK_INT >= 19) {
                AppOpsManager manager = (AppOpsManager) context.getSystemService("appops");
                int m = manager.checkOp(op, Binder.getCallingUid(), context.getPackageName());
                // Only MODE_IGNORED counts as denied, so allowed, default and errored modes all
                // return true. Any exception also falls through to true.
                return m != AppOpsManager.MODE_IGNORED;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public static boolean isMiui() {
        boolean result = false;
        // The answer is cached in settings as "1" for true or "2" for false. Any other stored
        // value, or none, starts detection.
        String store = MyApplication.getSettings().getString(miuiPrefKey, null);
        if (store != null) {
            if ("1".equals(store)) {
                return true;
            } else if ("2".equals(store)) {
                return false;
            }
        }
        Properties prop = new Properties();
        FileInputStream fileInputStream = null;
        try {
            // Detection reads the system build.prop. If it cannot be read, the method returns
            // false without caching, so the next call tries again.
            File file = new File(Environment.getRootDirectory(), "build.prop");
            fileInputStream = new FileInputStream(file);
            prop.load(fileInputStream);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Any one of the three properties being present is enough.
        if (prop.getProperty(miuiVersionCodeProp, null) != null
                || prop.getProperty(miuiVersionNameProp, null) != null
                || prop.getProperty(miuiStorageProp, null) != null) {
            result = true;
        } else {
            result = false;
        }
        SharedPreferences.Editor editor = MyApplication.getSettings().edit();
        editor.putString(miuiPrefKey, result ? "1" : "2");
        boolean commit = editor.commit();
        // The cache write is retried until commit reports success.
        while (!commit) {
            commit = editor.commit();
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes 101 (picture path) and 102 (video path) are matched without checking
        // requestCode. Each path is forwarded to SelectPictureActivity together with the class id.
        if (resultCode == 101) {
            Log.i("CJT", "picture");
            String path = data.getStringExtra("path");
            Intent intent = new Intent(context, SelectPictureActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("path", path);
            bundle.putLong("dcid", getIntent().getLongExtra("dcid", 0));
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        }
        if (resultCode == 102) {
            Log.i("CJT", "video");
            String path = data.getStringExtra("path");
            Intent intent = new Intent(context, SelectPictureActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("videoPath", path);
            bundle.putLong("dcid", getIntent().getLongExtra("dcid", 0));
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        }

        // From the album picker, result code 1 means a video was chosen; any other code is read as
        // an image list under "select_result". If data is null, the exception is caught and
        // nothing opens.
        if (requestCode == pickRequestCode) {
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
                    ArrayList<String> pathList = data.getStringArrayListExtra("select_result");
                    Intent intent = new Intent(context, SelectPictureActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("pictureList", pathList);
                    bundle.putLong("dcid", getIntent().getLongExtra("dcid", 0));
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //发表动态返回刷新数据
        if (resultCode == publishResultCode) {
            try {
                // Every SelectPictureActivity launch uses request code 0, so this block is matched
                // by result code alone.
                published = true;
                ArrayList<String> imgPaths = data.getStringArrayListExtra("imagePaths");
                String photos = "";
                String videoPath = "";
                boolean isVideo = false;
                // A first path containing ".mp4" marks a video post; its cover image comes from
                // "videoPhoto" and goes into the post's img field.
                if (imgPaths.get(0).contains(".mp4")) {
                    //视频
                    photos = data.getStringExtra("videoPhoto");
                    videoPath = imgPaths.get(0);
                    isVideo = true;
                } else {
                    //图片
                    for (int i = 0; i < imgPaths.size(); i++) {

                        // Image paths are joined with commas, skipping any that contain "paizhao".
                        // Each is prefixed with a comma, and the leading one is then cut. Example:
                        // [a.jpg, x_paizhao, b.jpg] builds ",a.jpg,b.jpg" and then "a.jpg,b.jpg".
                        if (!imgPaths.get(i).contains("paizhao")) {
                            photos = photos + "," + imgPaths.get(i);
                        }
                    }
                    photos = photos.substring(1);
                    isVideo = false;
                }

                // The placeholder has the same fields as a server post. dnid 0 marks it as not yet
                // stored, and ctime and dcList are empty. Content and name pass through
                // JSONObject.quote, so quotes in them keep the JSON valid.
                String dynamicInfo = "{\n" +
                        "        \"content\": " + JSONObject.quote(data.getStringExtra("content")) + ",\n" +
                        "        \"ctime\": \"\",\n" +
                        "        \"dcList\": [ ],\n" +
                        "        \"dnid\": 0,\n" +
                        "        \"duid\": " + PrefUtils.getLong(context, "duid") + ",\n" +
                        "        \"headimg\": \"" + (myInfo == null ? "" : myInfo.getString("headimg")) + "\",\n" +
                        "        \"img\": \"" + photos + "\",\n" +
                        "        \"name\": " + JSONObject.quote(myInfo == null ? "" : myInfo.getString("username")) + ",\n" +
                        "        \"video\": \"" + videoPath + "\"\n" +
                        "    }";
                final JSONObject object = new JSONObject(dynamicInfo);
                // The placeholder is shown at the top at once; DynamicReceiver removes it when the
                // service's broadcast arrives.
                dynamicList.add(0, object);
                if (dynamicAdapter != null) dynamicAdapter.notifyDataSetChanged();
                Intent intent = new Intent(context, DynamicService.class);
                Bundle bundle = new Bundle();
                // The service gets the unfiltered path list, not the joined string built above.
                bundle.putStringArrayList("imagePaths", imgPaths);
                bundle.putString("content", data.getStringExtra("content"));
                bundle.putLong("dcid", dcId);
                bundle.putBoolean("isVideo", isVideo);
                bundle.putString("videoPhoto", data.getStringExtra("videoPhoto"));
                intent.putExtras(bundle);
                startService(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 权限申请结果
     *
     * @param requestCode  请求码
     * @param permissions  所有的权限集合
     * @param grantResults 授权结果集合
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e(TAG, "requestCode=" + requestCode + "; --->" + permissions.toString() + "; grantResult=" + grantResults.toString());
        switch (requestCode) {
            case cameraRequestCode:
                boolean isPermit = true;
                // An empty grantResults leaves isPermit true, and openCamera then checks the
                // permissions again.
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        isPermit = false;
                        break;
                    }
                }

                if (isPermit) {
                    openCamera();
                } else {
                    Toast.makeText(context, "权限被拒绝无法选择图片", 0).show();
                }
                break;
        }
    }

    /**
     * Mode 0 builds a new adapter after the response; mode 1 only notifies the existing adapter
     * once the new rows are appended.
     */
    private void loadData(final int mode) {
        String url = Constants.BASE_URL + "noticeAction_searchClassDynamic.action";
        com.loopj.android.http.AsyncHttpClient httpClient = new com.loopj.android.http.AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("page_size", pageSize);
        params.put("dcid", dcId);
        params.put("duid", userId);
        httpClient.post(url, params, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    int returnCode = obj.getInt("s");
                    // Only s == 1 counts as success. In that case the paging totals are updated,
                    // the page's posts are appended to dynamicList, and myInfo is refreshed.
                    if (returnCode == 1) {
                        totalCount = obj.getInt("count");
                        pageCount = obj.getInt("page_count");
                        JSONArray jsonArray = obj.getJSONArray("dynamicList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            dynamicList.add(jsonArray.getJSONObject(i));
                        }

                        myInfo = obj.getJSONObject("myInfo");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // This runs even when s is not 1 or parsing failed, so the list still gets an
                // adapter over whatever dynamicList holds. On a network failure only a toast is
                // shown and no adapter is set.
                if (mode == 0) {
                    dynamicAdapter = new DynamicAdapter(context);
                    listDynamic.setAdapter(dynamicAdapter);
                } else {
                    dynamicAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    /**
     * Renders dynamicList rows. Its activity field gives the comment and reply listener classes
     * access to the input bar, the ids and the inner CommentAdapter class.
     */
    class DynamicAdapter extends BaseAdapter {
        Context context;
        final DynamicPushActivity activity = DynamicPushActivity.this;

        public DynamicAdapter(Context context) {
            super();
            this.context = context;
        }

        @Override
        public int getCount() {
            return dynamicList.size();
        }

        @Override
        public Object getItem(int position) {
            return dynamicList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            DynamicHolder holder;
            // Rows are recycled through a DynamicHolder kept in the view tag, so each bind must
            // reset visibility and listeners for both the video and the image case.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_dynamic, parent, false);
                holder = new DynamicHolder();
                holder.headImage = (ImageView) view.findViewById(R.id.img_promulgator_head);
                holder.nameView = (TextView) view.findViewById(R.id.text_promulgator_name);
                holder.timeView = (TextView) view.findViewById(R.id.text_promulgator_time);
                holder.contentView = (TextView) view.findViewById(R.id.text_promulgator_content);
                holder.photoGrid = (NineGridView) view.findViewById(R.id.nineGrid);
                holder.commentText = (TextView) view.findViewById(R.id.text_comment);
                holder.commentList = (CustomListView) view.findViewById(R.id.dcList);
                holder.videoLayout = (RelativeLayout) view.findViewById(R.id.rel_video);
                holder.videoThumb = (ImageView) view.findViewById(R.id.img_video);
                view.setTag(holder);
            } else {
                holder = (DynamicHolder) view.getTag();
            }

            try {
                final JSONObject object = dynamicList.get(position);
                // The avatar is resized to an avatarSize square, center-cropped and cut into a
                // circle.
                Picasso.with(context).load(object.getString("headimg"))
                        .resize(avatarSize, avatarSize)
                        .centerCrop()
                        .transform(new CircleTransform())
                        .into(holder.headImage);
                holder.nameView.setText(object.getString("name"));
                holder.timeView.setText(object.getString("ctime"));
                holder.contentView.setText(object.getString("content"));
                final String video = object.getString("video");
                final String img = object.getString("img");

                // A non-empty "video" marks a video post: the grid is hidden, and "img" holds the
                // cover image loaded into the thumbnail.
                if (video != null && !"".equals(video)) {
                    holder.photoGrid.setVisibility(View.GONE);
                    holder.videoLayout.setVisibility(View.VISIBLE);
                    Glide.with(context).load(img)
                            .placeholder(R.mipmap.default_error)
                            .error(R.mipmap.default_error)
                            .centerCrop()
                            .crossFade()
                            .into(holder.videoThumb);

                    holder.videoLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The cover is fetched on a worker thread because network access is
                            // not allowed on the main thread. Only its dimensions are decoded, and
                            // VideoActivity then opens with them; if the fetch fails, nothing
                            // opens.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    HttpURLConnection conn = null;
                                    InputStream inputStream = null;
                                    try {
                                        URL url = new URL(img);
                                        conn = (HttpURLConnection) url.openConnection();
                                        inputStream = conn.getInputStream();
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        options.inJustDecodeBounds = true;
                                        //只解码尺寸，不构建bitmap
                                        BitmapFactory.decodeStream(inputStream, null, options);
                                        //原始尺寸
                                        int width = options.outWidth;
                                        int height = options.outHeight;
                                        Intent intent = new Intent(context, VideoActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("videoPath", video);
                                        bundle.putString("img", img);
                                        bundle.putBoolean("useCache", false);
                                        bundle.putInt("width", width);
                                        bundle.putInt("height", height);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        if (inputStream != null) {
                                            try {
                                                inputStream.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (conn != null) conn.disconnect();
                                    }
                                }
                            }).start();
                        }
                    });
                } else {
                    holder.photoGrid.setVisibility(View.VISIBLE);
                    holder.videoLayout.setVisibility(View.GONE);
                    List<ImageInfo> photos = new ArrayList<>();
                    // The length check matters: splitting an empty string yields one empty entry,
                    // which would add a blank image.
                    if (img.length() > 0) {
                        String[] picArray = img.split(",");
                        for (String item : picArray) {
                            ImageInfo photoInfo = new ImageInfo();
                            // Each URL serves as both the thumbnail and the full image.
                            photoInfo.setThumbnailUrl(item);
                            photoInfo.setBigImageUrl(item);
                            photos.add(photoInfo);
                        }
                    }

                    PhotoGridAdapter photoGridAdapter = new PhotoGridAdapter(context, photos);
                    holder.photoGrid.setAdapter(photoGridAdapter);
                }
                // The post's dcList array is shared with its comment adapter and both listeners.
                // Comments appended by the submit callbacks therefore land in this post's data and
                // are still there when the row is bound again.
                JSONArray comments = object.getJSONArray("dcList");
                CommentAdapter commentAdapter = new CommentAdapter(comments);
                holder.commentList.setAdapter(commentAdapter);

                long dnid = object.getLong("dnid");
                holder.commentText.setOnClickListener(new CommentClickListener(this, dnid, object, comments, holder));

                holder.commentList.setOnItemClickListener(new ReplyItemClickListener(this, comments, holder));

                // The comment list is hidden while a post has no comments; the comment callback
                // shows it once the first comment is added.
                if (comments.length() > 0) {
                    holder.commentList.setVisibility(View.VISIBLE);
                } else {
                    holder.commentList.setVisibility(View.GONE);
                }

                final DynamicHolder finalHolder = holder;
                holder.commentText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_SEND) {
                            InputMethodManager imm = (InputMethodManager) finalHolder.commentText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            String content = v.getText().toString();
                            if (content != null && !"".equals(content)) {

                            }
                        }
                        return false;
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return view;
        }

        public final class DynamicHolder {
            public ImageView headImage;
            public TextView nameView;
            public TextView timeView;
            public TextView contentView;
            public NineGridView photoGrid;
            public TextView commentText;
            public CustomListView commentList;
            public RelativeLayout videoLayout;
            public ImageView videoThumb;
        }
    }

    /**
     * Lists one post's comments directly from its JSONArray; a new instance is built after each
     * submitted comment or reply. Its inflater comes from the activity's application context.
     */
    class CommentAdapter extends BaseAdapter {
        private JSONArray comments;
        private LayoutInflater inflater;

        public CommentAdapter(JSONArray commentList) {
            super();
            comments = commentList;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return comments.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when the entry is not a JSON object.
            JSONObject obj = null;
            try {
                obj = comments.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return obj;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommentHolder holder;
            if (convertView == null) {
                holder = new CommentHolder();

                convertView = inflater.inflate(R.layout.item_dynamic_comment, parent, false);
                holder.nameView = (TextView) convertView.findViewById(R.id.text_comment_name);
                holder.contentView = (TextView) convertView.findViewById(R.id.text_comment_content);
                convertView.setTag(holder);
            } else {
                holder = (CommentHolder) convertView.getTag();
            }

            try {
                JSONObject item = comments.getJSONObject(position);
                String name = item.getString("name");
                String rname = item.getString("rname");
                // An empty "rname" shows a plain comment and anything else shows a reply; for name
                // A and rname B the label reads "A回复B：".
                if ("".equals(rname)) {
                    holder.nameView.setText(name + "：");
                } else {
                    holder.nameView.setText(name + "回复" + rname + "：");
                }
                holder.contentView.setText(item.getString("content"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        class CommentHolder {
            TextView nameView;
            TextView contentView;
        }
    }

    /**
     * Grid of a post's images. A tap closes any open comment bar and opens the preview at the
     * tapped index, over all of the post's full-size URLs.
     */
    private class PhotoGridAdapter extends NineGridViewAdapter {
        public PhotoGridAdapter(Context context, List<ImageInfo> list) {
            super(context, list);
        }

        @Override
        protected void onImageItemClick(Context context, NineGridView nineGridView, int index, List<ImageInfo> imageInfo) {
            if (commentView.getVisibility() == View.VISIBLE) {
                commentView.setVisibility(View.GONE);
            }

            ArrayList<String> photoUris = new ArrayList<>();
            for (ImageInfo item : imageInfo) {
                photoUris.add(item.getBigImageUrl());
            }
            PhotoPreviewIntent intent = new PhotoPreviewIntent(context);
            intent.setCurrentItem(index);
            intent.setPhotoPaths(photoUris);
            intent.putExtra("type", false);
            intent.putExtra("state", true);
            startActivity(intent);
        }
    }

    /**
     * Receives the server copy of a published post as JSON in the "dynamic" extra.
     */
    public class DynamicReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                JSONObject object = new JSONObject(intent.getStringExtra("dynamic"));
                // A top entry with dnid 0, or with no dnid (optLong then gives 0), is the local
                // placeholder and is replaced, so [placeholder, X] becomes [new, X]. Otherwise the
                // new post is only prepended.
                if (!dynamicList.isEmpty() && dynamicList.get(0).optLong("dnid") == 0) dynamicList.remove(0);
                dynamicList.add(0, object);
                if (dynamicAdapter != null) dynamicAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
