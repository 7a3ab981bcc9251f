/*
 * Shows the type 1 notices of one dcid in a pull-to-refresh list, reading them from the local
 * ORMLite database and filling that database from the server. Opening the view and pulling down
 * both run loadNotices. It draws the cached list, then posts the stored notice version and the
 * oldest stored ctime of each type 1 to 4. It saves the reply in a transaction and re-reads the
 * list; with fewer than 10 rows and no completion flag it calls syncNotices. Pulling up runs
 * syncNotices, which fetches pages of 10 and sets the NoticeSetting completion flag once a page
 * comes back short.
 */
package io.dcloud.dzyx.fragment;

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
import io.dcloud.dzyx.activity.NoticeDetailsAddActivity;
import io.dcloud.dzyx.db.DzyxDatabaseHelper;
import io.dcloud.dzyx.entity.Member;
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

public class NoticeListAllFragment extends Fragment {

    @BindView(R.id.xrefreshview)
    XRefreshView xRefreshView;
    @BindView(R.id.list_notice)
    ListView listNotice;

    Unbinder unbinder;

    /**
     * Filled from the arguments in setupRefreshView; if no arguments were set it stays null, and
     * every query and request then uses null.
     */
    private Long dcid;

    private Context context;

    private DzyxDatabaseHelper databaseHelper;

    private NoticeAdapter noticeAdapter;

    /**
     * Holds only type 1 notices for dcid, newest ctime first, and is replaced by a fresh query
     * result after each save.
     */
    private List<Notice> notices = new ArrayList<>();

    /**
     * Used as the pixel height of each row's image, with the screen width as its width.
     */
    private int avatarSize;

    /**
     * 创建fragment方法
     *
     * @return fragment
     */
    public static NoticeListAllFragment newInstance(long dcid) {
        NoticeListAllFragment fragment = new NoticeListAllFragment();
        Bundle args = new Bundle();
        // The key must match the one read back in setupRefreshView.
        args.putLong("dcid", dcid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notice_list, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Binding must come first because setupRefreshView uses xRefreshView, and setupRefreshView
        // must run before loadNotices because it sets context, databaseHelper and dcid.
        setupRefreshView();
        // Type 0 builds and attaches a new adapter, while refreshes pass 1 to reuse the existing
        // one.
        loadNotices(0);
        return view;
    }

    private void setupRefreshView() {
        avatarSize = getResources().getDimensionPixelSize(R.dimen.user_profile_avatar_max);
        context = getContext();
        databaseHelper = DzyxDatabaseHelper.getInstance(context);
        Bundle args = getArguments();
        if (args != null) {
            dcid = args.getLong("dcid");
        }
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedTime(500);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setAutoLoadMore(true);
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {//下拉刷新
                // The refresh indicator is stopped after a fixed 500 ms, not when the request
                // returns.
                loadNotices(1);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // unbind in onDestroyView sets this field to null, so a delayed run after
                        // the view is gone returns early.
                        if (xRefreshView == null) {
                            return;
                        }
                        xRefreshView.stopRefresh();
                    }
                }, 500);
            }

            @Override
            public void onLoadMore(boolean isSilence) {//上拉加载更多
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (xRefreshView == null) {
                            return;
                        }
                        NoticeSetting noticeSetting = null;
                        try {
                            noticeSetting = databaseHelper.getAttachmentDao().queryBuilder().where().eq("dcid",
                                    dcid).queryForFirst();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        // Once a short page has set the completion flag for this dcid, further
                        // pull-ups only report the end instead of requesting more.
                        if (noticeSetting != null && noticeSetting.getAllNotice()) {//判断已经拿到全部数据
                            xRefreshView.setLoadComplete(true);
                        } else {
                            // Passing false makes the sync notify the existing adapter rather than
                            // replace it.
                            syncNotices(false);
                            xRefreshView.stopLoadMore();
                        }
                    }
                }, 1000);
            }
        });
    }

    private void loadNotices(int type) {
        NoticeSetting noticeSetting = null;
        try {
            // The cached list is read first so the screen shows local data before the network
            // replies.
            notices = databaseHelper.getReminderDao().queryBuilder().orderBy("ctime", false).where()
                    .eq("dcid", dcid).and().eq("type", 1).query();
            noticeSetting = databaseHelper.getAttachmentDao().queryBuilder().where().eq("dcid", dcid)
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Any type other than 0 assumes an adapter was already created by an earlier call.
        if (type == 0) {
            noticeAdapter = new NoticeAdapter();
            listNotice.setAdapter(noticeAdapter);
        } else {
            noticeAdapter.notifyDataSetChanged();
        }

        // -1 is sent when no version row exists for this dcid.
        long noticeVersion = -1;
        try {
            Version version = databaseHelper.getUserDao().queryBuilder().where().eq("tableName", "notice")
                    .and().eq("dcid", dcid).queryForFirst();
            noticeVersion = (version != null) ? version.getVersion() : -1;
        } catch (SQLException e) {
            e.printStackTrace();
        }


        // For each type 1 to 4, the ascending order makes queryForFirst return the smallest stored
        // ctime; a type with no rows is sent as null.
        String informTime = null, trendsTime = null, hwTime = null, voteTime = null;
        try {
            Notice n = databaseHelper.getReminderDao().queryBuilder().orderBy("ctime", true).where().eq(
                    "dcid", dcid).and().eq("type", 1).queryForFirst();
            if (n != null) {
                informTime = n.getCtime();
            }
            Notice nt = databaseHelper.getReminderDao().queryBuilder().orderBy("ctime", true).where().eq(
                    "dcid", dcid).and().eq("type", 2).queryForFirst();
            if (nt != null) {
                trendsTime = nt.getCtime();
            }
            Notice nh = databaseHelper.getReminderDao().queryBuilder().orderBy("ctime", true).where().eq(
                    "dcid", dcid).and().eq("type", 3).queryForFirst();
            if (nh != null) {
                hwTime = nh.getCtime();
            }
            Notice nv = databaseHelper.getReminderDao().queryBuilder().orderBy("ctime", true).where().eq(
                    "dcid", dcid).and().eq("type", 4).queryForFirst();
            if (nv != null) {
                voteTime = nv.getCtime();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        String url = Constants.BASE_URL + "noticeAction_downNotifyList.action";
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("duid", PrefUtils.getLong(context, "duid"));
        params.put("dcid", dcid);
        params.put("noticeVersion", noticeVersion);
        params.put("informTime", informTime);
        params.put("trendsTime", trendsTime);
        params.put("hwTime", hwTime);
        params.put("voteTime", voteTime);
        // Captured before the request, so the later check uses the completion flag as it was when
        // the request was sent.
        final NoticeSetting finalNoticeSetting = noticeSetting;
        httpClient.post(url, params, new AsyncHttpResponseHandler() {


            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(response));
                    // Only status 1 is handled; any other status, a parse error or a network
                    // failure leaves the list as already drawn.
                    int status = jsonObject.getInt("s");
                    if (status == 1) {
                        final JSONArray noticeList = jsonObject.getJSONArray("noticeList");
                        final long serverVersion = jsonObject.getLong("noticeVersion");
                        TransactionManager tm = new TransactionManager(databaseHelper.getConnectionSource());
                        Callable<Boolean> callable = new Callable<Boolean>() {

                            @Override
                            public Boolean call() throws Exception {
                                return saveNotices();
                            }

                            public Boolean saveNotices() throws Exception {
                                for (int i = 0; i < noticeList.length(); i++) {
                                    JSONObject entity = noticeList.getJSONObject(i);
                                    long noticeId = entity.getLong("dnid");
                                    String title = entity.getString("title");
                                    String content = entity.getString("content");
                                    int type = entity.getInt("type");
                                    String ctime = entity.getString("ctime");
                                    long publisher = entity.getLong("duid");
                                    String img = entity.getString("img");
                                    String video = entity.getString("video");
                                    String audio = entity.getString("audio");
                                    String duration = entity.getString("duration");
                                    int opposition = entity.getInt("opposition");
                                    int know = entity.getInt("known");
                                    int doubt = entity.getInt("doubt");
                                    int praise = entity.getInt("praise");
                                    String subject = entity.getString("subject");
                                    String options = entity.getString("options");
                                    int choise = entity.getInt("choise");
                                    String etime = entity.getString("etime");
                                    String hwtime = entity.getString("hwtime");
                                    int viewtype = entity.getInt("rtype");
                                    int flag = entity.getInt("flag");
                                    String dcuids = entity.getString("dcuids");
                                    // Entries with a negative rtype are skipped; the others are
                                    // inserted, or overwritten when a row with the same id exists.
                                    if (viewtype >= 0) {
                                        Notice notice = new Notice(noticeId, title, content, type, ctime,
                                                publisher, dcid, img, video, audio, duration, opposition, know,
                                                doubt, praise, subject, options, choise, etime, hwtime, flag, dcuids);

                                        databaseHelper.getReminderDao().createOrUpdate(notice);
                                    }
                                }
                                // Deleting first leaves exactly one version row per table name and
                                // dcid, holding the server's noticeVersion, which the next
                                // loadNotices sends back.
                                databaseHelper.getUserDao().executeRaw("delete from version where tableName " +
                                        "= ? and dcid = ?", "notice", String.valueOf(dcid));
                                Version version = new Version("notice", serverVersion, dcid);
                                databaseHelper.getUserDao().createOrUpdate(version);

                                return true;
                            }
                        };
                        try {
                            // All writes run in one transaction, so a missing field or a failed
                            // write rolls back the whole batch, including the version, and the
                            // same versions are sent again next time.
                            boolean result = tm.callInTransaction(callable);
                            if (result) {
                                notices.clear();
                                notices = databaseHelper.getReminderDao().queryBuilder().orderBy("ctime",
                                        false).where().eq("dcid", dcid).and().eq("type", 1).query();
                                noticeAdapter.notifyDataSetChanged();
                                // Example: after the download only 4 type 1 rows exist and the
                                // flag is not set, so syncNotices(true) fetches a page of up to 10
                                // and rebuilds the adapter.
                                if (notices.size() < 10 && (finalNoticeSetting == null
                                        || !finalNoticeSetting.getAllNotice())) {
                                    syncNotices(true);
                                }
                            }
                        } catch (SQLException e) {
                            Log.w("Notice", "事务保存异常");
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

            }
        });
        // Each load sets the listener again, replacing the previous one.
        setupItemClick();
    }

    private void setupItemClick() {
        listNotice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, NoticeDetailsAddActivity.class);
                intent.putExtra("dcid", dcid);
                // position indexes the current notices field, which is also the adapter's data, so
                // the clicked row and the notice match.
                intent.putExtra("dnid", notices.get(position).getId());
                startActivity(intent);
            }
        });
    }

    /**
     * flag true replaces the adapter after saving, and false only notifies the existing one.
     */
    private void syncNotices(final boolean flag) {
        String informTime = null;
        try {
            // Only type 1 is used here, matching the listType 1 sent with the request.
            Notice n = databaseHelper.getReminderDao().queryBuilder().orderBy("ctime", true).where().eq(
                    "dcid", dcid).and().eq("type", 1).queryForFirst();
            if (n != null) {
                informTime = n.getCtime();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        String url = Constants.BASE_URL + "noticeAction_upNotifyList.action";
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("duid", PrefUtils.getLong(context, "duid"));
        params.put("dcid", dcid);
        // 10 is the page size that the short-page check below compares against.
        params.put("count", 10);
        params.put("informTime", informTime);
        params.put("listType", 1);
        httpClient.post(url, params, new AsyncHttpResponseHandler() {


            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(response));
                    int status = jsonObject.getInt("s");
                    if (status == 1) {
                        final JSONArray infromList = jsonObject.getJSONArray("infromList");
                        // A short page means the end was reached. With 20 notices on the server,
                        // pages return 10, 10, then 0, and the 0 sets the flag. The flag is
                        // written only after the page below is saved.
                        TransactionManager tm = new TransactionManager(databaseHelper.getConnectionSource());
                        Callable<Boolean> callable = new Callable<Boolean>() {

                            @Override
                            public Boolean call() throws Exception {
                                return saveNotices();
                            }

                            public Boolean saveNotices() throws Exception {
                                for (int i = 0; i < infromList.length(); i++) {
                                    JSONObject entity = infromList.getJSONObject(i);
                                    long noticeId = entity.getLong("dnid");
                                    String title = entity.getString("title");
                                    String content = entity.getString("content");
                                    String ctime = entity.getString("ctime");
                                    long publisher = entity.getLong("duid");
                                    String img = entity.getString("img");
                                    int opposition = entity.getInt("opposition");
                                    int doubt = entity.getInt("doubt");
                                    int know = entity.getInt("known");
                                    int praise = entity.getInt("praise");
                                    // The reply carries no type or media fields, so each row is
                                    // stored as type 1 with flag 1 and empty media values; an
                                    // existing row with the same id is overwritten with these
                                    // values.
                                    Notice notice = new Notice(noticeId, title, content, 1, ctime,
                                            publisher, dcid, img, "", "", "", opposition, know, doubt, praise,
                                            "", "", 0, "", "", 1, "");
                                    databaseHelper.getReminderDao().createOrUpdate(notice);
                                }
                                return true;
                            }
                        };
                        try {
                            boolean result = tm.callInTransaction(callable);
                            if (result) {
                                if (infromList.length() < 10) {//拿到最后一页的数据
                                    NoticeSetting noticeSetting = null;
                                    try {
                                        noticeSetting = databaseHelper.getAttachmentDao().queryBuilder().where().eq
                                                ("dcid", dcid).queryForFirst();
                                        // If no setting row exists for this dcid, none is created,
                                        // so the end is never recorded and pull-up keeps
                                        // requesting pages.
                                        if (noticeSetting != null) {
                                            noticeSetting.setAllNotice(true);
                                            databaseHelper.getAttachmentDao().update(noticeSetting);
                                        }
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                }
                                notices.clear();
                                notices = databaseHelper.getReminderDao().queryBuilder().orderBy("ctime",
                                        false).where().eq("dcid", dcid).and().eq("type", 1).query();
                                // The loadNotices path passes true, the pull-up path false.
                                if (flag) {
                                    noticeAdapter = new NoticeAdapter();
                                    listNotice.setAdapter(noticeAdapter);
                                } else {
                                    noticeAdapter.notifyDataSetChanged();
                                }
                                // Resetting the listener keeps clicks reading the freshly assigned
                                // list.
                                setupItemClick();
                            }
                        } catch (SQLException e) {
                            Log.w("Notice", "事务保存异常");
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Reads the outer notices field on every call, so assigning a new list and then calling
     * notifyDataSetChanged is enough to show new data.
     */
    private class NoticeAdapter extends BaseAdapter {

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
            // The row position serves as the id; clicks use position to index notices instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new layout and holder are built only when no view is passed in;
            // otherwise the holder is taken from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_notice_list, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.text_notice_title);
                holder.name = (TextView) convertView.findViewById(R.id.text_notice_name);
                holder.name.setVisibility(View.VISIBLE);
                holder.time = (TextView) convertView.findViewById(R.id.text_notice_time);
                holder.content = (TextView) convertView.findViewById(R.id.text_notice_content);
                holder.image = (ImageView) convertView.findViewById(R.id.img_notice);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Notice notice = notices.get(position);
            long duid = notice.getUserId();
            Member member = null;
            try {
                // Ordering by isdeleted ascending picks the member row with the lowest isdeleted
                // value, for example 0 over 1, when the same duid appears more than once; with no
                // match the name is left blank.
                member = databaseHelper.getTaskDao().queryBuilder().orderBy("isdeleted", true).where()
                        .eq
                                ("duid", duid).and().eq("dcid", dcid).queryForFirst();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            holder.title.setText(notice.getTitle());
            holder.name.setText(member != null ? member.getUserName() : "");
            holder.time.setText(notice.getCtime());
            holder.content.setText(notice.getContent());
            String img = notice.getImg();
            // Visibility is set in both branches because a recycled row may still be showing the
            // previous notice's image.
            if (img != null && !"".equals(img)) {
                holder.image.setVisibility(View.VISIBLE);
                int width = getResources().getDisplayMetrics().widthPixels;
                // The image is loaded at full screen width and avatarSize height, then
                // centre-cropped; the same drawable is shown while loading and on error.
                Glide.with(context)
                        .load(img)
                        .placeholder(R.mipmap.default_error)
                        .error(R.mipmap.default_error)
                        .override(width, avatarSize)
                        .centerCrop()
                        .into(holder.image);
            } else {
                holder.image.setVisibility(View.GONE);
            }

            return convertView;
        }
        public final class ViewHolder {
            public TextView title;
            public TextView name;
            public TextView time;
            public TextView content;
            public ImageView image;
        }

    }
}
