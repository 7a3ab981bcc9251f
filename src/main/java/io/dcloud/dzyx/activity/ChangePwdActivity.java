/*
 * Lets a user set a new password for the account passed in as the phone extra, without asking for
 * the old one. onCreate binds the views, registers the screen in ActivityStack and builds the
 * toolbar, and the toolbar setup also reads the phone extra. The confirm button checks both fields
 * locally. Only when they pass does it post the account and the md5 of the new password to
 * loginAction_insertNewPwd.action. A reply whose s field is 1 sets result code 1 and closes the
 * screen; any other outcome leaves it open.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * 修改密码界面
 */
public class ChangePwdActivity extends AppCompatActivity {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.edit_newpwd)
    EditText editNewpwd;
    @BindView(R.id.edit_newpwdagain)
    EditText editNewpwdagain;
    /**
     * Account sent with the request; read from the phone intent extra in initToolbar, so it is
     * null if the caller did not supply that extra.
     */
    private String phone;
    /**
     * Every toast in this screen is shown through this application context, set in onCreate before
     * any click can happen.
     */
    private Context appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepwd);
        ButterKnife.bind(this);
        appContext = this.getApplicationContext();
        ActivityStack.getInstance().addActivity("ChangePwd", this);
        initToolbar();
    }

    private void initToolbar() {
        toolbar.setTitle("");
        toolbarTitle.setText("修改密码");
        setSupportActionBar(toolbar);
        LinearLayout backView = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.button_back, null)
                .findViewById(R.id.lin_back);
        // The inflated button_back layout is never attached to a window;
        // CommonUtils.captureViewAsDrawable turns lin_back into a drawable used as the navigation
        // icon, and tapping it just finishes the activity.
        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(backView, this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePwdActivity.this.finish();
            }
        });
        phone = getIntent().getStringExtra("phone");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng analytics calls are kept paired with the lifecycle: onPause here, onResume below.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @OnClick(R.id.button_ascertain)
    public void onViewClicked() {
        String newpwd = editNewpwd.getText().toString();
        String newpwdagain = editNewpwdagain.getText().toString();
        // matches() must cover the whole string, and the lazy wildcards accept anything, so this
        // is true exactly when at least one ASCII letter is present: 123456 fails, 12345a passes.
        Boolean ok2 = newpwd.matches(".*?[a-zA-Z]+.*?"); // 含有字母
        // Checks run in this order: both fields non-empty, then a letter and at least six
        // characters in the first field, then equality; only the first failing check shows its
        // toast.
        if (!("".equals(newpwd)) && !("".equals(newpwdagain))) {
            if (ok2 && newpwd.length() >= 6) {
                if (!(newpwd.equals(newpwdagain))) {
                    Toast.makeText(appContext, "两次输入的密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
                } else {
                    String apiName = Constants.BASE_URL + "loginAction_insertNewPwd.action";
                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = new RequestParams();
                    params.put("account", phone);
                    // The password is sent as the CommonUtils.md5 result, not as typed text.
                    params.put("newPwd", CommonUtils.md5(newpwd));
                    client.post(apiName, params, new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                String json = new String(responseBody);
                                // Success means the JSON field s equals 1. A body that is not JSON
                                // or has no integer s throws JSONException, which is only printed,
                                // so the screen stays open with no toast.
                                boolean state = new JSONObject(json).getInt("s") == 1;
                                if (state) {
                                    Toast.makeText(appContext, "密码修改成功，请重新登录", Toast.LENGTH_SHORT).show();
                                    // Result code 1 tells the calling screen that the password was
                                    // changed.
                                    setResult(1);
                                    ChangePwdActivity.this.finish();
                                } else {
                                    Toast.makeText(appContext, "密码修改失败", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            // loopj calls this both for connection errors and for non-success HTTP
                            // statuses.
                            Toast.makeText(appContext, "网络连接失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } else {
                Toast.makeText(appContext, "密码格式不正确", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(appContext, "请输入新密码", Toast.LENGTH_SHORT).show();
        }
    }
}
