/*
 * Shows the type-1 notices of one class id (dcid) for the current user, read from a local ORMLite
 * database and synced with the server. Opening the view and pull-to-refresh both call loadNotices.
 * It reads the stored rows and sends the stored notice version and the oldest ctime for each type.
 * It saves the reply in one transaction and then queries the rows again. Scrolling to the end
 * calls loadMore, which asks for ten notices older than the oldest stored one. Both paths replace
 * the shared notices list that NoticeAdapter and the click handler read. They use the host
 * NoticeActivity's loading dialog when few notices are stored locally.
 */
package io.dcloud.dzyx.fragment;

import widget.dialog.loading.LoadingDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.andview.refreshview.XRefreshView;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.j256.ormlite.misc.TransactionManager;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.activity.NoticeActivity;
import io.dcloud.dzyx.activity.NoticeDetailsAddActivity;
import io.dcloud.dzyx.db.DzyxDatabaseHelper;
import io.dcloud.dzyx.entity.Notice;
import io.dcloud.dzyx.entity.NoticeSetting;
import io.dcloud.dzyx.entity.Version;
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
 * The host must be a NoticeActivity because onAttach casts to it. The class id must come in
 * through newInstance, since initView reads it from the arguments.
 */
public class NoticeListFragment extends Fragment {
    /**
     * ButterKnife fills these two fields in onCreateView, and unbind sets them to null in
     * onDestroyView. This is why the delayed runnables check xRefreshView for null before using
     * it.
     */
    @BindView(R.id.xrefreshview)
    XRefreshView xRefreshView;
    @BindView(R.id.list_notice)
    ListView listNotice;

    private DzyxDatabaseHelper dbHelper;
    /**
     * Pixel size from the user_profile_avatar_max dimension, used as the target height when Glide
     * loads a notice image.
     */
    private int avatarMaxSize;

    /**
     * Backs both NoticeAdapter and the item click handler. Each query replaces the whole list, and
     * the adapter reads this field on every call, so it sees the new list after
     * notifyDataSetChanged.
     */
    private List<Notice> notices = new ArrayList<>();

    /**
     * Stays null when the fragment was created without arguments.
     */
    private Long dcId;
    private Context context;

    private NoticeAdapter adapter;
    /**
     * User id stored under the duid preference key. Only the display query filters by it; the
     * ctime lookups do not.
     */
    private long userId;

    private Unbinder unbinder;

    /**
     * Taken from the host activity in onAttach. It is shown only when a full load is needed, and
     * every path that shows it also closes it when it reaches a result.
     */
    private LoadingDialog loadingDialog;

    /**
     * Stores the class id under the key dcid, which is where initView reads it back.
     */
    public static NoticeListFragment newInstance(long dcid) {
        NoticeListFragment fragment = new NoticeListFragment();
        Bundle args = new Bundle();
        args.putLong("dcid", dcid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notice_list, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        // Binding has to come first because initView configures xRefreshView. loadNotices(0)
        // depends on initView having set dbHelper, context, userId and dcId.
        initView();

        loadNotices(0);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so the dialog exists before loadNotices can show it.
        // The cast throws ClassCastException if any other activity hosts the fragment.
        loadingDialog = ((NoticeActivity) activity).getExitChecker();
    }

    private void initView() {
        // Reads the dimension once per view creation, and the adapter reuses it for every row.
        avatarMaxSize = getResources().getDimensionPixelSize(R.dimen.user_profile_avatar_max);
        context = getContext();
        userId = PrefUtils.getLong(context, "duid");
        dbHelper = DzyxDatabaseHelper.getInstance(context);

        Bundle bundle = getArguments();
        if(bundle != null){
            dcId = bundle.getLong("dcid");
        }

        // Turns on pull-up loading and automatic load-more when the list reaches its end, so
        // onLoadMore below fires without an explicit pull.
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedTime(1000);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setAutoLoadMore(true);
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isRefresh) {
                // Refresh goes through loadNotices(1), which notifies the existing adapter instead
                // of creating a new one. The header is hidden after 500 ms whether or not the
                // request has returned.
                loadNotices(1);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The view may have been destroyed during the delay, and unbind has then
                        // set this field to null.
                        if (xRefreshView == null) {
                            return;
                        }
                        xRefreshView.stopRefresh();
                    }
                }, 500);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (xRefreshView == null) {
                            return;
                        }
                        // A stored NoticeSetting with myNotice set means the server has no older
                        // notices. In that case the footer shows load complete and no request is
                        // sent.
                        NoticeSetting my_noticeSetting = null;
                        try {
                            my_noticeSetting = dbHelper.getAttachmentDao().queryBuilder().where()
                                    .eq("dcid", dcId)
                                    .queryForFirst();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        // In the other branch, loadMore(false) notifies the existing adapter when
                        // its reply arrives, while the footer is stopped right away without
                        // waiting for it.
                        if(my_noticeSetting != null && my_noticeSetting.getMyNotice()){
                            xRefreshView.setLoadComplete(true);
                        }else{
                            loadMore(false);
                            xRefreshView.stopLoadMore();
                        }
                    }
                }, 1000);
            }
        });
    }

    /**
     * Reads the local rows first so a list can appear at once, then syncs with the server. When
     * fewer than 10 notices are stored and the history is not marked complete, no adapter is set
     * here. The reply handler, or loadMore, builds the adapter once the list has been filled.
     */
    private void loadNotices(int rType) {
        /**
         * rType 0表示初始化列表，1表示下拉刷新
         */
        long localNoticeVersion = -1L;
        // Oldest stored ctime for each of the four notice types. A type with no stored rows keeps
        // null and is sent as null.
        String noticeCtime = null;
        String trendsCtime = null;
        String hwCtime = null;
        String voteCtime = null;

        NoticeSetting my_noticeSetting = null;
        try {
            // Display list: type-1 rows for this class and user, newest first, since orderBy with
            // false sorts descending.
            notices = dbHelper.getReminderDao().queryBuilder().orderBy("ctime", false).where()
                    .eq("dcid", dcId)
                    .and()
                    .eq("type", 1)
                    .and()
                    .eq("duid", userId)
                    .query();
            // Settings row for the class. Its myNotice flag marks that no older notices remain on
            // the server.
            my_noticeSetting = dbHelper.getAttachmentDao().queryBuilder().where()
                    .eq("dcid", dcId)
                    .queryForFirst();
        } catch (SQLException e) {
            // If the first query fails, notices keeps its previous contents and my_noticeSetting
            // stays null, so the history counts as incomplete.
            e.printStackTrace();
        }
        /**
         * 需要全新加载
         */
        boolean isLoading = false;
        // Example: 4 stored notices and no settings row gives 4 < 10 with a null setting, so the
        // dialog shows. With 12 stored notices the dialog is skipped even without a settings row.
        if (notices.size() < 10 && (my_noticeSetting == null || !my_noticeSetting.getMyNotice())) {
            loadingDialog.showLoading("正在加载");
            isLoading = true;
        }
        if(!isLoading){
            // rType 0 creates the adapter, while any other value only notifies it. A refresh
            // therefore assumes an earlier call has already created the adapter.
            if(rType == 0){
                adapter = new NoticeAdapter();
                listNotice.setAdapter(adapter);
            }else{
                adapter.notifyDataSetChanged();
            }
        }

        try {
            // The last notice version the server returned for this class. It stays -1 when no row
            // is stored or the query fails.
            Version version = dbHelper.getUserDao().queryBuilder().where()
                    .eq("tableName", "notice")
                    .and()
                    .eq("dcid", dcId)
                    .queryForFirst();
            if (version != null) {
                localNoticeVersion = version.getVersion();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Each query takes the oldest row of one type for this class (ascending ctime, first
        // result). Unlike the display query, these lookups have no user filter.
        try {
            // 通知
            Notice notice = dbHelper.getReminderDao().queryBuilder().orderBy("ctime", true).where()
                    .eq("dcid", dcId)
                    .and()
                    .eq("type", 1)
                    .queryForFirst();
            if (notice != null) {
                noticeCtime = notice.getCtime();
            }

            // 动态
            Notice trends = dbHelper.getReminderDao().queryBuilder().orderBy("ctime", true).where()
                    .eq("dcid", dcId)
                    .and()
                    .eq("type", 2)
                    .queryForFirst();
            if (trends != null) {
                trendsCtime = trends.getCtime();
            }

            // 作业
            Notice hw = dbHelper.getReminderDao().queryBuilder().orderBy("ctime", true).where()
                    .eq("dcid", dcId)
                    .and()
                    .eq("type", 3)
                    .queryForFirst();
            if (hw != null) {
                hwCtime = hw.getCtime();
            }

            // 投票
            Notice vote = dbHelper.getReminderDao().queryBuilder().orderBy("ctime", true).where()
                    .eq("dcid", dcId)
                    .and()
                    .eq("type", 4)
                    .queryForFirst();
            if (vote != null) {
                voteCtime = vote.getCtime();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // The server gets the local version and the per-type oldest times. The reply carries a
        // notice list and a new version number, both handled below.
        String url = Constants.BASE_URL + "noticeAction_downNotifyList.action";
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("duid", PrefUtils.getLong(context, "duid"));
        params.put("dcid", dcId);
        params.put("noticeVersion", localNoticeVersion);
        params.put("informTime", noticeCtime);
        params.put("trendsTime", trendsCtime);
        params.put("hwTime", hwCtime);
        params.put("voteTime", voteCtime);
        // These are final copies for the anonymous handler, holding the values from when the
        // request was sent.
        final boolean isLoading2 = isLoading;
        final NoticeSetting finalNoticeSetting = my_noticeSetting;
        httpClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    // Only a reply whose s equals 1 is processed; any other value passes through
                    // without changing data or UI.
                    if (jsonObject.getInt("s") == 1) {
                        final JSONArray noticeList = jsonObject.getJSONArray("noticeList");
                        final long noticeVersion = jsonObject.getLong("noticeVersion");

                        // All notice rows and the version update run in one transaction. If any
                        // step throws, none of the rows are kept and the old version stays.
                        TransactionManager transactionManager = new TransactionManager(dbHelper.getConnectionSource());
                        Callable<Boolean> callable = new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                // getString and getInt throw JSONException when a key is missing.
                                // ORMLite wraps that in an SQLException, so the transaction rolls
                                // back and the handler below runs.
                                for (int i = 0; i < noticeList.length(); i++) {
                                    JSONObject notice = noticeList.getJSONObject(i);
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

                                    // Entries with rtype below zero are skipped. Entries with
                                    // rtype zero or more are inserted or updated through
                                    // createOrUpdate.
                                    if (notice.getInt("rtype") >= 0) {
                                        // The class id comes from this fragment, not from the
                                        // reply.
                                        Notice obj = new Notice(dnid, title, content, type, ctime, duid, dcId, img, video, audio, duration, 
                                                opposition, known, doubt, praise, subject, options, choise, etime, hwtime, flag, dcuids);
                                        dbHelper.getReminderDao().createOrUpdate(obj);
                                    }
                                }
                                // 存储版本号
                                dbHelper.getUserDao().executeRaw("delete from version where tableName = ? and dcid = ?",
                                        "notice", String.valueOf(dcId));
                                // Deleting by tableName and dcid before writing replaces the
                                // stored notice version of this class with the one from the
                                // server.
                                Version version = new Version("notice", noticeVersion, dcId);
                                dbHelper.getUserDao().createOrUpdate(version);
                                return true;
                            }
                        };
                        try {
                            Boolean result = transactionManager.callInTransaction(callable);
                            // listNotice is null once the view is destroyed, and the UI step is
                            // then skipped. The saved rows stay in the database either way.
                            if (result && listNotice != null) {
                                notices.clear();
                                notices = dbHelper.getReminderDao().queryBuilder().orderBy("ctime", false).where()
                                        .eq("dcid", dcId)
                                        .and()
                                        .eq("type", 1)
                                        .and()
                                        .eq("duid", userId)
                                        .query();
                                // When isLoading2 is set, this call created no adapter, so the
                                // adapter is built below or by loadMore instead of being notified
                                // here.
                                if(!isLoading2){
                                    adapter.notifyDataSetChanged();
                                }
                                // The check reuses the setting read before the request. If the
                                // list is still short, loadMore(true) fetches older notices and
                                // then sets the adapter and closes the dialog itself.
                                if(notices.size() < 10 && (finalNoticeSetting == null || !finalNoticeSetting.getMyNotice())){
                                    loadMore(true);
                                }else{
                                    // Example: 3 rows were stored and the reply adds 9 type-1 rows
                                    // for this user, giving 12. With isLoading2 set, the adapter
                                    // is created here and the dialog closes with a success
                                    // message.
                                    if(isLoading2){
                                        adapter = new NoticeAdapter();
                                        listNotice.setAdapter(adapter);
                                        // 关闭加载动画
                                        loadingDialog.setMessage("加载成功");
                                        loadingDialog.showMessage();
                                        loadingDialog.dismiss();
                                    }
                                }
                            }
                        } catch (SQLException e) {
                            // On a failed transaction the dialog is closed with a failure message,
                            // but only if this call opened it. The JSON and network failure
                            // handlers below follow the same rule.
                            if(isLoading2){
                                // 关闭加载动画
                                loadingDialog.setMessage("加载失败");
                                loadingDialog.showMessage();
                                loadingDialog.dismiss();
                            }
                            Log.w("NoticeList", "事务保存异常");
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    // Catches parse errors in the reply itself, such as a body that is not JSON or
                    // a missing s, noticeList or noticeVersion key.
                    if(isLoading2){
                        // 关闭加载动画
                        loadingDialog.setMessage("加载失败");
                        loadingDialog.showMessage();
                        loadingDialog.dismiss();
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if(isLoading2){
                    // 关闭加载动画
                    loadingDialog.setMessage("加载失败");
                    loadingDialog.showMessage();
                    loadingDialog.dismiss();
                }
            }
        });
        // The listener is set again on each call. It reads notices when the click happens, so it
        // follows later replacements of the list.
        bindItemClick();
    }

    private void bindItemClick() {
        // 绑定事件
        listNotice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(context, NoticeDetailsAddActivity.class);
                intent.putExtra("dcid", dcId);
                // Passes the id of the notice at the clicked position in the current notices list.
                intent.putExtra("dnid", notices.get(position).getId());
                startActivity(intent);
            }
        });
    }

    /**
     * Fetches up to 10 type-1 notices older than the oldest stored one and saves them. With
     * isLoading true, the caller opened the dialog and no adapter exists for this load, so a new
     * adapter is set and the dialog closes. With false, the existing adapter is notified.
     */
    private void loadMore(boolean isLoading) {
        String informTime = null;
        try {
            // Oldest type-1 row of the class from any user. informTime stays null when no row is
            // stored.
            Notice notice = dbHelper.getReminderDao().queryBuilder().orderBy("ctime", true).where()
                    .eq("dcid", dcId)
                    .and()
                    .eq("type", 1)
                    .queryForFirst();
            if(notice != null){
                informTime = notice.getCtime();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        final boolean finalIsLoading = isLoading;
        String url = Constants.BASE_URL + "noticeAction_upNotifyList.action";
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("duid", PrefUtils.getLong(context, "duid"));
        params.put("dcid", dcId);
        // A page size of 10 matches the check below that decides whether the end of the history
        // has been reached.
        params.put("count", 10);
        params.put("informTime", informTime);
        params.put("listType", 0);
        httpClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    if (jsonObject.getInt("s") == 1) {
                        final JSONArray noticeList = jsonObject.getJSONArray("infromList");
                        // A short page, including an empty one, sets myNotice to true. This is
                        // written only after the transaction below stores the page. For example, 7
                        // entries returned stores 7 rows and sets the flag.

                        TransactionManager transactionManager = new TransactionManager(dbHelper.getConnectionSource());
                        Callable<Boolean> callable = new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                for (int i = 0; i < noticeList.length(); i++) {
                                    JSONObject notice = noticeList.getJSONObject(i);
                                    long dnid = notice.getLong("dnid");
                                    String title = notice.getString("title");
                                    String content = notice.getString("content");
                                    String ctime = notice.getString("ctime");
                                    long duid = notice.getLong("duid");
                                    String img = notice.getString("img");
                                    int opposition = notice.getInt("opposition");
                                    int doubt = notice.getInt("doubt");
                                    int known = notice.getInt("known");
                                    int praise = notice.getInt("praise");

                                    // The paging reply carries fewer fields, so type and flag are
                                    // fixed at 1, choise at 0, and the media, vote, homework and
                                    // dcuids fields are empty strings.
                                    Notice obj = new Notice(dnid, title, content, 1, ctime, duid, dcId, img, "", "", "",
                                            opposition, known, doubt, praise, "", "", 0, "", "", 1, "");
                                    dbHelper.getReminderDao().createOrUpdate(obj);
                                }
                                return true;
                            }
                        };
                        try {
                            Boolean result = transactionManager.callInTransaction(callable);
                            if (result) {
                                if(noticeList.length() < 10){
                                    try {
                                        NoticeSetting my_noticeSetting = dbHelper.getAttachmentDao().queryBuilder().where()
                                                .eq("dcid", dcId)
                                                .queryForFirst();
                                        // When the class has no settings row, nothing is created.
                                        // The end of the history is then not recorded, and the
                                        // next load-more sends the request again.
                                        if(my_noticeSetting != null){
                                            my_noticeSetting.setMyNotice(true);
                                            dbHelper.getAttachmentDao().update(my_noticeSetting);
                                        }
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The rows are queried again so that the newly saved rows appear
                                // in the newest-first display list.
                                notices.clear();
                                notices = dbHelper.getReminderDao().queryBuilder().orderBy("ctime", false).where()
                                        .eq("dcid", dcId)
                                        .and()
                                        .eq("type", 1)
                                        .and()
                                        .eq("duid", userId)
                                        .query();

                                if(finalIsLoading){
                                    adapter = new NoticeAdapter();
                                    listNotice.setAdapter(adapter);
                                    // 关闭加载动画
                                    loadingDialog.setMessage("加载成功");
                                    loadingDialog.showMessage();
                                    loadingDialog.dismiss();
                                }else{
                                    adapter.notifyDataSetChanged();
                                }
                                bindItemClick();
                            }
                        } catch (SQLException e) {
                            if(finalIsLoading){
                                // 关闭加载动画
                                loadingDialog.setMessage("加载失败");
                                loadingDialog.showMessage();
                                loadingDialog.dismiss();
                            }
                            Log.w("NoticeList", "事务保存异常");
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    if(finalIsLoading){
                        // 关闭加载动画
                        loadingDialog.setMessage("加载失败");
                        loadingDialog.showMessage();
                        loadingDialog.dismiss();
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if(finalIsLoading){
                    // 关闭加载动画
                    loadingDialog.setMessage("加载失败");
                    loadingDialog.showMessage();
                    loadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views. The delayed runnables and the reply in loadNotices check for null
        // after this.
        unbinder.unbind();
    }

    /**
     * Reads the outer notices field on every call, so replacing the list and then calling
     * notifyDataSetChanged shows the new rows. The item id is the row position, not the notice id.
     */
    private class NoticeAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return notices.size();
        }

        @Override
        public Object getItem(int position) {
            return notices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates a row and looks up its child views only for a new row. A recycled row gets
            // its holder back from the view tag.
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.item_notice_list, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.text_notice_title);
                holder.time = (TextView) convertView.findViewById(R.id.text_notice_time);
                holder.content = (TextView) convertView.findViewById(R.id.text_notice_content);
                holder.image = (ImageView) convertView.findViewById(R.id.img_notice);

                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            Notice notice = notices.get(position);
            holder.title.setText(notice.getTitle());
            holder.time.setText(notice.getCtime());
            holder.content.setText(notice.getContent());

            String imgUrl = notice.getImg();
            // A null or empty img hides the image. Visibility is set in both branches because a
            // recycled row may come from one that showed an image.
            if(imgUrl != null && !"".equals(imgUrl)){
                holder.image.setVisibility(View.VISIBLE);
                // Glide resizes the image to the screen width by avatarMaxSize and then
                // center-crops it. Example: a 1080 px wide screen with a 300 px dimension loads a
                // 1080x300 image.
                int windowW = getResources().getDisplayMetrics().widthPixels;
                Glide.with(context)
                        .load(imgUrl)
                        .placeholder(R.mipmap.default_error)
                        .error(R.mipmap.default_error)
                        .override(windowW, avatarMaxSize)
                        .centerCrop()
                        .into(holder.image);
            }else{
                holder.image.setVisibility(View.GONE);
            }
            return convertView;
        }

        public final class ViewHolder {
            public TextView title;
            public TextView time;
            public ImageView image;
            public TextView content;
        }
    }
}
