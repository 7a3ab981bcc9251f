/*
 * Lets the user compose a post from pictures or a single video plus text, and hands the choice
 * back to the calling activity. onCreate fills the grid from intent extras. Taps on the grid open
 * the video player, the photo previewer, or a popup offering the camera or the multi-picker. Each
 * returned result goes through displayPictureList, which rewrites the shared selectedPaths list
 * that PictureAdapter renders. That list may carry a "paizhao" entry drawn as the add tile. The
 * toolbar action packs the paths, an optional video frame and the text into a result with code 50
 * and finishes.
 */
package io.dcloud.dzyx.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lidong.photopicker.SelectModel;
import com.lidong.photopicker.intent.PhotoPickerIntent;
import com.lidong.photopicker.intent.PhotoPreviewIntent;
import com.umeng.analytics.MobclickAgent;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.application.MyApplication;
import io.dcloud.dzyx.constant.PicturePaths;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.BitmapFileWriter;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.PrefUtils;
import io.dcloud.dzyx.view.videoview.VideoPlayerView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONArray;

public class SelectPictureActivity extends AppCompatActivity {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.et_context)
    EditText etContext;
    @BindView(R.id.gridView)
    GridView gridView;

    /**
     * Request code for the multi-picker; its paths come back under "select_result".
     */
    private static final int requestSelect = 10;
    /**
     * Request code for the previewer; its paths come back under "preview_result" and replace the
     * whole selection.
     */
    private static final int requestPreview = 20;
    private PictureAdapter pictureAdapter;

    /**
     * The list the adapter renders and the result carries. Besides real paths it may hold the
     * "paizhao" placeholder, so any code reading it must allow for that entry.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    private Context context;
    /**
     * 视频截图的路径
     */
    private String videoPhotoPath;
    /**
     * 视频路径
     */
    private String videoPath;
    private String logTag = SelectPictureActivity.class.getSimpleName();
    /**
     * Passed to setResult instead of RESULT_OK, so the caller has to match on 50 to read the
     * extras.
     */
    private int resultCode = 50;
    /**
     * Holds only the most recently built player, because getView creates a new one for every video
     * cell it binds; the lifecycle and key forwarding below reach only that one.
     */
    private VideoPlayerView videoView;//视频播放View

    /**
     * Keeps the storage request in getView to at most once per activity instance, since getView
     * runs again on every rebind.
     */
    private boolean storagePermissionRequested;

    /**
     * Also used as the request code for MyCameraActivity, whose reply is read in onActivityResult
     * under result code 101.
     */
    private final int permissionRequestCode = 100;//授权码

    private Toolbar.OnMenuItemClickListener menuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_edit:

                    // A single entry is either the bare add tile (nothing chosen) or the lone
                    // video set by displayVideoList, which never appends the placeholder. With any
                    // pictures, displayPictureList leaves at least two entries.
                    if (selectedPaths.size() == 1) {
                        if (selectedPaths.get(0).contains("paizhao")) {
                            Toast.makeText(context, "至少选择一张图片或视频", Toast.LENGTH_SHORT).show();
                        } else {
                            // The video branch takes a frame from videoPath to act as its cover
                            // image, returned as "videoPhoto".
                            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                            mmr.setDataSource(videoPath);
                            //获取视频中一帧图像的bitmap对象
                            Bitmap bitmap = mmr.getFrameAtTime();
                            try {
                                mmr.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                            // Compression loop, run while the JPEG is over 100 KB: it re-encodes
                            // at 100, 90, 80, 70 and 60, then stops once options drops to 50. The
                            // bitmap may therefore still exceed 100 KB after quality 60.
                            int options = 100;
                            while (baos.toByteArray().length / 1024 > 100) {
                                if (options < 60) {
                                    break;
                                }
                                baos.reset();//重置baos即清空baos
                                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
                                options -= 10;
                            }
                            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
                            // The frame is decoded again from the recompressed bytes, so the saved
                            // file carries the reduced quality.
                            bitmap = BitmapFactory.decodeStream(bais, null, null);
                            //保存压缩后的图片
                            String path = PrefUtils.getString(context, "phone") + CommonUtils.getTimestamp() + ".jpg";
                            BitmapFileWriter.saveBitmap(PicturePaths.PIC_DIR, path, bitmap);
                            videoPhotoPath = PicturePaths.PIC_DIR + path;

                            String words = etContext.getText().toString();

                            Intent intent = new Intent();
                            // Here selectedPaths holds just the video path.
                            intent.putExtra("imagePaths", selectedPaths);
                            intent.putExtra("videoPhoto", videoPhotoPath);
                            intent.putExtra("content", words);
                            setResult(resultCode, intent);
                            finish();

                        }
                    } else {
                        //获取文字内容,用实际的Intent传递选中的图片。
                        String words = etContext.getText().toString();

                        // Picture branch: "imagePaths" still contains "paizhao" when fewer than
                        // nine pictures are shown. "videoPhoto" is null, since only the video
                        // branch sets it and that branch finishes at once.
                        Intent intent = new Intent();
                        intent.putExtra("imagePaths", selectedPaths);
                        intent.putExtra("videoPhoto", videoPhotoPath);
                        intent.putExtra("content", words);
                        setResult(resultCode, intent);
                        finish();
                    }
                    break;
            }
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectpicture);
        // Must run after setContentView so the @BindView fields are filled before the toolbar and
        // grid are used below.
        ButterKnife.bind(this);
        context = getApplicationContext();
        ActivityStack.getInstance().addActivity("SelectPicture", this);
        toolbar.setTitle("");
        toolbarTitle.setText("发布动态");
        setSupportActionBar(toolbar);
        LinearLayout backLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.button_back, null).findViewById(R.id.lin_back);
        // The back button layout is rendered into a drawable so it can serve as the navigation
        // icon.
        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(backLayout, this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        toolbar.setOnMenuItemClickListener(menuItemClickListener);

        //针对不同手机分辨率，计算动态显示不同列数
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int density = getResources().getDisplayMetrics().densityDpi;
        // Pixel width divided by dpi gives the width in whole inches, and the grid uses one column
        // per inch with a floor of three. For example, 1080 px at 480 dpi gives 2, raised to 3;
        // 1600 px at 320 dpi gives 5.
        int mod = screenWidth / density;
        int num_columns = mod >= 3 ? mod : 3;
        gridView.setNumColumns(num_columns);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final String imagePath = (String) parent.getItemAtPosition(position);
                // Once a video is shown, every tile opens the player, whatever its position.
                if (videoPath != null&& !"".equals(videoPath)) {
                    Intent intent = new Intent(context, VideoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("videoPath", videoPath);
                    bundle.putBoolean("useCache", true);
                    bundle.putBoolean("isAutoPlay", true);
                    intent.putExtras(bundle);
                    startActivity(intent);

                } else {
                    if ("paizhao".equals(imagePath)) {
                        //点击跳转照相页面
                        showCameraPopup();
                    } else {
                        // The previewer gets the full list, placeholder included, so that position
                        // indexes the same entries the grid shows.
                        PhotoPreviewIntent intent = new PhotoPreviewIntent(SelectPictureActivity.this);
                        intent.setCurrentItem(position);
                        intent.setPhotoPaths(selectedPaths);
                        startActivityForResult(intent, requestPreview);
                    }
                }
            }
        });
        // The grid starts with only the add tile; the extras read below may replace it.
        selectedPaths.add("paizhao");
        pictureAdapter = new PictureAdapter(selectedPaths);
        gridView.setAdapter(pictureAdapter);


        // Extras are tried in order: "videoPath", then a single "path", then "pictureList". If
        // none yields a list, the grid keeps just the add tile.
        videoPath = getIntent().getStringExtra("videoPath");
        if (videoPath != null && !"".equals(videoPath)) {
            ArrayList<String> videoList = new ArrayList<String>();
            videoList.add(videoPath);
            displayVideoList(videoList);
        } else {
            ArrayList<String> list = new ArrayList<String>();
            String path = getIntent().getStringExtra("path");
            if (path != null && !"".equals(path)){
                list.add(path);
            } else {
                list = getIntent().getStringArrayListExtra("pictureList");
            }
            if (list != null) {
                displayPictureList(list);
            }
        }
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    private PopupWindow exitPopup;

    /**
     * Builds a fresh confirm popup on each call. Confirming finishes without setResult, so the
     * caller gets no extras.
     */
    private void showExitDialog() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.popupwindow_select, null);
        TextView Title = (TextView) view.findViewById(R.id.select_title);
        TextView message = (TextView) view.findViewById(R.id.select_message);
        TextView cancle = (TextView) view.findViewById(R.id.text_cancle);
        TextView ascertain = (TextView) view.findViewById(R.id.text_ascertain);
        Title.setText("退出编辑");
        message.setText("是否退出此次编辑？");
        cancle.setText("取消");
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPopup.dismiss();

            }
        });
        ascertain.setText("确定");
        ascertain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPopup.dismiss();
                SelectPictureActivity.this.finish();
            }
        });
        // The popup is focusable and has a non-null background so a tap outside dismisses it. The
        // window is dimmed to 0.8 alpha, and the dismiss listener restores 1.0 on either button or
        // an outside tap.
        exitPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //点击外部popupWindow消失
        exitPopup.setBackgroundDrawable(new BitmapDrawable());
        exitPopup.setAnimationStyle(R.style.popwin_anim_style);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.8f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        exitPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);

            }
        });
        exitPopup.showAtLocation(toolbar, Gravity.CENTER, 0, 0);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    private PopupWindow cameraPopup;

    //弹出相机和相册
    private void showCameraPopup() {
        // Popup offering the camera or the album; both handlers dismiss it before starting their
        // activity.
        View vSelectCamera = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popupwindow_camera, null);
        RelativeLayout rlCamera = (RelativeLayout) vSelectCamera.findViewById(R.id.pop_shoot);
        TextView phoneSelect = (TextView) vSelectCamera.findViewById(R.id.pop_text);
        phoneSelect.setVisibility(View.GONE);
        rlCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraPopup.dismiss();
                openCamera();

            }
        });
        LinearLayout llAlbum = (LinearLayout) vSelectCamera.findViewById(R.id.pop_album);
        llAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraPopup.dismiss();
                // The picker gets the current selection, placeholder included, as its preset. It
                // allows at most nine items and has its own camera tile turned off, since the
                // camera is reached through the other entry.
                PhotoPickerIntent intent = new PhotoPickerIntent(SelectPictureActivity.this);
                intent.setSelectModel(SelectModel.MULTI);
                intent.setShowCarema(false);
                intent.setMaxTotal(9);
                intent.setSelectedPaths(selectedPaths);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isPreview", true);
                bundle.putBoolean("isSelectVideo", false);
                intent.putExtras(bundle);
                startActivityForResult(intent, requestSelect);

            }
        });

        cameraPopup = new PopupWindow(vSelectCamera, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //点击外部popuWindow消失
        cameraPopup.setBackgroundDrawable(new BitmapDrawable());
        cameraPopup.setAnimationStyle(R.style.popwin_anim_style);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.8f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        cameraPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        // This transparent drawable replaces the BitmapDrawable set above. Any non-null background
        // keeps outside taps dismissing the popup.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        cameraPopup.setBackgroundDrawable(dw);
        cameraPopup.update();
        cameraPopup.showAtLocation(gridView, Gravity.CENTER, 0, 0);

    }

    /**
     * 打开相机页面
     */
    private void openCamera() {
        /**
         * 先判断是否有权限。
         */
        if (!hasAllPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA})) {
            // If any of the three permissions is missing, the request goes out and
            // onRequestPermissionsResult calls openCamera again once all are granted.
            Log.e(logTag, "READ permission IS NOT granted...");
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA},
                    permissionRequestCode);
            } else {
            //已授权。
            Log.e(logTag, "READ permission is granted...");
            // Even with runtime permissions granted, isAppOpAllowed may report the camera op as
            // ignored. In that case the user is sent to a vendor permission editor; startActivity
            // is wrapped because that component may not exist on the device.
            if (isAppOpAllowed(context, AppOpsManager.OPSTR_CAMERA)) {
                Log.e(logTag, "READ permission is granted...");
                Intent intent = new Intent(context, MyCameraActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 0);
                intent.putExtras(bundle);
                // Reuses permissionRequestCode; the camera's reply is recognised by its result
                // code 101, not by this request code.
                startActivityForResult(intent, permissionRequestCode);
            } else {
                Toast.makeText(context, "去设置界面打开权限", Toast.LENGTH_SHORT).show();
                Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                localIntent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity"));
                localIntent.putExtra("extra_pkgname", getPackageName());
                try {
                    startActivity(localIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * If any of these keys is present in build.prop, isMiui returns true.
     */
    private static final String miuiVersionCodeProp = "ro.miui.ui.version.code";
    private static final String miuiVersionNameProp = "ro.miui.ui.version.name";
    private static final String miuiStorageProp = "ro.miui.internal.storage";

    /**
     * Settings key caching the isMiui answer as "1" (true) or "2" (false).
     */
    private static final String miuiPrefKey = "miui";

    /**
     * Returns false only when isMiui holds, the SDK is 19 or higher, and checkOp answers
     * MODE_IGNORED. On every other device, and on any exception, it returns true.
     */
    public static boolean isAppOpAllowed(Context paramContext, String paramString) {
        boolean isAllowed = true;
        try {
            if ((isMiui()) && (Build.VERSION.SDK_INT >= 19)) {
                AppOpsManager localObject = (AppOpsManager) paramContext.getSystemService(Context.APP_OPS_SERVICE);

                // Outside an incoming binder call, getCallingUid returns this process's own uid,
                // so the check applies to this app.
                int i = localObject.checkOp(paramString, Binder.getCallingUid(), paramContext.getPackageName());
                if (AppOpsManager.MODE_IGNORED == i) {
                    isAllowed = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAllowed;
    }


    public static boolean isMiui() {
        String info = MyApplication.getSettings().getString(miuiPrefKey, null);

        // A cached "1" or "2" answers at once. Any other stored value falls through to reading
        // build.prop again.
        if (info != null) {
            if ("1".equals(info)) {
                return true;
            } else if ("2".equals(info)) {
                return false;
            }
        }
        Properties prop = new Properties();

        FileInputStream fis = null;
        try {
            // Environment.getRootDirectory() is the system partition, so this reads the system
            // build.prop.
            fis = new FileInputStream(new File(Environment
                    .getRootDirectory(), "build.prop"));
            prop.load(fis);
        } catch (IOException e) {
            e.printStackTrace();

            // A read failure returns false without caching, so the next call tries the file again.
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

        boolean isMiui = prop.getProperty(miuiVersionCodeProp, null) != null
                || prop.getProperty(miuiVersionNameProp, null) != null
                || prop.getProperty(miuiStorageProp, null) != null;

        // apply writes asynchronously; the return value does not wait on it.
        SharedPreferences.Editor editor = MyApplication.getSettings().edit();
        editor.putString(miuiPrefKey, isMiui ? "1" : "2");

        // Saves the cached answer in the background.
        editor.apply();

        return isMiui;
    }

    /**
     * 是否授权
     */
    private boolean hasAllPermissions(String[] permissions) {
        // Stops at the first permission not granted; an empty array returns true.
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                // 只要有一个权限没有被授予, 则直接返回 false
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResult) {
        Log.e(logTag, "requestCode=" + requestCode + "; --->" + permission.toString() + "; grantResult=" + grantResult.toString());

        switch (requestCode) {
            // Only the camera request is handled; the storage request from getView uses code 1 and
            // falls into default.
            case permissionRequestCode:
                boolean isGrant = true;
                // An empty grantResult, as when the request is interrupted, leaves isGrant true
                // and calls openCamera again.
                for (int result : grantResult) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        isGrant = false;
                        break;
                    }
                }
                if (isGrant) {
                    openCamera();
                } else {
                    Toast.makeText(context, "权限被拒绝无法选择图片", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker and previewer results replace the selection with the list they return.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case requestPreview:
                    ArrayList<String> paths = data.getStringArrayListExtra("preview_result");
                    displayPictureList(paths);
                    break;

                case requestSelect:
                    ArrayList<String> onData = data.getStringArrayListExtra("select_result");
                    Log.d(logTag, "数量：" + onData.size());
                    displayPictureList(onData);
                    break;
                default:
                    break;
            }
        } else if (resultCode == 101) {
            // Result code 101 is the camera's reply, carrying one new path. selectedPaths is
            // copied first because displayPictureList clears selectedPaths before adding. With
            // ["a","paizhao"] plus "b", the copy becomes ["a","paizhao","b"] and is redrawn as
            // ["a","b","paizhao"].
            String path = data.getStringExtra("path");
            ArrayList<String> paths = new ArrayList<>();
            paths.addAll(selectedPaths);
            paths.add(path);
            displayPictureList(paths);
        }

    }


    /**
     * 显示选择的视频
     */
    private void displayVideoList(ArrayList<String> paths) {
        // Unlike displayPictureList, no placeholder is added back, so a single video leaves
        // exactly one entry; the toolbar's size check relies on that.
        if (selectedPaths != null && selectedPaths.size() > 0)
            selectedPaths.clear();
        if (paths.contains("paizhao")) paths.remove("paizhao");

        selectedPaths.addAll(paths);

        // The adapter is rebuilt around the same list so the grid redraws from the new contents.
        pictureAdapter = new PictureAdapter(selectedPaths);
        gridView.setAdapter(pictureAdapter);
        JSONArray array_path = null;
        try {
            array_path = new JSONArray(selectedPaths);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 显示选择的图片
     */
    private void displayPictureList(ArrayList<String> paths) {
        // selectedPaths is cleared and refilled, so callers must not pass selectedPaths itself, or
        // the list would be emptied first.
        if (selectedPaths != null && selectedPaths.size()>0)
            selectedPaths.clear();
        // remove(Object) drops only the first "paizhao". The placeholder is then appended so the
        // add tile sits last.
        if (paths.contains("paizhao")) paths.remove("paizhao");
        paths.add("paizhao");
        // The add tile stays only while there are fewer than nine real paths. For example, 9 paths
        // give 10 entries and the tile is dropped, while 3 paths give 4 entries with the tile
        // last.
        if (paths.size()>9) paths.remove("paizhao");
        // The caller's list is modified as well, since the placeholder was added to it.
        selectedPaths.addAll(paths);

        pictureAdapter = new PictureAdapter(selectedPaths);
        gridView.setAdapter(pictureAdapter);

        JSONArray array_path = null;
        try {
            array_path = new JSONArray(selectedPaths);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders each entry of the list it was given, without copying it, as the add tile, a video
     * cell or an image.
     */
    private class PictureAdapter extends BaseAdapter {
        private ArrayList<String> paths;
        private LayoutInflater inflater;

        public PictureAdapter(ArrayList<String> paths) {


            this.paths = paths;
            inflater = LayoutInflater.from(SelectPictureActivity.this);

        }


        @Override
        public int getCount() {
            return paths.size();
        }

        public String getPicture(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public Object getItem(int position) {
            return getPicture(position);
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            final PictureAdapter.ViewHolder viewHolder;
            // Rows are reused through a ViewHolder stored as the view's tag; a new row is inflated
            // only when no recycled view is offered.
            if (view == null) {

                view = inflater.inflate(R.layout.item_selectpicture, viewGroup, false);
                viewHolder = new PictureAdapter.ViewHolder();
                viewHolder.imageView = (ImageView) view.findViewById(R.id.imageView);
                viewHolder.videoLayout = (RelativeLayout) view.findViewById(R.id.rel_video);
                view.setTag(viewHolder);
            } else {
                viewHolder = (PictureAdapter.ViewHolder) view.getTag();
            }

            final String path = paths.get(position);
            // "paizhao" is matched exactly. Videos are matched by a ".mp4" substring anywhere in
            // the path, and everything else loads as an image.
            if (path.equals("paizhao")) {
                viewHolder.imageView.setImageResource(R.drawable.find_add_img);
            } else if (path.contains(".mp4")){
                // The video cell hides the image view and shows the player container instead.
                viewHolder.imageView.setVisibility(View.GONE);
                viewHolder.videoLayout.setVisibility(View.VISIBLE);
                //权限申请
                if (!storagePermissionRequested && !hasAllPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    storagePermissionRequested = true;
                    ActivityCompat.requestPermissions(SelectPictureActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
                // The player is drawn into the cell's video layout at a fixed 100 by 100, with a
                // cover loaded by Glide from the video path. A click opens VideoActivity with the
                // same extras as a grid tap.
                videoView = new VideoPlayerView(SelectPictureActivity.this, viewHolder.videoLayout) {
                    @Override
                    protected Activity getActivity() {
                        return SelectPictureActivity.this;
                    }

                    @Override
                    protected boolean hasCover() {
                        return true;
                    }

                    @Override
                    protected int getVideoWidth() {
                        return 100;
                    }

                    @Override
                    protected int getVideoHeight() {
                        return 100;
                    }

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SelectPictureActivity.this.context, VideoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("videoPath", path);
                        bundle.putBoolean("useCache", true);
                        bundle.putBoolean("isAutoPlay", true);
                        intent.putExtras(bundle);
                        SelectPictureActivity.this.startActivity(intent);
                    }

                    @Override
                    protected void loadCover(ImageView imageView) {
                        Glide.with(SelectPictureActivity.this).load(path).centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(
                                R.drawable.all_darkbackground).into(imageView);
                    }

                    @Override
                    protected String getVideoPath() {
                        return path;
                    }



                    @Override
                    protected String getVideoUrl() {
                        return path;
                    }
                };
                videoView.autoStart = false;
                // Caching follows the "useCache" extra of this activity's own intent, defaulting
                // to false.
                videoView.setUseCache(getIntent().getBooleanExtra("useCache", false));
            } else {

                // The default_error drawable is shown both while loading and when the load fails.
                Glide.with(SelectPictureActivity.this).load(path).placeholder(R.mipmap.default_error).error(R.mipmap.default_error).centerCrop().crossFade().into(viewHolder.imageView);

            }
            return view;
        }

        class ViewHolder {
            ImageView imageView;
            RelativeLayout videoLayout;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // MobclickAgent pause and resume calls are paired across onPause and onResume.
        MobclickAgent.onPause(this);
        if (videoView != null) {
            videoView.onPause();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (videoView != null) {
            videoView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.onDestroy();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (videoView != null) {
            // The player sees every key event first, but its handling never stops the normal
            // dispatch that follows.
            videoView.onKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }
}
