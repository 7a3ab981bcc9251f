/*
 * Shows the homework notices (type 3) of one dcid from the local database as an expandable list
 * grouped by day, and keeps that database in step with the server. loadHomework reads the cached
 * notices and asks the server for anything newer than the stored version. It saves the reply in a
 * transaction and rebuilds the groups. fetchHomework pages older homework ten at a time and marks
 * the setting complete when a page comes back short. groupTitles and groupItems are shared by
 * every path and read directly by the adapter, so each rebuild clears both, regroups, and then
 * notifies or replaces the adapter. Pull-to-refresh, load-more, an "addHomework" broadcast and a
 * returned activity result all feed these same lists.
 */
package io.dcloud.dzyx.fragment;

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
import io.dcloud.dzyx.activity.HomeworkDetailsActivity;
import io.dcloud.dzyx.db.DzyxDatabaseHelper;
import io.dcloud.dzyx.entity.Member;
import io.dcloud.dzyx.entity.Notice;
import io.dcloud.dzyx.entity.NoticeSetting;
import io.dcloud.dzyx.entity.Version;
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
 * Network callbacks and delayed runnables can run after onDestroyView, when the bound views have
 * been set to null, so each such path checks listHomework or xRefreshView before touching the UI.
 */
public class HomeworkListAllFragment extends Fragment {
    @BindView(R.id.list_homework)
    ExpandableListView listHomework;
    @BindView(R.id.xrefreshview)
    XRefreshView xRefreshView;
    /**
     * Set in onCreateView and released in onDestroyView; unbinding sets both bound views to null.
     */
    Unbinder unbinder;

    /**
     * Taken from getContext in onCreateView and used by toasts, preference reads and the adapter.
     */
    private Context context;
    /**
     * Parallel to groupItems: the title at index i heads the notices in groupItems.get(i), so both
     * lists must change together or the adapter's counts disagree.
     */
    private List<String> groupTitles = new ArrayList<>();
    private List<List<Notice>> groupItems = new ArrayList<>();
    private HomeworkExpandableAdapter adapter;
    private DzyxDatabaseHelper dbHelper;
    /**
     * Filters every local query and is sent with every request; read from the arguments, so it
     * stays 0 when the fragment was not built through newInstance.
     */
    private long dcid;
    private HomeworkReceiver receiver = null;
    /**
     * Latest query result for this dcid's homework, ordered by ctime newest first, which is the
     * order groupByDate depends on.
     */
    private List<Notice> homeworkList = new ArrayList<>();

    /**
     * The dcid is stored in the arguments bundle, which the framework keeps across fragment
     * re-creation, and setupRefresh reads it back.
     */
    public static HomeworkListAllFragment newInstance(long dcid) {
        HomeworkListAllFragment fragment = new HomeworkListAllFragment();
        Bundle args = new Bundle();
        args.putLong("dcid", dcid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_homework_list, container, false);
        unbinder = ButterKnife.bind(this, view);
        context = getContext();
        // Must run before loadHomework, because it sets dbHelper and dcid, and every query uses
        // both.
        setupRefresh();
        // Mode 0 is the first load: the adapter is created here when the cache is big enough,
        // otherwise once the server replies.
        loadHomework(0);
        receiver = new HomeworkReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("addHomework");
        // Paired with the unregister in onDestroyView; each matching broadcast triggers a full
        // reload through HomeworkReceiver.
        getActivity().registerReceiver(receiver, intentFilter);
        return view;
    }

    private void setupRefresh() {
        dbHelper = DzyxDatabaseHelper.getInstance(context);
        Bundle arguments = getArguments();
        if (arguments != null) {
            dcid = arguments.getLong("dcid");
        }

        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedTime(1000);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setAutoLoadMore(true);
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean b) {
                // Both lists are emptied first because groupByDate only appends.
                groupTitles.clear();
                groupItems.clear();
                // Mode 1 regroups from the cache, notifies the existing adapter and then merges
                // newer items from the server.
                loadHomework(1);
                // The spinner stops on a fixed 500 ms timer, whether or not the request has
                // finished.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (xRefreshView == null) {
                            return;
                        }
                        xRefreshView.stopRefresh();
                    }
                }, 500);
            }

            @Override
            public void onLoadMore(boolean b) {
                // Runs after a one-second delay, by which time the view may be gone, hence the
                // null check.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (xRefreshView == null) {
                            return;
                        }
                        NoticeSetting dbSetting = null;
                        try {
                            dbSetting = dbHelper.getAttachmentDao().queryBuilder().where()
                                    .eq("dcid", dcid).queryForFirst();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        // When a short page has already marked the setting complete, the footer
                        // switches to its finished state and no request is sent.
                        if(dbSetting.getAllHomework()) {
                            xRefreshView.setLoadComplete(true);      //到底啦
                        } else {
                            // Requests an older page. The footer stops at once, before the
                            // response arrives, and the list updates when fetchHomework's callback
                            // notifies the adapter.
                            fetchHomework(false);
                            xRefreshView.stopLoadMore();
                        }
                    }
                }, 1000);
            }
        });
    }

    /**
     * Mode 0 is the initial load, 1 a pull refresh and 2 a broadcast reload. Worked case: with 4
     * cached homework notices and the setting not complete, needLoadFromNet is true, so nothing is
     * shown from the cache. If the reply still leaves fewer than 10, fetchHomework(true) builds
     * the adapter.
     */
    private void loadHomework(final int mode) {
        NoticeSetting dbSetting = null;
        try {
            homeworkList = dbHelper.getReminderDao().queryBuilder().orderBy("ctime", false)
                    .where().eq("dcid", dcid).and().eq("type", 3).query();
            dbSetting = dbHelper.getAttachmentDao().queryBuilder().where()
                    .eq("dcid", dcid).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Fewer than 10 cached items counts as too short a first screen, unless the setting says
        // no older homework remains; when it is too short, display waits for the network.
        boolean needLoadFromNet = homeworkList.size() < 10 && !dbSetting.getAllHomework() ? true : false;
        // Mode 2 skips grouping from the cache, so its lists stay empty until a successful reply
        // regroups them.
        if(mode != 2) {
          groupByDate(homeworkList);
        }
        // Cached data is shown at once only when no extra page is needed; in mode 2 the adapter is
        // neither created nor notified here.
        if(!needLoadFromNet) {
            if (mode == 0) {
                adapter = new HomeworkExpandableAdapter(context);
                listHomework.setAdapter(adapter);
            } else if (mode == 1) {
                adapter.notifyDataSetChanged();
            }
            // No expand arrow is drawn and every group is opened, since group clicks are consumed
            // in setupListeners.
            listHomework.setGroupIndicator(null);
            for (int i = 0; i < groupTitles.size(); i++) {
                listHomework.expandGroup(i);
            }
        }
        // Stays -1 when no version row exists for notices of this dcid.
        long version = -1;
        try {
            Version v = dbHelper.getUserDao().queryBuilder()
                    .where().eq("tableName", "notice").and().eq("dcid", dcid).queryForFirst();
            if(v != null) {
                version = v.getVersion();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // For each notice type from 1 to 4, the oldest stored ctime is sent (ascending order,
        // first row); a type with no rows sends null.
        String informTime = null, trendsTime = null, hwTime = null, voteTime = null;
        try {
            Notice inform = dbHelper.getReminderDao().queryBuilder().orderBy("ctime", true).where()
                    .eq("dcid", dcid).and().eq("type", 1).queryForFirst();
            if (inform != null) {
                informTime = inform.getCtime();
            }
            Notice trends = dbHelper.getReminderDao().queryBuilder().orderBy("ctime", true).where()
                    .eq("dcid", dcid).and().eq("type", 2).queryForFirst();
            if (trends != null) {
                trendsTime = trends.getCtime();
            }
            Notice homework = dbHelper.getReminderDao().queryBuilder().orderBy("ctime", true).where()
                    .eq("dcid", dcid).and().eq("type", 3).queryForFirst();
            if (homework != null) {
                hwTime = homework.getCtime();
            }
            Notice vote = dbHelper.getReminderDao().queryBuilder().orderBy("ctime", true).where()
                    .eq("dcid", dcid).and().eq("type", 4).queryForFirst();
            if (vote != null) {
                voteTime = vote.getCtime();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        String url = Constants.BASE_URL + "noticeAction_searchDownHomeworkList.action";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("duid", PrefUtils.getLong(context, "duid"));
        params.put("dcid", dcid);
        params.put("noticeVersion", version);
        params.put("informTime", informTime);
        params.put("trendsTime", trendsTime);
        params.put("hwTime", hwTime);
        params.put("voteTime", voteTime);
        // Copies are made final so the anonymous handler can read them. The setting is the row as
        // read before the request and is not reloaded afterwards.
        final boolean fetch = needLoadFromNet;
        final NoticeSetting setting = dbSetting;
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    JSONObject jsonRoot = new JSONObject(new String(bytes));
                    // Any s other than 1 is treated as no data, and the cache is then shown only
                    // if it was held back.
                    if (jsonRoot.getInt("s") == 1) {
                        final JSONArray noticeList = jsonRoot.getJSONArray("noticeList");
                        final long noticeVersion = jsonRoot.getLong("noticeVersion");
                        //通过TransactionManager保存数据
                        TransactionManager manager = new TransactionManager(dbHelper.getConnectionSource());
                        Callable<Boolean> callable = new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                // Notices with rtype below 0 are skipped. The rest are inserted or
                                // overwritten through createOrUpdate, so a repeated reply does not
                                // duplicate rows.
                                for (int i = 0; i < noticeList.length(); i++) {
                                    JSONObject noticeObject = noticeList.getJSONObject(i);
                                    long dnid = noticeObject.getLong("dnid");
                                    String title = noticeObject.getString("title");
                                    String content = noticeObject.getString("content");
                                    int type = noticeObject.getInt("type");
                                    String ctime = noticeObject.getString("ctime");
                                    long userId = noticeObject.getLong("duid");
                                    String image = noticeObject.getString("img");
                                    String video = noticeObject.getString("video");
                                    String audio = noticeObject.getString("audio");
                                    String duration = noticeObject.getString("duration");
                                    int opposition = noticeObject.getInt("opposition");
                                    int known = noticeObject.getInt("known");
                                    int doubt = noticeObject.getInt("doubt");
                                    int praise = noticeObject.getInt("praise");
                                    String subject = noticeObject.getString("subject");
                                    String voteOptions = noticeObject.getString("options");
                                    int vote2he = noticeObject.getInt("choise");
                                    String votetime = noticeObject.getString("etime");
                                    String hwtime = noticeObject.getString("hwtime");
                                    int readState = noticeObject.getInt("flag");
                                    String readUserIds = noticeObject.getString("dcuids");
                                    int rtype = noticeObject.getInt("rtype");
                                    if (rtype >= 0) {
                                        Notice notice = new Notice(dnid, title, content, type, ctime,
                                                userId, dcid, image, video, audio, duration, opposition,
                                                known, doubt, praise, subject, voteOptions, vote2he, votetime,
                                                hwtime, readState, readUserIds);

                                        dbHelper.getReminderDao().createOrUpdate(notice);
                                    }
                                }
                                //更新版本记录
                                dbHelper.getUserDao().executeRaw("delete from version where tableName = ? and dcid = ?",
                                        "notice", String.valueOf(dcid));
                                Version version = new Version("notice", noticeVersion, dcid);
                                dbHelper.getUserDao().createOrUpdate(version);

                                return true;
                            }
                        };
                        try {
                            // The listHomework check skips UI work after the view is destroyed;
                            // the saved rows stay in the database either way.
                            if (manager.callInTransaction(callable) && listHomework != null) {
                                groupTitles.clear();
                                groupItems.clear();
                                homeworkList = dbHelper.getReminderDao().queryBuilder()
                                        .orderBy("ctime", false)
                                        .where().eq("dcid", dcid).and().eq("type", 3).query();

                                // The lists were cleared above, so regrouping from the database
                                // folds in the rows just saved.
                                groupByDate(homeworkList);
                                // When fetch is true and the list is still under 10, the
                                // display is left to fetchHomework below.
                                if(!fetch || homeworkList.size() >= 10) {
                                    showHomework();
                                }
                                // Pages older homework while the merged list is still short.
                                // reset=true makes fetchHomework create the adapter, which may not
                                // exist yet on a first load.
                                if(homeworkList.size() < 10 && !setting.getAllHomework()) {
                                    fetchHomework(true);
                                }
                            }
                        } catch (SQLException e) {
                            Log.w("YKF", "事务保存异常");
                            e.printStackTrace();
                        }
                    } else if (fetch) {
                        showHomework();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // A failure that arrives after the view is gone is ignored, including the toast.
                if (listHomework == null) {
                    return;
                }
                if (fetch) {
                    showHomework();
                }
                Toast.makeText(context, "网络请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
        // Runs on every load; each setOn call replaces the previous listener.
        setupListeners();
    }

    private void setupListeners() {
        listHomework.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Consuming group clicks keeps every group expanded as the code opened it.
                return true;
            }
        });
        listHomework.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Positions index the same groupItems the adapter renders. An id of 0 marks the
                // placeholder added by onActivityResult, which has no details to open yet.
                long dnid = groupItems.get(groupPosition).get(childPosition).getId();
                if(dnid == 0) {
                    Toast.makeText(context, "正在提交作业，请稍后再查看详情", Toast.LENGTH_SHORT).show();
                } else {
                    Intent toDetail = new Intent(context, HomeworkDetailsActivity.class);
                    toDetail.putExtra("dnid", dnid);
                    toDetail.putExtra("dcid", dcid);
                    startActivity(toDetail);
                }
                return true;
            }
        });
    }

    /**
     * Splits a list sorted by ctime into runs that share the date part before the first space. It
     * appends one title and one sub-list per run to the shared lists without clearing them.
     * Example: dates A, A, B give two groups of 2 and 1 notices. A run whose date equals today's
     * formatted date is titled 今天; other runs get the date plus its weekday name. An empty list
     * adds nothing.
     */
    private void groupByDate(List<Notice> homework){
        List<Notice> tempHomework = new ArrayList<>();
        String lastDate = "";
        for (int i = 0; i < homework.size(); i++) {
            String currentDate = homework.get(i).getCtime().split(" ")[0];
            String today = DateUtils.formatDateOnly(new Date());
            // A date change closes the pending run; on the first item tempHomework is empty, so
            // nothing is added.
            if (!lastDate.equals(currentDate)) {
                if (tempHomework.size() > 0) {
                    if (today.equals(lastDate)) {
                        groupTitles.add("今天");
                    } else {
                        groupTitles.add(lastDate + " " + DateUtils.getWeekdayName(lastDate));
                    }
                    groupItems.add(tempHomework);
                    tempHomework = new ArrayList<Notice>();
                }
            } else {
                currentDate = lastDate;
            }
            tempHomework.add(homework.get(i));
            // The last item closes the final run, which no later date change would flush.
            if (i == homework.size() - 1) {
                if (today.equals(currentDate)) {
                    groupTitles.add("今天");
                } else {
                    groupTitles.add(currentDate + " " + DateUtils.getWeekdayName(currentDate));
                }
                groupItems.add(tempHomework);
            }
            lastDate = currentDate;
        }
    }

    /**
     * Requests up to 10 homework notices older than the oldest cached one, sending null when the
     * cache is empty. reset=true builds a fresh adapter and falls back to the cache on failure.
     * reset=false only notifies, so an adapter must already be set.
     */
    private void fetchHomework(final boolean reset){
        String hwTime = null;
        try {
            Notice homework = dbHelper.getReminderDao().queryBuilder().orderBy("ctime", true)
                    .where().eq("dcid", dcid).and().eq("type", 3).queryForFirst();
            if (homework != null) {
                hwTime = homework.getCtime();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        String url = Constants.BASE_URL + "noticeAction_searchUpHomeworkList.action";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("duid", PrefUtils.getLong(context, "duid"));
        params.put("dcid", dcid);
        params.put("count", 10);
        params.put("hwTime", hwTime);
        params.put("listType", 1);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    JSONObject jsonRoot = new JSONObject(new String(bytes));
                    if (jsonRoot.getInt("s") == 1) {
                        final JSONArray homeworkArray = jsonRoot.getJSONArray("myHomework");
                        // A page shorter than the requested 10 means nothing older remains, so the
                        // setting is marked complete and later load-more calls end without a
                        // request. This update runs outside the transaction below.
                        if(homeworkArray.length() < 10) {
                            try {
                                NoticeSetting setting = dbHelper.getAttachmentDao().queryBuilder().where()
                                        .eq("dcid", dcid).queryForFirst();
                                setting.setAllHomework(true);
                                dbHelper.getAttachmentDao().update(setting);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                        TransactionManager manager = new TransactionManager(dbHelper.getConnectionSource());
                        Callable<Boolean> callable = new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                for (int i = 0; i < homeworkArray.length(); i++) {
                                    JSONObject homework = homeworkArray.getJSONObject(i);
                                    long dnid = homework.getLong("dnid");
                                    String homeworkContent = homework.getString("content");
                                    String homeworkTime = homework.getString("ctime");
                                    long userId = homework.getLong("duid");
                                    String image = homework.getString("img");
                                    String audio = homework.getString("audio");
                                    String duration = homework.getString("duration");
                                    String subject = homework.getString("subject");
                                    String hwtime = homework.getString("hwtime");
                                    int readState = homework.getInt("flag");
                                    String readUserIds = homework.getString("dcuids");
                                    // This endpoint returns only homework fields, so the other
                                    // Notice fields are filled with empty strings and zeros, and
                                    // the type is fixed at 3.
                                    Notice notice = new Notice(dnid, "", homeworkContent, 3,
                                            homeworkTime, userId, dcid, image, "", audio, duration, 0, 0, 0, 0,
                                            subject, "", 0, "", hwtime, readState, readUserIds);
                                    dbHelper.getReminderDao().createOrUpdate(notice);
                                }
                                return true;
                            }
                        };
                        try {
                            if (manager.callInTransaction(callable) && listHomework != null) {
                                groupTitles.clear();
                                groupItems.clear();
                                homeworkList.clear();
                                homeworkList = dbHelper.getReminderDao().queryBuilder()
                                        .orderBy("ctime", false)
                                        .where().eq("dcid", dcid).and().eq("type", 3).query();
                                groupByDate(homeworkList);
                                // A reset replaces the adapter because the first load may not have
                                // set one; a plain load-more only notifies.
                                if(reset) {
                                    adapter = new HomeworkExpandableAdapter(context);
                                    listHomework.setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                                listHomework.setGroupIndicator(null);
                                for (int i = 0; i < groupTitles.size(); i++) {
                                    listHomework.expandGroup(i);
                                }
                                // Rebinds the click listeners after the adapter may have been
                                // replaced.
                                setupListeners();
                            }
                        } catch (SQLException e) {
                            Log.w("YKF", "事务保存异常");
                            e.printStackTrace();
                        }
                    } else if (reset) {
                        showHomework();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // A failed load-more stays silent; only the reset path, which may have nothing on
                // screen, shows the cache and a toast.
                if (reset && listHomework != null) {
                    showHomework();
                    Toast.makeText(context, "网络请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 carries the content and subject of a homework just submitted. It becomes a
        // placeholder with 0 in the dnid position and an empty ctime, shown until a later reload
        // clears and refills the lists.
        if(resultCode == 1) {
            String content = data.getStringExtra("content");
            long duid = PrefUtils.getLong(context, "duid");
            String subject = data.getStringExtra("subject");
            Notice tempNotice = new Notice(0, "", content, 3,
                    "", duid, dcid, "", "", "", "", 0, 0, 0,
                    0, subject, "", 0, "", "", 0, "");
            // The placeholder goes first in today's group. When the top group is an older date or
            // there are no groups, a new 今天 group is inserted at position 0.
            if(groupTitles.size() > 0) {
                if ("今天".equals(groupTitles.get(0))) {
                    groupItems.get(0).add(0, tempNotice);
                } else {
                    groupTitles.add(0, "今天");
                    List<Notice> list = new ArrayList<>();
                    list.add(tempNotice);
                    groupItems.add(0, list);
                }
            } else {
                groupTitles.add("今天");
                List<Notice> list = new ArrayList<>();
                list.add(tempNotice);
                groupItems.add(0, list);
            }
            showHomework();
            // Group clicks are consumed here as well, so the new group cannot be collapsed.
            listHomework.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return true;
                }
            });
        }
    }

    /**
     * Shows the groups as they stand: the adapter is created when none exists yet (a first load
     * that waited for the server), and otherwise notified. Nothing is done once the view is gone.
     */
    private void showHomework() {
        if (listHomework == null) {
            return;
        }
        if (adapter == null) {
            adapter = new HomeworkExpandableAdapter(context);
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
        unbinder.unbind();
        // Drops the receiver registered in onCreateView so broadcasts no longer reload a destroyed
        // view.
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Reads the fragment's groupTitles and groupItems directly instead of holding copies, so any
     * change to them must be followed by notifyDataSetChanged or a new adapter. Group and child
     * ids are their positions.
     */
    private class HomeworkExpandableAdapter extends BaseExpandableListAdapter {
        private Context context;

        public HomeworkExpandableAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getGroupCount() {
            return groupTitles.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groupItems.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupTitles.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groupItems.get(groupPosition).get(childPosition);
        }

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
            GroupViewHolder groupHolder;
            // Recycled rows keep their looked-up TextViews in the tag holder, so findViewById runs
            // once per inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.item_classes_head, parent, false);
                groupHolder = new GroupViewHolder();
                groupHolder.titleView = (TextView) convertView.findViewById(R.id.text_classes_item_head);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupViewHolder) convertView.getTag();
            }
            groupHolder.titleView.setText(groupTitles.get(groupPosition));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder childHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_homework, parent, false);
                childHolder = new ChildViewHolder();
                childHolder.subjectView = (TextView) convertView.findViewById(R.id.text_homework_subject);
                childHolder.contentView = (TextView) convertView.findViewById(R.id.text_homework_content);
                childHolder.nameView = (TextView) convertView.findViewById(R.id.text_homework_name);
                convertView.setTag(childHolder);
            } else {
                childHolder = (ChildViewHolder) convertView.getTag();
            }
            // The poster's name comes from a per-row lookup of the Member with this user id and
            // dcid; a missing member or a query error leaves the name blank.
            Notice item = groupItems.get(groupPosition).get(childPosition);
            long userId = item.getUserId();
            Member member = null;
            try {
                member = dbHelper.getTaskDao().queryBuilder().orderBy("isdeleted", true)
                        .orderBy("isdeleted", true).where().eq("duid", userId).and().eq("dcid", dcid).queryForFirst();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            childHolder.subjectView.setText(item.getSubject() + "作业");
            childHolder.contentView.setText(item.getContent());
            String userName = "";
            if(member != null) {
                userName = member.getUserName();
            }
            childHolder.nameView.setText(userName);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        public final class GroupViewHolder {
            public TextView titleView;
        }

        public final class ChildViewHolder {
            public TextView subjectView;
            public TextView contentView;
            public TextView nameView;
        }
    }

    public class HomeworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clears the groups and reloads in mode 2, so the list is rebuilt from the database
            // only after a successful server reply.
            groupTitles.clear();
            groupItems.clear();
            loadHomework(2);
        }
    }
}
