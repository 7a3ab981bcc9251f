/*
 * Shows one class's votes, stored as notices of type 4 in the local ORMLite database, and keeps
 * them in step with the server. loadVotes reads the cached list and decides whether to show a
 * blocking loading dialog. It then posts version markers and the earliest time of each notice type
 * to the "searchDownPoll" endpoint and saves the returned notices, options and records in one
 * transaction. If fewer than 10 votes are then cached, loadMoreVotes fetches an older page from
 * "searchUpPoll". After every save, voteList is replaced with a fresh query, and VoteAdapter,
 * OptionAdapter and the click listeners all read that field. The vote flag on the class's
 * NoticeSetting row records that no older votes remain.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.andview.refreshview.XRefreshView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.j256.ormlite.misc.TransactionManager;

import widget.dialog.loading.LoadingDialog;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.db.DzyxDatabaseHelper;
import io.dcloud.dzyx.entity.LastSyncTime;
import io.dcloud.dzyx.entity.Member;
import io.dcloud.dzyx.entity.Note;
import io.dcloud.dzyx.entity.Notice;
import io.dcloud.dzyx.entity.NoticeSetting;
import io.dcloud.dzyx.entity.VoteOption;
import io.dcloud.dzyx.entity.Version;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CircleTransform;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.Constants;
import io.dcloud.dzyx.util.DateUtils;
import io.dcloud.dzyx.util.PrefUtils;
import io.dcloud.dzyx.view.CustomListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoteListActivity extends AppCompatActivity {

    /**
     * Application context, used for inflating rows, building intents and reading preferences, so
     * no view work here depends on the activity's own context.
     */
    private Context context;
    /**
     * Shared database helper; its DAOs are named after other entities, but here they serve
     * notices, vote options, records, versions, sync times, members and the per-class setting.
     */
    private DzyxDatabaseHelper dbHelper;
    /**
     * Blocking dialog shown only on a first load with too few cached votes; whichever callback
     * finishes the load sets its message and dismisses it.
     */
    private LoadingDialog progressDialog;

    /**
     * Cached vote notices of this class, newest first. Each sync reassigns the field rather than
     * filling the same list, and the adapters and click listeners read the field each time, so
     * they always see the latest query result.
     */
    private List<Notice> voteList = new ArrayList<>();

    @BindView(R.id.xrefreshview)
    XRefreshView xRefreshView;
    @BindView(R.id.list_notice)
    ListView listNotice;
    /**
     * Created by loadVotes(0) when no dialog is shown, or by loadMoreVotes(true); the other paths
     * only call notifyDataSetChanged on the existing instance.
     */
    private VoteAdapter listAdapter;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;

    /**
     * Class id from the "dcid" extra, 0 when absent; every query and request in this screen is
     * filtered by it.
     */
    private Long dcId;
    /**
     * Avatar edge in pixels, read once from a dimension resource and used to resize every row's
     * head image.
     */
    private int avatarSize;
    /**
     * Read from the "isadmin" extra in onCreateOptionsMenu and stays 0 until then. Zero means an
     * ordinary member, who may be sent to the poll screen and sees "vote now" labels; any positive
     * value gets the menu and the "published" labels.
     */
    private int isAdmin;
    /**
     * Result handed back to the caller both on back press and on the toolbar back arrow.
     */
    private int resultCode = 80;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);
        ButterKnife.bind(this);
        context = getApplicationContext();
        // Registers this activity under the key "VoteList" in the app-wide activity stack.
        ActivityStack.getInstance().addActivity("VoteList", this);

        initView();
        loadVotes(0);
    }

    @Override
    public void onBackPressed() {
        setResult(resultCode);
        super.onBackPressed();
    }

    /**
     * Prepares helpers, reads the class id, sets up the toolbar and wires pull-to-refresh and
     * load-more to the two loaders.
     */
    public void initView() {
        progressDialog = new LoadingDialog(this);
        dbHelper = DzyxDatabaseHelper.getInstance(context);
        avatarSize = getResources().getDimensionPixelSize(R.dimen.user_profile_size_small);

        // Read before any query runs; with no extra the screen works on class id 0.
        dcId = getIntent().getLongExtra("dcid", 0L);

        // Toolbar
        toolbar.setTitle("");
        toolbarTitle.setText("投票");
        setSupportActionBar(toolbar);
        // Toolbar返回键
        View button = getLayoutInflater().inflate(R.layout.button_back, null);
        LinearLayout backLayout = (LinearLayout) button.findViewById(R.id.lin_back);
        // The back arrow is a layout inflated off-screen and captured as a drawable, so it can
        // carry custom styling as a navigation icon.
        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(backLayout, this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(resultCode);
                finish();
            }
        });
        // Toolbar 菜单栏按钮
        toolbar.setOnMenuItemClickListener(menuItemListener);

        // 上拉加载 下拉刷新
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedTime(1000);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setAutoLoadMore(true);
        // Pull-down re-runs loadVotes(1), which refreshes the existing adapter unless it decides
        // to show the dialog. The refresh spinner is stopped after a fixed 500 ms, whether or not
        // the request has finished.
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                loadVotes(1);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        xRefreshView.stopRefresh();
                    }
                }, 500);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NoticeSetting noticeSetting = null;
                        try {
                            noticeSetting = dbHelper.getAttachmentDao().queryBuilder()
                                    .where().eq("dcid", dcId).queryForFirst();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                        // The flag is set by loadMoreVotes when a page comes back with fewer than
                        // 10 votes; with no setting row the check fails and another page is
                        // requested.
                        if (noticeSetting != null && noticeSetting.getVote()) { // 已经加载到底
                            xRefreshView.setLoadComplete(true);
                        } else {
                            loadMoreVotes(false);
                            xRefreshView.stopLoadMore();
                        }
                    }
                }, 1000);
            }
        });
    }

    /** 创建Toolbar菜单 */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        isAdmin = getIntent().getIntExtra("isadmin", 0);
        boolean isTeacher = false;
        if (isAdmin > 0) {
            getMenuInflater().inflate(R.menu.menu_dynamic, menu);
            isTeacher = true;
        }
        return isTeacher;
    }

    /** 菜单选项 */
    private Toolbar.OnMenuItemClickListener menuItemListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_edit:
                    Intent intent = new Intent(context, VoteReleaseActivity.class);
                    // Re-reads the class id from the intent instead of using dcId; both come from
                    // the same "dcid" extra.
                    intent.putExtra("dcid", getIntent().getLongExtra("dcid", 0L));
                    startActivityForResult(intent, 1);
                    break;
            }
            return true;
        }
    };

    /**
     * Type 0 is a first load that creates a new adapter; any other value refreshes the existing
     * one. The cached list is shown first, then a sync request runs, and its callback saves data,
     * re-queries and may chain into loadMoreVotes(true).
     */
    private void loadVotes(final int type) {
        NoticeSetting noticeSetting = null;
        try {
            // Newest first: ctime descending, filtered to this class and type 4.
            voteList = dbHelper.getReminderDao().queryBuilder().orderBy("ctime", false)
                    .where().eq("dcid", dcId).and().eq("type", 4).query();
            noticeSetting = dbHelper.getAttachmentDao().queryBuilder()
                    .where().eq("dcid", dcId).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        final boolean showProgress;
        // The dialog is shown only when fewer than 10 votes are cached and older ones are not
        // known to be exhausted. For example, with 3 cached votes and no setting row, the dialog
        // appears and adapter setup waits for loadMoreVotes(true).
        if (voteList.size() < 10 && (noticeSetting == null || !noticeSetting.getVote())) {
            progressDialog.showLoading("正在加载");
            showProgress = true;
        } else {
            showProgress = false;
        }

        // With the dialog up, the adapter is left alone here; with 12 cached votes the list is
        // shown or refreshed at once from the cache.
        if (!showProgress) {
            if (type == 0) {
                listAdapter = new VoteAdapter();
                listNotice.setAdapter(listAdapter);
            } else {
                listAdapter.notifyDataSetChanged();
            }
        }

        // The three markers stay -1 when nothing is cached or a lookup fails; lastVoteTime then
        // stays null.
        long noticeVersion = -1;
        long pollVersion = -1;
        long readVersion = -1;
        String lastVoteTime = null;
        // Markers are only computed when at least one vote is cached.
        if (voteList.size() > 0) {
            try {
                // The Version row for table "notice" and this class holds the noticeVersion the
                // server returned on the last successful sync.
                Version version1 = dbHelper.getUserDao().queryBuilder().where()
                        .eq("tableName", "notice").and().eq("dcid", dcId).queryForFirst();
                if (version1 != null) {
                    noticeVersion = version1.getVersion();
                }
                // Joins the cached ids, e.g. ids 7 and 9 give ",7,9", and substring(1) strips the
                // leading comma to give "7,9". The list is known to be non-empty here, so the
                // substring cannot fail.
                String noticeIdList = "";
                for (Notice notice : voteList) {
                    noticeIdList += "," + notice.getId();
                }
                noticeIdList = noticeIdList.substring(1);

                // pollVersion is the highest dpoid among this class's cached options, taken from a
                // descending sort.
                VoteOption voteOption = dbHelper.getCommentDao().queryBuilder().orderBy("dpoid", false)
                        .where().eq("dcid", dcId).queryForFirst();
                if (voteOption != null) {
                    pollVersion = voteOption.getId();
                }
                // readVersion is the highest dnrid among records matched by the in() filter on
                // dnid built from the joined id text.
                Note note = dbHelper.getNoteDao().queryBuilder().orderBy("dnrid", false)
                        .where().in("dnid", noticeIdList).queryForFirst();
                if (note != null) {
                    readVersion = note.getRecordId();
                }

                // Uses the stored earliest vote time, or the current time formatted as "yyyy-MM-dd
                // HH:mm:ss" when no sync-time row exists yet.
                LastSyncTime lastSyncTime = dbHelper.getOrderDao().queryBuilder()
                        .where().eq("dcid", dcId).queryForFirst();
                if (lastSyncTime == null) {
                    lastVoteTime = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
                } else {
                    lastVoteTime = lastSyncTime.getVoteTime();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Earliest ctime of each notice type 1 to 4 for this class, each found by sorting
        // ascending and taking the first row; a type with no rows is sent as null.
        String informTime = null;
        String trendsTime = null;
        String hwTime = null;
        String voteTime = null;
        try {
            Notice informNotice = dbHelper.getReminderDao().queryBuilder()
                    .orderBy("ctime", true)
                    .where().eq("dcid", dcId).and().eq("type", 1).queryForFirst();
            if (informNotice != null) {
                informTime = informNotice.getCtime();
            }

            Notice trendsNotice = dbHelper.getReminderDao().queryBuilder()
                    .orderBy("ctime", true)
                    .where().eq("dcid", dcId).and().eq("type", 2).queryForFirst();
            if (trendsNotice != null) {
                trendsTime = trendsNotice.getCtime();
            }

            Notice hwNotice = dbHelper.getReminderDao().queryBuilder()
                    .orderBy("ctime", true)
                    .where().eq("dcid", dcId).and().eq("type", 3).queryForFirst();
            if (hwNotice != null) {
                hwTime = hwNotice.getCtime();
            }

            Notice voteNotice = dbHelper.getReminderDao().queryBuilder()
                    .orderBy("ctime", true)
                    .where().eq("dcid", dcId).and().eq("type", 4).queryForFirst();
            if (voteNotice != null) {
                voteTime = voteNotice.getCtime();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // All parameters travel as form fields; null values such as a missing voteTime are passed
        // to RequestParams as they are.
        String requestUrl = Constants.BASE_URL + "noticeAction_searchDownPoll.action";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("duid", PrefUtils.getLong(context, "duid"));
        params.put("dcid", dcId);
        params.put("noticeVersion", noticeVersion);
        params.put("pollVersion", pollVersion);
        params.put("readVersion", readVersion);
        params.put("lastVoteTime", lastVoteTime);
        params.put("informTime", informTime);
        params.put("trendsTime", trendsTime);
        params.put("hwTime", hwTime);
        params.put("voteTime", voteTime);
        // Snapshot of the setting as it was before the request; the callback's "load more" test
        // uses this snapshot, not the row loadMoreVotes may update.
        final NoticeSetting setting = noticeSetting;
        client.post(requestUrl, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject xmlObject = new JSONObject(new String(responseBody));
                    int status = xmlObject.getInt("s");
                    if (status == 1) {
                        final JSONArray voteArray = xmlObject.getJSONArray("noticeList");
                        final JSONArray optionArray = xmlObject.getJSONArray("pollList");
                        final JSONArray recordArray = xmlObject.getJSONArray("readList");
                        // The new noticeVersion is saved inside the same transaction as the data,
                        // so the marker only advances if every write succeeds.
                        final long version = xmlObject.getLong("noticeVersion");

                        // All writes run in one database transaction; an exception in any loop
                        // rolls back the notices, options, records and version row together.
                        TransactionManager tm = new TransactionManager(dbHelper.getConnectionSource());
                        Callable<Boolean> callable = new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                return saveVoteData();
                            }

                            public Boolean saveVoteData() throws Exception {
                                JSONObject notice;
                                for (int i = 0; i < voteArray.length(); i++) {
                                    notice = voteArray.getJSONObject(i);
                                    long dnid = notice.getLong("dnid");
                                    String title = notice.getString("title");
                                    String content = notice.getString("content");
                                    int type = notice.getInt("type");
                                    String ctime = notice.getString("ctime");
                                    long duid = notice.getLong("duid");
                                    String img = notice.getString("img");
                                    String video = notice.getString("video");
                                    String audio = notice.getString("audio");
                                    String duration = notice.getString("duration");
                                    int opposition = notice.getInt("opposition");
                                    int known = notice.getInt("known");
                                    int doubt = notice.getInt("doubt");
                                    int praise = notice.getInt("praise");
                                    String subject = notice.getString("subject");
                                    String options = notice.getString("options");
                                    int choise = notice.getInt("choise");
                                    String etime = notice.getString("etime");
                                    String hwtime = notice.getString("hwtime");
                                    int flag = notice.getInt("flag");
                                    String dcuids = notice.getString("dcuids");
                                    int rtype = notice.getInt("rtype");
                                    // Only entries with rtype of 0 or more are saved; entries with
                                    // a negative rtype are skipped but still arrive in the same
                                    // array.
                                    if (rtype >= 0) {
                                        Notice mem = new Notice(dnid, title, content, type, ctime, duid, dcId, img, video,
                                                audio, duration, opposition, known, doubt, praise, subject, options,
                                                choise, etime, hwtime, flag, dcuids);
                                        // createOrUpdate matches on the entity's id, so a notice
                                        // already cached is overwritten rather than duplicated.
                                        dbHelper.getReminderDao().createOrUpdate(mem);
                                    }
                                }

                                JSONObject option;
                                // Each option row links its dpoid to its notice and this class;
                                // the row adapter later matches these dpoids against record
                                // choices.
                                for (int i = 0; i < optionArray.length(); i++) {
                                    option = optionArray.getJSONObject(i);
                                    long dpoid = option.getLong("dpoid");
                                    long dnId = option.getLong("dnid");
                                    String optionOptions = option.getString("options");
                                    VoteOption voteOption = new VoteOption(dpoid, dnId, dcId, optionOptions);
                                    dbHelper.getCommentDao().createOrUpdate(voteOption);
                                }

                                JSONObject record;
                                for (int i = 0; i < recordArray.length(); i++) {
                                    record = recordArray.getJSONObject(i);
                                    long dnrid = record.getLong("dnrid");
                                    long dnId = record.getLong("dnid");
                                    long duid = record.getLong("duid");
                                    // The record's "dpoid" field holds the chosen option ids as
                                    // comma-separated text, which getView splits to count votes.
                                    String choses = record.getString("dpoid");
                                    String readTime = record.getString("ctime");
                                    Note mi = new Note(dnrid, dnId, dcId, duid, choses, readTime);
                                    dbHelper.getNoteDao().createOrUpdate(mi);
                                }

                                // Deletes before writing so exactly one version row per table and
                                // class remains; the table name and class id are bound as query
                                // parameters.
                                dbHelper.getUserDao().executeRaw("delete from version where tableName = " + "?" + " and dcid = " + "?",
                                        "notice", String.valueOf(dcId));
                                Version version1 = new Version("notice", version, dcId);
                                dbHelper.getUserDao().createOrUpdate(version1);

                                return true;
                            }
                        };
                        boolean result = false;

                        try {
                            // saveVoteData only returns true or throws, so result is false only
                            // when the transaction throws.
                            result = tm.callInTransaction(callable);

                            if (result) {
                                // Replaces the list with a fresh query so rows saved by the sync
                                // appear in ctime order with the cached ones.
                                voteList.clear();
                                voteList = dbHelper.getReminderDao().queryBuilder()
                                        .orderBy("ctime", false)
                                        .where().eq("dcid", dcId).and().eq("type", 4)
                                        .query();                               // 将结果集从数据库取出，重新排序存入变量

                                if (voteList.size() > 0) {                      // 保存该班级最早一条投票的时间
                                    LastSyncTime lastSyncTime = dbHelper.getOrderDao().queryBuilder()
                                            .where().eq("dcid", dcId).queryForFirst();
                                    if (lastSyncTime == null) {
                                        String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
                                        // A new row gets the current time in all three time fields
                                        // before the vote time is overwritten.
                                        lastSyncTime = new LastSyncTime(dcId, time, time, time);
                                    }
                                    // The list is sorted newest first, so its last element carries
                                    // the oldest ctime; this time is sent as lastVoteTime on the
                                    // next sync.
                                    lastSyncTime.setVoteTime(voteList.get(voteList.size() - 1).getCtime());
                                    dbHelper.getOrderDao().createOrUpdate(lastSyncTime);
                                }

                                // Without the dialog the adapter already exists; with it, the
                                // adapter is created later by loadMoreVotes(true).
                                if (!showProgress) {
                                    listAdapter.notifyDataSetChanged();
                                }

                                // Still under 10 votes with older ones not known exhausted, e.g. 6
                                // after sync, chains into loadMoreVotes(true), which creates the
                                // adapter and closes the dialog. Otherwise a shown dialog is
                                // closed here with a success message.
                                if (voteList.size() < 10 && (setting == null || !setting.getVote())) {
                                    loadMoreVotes(true);
                                } else {
                                    if (showProgress) {
                                        progressDialog.setMessage("加载成功");
                                        progressDialog.showMessage();
                                        progressDialog.dismiss();
                                    }
                                }
                            }
                        } catch (SQLException e) {
                            // A database failure closes a shown dialog with a failure message;
                            // other exceptions are only printed.
                            if (showProgress) {
                                progressDialog.setMessage("加载失败");
                                progressDialog.showMessage();
                                progressDialog.dismiss();
                            }
                            Log.w("AppLog", "事务保存异常");
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    // A malformed body or a missing key ends up here, closing the dialog if it was
                    // shown.
                    if (showProgress) {
                        progressDialog.setMessage("加载失败");
                        progressDialog.showMessage();
                        progressDialog.dismiss();
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network or HTTP failure: only the dialog, if shown, reports the failure; the
                // cached list stays as it was.
                if (showProgress) {
                    progressDialog.setMessage("加载失败");
                    progressDialog.showMessage();
                    progressDialog.dismiss();
                }
            }
        });

        // Registered right after the request is posted, before any response; the listener reads
        // voteList when tapped, so it uses whichever list is current then.
        setItemClickListener();
    }

    /**
     * Tapping a vote opens the poll screen only when the vote is still open, the current user has
     * no record for it and the user is not an admin; otherwise it opens the details screen.
     */
    private void setItemClickListener() {
        listNotice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                final Notice notice = voteList.get(i);
                // The end time must parse with this pattern; the comparison below uses its epoch
                // milliseconds against now.
                Date endDate = DateUtils.parseDate(notice.getEtime(), "yyyy-MM-dd HH:mm:ss");
                long userId = PrefUtils.getLong(context, "duid");
                Note repeater = null;
                try {
                    // The user's own record for this vote, looked up by notice id and the stored
                    // "duid" preference, decides whether the user has voted.
                    repeater = dbHelper.getNoteDao().queryBuilder().where().eq("dnid", notice.getId())
                            .and().eq("duid", userId).queryForFirst();
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                if (endDate.getTime() > new Date().getTime() && repeater == null && isAdmin == 0) {
                    Intent intent = new Intent(context, VotePollAddActivity.class);
                    intent.putExtra("dcid", dcId);
                    intent.putExtra("dnid", notice.getId());
                    intent.putExtra("index", i);
                    // Request code 0 and the row index are passed so the poll screen can report
                    // back; onActivityResult only looks at the result code.
                    startActivityForResult(intent, 0);
                } else {
                    Intent intent = new Intent(context, VoteDetailsAddActivity.class);
                    intent.putExtra("dcid", dcId);
                    intent.putExtra("dnid", notice.getId());
                    intent.putExtra("isadmin", isAdmin);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Fetches up to 10 votes older than the oldest cached one, saves them with their options and
     * records in one transaction, then re-queries the list. With showProgress true it also creates
     * the adapter and closes the dialog that loadVotes opened.
     */
    private void loadMoreVotes(final boolean showProgress) {
        String voteTime = null;
        // The oldest cached vote's ctime is the paging cursor; it is null when nothing is cached.
        try {
            Notice voteNotice = dbHelper.getReminderDao().queryBuilder()
                    .orderBy("ctime", true)
                    .where().eq("dcid", dcId).and().eq("type", 4).queryForFirst();
            if (voteNotice != null) {
                voteTime = voteNotice.getCtime();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        String requestUrl = Constants.BASE_URL + "noticeAction_searchUpPoll.action";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("duid", PrefUtils.getLong(context, "duid"));
        params.put("dcid", dcId);
        // Page size 10; the same number is the threshold below for deciding the end has been
        // reached.
        params.put("count", 10);
        params.put("voteTime", voteTime);
        client.post(requestUrl, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject xmlObject = new JSONObject(new String(responseBody));
                    int status = xmlObject.getInt("s");
                    if (status == 1) {
                        final JSONArray voteArray = xmlObject.getJSONArray("noticeList");
                        final JSONArray optionArray = xmlObject.getJSONArray("pollList");
                        final JSONArray recordArray = xmlObject.getJSONArray("readList");

                        // A short page, e.g. 4 votes, means no older votes remain, so the vote
                        // flag is set and later load-more calls stop. This only happens when a
                        // setting row exists, and it is written outside the transaction, before
                        // the data is saved.
                        if (voteArray.length() < 10) {
                            try {
                                NoticeSetting noticeSetting = dbHelper.getAttachmentDao().queryBuilder()
                                        .where().eq("dcid", dcId).queryForFirst();
                                if (noticeSetting != null) {
                                    noticeSetting.setVote(true);
                                    dbHelper.getAttachmentDao().update(noticeSetting);
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }

                        TransactionManager tm = new TransactionManager(dbHelper.getConnectionSource());
                        Callable<Boolean> callable = new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                return saveVoteData();
                            }

                            public Boolean saveVoteData() throws Exception {
                                JSONObject notice;
                                for (int i = 0; i < voteArray.length(); i++) {
                                    notice = voteArray.getJSONObject(i);
                                    long dnid = notice.getLong("dnid");
                                    String title = notice.getString("title");
                                    String ctime = notice.getString("ctime");
                                    long duid = notice.getLong("duid");
                                    String img = notice.getString("img");
                                    String options = notice.getString("options");
                                    int choise = notice.getInt("choise");
                                    String etime = notice.getString("etime");
                                    int flag = notice.getInt("flag");
                                    // This endpoint sends fewer notice fields; the type is fixed
                                    // to 4 and the missing fields are stored as empty strings or
                                    // 0.
                                    Notice mem = new Notice(dnid, title, "", 4, ctime, duid, dcId, img,
                                            "", "", "", 0, 0, 0, 0, "", options, choise,
                                            etime, "", flag, "");
                                    dbHelper.getReminderDao().createOrUpdate(mem);
                                }

                                JSONObject option;
                                for (int i = 0; i < optionArray.length(); i++) {
                                    option = optionArray.getJSONObject(i);
                                    long dpoid = option.getLong("dpoid");
                                    long dnId = option.getLong("dnid");
                                    String optionOptions = option.getString("options");
                                    VoteOption voteOption = new VoteOption(dpoid, dnId, dcId, optionOptions);
                                    dbHelper.getCommentDao().createOrUpdate(voteOption);
                                }

                                JSONObject record;
                                for (int i = 0; i < recordArray.length(); i++) {
                                    record = recordArray.getJSONObject(i);
                                    long dnrid = record.getLong("dnrid");
                                    long dnId = record.getLong("dnid");
                                    long duid = record.getLong("duid");
                                    String choses = record.getString("dpoid");
                                    String readTime = record.getString("ctime");
                                    Note mi = new Note(dnrid, dnId, dcId, duid, choses, readTime);
                                    dbHelper.getNoteDao().createOrUpdate(mi);
                                }

                                // Unlike loadVotes, this path does not touch the version row, so
                                // the noticeVersion marker only moves on a down-sync.
                                return true;
                            }
                        };
                        boolean result = false;

                        try {
                            result = tm.callInTransaction(callable);

                            if (result) {
                                voteList.clear();
                                voteList = dbHelper.getReminderDao().queryBuilder()
                                        .orderBy("ctime", false)
                                        .where().eq("dcid", dcId).and().eq("type", 4)
                                        .query();                               // 将结果集从数据库取出，重新排序存入变量

                                // Same as in loadVotes: the oldest ctime in the descending list
                                // becomes the stored vote time, now pointing further back after an
                                // older page.
                                if (voteList.size() > 0) {                      // 保存该班级最早一条投票的时间
                                    LastSyncTime lastSyncTime = dbHelper.getOrderDao().queryBuilder()
                                            .where().eq("dcid", dcId).queryForFirst();
                                    if (lastSyncTime == null) {
                                        String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
                                        lastSyncTime = new LastSyncTime(dcId, time, time, time);
                                    }
                                    lastSyncTime.setVoteTime(voteList.get(voteList.size() - 1).getCtime());
                                    dbHelper.getOrderDao().createOrUpdate(lastSyncTime);
                                }

                                // On the dialog path the adapter did not exist yet, so it is
                                // created and attached here before the dialog closes; otherwise
                                // the existing adapter is refreshed.
                                if (showProgress) {
                                    listAdapter = new VoteAdapter();
                                    listNotice.setAdapter(listAdapter);

                                    progressDialog.setMessage("加载成功");
                                    progressDialog.showMessage();
                                    progressDialog.dismiss();
                                } else {
                                    listAdapter.notifyDataSetChanged();
                                }

                                // Re-registers the row click listener; it reads the current
                                // voteList field when tapped.
                                setItemClickListener();
                            }
                        } catch (SQLException e) {
                            if (showProgress) {
                                progressDialog.setMessage("加载失败");
                                progressDialog.showMessage();
                                progressDialog.dismiss();
                            }
                            Log.w("AppLog", "事务保存异常");
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    if (showProgress) {
                        progressDialog.setMessage("加载失败");
                        progressDialog.showMessage();
                        progressDialog.dismiss();
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (showProgress) {
                    progressDialog.setMessage("加载失败");
                    progressDialog.showMessage();
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1) {
            loadVotes(0);
        } else if (resultCode == -1) {
            loadVotes(1);
        }
    }

    @Override
    protected void onPause() {
        // Pairs with the analytics onResume call below so each visit to this screen is recorded as
        // a session.
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    /**
     * Binds one row per cached vote. Each getView queries the member, the user's own record, all
     * records and all options for its vote, then builds the option list for the nested
     * OptionAdapter.
     */
    private class VoteAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return voteList.size();
        }

        @Override
        public Object getItem(int i) {
            return voteList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            VoteViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_vote, viewGroup, false);

                holder = new VoteViewHolder();
                holder.headImage = (ImageView) view.findViewById(R.id.img_head);
                holder.nameText = (TextView) view.findViewById(R.id.text_vote_name);
                holder.timeText = (TextView) view.findViewById(R.id.text_vote_time);
                holder.stateText = (TextView) view.findViewById(R.id.text_vote_state);
                holder.titleText = (TextView) view.findViewById(R.id.text_vote_title);
                holder.adminLayout = (LinearLayout) view.findViewById(R.id.lin_vote_admin);
                holder.countText = (TextView) view.findViewById(R.id.text_vote_count);
                holder.optionList = (CustomListView) view.findViewById(R.id.list_option);
                holder.pollText = (TextView) view.findViewById(R.id.text_vote_poll);
                view.setTag(holder);
            } else {
                holder = (VoteViewHolder) view.getTag();
            }

            final Notice notice = voteList.get(i);
            long userId = PrefUtils.getLong(context, "duid");
            Member memItem = null;
            List<Note> recordList = new ArrayList<>();
            Note myRecord = null;
            List<VoteOption> voteOptionlist = new ArrayList<>();
            try {
                // Sorting by isdeleted ascending means that, when several member rows match, the
                // one with the lowest isdeleted value is used.
                memItem = dbHelper.getTaskDao().queryBuilder().orderBy("isdeleted", true)
                        .where().eq("duid", notice.getUserId()).and().eq("dcid", dcId).queryForFirst();       // 查询数据库缓存的该成员信息
                // Decides the row state: no record for the current user means they have not voted
                // yet.
                myRecord = dbHelper.getNoteDao().queryBuilder().where().eq("dnid", notice.getId())
                        .and().eq("duid", userId).queryForFirst();
                // All records for this vote, used to tally each option; an empty list gives every
                // option 0 votes.
                recordList = dbHelper.getNoteDao().queryBuilder().where().eq("dnid", notice.getId()).query();

                voteOptionlist = dbHelper.getCommentDao().queryBuilder().where().eq("dnid", notice.getId()).query();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // Each option's count is the number of records whose choice text lists that option's
            // dpoid, and voteCount adds these up. A record that picks several options is
            // counted once per option. For example, options 1 and 2 with records "1,2" and "2"
            // give counts 1 and 2, for a total of 3.
            List<Map<String, String>> optionList = new ArrayList<>();
            int voteCount = 0;
            for (VoteOption option : voteOptionlist) {
                int count = 0;
                for (Note note : recordList) {
                    if (java.util.Arrays.asList(note.getOptionIds().split(",")).contains(String.valueOf(option.getId()))) {
                        count ++;
                    }
                }
                Map<String, String> map = new HashMap<>();
                map.put("option", option.getOptionText());
                map.put("count", String.valueOf(count));
                optionList.add(map);

                voteCount += count;
            }

            // Left empty when the poster is not cached, so the row shows a blank name and Picasso
            // gets an empty path.
            String url = "";                                              // 成员头像
            String name = "";                                             // 成员姓名
            if (memItem != null) {
                url = memItem.getHeadImage();
                name = memItem.getUserName();
            }

            String ctime = notice.getCtime();
            // Drops everything from the last colon, so a "yyyy-MM-dd HH:mm:ss" time is shown as
            // "yyyy-MM-dd HH:mm".
            ctime = ctime.substring(0, ctime.lastIndexOf(":"));

            Picasso.with(context).load(url).resize(avatarSize, avatarSize).centerCrop()
                    .transform(new CircleTransform()).into(holder.headImage);
            holder.nameText.setText(name);
            holder.timeText.setText(ctime);

            final Date endDate = DateUtils.parseDate(notice.getEtime(), "yyyy-MM-dd HH:mm:ss");

            holder.titleText.setText(notice.getTitle());
            holder.countText.setText("共" + voteCount + "票");

            // Three states. An open vote the user hasn't voted in, and an open vote they have,
            // both show "in progress" with the orange background. Anything past its end time shows
            // "ended". Admins get the "published, view results" label in both open states.
            if (endDate.getTime() > new Date().getTime() && myRecord == null) {
                holder.stateText.setText("进行中");
                holder.stateText.setBackgroundColor(getResources().getColor(R.color.bg_orange));
                if (isAdmin == 0) {
                    holder.pollText.setText("立即投票");
                } else {
                    holder.pollText.setText("已发布，查看结果");
                }
                holder.adminLayout.setVisibility(View.VISIBLE);
            } else if (endDate.getTime() > new Date().getTime() && myRecord != null) {
                holder.stateText.setText("进行中");
                holder.stateText.setBackgroundColor(getResources().getColor(R.color.bg_orange));
                if (isAdmin == 0) {
                    holder.pollText.setText("已投票，查看结果");
                } else {
                    holder.pollText.setText("已发布，查看结果");
                }
                holder.adminLayout.setVisibility(View.VISIBLE);
            } else {
                holder.stateText.setText("已结束");
                holder.stateText.setBackgroundColor(getResources().getColor(R.color.item_notice));
                holder.pollText.setText("投票截止，查看结果");
                // The action area is hidden once a vote has ended and shown again for open votes,
                // since recycled rows carry the previous visibility.
                holder.adminLayout.setVisibility(View.GONE);
            }

            // Passes the vote total as maxCount, so each option's bar length is its share of all
            // votes.
            OptionAdapter optionAdapter = new OptionAdapter(optionList, voteCount);
            holder.optionList.setAdapter(optionAdapter);
            final Note finalMyRecord = myRecord;
            holder.optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Same rule as the list's row click, but without the index extra.
                    if (endDate.getTime() > new Date().getTime() && finalMyRecord == null && isAdmin == 0) {
                        Intent intent = new Intent(context, VotePollAddActivity.class);
                        intent.putExtra("dcid", dcId);
                        intent.putExtra("dnid", notice.getId());
                        startActivityForResult(intent, 0);
                    } else {
                        Intent intent = new Intent(context, VoteDetailsAddActivity.class);
                        intent.putExtra("dcid", dcId);
                        intent.putExtra("dnid", notice.getId());
                        intent.putExtra("isadmin", isAdmin);
                        startActivity(intent);
                    }
                }
            });

            return view;
        }


        /**
         * Caches the row's child views so recycled rows skip the lookups.
         */
        public final class VoteViewHolder {
            public ImageView headImage;
            public TextView nameText;
            public TextView timeText;
            public TextView stateText;
            public TextView titleText;
            public LinearLayout adminLayout;
            public TextView countText;
            public CustomListView optionList;
            public TextView pollText;
        }
    }

    /**
     * Renders the options of one vote as rows with the option text, its vote count and a bar whose
     * width is scaled against maxCount.
     */
    private class OptionAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        /**
         * Total votes of the vote, used as the denominator for bar widths; 0 when nobody has
         * voted.
         */
        private int maxCount;
        /**
         * Each map carries "option" text and "count" as a decimal string, parsed back to an int
         * when the row is bound.
         */
        private List<Map<String, String>> items;

        public OptionAdapter(List<Map<String, String>> items, int maxCount) {
            this.items = items;
            this.maxCount = maxCount;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Uses the same holder pattern as the vote rows.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            OptionViewHolder holder;
            if (view == null) {
                holder = new OptionViewHolder();
                view = inflater.inflate(R.layout.item_vote_option, viewGroup, false);
                holder.optionText = (TextView) view.findViewById(R.id.text_vote_option);
                holder.countText = (TextView) view.findViewById(R.id.text_vote_count);
                holder.barView = view.findViewById(R.id.view_background);
                view.setTag(holder);
            } else {
                holder = (OptionViewHolder) view.getTag();
            }

            holder.optionText.setText(items.get(i).get("option"));
            int count = Integer.parseInt(items.get(i).get("count"));
            holder.countText.setText(count + "票");

            // With no votes the bar is hidden, which also avoids dividing by zero.
            if (maxCount > 0) {
                holder.barView.setVisibility(View.VISIBLE);
                // Multiplying before dividing keeps integer precision. For example, a count of 2
                // out of 3 on a 1080 px wide screen gives 2 * 1080 / 3 = 720 px, while 2 / 3 first
                // would give 0.
                int px = count * getResources().getDisplayMetrics().widthPixels / maxCount;
                // The bar height is a fixed 40 dp, converted to pixels with the display metrics.
                holder.barView.setLayoutParams(new RelativeLayout.LayoutParams(px, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics())));
            } else {
                holder.barView.setVisibility(View.GONE);
            }

            return view;
        }

        /**
         * Holds the option text, the count text and the bar view for recycled option rows.
         */
        class OptionViewHolder {
            TextView optionText;
            TextView countText;
            View barView;
        }
    }
}
