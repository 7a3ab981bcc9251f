/*
 * First sign-up step. The next button stays disabled until the phone field holds exactly 11
 * characters. A click then validates the number with CommonUtils.isPhoneNumber and asks the server
 * whether it is already registered. Only when the server does not answer with status 1 is
 * LoginCodeActivity started with the phone and type 0. The field's watcher keeps the phone member
 * current and the click handler reads only that member. The clause link opens the service terms
 * and the back area finishes the screen.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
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

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册第一步：输入手机号，未注册的号码进入 LoginCodeActivity（type 0）获取验证码。
 */
public class LoginPhoneActivity extends AppCompatActivity {

    @BindView(R.id.edit_phone)
    EditText editPhone;
    @BindView(R.id.button_login)
    Button buttonLogin;

    /**
     * Starts empty so isPhoneNumber() receives a non-null string even if a click arrives before
     * any edit.
     */
    private String phone = "";
    private Context appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_phone);
        ButterKnife.bind(this);
        appContext = getApplicationContext();
        // Registered so that finishAll() at the end of sign-up can close it.
        ActivityStack.getInstance().addActivity("LoginPhone", this);
        // 绑定后再设置，输入11位手机号前按钮不可点击
        buttonLogin.setClickable(false);

        editPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Read from the field rather than from s; both hold the same text, and the member
                // is what the click handler uses.
                phone = editPhone.getText().toString();
                Resources res = appContext.getResources();
                // Only the length is checked here: 11 digits enable the button, while 10 or 12 do
                // not. Whether the digits form a valid number is checked on click.
                if (phone.length() == 11) {
                    buttonLogin.setClickable(true);
                    Drawable drawable = res.getDrawable(R.drawable.semi_round_backgroud);
                    buttonLogin.setBackground(drawable);
                    buttonLogin.setTextColor(res.getColor(R.color.white));
                } else {
                    buttonLogin.setClickable(false);
                    Drawable drawable = res.getDrawable(R.drawable.semi_round_gray);
                    buttonLogin.setBackground(drawable);
                    buttonLogin.setTextColor(res.getColor(R.color.font_gray));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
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

    @OnClick({R.id.button_login, R.id.text_clause, R.id.lin_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.button_login:
                //下一步：判断手机号是否已注册
                if (CommonUtils.isPhoneNumber(phone)) {
                    // Disabled during the lookup so a second tap cannot start a parallel request;
                    // both callbacks turn it back on.
                    buttonLogin.setClickable(false);
                    String url = Constants.BASE_URL + "loginAction_IfRegister.action";
                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = new RequestParams();
                    params.put("account", phone);
                    client.post(url, params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            buttonLogin.setClickable(true);
                            try {
                                JSONObject jsonObject = new JSONObject(new String(bytes));
                                // 1 means the phone is taken; any other status, not only 0, is
                                // treated as free.
                                int status = jsonObject.getInt("s");
                                if (status == 1) {
                                    Toast.makeText(appContext, "该手机号已注册", Toast.LENGTH_SHORT).show();
                                } else {
                                    Intent intent = new Intent(appContext, LoginCodeActivity.class);
                                    intent.putExtra("phone", phone);
                                    // 0 is the type this registration step passes;
                                    // LoginCodeActivity reads it from the "type" extra.
                                    intent.putExtra("type", 0);
                                    startActivity(intent);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A reply that is not valid JSON is reported to the user, not only
                                // logged.
                                Toast.makeText(appContext, "服务器返回数据异常", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            // On a network or HTTP failure the button is re-enabled and the user
                            // stays on this screen.
                            buttonLogin.setClickable(true);
                            Toast.makeText(appContext, "网络连接失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Toast.makeText(appContext, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.text_clause:
                //服务协议
                startActivity(new Intent(appContext, MineClauseActivity.class));
                break;
            case R.id.lin_back:
                finish();
                break;
        }
    }
}
