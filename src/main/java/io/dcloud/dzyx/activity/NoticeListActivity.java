/*
 * Shows the type-1 notices stored locally for one dcid and keeps that local store in step with a
 * server. On create, loadNotices reads the local rows. It shows them at once when there are at
 * least 10 or the NoticeSetting row marks everything as loaded; otherwise it opens a loading
 * dialog and waits. In both cases it posts a download request, saves the reply in one transaction
 * and re-reads the rows into the notices field. When fewer than 10 rows remain and not all are
 * loaded, loadUpNotices fetches a page of up to 10 older notices. Pull-to-refresh reruns
 * loadNotices, pull-up runs loadUpNotices, and NoticeAdapter reads the current notices field on
 * every call.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.andview.refreshview.XRefreshView;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.j256.ormlite.misc.TransactionManager;

import widget.dialog.loading.LoadingDialog;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.db.DzyxDatabaseHelper;
import io.dcloud.dzyx.entity.Member;
import io.dcloud.dzyx.entity.Notice;
import io.dcloud.dzyx.entity.NoticeSetting;
import io.dcloud.dzyx.entity.Version;
import io.dcloud.dzyx.util.ActivityStack;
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

/**
 * 描述  通知列表界面
 */

public class NoticeListActivity extends AppCompatActivity {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    private Context context;
    @BindView(R.id.list_notice)
    ListView listNotice;
    /**
     * Rows on screen. Each load replaces this reference with a fresh query result instead of
     * changing the old list, which works because the adapter and the click listener look the field
     * up on every call.
     */
    private List<Notice> notices = new ArrayList<Notice>();
    @BindView(R.id.xrefreshview)
    XRefreshView xRefreshView;
    /**
     * Null until the first display is decided: loadNotices(0) creates it at once when no server
     * wait is needed, otherwise a request callback creates it.
     */
    private NoticeAdapter adapter;
    /**
     * Pixel height used as the target height of notice images, read once from a dimension
     * resource.
     */
    private int avatarSize;
    private DzyxDatabaseHelper dbHelper;
    /**
     * Class id taken from the launching intent, 0 when the extra is missing; every query and
     * request in this class is filtered by it.
     */
    private Long dcid;
    /**
     * Result code passed to setResult by both the toolbar back button and the back key; nothing
     * shown here reassigns it.
     */
    private int resultCode = 80;
    /**
     * Shared by both loaders: loadNotices opens it when the first screen must wait for the server,
     * and the callback that ends that wait sets a message and dismisses it. onBackPressed also
     * consults it.
     */
    private LoadingDialog loadingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);
        ButterKnife.bind(this);
        // Application context, used for row inflation, image loading, preference reads and the
        // detail intent.
        context = this.getApplicationContext();
        ActivityStack.getInstance().addActivity("NoticeList", this);
        // initViews has to run before loadNotices, because loadNotices uses dbHelper,
        // loadingHelper and dcid, which are set there.
        initViews();
        //加载通知列表数据
        loadNotices(0);
    }

    /**
     * 初始化各个组件
     */
    public void initViews() {
        loadingHelper = new LoadingDialog(this);
        // 获取dbHelper单例
        dbHelper = DzyxDatabaseHelper.getInstance(context);
        // 固定头像尺寸
        avatarSize = getResources().getDimensionPixelSize(R.dimen.user_profile_avatar_max);
        // 获取dcid
        Intent intent = getIntent();
        // The default 0l is a long literal, so a missing extra yields dcid 0 and not an exception.
        dcid = intent.getLongExtra("dcid", 0l);
        //设置toolbar
        toolbar.setTitle("");
        toolbarTitle.setText("通知");
        setSupportActionBar(toolbar);
        // 设置自定义返回图标
        View view = getLayoutInflater().inflate(R.layout.button_back, null);
        LinearLayout linBack = (LinearLayout) view.findViewById(R.id.lin_back);
        Drawable backDrawable = CommonUtils.captureViewAsDrawable(linBack, this);
        toolbar.setNavigationIcon(backDrawable);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same result code as the back key, so the caller gets one value whichever way the
                // screen is left.
                setResult(resultCode);
                finish();
            }
        });
        // 设置刷新属性
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedTime(1000);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setAutoLoadMore(true);
        // 设置刷新监听器
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean b) {
                // A refresh reloads with i = 1, so the existing adapter is notified instead of
                // being replaced. stopRefresh fires after a fixed 500 ms whether or not the server
                // has answered.
                loadNotices(1);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        xRefreshView.stopRefresh();
                    }
                }, 500);
            }

            @Override
            public void onLoadMore(boolean b) {
                // After a 1-second delay the NoticeSetting row decides: once allNotice is true the
                // view is told no more data exists, otherwise one page of older notices is
                // requested.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 判断所有信息是否加载完毕
                        NoticeSetting noticeSetting = null;
                        try {
                            // A database error leaves noticeSetting null, which is treated the
                            // same as "not all loaded".
                            noticeSetting = dbHelper.getAttachmentDao().queryBuilder().where().eq("dcid", dcid).queryForFirst();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        if (noticeSetting != null && noticeSetting.getAllNotice()) {
                            xRefreshView.setLoadComplete(true);
                        } else {
                            loadUpNotices(false);
                            // stopLoadMore runs right after the request is sent, not when its
                            // reply arrives.
                            xRefreshView.stopLoadMore();
                        }
                    }
                }, 1000);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // The back press is taken only when loadingHelper.canGoBack() returns true. Otherwise it is
        // ignored and no result is set.
        if (loadingHelper.canGoBack()) {
            setResult(resultCode);
            super.onBackPressed();
        }
    }

    /**
     * 从本地数据库或者网络获取信息
     *
     * @param i 0 首次加载（新建适配器），1 刷新列表
     */
    private void loadNotices(int i) {
        // Becomes true only when the first screen must wait for the server; it then decides who
        // creates the adapter and closes the dialog.
        boolean requestServer = false;
        NoticeSetting noticeSetting = null;
        try {
            // Newest first (ctime descending), type 1 only; this is the same query every later
            // reload repeats.
            notices = dbHelper.getReminderDao().queryBuilder().orderBy("ctime", false).
                    where().eq("dcid", dcid).and().eq("type", 1).query();
            noticeSetting = dbHelper.getAttachmentDao().queryBuilder().where().eq("dcid", dcid).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // 本地信息数量小于10条且数据库没有没有全部加载
        if (notices.size() < 10 && (noticeSetting == null || !noticeSetting.getAllNotice())) {
            // For example, 6 local notices and no NoticeSetting row give true, so no adapter is
            // set until the reply arrives. 12 local notices skip the wait and display at once.
            requestServer = true;
            // 显示加载等待
            loadingHelper.showLoading("正在加载");
        }
        // When there is no wait, i chooses between a new adapter (first load) and notifying the
        // existing one (refresh).
        if (!requestServer) {
            if (i == 0) {
                adapter = new NoticeAdapter();
                listNotice.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
        // -1 means no stored version row. Each time string is the ctime of the first row in
        // ascending order, that is the oldest notice of types 1 to 4, and stays null when that
        // type has no rows.
        long noticeVersion = -1;
        String informTime = null;
        String trendsTime = null;
        String hwTime = null;
        String voteTime = null;
        try {
            // Version rows come from the DAO returned by getUserDao, keyed by tableName "notice"
            // and dcid.
            Version version = dbHelper.getUserDao().queryBuilder().where().eq("tableName","notice").and().eq("dcid",dcid).queryForFirst();
            if (version != null) {
                noticeVersion = version.getVersion();
            }
            Notice tempNotice = dbHelper.getReminderDao().queryBuilder().orderBy("ctime", true).
                    where().eq("dcid", dcid).and().eq("type", 1).queryForFirst();
            if (tempNotice != null) {
                informTime = tempNotice.getCtime();
            }
            tempNotice = dbHelper.getReminderDao().queryBuilder().orderBy("ctime", true).
                    where().eq("dcid", dcid).and().eq("type", 2).queryForFirst();
            if (tempNotice != null) {
                trendsTime = tempNotice.getCtime();
            }
            tempNotice = dbHelper.getReminderDao().queryBuilder().orderBy("ctime", true).
                    where().eq("dcid", dcid).and().eq("type", 3).queryForFirst();
            if (tempNotice != null) {
                hwTime = tempNotice.getCtime();
            }
            tempNotice = dbHelper.getReminderDao().queryBuilder().orderBy("ctime", true).
                    where().eq("dcid", dcid).and().eq("type", 4).queryForFirst();
            if (tempNotice != null) {
                voteTime = tempNotice.getCtime();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        String url = Constants.BASE_URL + "noticeAction_downNotifyList.action";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // The user id is read from preferences under the key duid.
        params.put("duid", PrefUtils.getLong(context, "duid"));
        params.put("dcid", dcid);
        params.put("noticeVersion", noticeVersion);
        params.put("informTime", informTime);
        params.put("trendsTime", trendsTime);
        params.put("hwTime", hwTime);
        params.put("voteTime", voteTime);
        // Copies for the callback. finalNoticeSetting is the state read before the request and is
        // not read again after saving.
        final boolean finalRequestServer = requestServer;
        final NoticeSetting finalNoticeSetting = noticeSetting;
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(bytes));
                    //返回成功则更新本地数据库
                    if (jsonObject.getInt("s") == 1) {
                        final JSONArray noticeList = jsonObject.getJSONArray("noticeList");
                        final long noticeVersion = jsonObject.getLong("noticeVersion");
                        //使用事务
                        final TransactionManager manager = new TransactionManager(dbHelper.getConnectionSource());
                        Callable<Boolean> callable = new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                // Each element must carry every key read here; a missing key
                                // throws JSONException inside the transaction and rolls it back.
                                for (int j = 0; j < noticeList.length(); j++) {
                                    JSONObject notice = noticeList.getJSONObject(j);
                                    long dnid = notice.getLong("dnid"); //通知表id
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
                                    // rtype不小于0时保存该通知
                                    if (rtype >= 0) {
                                        // The notice is stored under this activity's dcid, not one
                                        // from the reply. createOrUpdate replaces a row with the
                                        // same id, so downloading it again does not add a
                                        // duplicate.
                                        Notice temp = new Notice(dnid, title, content, type, ctime, duid, dcid, img, video, audio, duration,
                                                opposition, known, doubt, praise, subject, options, choise, etime, hwtime, flag, dcuids);
                                        dbHelper.getReminderDao().createOrUpdate(temp);
                                    }
                                }
                                // 保存noticeVersion
                                dbHelper.getUserDao().executeRaw("delete from version where tableName = ? and dcid = ?", "notice", String.valueOf(dcid));
                                Version version = new Version("notice", noticeVersion, dcid);
                                dbHelper.getUserDao().createOrUpdate(version);
                                return true;
                            }
                        };
                        try {
                            // callInTransaction returns the callable's result, which is always
                            // true here, so this block runs whenever the commit succeeds.
                            if (manager.callInTransaction(callable)) {
                                // 更换列表数据源
                                notices.clear();
                                // Re-read so the list holds both the earlier and the newly saved
                                // type-1 notices, newest first.
                                notices = dbHelper.getReminderDao().queryBuilder().orderBy("ctime", false).
                                        where().eq("dcid", dcid).and().eq("type", 1).query();
                                // 加载后的信息数量仍不足十条则尝试加载更多
                                if (!finalRequestServer) {
                                    // Only in the no-wait case; in the wait case no adapter has
                                    // been created yet.
                                    adapter.notifyDataSetChanged();
                                }
                                // Uses the setting read before the request. For example, 4 rows
                                // after saving and no setting row call loadUpNotices(true), which
                                // then installs the adapter and closes the dialog itself.
                                if (notices.size() < 10 && (finalNoticeSetting == null
                                        || !finalNoticeSetting.getAllNotice())) {
                                    loadUpNotices(true);
                                } else {
                                    // Wait case with enough rows, or with everything loaded: the
                                    // adapter is installed here and the dialog closed.
                                    if (finalRequestServer) {
                                        // 此前未设置适配器，在此设置
                                        adapter = new NoticeAdapter();
                                        listNotice.setAdapter(adapter);
                                        loadingHelper.setMessage("加载成功");
                                        loadingHelper.showMessage();
                                        loadingHelper.dismiss();
                                    }
                                }
                            }
                        } catch (SQLException e) {
                            // The dialog is open only in the wait case, so only then is a failure
                            // reported on screen.
                            if (finalRequestServer) {
                                loadingHelper.setMessage("加载失败");
                                loadingHelper.showMessage();
                                loadingHelper.dismiss();
                            }
                            Log.w("XYZ", "事务保存异常");
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (finalRequestServer) {
                        loadingHelper.setMessage("加载失败");
                        loadingHelper.showMessage();
                        loadingHelper.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (finalRequestServer) {
                    loadingHelper.setMessage("加载失败");
                    loadingHelper.showMessage();
                    loadingHelper.dismiss();
                }
            }
        });
        // Attached right after the request is sent, before any reply; loadUpNotices attaches it
        // again after each older page.
        setItemClickListener();
    }

    /**
     * 设置列表项点击事件
     */
    private void setItemClickListener() {
        listNotice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, NoticeDetailsMemberAddActivity.class);
                intent.putExtra("dcid", dcid);
                // The position is looked up in the notices field at click time, and that notice's
                // id is sent as the dnid extra together with dcid.
                intent.putExtra("dnid", notices.get(position).getId());
                startActivity(intent);
            }
        });
    }

    /**
     * 加载更多通知
     * @param loadAll 是否是从无到有的加载
     */
    private void loadUpNotices(final boolean loadAll) {
        String informTime = null;
        try {
            // Paging cursor: the oldest stored type-1 ctime. It is null when none are stored, for
            // example on a first load into an empty table.
            Notice tempNotice = dbHelper.getReminderDao().queryBuilder().orderBy("ctime", true).
                    where().eq("dcid", dcid).and().eq("type", 1).queryForFirst();
            if (tempNotice != null) {
                informTime = tempNotice.getCtime();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        String url = Constants.BASE_URL + "noticeAction_upNotifyList.action";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("duid", PrefUtils.getLong(context, "duid"));
        params.put("dcid", dcid);
        // Page size 10; the length check after saving compares against this number.
        params.put("count", 10);
        params.put("informTime", informTime);
        params.put("listType", 1);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(bytes));
                    //返回成功则更新本地数据库
                    if (jsonObject.getInt("s") == 1) {
                        final JSONArray noticeList = jsonObject.getJSONArray("infromList");
                        // A page shorter than the requested 10 means nothing older is left.
                        // allNotice is then set, so later pull-ups stop. It is written only after
                        // the transaction below succeeds.
                        //使用事务
                        TransactionManager manager = new TransactionManager(dbHelper.getConnectionSource());
                        Callable<Boolean> callable = new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                for (int j = 0; j < noticeList.length(); j++) {
                                    JSONObject notice = noticeList.getJSONObject(j);
                                    long dnid = notice.getLong("dnid"); //通知表id
                                    String title = notice.getString("title");
                                    String content = notice.getString("content");
                                    String ctime = notice.getString("ctime");
                                    long duid = notice.getLong("duid");
                                    String picPath = notice.getString("img");
                                    int opposition = notice.getInt("opposition");
                                    int doubt = notice.getInt("doubt");
                                    int known = notice.getInt("known");
                                    int praise = notice.getInt("praise");
                                    // Only the fields read above come from the reply. The rest are
                                    // fixed: type 1, flag 1, choise 0, and empty strings for
                                    // video, audio, duration, subject, options, both times and
                                    // dcuids.
                                    Notice temp = new Notice(dnid, title, content, 1, ctime, duid, dcid, picPath, "", "", "",
                                            opposition, known, doubt, praise, "", "", 0, "", "", 1, "");
                                    dbHelper.getReminderDao().createOrUpdate(temp);
                                }
                                return true;
                            }
                        };
                        try {
                            if (manager.callInTransaction(callable)) {
                                // For example, 7 returned rows are fewer than 10, so the flag is
                                // set. If no NoticeSetting row exists for this dcid, none is
                                // created and later checks still see "not all loaded".
                                if (noticeList.length() < 10) {
                                    // 将数据库noticeSetting的allNotice设为true
                                    try {
                                        NoticeSetting noticeSetting = dbHelper.getAttachmentDao().queryBuilder().where().eq("dcid", dcid).queryForFirst();
                                        if (noticeSetting != null) {
                                            noticeSetting.setAllNotice(true);
                                            dbHelper.getAttachmentDao().update(noticeSetting);
                                        }
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // 更换了listType为1的列表数据源
                                notices.clear();
                                notices = dbHelper.getReminderDao().queryBuilder().orderBy("ctime", false).
                                        where().eq("dcid", dcid).and().eq("type", 1).query();
                                // loadAll is true when the first screen waited on the server, so
                                // the adapter is installed here and the dialog closed; otherwise
                                // the existing adapter is notified.
                                if (loadAll) {
                                    adapter = new NoticeAdapter();
                                    listNotice.setAdapter(adapter);
                                    loadingHelper.setMessage("加载成功");
                                    loadingHelper.showMessage();
                                    loadingHelper.dismiss();
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                                // 加载完后再添加列表点击事件
                                setItemClickListener();
                            }
                        } catch (SQLException e) {
                            if (loadAll) {
                                loadingHelper.setMessage("加载失败");
                                loadingHelper.showMessage();
                                loadingHelper.dismiss();
                            }
                            Log.w("XYZ", "事务保存异常");
                            e.printStackTrace();
                        } catch (Exception e) {
                            // Any non-SQL exception from the steps after the commit is only
                            // logged.
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    if (loadAll) {
                        loadingHelper.setMessage("加载失败");
                        loadingHelper.showMessage();
                        loadingHelper.dismiss();
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (loadAll) {
                    loadingHelper.setMessage("加载失败");
                    loadingHelper.showMessage();
                    loadingHelper.dismiss();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the call in onResume, so the analytics library records each visible period
        // of this screen.
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    private class NoticeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the field on every call, so a replaced notices list takes effect at the next
            // notify or setAdapter.
            return notices.size();
        }

        @Override
        public Object getItem(int position) {
            return notices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the item id; the click listener uses the notice's own id
            // instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows keep their ViewHolder in the view tag, so findViewById runs only once
            // per inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_notice_list, parent, false);
                holder = new ViewHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.text_notice_title);
                holder.nameText = (TextView) convertView.findViewById(R.id.text_notice_name);
                // The name view is made visible once, when the row is created.
                holder.nameText.setVisibility(View.VISIBLE);
                holder.timeText = (TextView) convertView.findViewById(R.id.text_notice_time);
                holder.contentText = (TextView) convertView.findViewById(R.id.text_notice_content);
                holder.imageNotice = (ImageView) convertView.findViewById(R.id.img_notice);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Notice tempNotice = notices.get(position);
            long duid = tempNotice.getUserId();
            Member member = null;
            try {
                // One query per bound row, run on the UI thread. Ordering by isdeleted ascending
                // makes the row with the lowest isdeleted win when the member matches more than
                // once; no match or an error gives a blank name.
                member = dbHelper.getTaskDao().queryBuilder().orderBy("isdeleted", true).
                        where().eq("duid", duid).and().eq("dcid", dcid).queryForFirst();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            holder.titleText.setText(tempNotice.getTitle());
            holder.nameText.setText(member != null ? member.getUserName() : "");
            holder.timeText.setText(tempNotice.getCtime());
            holder.contentText.setText(tempNotice.getContent());
            // 对于图片的处理
            String imgUrl = tempNotice.getImg();
            // A null or empty URL hides the image view, which also clears an image left on a
            // recycled row.
            if (imgUrl != null && !"".equals(imgUrl)) {
                holder.imageNotice.setVisibility(View.VISIBLE);
                int width = getResources().getDisplayMetrics().widthPixels;
                // The image is resized to screen width by avatarSize and then center-cropped; a
                // 1080-pixel-wide screen gives a 1080 × avatarSize target. The placeholder and the
                // error image are the same resource.
                Glide.with(context).load(imgUrl).placeholder(R.mipmap.default_error).error(R.mipmap.default_error).
                        override(width, avatarSize).centerCrop().into(holder.imageNotice);
            } else {
                holder.imageNotice.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Row views looked up once per inflated row and reused through the tag.
         */
        public final class ViewHolder {
            public TextView titleText;
            public TextView nameText;
            public TextView timeText;
            public TextView contentText;
            public ImageView imageNotice;
        }
    }
}
