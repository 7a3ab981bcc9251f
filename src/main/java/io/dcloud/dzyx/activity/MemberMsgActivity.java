/*
 * Shows one class member's profile, filled from intent extras (name, account, avatar URL, ids,
 * role flags), then asks the server for the member's work time and the class's current admin
 * count. The role extras decide which operation rows are visible. The promote, demote and remove
 * actions each post to the server, and on success they mirror the result into the local Member row
 * found by duid and dcid. Promote and demote set stateChanged, which both back paths turn into
 * result code 1 with a "state" extra so the caller can refresh. Calling and chatting hand off to
 * the system dialer and a RongIM private conversation.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.entity.Member;
import io.dcloud.dzyx.db.DzyxDatabaseHelper;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CircleTransform;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.Constants;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.sql.SQLException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its views are bound by MemberMsgActivity_ViewBinding, and all five clickable ids land in
 * onViewClicked.
 */
public class MemberMsgActivity extends AppCompatActivity {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.img_member_head)
    ImageView imgMemberHead;
    @BindView(R.id.text_member_name)
    TextView textMemberName;
    @BindView(R.id.text_member_phone)
    TextView textMemberPhone;
    @BindView(R.id.lin_member_operation)
    LinearLayout linMemberOperation;
    @BindView(R.id.text_member_time)
    TextView textMemberTime;
    @BindView(R.id.lin_member_time)
    RelativeLayout linMemberTime;
    @BindView(R.id.lin_member_button)
    LinearLayout linMemberButton;
    @BindView(R.id.text_member_manager)
    TextView textMemberManager;
    @BindView(R.id.text_member_managerdel)
    TextView textMemberManagerdel;
    @BindView(R.id.lin_member_delete)
    LinearLayout linMemberDelete;

    /**
     * Holds the application context, which is used for Picasso, toasts, the database helper and
     * inflating the popup layout.
     */
    private Context context;
    /**
     * Replaced each time showRemoveDialog runs, and dismissed by either dialog button.
     */
    private PopupWindow popupWindow;
    // 本地数据库
    private DzyxDatabaseHelper dbHelper;

    /**
     * Pixel edge of the square avatar, used as Picasso's resize target before the circle crop.
     */
    private int avatarSize;
    /**
     * Copied from the "account" extra, so it is null when that extra is absent; the call button
     * checks this.
     */
    private String phone;   //电话号码

    private boolean isCreator;  //是否为班级创建者
    /**
     * Read from the "isadmin" extra, defaulting to -1; 0 leads to the promote button and a value
     * above 0 leads to the demote button and the time row.
     */
    private int adminLevel;     //用户的管理员等级
    /**
     * Set only by the loadMemberDetail response, so until that arrives (or if it fails) the
     * five-admin check compares against 0.
     */
    private int adminNum;       //班内管理员数目


    /**
     * Set true after a successful promote or demote; read by the toolbar back click and
     * onBackPressed.
     */
    private boolean stateChanged;   //成员状态有所改变

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_msg);
        // Binding must come before initView, which touches every bound view.
        ButterKnife.bind(this);
        context = getApplicationContext();
        // Keeps the soft keyboard from popping up when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        ActivityStack.getInstance().addActivity("MemberMsg", this);

        initView();

        // 请求成员的详细信息
        loadMemberDetail();
    }

    private void initView() {
        // Singleton helper shared by the three success callbacks that update the local Member row.
        dbHelper = DzyxDatabaseHelper.getInstance(context);
        stateChanged = false;
        adminNum = 0;

        avatarSize = getResources().getDimensionPixelSize(R.dimen.user_profile_size);
        toolbar.setTitle("");
        toolbarTitle.setText("个人资料");
        setSupportActionBar(toolbar);

        // The back button layout is inflated without a parent and captured as a drawable to serve
        // as the toolbar's navigation icon.
        LinearLayout back = (LinearLayout) getLayoutInflater().inflate(R.layout.button_back, null).findViewById(R.id.lin_back);
        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(back, MemberMsgActivity.this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A result is set only when something changed; otherwise finish() leaves the
                // default cancelled result.
                if (stateChanged) {
                    Intent intent = new Intent();
                    intent.putExtra("state", true);
                    setResult(1, intent);
                }
                finish();
            }
        });

        // Role resolution, for example: creator with level 0 shows the operation and delete rows
        // with promote; creator with level 2 also swaps promote for demote; creator with level -1
        // shows neither row.
        isCreator = getIntent().getBooleanExtra("isCreator", false);
        adminLevel = getIntent().getIntExtra("isadmin", -1);
        boolean isMember = getIntent().getBooleanExtra("admin", false);
        if (isCreator) {
            if (adminLevel == 0) {
                linMemberOperation.setVisibility(View.VISIBLE);
                linMemberDelete.setVisibility(View.VISIBLE);
            } else if (adminLevel > 0) {
                linMemberOperation.setVisibility(View.VISIBLE);
                linMemberDelete.setVisibility(View.VISIBLE);
                textMemberManager.setVisibility(View.GONE);
                textMemberManagerdel.setVisibility(View.VISIBLE);
            }
        } else {
            // A non-creator sees the remove row only when the "admin" extra is true and the
            // member's level is 0.
            if (isMember && adminLevel == 0) {
                linMemberDelete.setVisibility(View.VISIBLE);
            }
        }
        // The work-time row is shown only for members who are already admins.
        if (adminLevel > 0)
            linMemberTime.setVisibility(View.VISIBLE);

        textMemberName.setText(getIntent().getStringExtra("username"));
        textMemberPhone.setText(getIntent().getStringExtra("account"));
        phone = getIntent().getStringExtra("account");

        // Loads the avatar URL, resizes it to avatarSize by avatarSize, center-crops it and clips
        // it to a circle before setting it.
        Picasso.with(context)
                .load(getIntent().getStringExtra("headimg"))
                .resize(avatarSize, avatarSize)
                .centerCrop()
                .transform(new CircleTransform())
                .into(imgMemberHead);
    }

    @Override
    public void onBackPressed() {
        // Same result rule as the toolbar back click, so both exits report changes the same way.
        if (stateChanged) {
            Intent intent = new Intent();
            intent.putExtra("state", true);
            setResult(1, intent);
        }
        super.onBackPressed();
    }

    //请求成员的详细信息
    private void loadMemberDetail() {
        String noticeUrl = Constants.BASE_URL + "noticeAction_dealMember.action";
        AsyncHttpClient noticeClient = new AsyncHttpClient();
        RequestParams noticeParams = new RequestParams();
        // Missing extras are sent as 0.
        noticeParams.put("muid", getIntent().getLongExtra("muid", 0));
        noticeParams.put("dcid", getIntent().getLongExtra("dcid", 0));
        // loopj delivers these callbacks on the thread that created the handler, here the main
        // thread, so the views can be updated directly.
        noticeClient.post(noticeUrl, noticeParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject object = new JSONObject(new String(responseBody));
                    // adminNum is read before "info", so if "info" or "workTime" is missing the
                    // count is still kept and only the time text stays unchanged.
                    adminNum = object.getInt("adminNum");
                    JSONObject result = object.getJSONObject("info");
                    textMemberTime.setText(result.getString("workTime"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure only a toast is shown, and adminNum stays 0.
                Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @OnClick({R.id.text_member_manager, R.id.text_member_managerdel, R.id.text_member_delete,
            R.id.button_member_tel, R.id.button_member_msg})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.text_member_manager:  //添加成员为管理员
                // Limit of five admins based on the server count, for example adminNum 5 gives a
                // toast and sends no request.
                if (adminNum < 5) {
                    long dcid = getIntent().getLongExtra("dcid", 0);
                    // final so the response callback can use it in the local database query.
                    final long muid = getIntent().getLongExtra("muid", 0);
                    String addadminUrl = Constants.BASE_URL + "classAction_addAdmin.action";
                    AsyncHttpClient addadminClient = new AsyncHttpClient();
                    RequestParams addadminParams = new RequestParams();
                    addadminParams.put("dcid", dcid);
                    // For this action the member id is sent under the key "duid".
                    addadminParams.put("duid", muid);
                    addadminClient.post(addadminUrl, addadminParams, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                JSONObject object = new JSONObject(new String(responseBody));
                                int status = object.getInt("s");
                                // Only "s" equal to 1 counts as success; any other value changes
                                // nothing and shows no message.
                                if (status == 1) {
                                    // Swaps promote for demote and shows the time row, matching
                                    // what initView shows for adminLevel above 0.
                                    textMemberManager.setVisibility(View.GONE);
                                    textMemberManagerdel.setVisibility(View.VISIBLE);
                                    linMemberTime.setVisibility(View.VISIBLE);
                                    stateChanged = true;
                                    // 本地数据库中对应群成员标记为管理者
                                    Member member = dbHelper.getTaskDao().queryBuilder()
                                            .where().eq("duid", muid).and().eq("dcid", dcid)
                                            .queryForFirst();
                                    // The member may have no local row; type 1 marks it as an
                                    // admin in the local copy only.
                                    if (member != null) {
                                        member.setType(1);
                                        dbHelper.getTaskDao().update(member);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Toast.makeText(context, "管理员已有5位", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.text_member_managerdel:   //取消管理者
                long dcid = getIntent().getLongExtra("dcid", 0);
                final long muid = getIntent().getLongExtra("muid", 0);
                String deladminUrl = Constants.BASE_URL + "classAction_deleteAdmin.action";
                AsyncHttpClient deladminClient = new AsyncHttpClient();
                RequestParams deladminParams = new RequestParams();
                deladminParams.put("dcid", dcid);
                // Demotion sends the single member id under the key "delList".
                deladminParams.put("delList", muid);
                deladminClient.post(deladminUrl, deladminParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            JSONObject object = new JSONObject(new String(responseBody));
                            int status = object.getInt("s");
                            if (status == 1) {
                                // Restores the non-admin layout: promote shown, demote and time
                                // row hidden.
                                textMemberManager.setVisibility(View.VISIBLE);
                                textMemberManagerdel.setVisibility(View.GONE);
                                linMemberTime.setVisibility(View.GONE);
                                stateChanged = true;
                                // 本地数据库中对应群成员取消管理者标记
                                Member member = dbHelper.getTaskDao().queryBuilder()
                                        .where().eq("duid", muid).and().eq("dcid", dcid)
                                        .queryForFirst();
                                if (member != null) {
                                    // Type 0 clears the admin mark in the local row.
                                    member.setType(0);
                                    dbHelper.getTaskDao().update(member);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case R.id.text_member_delete:   //移除班级成员
                // Removal asks for confirmation first; the request is sent from the dialog's
                // confirm button.
                showRemoveDialog();
                break;

            case R.id.button_member_tel:    //拨打电话
                // A null or empty phone makes the button do nothing.
                if (phone != null && !"".equals(phone))
                    a(phone);
                break;
            case R.id.button_member_msg:    //聊天
                // The muid is the target id of the private conversation and the username is its
                // title.
                RongIM.getInstance().startConversation(this, Conversation.ConversationType.PRIVATE,
                        String.valueOf(getIntent().getLongExtra("muid", 0)), getIntent().getStringExtra("username"));
                break;
        }
    }

    //移除班级成员的提示框
    private void showRemoveDialog() {
        // Reuses a generic title, message and two-button layout, filling its texts here.
        View parent = LayoutInflater.from(context).inflate(R.layout.popupwindow_select, null);
        TextView title = (TextView) parent.findViewById(R.id.select_title);
        TextView message = (TextView) parent.findViewById(R.id.select_message);
        TextView cancel = (TextView) parent.findViewById(R.id.text_cancle);
        TextView ascertain = (TextView) parent.findViewById(R.id.text_ascertain);

        title.setText("移除班级成员");
        // The message uses the name currently shown on screen.
        message.setText("是否将" + textMemberName.getText() + "移除班级？");
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        ascertain.setText("确定");
        ascertain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                // Dismissing first triggers the dismiss listener, which restores the window alpha
                // before the request starts.
                popupWindow.dismiss();
                final long dcid = getIntent().getLongExtra("dcid", 0);
                final long muid = getIntent().getLongExtra("muid", 0);
                String url = Constants.BASE_URL + "noticeAction_deleteClassUserNew.action";
                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = new RequestParams();
                // Reads the same extras again, so these values equal dcid and muid above.
                params.put("dcid", getIntent().getLongExtra("dcid", 0));
                params.put("duid", getIntent().getLongExtra("muid", 0));
                client.post(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            JSONObject object = new JSONObject(new String(responseBody));
                            int s = object.getInt("s");
                            // On success the local row is flagged deleted rather than removed, and
                            // the screen reports result 1 and closes whatever stateChanged holds.
                            if (s == 1) {
                                // 在本地数据库中将群成员标记为已移除
                                Member member = dbHelper.getTaskDao().queryBuilder()
                                        .where().eq("duid", muid).and().eq("dcid", dcid)
                                        .queryForFirst();
                                if (member != null) {
                                    member.setDeleteFlag(1);
                                    dbHelper.getTaskDao().update(member);
                                }

                                Intent intent = new Intent();
                                intent.putExtra("state", true);
                                setResult(1, intent);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        // 对话框
        popupWindow = new PopupWindow(parent, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A non-null background lets the focusable popup be dismissed by touches outside it and by
        // the back key.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        // Dims the activity to 0.8 alpha while the popup is up; the dismiss listener puts it back
        // to 1.0.
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.8f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });
        // Centered on screen, using the toolbar only for its window token.
        popupWindow.showAtLocation(toolbar, Gravity.CENTER, 0, 0);
    }

    //拨打电话
    private void a(String phone) {
        // ACTION_DIAL only pre-fills the number in the dialer, so it places no call by itself; the
        // tel: URI carries the raw account string.
        Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
