/*
 * Shows the mixed feed of one class: notices (type 1), class updates (type 2), homework (type 3)
 * and votes (type 4). The feed comes from the local ORMLite database and is kept in step with the
 * server. loadNotices draws the cached rows, sends the stored version numbers and the oldest
 * creation time of each type to a download endpoint, saves the reply in one transaction and
 * reloads the list. loadMoreNotices does the same against an older-page endpoint when the user
 * pulls up. The shared notices field feeds MyAdapter, the row click listener and the image-grid
 * and option handlers, and each save replaces it. Taps open detail, homework or voting screens
 * chosen by type and admin flag. Homework submission is handed to HomeworkSubmitService, and
 * submitReady blocks homework rows until a "setSubmit" broadcast arrives.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.andview.refreshview.XRefreshView;
import com.bumptech.glide.Glide;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.j256.ormlite.misc.TransactionManager;
import com.lzy.ninegrid.NineGridView;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.activity.ClassMsgActivity;
import io.dcloud.dzyx.activity.DynamicActivity;
import io.dcloud.dzyx.activity.HomeworkDetailsActivity;
import io.dcloud.dzyx.activity.HomeworkDetailsNormalActivity;
import io.dcloud.dzyx.activity.NoticeDetailsAddActivity;
import io.dcloud.dzyx.activity.NoticeDetailsMemberAddActivity;
import io.dcloud.dzyx.activity.NoticeMenuActivity;
import io.dcloud.dzyx.activity.VoteDetailsActivity;
import io.dcloud.dzyx.activity.VotePollActivity;
import io.dcloud.dzyx.db.DzyxDatabaseHelper;
import io.dcloud.dzyx.entity.Member;
import io.dcloud.dzyx.entity.Notice;
import io.dcloud.dzyx.entity.NoticeSetting;
import io.dcloud.dzyx.entity.Version;
import io.dcloud.dzyx.service.HomeworkSubmitService;
import io.dcloud.dzyx.util.CircleTransform;
import io.dcloud.dzyx.util.Constants;
import io.dcloud.dzyx.util.PrefUtils;
import io.dcloud.dzyx.view.CustomListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeFragment extends Fragment {
    /**
     * Taken from getContext() in initView, so it is null until onCreateView has run. Adapters,
     * intents, toasts and preference reads all use it.
     */
    private Context context;
    /**
     * Shared helper. Here its getReminderDao yields Notice rows, getTaskDao Member rows,
     * getAttachmentDao NoticeSetting rows and getUserDao Version rows, whatever the names suggest.
     */
    private DzyxDatabaseHelper databaseHelper;
    /**
     * Built on the first load, or after a reply that followed a shown dialog. A type-1 reload and
     * the no-dialog reply path only call notifyDataSetChanged on it, so they rely on an earlier
     * load having created it.
     */
    private MyAdapter adapter;
    /**
     * Class id, read from the "dcid" argument. Every local query and every server request is
     * scoped by it.
     */
    private long classId;
    /**
     * Stays -1 when the fragment has no arguments. The value 0 selects the member label and member
     * screens, and it is the only value that can open the voting screen. Any value above 0 opens
     * the admin screens for notices and homework. The -1 default is treated like a member, except
     * that it never opens voting.
     */
    private int isAdmin = -1;
    private String theName;
    /**
     * Pixel size of the row avatar, read from a dimension resource in initView. Picasso resizes
     * each head image to this square, then crops it and makes it round.
     */
    private int avatarSize;
    /**
     * Set false when a homework submission is handed to HomeworkSubmitService. It returns to true
     * only when NoticeReceiver gets "setSubmit". While it is false, tapping a homework row only
     * shows a toast.
     */
    private boolean submitReady = true;
    /**
     * Rows of this class, newest ctime first. The adapter, click listeners and grid handlers read
     * this field when they run, so a list that replaces it after a save is seen on the next redraw
     * or tap.
     */
    private List<Notice> notices = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> items;
    /**
     * onActivityResult compares this value and requestCodeRefresh with the result code, not the
     * request code. Every launch here uses request code 0. A result of 15 starts a homework
     * submission and 80 reloads the list.
     */
    private int requestCodeSubmit = 15;
    private int requestCodeRefresh = 80;
    /**
     * Registered on the host activity in each onCreateView and unregistered in onDestroyView, so
     * each registration is paired with one view lifetime.
     */
    private NoticeReceiver noticeReceiver = null;
    /**
     * Sent as count when older rows are requested. The end-of-history test in loadMoreNotices
     * compares the page length with the literal 10, which matches this value, so changing one
     * without the other shifts when loading stops.
     */
    private int pageSize = 10;
    /**
     * Loading dialog owned by the host ClassMsgActivity and fetched in onAttach. loadNotices shows
     * it only when the cache is thin, and reports success or failure through it.
     */
    private LoadingDialog loadingHelper;
    private PopupWindow popupWindow;
    /**
     * Row index of the homework last opened by a member.
     */
    private int clickedPosition;
    /**
     * Id of the homework last opened by a member. onActivityResult submits to this notice.
     */
    private long clickedDnid;

    /**
     * ButterKnife.bind in onCreateView sets the bound views, and unbinder.unbind in onDestroyView
     * sets them back to null. Delayed and network callbacks test listNotice or xRefreshView for
     * null to learn whether the view still exists.
     */
    @BindView(R.id.list_notice)
    ListView listNotice;
    @BindView(R.id.button_release)
    Button buttonRelease;
    @BindView(R.id.xrefreshview)
    XRefreshView xRefreshView;

    Unbinder unbinder;

    /**
     * Packs the three values under the keys that initView reads back ("dcid", "theName",
     * "isadmin"), so the keys must stay in sync in both places. Passing them as arguments lets
     * them survive when the system recreates the fragment.
     */
    public static NoticeFragment newInstance(String theName, long dcid, int isadmin) {
        NoticeFragment fragment = new NoticeFragment();
        Bundle args = new Bundle();
        args.putLong("dcid", dcid);
        args.putString("theName", theName);
        args.putInt("isadmin", isadmin);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Order matters here. Binding must come before initView, which configures buttonRelease and
     * xRefreshView. initView must come before loadNotices, because it sets context, databaseHelper
     * and classId. Type 0 makes this first load build a fresh adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notice, container, false);
        unbinder = ButterKnife.bind(this, view);
        initView();
        loadNotices(0);
        //注册接收提交作业完成广播接收者
        noticeReceiver = new NoticeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("setSubmit");
        // Registered on the activity rather than the fragment's context owner, so onDestroyView
        // unregisters it from the same activity. Each new view registers a fresh receiver.
        getActivity().registerReceiver(noticeReceiver, intentFilter);
        return view;
    }

    /**
     * The cast means this fragment can only be attached to a ClassMsgActivity; any other host
     * throws ClassCastException. Because attach comes before view creation, loadingHelper is ready
     * before the first load can show it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        loadingHelper = ((ClassMsgActivity) activity).getHelper();
    }

    /**
     * Reads the arguments and configures pull-to-refresh and pull-up loading. With no arguments,
     * classId stays 0 and isAdmin stays -1, which gives the publish label and the member screens.
     */
    private void initView() {
        avatarSize = getResources().getDimensionPixelSize(R.dimen.user_profile_size_min);
        context = getContext();
        databaseHelper = DzyxDatabaseHelper.getInstance(context);
        Bundle bundle = getArguments();
        if (bundle != null) {
            classId = bundle.getLong("dcid");
            theName = bundle.getString("theName");
            isAdmin = bundle.getInt("isadmin");
        }
        if (isAdmin == 0) {
            buttonRelease.setText("我要查看");
        } else {
            buttonRelease.setText("我要发布");
        }
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedTime(1000);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setAutoLoadMore(true);
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                loadNotices(1);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The delayed task can fire after onDestroyView has set the bound views to
                        // null. Returning here keeps it from touching a destroyed view.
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
                        NoticeSetting noticeSetting = null;
                        try {
                            noticeSetting = databaseHelper.getAttachmentDao().queryBuilder()
                                    .where().eq("dcid", classId)
                                    .queryForFirst();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        // Only these four type flags are checked. With no NoticeSetting row yet
                        // (null), loading continues.
                        if (noticeSetting != null && noticeSetting.getDynamic() && noticeSetting.getAllHomework() && noticeSetting.getAllNotice() && noticeSetting.getVote()) {
                            xRefreshView.setLoadComplete(true);
                        } else {
                            loadMoreNotices();
                            // The footer stops right after the request is sent, before any reply.
                            // The reply updates the list on its own.
                            xRefreshView.stopLoadMore();
                        }
                    }
                }, 1000);
            }
        });
    }

    /**
     * Type 0 is the first load and builds the adapter; type 1 reloads into the existing one.
     * Cached rows are shown at once when the cache looks complete enough. Then the server is asked
     * for changes since the stored versions, the reply is saved, and the list is redrawn. The
     * method ends by installing the row click listener again.
     */
    private void loadNotices(final int type) {
        // Stays true unless the cached-view branch below runs. True means the loading dialog is
        // shown, and a new adapter is installed once the reply is saved.
        boolean showDialog = true;
        NoticeSetting noticeSetting = null;
        List<Member> members = new ArrayList<>();
        String informTime = null;
        String trendsTime = null;
        String hwTime = null;
        String voteTime = null;
        // -1 is sent when no version is stored. saveNotices treats a notice version of -1 as a
        // first sync and writes the NoticeSetting flags.
        long userVersion = -1;
        long noticeVersion = -1;
        // If one query fails, the values after it keep their defaults: notices keeps its previous
        // list, members stays empty and noticeSetting stays null. The checks below then show the
        // dialog, or skip the version lookup.
        try {
            //查询本班级所有通知
            notices = databaseHelper.getReminderDao().queryBuilder()
                    .orderBy("ctime", false)
                    .where().eq("dcid", classId)
                    .query();
            //查询班成员
            members = databaseHelper.getTaskDao().queryBuilder()
                    .where().eq("dcid", classId)
                    .and().ne("isdeleted", 1)
                    .query();
            //查询通知同步标记
            noticeSetting = databaseHelper.getAttachmentDao().queryBuilder()
                    .where().eq("dcid", classId)
                    .queryForFirst();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Cached rows are shown without a dialog only when a NoticeSetting row exists and either
        // more than 9 notices are cached or all four type flags are true. Example: with 4 cached
        // notices and all flags false, the dialog appears and the list fills only after the reply.
        // With 12 cached notices, the list fills now.
        if (noticeSetting != null && (notices.size() > 9 || noticeSetting.getDynamic() && noticeSetting.getAllHomework() && noticeSetting.getAllNotice() && noticeSetting.getVote())) {
            showDialog = false;
            if (type == 0) {
                adapter = new MyAdapter();
                listNotice.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
        // Versions are read only when both notices and non-deleted members are cached. Otherwise
        // both stay -1, which marks the request as a first sync.
        if (notices.size() > 0 && members.size() > 0) {
            try {
                //查询班级通知版本
                Version userV = databaseHelper.getUserDao().queryBuilder()
                        .where().eq("tableName", "notice")
                        .and().eq("dcid", classId)
                        .queryForFirst();
                if (userV != null) {
                    noticeVersion = userV.getVersion();
                }
                //查询班级成员版本
                Version userV2 = databaseHelper.getUserDao().queryBuilder()
                        .where().eq("tableName", "member")
                        .and().eq("dcid", classId)
                        .queryForFirst();
                if (userV2 != null) {
                    userVersion = userV2.getVersion();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // For each of the four types, the ctime of its oldest cached row is sent. A type with no
        // cached row leaves its parameter null.
        if (notices.size() > 0) {
            try {
                //查询各类别通知中，创建时间最小的通知时间
                Notice tempNotice1 = databaseHelper.getReminderDao().queryBuilder()
                        .orderBy("ctime", true)
                        .where().eq("dcid", classId)
                        .and().eq("type", 1)
                        .queryForFirst();
                if (tempNotice1 != null) {
                    informTime = tempNotice1.getCtime();
                }
                Notice tempNotice2 = databaseHelper.getReminderDao().queryBuilder()
                        .orderBy("ctime", true)
                        .where().eq("dcid", classId)
                        .and().eq("type", 2)
                        .queryForFirst();
                if (tempNotice2 != null) {
                    trendsTime = tempNotice2.getCtime();
                }
                Notice tempNotice3 = databaseHelper.getReminderDao().queryBuilder()
                        .orderBy("ctime", true)
                        .where().eq("dcid", classId)
                        .and().eq("type", 3)
                        .queryForFirst();
                if (tempNotice3 != null) {
                    hwTime = tempNotice3.getCtime();
                }
                Notice tempNotice4 = databaseHelper.getReminderDao().queryBuilder()
                        .orderBy("ctime", true)
                        .where().eq("dcid", classId)
                        .and().eq("type", 4)
                        .queryForFirst();
                if (tempNotice4 != null) {
                    voteTime = tempNotice4.getCtime();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        String url = Constants.BASE_URL + "noticeAction_downAllNotice.action";
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // The current user's id is read from preferences under "duid". The same key is used for
        // every request in this class.
        params.put("duid", PrefUtils.getLong(context, "duid"));
        params.put("dcid", classId);
        params.put("userVersion", userVersion);
        params.put("noticeVersion", noticeVersion);
        params.put("informTime", informTime);
        params.put("trendsTime", trendsTime);
        params.put("hwTime", hwTime);
        params.put("voteTime", voteTime);
        if (showDialog) {
            loadingHelper.showLoading("正在加载");
        }
        // Copies taken at request time for the anonymous handler, which can only capture
        // effectively final locals. The reply is judged against the version and dialog state that
        // were current when the request left.
        final long localNoticeVersion = noticeVersion;
        final boolean localShowLoading = showDialog;
        httpClient.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseString));
                    int s = jsonObject.getInt("s");
                    if (s == 1) {
                        final JSONArray classUserList = jsonObject.getJSONArray("classuserList");
                        final JSONArray noticeList = jsonObject.getJSONArray("noticeList");
                        // These shadow the request-time versions. They hold the server's new
                        // versions, which are stored only after all rows are saved.
                        final long userVersion = jsonObject.getLong("userVersion");
                        final long noticeVersion = jsonObject.getLong("noticeVersion");
                        // Member, setting, notice and version writes all run in one transaction. A
                        // failure in any row rolls everything back, including the new version
                        // numbers, so the next load starts again from the old versions.
                        TransactionManager tm = new TransactionManager(databaseHelper.getConnectionSource());
                        Callable<Boolean> callable = new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                return saveNotices();
                            }

                            public Boolean saveNotices() throws Exception {
                                // First sync for this class. Fewer than 10 returned notices is
                                // taken as the whole history, so every flag is set true and
                                // pull-up loading stops. With 10 or more, all flags are set false,
                                // so older pages are still fetched.
                                if (localNoticeVersion == -1) {
                                    if (noticeList.length() < 10) {
                                        NoticeSetting noticeSetting = new NoticeSetting(
                                                classId,
                                                true,
                                                true,
                                                true,
                                                true,
                                                true,
                                                true
                                        );
                                        databaseHelper.getAttachmentDao().createOrUpdate(noticeSetting);
                                    } else {
                                        NoticeSetting noticeSetting = new NoticeSetting(
                                                classId,
                                                false,
                                                false,
                                                false,
                                                false,
                                                false,
                                                false
                                        );
                                        databaseHelper.getAttachmentDao().createOrUpdate(noticeSetting);
                                    }
                                }
                                //添加班级成员
                                for (int i = 0; i < classUserList.length(); i++) {
                                    JSONObject temp = classUserList.getJSONObject(i);
                                    long dcuid = temp.getLong("dcuid");
                                    long duid = temp.getLong("duid");
                                    String account = temp.getString("account");
                                    String userName = temp.getString("className");
                                    String headImage = temp.getString("headimg");
                                    int type = temp.getInt("userType");
                                    String stime = temp.getString("stime");
                                    String etime = temp.getString("etime");
                                    // Index letter for the member: the first character of the
                                    // short pinyin is kept only when it is a lowercase letter a to
                                    // z. Anything else, such as a digit or an uppercase letter,
                                    // becomes "#". Example: short pinyin "zs" gives "z", and "7a"
                                    // gives "#".
                                    String keyName = PinyinHelper.getShortPinyin(userName);
                                    keyName = keyName.substring(0, 1);
                                    char keyChar = keyName.charAt(0);
                                    String letter = "abcdefghijklmnopqrstuvwxyz";
                                    if (letter.contains(keyName)) {
                                        keyName = String.valueOf(keyChar);
                                    } else {
                                        keyName = "#";
                                    }
                                    int isDeleted = temp.getInt("isdeleted");
                                    int rtype = temp.getInt("rtype");

                                    if (rtype == -2) {
                                        String sql = "delete from member where dcuid = ?";
                                        databaseHelper.getTaskDao().executeRaw(sql, String.valueOf(dcuid));
                                    } else {
                                        if (rtype >= 0) {
                                            Member member = new Member(dcuid, duid, classId, account, userName, headImage, type, stime, etime, keyName, isDeleted);
                                            databaseHelper.getTaskDao().createOrUpdate(member);
                                        }
                                    }
                                }
                                //添加通知
                                for (int i = 0; i < noticeList.length(); i++) {
                                    JSONObject tempNotice = noticeList.getJSONObject(i);
                                    long dnid = tempNotice.getLong("dnid");
                                    String title = tempNotice.getString("title");
                                    String content = tempNotice.getString("content");
                                    int type = tempNotice.getInt("type");
                                    String ctime = tempNotice.getString("ctime");
                                    long userId = tempNotice.getLong("duid");
                                    String img = tempNotice.getString("img");
                                    String video = tempNotice.getString("video");
                                    String audio = tempNotice.getString("audio");
                                    String duration = tempNotice.getString("duration");
                                    int opposition = tempNotice.getInt("opposition");
                                    int known = tempNotice.getInt("known");
                                    int doubt = tempNotice.getInt("doubt");
                                    int praise = tempNotice.getInt("praise");
                                    String subject = tempNotice.getString("subject");
                                    String options = tempNotice.getString("options");
                                    int choise = tempNotice.getInt("choise");
                                    String etime = tempNotice.getString("etime");
                                    String hwtime = tempNotice.getString("hwtime");
                                    String dcuids = tempNotice.getString("dcuids");
                                    int flag = tempNotice.getInt("flag");
                                    int rtype = tempNotice.getInt("rtype");
                                    if (rtype >= 0) {
                                        Notice notice = new Notice(
                                                dnid,
                                                title,
                                                content,
                                                type,
                                                ctime,
                                                userId,
                                                classId,
                                                img,
                                                video,
                                                audio,
                                                duration,
                                                opposition,
                                                known,
                                                doubt,
                                                praise,
                                                subject,
                                                options,
                                                choise,
                                                etime,
                                                hwtime,
                                                flag,
                                                dcuids
                                        );
                                        // ORMLite's createOrUpdate matches on the entity id, so a
                                        // notice the server sends again replaces its cached copy
                                        // instead of duplicating it.
                                        databaseHelper.getReminderDao().createOrUpdate(notice);
                                    }
                                }
                                //删除版本号
                                String sql = "delete from version where tableName = ? and dcid = ?";
                                databaseHelper.getUserDao().executeRaw(sql, "notice", String.valueOf(classId));
                                databaseHelper.getUserDao().executeRaw(sql, "member", String.valueOf(classId));
                                //存储版本号
                                Version version1 = new Version("member", userVersion, classId);
                                Version version2 = new Version("notice", noticeVersion, classId);
                                databaseHelper.getUserDao().createOrUpdate(version1);
                                databaseHelper.getUserDao().createOrUpdate(version2);
                                return true;
                            }
                        };
                        try {
                            Boolean isSuccess = tm.callInTransaction(callable);
                            // listNotice is null once the view has been destroyed. In that case
                            // the saved rows stay in the database until the next load, and nothing
                            // on screen is touched.
                            if (isSuccess && listNotice != null) {
                                notices.clear();
                                notices = databaseHelper.getReminderDao().queryBuilder()
                                        .orderBy("ctime", false)
                                        .where().eq("dcid", classId)
                                        .query();
                                // When the dialog was shown, no adapter was installed for this
                                // load yet, so one is created here. Otherwise the adapter
                                // installed from the cache only needs notifying.
                                if (localShowLoading) {
                                    adapter = new MyAdapter();
                                    listNotice.setAdapter(adapter);
                                    loadingHelper.setMessage("加载成功");
                                    loadingHelper.showMessage();
                                    loadingHelper.dismiss();
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } catch (SQLException e) {
                            if (localShowLoading) {
                                loadingHelper.setMessage("加载失败");
                                loadingHelper.showMessage();
                                loadingHelper.dismiss();
                            }
                            Log.w("YKF", "事务保存异常");
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    if (localShowLoading) {
                        loadingHelper.setMessage("加载失败");
                        loadingHelper.showMessage();
                        loadingHelper.dismiss();
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable throwable) {
                if (localShowLoading) {
                    loadingHelper.setMessage("加载失败");
                    loadingHelper.showMessage();
                    loadingHelper.dismiss();
                }
            }
        });

        // Runs right after the request is sent, not after its reply. The listener reads notices
        // when a row is tapped, so it uses whatever list is current at that moment.
        bindItemClick();
    }

    /**
     * Asks for up to pageSize rows older than the oldest cached row of each type. It saves them
     * without the member and version handling of loadNotices, then redraws. No dialog is shown.
     */
    private void loadMoreNotices() {
        String informTime = null, trendsTime = null, hwTime = null;

        String voteTime = null;
        try {
            //查询各类别通知中，创建时间最小的通知时间
            Notice tempNotice1 = databaseHelper.getReminderDao().queryBuilder()
                    .orderBy("ctime", true)
                    .where().eq("dcid", classId)
                    .and().eq("type", 1)
                    .queryForFirst();
            if (tempNotice1 != null) {
                informTime = tempNotice1.getCtime();
            }
            Notice tempNotice2 = databaseHelper.getReminderDao().queryBuilder()
                    .orderBy("ctime", true)
                    .where().eq("dcid", classId)
                    .and().eq("type", 2)
                    .queryForFirst();
            if (tempNotice2 != null) {
                trendsTime = tempNotice2.getCtime();
            }
            Notice tempNotice3 = databaseHelper.getReminderDao().queryBuilder()
                    .orderBy("ctime", true)
                    .where().eq("dcid", classId)
                    .and().eq("type", 3)
                    .queryForFirst();
            if (tempNotice3 != null) {
                hwTime = tempNotice3.getCtime();
            }
            Notice tempNotice4 = databaseHelper.getReminderDao().queryBuilder()
                    .orderBy("ctime", true)
                    .where().eq("dcid", classId)
                    .and().eq("type", 4)
                    .queryForFirst();
            if (tempNotice4 != null) {
                voteTime = tempNotice4.getCtime();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Uses a separate endpoint from loadNotices and sends a count instead of version numbers,
        // so it only pages back through history.
        String url = Constants.BASE_URL + "noticeAction_upAllNotice.action";
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("duid", PrefUtils.getLong(context, "duid"));
        params.put("dcid", classId);
        params.put("count", pageSize);
        params.put("informTime", informTime);
        params.put("trendsTime", trendsTime);
        params.put("hwTime", hwTime);
        params.put("voteTime", voteTime);
        httpClient.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseString));
                    int s = jsonObject.getInt("s");
                    if (s == 1) {
                        final JSONArray noticeList = jsonObject.getJSONArray("noticeList");
                        // A page shorter than 10 means no older items remain. The flags are
                        // written only after the page is saved; the next pull-up then stops
                        // loading.
                        TransactionManager tm = new TransactionManager(databaseHelper.getConnectionSource());
                        Callable<Boolean> callable = new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                return saveNotices();
                            }

                            public Boolean saveNotices() throws Exception {
                                //添加通知
                                for (int i = 0; i < noticeList.length(); i++) {
                                    JSONObject tempNotice = noticeList.getJSONObject(i);
                                    long dnid = tempNotice.getLong("dnid");
                                    String title = tempNotice.getString("title");
                                    String content = tempNotice.getString("content");
                                    int type = tempNotice.getInt("type");
                                    String ctime = tempNotice.getString("ctime");
                                    long userId = tempNotice.getLong("duid");
                                    String img = tempNotice.getString("img");
                                    String video = tempNotice.getString("video");
                                    String audio = tempNotice.getString("audio");
                                    String duration = tempNotice.getString("duration");
                                    int opposition = tempNotice.getInt("opposition");
                                    int known = tempNotice.getInt("known");
                                    int doubt = tempNotice.getInt("doubt");
                                    int praise = tempNotice.getInt("praise");
                                    String subject = tempNotice.getString("subject");
                                    String options = tempNotice.getString("options");
                                    int choise = tempNotice.getInt("choise");
                                    String etime = tempNotice.getString("etime");
                                    String hwtime = tempNotice.getString("hwtime");
                                    int flag = tempNotice.getInt("flag");
                                    String dcuid = tempNotice.getString("dcuids");
                                    Notice notice = new Notice(
                                            dnid,
                                            title,
                                            content,
                                            type,
                                            ctime,
                                            userId,
                                            classId,
                                            img,
                                            video,
                                            audio,
                                            duration,
                                            opposition,
                                            known,
                                            doubt,
                                            praise,
                                            subject,
                                            options,
                                            choise,
                                            etime,
                                            hwtime,
                                            flag,
                                            dcuid
                                    );
                                    databaseHelper.getReminderDao().createOrUpdate(notice);
                                }
                                return true;
                            }
                        };
                        try {
                            Boolean isSuccess = tm.callInTransaction(callable);
                            if (isSuccess) {
                                // A failed flag write is only logged. The saved rows are still
                                // reloaded and shown, and the next pull-up requests another page.
                                if (noticeList.length() < 10) {
                                    NoticeSetting noticeSetting = new NoticeSetting(
                                            classId,
                                            true,
                                            true,
                                            true,
                                            true,
                                            true,
                                            true
                                    );
                                    try {
                                        databaseHelper.getAttachmentDao().createOrUpdate(noticeSetting);
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                }
                                notices.clear();
                                notices = databaseHelper.getReminderDao().queryBuilder()
                                        .orderBy("ctime", false)
                                        .where().eq("dcid", classId)
                                        .query();
                                // adapter can still be null here if the first load showed its
                                // dialog and has not replied yet. In that case one is created
                                // instead of notified.
                                if (adapter == null) {
                                    adapter = new MyAdapter();
                                    listNotice.setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } catch (SQLException e) {
                            Log.w("YKF", "事务保存异常");
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable throwable) {

            }
        });
    }

    /**
     * Replaces the row click listener each time it runs. Each branch looks up the tapped row in
     * notices by position and picks a screen by type and isAdmin. Type 4 first asks the server for
     * the poll's state.
     */
    private void bindItemClick() {
        listNotice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes notices directly. This matches the rows on screen because the
                // adapter's getCount and getItem read the same field.
                int type = notices.get(position).getType();
                if (type == 1) {
                    if (isAdmin > 0) {
                        Intent intent = new Intent(context, NoticeDetailsAddActivity.class);
                        intent.putExtra("dcid", classId);
                        intent.putExtra("dnid", notices.get(position).getId());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, NoticeDetailsMemberAddActivity.class);
                        intent.putExtra("dcid", classId);
                        intent.putExtra("dnid", notices.get(position).getId());
                        startActivity(intent);
                    }
                } else if (type == 2) {
                    Intent intent = new Intent(context, DynamicActivity.class);
                    intent.putExtra("dcid", classId);
                    intent.putExtra("isadmin", isAdmin);
                    intent.putExtra("dnid", notices.get(position).getId());
                    startActivity(intent);
                } else if (type == 3) {
                    // While a submission is still running, homework rows open nothing.
                    if (submitReady) {
                        long dnid = notices.get(position).getId();
                        if (isAdmin > 0) {
                            Intent intent = new Intent(context, HomeworkDetailsActivity.class);
                            intent.putExtra("dcid", classId);
                            intent.putExtra("dnid", dnid);
                            startActivity(intent);
                        } else {
                            // Saved so onActivityResult can submit to the right notice. Only this
                            // member path is started for a result.
                            clickedPosition = position;
                            clickedDnid = dnid;
                            Intent intent = new Intent(context, HomeworkDetailsNormalActivity.class);
                            intent.putExtra("dnid", dnid);
                            intent.putExtra("dcid", classId);
                            startActivityForResult(intent, 0);
                        }
                    } else {
                        Toast.makeText(context, "正在提交作业请稍后查看", Toast.LENGTH_SHORT).show();
                    }
                } else if (type == 4) {
                    // Opens the voting screen only when the poll's state is 0, its yread is 0 and
                    // the user is a member (isAdmin 0). Admins, the -1 default, and polls with any
                    // other state or yread go to the details screen.
                    final long dnid = notices.get(position).getId();
                    //查询投票的详细信息
                    String url = Constants.BASE_URL + "noticeAction_searchPollDetail.action";
                    AsyncHttpClient httpClient = new AsyncHttpClient();
                    RequestParams params = new RequestParams();
                    params.put("dcid", classId);
                    params.put("dnid", dnid);
                    params.put("duid", PrefUtils.getLong(context, "duid"));
                    httpClient.post(url, params, new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseString) {
                            try {
                                JSONObject jsonObject = new JSONObject(new String(responseString));
                                int s = jsonObject.getInt("s");
                                if (s == 1) {
                                    JSONObject poll = jsonObject.getJSONObject("poll");
                                    int state = poll.getInt("state");
                                    int yread = poll.getInt("yread");
                                    if (state == 0 && yread == 0 && isAdmin == 0) {
                                        Intent intent = new Intent(context, VotePollActivity.class);
                                        intent.putExtra("dcid", classId);
                                        intent.putExtra("dnid", dnid);
                                        startActivityForResult(intent, 0);
                                    } else {
                                        Intent intent = new Intent(context, VoteDetailsActivity.class);
                                        intent.putExtra("dcid", classId);
                                        intent.putExtra("dnid", dnid);
                                        intent.putExtra("isadmin", isAdmin);
                                        startActivity(intent);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable throwable) {
                            // Any transport or HTTP failure shows the network-failure toast. A
                            // malformed body is only logged.
                            Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Dispatches on resultCode. requestCode is not checked because every launch here passes 0. Any
     * other result code, including a cancel, does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == requestCodeRefresh) {
            loadNotices(1);
        } else if (resultCode == requestCodeSubmit) {
            // This branch needs a non-null data intent. The returned intent supplies the text and
            // the image, video and video-time lists that are passed to the service.
            Bundle bundle;
            Intent intent2 = new Intent(context, HomeworkSubmitService.class);
            bundle = new Bundle();
            // The notice id is the one recorded when the homework was opened.
            bundle.putLong("dnid", clickedDnid);
            bundle.putString("content", data.getStringExtra("content"));
            bundle.putStringArrayList("imagePaths", data.getStringArrayListExtra("imagePaths"));
            bundle.putStringArrayList("videoPaths", data.getStringArrayListExtra("videoPaths"));
            bundle.putStringArrayList("videoTimes", data.getStringArrayListExtra("videoTimes"));
            intent2.putExtras(bundle);
            // Starting the service does not wait for the upload. submitReady stays false until a
            // "setSubmit" broadcast reaches NoticeReceiver.
            getActivity().startService(intent2);
            submitReady = false;
        }
    }

    /**
     * Reads the notices field on every call, so it follows each list that replaces the field after
     * a reload without being rebuilt.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return notices.size();
        }

        @Override
        public Object getItem(int position) {
            return notices.get(position);
        }

        /**
         * Returns the position, not the notice id. The click listener also reaches rows by
         * position.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled row keeps its holder in its tag. The row may last have shown another
            // type, so every branch below sets the visibility of each part it uses.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_notice_all, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Notice notice = notices.get(position);
            holder.textNoticeTime.setText(notice.getCtime());
            // One database query per drawn row finds the poster within this class. Ordering by
            // isdeleted ascending puts a non-deleted record first when both exist. With no member
            // found, the name is empty, the badge is hidden and a null image is requested.
            long userId = notice.getUserId();
            Member member = null;
            try {
                member = databaseHelper.getTaskDao().queryBuilder().orderBy("isdeleted", true)
                        .where().eq("duid", userId)
                        .and().eq("dcid", classId)
                        .queryForFirst();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            Picasso.with(context)
                    .load(member != null ? member.getHeadImage() : null)
                    .resize(avatarSize, avatarSize)
                    .centerCrop()
                    .transform(new CircleTransform())
                    .into(holder.imgHead);
            // Type 0, or no member, hides the badge. Type 1 shows "管理员" (administrator) on the
            // green shape. Any other type shows "所有者" (owner) on the default shape.
            int memberType = member != null ? member.getType() : 0;
            if (memberType == 0) {
                holder.textIfCreator.setVisibility(View.GONE);
            } else if (memberType == 1) {
                holder.textIfCreator.setVisibility(View.VISIBLE);
                holder.textIfCreator.setText("管理员");
                holder.textIfCreator.setBackground(getResources().getDrawable(R.drawable.shape_corner_green));
            } else {
                holder.textIfCreator.setVisibility(View.VISIBLE);
                holder.textIfCreator.setText("所有者");
                holder.textIfCreator.setBackground(getResources().getDrawable(R.drawable.shape_corner));
            }
            holder.textName.setText(member != null ? member.getUserName() : "");
            int noticeType = notice.getType();
            //动态展示
            if (noticeType == 2) {
                holder.textTitle.setVisibility(View.GONE);
                holder.gridNotice.setVisibility(View.VISIBLE);
                ArrayList<com.lzy.ninegrid.ImageInfo> imageInfo = new ArrayList<>();
                String img = notice.getImg();
                String video = notice.getVideo();
                if (video != null && !"".equals(video)) {
                    holder.relVideo.setVisibility(View.VISIBLE);
                    holder.gridNotice.setVisibility(View.GONE);
                    Glide.with(context)
                            .load(img)
                            .placeholder(R.mipmap.default_error)
                            .error(R.mipmap.default_error)
                            .centerCrop()
                            .crossFade()
                            .into(holder.imgVideo);
                    //视频点击监听
                    holder.relVideo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, DynamicActivity.class);
                            intent.putExtra("dcid", classId);
                            intent.putExtra("isadmin", isAdmin);
                            intent.putExtra("dnid", notice.getId());
                            startActivity(intent);
                        }
                    });
                } else {
                    holder.relVideo.setVisibility(View.GONE);
                    holder.gridNotice.setVisibility(View.VISIBLE);
                    ArrayList<com.lzy.ninegrid.ImageInfo> gridLayout = new ArrayList<>();
                    // Example: "a.jpg,b.jpg" makes two grid entries, each using its URL as both
                    // thumbnail and full image. An empty string makes none. img must be non-null
                    // on this path.
                    if (img.length() > 0) {
                        String[] imgs = img.split(",");
                        for (int i = 0; i < imgs.length; i++) {
                            com.lzy.ninegrid.ImageInfo imageInfo1 = new com.lzy.ninegrid.ImageInfo();
                            imageInfo1.setThumbnailUrl(imgs[i]);
                            imageInfo1.setBigImageUrl(imgs[i]);
                            gridLayout.add(imageInfo1);
                        }
                    }
                    // The row position is passed so that a tap on any image opens this row's
                    // update.
                    holder.gridNotice.setAdapter(new ImageGridAdapter(context, gridLayout, position));
                }
                holder.imgType.setVisibility(View.GONE);
                holder.textType.setText("班级动态");
                holder.linNoticeFeedback.setVisibility(View.GONE);
                String content = notice.getContent();
                if (content != null && !"".equals(content)) {
                    String subContent = "";
                    // Preview rule shared by types 1 to 3: text longer than 15 characters is cut
                    // to its first 15 plus "...". A 20-character text shows 15 characters and the
                    // dots, and a 15-character text shows whole. In this branch, empty or null
                    // content also hides the line.
                    if (content.length() > 15) {
                        subContent = content.substring(0, 15) + "...";
                    } else {
                        subContent = content;
                    }
                    holder.textContent.setVisibility(View.VISIBLE);
                    holder.textContent.setText(subContent);
                } else {
                    holder.textContent.setVisibility(View.GONE);
                }
                holder.listOption.setVisibility(View.GONE);
            } else if (noticeType == 1) {
                holder.textType.setText("班级通知");
                holder.imgType.setBackground(getResources().getDrawable(R.drawable.icon_notice_details));
                holder.linNoticeFeedback.setVisibility(View.VISIBLE);
                String content = notice.getContent();
                String subContent = "";
                // Unlike the update branch, this one expects content to be non-null.
                if (content.length() > 15) {
                    subContent = content.substring(0, 15) + "...";
                } else {
                    subContent = content;
                }
                holder.textContent.setVisibility(View.VISIBLE);
                holder.textContent.setText(subContent);
                holder.listOption.setVisibility(View.GONE);
                int opposition = notice.getOpposition();
                // Each feedback counter (oppose, doubt, know, agree) is shown only when it is
                // above zero. A notice with no feedback shows the bar with no counters in it.
                if (opposition > 0) {
                    holder.linOpposeCount.setVisibility(View.VISIBLE);
                    holder.textOpposeCount.setText(String.valueOf(opposition));
                } else {
                    holder.linOpposeCount.setVisibility(View.GONE);
                }
                int doubt = notice.getDoubt();
                if (doubt > 0) {
                    holder.linDoubtCount.setVisibility(View.VISIBLE);
                    holder.textDoubtCount.setText(String.valueOf(doubt));
                } else {
                    holder.linDoubtCount.setVisibility(View.GONE);
                }
                int known = notice.getKnown();
                if (known > 0) {
                    holder.linKnowCount.setVisibility(View.VISIBLE);
                    holder.textKnowCount.setText(String.valueOf(known));
                } else {
                    holder.linKnowCount.setVisibility(View.GONE);
                }
                int praise = notice.getPraise();
                if (praise > 0) {
                    holder.linAgreeCount.setVisibility(View.VISIBLE);
                    holder.textAgreeCount.setText(String.valueOf(praise));
                } else {
                    holder.linAgreeCount.setVisibility(View.GONE);
                }
                holder.textTitle.setVisibility(View.VISIBLE);
                holder.gridNotice.setVisibility(View.GONE);
                holder.relVideo.setVisibility(View.GONE);
                holder.textTitle.setText(notice.getTitle());
                holder.imgType.setVisibility(View.VISIBLE);
            } else if (noticeType == 3) {
                holder.textType.setText("班级作业");
                holder.imgType.setBackground(getResources().getDrawable(R.drawable.icon_homework_details));
                holder.linNoticeFeedback.setVisibility(View.GONE);
                String content = notice.getContent();
                String subContent = "";
                if (content.length() > 15) {
                    subContent = content.substring(0, 15) + "...";
                } else {
                    subContent = content;
                }
                holder.textContent.setVisibility(View.VISIBLE);
                holder.textContent.setText(subContent);
                holder.listOption.setVisibility(View.GONE);
                holder.textTitle.setVisibility(View.VISIBLE);
                // The title is hwtime and the subject, separated by a space and followed by the
                // fixed "作业" (homework) suffix.
                holder.textTitle.setText(notice.getHwtime() + " " + notice.getSubject() + "作业");
                holder.gridNotice.setVisibility(View.GONE);
                holder.relVideo.setVisibility(View.GONE);
                holder.imgType.setVisibility(View.VISIBLE);
            } else {
                holder.textType.setText("班级投票");
                holder.imgType.setBackground(getResources().getDrawable(R.drawable.icon_vote_details));
                holder.linNoticeFeedback.setVisibility(View.GONE);
                holder.textContent.setVisibility(View.GONE);
                holder.listOption.setVisibility(View.VISIBLE);
                String options = notice.getOptions();
                // Options are stored joined by "##,". Example: "A##,B##,C" splits into A, B and C,
                // and OptionAdapter lists only A and B.
                String[] option = options.split("##,");
                OptionAdapter optionAdapter = new OptionAdapter(option);
                holder.listOption.setAdapter(optionAdapter);
                // Tapping an option does not cast a vote. It runs the same poll lookup as tapping
                // the row, using the captured row position and ignoring which option was hit.
                holder.listOption.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                        // position is the row index captured when the row was drawn. position1 is
                        // the option index and is not used.
                        final long dnid = notices.get(position).getId();
                        //查询投票的详细信息
                        String url = Constants.BASE_URL + "noticeAction_searchPollDetail.action";
                        AsyncHttpClient httpClient = new AsyncHttpClient();
                        RequestParams params = new RequestParams();
                        params.put("dcid", classId);
                        params.put("dnid", dnid);
                        params.put("duid", PrefUtils.getLong(context, "duid"));
                        httpClient.post(url, params, new AsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseString) {
                                try {
                                    JSONObject jsonObject = new JSONObject(new String(responseString));
                                    int s = jsonObject.getInt("s");
                                    if (s == 1) {
                                        JSONObject poll = jsonObject.getJSONObject("poll");
                                        int state = poll.getInt("state");
                                        int yread = poll.getInt("yread");
                                        if (state == 0 && yread == 0 && isAdmin == 0) {
                                            Intent intent = new Intent(context, VotePollActivity.class);
                                            intent.putExtra("dcid", classId);
                                            intent.putExtra("dnid", dnid);
                                            startActivityForResult(intent, 0);
                                        } else {
                                            Intent intent = new Intent(context, VoteDetailsActivity.class);
                                            intent.putExtra("dcid", classId);
                                            intent.putExtra("dnid", dnid);
                                            intent.putExtra("isadmin", isAdmin);
                                            startActivity(intent);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable throwable) {
                                Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
                holder.textTitle.setVisibility(View.VISIBLE);
                holder.gridNotice.setVisibility(View.GONE);
                holder.relVideo.setVisibility(View.GONE);
                holder.textTitle.setText(notice.getTitle());
                holder.imgType.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        /**
         * ButterKnife.bind fills these fields through the matching ViewBinding class, so every id
         * here must exist in item_notice_all.
         */
        class ViewHolder {
            @BindView(R.id.text_notice_time)
            TextView textNoticeTime;
            @BindView(R.id.img_head)
            ImageView imgHead;
            @BindView(R.id.text_ifCreator)
            TextView textIfCreator;
            @BindView(R.id.text_name)
            TextView textName;
            @BindView(R.id.text_title)
            TextView textTitle;
            @BindView(R.id.grid_notice)
            NineGridView gridNotice;
            @BindView(R.id.text_content)
            TextView textContent;
            @BindView(R.id.list_option)
            CustomListView listOption;
            @BindView(R.id.img_type)
            ImageView imgType;
            @BindView(R.id.text_type)
            TextView textType;
            @BindView(R.id.text_oppose_count)
            TextView textOpposeCount;
            @BindView(R.id.text_doubt_count)
            TextView textDoubtCount;
            @BindView(R.id.text_know_count)
            TextView textKnowCount;
            @BindView(R.id.text_agree_count)
            TextView textAgreeCount;
            @BindView(R.id.lin_notice_feedback)
            LinearLayout linNoticeFeedback;
            @BindView(R.id.lin_oppose_count)
            LinearLayout linOpposeCount;
            @BindView(R.id.lin_doubt_count)
            LinearLayout linDoubtCount;
            @BindView(R.id.lin_know_count)
            LinearLayout linKnowCount;
            @BindView(R.id.lin_agree_count)
            LinearLayout linAgreeCount;
            @BindView(R.id.rel_video)
            RelativeLayout relVideo;
            @BindView(R.id.img_video)
            ImageView imgVideo;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }

    /**
     * Ties one nine-grid to one list row. position is captured when the row is drawn and read from
     * notices on each tap, so a tap on any image opens that row's update in DynamicActivity,
     * whatever image index was hit.
     */
    private class ImageGridAdapter extends com.lzy.ninegrid.NineGridViewAdapter {
        private int position;

        public ImageGridAdapter(Context context, List<com.lzy.ninegrid.ImageInfo> list, int position) {
            super(context, list);
            this.position = position;
        }

        @Override
        protected void onImageItemClick(Context context, NineGridView nineGrid, int index, List<com.lzy.ninegrid.ImageInfo> list) {
            Intent intent = new Intent(context, DynamicActivity.class);
            intent.putExtra("dcid", classId);
            intent.putExtra("isadmin", isAdmin);
            intent.putExtra("dnid", notices.get(position).getId());
            startActivity(intent);
        }
    }

    /**
     * Preview list of a vote's options, shown inside its row. It only shows text; selecting an
     * option is handled by the row's option click listener.
     */
    private class OptionAdapter extends BaseAdapter {
        private String[] options;
        private LayoutInflater inflater;

        public OptionAdapter(String[] options) {
            this.options = options;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Lists at most two options: 1 option gives 1 row and 5 options give 2. Splitting a
            // string with no "##," gives one option, so an empty string still shows one blank row.
            return options.length < 2 ? options.length : 2;
        }

        @Override
        public Object getItem(int position) {
            return options[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OptionHolder holder = null;
            if (convertView == null) {
                holder = new OptionHolder();
                convertView = inflater.inflate(R.layout.item_poll_list, parent, false);
                holder.optionText = (TextView) convertView.findViewById(R.id.text_vote_option);
                holder.optionIcon = (ImageView) convertView.findViewById(R.id.img_select);
                convertView.setTag(holder);
            } else {
                holder = (OptionHolder) convertView.getTag();
            }
            holder.optionText.setText(options[position]);
            return convertView;
        }

        class OptionHolder {
            TextView optionText;
            ImageView optionIcon;
        }
    }

    /**
     * Receives the "setSubmit" action from the filter set up in onCreateView and lifts the
     * homework block. It runs on the main thread, the same thread on which the click listener
     * reads submitReady.
     */
    public class NoticeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            submitReady = true;
        }
    }

    /**
     * Unbinding sets the bound views to null, which the null checks in delayed and network
     * callbacks rely on. The receiver is removed from the activity it was registered on.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        getActivity().unregisterReceiver(noticeReceiver);
    }

    /**
     * Opens the publish or view menu for this class. Its result comes back through
     * onActivityResult, where result code 80 reloads the list.
     */
    @OnClick(R.id.button_release)
    public void onViewClicked() {
        Intent intent = new Intent(context, NoticeMenuActivity.class);
        intent.putExtra("isadmin", isAdmin);
        intent.putExtra("dcid", classId);
        intent.putExtra("theName", theName);
        startActivityForResult(intent, 0);
    }

}
