/*
 * Registers a new account for the phone number passed in the launching intent, after checking the
 * nickname and password typed on this screen. onCreate binds the views, registers the screen in
 * the shared activity stack and reads the phone, and the button handler then runs its checks in
 * order, stopping with a toast at the first that fails. Only after all pass does it post account,
 * hashed password and nickname to the server's register action. A server status of 1 saves the
 * returned user and closes with result code 3, 2 reports the number as taken, and anything else is
 * a failure.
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
import io.dcloud.dzyx.util.LoginUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面（旧流程）：LoginActivity 验证码通过后进入，填写昵称和密码完成注册。
 * 注册成功后保存用户信息并返回结果码 3，由 LoginActivity 连接融云并进入主界面。
 */
public class RegisterActivity extends AppCompatActivity {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.edit_nickname)
    EditText editNickname;
    @BindView(R.id.edit_password)
    EditText editPassword;
    @BindView(R.id.edit_password_again)
    EditText editPasswordAgain;

    /**
     * Read once from the "phone" extra in onCreate, then sent as the account and passed to
     * LoginUtils.saveUser as the key for the stored user.
     */
    private String phone;
    /**
     * Application context for toasts, so the success toast shown right before finish() is not tied
     * to this activity.
     */
    private Context appContext;
    /**
     * LoginActivity 的 onActivityResult 等待的结果码
     */
    private int resultCode = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
        appContext = getApplicationContext();
        ActivityStack.getInstance().addActivity("Register", this);
        phone = getIntent().getStringExtra("phone");
        initToolbar();
    }

    private void initToolbar() {
        toolbar.setTitle("");
        toolbarTitle.setText("注册");
        setSupportActionBar(toolbar);
        // The back button layout is inflated with no parent and captured as a Drawable, because
        // the navigation icon accepts a Drawable rather than a View.
        LinearLayout backView = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.button_back, null)
                .findViewById(R.id.lin_back);
        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(backView, this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The analytics agent's pause and resume calls are paired per screen so it can record how
        // long this screen is shown.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @OnClick(R.id.button_login)
    public void onViewClicked() {
        // Only the nickname is trimmed; both passwords are used exactly as typed, so leading or
        // trailing spaces count toward the length.
        String nickname = editNickname.getText().toString().trim();
        String password = editPassword.getText().toString();
        String passwordAgain = editPasswordAgain.getText().toString();
        if ("".equals(nickname)) {
            Toast.makeText(appContext, "请输入昵称", Toast.LENGTH_SHORT).show();
            return;
        }
        if ("".equals(password) || "".equals(passwordAgain)) {
            Toast.makeText(appContext, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        // 密码至少6位且含有字母
        if (!password.matches(".*?[a-zA-Z]+.*?") || password.length() < 6) {
            Toast.makeText(appContext, "密码格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        // Compared only after the format check, so the mismatch message appears only once the
        // first password is itself valid.
        if (!password.equals(passwordAgain)) {
            Toast.makeText(appContext, "两次输入的密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
            return;
        }
        String url = Constants.BASE_URL + "loginAction_registerUser.action";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("account", phone);
        // The plain password never leaves the device; only its CommonUtils.md5 value is posted.
        params.put("password", CommonUtils.md5(password));
        params.put("nickname", nickname);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // A body that is not JSON, or lacks an integer "s", throws JSONException and
                    // is reported as a failed registration.
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    int s = jsonObject.getInt("s");
                    if (s == 1) {
                        //用户信息存入本地
                        LoginUtils.saveUser(appContext, phone, jsonObject);
                        Toast.makeText(appContext, "注册成功", Toast.LENGTH_SHORT).show();
                        // The result must be set before finish() so LoginActivity's
                        // onActivityResult receives 3 and continues the login.
                        setResult(resultCode);
                        finish();
                    } else if (s == 2) {
                        Toast.makeText(appContext, "该手机号已注册", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(appContext, "注册失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(appContext, "注册失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Covers both connection errors and non-success HTTP statuses; the form stays
                // filled so the user can tap again.
                Toast.makeText(appContext, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
