/*
 * Finishes registration. It receives the phone, the plaintext password, the clipped avatar path
 * and that file's name as intent extras, and on the button posts them with the entered nickname as
 * one multipart request. The password is hashed with CommonUtils.md5 before sending, and the
 * button stays unclickable while the request is in flight. On server status 1 the reply is saved
 * through LoginUtils.saveUser, passed to connectRongIM, ActivityStack.finishAll() is called and
 * MainActivity is started; any other status only shows a toast.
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

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.Constants;
import io.dcloud.dzyx.util.LoginUtils;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册最后一步：填写昵称，连同手机号、密码和剪裁好的头像一起注册，成功后直接登录进入主界面。
 */
public class LoginNicknameActivity extends AppCompatActivity {

    @BindView(R.id.edit_nickname)
    EditText editNickname;
    @BindView(R.id.button_login)
    Button buttonLogin;

    /**
     * Application context, used for toasts and intents so the callbacks do not depend on the
     * activity itself.
     */
    private Context appContext;
    /**
     * All four come from the previous step's intent extras and do not change for the life of the
     * screen; password is still plaintext here.
     */
    private String phone, password, filePath, fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_nickname);
        ButterKnife.bind(this);
        appContext = getApplicationContext();
        // Registered under "LoginNickname" so finishAll() after a successful registration also
        // closes this screen.
        ActivityStack.getInstance().addActivity("LoginNickname", this);

        phone = getIntent().getStringExtra("phone");
        password = getIntent().getStringExtra("password");
        filePath = getIntent().getStringExtra("file");
        fileName = getIntent().getStringExtra("fileName");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume so Umeng analytics can time this page.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Handles both the register button and the back area, dispatching on the clicked view's id.
     */
    @OnClick({R.id.button_login, R.id.lin_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.button_login:
                register();
                break;
            case R.id.lin_back:
                finish();
                break;
        }
    }

    /**
     * 注册：头像文件以 multipart 上传，字段名 file
     */
    private void register() {
        // Trimmed first, so a nickname of only spaces counts as empty and is rejected before any
        // request is built.
        String nickname = editNickname.getText().toString().trim();
        if ("".equals(nickname)) {
            Toast.makeText(appContext, "请输入昵称", Toast.LENGTH_SHORT).show();
            return;
        }
        String url = Constants.BASE_URL + "loginAction_registerUser.action";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("account", phone);
        // Only the hash is sent; the earlier steps carry the password in plaintext.
        params.put("password", CommonUtils.md5(password));
        params.put("nickname", nickname);
        try {
            // Attaching the file opens it now, so a missing avatar is caught here and the request
            // is never sent.
            params.put("file", new File(filePath), "image/jpeg", fileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(appContext, "头像文件不存在，请重新选择", Toast.LENGTH_SHORT).show();
            return;
        }
        // Blocks repeated submissions until one of the callbacks below re-enables it.
        buttonLogin.setClickable(false);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Re-enabled before parsing, so a malformed reply still leaves the button usable.
                buttonLogin.setClickable(true);
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    // Status 1 means registered, 2 means the phone is already taken, and any other
                    // value is a generic failure.
                    int s = jsonObject.getInt("s");
                    if (s == 1) {
                        //用户信息存入本地，连接融云
                        LoginUtils.connectRongIM(appContext, "LoginNicknameActivity", LoginUtils.saveUser(appContext, phone, jsonObject));
                        //关闭登录、注册流程中的页面
                        ActivityStack.getInstance().finishAll();
                        // MainActivity is started only after the stack is cleared, and then this
                        // activity finishes itself.
                        startActivity(new Intent(appContext, MainActivity.class));
                        finish();
                    } else if (s == 2) {
                        Toast.makeText(appContext, "该手机号已注册", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(appContext, "注册失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A non-JSON reply is only logged; the user sees no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                buttonLogin.setClickable(true);
                // Covers transport errors and non-2xx responses; the button is re-enabled so the
                // user can retry.
                Toast.makeText(appContext, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
