/*
 * Changes the password of the logged-in account after checking the old one, and links to a
 * recovery flow. The account comes from the phone entry in PrefUtils, read once the application
 * context is set. One click handler serves two views. The confirm button validates the fields and
 * posts the md5 of the old and new passwords to loginAction_changePwd.action. The forgot-password
 * text opens LoginPhoneNewActivity for a result. Both paths end with result code 1 and finish on
 * success, so the caller handles them alike.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.content.Intent;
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
import io.dcloud.dzyx.util.PrefUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过原密码修改密码界面
 */
public class ChangePwdByOldActivity extends AppCompatActivity {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.edit_oldpwd)
    EditText editOldpwd;
    @BindView(R.id.edit_newpwd)
    EditText editNewpwd;

    private Context appContext;
    /**
     * Account sent with the request, taken from stored preferences rather than from the intent.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepwdbyold);
        ButterKnife.bind(this);
        appContext = this.getApplicationContext();
        ActivityStack.getInstance().addActivity("ChangePwdByOld", this);
        initToolbar();
    }

    private void initToolbar() {
        // Reads PrefUtils through appContext, so initToolbar must run after onCreate has assigned
        // appContext.
        phone = PrefUtils.getString(appContext, "phone");
        toolbar.setTitle("");
        toolbarTitle.setText("修改密码");
        setSupportActionBar(toolbar);
        LinearLayout backView = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.button_back, null)
                .findViewById(R.id.lin_back);
        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(backView, this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePwdByOldActivity.this.finish();
            }
        });
    }

    @OnClick({R.id.button_ascertain, R.id.text_forgettpwd})
    public void onViewClicked(View view) {
        // Both bound views share this handler, and the id of the clicked view picks the branch.
        switch (view.getId()) {
            case R.id.button_ascertain:
                String oldpwd = editOldpwd.getText().toString();
                String newpwd = editNewpwd.getText().toString();
                // True only if newpwd contains an ASCII letter somewhere, e.g. abc123 passes and
                // 123456 fails; the old password gets no format check.
                Boolean ok2 = newpwd.matches(".*?[a-zA-Z]+.*?"); // 含有字母
                // The same empty-field toast appears whether the old field, the new field or both
                // are empty.
                if (!("".equals(oldpwd)) && !("".equals(newpwd))) {
                    if (ok2 && newpwd.length() >= 6) {
                        String apiName = Constants.BASE_URL + "loginAction_changePwd.action";
                        AsyncHttpClient client = new AsyncHttpClient();
                        RequestParams params = new RequestParams();
                        params.put("account", phone);
                        params.put("oldPwd", CommonUtils.md5(oldpwd));
                        // Both passwords are sent as CommonUtils.md5 output, not as typed text.
                        params.put("newPwd", CommonUtils.md5(newpwd));
                        client.post(apiName, params, new AsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                try {
                                    String json = new String(responseBody);
                                    // s equal to 1 means success; here a reply that cannot be
                                    // parsed also ends with the failure toast.
                                    boolean state = new JSONObject(json).getInt("s") == 1;
                                    if (state) {
                                        Toast.makeText(appContext, "密码修改成功，请重新登录", Toast.LENGTH_SHORT).show();
                                        // Uses the same code that onActivityResult relays from the
                                        // recovery screen.
                                        setResult(1);
                                        ChangePwdByOldActivity.this.finish();
                                    } else {
                                        Toast.makeText(appContext, "密码修改失败", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(appContext, "密码修改失败", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                Toast.makeText(appContext, "网络连接失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        Toast.makeText(appContext, "密码格式不正确", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(appContext, "请输入新密码", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.text_forgettpwd:
                // Request code 0; onActivityResult looks only at the result code.
                startActivityForResult(new Intent(appContext, LoginPhoneNewActivity.class), 0);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 from the recovery screen matters. It is passed on as this screen's
        // own result 1, and the screen closes. Any other code, including the 0 a back press
        // produces, leaves it open.
        if (resultCode == 1) {
            setResult(1);
            finish();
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
