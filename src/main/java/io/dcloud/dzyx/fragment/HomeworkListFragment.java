/*
 * Shows one class's homework notices in an ExpandableListView, grouped by day with the newest
 * first, and keeps the local ORMLite rows in step with the server. loadHomework reads the local
 * rows and regroups them into the shared groupTitles and groupChildren lists that the inner
 * adapter renders. It then posts a request for newer notices, and when fewer than ten rows exist
 * and the class's NoticeSetting does not mark older homework as exhausted, it chains
 * loadUpHomework to page in older items. Pull-to-refresh, pull-up and the "addHomework" broadcast
 * all go through these two loaders. A homework composed elsewhere comes back through
 * onActivityResult, is shown at once as a placeholder row with id 0, and is handed to
 * HomeworkService for publishing.
 */
package io.dcloud.dzyx.fragment;

import widget.dialog.loading.LoadingDialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.andview.refreshview.XRefreshView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.j256.ormlite.misc.TransactionManager;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.activity.HomeworkActivity;
import io.dcloud.dzyx.activity.HomeworkDetailsActivity;
import io.dcloud.dzyx.db.DzyxDatabaseHelper;
import io.dcloud.dzyx.entity.NoticeSetting;
import io.dcloud.dzyx.entity.Notice;
import io.dcloud.dzyx.entity.Version;
import io.dcloud.dzyx.service.HomeworkService;
import io.dcloud.dzyx.util.Constants;
import io.dcloud.dzyx.util.DateUtils;
import io.dcloud.dzyx.util.PrefUtils;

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
 * The host must be a HomeworkActivity, which supplies the loading dialog. The fragment should be
 * built through newInstance; without arguments classId stays 0.
 */
public class HomeworkListFragment extends Fragment {
    /**
     * Released in onDestroyView; ButterKnife then sets the bound views to null, which is what the
     * null checks in the delayed and network callbacks test.
     */
    Unbinder binder;
    @BindView(R.id.xrefreshview)
    XRefreshView xRefreshView;
    @BindView(R.id.list_homework)
    ExpandableListView listHomework;
    /**
     * Reads groupTitles and groupChildren directly, so it must be notified after every change to
     * those lists. It is created by the first load that can draw at once, or by the first
     * older-page reply when that load had to wait.
     */
    private HomeworkAdapter adapter;
    /**
     * Taken from the host activity in onAttach. It is shown when the first screen has to wait for
     * the server and closed by whichever response path ends that wait.
     */
    private LoadingDialog loadingDialog;
    private Context context;
    /**
     * Read from preferences under "duid" in setupRefresh; only homework whose duid equals it is
     * listed.
     */
    private long userId;
    /**
     * Read from the "dcid" argument in setupRefresh and used as the filter for every query and
     * request.
     */
    private long classId;
    private DzyxDatabaseHelper dbHelper;
    /**
     * Parallel to groupChildren: groupTitles.get(i) heads groupChildren.get(i). groupByDate only
     * appends, so callers clear both lists before regrouping.
     */
    private List<String> groupTitles = new ArrayList<>();
    private List<List<Notice>> groupChildren = new ArrayList<>();
    /**
     * Registered in onCreateView and unregistered in onDestroyView, so it lives exactly as long as
     * the view.
     */
    private HomeworkReceiver receiver = null;
    /**
     * Result of the last local query, newest first. Its size decides whether older pages are
     * fetched.
     */
    private List<Notice> homeworkList = new ArrayList<>();

    /**
     * The "dcid" key stored here is the one setupRefresh reads back.
     */
    public static HomeworkListFragment newInstance(long classId) {
        HomeworkListFragment fragment = new HomeworkListFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("dcid", classId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_homework_list, container, false);
        binder = ButterKnife.bind(this, rootView);

        // setupRefresh also fills context, userId, dbHelper and classId, so it has to run before
        // loadHomework reads them.
        setupRefresh();
        // Type 0 is the first load; it creates the adapter when the local rows are enough to draw
        // without waiting.
        loadHomework(0);

        receiver = new HomeworkReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("addHomework");
        // The receiver is tied to the host activity, so onDestroyView must unregister it through
        // the same activity.
        getActivity().registerReceiver(receiver, intentFilter);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast only succeeds for a HomeworkActivity host. onAttach runs before onCreateView,
        // so the dialog exists by the time the first load may show it.
        loadingDialog = ((HomeworkActivity) activity).getExitGuard();
    }

    /**
     * Besides configuring the refresh view, this initializes the fields every loader depends on.
     */
    private void setupRefresh() {
        context = getContext();
        userId = PrefUtils.getLong(context, "duid");
        dbHelper = DzyxDatabaseHelper.getInstance(context);
        Bundle bundle = getArguments();
        if (bundle != null) {
            classId = bundle.getLong("dcid");
        }

        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedTime(1000);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setAutoLoadMore(true);
        // Pull-down reloads from the database and server; pull-up pages in older homework unless
        // NoticeSetting says none remain.
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // Cleared first because groupByDate appends to these lists instead of replacing
                // them.
                groupTitles.clear();
                groupChildren.clear();
                // Type 1 regroups the local rows and notifies the adapter created by the first
                // load.
                loadHomework(1);
                // The spinner stops after a fixed half second, whether or not the server has
                // replied yet.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The view may be destroyed during the delay; unbinding has then set the
                        // field to null.
                        if (xRefreshView == null) {
                            return;
                        }
                        xRefreshView.stopRefresh();
                    }
                }, 500);
            }

            @Override
            public void onLoadMore(boolean isPullUp) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (xRefreshView == null) {
                            return;
                        }
                        NoticeSetting setting;
                        try {
                            // The class's NoticeSetting row holds the flag telling whether older
                            // homework has all been fetched.
                            setting = dbHelper.getAttachmentDao().queryBuilder().where().eq("dcid", classId).queryForFirst();
                        } catch (SQLException e) {
                            e.printStackTrace();
                            setting = null;
                        }
                        // The flag becomes true when loadUpHomework receives a page of fewer than
                        // ten items, so the footer is marked complete instead of requesting again.
                        if (setting.getMyHomework()) {
                            xRefreshView.setLoadComplete(true);
                        } else {
                            // false means no loading dialog; the existing adapter is notified when
                            // the reply arrives.
                            loadUpHomework(false);
                            // The request is asynchronous, so the footer stops before the new page
                            // has arrived.
                            xRefreshView.stopLoadMore();
                        }
                    }
                }, 1000);
            }
        });
    }

    /**
     * type 0 is the first load, 1 a pull-down refresh and 2 a reload triggered by the broadcast;
     * the type only changes how the local rows are drawn before the server request.
     */
    private void loadHomework(int type) {
        // Becomes true when the first screen has to wait for the server; drawing is then left to a
        // response path instead of happening here.
        boolean showToast = false;
        NoticeSetting setting = null;
        try {
            // Newest first, which groupByDate needs so that each day forms one contiguous run.
            homeworkList = dbHelper.getReminderDao().queryBuilder().orderBy("ctime", false).where().eq("dcid", classId).and().eq("type", 3).and().eq("duid", userId).query();
            setting = dbHelper.getAttachmentDao().queryBuilder().where().eq("dcid", classId).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Example: with 4 local rows and a flag still false, the dialog shows and drawing is
        // deferred; with 12 rows, or once the flag is true, the list is drawn straight from the
        // database.
        if (homeworkList.size() < 10 && !setting.getMyHomework()) {
            loadingDialog.showLoading("正在加载");
            showToast = true;
        }
        // Type 2 comes from the receiver, which has already cleared the groups; skipping
        // regrouping leaves them empty until the server reply refills them.
        if (type != 2) {
            groupByDate(homeworkList);
        }

        if (!showToast) {
            // Only type 0 creates an adapter and only type 1 notifies one; type 2 does neither
            // here.
            if (type == 0) {
                adapter = new HomeworkAdapter(context);
                listHomework.setAdapter(adapter);
            } else if (type == 1) {
                adapter.notifyDataSetChanged();
            }
            // No expand arrow is shown, because group clicks are consumed in bindListeners and
            // groups stay open.
            listHomework.setGroupIndicator(null);
            // 默认展开
            for (int i = 0; i < groupTitles.size(); i++) {
                listHomework.expandGroup(i);
            }
        }

        // 本地获得通知需要的参数
        Version version = null;
        // -1 is sent when no version row exists yet for this class's notices.
        long noticeVersion = -1;
        try {
            // The notice version is kept in a row keyed by tableName "notice" and the class id.
            version = dbHelper.getUserDao().queryBuilder().where().eq("tableName", "notice").and().eq("dcid", classId).queryForFirst();
            if (version != null) {
                noticeVersion = version.getVersion();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        String informTime = null;
        String trendsTime = null;
        String hwTime = null;
        String voteTime = null;
        try {
            // For each notice type 1 to 4, the oldest stored ctime (ascending order, first row) is
            // sent; a type with no rows sends null.
            Notice informNotice = dbHelper.getReminderDao().queryBuilder().orderBy("ctime", true).where().eq("dcid", classId).and().eq("type", 1).queryForFirst();
            if (informNotice != null) {
                informTime = informNotice.getCtime();
            }
            Notice trendsNotice = dbHelper.getReminderDao().queryBuilder().orderBy("ctime", true).where().eq("dcid", classId).and().eq("type", 2).queryForFirst();
            if (trendsNotice != null) {
                trendsTime = trendsNotice.getCtime();
            }
            Notice hwNotice = dbHelper.getReminderDao().queryBuilder().orderBy("ctime", true).where().eq("dcid", classId).and().eq("type", 3).queryForFirst();
            if (hwNotice != null) {
                hwTime = hwNotice.getCtime();
            }
            Notice voteNotice = dbHelper.getReminderDao().queryBuilder().orderBy("ctime", true).where().eq("dcid", classId).and().eq("type", 4).queryForFirst();
            if (voteNotice != null) {
                voteTime = voteNotice.getCtime();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // 获得通知
        final boolean showToast2 = showToast;
        // Copies captured by the anonymous response handler, which can only use final locals.
        final NoticeSetting finalSetting = setting;
        // This request fetches notices newer than the ones already stored on the device.
        String url = Constants.BASE_URL + "noticeAction_searchDownHomeworkList.action";
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("duid", userId);
        params.put("dcid", classId);
        params.put("noticeVersion", noticeVersion);
        params.put("informTime", informTime);
        params.put("trendsTime", trendsTime);
        params.put("hwTime", hwTime);
        params.put("voteTime", voteTime);
        httpClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    JSONObject root = new JSONObject(new String(bytes));
                    // Field s equal to 1 marks success; any other value ends a pending wait as a
                    // failed load.
                    if (root.getInt("s") == 1) {
                        final JSONArray noticeList = root.getJSONArray("noticeList");
                        final long serverVersion = root.getLong("noticeVersion");
                        // 开启一个事务处理
                        TransactionManager transactionManager = new TransactionManager(dbHelper.getConnectionSource());
                        // All notices and the new version are written in one transaction, so an
                        // exception partway stores neither.
                        Callable<Boolean> callable = new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                for (int i = 0; i < noticeList.length(); i++) {
                                    JSONObject item = noticeList.getJSONObject(i);
                                    long dnid = item.getLong("dnid");
                                    String title = item.getString("title");
                                    String content = item.getString("content");
                                    int type = item.getInt("type");
                                    String ctime = item.getString("ctime");
                                    long duid = item.getLong("duid");
                                    String img = item.getString("img");
                                    String video = item.getString("video");
                                    String audio = item.getString("audio");
                                    String duration = item.getString("duration");
                                    int opposition = item.getInt("opposition");
                                    int known = item.getInt("known");
                                    int doubt = item.getInt("doubt");
                                    int praise = item.getInt("praise");
                                    String subject = item.getString("subject");
                                    String options = item.getString("options");
                                    int choise = item.getInt("choise");
                                    String etime = item.getString("etime");
                                    String hwtime = item.getString("hwtime");
                                    int flag = item.getInt("flag");
                                    String dcuids = item.getString("dcuids");
                                    int rtype = item.getInt("rtype");

                                    // Only items with a non-negative rtype are stored; the rest of
                                    // the list is skipped.
                                    if (rtype >= 0) {
                                        Notice notice = new Notice(dnid, title, content, type, ctime, duid, classId, img, video, audio, duration, opposition, known, doubt, praise, subject, options, choise, etime, hwtime, flag, dcuids);
                                        // createOrUpdate replaces a row with the same id, so a
                                        // notice received twice is not duplicated.
                                        dbHelper.getReminderDao().createOrUpdate(notice);
                                    }
                                }
                                // 保存版本号
                                dbHelper.getUserDao().executeRaw("delete from version where tableName = ? and dcid = ?", "notice", String.valueOf(classId));
                                // Written after the delete above so one version row remains for
                                // the class, holding the server's value.
                                Version version = new Version("notice", serverVersion, classId);
                                dbHelper.getUserDao().createOrUpdate(version);

                                return true;
                            }
                        };
                        try {
                            // listHomework is null once the view is gone; the saved rows stay in
                            // the database but nothing is drawn.
                            if (transactionManager.callInTransaction(callable) && listHomework != null) {
                                groupTitles.clear();
                                groupChildren.clear();
                                // The same query as at the start, rerun so the list includes the
                                // notices just saved.
                                homeworkList = dbHelper.getReminderDao().queryBuilder().orderBy("ctime", false).where().eq("dcid", classId).and().eq("type", 3).and().eq("duid", userId).query();
                                groupByDate(homeworkList);
                                // While the dialog is up there may be no adapter yet, so drawing
                                // is left to the paths below.
                                if (!showToast2) {
                                    adapter.notifyDataSetChanged();
                                    listHomework.setGroupIndicator(null);
                                    for (int i = 0; i < groupTitles.size(); i++) {
                                        listHomework.expandGroup(i);
                                    }
                                }

                                // Uses the setting read before the request. If the list is still
                                // short and older homework may remain, the older-page request
                                // takes over drawing and closing the dialog.
                                if (homeworkList.size() < 10 && !finalSetting.getMyHomework()) {
                                    loadUpHomework(true);
                                } else {
                                    // Otherwise a pending wait ends here, showing the rows that
                                    // are now stored.
                                    if (showToast2) {
                                        showHomework();
                                        loadingDialog.setMessage("加载成功");
                                        loadingDialog.showMessage();
                                        loadingDialog.dismiss();
                                    }
                                }
                            }
                        } catch (SQLException e) {
                            // A failed transaction closes a pending dialog; the list keeps
                            // whatever it showed before.
                            if (showToast2) {
                                loadingDialog.setMessage("加载失败");
                                loadingDialog.showMessage();
                                loadingDialog.dismiss();
                            }
                            Log.w("YKF", "事务保存异常");
                            e.printStackTrace();
                        }
                    } else if (showToast2) {
                        // Status other than 1: the local rows are drawn as they are and the wait
                        // ends as a failure.
                        showHomework();
                        loadingDialog.setMessage("加载失败");
                        loadingDialog.showMessage();
                        loadingDialog.dismiss();
                    }
                } catch (JSONException e) {
                    // An unparsable reply only closes a pending dialog.
                    if (showToast2) {
                        loadingDialog.setMessage("加载失败");
                        loadingDialog.showMessage();
                        loadingDialog.dismiss();
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // A network failure draws the local rows when they were being held back for the
                // wait.
                if (showToast2) {
                    showHomework();
                    loadingDialog.setMessage("加载失败");
                    loadingDialog.showMessage();
                    loadingDialog.dismiss();
                }
            }
        });

        // Runs on every load; setting the listeners again replaces the earlier ones.
        bindListeners();
    }

    /**
     * 监听器
     */
    private void bindListeners() {
        // 重写这个屏蔽掉
        listHomework.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            // Returning true consumes the click, so no group can be collapsed.
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        // 点击条目查看详情
        listHomework.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The positions index the same shared lists the adapter renders.
                Notice notice = groupChildren.get(groupPosition).get(childPosition);
                long dnid = notice.getId();
                // Id 0 marks the placeholder row that onActivityResult adds while HomeworkService
                // publishes it; it has no server record to open yet.
                if (dnid == 0) {
                    Toast.makeText(context, "正在发布作业，请稍后再查看详情", Toast.LENGTH_SHORT).show();
                } else {
                    // The details screen receives the notice id and class id.
                    Intent intent = new Intent(context, HomeworkDetailsActivity.class);
                    intent.putExtra("dnid", dnid);
                    intent.putExtra("dcid", classId);
                    startActivity(intent);
                }
                // The click is reported as handled in both branches.
                return true;
            }
        });
    }

    /**
     * 将作业列表按日期分组
     */
    private void groupByDate(List<Notice> list) {
        // Rows of the day being collected. The input must be newest first, or one day would be
        // split into several groups.
        List<Notice> children = new ArrayList<>();
        // Starting from an empty string makes the first row count as a new day; no group closes
        // then because children is still empty.
        String lastTime = "";
        for (int i = 0; i < list.size(); i++) {
            // The day is the text of ctime before its first space.
            String ctime = list.get(i).getCtime().split(" ")[0];
            // A row's day reads as today only when its text matches DateUtils.formatDateOnly for
            // the current date.
            String today = DateUtils.formatDateOnly(new Date());
            if (!lastTime.equals(ctime)) {
                // 将上一次遍历的改作为一组
                if (children.size() > 0) {
                    // A finished group is titled "今天" for today, otherwise with its date followed
                    // by that date's weekday name.
                    if (today.equals(lastTime)) {
                        groupTitles.add("今天");
                    } else {
                        groupTitles.add(lastTime + " " +
                                DateUtils.getWeekdayName(lastTime));
                    }
                    // A fresh list is started so the stored group is not changed by later rows.
                    groupChildren.add(children);
                    children = new ArrayList<>();
                }
            } else {
                ctime = lastTime;
            }
            children.add(list.get(i));
            // The last row closes the final group, which no later change of day would close.
            // Example: days A, A, B give group A with 2 rows when B starts, then group B with 1
            // row here; an empty list adds no group.
            if (i == list.size() - 1) {
                if (today.equals(ctime)) {
                    groupTitles.add("今天");
                } else {
                    groupTitles.add(ctime + " " +
                            DateUtils.getWeekdayName(ctime));
                }
                groupChildren.add(children);
            }
            // Remembered so the next row can tell whether the day changed.
            lastTime = ctime;
        }
    }

    /**
     * 加载更多
     */
    private void loadUpHomework(final boolean showToast) {
        // 取偏移量
        String hwTime = null;
        try {
            // The offset is the oldest stored homework ctime for the class, not limited to this
            // user's rows; it stays null when none is stored.
            Notice lastHomework = dbHelper.getReminderDao().queryBuilder().orderBy("ctime", true).where().eq("dcid", classId).and().eq("type", 3).queryForFirst();
            if (lastHomework != null) {
                hwTime = lastHomework.getCtime();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // 获得通知
        String url = Constants.BASE_URL + "noticeAction_searchUpHomeworkList.action";
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("duid", userId);
        params.put("dcid", classId);
        // Page size 10; the reply length is compared against it below.
        params.put("count", 10);
        params.put("hwTime", hwTime);
        params.put("listType", 0);
        httpClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    JSONObject root = new JSONObject(new String(bytes));
                    if (root.getInt("s") == 1) {
                        final JSONArray myHomework = root.getJSONArray("myHomework");
                        // A page shorter than 10 means nothing older remains. The NoticeSetting
                        // flag is set, which stops further pull-up requests and the chaining from
                        // loadHomework.
                        if (myHomework.length() < 10) {
                            try {
                                NoticeSetting setting = dbHelper.getAttachmentDao().queryBuilder().where().eq("dcid", classId).queryForFirst();
                                setting.setMyHomework(true);
                                dbHelper.getAttachmentDao().update(setting);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                        // 开启一个事务处理
                        TransactionManager transactionManager = new TransactionManager(dbHelper.getConnectionSource());
                        // All items of the page are stored in one transaction, so a failure saves
                        // none of them.
                        Callable<Boolean> callable = new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                for (int i = 0; i < myHomework.length(); i++) {
                                    JSONObject item = myHomework.getJSONObject(i);
                                    long dnid = item.getLong("dnid");
                                    String content = item.getString("content");
                                    String ctime = item.getString("ctime");
                                    long duid = item.getLong("duid");
                                    String img = item.getString("img");
                                    String audio = item.getString("audio");
                                    String duration = item.getString("duration");
                                    String subject = item.getString("subject");
                                    String hwtime = item.getString("hwtime");
                                    int flag = item.getInt("flag");
                                    String dcuids = item.getString("dcuids");

                                    // Stored as type 3 so the list query finds it; fields the
                                    // reply lacks become empty strings or zero.
                                    Notice notice = new Notice(dnid, "", content, 3, ctime, duid, classId, img, "", audio, duration, 0, 0, 0, 0, subject, "", 0, "", hwtime, flag, dcuids);
                                    dbHelper.getReminderDao().createOrUpdate(notice);
                                }

                                return true;
                            }
                        };
                        try {
                            // Nothing is drawn once the view is gone; the saved rows remain for
                            // the next load.
                            if (transactionManager.callInTransaction(callable) && listHomework != null) {
                                // Cleared first because groupByDate appends.
                                groupTitles.clear();
                                groupChildren.clear();
                                homeworkList.clear();
                                // Rerun so the list includes the page just saved.
                                homeworkList = dbHelper.getReminderDao().queryBuilder().orderBy("ctime", false).where().eq("dcid", classId).and().eq("type", 3).and().eq("duid", userId).query();
                                groupByDate(homeworkList);
                                // When loadHomework chained this call while the dialog was up, it
                                // drew nothing, so a fresh adapter is set here and the wait ends
                                // with success.
                                if (showToast) {
                                    adapter = new HomeworkAdapter(context);
                                    listHomework.setAdapter(adapter);
                                    loadingDialog.setMessage("加载成功");
                                    loadingDialog.showMessage();
                                    loadingDialog.dismiss();
                                } else {
                                    // Pull-up pages reuse the adapter that is already showing.
                                    adapter.notifyDataSetChanged();
                                }
                                listHomework.setGroupIndicator(null);
                                for (int i = 0; i < groupTitles.size(); i++) {
                                    listHomework.expandGroup(i);
                                }
                                // Rebound because the adapter may have been replaced above.
                                bindListeners();
                            }
                        } catch (SQLException e) {
                            // A failed transaction closes a pending dialog without redrawing.
                            if (showToast) {
                                loadingDialog.setMessage("加载失败");
                                loadingDialog.showMessage();
                                loadingDialog.dismiss();
                            }
                            Log.w("YKF", "事务保存异常");
                            e.printStackTrace();
                        }
                    } else if (showToast) {
                        // Status other than 1 draws the local rows and ends the wait as a failure.
                        showHomework();
                        loadingDialog.setMessage("加载失败");
                        loadingDialog.showMessage();
                        loadingDialog.dismiss();
                    }
                } catch (JSONException e) {
                    // An unparsable reply only closes a pending dialog.
                    if (showToast) {
                        loadingDialog.setMessage("加载失败");
                        loadingDialog.showMessage();
                        loadingDialog.dismiss();
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // A network failure draws the local rows only when the first screen was waiting on
                // this request.
                if (showToast) {
                    showHomework();
                    loadingDialog.setMessage("加载失败");
                    loadingDialog.showMessage();
                    loadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 is handled; its extras carry the homework to publish.
        if (resultCode == 1) {
            String content = data.getStringExtra("content");
            // The placeholder is attributed to the current user, as the list query expects.
            long duid = PrefUtils.getLong(context, "duid");
            String subject = data.getStringExtra("subject");
            // The placeholder has id 0 and an empty ctime. It lives only in the shared lists, not
            // the database, so the next regrouping drops it unless the server has returned the
            // published row.
            Notice notice = new Notice(0, "", content, 3, "", duid, classId, "", "", "", "", 0, 0, 0, 0, subject, "", 0, "", "", 0, "");
            if (groupTitles.size() > 0) {
                // Groups are built newest first, so a group for today can only be at index 0.
                if ("今天".equals(groupTitles.get(0))) {
                    // The new row goes to the top of today's group.
                    groupChildren.get(0).add(0, notice);
                } else {
                    // No today group exists yet, so one is inserted ahead of the older days.
                    groupTitles.add(0, "今天");
                    List<Notice> notices = new ArrayList<>();
                    notices.add(notice);
                    groupChildren.add(0, notices);
                }
            } else {
                // With no groups at all, index 0 and appending are the same position.
                groupTitles.add("今天");
                List<Notice> notices = new ArrayList<>();
                notices.add(notice);
                groupChildren.add(0, notices);
            }

            // The adapter reads the shared lists, so this notification is enough to show the
            // placeholder.
            adapter.notifyDataSetChanged();
            listHomework.setGroupIndicator(null);
            for (int i = 0; i < groupTitles.size(); i++) {
                listHomework.expandGroup(i);
            }
            // Group clicks stay consumed, matching bindListeners.
            listHomework.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return true;
                }
            });

            // 向服务传递信息进行发布
            Intent intent = new Intent(context, HomeworkService.class);
            // The service receives the composed fields as given; flag defaults to -1 when the
            // result omits it.
            Bundle bundle = new Bundle();
            bundle.putString("subject", data.getStringExtra("subject"));
            bundle.putLong("dcid", classId);
            bundle.putString("dcuids", data.getStringExtra("dcuids"));
            bundle.putString("dcids", data.getStringExtra("dcids"));
            bundle.putString("content", data.getStringExtra("content"));
            bundle.putStringArrayList("imagePaths", data.getStringArrayListExtra("imagePaths"));
            bundle.putStringArrayList("videoPaths", data.getStringArrayListExtra("videoPaths"));
            bundle.putStringArrayList("videoTimes", data.getStringArrayListExtra("videoTimes"));
            bundle.putInt("flag", data.getIntExtra("flag", -1));
            intent.putExtras(bundle);
            // Publishing runs in the service, so it is not tied to this fragment's lifetime.
            getActivity().startService(intent);
        }
    }

    /**
     * Shows the grouped rows after a first load that waited for the server ended without them:
     * the adapter is created when none exists yet, and otherwise notified. Nothing is done once
     * the view is gone.
     */
    private void showHomework() {
        if (listHomework == null) {
            return;
        }
        if (adapter == null) {
            adapter = new HomeworkAdapter(context);
            listHomework.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        listHomework.setGroupIndicator(null);
        for (int i = 0; i < groupTitles.size(); i++) {
            listHomework.expandGroup(i);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbinding, the bound views are null, which the pending callbacks check before
        // drawing.
        binder.unbind();
        // Pairs with the registration in onCreateView.
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Holds no data of its own: counts and rows come from the fragment's shared lists at render
     * time, so it only reflects changes after notifyDataSetChanged.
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
            // groupChildren must have an entry for every title, which groupByDate and
            // onActivityResult keep by adding both together.
            return groupChildren.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupTitles.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groupChildren.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are the positions themselves.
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

        // 组元素
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            // Views are recycled through a holder kept in the tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_classes_head, parent, false);
                holder = new GroupViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.text_classes_item_head);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            // The title is the day label built by groupByDate or the "今天" label added by
            // onActivityResult.
            holder.title.setText(groupTitles.get(groupPosition));
            return convertView;
        }

        // 子元素
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_homework, parent, false);
                holder = new ChildViewHolder();
                holder.subject = (TextView) convertView.findViewById(R.id.text_homework_subject);
                holder.content = (TextView) convertView.findViewById(R.id.text_homework_content);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            // Uses the same positions as the click listener, so a tapped row and its shown text
            // come from one notice.
            Notice notice = groupChildren.get(groupPosition).get(childPosition);
            // The subject is shown with the "作业" suffix appended.
            holder.subject.setText(notice.getSubject() + "作业");
            holder.content.setText(notice.getContent());
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        public final class GroupViewHolder {
            public TextView title;
        }

        public final class ChildViewHolder {
            public TextView subject;
            public TextView content;
        }
    }

    /**
     * Receives the "addHomework" broadcast registered in onCreateView.
     */
    public class HomeworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Cleared so the reload starts from empty groups.
            groupTitles.clear();
            groupChildren.clear();
            // Type 2 does not regroup the local rows, so the list is refilled when the
            // newer-notice request returns.
            loadHomework(2);
        }
    }
}
