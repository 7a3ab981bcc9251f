/*
 * Runs a class helper screen with two tabs: pending requests to join the user's classes, and a
 * feed of class reminders. Each list is first filled from the local ORMLite tables and then synced
 * with the server. A "down" request sends the stored table version and the oldest stored time, and
 * the reply is written in one transaction together with the new version. If fewer than 10 matching
 * rows are then stored and the "apply" or "remind" preference flag is unset, an "up" request asks
 * for up to 10 more rows. Both adapters read the shared applyList and remindList fields, which
 * every load replaces, so each reload must notify or replace its adapter.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.andview.refreshview.XRefreshView;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.j256.ormlite.misc.TransactionManager;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.db.DzyxDatabaseHelper;
import io.dcloud.dzyx.entity.ApplyRecord;
import io.dcloud.dzyx.entity.ClassInfo;
import io.dcloud.dzyx.entity.Remind;
import io.dcloud.dzyx.entity.Version;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CircleTransform;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.Constants;
import io.dcloud.dzyx.util.PrefUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassAssistantActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.list_application)
    SwipeMenuListView listApplication;
    @BindView(R.id.xrefreshview)
    XRefreshView xRefreshView;
    @BindView(R.id.list_remind)
    ListView listRemind;
    @BindView(R.id.refreshview)
    XRefreshView refreshview;
    @BindView(R.id.text_application)
    TextView textApplication;
    @BindView(R.id.view_application)
    View viewApplication;
    @BindView(R.id.text_remind)
    TextView textRemind;
    @BindView(R.id.view_remind)
    View viewRemind;
    /**
     * Set in initView and used for every DAO call, so initView must run before any load method or
     * adapter binding.
     */
    DzyxDatabaseHelper dbHelper;

    /**
     * Rows behind ApplicationAdapter. The load methods reassign this field rather than filling it.
     * The adapter reads the field on every call, so it sees the new list once notified or
     * recreated.
     */
    List<ApplyRecord> applyList = new ArrayList<>();
    /**
     * Pixel size from the user_profile_size dimension. Both adapters use it as the square target
     * size for their Picasso avatar loads.
     */
    private int avatarSize;
    /**
     * Rows behind RemindAdapter, sorted newest first by otime. Like applyList, it is replaced on
     * each reload.
     */
    private List<Remind> remindList = new ArrayList<>();
    /**
     * Stays null until the first remind load reaches the point that sets an adapter. Code that
     * only notifies must therefore run after an adapter exists.
     */
    private RemindAdapter remindAdapter;
    /**
     * The application context, used for preferences, toasts, inflation and Picasso.
     */
    Context context;
    /**
     * Stays null on the first load while a server round trip is still needed. That is why some
     * notify calls are guarded by the captured needServerRequest flag.
     */
    ApplicationAdapter applicationAdapter;
    /**
     * Fixed code returned to the caller through both the hardware back key and the toolbar back
     * icon.
     */
    private int resultCode = 90;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_assistant);
        ButterKnife.bind(this);
        context = getApplicationContext();
        // Registers this screen under the key "ClassAssistant" in the shared activity stack.
        ActivityStack.getInstance().addActivity("ClassAssistant",this);
        // Must come before the loads, because it assigns dbHelper and avatarSize, which both use.
        initView();

        // Passing 0 marks a first load, so the adapters are created and set rather than notified.
        // Both loads start their HTTP requests at once and update the UI from their callbacks.
        loadApplyList(0);//初始化申请列表
        loadRemind(0);//初始化提醒列表
    }

    /**
     * 监听系统标准返回键
     */
    @Override
    public void onBackPressed() {
        // Set before super, because the default back handling finishes the activity and the result
        // must already be in place.
        setResult(resultCode);
        super.onBackPressed();
    }

    /**
     * 初始化视图
     */
    public void initView(){
        dbHelper = DzyxDatabaseHelper.getInstance(context);
        avatarSize = getResources().getDimensionPixelSize(R.dimen.user_profile_size);

        toolbar.setTitle("");
        toolbarTitle.setText("班级助手");
        setSupportActionBar(toolbar);

        // The back button layout is inflated with no parent only so it can be rendered.
        // CommonUtils turns the inner layout into a Drawable, which becomes the toolbar's
        // navigation icon.
        View viewBackButton = getLayoutInflater().inflate(R.layout.button_back, null);
        LinearLayout linealayBack = (LinearLayout) viewBackButton.findViewById(R.id.lin_back);
        Drawable drawable = CommonUtils.captureViewAsDrawable(linealayBack,this);
        toolbar.setNavigationIcon(drawable);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same result as onBackPressed, so both ways of leaving report code 90.
                setResult(resultCode);
                finish();
            }
        });

        //申请列表上拉、下拉 监听
        xRefreshView.setPullLoadEnable(true);   //上拉加载
        // The refresh header stays pinned for 1000 ms after a refresh completes.
        xRefreshView.setPinnedTime(1000);       //刷新时间
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setMoveForHorizontal(true);    //滑动横屏
        xRefreshView.setAutoLoadMore(true);     //自动加载更多
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh(boolean isPullDown) {     //下拉刷新
                // Passing 1 makes loadApplyList notify the existing adapter instead of creating
                // one. The header closes on a fixed 500 ms timer, however long the request takes.
                loadApplyList(1);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        xRefreshView.stopRefresh();   //刷新完成
                    }
                }, 500);
            }

            @Override
            public void onLoadMore(boolean isSilence) {   //上拉加载
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // loadMoreApplications sets this flag once a page returns fewer than 10
                        // rows. From then on, pulling up just marks loading as complete and sends
                        // no request.
                        boolean NoMoreApply = PrefUtils.getBoolean(context,"apply");//判断是否全部请求
                        if(NoMoreApply) {
                            xRefreshView.setLoadComplete(true);
                        }else {
                            //加载更多列表
                            loadMoreApplications(false);

                            //加载完成
                            xRefreshView.stopLoadMore();
                        }
                    }
                }, 1000);
            }
        });

        //提醒列表上拉、下拉 监听
        refreshview.setPullLoadEnable(true);   //上拉加载
        // Same setup as the application list, applied to the reminder list's own refresh view.
        refreshview.setPinnedTime(1000);       //刷新时间
        refreshview.setPullLoadEnable(true);
        refreshview.setMoveForHorizontal(true); //滑动横屏
        refreshview.setAutoLoadMore(true);     //自动加载更多
        refreshview.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh(boolean isPullDown) {     //下拉刷新
                // Passing 1 means the reminder adapter is notified rather than recreated. The
                // header again closes after a fixed 500 ms.
                loadRemind(1);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshview.stopRefresh();   //刷新完成
                    }
                }, 500);
            }

            @Override
            public void onLoadMore(boolean isSilence) {   //上拉加载
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        // This reads the "remind" flag, which loadMoreRemind sets when a page
                        // comes back with fewer than 10 rows.
                        boolean NoMoreApply = PrefUtils.getBoolean(context,"remind");//判断是否全部请求
                        if(NoMoreApply) {
                            refreshview.setLoadComplete(true);
                        }else {
                            //加载更多列表
                            loadMoreRemind(false);

                            //加载完成
                            refreshview.stopLoadMore();
                        }
                    }
                }, 1000);
            }
        });
    }

    /**
     * 申请加入列表
     */
    private void loadApplyList(int operationID){
        // Builds a comma-separated list of local class ids. For classes 3 and 7 the loop yields
        // ",3,7" and substring(1) gives "3,7". With no classes the string stays "" and no cut is
        // made.
        String classIds = "";
        try {
            List<ClassInfo> classInfoList = dbHelper.getMessageDao().queryForAll();
            for (ClassInfo classInfo : classInfoList) {
                classIds = classIds + "," + classInfo.getClassId();
            }
            if (!"".equals(classIds)) {
                classIds = classIds.substring(1);
            }
            // Loads the stored requests whose dcid is in that id list. If a SQLException is
            // thrown, applyList keeps its previous contents.
            applyList = dbHelper.getNotificationDao().queryBuilder().where().in("dcid", classIds).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // True when fewer than 10 rows are stored and the server has not yet reported the end of
        // the list. In that case nothing is shown here, and the adapter is set after the server
        // reply. For example, 4 stored rows with the flag unset wait for the server, while 12 rows
        // show at once.
        boolean needServerRequest = applyList.size() < 10 && !PrefUtils.getBoolean(context,"apply");
        if (!needServerRequest) {
            // operationID 0 comes from onCreate and creates the adapter and swipe menu. Any other
            // value comes from a pull-down and only notifies the adapter.
            if (operationID == 0) {
                applicationAdapter = new ApplicationAdapter();
                listApplication.setAdapter(applicationAdapter);
                setupApplicationMenu();
            } else {
                applicationAdapter.notifyDataSetChanged();
            }
        }

        // -1 is sent when no version row exists for the "apply" table yet. applyTime stays null
        // when no request is stored.
        long applyVersion = -1;
        String applyTime = null;
        try {
            Version applyv = dbHelper.getUserDao().queryBuilder().where().eq("tableName", "apply").queryForFirst();
            if (applyv != null) {
                applyVersion = applyv.getVersion();
            }
            // Ascending order on ctime, so queryForFirst returns the oldest stored request. Its
            // time goes to the server with the stored version.
            ApplyRecord applyRecord = dbHelper.getNotificationDao().queryBuilder().orderBy("ctime", true).queryForFirst();
            if (applyRecord != null) {
                applyTime = applyRecord.getCreateTime();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        String url = Constants.BASE_URL + "appChatAction_showDownApplyList.action";
        com.loopj.android.http.AsyncHttpClient httpClient = new com.loopj.android.http.AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("duid", PrefUtils.getLong(context, "duid"));
        requestParams.put("applyVersion", applyVersion);
        requestParams.put("applyTime", applyTime);
        // Copies the id filter and the decision made above into final locals, because the async
        // callback needs both after this method returns.
        final String finalClassIds = classIds;
        final boolean finalNeedServerRequest = needServerRequest;
        httpClient.post(url, requestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject result = new JSONObject(new String(responseBody));
                    // Only s == 1 is treated as success. Any other value leaves the database and
                    // the list unchanged.
                    if (result.getInt("s") == 1) {
                        final JSONArray applyInfoList = result.getJSONArray("applyInfoList");
                        final long newApplyVersion = result.getLong("applyVersion");

                        //事务处理
                        TransactionManager tm = new TransactionManager(dbHelper.getConnectionSource());
                        // All row writes and the version update run in one ORMLite transaction. If
                        // any write throws, none of them commit, and the old version is sent again
                        // on the next sync.
                        Callable<Boolean> callable = new Callable<Boolean>() {

                            @Override
                            public Boolean call() throws Exception {
                                //<--------------事务处理[START]------------------>
                                for (int i = 0; i < applyInfoList.length(); i++) {
                                    JSONObject jsonObject = applyInfoList.getJSONObject(i);
                                    long daid = jsonObject.getLong("daid");
                                    long dcid = jsonObject.getLong("dcid");
                                    String duname = jsonObject.getString("duname");
                                    // applyType is stored with the record and later sent back
                                    // unchanged when the request is agreed to or denied.
                                    int applyType = jsonObject.getInt("applyType");
                                    String ctime = jsonObject.getString("ctime");
                                    int rtype = jsonObject.getInt("rtype");
                                    ApplyRecord applyRecord = new ApplyRecord(
                                            daid,
                                            dcid,
                                            duname,
                                            applyType,
                                            ctime);
                                    // rtype selects the change: -1 deletes the record with that
                                    // daid, any positive value inserts or updates it, and 0 or
                                    // other negative values are skipped.
                                    if (rtype == -1) {
                                        dbHelper.getNotificationDao().delete(applyRecord);
                                    } else if (rtype > 0) {
                                        dbHelper.getNotificationDao().createOrUpdate(applyRecord);
                                    }
                                }
                                // The version row for "apply" is deleted and then written again
                                // with the version from this reply. The next down request then
                                // starts from it.
                                String querySql = "delete from version where tableName = ? ";
                                dbHelper.getUserDao().executeRaw(querySql, "apply");
                                Version applyv = new Version("apply", newApplyVersion, 0);
                                dbHelper.getUserDao().createOrUpdate(applyv);
                                //<--------------事务处理[END]------------------>
                                return true;
                            }
                        };
                        try {
                            boolean success = tm.callInTransaction(callable);
                            if (success) {
                                applyList.clear();
                                // Reloads from the database instead of merging the JSON, so
                                // deletions and updates from the transaction both show.
                                applyList = dbHelper.getNotificationDao().queryBuilder().where().in("dcid", finalClassIds).query();
                                // The adapter exists here only if it was set before the request.
                                // On a first load that waited for the server, applicationAdapter
                                // is still null, so this notify is skipped.
                                if (!finalNeedServerRequest) {
                                    applicationAdapter.notifyDataSetChanged();
                                }

                                // If the list is still short, it asks for more with refresh=true,
                                // which sets a fresh adapter when the page is saved. Otherwise, if
                                // nothing was set before the request, the adapter and swipe menu
                                // are created now.
                                if (applyList.size() < 10 && !PrefUtils.getBoolean(context,"apply")) {
                                    loadMoreApplications(true);
                                } else if (finalNeedServerRequest) {
                                    applicationAdapter = new ApplicationAdapter();
                                    listApplication.setAdapter(applicationAdapter);
                                    setupApplicationMenu();
                                }
                            }
                        } catch (SQLException e) {
                            Log.w("DEV", "事务保存异常");
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On a network failure only a toast is shown. The list keeps whatever the earlier
                // steps displayed.
                Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 设置申请列表的侧滑菜单
     */
    private void setupApplicationMenu(){
        //定义侧滑操作
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            //定义侧滑组件
            @Override
            public void create(com.baoyz.swipemenulistview.SwipeMenu menu) {

                // Each row gets one red "删除" item, 100 dp wide, with a white 16-size title. It is
                // the only item, so its index in the click listener is always 0.
                com.baoyz.swipemenulistview.SwipeMenuItem deleteItem = new com.baoyz.swipemenulistview.SwipeMenuItem(context);
                deleteItem.setBackground(getResources().getDrawable(R.color.red));
                // Converts 100 dp to pixels with the display metrics. On a screen with density 2.0
                // that is 200 px.
                deleteItem.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics()));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(16);
                deleteItem.setTitleColor(getResources().getColor(R.color.white));
                menu.addMenuItem(deleteItem);
            }
        };


        // This runs each time a new ApplicationAdapter is set, so the creator and listeners are
        // registered again after every such rebuild.
        listApplication.setMenuCreator(creator);
        // Rows open their menu when swiped to the left.
        listApplication.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        listApplication.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            //侧滑删除监听
            @Override
            public boolean onMenuItemClick(final int position, com.baoyz.swipemenulistview.SwipeMenu menu, int index) {

                // Index 0 is the delete item. Tapping it sends a deny request for the swiped
                // record.
                switch (index) {
                    //拒绝申请
                    case 0:
                        // The deny call sends the record's applyType, its daid, and the current
                        // user's duid as ouid.
                        String url = Constants.BASE_URL + "appChatAction_denyApply.action";
                        com.loopj.android.http.AsyncHttpClient httpClient = new com.loopj.android.http.AsyncHttpClient();
                        RequestParams params = new RequestParams();
                        // The swiped record is captured, and the callback removes the row with
                        // its daid, so a list changed meanwhile loses the right row.
                        final ApplyRecord denied = applyList.get(position);
                        params.put("applyType", denied.getApplyType());
                        params.put("daid", denied.getApplyId());
                        params.put("ouid", PrefUtils.getLong(context, "duid"));
                        httpClient.post(url, params, new AsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                try {
                                    JSONObject result = new JSONObject(new String(responseBody));
                                    if (result.getInt("s") == 1) {

                                        //修改本地数据表 （删除本地申请表相应的记录）
                                        dbHelper.getNotificationDao().executeRaw("delete from apply where daid = ?", String.valueOf(denied.getApplyId()));
                                        // Removes the first list entry with the same daid and
                                        // stops, then redraws the list.
                                        for (int i = 0; i < applyList.size(); i++) {
                                            if (applyList.get(i).getApplyId() == denied.getApplyId()) {
                                                applyList.remove(i);
                                                break;
                                            }
                                        }
                                        applicationAdapter.notifyDataSetChanged();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                }
                // Returning false lets SwipeMenuListView close the open menu after the click.
                return false;
            }
        });

        // 侧滑监听
        listApplication.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            // Empty swipe callbacks; swiping has no effect here beyond opening the menu.
            @Override
            public void onSwipeStart(int position) {

            }

            @Override
            public void onSwipeEnd(int position) {

            }
        });

    }

    /**
     * 刷新申请列表，加载更多
     */
    private void loadMoreApplications(final boolean refresh) {
        // The oldest stored ctime is the cursor for the next page. It is null when the table is
        // empty.
        String applyTime = null;
        try {
            ApplyRecord applyRecord = dbHelper.getNotificationDao().queryBuilder().orderBy("ctime", true).queryForFirst();
            if (applyRecord != null) {
                applyTime = applyRecord.getCreateTime();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        String url = Constants.BASE_URL + "appChatAction_showUpApplyList.action";
        com.loopj.android.http.AsyncHttpClient httpClient = new com.loopj.android.http.AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("duid", PrefUtils.getLong(context, "duid"));
        requestParams.put("applyTime", applyTime);
        // Asks for up to 10 rows. The same number is the threshold below, which decides whether
        // the list has been fully loaded.
        requestParams.put("count", 10);
        httpClient.post(url, requestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject result = new JSONObject(new String(responseBody));
                    if (result.getInt("s") == 1) {
                        final JSONArray applyList1 = result.getJSONArray("applyList");
                        //通过判断请求服务器数据是否满10条记录.来判断是否再次访问服务器加载更多
                        if (applyList1.length() < 10) {
                            PrefUtils.putBoolean2(context, "apply", true);
                        }

                        //事务处理
                        TransactionManager tm = new TransactionManager(dbHelper.getConnectionSource());
                        Callable<Boolean> callable = new Callable<Boolean>() {

                            @Override
                            public Boolean call() throws Exception {
                                //<--------------事务处理[START]------------------>
                                for (int i = 0; i < applyList1.length(); i++) {
                                    JSONObject jsonObject = applyList1.getJSONObject(i);
                                    long daid = jsonObject.getLong("daid");
                                    long dcid = jsonObject.getLong("dcid");
                                    String duname = jsonObject.getString("duname");
                                    int applyType = jsonObject.getInt("applyType");
                                    String ctime = jsonObject.getString("ctime");
                                    ApplyRecord applyRecord1 = new ApplyRecord(
                                            daid,
                                            dcid,
                                            duname,
                                            applyType,
                                            ctime);
                                    // Every row on the page is inserted or updated. This path has
                                    // no rtype field, so nothing is deleted.
                                    dbHelper.getNotificationDao().createOrUpdate(applyRecord1);
                                }
                                //<--------------事务处理[END]------------------>
                                return true;
                            }
                        };
                        try {
                            boolean success = tm.callInTransaction(callable);
                            if (success) {
                                applyList.clear();
                                // Rebuilds the class id filter the same way loadApplyList does,
                                // because this method can run on its own from pull-up.
                                List<ClassInfo> classInfoList = dbHelper.getMessageDao().queryForAll();
                                String classIds = "";
                                for (ClassInfo classInfo : classInfoList) {
                                    classIds = classIds + "," + classInfo.getClassId();
                                }
                                if (!"".equals(classIds)) {
                                    classIds = classIds.substring(1);
                                }
                                applyList = dbHelper.getNotificationDao().queryBuilder().where().in("dcid", classIds).query();
                                // refresh=true comes from loadApplyList when no adapter may exist
                                // yet, so one is created with its swipe menu. Pull-up passes false
                                // and only notifies.
                                if (refresh) {
                                    applicationAdapter = new ApplicationAdapter();
                                    listApplication.setAdapter(applicationAdapter);
                                    setupApplicationMenu();
                                } else {
                                    applicationAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (SQLException e) {
                            Log.w("DEV", "事务保存异常");
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed page load is silent here, unlike the other requests, which show a toast.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

            }
        });
    }

    /**
     * 提醒列表
     */
    private void loadRemind(final int operationId){
        // Same comma-joined class id list as for requests, for example "3,7".
        String classIds = "";
        try {
            List<ClassInfo> classInfoList = dbHelper.getMessageDao().queryForAll();
            for (ClassInfo classInfo : classInfoList) {
                classIds = classIds + "," + classInfo.getClassId();
            }
            if (!"".equals(classIds)) {
                classIds = classIds.substring(1);
            }
            // Stored reminders for the user's classes, newest otime first, which is the order
            // shown.
            remindList = dbHelper.getSettingDao().queryBuilder().orderBy("otime",false).where().in("dcid",classIds).query();
            // Deletes stored reminders whose class is not in the local class list. Reminders for
            // classes the user no longer has are dropped before the counts below are taken.
            dbHelper.getSettingDao().executeRaw("delete from remind where dcid not in ("+classIds+")");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Same rule as for requests: with fewer than 10 rows and the "remind" flag unset, the
        // adapter waits for the server reply.
        boolean needServerRequest = remindList.size() < 10 && !PrefUtils.getBoolean(context,"remind");
        if (!needServerRequest) {
            // 0 means the first load from onCreate and sets a new adapter. Other values come from
            // pull-down and notify.
            if (operationId == 0) {
                remindAdapter = new RemindAdapter();
                listRemind.setAdapter(remindAdapter);
            } else {
                remindAdapter.notifyDataSetChanged();
            }
        }

        // -1 is sent when no "remind" version row exists, and remindTime is null when there are no
        // stored reminders.
        long remindVersion = -1;
        String remindTime = null;
        try {
            Version remindVersionObj = dbHelper.getUserDao().queryBuilder().where().eq("tableName", "remind").queryForFirst();
            if (remindVersionObj != null) {
                remindVersion = remindVersionObj.getVersion();
            }
            // Ascending on otime, so queryForFirst gives the oldest stored reminder, which serves
            // as the time cursor.
            Remind remindObj = dbHelper.getSettingDao().queryBuilder().orderBy("otime", true).queryForFirst();
            if (remindObj != null) {
                remindTime = remindObj.getOtime();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        String url = Constants.BASE_URL + "appChatAction_findDownClassReminder.action";
        com.loopj.android.http.AsyncHttpClient httpClient = new com.loopj.android.http.AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("remindVersion", remindVersion);
        params.put("remindTime", remindTime);
        params.put("duid", PrefUtils.getLong(context, "duid"));
        final String finalClassIds = classIds;
        final boolean finalNeedServerRequest = needServerRequest;

        httpClient.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject result = new JSONObject(new String(responseBody));
                    // s == 1 is success. Anything else skips the database work but still reaches
                    // the adapter update after the try block.
                    if (result.getInt("s") == 1) {
                        final JSONArray remindList1 = result.getJSONArray("remindList");
                        final long newRemindVersion = result.getLong("remindVersion");

                        //事务处理
                        TransactionManager tm = new TransactionManager(dbHelper.getConnectionSource());
                        Callable<Boolean> callable = new Callable<Boolean>() {

                            @Override
                            public Boolean call() throws Exception {
                                //<--------------事务处理[START]------------------>
                                for (int i = 0; i < remindList1.length(); i++) {
                                    JSONObject jsonObject = remindList1.getJSONObject(i);
                                    long drid = jsonObject.getLong("drid");
                                    int drtype = jsonObject.getInt("drtype");
                                    String aname = jsonObject.getString("aname");
                                    String aoperator = jsonObject.getString("aoperator");
                                    long dcid = jsonObject.getLong("dcid");
                                    String otime = jsonObject.getString("otime");
                                    Remind remind = new Remind(
                                            drid,
                                            drtype,
                                            aname,
                                            aoperator,
                                            dcid,
                                            otime);
                                    dbHelper.getSettingDao().createOrUpdate(remind);
                                }
                                // Replaces the "remind" version row with the version from this
                                // reply, inside the same transaction as the rows.
                                String querySql = "delete from version where tableName = ?";
                                dbHelper.getUserDao().executeRaw(querySql, "remind");
                                Version remindVersionObj = new Version("remind", newRemindVersion, 0);
                                dbHelper.getUserDao().createOrUpdate(remindVersionObj);
                                //<--------------事务处理[END]------------------>
                                return true;
                            }
                        };
                        try {
                            boolean success = tm.callInTransaction(callable);
                            if (success) {
                                remindList.clear();
                                // Reloads with the same filter and newest-first order, so the
                                // reply's rows take their place in time order.
                                remindList = dbHelper.getSettingDao().queryBuilder().orderBy("otime", false).where().in("dcid", finalClassIds).query();
                                // Skipped when the adapter was never set because the first load
                                // waited for the server. In that case remindAdapter may still be
                                // null.
                                if (!finalNeedServerRequest) {
                                    remindAdapter.notifyDataSetChanged();
                                }

                                // Still short and not marked complete, so it requests up to 10
                                // more. That request later sets a new adapter, since refresh is
                                // true.
                                if (remindList.size()< 10 && !PrefUtils.getBoolean(context,"remind")) {
                                    loadMoreRemind(true);
                                }
                            }
                        } catch (SQLException e) {
                            Log.w("DEV", "事务保存异常");
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after every response that reaches onSuccess, even when s is not 1 or the
                // JSON fails to parse. That is how the first load shows its list once the reply is
                // in.
                if (operationId == 0) {
                    remindAdapter = new RemindAdapter();
                    listRemind.setAdapter(remindAdapter);
                } else {
                    remindAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Only a toast on failure. If the first load was waiting for the server, no
                // reminder adapter has been set.
                Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * 刷新提醒列表，加载更多
     */
    private void loadMoreRemind(final boolean refresh) {
        // The oldest stored reminder time is the paging cursor. It is null if nothing is stored.
        String remindTime = null;
        try {
            Remind remindObj = dbHelper.getSettingDao().queryBuilder().orderBy("otime", true).queryForFirst();
            if (remindObj != null) {
                remindTime = remindObj.getOtime();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        String url = Constants.BASE_URL + "appChatAction_findUpClassReminder.action";
        com.loopj.android.http.AsyncHttpClient httpClient = new com.loopj.android.http.AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("duid", PrefUtils.getLong(context, "duid"));
        requestParams.put("remindTime", remindTime);
        requestParams.put("count", 10);
        httpClient.post(url, requestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject result = new JSONObject(new String(responseBody));
                    if (result.getInt("s") == 1) {
                        final JSONArray remindList1 = result.getJSONArray("remindList");
                        //通过判断从服务器请求的数据是否否满10条数据，来判断是否再次访问服务器加载更多
                        if (remindList1.length() < 10) {
                            PrefUtils.putBoolean2(context, "remind", true);
                        }
                        //事务处理
                        TransactionManager tm = new TransactionManager(dbHelper.getConnectionSource());
                        Callable<Boolean> callable = new Callable<Boolean>() {

                            @Override
                            public Boolean call() throws Exception {
                                //<--------------事务处理[START]------------------>
                                for (int i = 0; i < remindList1.length(); i++) {
                                    JSONObject jsonObject = remindList1.getJSONObject(i);
                                    long drid = jsonObject.getLong("drid");
                                    int drtype = jsonObject.getInt("drtype");
                                    String aname = jsonObject.getString("aname");
                                    String aoperator = jsonObject.getString("aoperator");
                                    long dcid = jsonObject.getLong("dcid");
                                    String otime = jsonObject.getString("otime");
                                    Remind remind = new Remind(
                                            drid,
                                            drtype,
                                            aname,
                                            aoperator,
                                            dcid,
                                            otime);
                                    // Saves each reminder by insert or update inside the single
                                    // transaction.
                                    dbHelper.getSettingDao().createOrUpdate(remind);
                                }
                                //<--------------事务处理[END]------------------>
                                return true;
                            }
                        };
                        try {
                            boolean success = tm.callInTransaction(callable);
                            if (success) {
                                remindList.clear();

                                // Rebuilds the class id filter, because this method is also
                                // reached from pull-up without loadRemind's local values.
                                List<ClassInfo> classInfoList = dbHelper.getMessageDao().queryForAll();
                                String classIds = "";
                                for (ClassInfo classInfo : classInfoList) {
                                    classIds = classIds + "," + classInfo.getClassId();
                                }
                                if (!"".equals(classIds)) {
                                    classIds = classIds.substring(1);
                                }
                                remindList = dbHelper.getSettingDao().queryBuilder().orderBy("otime", false).where().in("dcid", classIds).query();
                                // true comes from loadRemind and replaces the adapter; false comes
                                // from pull-up and notifies it.
                                if (refresh) {
                                    remindAdapter = new RemindAdapter();
                                    listRemind.setAdapter(remindAdapter);
                                } else {
                                    remindAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (SQLException e) {
                            Log.w("DEV", "事务保存异常");
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Page failures are ignored silently.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

            }
        });
    }


    @OnClick({R.id.rel_application, R.id.rel_remind})
    public void onViewClicked(View view) {
        // Switches tabs by visibility only. The chosen tab's refresh view, list and underline are
        // shown and its label turns orange, while the other tab's are hidden and its label turns
        // black. Both lists keep their data.
        switch (view.getId()) {
            case R.id.rel_application:
                xRefreshView.setVisibility(View.VISIBLE);
                listApplication.setVisibility(View.VISIBLE);
                viewApplication.setVisibility(View.VISIBLE);
                textApplication.setTextColor(getResources().getColor(R.color.font_orange));

                refreshview.setVisibility(View.GONE);
                listRemind.setVisibility(View.GONE);
                viewRemind.setVisibility(View.GONE);
                textRemind.setTextColor(getResources().getColor(R.color.font_black));
                break;
            case R.id.rel_remind:
                xRefreshView.setVisibility(View.GONE);
                listApplication.setVisibility(View.GONE);
                viewApplication.setVisibility(View.GONE);
                textApplication.setTextColor(getResources().getColor(R.color.font_black));

                refreshview.setVisibility(View.VISIBLE);
                listRemind.setVisibility(View.VISIBLE);
                viewRemind.setVisibility(View.VISIBLE);
                textRemind.setTextColor(getResources().getColor(R.color.font_orange));
                break;
        }
    }

    /**
     * Binds applyList rows to item_application views. Its count and items come from the outer
     * field at call time, so a replaced list shows up after the next notify.
     */
    class ApplicationAdapter extends BaseAdapter {

        private ApplicationAdapter() {

        }

        @Override
        public int getCount() {
            return applyList.size();
        }


        @Override
        public Object getItem(int position) {
            return applyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the row id, because the rows carry no stable id here.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Holder pattern: views are looked up once when a row is inflated, stored in the tag,
            // and reused when the list recycles that row.
            ApplicationAdapter.ApplicationHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_application, parent, false);
                holder = new ApplicationAdapter.ApplicationHolder();
                holder.imgHead = (ImageView) convertView.findViewById(R.id.img_head);
                holder.textName = (TextView) convertView.findViewById(R.id.text_name);
                holder.textContent = (TextView) convertView.findViewById(R.id.text_content);
                holder.buttonAgree = (Button) convertView.findViewById(R.id.button_agree);
                convertView.setTag(holder);
            } else {
                holder = (ApplicationAdapter.ApplicationHolder) convertView.getTag();
            }
            final ApplyRecord applyRecord = applyList.get(position);
            ClassInfo classInfo = null;
            try {
                // Looks up the row's class in the database on every bind, to get its logo and
                // name. If the class is missing or the query fails, both stay empty strings.
                classInfo = dbHelper.getMessageDao().queryBuilder().where().eq("dcid", applyRecord.getClassId()).queryForFirst();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            String icon = "";
            String className = "";
            if (classInfo != null) {
                icon = classInfo.getLogo();
                className = classInfo.getClassName();
            }
            // Loads the class logo into a circular avatar, resized to avatarSize on each side and
            // center-cropped.
            Picasso.with(context).load(icon)
                    .resize(avatarSize, avatarSize)
                    .centerCrop()
                    .transform(new CircleTransform())
                    .into(holder.imgHead);
            holder.textName.setText(applyRecord.getUserName());
            holder.textContent.setText("申请加入" + className);
            // The listener is set again on every bind, so a recycled button acts on the record of
            // the row it now shows.
            holder.buttonAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Agreeing sends the same applyType, daid and ouid as the deny call, to the
                    // agree endpoint.
                    String url = Constants.BASE_URL + "appChatAction_agreeApply.action";
                    com.loopj.android.http.AsyncHttpClient httpClient = new com.loopj.android.http.AsyncHttpClient();
                    RequestParams params = new RequestParams();
                    params.put("applyType", applyRecord.getApplyType());
                    params.put("daid", applyRecord.getApplyId());
                    params.put("ouid", PrefUtils.getLong(context, "duid"));
                    httpClient.post(url, params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                JSONObject result = new JSONObject(new String(responseBody));
                                if (result.getInt("s") == 1) {
                                    // Unlike the swipe path, the delete below uses the captured
                                    // applyRecord rather than the list, so removing the matching
                                    // row first does not change which daid is deleted.
                                    for (int i = 0; i < applyList.size(); i++) {
                                        if (applyList.get(i).getApplyId() == applyRecord.getApplyId()) {
                                            applyList.remove(i);
                                            break;
                                        }
                                    }
                                    applicationAdapter.notifyDataSetChanged();
                                    // The local row is deleted by daid only after the server
                                    // reports s == 1.
                                    dbHelper.getNotificationDao().executeRaw("delete from apply where daid = ?", String.valueOf(applyRecord.getApplyId()));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                            Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
            return convertView;
        }

        public final class ApplicationHolder {
            public ImageView imgHead;
            public TextView textName;
            public TextView textContent;
            public Button buttonAgree;
        }
    }

    /**
     * Binds remindList rows to item_remind views. Which fields are filled depends on the
     * reminder's drtype.
     */
    private class RemindAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return remindList.size();
        }

        @Override
        public Object getItem(int position) {
            return remindList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The list position serves as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RemindHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_remind, parent, false);
                holder = new RemindHolder();
                holder.imgHead = (ImageView) convertView.findViewById(R.id.img_head);
                holder.textObject = (TextView) convertView.findViewById(R.id.text_object);
                holder.textEvent = (TextView) convertView.findViewById(R.id.text_event);
                holder.textHandlePerson = (TextView) convertView.findViewById(R.id.text_handle_person);
                holder.textResult = (TextView) convertView.findViewById(R.id.text_result);
                convertView.setTag(holder);
            } else {
                holder = (RemindHolder) convertView.getTag();
            }
            Remind remind = remindList.get(position);
            ClassInfo classInfo = null;
            try {
                // Each bind looks up the reminder's class by dcid for its logo and name, falling
                // back to empty strings.
                classInfo = dbHelper.getMessageDao().queryBuilder().where().eq("dcid", remind.getDcid()).queryForFirst();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            String icon = "";
            String className = "";
            if (classInfo != null) {
                icon = classInfo.getLogo();
                className = classInfo.getClassName();
            }
            Picasso.with(context).load(icon)
                    .resize(avatarSize, avatarSize)
                    .centerCrop()
                    .transform(new CircleTransform())
                    .into(holder.imgHead);
            // Cleared first because recycled rows keep their old text. Types that do not set a
            // handler or result then show those fields blank.
            holder.textHandlePerson.setText("");
            holder.textResult.setText("");
            // drtype picks the message. 0 and 1 mean a member joined or left. 2 and 3 are join
            // requests that were agreed or refused, with the handler shown. 4 is a dissolved
            // class. 5 and 6 grant or remove an admin role. 7 is a new owner.
            switch (remind.getDrtype()) {
                case 0:
                    holder.textObject.setText(remind.getAname());
                    holder.textEvent.setText("已加入" + className);
                    break;
                case 1:
                    holder.textObject.setText(remind.getAname());
                    holder.textEvent.setText("已退出" + className);
                    break;
                case 2:
                    holder.textObject.setText(remind.getAname());
                    holder.textEvent.setText("申请加入" + className);
                    holder.textHandlePerson.setText("处理人:" + remind.getAoperator());
                    holder.textResult.setText("已同意");
                    break;
                case 3:
                    holder.textObject.setText(remind.getAname());
                    holder.textEvent.setText("申请加入" + className);
                    holder.textHandlePerson.setText("处理人:" + remind.getAoperator());
                    holder.textResult.setText("已拒绝");
                    break;
                // For these class-level events, the row's subject is the class name rather than
                // the member's name.
                case 4:
                    holder.textObject.setText(className);
                    holder.textEvent.setText("已解散");
                    break;
                case 5:
                    holder.textObject.setText(className);
                    holder.textEvent.setText(remind.getAname()+"成为"+className+"的管理员");
                    holder.textHandlePerson.setText("处理人:" + remind.getAoperator());
                    break;
                case 6:
                    holder.textObject.setText(className);
                    holder.textEvent.setText("已取消"+remind.getAname()+"的管理员身份");
                    holder.textHandlePerson.setText("处理人:" + remind.getAoperator());
                    break;
                case 7:
                    holder.textObject.setText(remind.getAname());
                    holder.textEvent.setText("已成为"+className+"的所有者");
                    break;
            }
            return convertView;
        }

        public final class RemindHolder {
            public ImageView imgHead;
            public TextView textObject;
            public TextView textEvent;
            public TextView textHandlePerson;
            public TextView textResult;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics agent's page session in step with the activity pausing.
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics session again when the activity resumes, paired with the call in
        // onPause.
        com.umeng.analytics.MobclickAgent.onResume(this);
    }
}
