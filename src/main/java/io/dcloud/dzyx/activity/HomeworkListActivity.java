/*
 * Shows one class's homework notices from the local ORMLite database as an expandable list grouped
 * by creation date, and keeps that store in step with the server. loadHomework reads local type 3
 * rows, groups them with groupByDate into the shared groupTitles and groupedHomework lists that
 * HomeworkAdapter reads, then posts a download request whose reply is written in one transaction,
 * re-read and regrouped. When fewer than 10 rows are stored and the class setting does not report
 * all homework loaded, the first display waits behind a loading dialog while loadMoreHomework
 * fetches a page of older homework and builds the adapter. Tapping an item opens the detail
 * screen; a submit result starts HomeworkSubmitService and stores an empty-content Submit row that
 * blocks reopening, and a "setSubmit" broadcast redraws the rows.
 */
package io.dcloud.dzyx.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.andview.refreshview.XRefreshView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.j256.ormlite.misc.TransactionManager;

import widget.dialog.loading.LoadingDialog;
import io.dcloud.dzyx.R;
import io.dcloud.dzyx.db.DzyxDatabaseHelper;
import io.dcloud.dzyx.entity.LastSyncTime;
import io.dcloud.dzyx.entity.NoticeSetting;
import io.dcloud.dzyx.entity.Notice;
import io.dcloud.dzyx.entity.Submit;
import io.dcloud.dzyx.entity.Version;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.Constants;
import io.dcloud.dzyx.util.DateUtils;
import io.dcloud.dzyx.util.PrefUtils;
import io.dcloud.dzyx.service.HomeworkSubmitService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业列表界面
 */
public class HomeworkListActivity extends AppCompatActivity {

    /**
     * Application context, used by the adapter for inflation, by the intents, and for PrefUtils
     * lookups of the user id "duid".
     */
    private Context context;
    /**
     * Class id from the "dcid" extra, defaulting to 0; every local query and every request in this
     * activity is filtered by it.
     */
    private long classId;
    /**
     * Single database helper; its DAOs return Notice, NoticeSetting, Version, LastSyncTime and
     * Submit rows as used below.
     */
    private DzyxDatabaseHelper database;

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.list_homework)
    ExpandableListView listHomework;
    @BindView(R.id.xrefreshview)
    XRefreshView xRefreshView;

    /**
     * Parallel lists read directly by the adapter: groupTitles[i] is the header of group i and
     * groupedHomework[i] holds its notices. groupByDate only appends, so every reload clears both
     * first.
     */
    private List<String> groupTitles = new ArrayList<String>();
    private List<List<Notice>> groupedHomework = new ArrayList<List<Notice>>();
    /**
     * Holds exactly [groupPosition, childPosition] of the last tapped item; onActivityResult reads
     * it to find which notice was submitted.
     */
    private List<Integer> selectedPosition = new ArrayList<Integer>();
    /**
     * Null until built by loadHomework with loadWay 0 and no deferred load, by
     * loadMoreHomework(true), or by showHomework.
     */
    private HomeworkAdapter adapter;
    /**
     * Loading dialog shown while a deferred first load runs; onBackPressed also asks it whether
     * leaving is allowed.
     */
    private LoadingDialog loadingToast;
    /**
     * Created and registered in onCreate, unregistered in onDestroy.
     */
    private SubmitReceiver submitReceiver = null;
    /**
     * onActivityResult only acts when the detail screen returns this result code.
     */
    private int submitResultCode = 15;
    /**
     * Result code handed back to the caller whenever the screen is left by back press or the
     * toolbar navigation icon.
     */
    private int backResultCode = 80;
    /**
     * Newest-first (ctime descending) homework of this class; replaced by a fresh query after each
     * successful sync.
     */
    private List<Notice> homeworkList = new ArrayList<Notice>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views must be bound before initView uses them, and initView must set
        // database, classId and loadingToast before loadHomework reads them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_list);
        ButterKnife.bind(this);
        context = getApplicationContext();
        // Registers this screen under the key "HomeworkList" in the shared activity stack.
        ActivityStack.getInstance().addActivity("HomeworkList", this);
        initView();
        // loadWay 0 builds a new adapter, unless the load is deferred behind the loading dialog.
        loadHomework(0);
        //为广播接收器赋值
        submitReceiver = new SubmitReceiver();
        IntentFilter filter = new IntentFilter();
        //过滤器设置接收广播的类型
        filter.addAction("setSubmit");
        // Listens for "setSubmit" broadcasts; the receiver only redraws rows, and the matching
        // unregister is in onDestroy.
        registerReceiver(submitReceiver, filter);
    }

    /**
     * 按下手机返回按键
     */
    @Override
    public void onBackPressed() {
        // Back is ignored unless loadingToast.canGoBack() returns true. When it proceeds, result 80 is
        // returned to the caller.
        if (loadingToast.canGoBack()) {
            setResult(backResultCode);
            super.onBackPressed();
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // Created first because loadHomework may show it immediately and onBackPressed calls
        // canGoBack on it.
        loadingToast = new LoadingDialog(HomeworkListActivity.this);
        //获取数据库辅助类
        database = DzyxDatabaseHelper.getInstance(context);
        // A missing extra gives 0, which is then used as the class id in all queries.
        classId = getIntent().getLongExtra("dcid", 0);
        toolbar.setTitle("");
        toolbarTitle.setText("作业");
        setSupportActionBar(toolbar);
        // The back button layout is inflated without a parent, turned into a Drawable by
        // CommonUtils.captureViewAsDrawable, and used as the toolbar navigation icon.
        View navigationButton = getLayoutInflater().inflate(R.layout.button_back, null);
        LinearLayout backButton = (LinearLayout) navigationButton.findViewById(R.id.lin_back);
        Drawable backDrawable = CommonUtils.captureViewAsDrawable(backButton, HomeworkListActivity.this);
        toolbar.setNavigationIcon(backDrawable);
        // Same result as onBackPressed, but this path finishes without consulting
        // loadingToast.canGoBack().
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(backResultCode);
                finish();
            }
        });

        // Enables pull-up loading (set twice below as well), keeps the header pinned 1000 ms, and
        // triggers load-more automatically on reaching the bottom.
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedTime(1000);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setAutoLoadMore(true);

        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // Both grouping lists are cleared before reloading because groupByDate appends;
                // loadWay 1 then notifies the existing adapter rather than creating one.
                groupTitles.clear();
                groupedHomework.clear();
                loadHomework(1);
                // The refresh header is closed after a fixed 500 ms, independent of when the
                // network reply arrives.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        xRefreshView.stopRefresh();//刷新完成
                    }
                }, 500);
            }

            @Override
            public void onLoadMore(boolean isPullUp) {
                // After 1000 ms the class setting is re-read; if getAllHomework is true the footer
                // is marked complete, otherwise one more page is requested with isLoad false so
                // the existing adapter is only notified.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        NoticeSetting newNoticeSetting = null;
                        try {
                            newNoticeSetting = database.getAttachmentDao()
                                    .queryBuilder()
                                    .where()
                                    .eq("dcid", classId)
                                    .queryForFirst();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        if (newNoticeSetting.getAllHomework()) {
                            xRefreshView.setLoadComplete(true);
                        } else {
                            loadMoreHomework(false);
                            xRefreshView.stopLoadMore();
                        }
                    }
                }, 1000);
            }
        });
    }

    /**
     * 加载作业
     * @param loadWay 0--新建适配器，1--刷新已有适配器
     */
    private void loadHomework(int loadWay) {
        // True when the first display is deferred until the network reply, so the adapter is not
        // bound here.
        boolean isLoad = false;
        NoticeSetting newNoticeSetting = null;
        try {
            //加载本地作业列表
            homeworkList = database.getReminderDao()
                    .queryBuilder()
                    .orderBy("ctime", false)
                    .where()
                    .eq("dcid", classId)
                    .and()
                    .eq("type", 3)
                    .query();
            // Per-class setting whose getAllHomework flag tells whether older homework still needs
            // fetching.
            newNoticeSetting = database.getAttachmentDao()
                    .queryBuilder()
                    .where()
                    .eq("dcid", classId)
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Deferral rule: for example 4 local rows and getAllHomework false shows the dialog and
        // skips binding; 12 local rows bind the list at once.
        if (homeworkList.size() < 10 && !newNoticeSetting.getAllHomework()) {
            loadingToast.showLoading("正在加载");
            isLoad = true;
        }
        // Groups are built even when deferred so that showHomework has data to display if the
        // request fails.
        groupByDate(homeworkList);    //对数据进行分组
        if (!isLoad) {
            if (loadWay == 0) {
                adapter = new HomeworkAdapter(context);
                listHomework.setAdapter(adapter);
            } else {
                // Refresh path; the adapter already exists from the first load.
                adapter.notifyDataSetChanged();
            }
            listHomework.setGroupIndicator(null);    //去掉分组伸缩图标
            for (int i = 0; i < groupTitles.size(); ++i) {
                listHomework.expandGroup(i);    //展开所有分组
            }
        }
        // Sent as -1 when this class has no "notice" version row yet.
        long noticeVersion = -1;        //作业的本地数据版本
        String lastSubTime = "";        //上次同步数据的时间
        try {
            // Local data version of the "notice" table for this class, replaced after every
            // successful sync.
            Version version = database.getUserDao()
                    .queryBuilder()
                    .where()
                    .eq("tableName", "notice")
                    .and()
                    .eq("dcid", classId)
                    .queryForFirst();
            LastSyncTime lastSyncTime = database.getOrderDao()
                    .queryBuilder()
                    .where()
                    .eq("dcid", classId)
                    .queryForFirst();
            // With no sync record yet, the current time in "yyyy-MM-dd HH:mm:ss" is sent as
            // lastSubTime.
            if (lastSyncTime == null) {    //第一次加载时
                lastSubTime = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
            } else {
                // Otherwise the stored homework time, which a successful sync sets to the oldest
                // homework ctime.
                lastSubTime = lastSyncTime.getHomeworkTime();
            }
            if (version != null) {
                noticeVersion = version.getVersion();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each of the four queries orders ctime ascending and takes the first row, so maxNotice
        // holds the oldest row of types 1 to 4; a type with no rows leaves its time null.
        String informTime = null;    //通知的最早时间
        String trendsTime = null;    //动态的最早时间
        String hwTime = null;    //作业的最早时间
        String voteTime = null;    //投票的最早时间
        Notice maxNotice;
        try {
            maxNotice = database.getReminderDao()
                    .queryBuilder()
                    .orderBy("ctime", true)
                    .where()
                    .eq("dcid", classId)
                    .and()
                    .eq("type", 1)
                    .queryForFirst();
            if (maxNotice != null) {
                informTime = maxNotice.getCtime();
            }
            maxNotice = database.getReminderDao()
                    .queryBuilder()
                    .orderBy("ctime", true)
                    .where()
                    .eq("dcid", classId)
                    .and()
                    .eq("type", 2)
                    .queryForFirst();
            if (maxNotice != null) {
                trendsTime = maxNotice.getCtime();
            }
            maxNotice = database.getReminderDao()
                    .queryBuilder()
                    .orderBy("ctime", true)
                    .where()
                    .eq("dcid", classId)
                    .and()
                    .eq("type", 3)
                    .queryForFirst();
            if (maxNotice != null) {
                hwTime = maxNotice.getCtime();
            }
            maxNotice = database.getReminderDao()
                    .queryBuilder()
                    .orderBy("ctime", true)
                    .where()
                    .eq("dcid", classId)
                    .and()
                    .eq("type", 4)
                    .queryForFirst();
            if (maxNotice != null) {
                voteTime = maxNotice.getCtime();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Download request carrying the user, class, local version, last sync time and the four
        // oldest times.
        String url = Constants.BASE_URL + "noticeAction_searchDownHomeworkList.action";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("duid", PrefUtils.getLong(context, "duid"));
        params.put("dcid", classId);
        params.put("noticeVersion", noticeVersion);
        params.put("lastSubTime", lastSubTime);
        params.put("informTime", informTime);
        params.put("trendsTime", trendsTime);
        params.put("hwTime", hwTime);
        params.put("voteTime", voteTime);
        // Final copies so the asynchronous callback sees the deferral state and setting as they
        // were when the request was sent.
        final boolean isLoading = isLoad;
        final NoticeSetting newSetting = newNoticeSetting;
        // The reply is handled in onSuccess or onFailure once the request completes, after
        // loadHomework has returned.
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    // Only s == 1 is handled. Any other value leaves local data unchanged, and a
                    // first load then shows the local rows.
                    if (jsonObject.getInt("s") == 1) {
                        // Any missing key throws JSONException, which skips the transaction and is
                        // handled by the outer catch.
                        final JSONArray noticeList = jsonObject.getJSONArray("noticeList");
                        final JSONArray submitList = jsonObject.getJSONArray("submitList");
                        final long noticeVersion = jsonObject.getLong("noticeVersion");
                        // Notices, submissions and the version row are written in one transaction;
                        // if any step throws, the whole batch is rolled back and the SQLException
                        // branch runs.
                        TransactionManager transactionManager = new TransactionManager(database.getConnectionSource());
                        Callable<Boolean> callable = new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                return runTransaction();
                            }

                            // Returns true only after every row is written; a thrown exception
                            // aborts the transaction instead.
                            public Boolean runTransaction() throws Exception {
                                for (int i = 0; i < noticeList.length(); ++i) {
                                    JSONObject jsonObject = noticeList.getJSONObject(i);
                                    long id = jsonObject.getLong("dnid");
                                    String title = jsonObject.getString("title");
                                    String content = jsonObject.getString("content");
                                    int type = jsonObject.getInt("type");
                                    String ctime = jsonObject.getString("ctime");
                                    long duid = jsonObject.getLong("duid");
                                    String img = jsonObject.getString("img");
                                    String video = jsonObject.getString("video");
                                    String audio = jsonObject.getString("audio");
                                    String duration = jsonObject.getString("duration");
                                    int opposition = jsonObject.getInt("opposition");
                                    int known = jsonObject.getInt("known");
                                    int doubt = jsonObject.getInt("doubt");
                                    int praise = jsonObject.getInt("praise");
                                    String subject = jsonObject.getString("subject");
                                    String options = jsonObject.getString("options");
                                    int choise = jsonObject.getInt("choise");
                                    String etime = jsonObject.getString("etime");
                                    String hwTime = jsonObject.getString("hwtime");
                                    int flag = jsonObject.getInt("flag");
                                    String dcuids = jsonObject.getString("dcuids");
                                    int rtype = jsonObject.getInt("rtype");
                                    // Only entries with rtype 0 or above are stored; negative ones
                                    // are skipped.
                                    if (rtype >= 0) {
                                        // The class id comes from this screen, not from the JSON
                                        // entry.
                                        Notice notice = new Notice(id, title, content, type, ctime, duid, classId,
                                                img, video, audio, duration, opposition, known, doubt,
                                                praise, subject, options, choise, etime, hwTime, flag, dcuids);
                                        // createOrUpdate keyed on the notice id, so downloading
                                        // the same notice again overwrites the local row.
                                        database.getReminderDao().createOrUpdate(notice);
                                    }
                                }
                                for (int i = 0; i < submitList.length(); ++i) {
                                    JSONObject jsonObject = submitList.getJSONObject(i);
                                    long id = jsonObject.getLong("dhsid");
                                    long dnid = jsonObject.getLong("dnid");
                                    // The submitting user is taken from preferences rather than
                                    // from the JSON entry.
                                    long userId = PrefUtils.getLong(context, "duid");
                                    String content = jsonObject.getString("content");
                                    String img = jsonObject.getString("img");
                                    String audio = jsonObject.getString("audio");
                                    String duration = jsonObject.getString("duration");
                                    String ctime = jsonObject.getString("ctime");
                                    Submit submit = new Submit(id, dnid, classId, userId, content, img, audio, duration, ctime);
                                    database.getAddressDao().createOrUpdate(submit);
                                }
                                // Deleting before creating keeps a single "notice" version row per
                                // class, whatever the existing row's id.
                                database.getUserDao().executeRaw("delete from version where tableName = ? and dcid = ?", "notice", String.valueOf(classId));
                                Version version = new Version("notice", noticeVersion, classId);
                                database.getUserDao().createOrUpdate(version);
                                return true;
                            }
                        };
                        try {
                            // True after runTransaction completes; the list is then rebuilt from
                            // the database rather than from the JSON.
                            if (transactionManager.callInTransaction(callable)) {
                                // All three lists are cleared because groupByDate appends and the
                                // adapter reads them directly.
                                groupTitles.clear();
                                groupedHomework.clear();
                                homeworkList.clear();
                                //加载本地作业列表
                                homeworkList = database.getReminderDao()
                                        .queryBuilder()
                                        .orderBy("ctime", false)
                                        .where()
                                        .eq("dcid", classId)
                                        .and()
                                        .eq("type", 3)
                                        .query();
                                //存入最后一条作业插入的时间
                                if (homeworkList.size() > 0) {
                                    // homeworkList is newest first, so its last element is the
                                    // oldest; with rows at times T3 > T2 > T1, T1 is saved and
                                    // sent as lastSubTime on the next load.
                                    LastSyncTime lastSyncTime = database.getOrderDao()
                                            .queryBuilder()
                                            .where()
                                            .eq("dcid", classId)
                                            .queryForFirst();
                                    // First sync for the class: all three stored times start at
                                    // the current time before the homework time is overwritten.
                                    if (lastSyncTime == null) {
                                        String date = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
                                        lastSyncTime = new LastSyncTime(classId, date, date, date);
                                    }
                                    lastSyncTime.setHomeworkTime(homeworkList.get(homeworkList.size() - 1).getCtime());
                                    database.getOrderDao().createOrUpdate(lastSyncTime);
                                }
                                groupByDate(homeworkList);
                                // On a non-deferred load the adapter was already set before the
                                // request, so it is only notified.
                                if (!isLoading) {
                                    adapter.notifyDataSetChanged();
                                    listHomework.setGroupIndicator(null);    //去掉分组伸缩图标
                                    for (int i = 0; i < groupTitles.size(); ++i) {
                                        listHomework.expandGroup(i);    //展开所有分组
                                    }
                                }
                                // Uses the setting read before the request, not a fresh read.
                                // While still under 10 rows, one page of older homework is
                                // fetched, and that call builds the adapter; otherwise a first
                                // load shows the list here.
                                if (homeworkList.size() < 10 && !newSetting.getAllHomework()) {
                                    loadMoreHomework(true);
                                } else if (isLoading) {
                                    showHomework();
                                    loadingToast.setMessage("加载成功");
                                    loadingToast.showMessage();
                                    loadingToast.dismiss();
                                }
                            }
                        } catch (SQLException e) {
                            // The dialog reports failure only for a deferred load; the log call
                            // and stack trace run in both cases.
                            if (isLoading) {
                                loadingToast.setMessage("加载失败");
                                loadingToast.showMessage();
                                loadingToast.dismiss();
                            }
                            Log.w("DEV", "事务保存异常");
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (isLoading) {
                        showHomework();
                        loadingToast.setMessage("加载失败");
                        loadingToast.showMessage();
                        loadingToast.dismiss();
                    }
                } catch (JSONException e) {
                    // Reached when the body is not valid JSON or a required key is missing.
                    if (isLoading) {
                        loadingToast.setMessage("加载失败");
                        loadingToast.showMessage();
                        loadingToast.dismiss();
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network or HTTP failure: a deferred load still shows the local rows already
                // grouped before the request.
                if (isLoading) {
                    showHomework();
                    loadingToast.setMessage("加载失败");
                    loadingToast.showMessage();
                    loadingToast.dismiss();
                }
            }
        });
        // Runs on every loadHomework call; each set call replaces the previous listener on the
        // list.
        setListeners();
    }

    private void setListeners() {
        // Returning true consumes group clicks, so the groups expanded by the loaders cannot be
        // collapsed.
        listHomework.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long rowId) {
                return true;
            }
        });

        listHomework.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long rowId) {
                // Positions map straight into groupedHomework, which must match what the adapter
                // currently shows.
                long id = groupedHomework.get(groupPosition).get(childPosition).getId();
                long duid = PrefUtils.getLong(context, "duid");
                Submit submit = null;
                try {
                    // Looks up this user's submission for the tapped homework.
                    submit = database.getAddressDao()
                            .queryBuilder()
                            .where()
                            .eq("dnid", id)
                            .and()
                            .eq("duid", duid)
                            .queryForFirst();
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
                String content = submit != null ? submit.getContent() : "";
                // Opens the detail screen when no submission exists or when it has content; an
                // empty-content row, as written by onActivityResult while the service uploads,
                // shows the wait toast instead.
                if (submit == null || !"".equals(content)) {
                    // Stored as [group, child] so onActivityResult can find the notice after the
                    // detail screen returns.
                    selectedPosition.clear();
                    selectedPosition.add(groupPosition);
                    selectedPosition.add(childPosition);
                    Intent intent = new Intent(context, HomeworkDetailsNormalAddActivity.class);
                    intent.putExtra("dnid", id);
                    // Passes the class id as read from this activity's intent, with the same
                    // default of 0 used for classId.
                    intent.putExtra("dcid", getIntent().getLongExtra("dcid", 0));
                    // Request code 0; onActivityResult checks only the result code.
                    startActivityForResult(intent, 0);
                } else {
                    Toast.makeText(context, "正在提交作业，请稍后", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
    }

    /**
     * 通过日期为列表分组
     * @param list 要分组的作业列表
     */
    private void groupByDate(List<Notice> list) {
        // Collects the current group; relies on the input being sorted by ctime so that equal
        // dates are adjacent.
        List<Notice> noticeList = new ArrayList<Notice>();
        String preDate = "";
        for (int i = 0; i < list.size(); ++i) {
            // Date key is the part of ctime before the first space.
            String date = list.get(i).getCtime().split(" ")[0];
            // Today's date from formatDateOnly; a group is titled "今天" only when that string
            // equals the date key exactly.
            String nowTime = DateUtils.formatDateOnly(new Date());
            // Trace for dates A, A, B: index 0 starts group A with nothing saved, index 1 joins
            // it, index 2 saves A with 2 items and starts B, and the last-item check saves B,
            // giving 2 groups. An empty input adds nothing.
            if (!preDate.equals(date)) {    //日期不同，换组
                if (noticeList.size() > 0) {    //先保存上一组的数据
                    if (nowTime.equals(preDate)) {
                        groupTitles.add("今天");
                    } else {
                        // Other dates are titled with the date followed by
                        // DateUtils.getWeekdayName of that date.
                        groupTitles.add(preDate + " " + DateUtils.getWeekdayName(preDate));
                    }
                    groupedHomework.add(noticeList);
                    noticeList = new ArrayList<Notice>();
                }
            } else {
                date = preDate;
            }
            noticeList.add(list.get(i));

            //最后一条数据，保存数据
            if (i == list.size() - 1) {
                if (nowTime.equals(date)) {
                    groupTitles.add("今天");
                } else {
                    groupTitles.add(date + " " + DateUtils.getWeekdayName(date));
                }
                groupedHomework.add(noticeList);
            }

            preDate = date;
        }

    }

    /**
     * Reads the activity's groupTitles and groupedHomework directly, so callers change those lists
     * and then call notifyDataSetChanged.
     */
    private class HomeworkAdapter extends BaseExpandableListAdapter {
        private Context context;

        public HomeworkAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getGroupCount() {
            return groupTitles.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Assumes groupPosition is within groupedHomework, which stays index-aligned with
            // groupTitles.
            return groupedHomework.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupTitles.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groupedHomework.get(groupPosition).get(childPosition);
        }

        /**
         * Ids are positions, reported as stable through hasStableIds.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // View-holder reuse: a recycled header view keeps its holder in the tag, so
            // findViewById runs only for newly inflated views.
            HeaderViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_classes_head, parent, false);
                holder = new HeaderViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.text_classes_item_head);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }
            holder.titleView.setText(groupTitles.get(groupPosition));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            HomeworkViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_homework, parent, false);
                holder = new HomeworkViewHolder();
                holder.subjectView = (TextView) convertView.findViewById(R.id.text_homework_subject);
                holder.contentView = (TextView) convertView.findViewById(R.id.text_homework_content);
                holder.statusIcon = (ImageView) convertView.findViewById(R.id.img_homework_submit);
                convertView.setTag(holder);
            } else {
                holder = (HomeworkViewHolder) convertView.getTag();
            }
            // Each bind queries the database for this user's submission so the icon reflects rows
            // written by onActivityResult or the sync callbacks.
            Notice notice = groupedHomework.get(groupPosition).get(childPosition);
            long id = notice.getId();
            long duid = PrefUtils.getLong(context, "duid");
            Submit submit = null;
            try {
                submit = database.getAddressDao()
                        .queryBuilder()
                        .where()
                        .eq("dnid", id)
                        .and()
                        .eq("duid", duid)
                        .queryForFirst();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            holder.subjectView.setText(notice.getSubject());
            holder.contentView.setText(notice.getContent());
            // Flag 0 hides the status icon; any other flag shows not-submitted or submitted
            // depending on whether any Submit row exists, including an empty-content one.
            if (notice.getFlag() == 0) {
                holder.statusIcon.setVisibility(View.GONE);
            } else {
                holder.statusIcon.setVisibility(View.VISIBLE);
                if (submit == null) {
                    holder.statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_not_submit));
                } else {
                    holder.statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_submited));
                }
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Holders cache the views found in each inflated row so rebinding only sets text and
         * images.
         */
        public final class HeaderViewHolder {
            public TextView titleView;
        }

        public final class HomeworkViewHolder {
            public TextView subjectView;
            public TextView contentView;
            public ImageView statusIcon;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the submit result code triggers an upload; the back result code 80 and any other
        // result are ignored.
        if (resultCode == submitResultCode) {
            // Relies on selectedPosition set by the child click that started the detail screen.
            long noticeId = groupedHomework.get(selectedPosition.get(0)).get(selectedPosition.get(1)).getId();
            // The service receives the notice and class ids plus the content and the image, video
            // and video-time lists returned by the detail screen.
            Intent intent = new Intent(context, HomeworkSubmitService.class);
            Bundle bundle = new Bundle();
            bundle.putLong("dnid", noticeId);
            bundle.putLong("dcid", classId);
            bundle.putString("content", data.getStringExtra("content"));
            bundle.putStringArrayList("imagePaths", data.getStringArrayListExtra("imagePaths"));
            bundle.putStringArrayList("videoPaths", data.getStringArrayListExtra("videoPaths"));
            bundle.putStringArrayList("videoTimes", data.getStringArrayListExtra("videoTimes"));
            intent.putExtras(bundle);
            startService(intent);
            long userId = PrefUtils.getLong(context, "duid");
            // Id 0 with empty content: the row makes the item show the submitted icon and makes a
            // later tap show the wait toast while its content stays empty.
            Submit submit = new Submit(0, noticeId, classId, userId, "", "", "", "", "");
            try {
                database.getAddressDao().createOrUpdate(submit);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // Redraws rows so getChildView picks up the new Submit row.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * On each "setSubmit" broadcast the rows are redrawn, which re-queries each item's submission.
     */
    public class SubmitReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Fetches one page of older homework; isLoad true completes a deferred first load by building
     * the adapter and dismissing the dialog, while false only notifies the existing adapter.
     */
    private void loadMoreHomework(final boolean isLoad) {
        String hwTime = null;
        Notice countNotice;
        try {
            // The oldest stored homework ctime is the paging cursor; with none stored hwTime stays
            // null.
            countNotice = database.getReminderDao()
                    .queryBuilder()
                    .orderBy("ctime", true)
                    .where()
                    .eq("dcid", classId)
                    .and()
                    .eq("type", 3)
                    .queryForFirst();
            if (countNotice != null) {
                hwTime = countNotice.getCtime();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        String url = Constants.BASE_URL + "noticeAction_searchUpHomeworkList.action";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("duid", PrefUtils.getLong(context, "duid"));
        params.put("dcid", classId);
        // Requests 10 entries; a reply with fewer is treated as the last page below.
        params.put("count", 10);
        params.put("hwTime", hwTime);
        params.put("listType", 1);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    if (jsonObject.getInt("s") == 1) {
                        final JSONArray myHomework = jsonObject.getJSONArray("myHomework");
                        final JSONArray submitList = jsonObject.getJSONArray("submitList");
                        // Fewer than 10 entries sets setMyHomework(true) on the class setting,
                        // outside and before the transaction, so the flag is saved even if storing
                        // the rows fails.
                        if (myHomework.length() < 10) {
                            try {
                                NoticeSetting setting = database.getAttachmentDao()
                                        .queryBuilder()
                                        .where()
                                        .eq("dcid", classId)
                                        .queryForFirst();
                                if (setting != null) {
                                    setting.setMyHomework(true);
                                    database.getAttachmentDao().update(setting);
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                        TransactionManager transactionManager = new TransactionManager(database.getConnectionSource());
                        Callable<Boolean> callable = new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                return runTransaction();
                            }

                            public Boolean runTransaction() throws Exception {
                                // Stored as type 3 notices with title, video, options and counters
                                // left empty or zero, since the reply does not carry them here.
                                for (int i = 0; i < myHomework.length(); ++i) {
                                    JSONObject jsonObject = myHomework.getJSONObject(i);
                                    long id = jsonObject.getLong("dnid");
                                    String content = jsonObject.getString("content");
                                    String ctime = jsonObject.getString("ctime");
                                    long duid = jsonObject.getLong("duid");
                                    String img = jsonObject.getString("img");
                                    String audio = jsonObject.getString("audio");
                                    String duration = jsonObject.getString("duration");
                                    String subject = jsonObject.getString("subject");
                                    String hwTime = jsonObject.getString("hwtime");
                                    int flag = jsonObject.getInt("flag");
                                    String dcuids = jsonObject.getString("dcuids");
                                    Notice notice = new Notice(id, "", content, 3, ctime, duid, classId,
                                            img, "", audio, duration, 0, 0, 0,
                                            0, subject, "", 0, "", hwTime, flag, dcuids);
                                    database.getReminderDao().createOrUpdate(notice);
                                }
                                // Same submission handling as in loadHomework; no version row is
                                // written for this page.
                                for (int i = 0; i < submitList.length(); ++i) {
                                    JSONObject jsonObject = submitList.getJSONObject(i);
                                    long id = jsonObject.getLong("dhsid");
                                    long dnid = jsonObject.getLong("dnid");
                                    long userId = PrefUtils.getLong(context, "duid");
                                    String content = jsonObject.getString("content");
                                    String img = jsonObject.getString("img");
                                    String audio = jsonObject.getString("audio");
                                    String duration = jsonObject.getString("duration");
                                    String ctime = jsonObject.getString("ctime");
                                    Submit submit = new Submit(id, dnid, classId, userId, content, img, audio, duration, ctime);
                                    database.getAddressDao().createOrUpdate(submit);
                                }
                                return true;
                            }
                        };
                        try {
                            // After commit the list is rebuilt from the database and the sync time
                            // updated exactly as in loadHomework.
                            if (transactionManager.callInTransaction(callable)) {
                                groupTitles.clear();
                                groupedHomework.clear();
                                homeworkList.clear();
                                //加载本地作业列表
                                homeworkList = database.getReminderDao()
                                        .queryBuilder()
                                        .orderBy("ctime", false)
                                        .where()
                                        .eq("dcid", classId)
                                        .and()
                                        .eq("type", 3)
                                        .query();
                                //存入最后一条作业插入的时间
                                if (homeworkList.size() > 0) {
                                    LastSyncTime lastSyncTime = database.getOrderDao()
                                            .queryBuilder()
                                            .where()
                                            .eq("dcid", classId)
                                            .queryForFirst();
                                    if (lastSyncTime == null) {
                                        String date = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
                                        lastSyncTime = new LastSyncTime(classId, date, date, date);
                                    }
                                    lastSyncTime.setHomeworkTime(homeworkList.get(homeworkList.size() - 1).getCtime());
                                    database.getOrderDao().createOrUpdate(lastSyncTime);
                                }
                                groupByDate(homeworkList);
                                // Deferred first load: the adapter did not exist yet, so a new one
                                // is created and set here.
                                if (isLoad) {
                                    adapter = new HomeworkAdapter(context);
                                    listHomework.setAdapter(adapter);
                                    loadingToast.setMessage("加载成功");
                                    loadingToast.showMessage();
                                    loadingToast.dismiss();
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                                listHomework.setGroupIndicator(null);    //去掉分组伸缩图标
                                for (int i = 0; i < groupTitles.size(); ++i) {
                                    listHomework.expandGroup(i);    //展开所有分组
                                }
                                // Re-attaches the click listeners, replacing the ones set by
                                // loadHomework.
                                setListeners();
                            }
                        } catch (SQLException e) {
                            // Transaction rollback: only a deferred load reports failure through
                            // the dialog.
                            if (isLoad) {
                                loadingToast.setMessage("加载失败");
                                loadingToast.showMessage();
                                loadingToast.dismiss();
                            }
                            Log.w("DEV", "事务保存异常");
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (isLoad) {
                        showHomework();
                        loadingToast.setMessage("加载失败");
                        loadingToast.showMessage();
                        loadingToast.dismiss();
                    }
                } catch (JSONException e) {
                    if (isLoad) {
                        loadingToast.setMessage("加载失败");
                        loadingToast.showMessage();
                        loadingToast.dismiss();
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network or HTTP failure: the deferred load falls back to the local rows.
                if (isLoad) {
                    showHomework();
                    loadingToast.setMessage("加载失败");
                    loadingToast.showMessage();
                    loadingToast.dismiss();
                }
            }
        });

    }

    /**
     * Ends a deferred first load: the adapter is created when none exists yet, and otherwise
     * notified.
     */
    private void showHomework() {
        // Reached only for deferred loads, where loadHomework never created the adapter on a first
        // load.
        if (adapter == null) {
            adapter = new HomeworkAdapter(context);
            listHomework.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        listHomework.setGroupIndicator(null);    //去掉分组伸缩图标
        for (int i = 0; i < groupTitles.size(); ++i) {
            listHomework.expandGroup(i);    //展开所有分组
        }
    }

    @Override
    protected void onDestroy() {
        // Paired with registerReceiver in onCreate.
        unregisterReceiver(submitReceiver);    //取消接收者注册
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics session pause, paired with the resume call in onResume.
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }


}
