/*
 * Login screen that checks a phone number and a password or numeric code, then posts them with the
 * push client id to the login action. On success it saves the user, connects RongIM and opens
 * MainActivity. The server's integer "s" selects the outcome: 1 logs in, 2 means the user is
 * unknown, 3 a wrong code and 4 a wrong password. The login button is made unclickable while a
 * request is in flight, and both callbacks restore it.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.igexin.sdk.PushManager;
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
 * 新登录界面：退出登录、被挤下线或修改密码后进入。手机号 + 密码（或纯数字验证码）登录，
 * 注册进入 LoginPhoneActivity，忘记密码进入 LoginPhoneNewActivity。
 */
public class NewLoginActivity extends AppCompatActivity {

    @BindView(R.id.edit_phone)
    EditText editPhone;
    @BindView(R.id.edit_password)
    EditText editPassword;
    @BindView(R.id.button_login)
    Button buttonLogin;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login);
        ButterKnife.bind(this);
        context = getApplicationContext();
        // isClose 为 true 时关闭之前打开的页面（已退出登录，不能再回到主界面）
        if (getIntent().getBooleanExtra("isClose", false)) {
            ActivityStack.getInstance().finishAll();
        }
        ActivityStack.getInstance().addActivity("NewLogin", this);
        //预填上次登录的手机号
        String phone = getIntent().getStringExtra("phone");
        if (phone != null) {
            editPhone.setText(phone);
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

    @OnClick({R.id.button_login, R.id.text_toregister, R.id.text_forgetpwd})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.button_login:
                //登录
                login();
                break;
            case R.id.text_toregister:
                //注册
                startActivity(new Intent(context, LoginPhoneActivity.class));
                break;
            case R.id.text_forgetpwd:
                //忘记密码
                Intent intent = new Intent(context, LoginPhoneNewActivity.class);
                // The typed phone is passed as the "phone" extra as it stands, even when empty or
                // invalid.
                intent.putExtra("phone", editPhone.getText().toString());
                startActivity(intent);
                break;
        }
    }

    private void login() {
        // Final because the response callback uses it when saving the user.
        final String phone = editPhone.getText().toString();
        String password = editPassword.getText().toString();
        // Checks run in order and stop at the first failure: empty phone, invalid phone (which
        // also clears the field), then empty password.
        if ("".equals(phone)) {
            Toast.makeText(context, "请输入手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!CommonUtils.isPhoneNumber(phone)) {//手机号是否正确判断
            Toast.makeText(context, "输入的手机号码有误，请重新输入", Toast.LENGTH_SHORT).show();
            editPhone.setText("");
            return;
        }
        if ("".equals(password)) {
            Toast.makeText(context, "请输入验证码或密码", Toast.LENGTH_SHORT).show();
            return;
        }
        // An all-digit entry is sent unchanged as a verification code, and anything else goes
        // through CommonUtils.md5 first. For example, "123456" is sent as is, while "abc123" is
        // sent hashed, so an all-digit password is never hashed.
        if (!CommonUtils.isNumeric(password)) {//判断密码是否为纯数字，不是再加密
            password = CommonUtils.md5(password);
        }
        // Blocks a second login until onSuccess or onFailure re-enables the button. onSuccess
        // re-enables it before parsing, so a bad JSON body still leaves it clickable.
        buttonLogin.setClickable(false);
        String clientid = PushManager.getInstance().getClientid(context);
        String url = Constants.BASE_URL + "loginAction_checkLoginMessageNew.action";
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("account", phone);
        params.put("message", password);
        //添加个推id
        params.put("clientid", clientid);
        //添加客户端类型：0为安卓端
        params.put("deviceType", 0);
        // AsyncHttpResponseHandler calls back on the thread that made the request, here the UI
        // thread, so views are updated directly.
        httpClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                buttonLogin.setClickable(true);
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    int s = jsonObject.getInt("s");
                    if (s == 1) {
                        //用户信息存入本地，连接融云
                        LoginUtils.connectRongIM(context, "NewLoginActivity", LoginUtils.saveUser(context, phone, jsonObject));
                        Intent intent = new Intent(context, MainActivity.class);
                        startActivity(intent);
                        // finish() removes the login screen from the back stack, so Back from
                        // MainActivity does not return here.
                        finish();
                    } else if (s == 2) {
                        Toast.makeText(context, "用户不存在", Toast.LENGTH_SHORT).show();
                        editPhone.setText("");
                        editPassword.setText("");
                    } else if (s == 3) {
                        Toast.makeText(context, "验证码错误", Toast.LENGTH_SHORT).show();
                        editPassword.setText("");
                    } else if (s == 4) {
                        Toast.makeText(context, "密码错误", Toast.LENGTH_SHORT).show();
                        editPassword.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network errors and non-success HTTP statuses both arrive here.
                buttonLogin.setClickable(true);
                Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
