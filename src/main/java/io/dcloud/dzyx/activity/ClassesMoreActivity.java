/*
 * Shows one class's profile for the "dcid" extra. It gets the data by fetching the user's whole
 * class list and searching the top, own and joined lists in that order. Once loaded, classInfo,
 * className and isadmin control the other actions: admins get the manage row, renaming and logo
 * change, and the creator gets no quit button. Results from the rename, manage and logo screens
 * come back through onActivityResult, which updates the views, sets stateChanged or closes. The
 * quiet period is kept only in local preferences, keyed by dcid.
 */
package io.dcloud.dzyx.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lidong.photopicker.SelectModel;
import com.lidong.photopicker.intent.PhotoPickerIntent;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CircleTransform;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.Constants;
import io.dcloud.dzyx.util.PrefUtils;
import io.dcloud.dzyx.widget.TimeRangeDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级资料界面：班级头像、名称、班级号、我的班级名称，置顶、免打扰时段、班级管理、二维码和退出班级。
 * 返回时结果码 1 带回 "name"（班级名称）和 "state"（成员有变化）；退出或解散班级返回结果码 30。
 */
public class ClassesMoreActivity extends AppCompatActivity {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.img_head)
    ImageView imgHead;
    @BindView(R.id.text_classes_name)
    TextView textClassesName;
    @BindView(R.id.text_classes_id)
    TextView textClassesId;
    @BindView(R.id.text_classes_cname)
    TextView textClassesCname;
    @BindView(R.id.text_classes_time)
    TextView textClassesTime;
    @BindView(R.id.toggle_classes_tope)
    ToggleButton toggleClassesTope;
    @BindView(R.id.rel_classes_manage)
    RelativeLayout relClassesManage;
    @BindView(R.id.rel_classes_time)
    RelativeLayout relClassesTime;
    @BindView(R.id.edit_classes_name)
    ImageView editClassesName;
    @BindView(R.id.button_quit)
    Button buttonQuit;

    private Context context;
    /**
     * This is the class id from the "dcid" extra. It is 0 when the extra is absent, and findClass
     * then looks for a class with id 0.
     */
    private long dcid;
    /**
     * This is the signed-in user's id from preferences. It is sent with every request and compared
     * with the class's creator.
     */
    private long duid;
    private int avatarSize;
    /**
     * The quit confirmation popup is held in a field so that its own buttons can dismiss it.
     */
    private PopupWindow popupWindow;

    // 从班级列表取得的班级信息
    private JSONObject classInfo;
    /**
     * This stays null until loadClassInfo succeeds. It decides whether a back result is sent,
     * whether renaming is allowed and how the quit message is worded.
     */
    private String className;
    /**
     * This comes from the class's "isadmin" value. Any value above 0 counts as admin.
     */
    private int isadmin = 0;
    // 成员有变化（转让班级、管理员变动），返回时交给成员页刷新
    private boolean stateChanged = false;

    private static final int UPDATE_NAME_REQUEST_CODE = 1;
    private static final int MANAGE_REQUEST_CODE = 2;
    /**
     * Changing the logo takes two steps, the photo picker and then ClippingPageActivity, each with
     * its own request code.
     */
    private static final int PICK_LOGO_REQUEST_CODE = 3;
    private static final int CLIP_LOGO_REQUEST_CODE = 4;
    // ClassesManageActivity 的结果码：30 解散班级，50 转让班级，60 管理员变动
    private int dissolveResultCode = 30;
    private int attornResultCode = 50;
    private int managerResultCode = 60;
    // ClassMsgActivity 收到 30 后关闭
    private int closeResultCode = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classes_more);
        ButterKnife.bind(this);
        context = getApplicationContext();
        ActivityStack.getInstance().addActivity("ClassesMore", this);
        dcid = getIntent().getLongExtra("dcid", 0);
        duid = PrefUtils.getLong(context, "duid");
        initViews();
        // The request is asynchronous. Until it returns, className and classInfo stay null and the
        // admin controls stay hidden, as initViews left them.
        loadClassInfo();
    }

    private void initViews() {
        avatarSize = getResources().getDimensionPixelSize(R.dimen.user_profile_avatar_size);
        toolbar.setTitle("");
        toolbarTitle.setText("班级资料");
        setSupportActionBar(toolbar);
        LinearLayout backView = (LinearLayout) getLayoutInflater().inflate(R.layout.button_back, null).findViewById(R.id.lin_back);
        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(backView, this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar arrow also goes through setBackResult, so both ways out report the
                // same result.
                setBackResult();
                finish();
            }
        });
        // 管理功能在班级信息加载后按身份显示
        relClassesManage.setVisibility(View.GONE);
        editClassesName.setVisibility(View.GONE);
        // The key joins "quietTime" with the class id, so each class keeps its own period. For
        // example, dcid 42 reads "quietTime42".
        String quietTime = PrefUtils.getString(context, "quietTime" + dcid);
        if (quietTime != null && !"".equals(quietTime)) {
            textClassesTime.setText(quietTime);
        } else {
            textClassesTime.setText("未设置");
        }
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        setBackResult();
        super.onBackPressed();
    }

    // 班级名称已加载时才返回结果码 1，ClassMsgActivity 用 "name" 设置标题
    private void setBackResult() {
        // If the class never loaded, no result is set and the caller gets RESULT_CANCELED.
        if (className != null) {
            Intent intent = new Intent();
            intent.putExtra("name", className);
            intent.putExtra("state", stateChanged);
            setResult(1, intent);
        }
    }

    // 从我的班级列表中找到本班级
    private void loadClassInfo() {
        // There is no single-class request here. The full list for duid is fetched and searched by
        // dcid.
        String url = Constants.BASE_URL + "classAction_selectClassListNew.action";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("duid", duid);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject json = new JSONObject(new String(responseBody));
                    boolean isTop = false;
                    // Only a match in topList marks the class as pinned. The toggle's state comes
                    // solely from which list matched.
                    JSONObject found = findClass(json.getJSONArray("topList"));
                    if (found != null) {
                        isTop = true;
                    } else {
                        // joinList is searched only when ownList has no match. A match in either
                        // list shows the toggle off.
                        found = findClass(json.getJSONArray("ownList"));
                        if (found == null) {
                            found = findClass(json.getJSONArray("joinList"));
                        }
                    }
                    if (found == null) {
                        Toast.makeText(context, "班级不存在", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    showClassInfo(found, isTop);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * This is a linear scan that returns the first item whose dcid equals this class's id, or
     * null. getLong throws if an item has no dcid, which ends the whole search in loadClassInfo's
     * catch.
     */
    private JSONObject findClass(JSONArray list) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            if (item.getLong("dcid") == dcid) {
                return item;
            }
        }
        return null;
    }

    private void showClassInfo(JSONObject found, boolean isTop) throws JSONException {
        // classInfo is replaced on each load, so a reload after a transfer or admin change also
        // refreshes the data used for the QR screen.
        classInfo = found;
        className = found.getString("cname");
        // This is read again on every load, so an admin change made on the manage screen updates
        // which controls are shown.
        isadmin = found.getInt("isadmin");
        textClassesName.setText(className);
        textClassesId.setText(found.getString("classid"));
        textClassesCname.setText(found.getString("theName"));
        toggleClassesTope.setChecked(isTop);
        String clogo = found.getString("clogo");
        if (clogo != null && !"".equals(clogo)) {
            Picasso.with(this).load(clogo).resize(avatarSize, avatarSize).centerCrop()
                    .transform(new CircleTransform()).into(imgHead);
        }
        // 管理员可以修改名称、头像和管理班级；创建者不能直接退出，需转让或解散
        if (isadmin > 0) {
            relClassesManage.setVisibility(View.VISIBLE);
            editClassesName.setVisibility(View.VISIBLE);
        } else {
            relClassesManage.setVisibility(View.GONE);
            editClassesName.setVisibility(View.GONE);
        }
        // The creator's quit button is hidden. quitClass still handles the server's s == 2
        // refusal.
        if (found.getLong("creator") == duid) {
            buttonQuit.setVisibility(View.GONE);
        } else {
            buttonQuit.setVisibility(View.VISIBLE);
        }
    }

    @OnClick({R.id.img_head, R.id.toggle_classes_tope, R.id.rel_classes_manage, R.id.rel_classes_time,
            R.id.edit_classes_name, R.id.button_quit, R.id.rel_classes_code})
    public void onViewClicked(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.img_head:
                // 管理员更换班级头像
                if (isadmin > 0) {
                    PhotoPickerIntent pickIntent = new PhotoPickerIntent(context);
                    pickIntent.setSelectModel(SelectModel.SINGLE);
                    pickIntent.setShowCarema(false);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isPreview", false);
                    bundle.putBoolean("isSelectVideo", false);
                    pickIntent.putExtras(bundle);
                    startActivityForResult(pickIntent, PICK_LOGO_REQUEST_CODE);
                }
                break;
            case R.id.toggle_classes_tope:
                // 点击时开关已切换
                setTop(toggleClassesTope.isChecked());
                break;
            // This row can only be tapped while it is visible, which showClassInfo allows only for
            // admins.
            case R.id.rel_classes_manage:
                intent = new Intent(context, ClassesManageActivity.class);
                intent.putExtra("dcid", dcid);
                startActivityForResult(intent, MANAGE_REQUEST_CODE);
                break;
            case R.id.rel_classes_time:
                showQuietTimeDialog();
                break;
            case R.id.edit_classes_name:
                // The tap is ignored until the class has loaded.
                if (className == null) {
                    return;
                }
                intent = new Intent(context, ClassesUpdateNameActivity.class);
                // The label text is passed as "cname" and the current name as "name". The new name
                // comes back under "name" with result code 1.
                intent.putExtra("cname", "班级名称");
                intent.putExtra("name", className);
                intent.putExtra("dcid", dcid);
                startActivityForResult(intent, UPDATE_NAME_REQUEST_CODE);
                break;
            case R.id.button_quit:
                showQuitDialog();
                break;
            case R.id.rel_classes_code:
                // classInfo supplies the QR screen's id and logo, so this tap also waits for the
                // load.
                if (classInfo == null) {
                    return;
                }
                intent = new Intent(context, ClassesQrcodeActivity.class);
                try {
                    intent.putExtra("classid", classInfo.getString("classid"));
                    intent.putExtra("clogo", classInfo.getString("clogo"));
                    // The "cname" extra here carries theName, the user's own name in the class.
                    // The class name goes in "name".
                    intent.putExtra("cname", classInfo.getString("theName"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                intent.putExtra("name", className);
                startActivity(intent);
                break;
        }
    }

    // 置顶或取消置顶，失败时恢复开关
    private void setTop(final boolean isTop) {
        String url = Constants.BASE_URL + "classAction_setTopClass.action";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("dcid", dcid);
        params.put("duid", duid);
        // The pinned flag is sent as 1 or 0.
        params.put("isTop", isTop ? 1 : 0);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject json = new JSONObject(new String(responseBody));
                    // Any s other than 1 counts as failure, and the toggle returns to its state
                    // before the tap.
                    if (json.getInt("s") != 1) {
                        // setChecked does not fire the click listener, so reverting the toggle
                        // does not start another request.
                        toggleClassesTope.setChecked(!isTop);
                        Toast.makeText(context, "设置失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                toggleClassesTope.setChecked(!isTop);
                Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 免打扰时段只保存在本机
    private void showQuietTimeDialog() {
        // These defaults, 22:00 to 07:00, are used when no valid period is stored.
        int startHour = 22, startMinute = 0, endHour = 7, endMinute = 0;
        String quietTime = PrefUtils.getString(context, "quietTime" + dcid);
        // Only the exact HH:MM-HH:MM form is parsed, by fixed offsets 0, 3, 6 and 9. For example,
        // "23:30-06:15" gives 23, 30, 6 and 15. Anything else falls back to the defaults.
        if (quietTime != null && quietTime.matches("\\d{2}:\\d{2}-\\d{2}:\\d{2}")) {
            startHour = Integer.parseInt(quietTime.substring(0, 2));
            startMinute = Integer.parseInt(quietTime.substring(3, 5));
            endHour = Integer.parseInt(quietTime.substring(6, 8));
            endMinute = Integer.parseInt(quietTime.substring(9, 11));
        }
        TimeRangeDialog dialog = new TimeRangeDialog(this, new TimeRangeDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker startView, int startHourOfDay, int startMinuteOfHour,
                                  TimePicker endView, int endHourOfDay, int endMinuteOfHour) {
                // The period is written back in the same zero-padded form so the parser above can
                // read it next time. An end earlier than the start, as in 22:00-07:00, is stored
                // as chosen.
                String time = String.format("%02d:%02d-%02d:%02d", startHourOfDay, startMinuteOfHour,
                        endHourOfDay, endMinuteOfHour);
                // The period is stored under the same per-class key that initViews and this dialog
                // read.
                PrefUtils.putString2(context, "quietTime" + dcid, time);
                textClassesTime.setText(time);
            }
        }, startHour, startMinute, endHour, endMinute);
        dialog.setTitle("免打扰时段");
        dialog.show();
    }

    // 退出班级的提示框
    private void showQuitDialog() {
        // The window is dimmed to 0.8 alpha while the popup shows and set back to 1.0 in the
        // dismiss listener.
        View parent = LayoutInflater.from(context).inflate(R.layout.popupwindow_select, null);
        TextView title = (TextView) parent.findViewById(R.id.select_title);
        TextView message = (TextView) parent.findViewById(R.id.select_message);
        TextView cancel = (TextView) parent.findViewById(R.id.text_cancle);
        TextView ascertain = (TextView) parent.findViewById(R.id.text_ascertain);
        title.setText("退出班级");
        // A generic phrase is used when the class name has not loaded.
        message.setText("确定退出" + (className == null ? "该班级" : className) + "？");
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        ascertain.setText("确定");
        ascertain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed first, so the dimmed window is restored before the
                // request starts.
                popupWindow.dismiss();
                quitClass();
            }
        });
        // The last argument makes the popup focusable. The background drawable set next lets
        // outside taps dismiss it.
        popupWindow = new PopupWindow(parent, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.8f;
        getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        // The toolbar only provides a window token. Gravity.CENTER places the popup in the middle
        // of the window.
        popupWindow.showAtLocation(toolbar, Gravity.CENTER, 0, 0);
    }

    private void quitClass() {
        String url = Constants.BASE_URL + "classAction_quitClass.action";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("dcid", dcid);
        params.put("duid", duid);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject json = new JSONObject(new String(responseBody));
                    // s is 1 when the user has left, 2 when refused because the user created the
                    // class, and anything else is a failure.
                    int s = json.getInt("s");
                    if (s == 1) {
                        Toast.makeText(context, "已退出班级", Toast.LENGTH_SHORT).show();
                        setResult(closeResultCode);
                        finish();
                    } else if (s == 2) {
                        Toast.makeText(context, "创建者不能退出班级，请先转让班级", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "退出失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 上传新的班级头像
    private void uploadLogo(final String path) {
        String url = Constants.BASE_URL + "classAction_updateClassLogo.action";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("dcid", dcid);
        params.put("duid", duid);
        // If the file is missing, no request is sent and the old logo stays.
        try {
            params.put("clogo", new File(path));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject json = new JSONObject(new String(responseBody));
                    // On success the local cropped file is shown instead of the returned URL, so
                    // the new logo appears without a download. The URL is stored in classInfo for
                    // the QR screen.
                    if (json.getInt("s") == 1) {
                        String clogo = json.getString("clogo");
                        if (classInfo != null) {
                            classInfo.put("clogo", clogo);
                        }
                        Picasso.with(ClassesMoreActivity.this).load(new File(path)).resize(avatarSize, avatarSize)
                                .centerCrop().transform(new CircleTransform()).into(imgHead);
                        Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A rename only counts with result code 1 and data. The new name then also goes back to
        // the caller through setBackResult.
        if (requestCode == UPDATE_NAME_REQUEST_CODE && resultCode == 1 && data != null) {
            className = data.getStringExtra("name");
            textClassesName.setText(className);
        } else if (requestCode == MANAGE_REQUEST_CODE) {
            if (resultCode == dissolveResultCode) {
                // 班级已解散，班级页面也关闭
                setResult(closeResultCode);
                finish();
            } else if (resultCode == attornResultCode || resultCode == managerResultCode) {
                // stateChanged stays true for the rest of this screen. The reload also rereads
                // isadmin, so after a transfer the admin controls can disappear.
                stateChanged = true;
                loadClassInfo();
            }
        } else if (requestCode == PICK_LOGO_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // Only the first selected path is cropped.
            ArrayList<String> photos = data.getStringArrayListExtra("select_result");
            if (photos != null && photos.size() > 0) {
                Intent intent = new Intent(context, ClippingPageActivity.class);
                intent.putExtra("type", "selectPicture");
                intent.putExtra("path", photos.get(0));
                intent.putExtra("phone", PrefUtils.getString(context, "phone"));
                startActivityForResult(intent, CLIP_LOGO_REQUEST_CODE);
            }
        } else if (requestCode == CLIP_LOGO_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // The cropped file's path arrives under "result" and is uploaded at once. Cancelling
            // either step leaves the logo unchanged.
            String path = data.getStringExtra("result");
            if (path != null) {
                uploadLogo(path);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
