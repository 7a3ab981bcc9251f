/*
 * Shows the signed-in user's classes in an expandable list grouped as pinned, created by the user
 * and joined, drawing first from the local database and then from the server. loadClassList drives
 * the flow: it wipes local tables when the stored user differs from the one in preferences, fills
 * the parallel groupTitles and groupChildren lists from database rows, draws them, then posts to
 * the class-list endpoint, rewrites the classes table from the reply and redraws. The inner
 * adapter reads those two lists directly, and a child click opens the class message page with
 * fields from its row. The toolbar's add item toggles a popup for creating, joining or scanning a
 * class; scanning checks the camera permission and, on some systems, the camera app op first, and
 * a scanned 8-digit class number is looked up on the server. onActivityResult reloads the list or
 * opens pages depending on the request and result codes.
 */
package io.dcloud.dzyx.fragment;

import widget.dialog.loading.LoadingDialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.j256.ormlite.misc.TransactionManager;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.activity.AddClassMsgActivity;
import io.dcloud.dzyx.activity.AddClassesActivity;
import io.dcloud.dzyx.activity.ClassMsgActivity;
import io.dcloud.dzyx.activity.CreateClassesActivity;
import io.dcloud.dzyx.activity.MainActivity;
import io.dcloud.dzyx.application.MyApplication;
import io.dcloud.dzyx.db.DzyxDatabaseHelper;
import io.dcloud.dzyx.entity.ClassInfo;
import io.dcloud.dzyx.entity.Member;
import io.dcloud.dzyx.entity.UserProfile;
import io.dcloud.dzyx.util.CircleTransform;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.Constants;
import io.dcloud.dzyx.util.PrefUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by MainActivity, because onAttach and the permission popup cast the activity to
 * it without a check.
 */
public class ClassListFragment extends Fragment{


    private Toolbar toolbar;
    private TextView titleView;
    private ExpandableListView listView;
    private Context context;

    /**
     * Borrowed from MainActivity in onAttach; shown only while a user switch wipes local data, and
     * dismissed when the class request finishes.
     */
    private LoadingDialog loadingDialog;
    /**
     * Public so the host can reach it; MainActivity is also handed this popup through
     * setPopupWindow when it opens.
     */
    public PopupWindow selectPopup;
    public static final String TAG = ClassListFragment.class.getName();

    /**
     * Kept parallel to groupChildren, so entry i names the group whose rows are groupChildren[i].
     * Empty groups are never added, so an index does not stand for a fixed group.
     */
    private List<String> groupTitles = new ArrayList<>();
    /**
     * One JSONArray per group, one JSONObject per class row; the adapter and the child click
     * handler read keys such as cname, dcid, clogo and count from these objects.
     */
    private List<JSONArray> groupChildren = new ArrayList<>();

    /**
     * Compared against the result code, not a request code, in onActivityResult: a child returning
     * 10 makes this fragment open the class page itself.
     */
    private int CREATE_REQUEST_CODE = 10;
    /**
     * Request code for the scanner, whose reply carries the scanned text under the result extra.
     */
    private int SCAN_REQUEST_CODE = 20;
    /**
     * Request code for the class page; any return from that page reloads the list.
     */
    private int CLASS_MSG_REQUEST_CODE = 100;
    private XRefreshView refreshView;
    /**
     * totalUnread from the last successful class-list reply; it sets the classes flag in
     * preferences and the count in the setNums broadcast.
     */
    private int unreadCount;
    private DzyxDatabaseHelper dbHelper;

    private ClassExpandableAdapter adapter;
    private PopupWindow addPopup;
    /**
     * Last class found by a scan lookup, passed on as a JSON string to the join page.
     */
    private JSONObject thisClass;
    /**
     * Pixel size of the square each class logo is resized to before it is cropped into a circle.
     */
    private int avatarSize;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_class, container, false);
        setHasOptionsMenu(true);

        titleView = (TextView) view.findViewById(R.id.toolbar_title);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        listView = (ExpandableListView) view.findViewById(R.id.list_classes);
        refreshView = (XRefreshView) view.findViewById(R.id.xrefreshview);
        // initViews must run before anything that follows: it sets context and dbHelper, which
        // loadClassList and canPostNotifications read, and it needs the views found just above.
        initViews();
        loadClassList();
        // When the notification app op is not allowed, or cannot be read, the settings prompt
        // appears on every view creation.
        if(!(canPostNotifications(context))) {
            showPermissionDialog();
        }
        return view;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException for any other host; the loading dialog instance is
        // shared with the host activity.
        loadingDialog = ((MainActivity)activity).getAppHelper();
    }

    private void initViews() {

        avatarSize = getResources().getDimensionPixelSize(R.dimen.user_profile_size);
        context = getContext();
        dbHelper = DzyxDatabaseHelper.getInstance(context);
        titleView.setText("班级");
        toolbar.setTitle("");
        toolbar.inflateMenu(R.menu.menu_classes);
        // The toolbar gets its own menu and listener here, while onCreateOptionsMenu inflates the
        // same menu resource into the options menu.
        toolbar.setOnMenuItemClickListener(toolbarMenuListener);

        refreshView.setPullLoadEnable(true);
        refreshView.setPinnedTime(500);
        refreshView.setPullLoadEnable(true);
        // 设置支持横向刷新
        refreshView.setMoveForHorizontal(true);
        // 设置是否可以自动加载更多
        refreshView.setAutoLoadMore(true);
        // Pull-to-refresh reruns the whole load, local then network; the indicator stops after a
        // fixed 500 ms whether or not the request has answered.
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isRefresh) {
                loadClassList();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshView.stopRefresh();
                    }
                }, 500);
            }

            @Override
            public void onLoadMore(boolean isRefresh) {
                // Load-more fetches nothing; after 500 ms the view is only told that loading is
                // complete.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        refreshView.setLoadComplete(true);
                    }
                }, 500);
            }
        });
    }

    /**
     * Only action_add is handled, and every click is reported as consumed. The item's title
     * doubles as the popup state, so the text shown decides whether a tap opens or closes the
     * popup.
     */
    private Toolbar.OnMenuItemClickListener toolbarMenuListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {

                case R.id.action_add:
                    // The toggle depends on this exact text matching the setTitle calls here and
                    // in the add popup's dismiss listener; changing one without the others breaks
                    // it.
                    if ("创建班级".equals(item.getTitle().toString())) {
                        item.setIcon(R.drawable.button_cancel);
                        item.setTitle("取消");
                        showAddMenuPopup(item);
                    } else {
                        item.setIcon(R.drawable.button_add);
                        item.setTitle("创建班级");
                        // Reached only after the title was switched to the cancel text just before
                        // showAddMenuPopup, which assigns addPopup.
                        addPopup.dismiss();
                    }
                    break;
            }
            return true;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps repeated calls from stacking a second copy of the menu items.
        menu.clear();
        inflater.inflate(R.menu.menu_classes, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    /**
     * Reads the hidden OP_POST_NOTIFICATION constant and checkOpNoThrow through reflection and
     * compares the op mode for this app's uid and package with MODE_ALLOWED. isOpened starts
     * false, so any reflection or invoke failure reports notifications as blocked; below API 19
     * they are reported allowed without a check.
     */
    private boolean canPostNotifications(Context context) {
        boolean isOpened = false;
        if (Build.VERSION.SDK_INT >= 19) {
            //earlier than KitKat not support
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            try {
            Class appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow",
                    Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            // The field is static, so the object passed to getInt is ignored.
            int value = opPostNotificationValue.getInt(Integer.class);
            isOpened = ((Integer)checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg)
                    == AppOpsManager.MODE_ALLOWED);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            isOpened = true;
        }
        return isOpened;

    }

    /**
     * Builds a centred two-button prompt: Cancel only closes it, Confirm closes it and opens the
     * app's settings page. It is not focusable and ignores outside touches, so tapping outside it
     * does not close it.
     */
    private void showPermissionDialog() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_select, null);
        TextView selectTitle = (TextView) contentView.findViewById(R.id.select_title);
        TextView selectMessage = (TextView) contentView.findViewById(R.id.select_message);
        TextView cancelTextView = (TextView) contentView.findViewById(R.id.text_cancle);
        TextView ascertainTextView = (TextView) contentView.findViewById(R.id.text_ascertain);
        selectTitle.setText("设置通知权限");
        selectMessage.setText("请点击确定后前往应用信息页面，点击通知管理开启允许通知");
        cancelTextView.setText("取消");
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPopup.dismiss();
            }
        });
        ascertainTextView.setText("确定");
        ascertainTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPopup.dismiss();
                openAppSettings();
            }
        });
        selectPopup = new PopupWindow(contentView,ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        selectPopup.setFocusable(false);
        selectPopup.setOutsideTouchable(false);
        selectPopup.setBackgroundDrawable(new BitmapDrawable());
        selectPopup.setAnimationStyle(R.style.popwin_anim_style);
        //设置背景变暗
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        // The window alpha drops to 0.8 while the prompt shows; the dismiss listener below sets it
        // back to 1.
        params.alpha = 0.8f;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(params);
        //当弹出的popWindow消失时,背景恢复为1f
        selectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1.0f;
                getActivity().getWindow().setAttributes(params);
            }
        });
        // Handing the popup to the host is a second place that requires the host to be
        // MainActivity.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.setPopupWindow(selectPopup);
        // The toolbar supplies the window token; Gravity.CENTER with zero offsets puts the prompt
        // in the middle of the window.
        selectPopup.showAtLocation(toolbar, Gravity.CENTER, 0, 0);
    }

    /**
     * Opens the system app-details screen for this package on API 9 and up, or the older
     * installed-app-details activity below that; FLAG_ACTIVITY_NEW_TASK is added in both cases.
     */
    private void openAppSettings() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getActivity().getPackageName());
        }
        startActivity(intent);
    }


    /**
     * Opens a full-width, 130 dp tall drop-down under the toolbar with three choices. Create and
     * join start their activities with request code 1 and close the popup; scan goes through
     * openScanner, which closes the popup only when the scanner actually starts.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void showAddMenuPopup(final MenuItem menuItem) {

        View contentView  = LayoutInflater.from(context).inflate(R.layout.popupwindow_addclasses, null);
        RelativeLayout createLayLayout = (RelativeLayout) contentView.findViewById(R.id.rel_classes_create);
        RelativeLayout addLayout = (RelativeLayout) contentView.findViewById(R.id.rel_classes_add);
        RelativeLayout scanLayout = (RelativeLayout) contentView.findViewById(R.id.rel_classes_scan);

        createLayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CreateClassesActivity.class);
                // Request code 1 is not checked later; onActivityResult acts on the child's result
                // code instead, where 1 reloads the list and 10 opens the class page.
                startActivityForResult(intent, 1);
                addPopup.dismiss();
            }
        });

        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddClassesActivity.class);
                startActivityForResult(intent, 1);
                addPopup.dismiss();
            }
        });

        scanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScanner();
            }
        });

        // Converted from dp for the current screen; at density 2.0 this gives 260 px.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130,
                getResources().getDisplayMetrics());
        addPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
        addPopup.setBackgroundDrawable(new BitmapDrawable());

        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        // Alpha is set to 1 here, so the activity window keeps full opacity while this popup
        // shows, unlike the 0.8 of the permission prompt.
        params.alpha = 1f;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(params);

        //当弹出的popWindow消失时,背景恢复为1f
        addPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);
                // Resetting the menu item here keeps the toggle in step when the popup closes some
                // other way than the cancel item, such as a touch outside it.
                menuItem.setIcon(R.drawable.button_add);
                menuItem.setTitle("创建班级");
            }
        });
        int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        // Shifted left by the 8 dp offset; at density 2.0 the popup starts 16 px left of the
        // toolbar's left edge. The popup is then also registered with the application object.
        addPopup.showAsDropDown(toolbar, -offset, 0);
        ((MyApplication) getActivity().getApplication()).setPopupWindow(addPopup);
    }
    /**
     * Three outcomes: without the CAMERA runtime permission it asks for it with request code 0;
     * with it, and with the camera op not vetoed by isOpAllowed, it starts the scanner for
     * SCAN_REQUEST_CODE and closes the add popup; otherwise it shows a toast and tries to open a
     * vendor permission editor for this package, swallowing the exception if that screen cannot be
     * started.
     */
    @SuppressLint("NewApi")
    private void openScanner() {
        if(!checkPermissionsGranted(new String[] {Manifest.permission.CAMERA})) {

            Log.e(TAG, "READ permission IS NOT granted..." );
            // Code 0 is the one onRequestPermissionsResult handles by calling openScanner again.
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.CAMERA},
                    0);
        } else if(isOpAllowed(context, AppOpsManager.OPSTR_CAMERA)) {

            Log.e(TAG, "READ permission is granted..." );
            startActivityForResult(new Intent(context, CaptureActivity.class), SCAN_REQUEST_CODE);
            addPopup.dismiss();
        } else {
            Toast.makeText(context, "去设置界面打开权限", Toast.LENGTH_SHORT).show();
            Intent i = new Intent("miui.intent.action.APP_PERM_EDITOR");
            ComponentName componentName = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            i.setComponent(componentName);
            i.putExtra("extra_pkgname", context.getPackageName());
            try {
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Returns false at the first permission that is not granted; an empty array yields true.
     */
    private boolean checkPermissionsGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Vetoes only when isMiui is true, the API is 19 or higher and the op mode is MODE_IGNORED;
     * every other mode, platform and exception counts as allowed. Outside a binder call
     * Binder.getCallingUid() returns this process's own uid.
     */
    public static boolean isOpAllowed(final Context context, final String op) {
        try {
            if (isMiui() && Build.VERSION.SDK_INT >= 19) {
                AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                if (manager.checkOp(op, Binder.getCallingUid(), context.getPackageName()) == AppOpsManager.MODE_IGNORED) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
    /**
     * Build properties whose presence marks the system as miui; any one of the three is enough.
     */
    private static final String MIUI_VERSION_CODE_KEY = "ro.miui.ui.version.code";
    private static final String MIUI_VERSION_NAME_KEY = "ro.miui.ui.version.name";
    private static final String MIUI_STORAGE_KEY = "ro.miui.internal.storage";
    // "1" == true
    // "2" == false/
    private static final String MIUI_PREF_VALUE = "miui";

    /**
     * Answers from the cached setting when it holds 1 or 2; otherwise it reads build.prop under
     * the system root directory, checks the three keys and caches 1 or 2. An unreadable build.prop
     * returns false without caching, so the file is read again on the next call.
     */
    public static boolean isMiui() {
        final String miuiPrefEntry = MyApplication.getSettings().getString(MIUI_PREF_VALUE, null);
        if (miuiPrefEntry != null) {
            if ("1".equals(miuiPrefEntry)) {
                return true;
            } else if ("2".equals(miuiPrefEntry)) {
                return false;
            }
        }

        final Properties prop = new Properties();
        InputStream is = null;
        try {
            is = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            prop.load(is);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        final boolean isMiui = prop.getProperty(MIUI_VERSION_CODE_KEY, null) != null
                || prop.getProperty(MIUI_VERSION_NAME_KEY, null) != null
                || prop.getProperty(MIUI_STORAGE_KEY, null) != null;

        // Remember miui pref entry.
        final SharedPreferences.Editor editor = MyApplication.getSettings().edit();
        editor.putString(MIUI_PREF_VALUE, isMiui ? "1" : "2");
        // commit() is repeated until it reports success, so the method does not return before the
        // cached flag is written.
        boolean commited = false;
        while (!commited) {
            commited = editor.commit();
        }
        return isMiui;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The arrays are printed through toString(), which gives their type and hash rather than
        // their contents.
        Log.e(TAG, "requestCode=" + requestCode + "; --->" + permissions.toString()  + "; grantResult=" + grantResults.toString());
        switch(requestCode) {
            // Code 0 comes only from openScanner. Every result must be granted to retry; an empty
            // result array leaves granted true, so openScanner runs again and asks once more if
            // the permission is still missing.
            case 0: {
                boolean granted = true;
                for (int result : grantResults) {
                    if(result != PackageManager.PERMISSION_GRANTED)
                        granted = false;
                }
                if (granted) {
                    openScanner();
                } else {
                    Toast.makeText(context, "权限被拒绝无法选择图片", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    /**
     * Works in two phases. First it drops stale data when the user changed, loads non-deleted
     * ClassInfo rows and, if any exist, sorts them into groups and draws the list at once. Then it
     * posts the stored duid to the class-list endpoint; on success the classes table is rewritten
     * from the reply, the groups are rebuilt from the reply's JSON, the unread total is published
     * and the list is redrawn.
     */
    private void loadClassList() {

        // Cleared before reading so rows from a previous load are not mixed into this one.
        groupTitles.clear();
        groupChildren.clear();

       // Stays empty if the query below is skipped or throws, which sends the method straight to
       // the network phase with initSize 0.
       List<ClassInfo> classInfos = new ArrayList<>();
       TransactionManager transactionManager = new TransactionManager(dbHelper.getConnectionSource());
       // Runs the table deletions inside one ORMLite transaction, so an exception rolls back the
       // ones already done.
       Callable<Boolean> callable = new Callable<Boolean>() {
           @Override
           public Boolean call() throws Exception {
               //清空用户的相关数据
               dbHelper.getScheduleDao().executeRaw("delete from mineMessage");
               dbHelper.getMessageDao().executeRaw("delete from classes");
               dbHelper.getTaskDao().executeRaw("delete from member");
               dbHelper.getReminderDao().executeRaw("delete from notice");
               dbHelper.getUserDao().executeRaw("delete from version");
               dbHelper.getAddressDao().executeRaw("delete from submit");
               dbHelper.getNoteDao().executeRaw("delete from read");
               dbHelper.getTagDao().executeRaw("delete from remark");
               dbHelper.getFavoriteDao().executeRaw("delete from feed");
               dbHelper.getContactDao().executeRaw("delete from comment");
               dbHelper.getAttachmentDao().executeRaw("delete from alldata");
               dbHelper.getAttachmentDao().executeRaw("delete from lasttime");
               dbHelper.getCommentDao().executeRaw("delete from options");
               dbHelper.getNotificationDao().executeRaw("delete from apply");
               dbHelper.getSettingDao().executeRaw("delete from remind");
               return true;
           }
       };
        //现在的用户
        long duid = PrefUtils.getLong(context, "duid");
        try {
            //取出本地数据库中存储的用户数据
            List<UserProfile> users = dbHelper.getScheduleDao().queryForAll();
            // duid starts as the value saved in preferences; a stored UserProfile row replaces it
            // with that row's user id, so a mismatch below means the database holds another user's
            // data.
            if(users.size() > 0) {
                //老用户
                duid = users.get(0).getUserId();
            }
            boolean clear = false;
            // On a user switch the loading dialog is shown and the tables are cleared in the
            // transaction; clear then holds the callable's true. A SQLException goes to the catch
            // and leaves classInfos empty. The network callbacks repeat this same comparison to
            // close the dialog.
            if(duid != PrefUtils.getLong(context, "duid")) {
                //用户改变需要清空本地数据
                loadingDialog.showLoading("正在加载");
                //清空数据库
                clear = transactionManager.callInTransaction(callable);
            } else {
                //用户没有改变
                clear = true;
            }

            if(clear) {
                // Only rows with isdeleted equal to 0 are shown.
                classInfos = dbHelper.getMessageDao().queryBuilder().where()
                        .eq("isdeleted", 0).query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Besides gating the local draw, this decides whether the network reply reuses the adapter
        // (above 0) or creates a new one (0).
        int initSize = classInfos.size();
        if(initSize > 0) {
            JSONArray topArray = new JSONArray();
            JSONArray joinArray = new JSONArray();
            JSONArray ownArray = new JSONArray();
            //先从本地数据库中加载数据
            for(int i = 0; i < classInfos.size(); i ++) {
                try {
                    ClassInfo classInfo = classInfos.get(i);
                    int type = -1;
                    String theName = "";
                    // Finds this user's member row in the class, ordered by isdeleted ascending so
                    // the lowest isdeleted value comes first when several rows match. With no row,
                    // isadmin stays -1 and theName stays empty.
                    Member member = (Member) dbHelper.getTaskDao().queryBuilder().orderBy("isdeleted", true).where().eq("dcid", classInfo.getClassId())
                            .and().eq("duid", PrefUtils.getLong(context, "duid")).queryForFirst();
                    if(member != null) {
                        type = member.getType();
                        theName = member.getUserName();
                    }
                    //是否置顶
                    if(classInfo.getPinned()) {
                        //置顶
                        JSONObject object = new JSONObject(classInfo.toString());
                        // The row is parsed from ClassInfo.toString(); if that is not JSON, the
                        // JSONException handler skips this class. count is forced to 0, so locally
                        // drawn rows never show an unread badge.
                        object.put("count", 0);
                        object.put("isadmin", type);
                        object.put("theName", theName);
                        topArray.put(object);
                    } else {
                        //不置顶
                        if(classInfo.getOwnerId() == PrefUtils.getLong(context, "duid")) {
                            //我创建的
                            JSONObject object = new JSONObject(classInfo.toString());
                            // Non-pinned classes land here when their owner id equals the stored
                            // duid; pinned classes go to the pinned group whoever owns them.
                            object.put("count", 0);
                            object.put("isadmin", type);
                            object.put("theName", theName);
                            ownArray.put(object);
                        } else {
                            //我加入的
                            JSONObject object = new JSONObject(classInfo.toString());
                            object.put("count", 0);
                            object.put("isadmin", type);
                            object.put("theName", theName);
                            joinArray.put(object);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            // Groups are added in the fixed order pinned, created, joined, skipping empty ones;
            // the reply handler uses the same order.
            if (topArray.length() > 0) {
                groupTitles.add("置顶班级");
                groupChildren.add(topArray);
            }

            if (ownArray.length() > 0) {
                groupTitles.add("我创建的");
                groupChildren.add(ownArray);
            }
            if (joinArray.length() > 0) {
                groupTitles.add("我加入的");
                groupChildren.add(joinArray);
            }
            adapter = new ClassExpandableAdapter(context);
            listView.setAdapter(adapter);
            listView.setGroupIndicator(null);
            // Every group is expanded, and setListListeners makes header taps do nothing, so the
            // groups stay open.
            for(int i = 0; i < groupTitles.size(); i ++) {
                listView.expandGroup(i);
            }
            setListListeners();
        }

        String classesUrl = Constants.BASE_URL + "classAction_selectClassListNew.action";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("duid", PrefUtils.getLong(context, "duid"));
        // Copied into a final local so the callbacks can compare it with the stored duid and tell
        // whether the loading dialog was shown.
        final long finalDuid = duid;
        client.post(classesUrl, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int code, Header[] headers, byte[] res) {
                try {
                    // With initSize 0 the lists were already cleared at the top and nothing was
                    // added, so clearing is needed only after a local draw.
                    if(initSize > 0) {
                        groupTitles.clear();
                        groupChildren.clear();
                    }
                    JSONObject object = new JSONObject(new String(res));
                    final JSONArray topList = object.getJSONArray("topList");
                    final JSONArray ownList = object.getJSONArray("ownList");
                    final JSONArray joinList = object.getJSONArray("joinList");
                    // All four keys are required; a missing one throws JSONException, which skips
                    // the table rewrite and the rebuild and leaves unreadCount at its previous
                    // value.
                    unreadCount = object.getInt("totalUnread");

                    TransactionManager transactionManager = new TransactionManager(dbHelper.getConnectionSource());
                    Callable<Boolean> callable = new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            // Every class row is deleted and reinserted from the reply, including
                            // ones marked deleted; isTop comes from which list the class arrived
                            // in.
                            dbHelper.getMessageDao().executeRaw("delete from classes");
                            for(int i = 0 ; i < topList.length(); i ++) {
                                saveClass(topList.getJSONObject(i), true);
                            }
                            for(int i = 0 ; i < ownList.length(); i ++) {
                                saveClass(ownList.getJSONObject(i), false);
                            }
                            for(int i = 0 ; i < joinList.length(); i ++) {
                                saveClass(joinList.getJSONObject(i), false);
                            }
                            return true;
                        }
                    };
                    try {
                        // The returned Boolean is ignored; only a SQLException stops the rebuild
                        // that follows.
                        transactionManager.callInTransaction(callable);
                        //只显示未删除的班级
                        JSONArray topRowsArray = new JSONArray();
                        // Server objects become rows as they are, so they must carry the keys the
                        // adapter and click handler read (cname, dcid, clogo, content, time,
                        // count, isadmin, theName, classid); a missing key only fails that row's
                        // view or click.
                        for(int i = 0; i < topList.length(); i ++) {
                            JSONObject classMessageJSON = topList.getJSONObject(i);
                            // A missing isdeleted throws JSONException, which escapes the
                            // SQLException handler and abandons the rest of the rebuild.
                            if(classMessageJSON.getInt("isdeleted") == 0) {
                                topRowsArray.put(classMessageJSON);
                            }
                        }
                        if(topRowsArray.length() > 0) {
                            groupTitles.add("置顶班级");
                            groupChildren.add(topRowsArray);
                        }

                        JSONArray ownerRowsArray = new JSONArray();
                        for(int i = 0; i < ownList.length(); i ++) {
                            JSONObject classMessageJSON = ownList.getJSONObject(i);
                            if(classMessageJSON.getInt("isdeleted") == 0) {
                                ownerRowsArray.put(classMessageJSON);
                            }
                        }
                        if(ownerRowsArray.length() > 0) {
                            groupTitles.add("我创建的");
                            groupChildren.add(ownerRowsArray);
                        }

                        JSONArray joinRowsArray = new JSONArray();
                        for(int i = 0; i < joinList.length(); i ++) {
                            JSONObject classMessageJSON = joinList.getJSONObject(i);
                            if(classMessageJSON.getInt("isdeleted") == 0) {
                                joinRowsArray.put(classMessageJSON);
                            }
                        }
                        if(joinRowsArray.length() > 0) {
                            groupTitles.add("我加入的");
                            groupChildren.add(joinRowsArray);
                        }

                    } catch (SQLException e) {
                        Log.w("YKF", "事务保存异常");
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // For example, totalUnread 3 sets the classes flag true and broadcasts setNums
                // with counts class:3, while 0 sets it false and sends class:0. This runs even
                // when the reply failed to parse.
                if(unreadCount > 0) {
                    PrefUtils.putBoolean2(context, "classes", true);
                } else {
                    PrefUtils.putBoolean2(context, "classes", false);
                }
                Intent intent = new Intent();
                intent.putExtra("counts", "class:"+unreadCount);
                intent.setAction("setNums");
                context.sendBroadcast(intent);

                // adapter exists only when the local phase drew something; otherwise a new one is
                // set, even if the reply produced no groups.
                if(initSize > 0) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter = new ClassExpandableAdapter(context);
                    listView.setAdapter(adapter);
                }
                listView.setGroupIndicator(null);
                for(int i = 0; i < groupTitles.size(); i ++) {
                    listView.expandGroup(i);
                }

                // The same comparison that showed the loading dialog, so the success message and
                // dismissal happen only after a user switch.
                if(finalDuid != PrefUtils.getLong(context, "duid")) {
                    loadingDialog.setMessage("加载成功");
                    loadingDialog.showMessage();
                    loadingDialog.dismiss();
                }

                setListListeners();
            }

            // On failure only the loading indicator is closed, so the list drawn from the local
            // database stays.
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if(finalDuid != PrefUtils.getLong(context, "duid")) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Group clicks are consumed, so tapping a header neither collapses nor expands it. A child
     * click takes its row from groupChildren by group and child position and opens the class page
     * with that row's fields; a missing key stops the launch.
     */
    private void setListListeners() {
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long bId) {
                return true;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                try {
                    JSONObject classJSON = groupChildren.get(groupPosition).getJSONObject(childPosition);
                    Intent intent = new Intent(context, ClassMsgActivity.class);
                    intent.putExtra("cname", classJSON.getString("cname"));
                    intent.putExtra("dcid", classJSON.getLong("dcid"));
                    intent.putExtra("isadmin", classJSON.getInt("isadmin"));
                    intent.putExtra("theName", classJSON.getString("theName"));
                    intent.putExtra("clogo", classJSON.getString("clogo"));
                    intent.putExtra("classid", classJSON.getString("classid"));
                    startActivityForResult(intent, CLASS_MSG_REQUEST_CODE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }



    /**
     * Reads the fragment's groupTitles and groupChildren directly instead of keeping its own copy,
     * so those lists must be filled before setAdapter or notifyDataSetChanged.
     */
    private class ClassExpandableAdapter extends BaseExpandableListAdapter {

        private Context context;

        public ClassExpandableAdapter(Context context) {
            this.context = context;
        }
        @Override
        public int getGroupCount() {
            return groupTitles.size();
        }

        @Override
        public int getChildrenCount(int bId) {
            // Needs a JSONArray at the same index as each title, which the paired adds in
            // loadClassList keep.
            return groupChildren.get(bId).length();
        }

        @Override
        public Object getGroup(int bId) {
            return groupTitles.get(bId);
        }

        /**
         * Returns null when the child index is beyond the JSONArray, because JSONArray.get throws
         * JSONException there.
         */
        @Override
        public Object getChild(int bId, int bId1) {
            Object res = null;
            try {
                res = groupChildren.get(bId).get(bId1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return res;
        }

        /**
         * Group and child ids are simply their positions.
         */
        @Override
        public long getGroupId(int bId) {
            return bId;
        }

        @Override
        public long getChildId(int bId, int bId1) {
            return bId1;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * A recycled view carries its holder in its tag, so findViewById runs only for newly
         * inflated headers.
         */
        @Override
        public View getGroupView(int bId, boolean b, View view, ViewGroup viewGroup) {
            GroupViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(
                        R.layout.item_classes_head, viewGroup, false);
                holder = new GroupViewHolder();
                holder.textHead = (TextView)
                        view.findViewById(R.id.text_classes_item_head);
                view.setTag(holder);
            } else {
                holder = (GroupViewHolder) view.getTag();
            }
            holder.textHead.setText(groupTitles.get(bId));
            return view;
        }

        /**
         * Binds one class row: the logo loaded through Picasso, resized to avatarSize,
         * centre-cropped and made circular, then name, last content, time and an unread badge
         * shown only when count is above 0. A JSONException stops binding, leaving later fields as
         * they were on a recycled view.
         */
        @Override
        public View getChildView(final int bId, final int bId1, boolean b, View view,
                                 ViewGroup viewGroup) {
            ChildViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(
                        R.layout.item_class, viewGroup, false);
                holder = new ChildViewHolder();
                holder.imageHead = (ImageView)
                        view.findViewById(R.id.img_classes_item_head);
                holder.textTitle = (TextView)
                        view.findViewById(R.id.text_classes_item_title);
                holder.textContent = (TextView)
                        view.findViewById(R.id.text_classes_item_content);
                holder.textTime = (TextView)
                        view.findViewById(R.id.text_classes_item_time);
                holder.textCount = (TextView)
                        view.findViewById(R.id.text_classes_item_count);
                holder.layoutItem = (RelativeLayout)
                        view.findViewById(R.id.rel_classes_item);
                view.setTag(holder);
            } else {
                holder = (ChildViewHolder) view.getTag();
            }

            try {
                JSONObject messageJSON = groupChildren.get(bId).getJSONObject(bId1);

                Picasso.with(context).load(messageJSON.getString("clogo"))
                        .resize(avatarSize, avatarSize)
                        .centerCrop().transform(new CircleTransform()).into(holder.imageHead);
                holder.textTitle.setText(messageJSON.getString("cname"));
                holder.textContent.setText(messageJSON.getString("content"));
                holder.textTime.setText(messageJSON.getString("time"));
                int count = messageJSON.getInt("count");
                if(count > 0) {
                    holder.textCount.setVisibility(View.VISIBLE);
                    holder.textCount.setText(String.valueOf(count));
                } else {
                    holder.textCount.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return view;
        }

        @Override
        public boolean isChildSelectable(int bId, int bId1) {
            return true;
        }

        /**
         * Holders cache child views so each inflated row looks them up once.
         */
        public final class GroupViewHolder {
            public TextView textHead;
        }
        public final class ChildViewHolder {
            public ImageView   imageHead;
            public TextView textTitle;
            public TextView textContent;
            public TextView textTime;
            public TextView textCount;
            public RelativeLayout layoutItem;
        }
    }


    /**
     * Maps one server class object to a ClassInfo and stores it with createOrUpdate; a missing key
     * throws JSONException out of the transaction callable that calls it.
     */
    private void saveClass(JSONObject json, boolean isTop) throws JSONException, SQLException {

        long id = json.getLong("dcid");
        String cname = json.getString("cname");
        long creator = json.getLong("creator");
        String clogo = json.getString("clogo");
        String classid = json.getString("classid");
        String content = json.getString("content");
        String time = json.getString("time");
        int isDeleted = json.getInt("isdeleted");
        ClassInfo classInfo = new ClassInfo(id, cname, creator, clogo, classid, content, time, isTop, isDeleted);
        dbHelper.getMessageDao().createOrUpdate(classInfo);
    }

    /**
     * Request codes are handled first and result codes after, so one return can trigger both. A
     * return from the class page reloads, a scan result is looked up on the server, and result
     * codes 1 and 10 reload or open a class page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {

        if (requestCode == CLASS_MSG_REQUEST_CODE) {
            loadClassList();
        } else if(requestCode == SCAN_REQUEST_CODE && dataIntent != null) {

            // Keeps the text after the last '='; a scan of code?id=12345678 gives 12345678, and
            // text without '=' is used whole because lastIndexOf returns -1.
            String scanResult = dataIntent.getExtras().getString("result");
            String classid = scanResult.substring(scanResult.lastIndexOf("=") + 1);
            //只处理 8 位数字的班级号
            if(CommonUtils.isNumeric(classid) && (classid.length() == 8)) {
                String classUrl = Constants.BASE_URL + "classAction_searchClassListNew.action";
                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = new RequestParams();
                params.put("classid", classid);
                params.put("duid", PrefUtils.getLong(context, "duid"));
                client.post(classUrl, params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int code, Header[] headers, byte[] res) {
                        try {
                            JSONObject json = new JSONObject(new String(res));
                            // Status 1 opens the join page with the found class, 2, 3 and 4 each
                            // show a toast, and any other value does nothing.
                            int status = json.getInt("s");
                            if (status == 1) {
                                //在线搜索班级ID 存在
                                thisClass = json.getJSONObject("thisClass");
                                Intent intent = new Intent(context, AddClassMsgActivity.class);
                                intent.putExtra("thisClass", thisClass.toString());
                                // Started with request code 1, so the join page's own result code
                                // decides whether the list reloads.
                                startActivityForResult(intent, 1);
                            } else if (status == 2) {
                                Toast.makeText(context, "已加入 ", Toast.LENGTH_SHORT).show();
                            } else if (status == 3) {
                                Toast.makeText(context, "班级不存在", Toast.LENGTH_SHORT).show();
                            } else if (status == 4) {
                                Toast.makeText(context, "该班级管理员已禁止其他人加入", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        if (resultCode == 1) {
            loadClassList();
        } else if(resultCode == CREATE_REQUEST_CODE) {
            // A child that returns result code 10 has just joined a class, so its page is opened
            // directly with the extras it returned.
            Intent intent = new Intent(context, ClassMsgActivity.class);
            // Needs dataIntent to be non-null with these extras; dcid falls back to 0 when absent.
            intent.putExtra("cname", dataIntent.getStringExtra("cname"));
            intent.putExtra("dcid", dataIntent.getLongExtra("dcid", 0L));
            // A joined class opens with creator and isadmin both set to 0.
            intent.putExtra("creator", 0);
            intent.putExtra("isadmin", 0);
            intent.putExtra("theName", dataIntent.getStringExtra("theName"));
            intent.putExtra("clogo", dataIntent.getStringExtra("clogo"));
            intent.putExtra("classid", dataIntent.getStringExtra("classid"));
            startActivityForResult(intent, CLASS_MSG_REQUEST_CODE);
        }

    }
}
