/*
 * Shows and edits the management settings of one class, identified by the "dcid" long extra of the
 * launching intent. onCreate binds the views, sets up the toolbar, then posts the dcid to the
 * server and fills the join rule, family-invite toggle, invite rule and manager count from the
 * "classManager" object of the reply. Taps on the rows start child screens for a result, and
 * onActivityResult either updates a label from the child's extras or finishes with a code passed
 * on to this screen's caller. managerChanged is set only in onActivityResult and makes both back
 * paths report quitResultCode.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.Constants;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassesManageActivity extends AppCompatActivity {


    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.text_classes_validate)
    TextView textClassesValidate;
    @BindView(R.id.toggle_classes_tope)
    ToggleButton toggleClassesTope;
    @BindView(R.id.text_classes_invite)
    TextView textClassesInvite;
    @BindView(R.id.text_classes_manager)
    TextView textClassesManager;
    @BindView(R.id.rel_classes_invite)
    RelativeLayout relClassesInvite;

    private Context context;
    private JSONObject classInfo;

    /**
     * onActivityResult compares these against the result code a child returns. validate, invite
     * and dissolve also serve as request codes for startActivityForResult; exit and quit are only
     * sent back to this screen's caller.
     */
    private int validateRequestCode = 10;
    private int inviteRequestCode = 20;
    private int dissolveRequestCode = 30;
    private int managerRequestCode = 40;
    private int exitResultCode = 50;
    private int quitResultCode = 60;
    /**
     * Becomes true once a child returns managerRequestCode; from then on both the toolbar back
     * button and the system back key call setResult(quitResultCode) before closing.
     */
    private boolean managerChanged = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classes_manage);
        ButterKnife.bind(this);
        context = getApplicationContext();
        ActivityStack.getInstance().addActivity("ClassesManage", this);
        setupToolbar();
        loadClassInfo();
    }

    private void setupToolbar() {
        // The built-in title is blanked so the heading text appears only in toolbarTitle.
        toolbar.setTitle("");
        toolbarTitle.setText("班级管理");
        setSupportActionBar(toolbar);
        LayoutInflater layoutInflater = getLayoutInflater();
        // The back-button layout is inflated with no parent and turned into a Drawable by
        // CommonUtils, because setNavigationIcon takes a drawable, not a view.
        View buttonlayout = layoutInflater.inflate(R.layout.button_back, null);
        LinearLayout linBack = (LinearLayout) buttonlayout.findViewById(R.id.lin_back);
        Drawable unwrappedDrawable = CommonUtils.captureViewAsDrawable(linBack, this);
        toolbar.setNavigationIcon(unwrappedDrawable);

        // Same result logic as onBackPressed, so either back path reports a manager change to the
        // caller.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (managerChanged)
                    setResult(quitResultCode);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (managerChanged)
            setResult(quitResultCode);
        super.onBackPressed();
    }

    private void loadClassInfo() {
        String url = Constants.BASE_URL + "classAction_manageClass.action";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Falls back to 0 when the launching intent has no "dcid" extra; every request and child
        // screen below reads the extra the same way.
        params.put("dcid", getIntent().getLongExtra("dcid",0));
        client.post(url,params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseString) {
                try {
                    // The reply bytes are decoded with the platform default charset. A missing
                    // object or field throws JSONException, which is only printed, so labels set
                    // before the failing field stay updated and later ones keep their layout text;
                    // for example, a missing "inviteType" leaves the join rule and toggle filled
                    // but the invite label unchanged.
                    classInfo = new JSONObject(new String(responseString)).getJSONObject("classManager");
                    String validate = "";
                    // joinType 0, 1 and 2 map to direct join, admin approval and nobody may join;
                    // any other value sets an empty label.
                    if (classInfo.getInt("joinType") == 0) {
                        validate = "允许直接加入";
                    }else if (classInfo.getInt("joinType") == 1) {
                        validate = "需要管理员审核";
                    }else if (classInfo.getInt("joinType") == 2) {
                        validate = "不允许任何人加入";
                    }
                    textClassesValidate.setText(validate);
                    boolean check = false;
                    // inviteFalmily 0 means the toggle is on and the invite row is shown; any
                    // other value unchecks the toggle and hides the row.
                    check = classInfo.getInt("inviteFalmily") == 0;
                    toggleClassesTope.setChecked(check);
                    if (check) {
                        relClassesInvite.setVisibility(View.VISIBLE);
                    }else{
                        relClassesInvite.setVisibility(View.GONE);
                    }
                    String invite = "";
                    // inviteType 0 is join without review and 1 is admin review; other values give
                    // an empty label.
                    if (classInfo.getInt("inviteType") == 0) {
                        invite = "无需审核直接加入";
                    }else if (classInfo.getInt("inviteType") == 1){
                        invite = "需要管理员审核";
                    }
                    textClassesInvite.setText(invite);
                    // The manager count is shown against a fixed limit of 5, e.g. managerNum 2
                    // gives "2/5".
                    textClassesManager.setText(classInfo.getInt("managerNum") + "/5");
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable throwable) {
                // On a network failure only a Toast appears and every label keeps its layout text.
                Toast.makeText(context,"网络连接失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * One handler serves all six ids; the ViewBinding class attaches a listener for each and
     * forwards the click here.
     */
    @OnClick({R.id.toggle_classes_tope, R.id.rel_classes_validate, R.id.rel_classes_invite, R.id.rel_classes_manager, R.id.rel_classes_pass, R.id.rel_classes_dissolution})
    public void onViewClicked(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.toggle_classes_tope:
                // 0 means the toggle is on, 1 means it is off
                int inviteFamily = 0;
                // A ToggleButton flips its checked state before the click reaches this handler, so
                // isChecked is already the new state: switching it on gives checked true and sends
                // inviteFamily 0.
                if (!toggleClassesTope.isChecked()) {
                    inviteFamily = 1;
                }
                String url = Constants.BASE_URL + "classAction_changeInviteFamily.action";
                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = new RequestParams();
                params.put("dcid", getIntent().getLongExtra("dcid", 0));
                params.put("inviteFamily", inviteFamily);
                client.post(url,params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseString) {
                        try {
                            JSONObject object = new JSONObject(new String(responseString));
                            // Only an "s" value of 1 updates the invite row's visibility to match
                            // the toggle; any other value, a parse error or a network failure
                            // leaves the row as it was while the toggle keeps its new position.
                            if (object.getInt("s") == 1) {
                                if (toggleClassesTope.isChecked()) {
                                    relClassesInvite.setVisibility(View.VISIBLE);
                                }else{
                                    relClassesInvite.setVisibility(View.GONE);
                                }
                            }
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable throwable) {
                        Toast.makeText(context,"网络连接失败",Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case R.id.rel_classes_validate:
                intent = new Intent(context,ClassesValidateActivity.class);
                // Passes the label text shown now as the "validate" extra along with the class id.
                intent.putExtra("validate", textClassesValidate.getText().toString());
                intent.putExtra("dcid", getIntent().getLongExtra("dcid", 0));
                startActivityForResult(intent, validateRequestCode);
                break;
            case R.id.rel_classes_invite:
                intent = new Intent(context,ClassesInviteActivity.class);
                intent.putExtra("invite", textClassesInvite.getText().toString());
                intent.putExtra("dcid", getIntent().getLongExtra("dcid", 0));
                startActivityForResult(intent, inviteRequestCode);
                break;
            case R.id.rel_classes_manager:
                intent = new Intent(context, UpdateManagerActivity.class);
                intent.putExtra("dcid",getIntent().getLongExtra("dcid",0));
                // The manager and transfer screens are started with request code 0, which has no
                // effect here because onActivityResult branches only on resultCode.
                startActivityForResult(intent,0);
                break;
            case R.id.rel_classes_pass:
                intent = new Intent(context, ClassesAttornActivity.class);
                intent.putExtra("dcid",getIntent().getLongExtra("dcid",0));
                startActivityForResult(intent,0);
                break;
            case R.id.rel_classes_dissolution:
                intent = new Intent(context, ClassesDeleteActivity.class);
                intent.putExtra("dcid",getIntent().getLongExtra("dcid",0));
                startActivityForResult(intent,dissolveRequestCode);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on the result code the child set, not on requestCode; e.g. a child finishing
        // with 10 must carry a "validate" extra, which becomes the label. Any other code, such as
        // the 0 a plain back press returns, changes nothing.
        if (resultCode == validateRequestCode) {
            textClassesValidate.setText(data.getStringExtra("validate"));
        }else if (resultCode == inviteRequestCode) {
            textClassesInvite.setText(data.getStringExtra("invite"));
        }else if (resultCode == dissolveRequestCode) {
            // Passes the dissolve code on to this screen's caller and closes.
            setResult(dissolveRequestCode);
            finish();
        }else if (resultCode == managerRequestCode) {
            // Shows the child's "num" extra against the limit of 5 and marks the change for the
            // back paths.
            textClassesManager.setText(data.getStringExtra("num") + "/5");
            managerChanged = true;
        }else if (resultCode == exitResultCode) {
            // Passes the exit code on to the caller and closes this screen as well.
            setResult(exitResultCode);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng session tracking, paired with the onResume call below.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
