/*
 * Verifies a phone number by SMS code: the phone and a type flag arrive as intent extras, the user
 * asks the server to send a code, types it in, and the server checks it. A text watcher on the
 * code field enables the login button only for a four-character numeric entry. Each network call
 * disables its own trigger view until a response or a failure arrives. On a confirmed code, type 0
 * opens the password-setting screen and type 1 the password-change screen, both given the phone
 * number.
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
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.Constants;
import io.dcloud.dzyx.util.TextCountDownTimer;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginCodeActivity extends AppCompatActivity {

    /**
     * Application context, shared by the toasts, resource lookups and intents in the callbacks
     * below.
     */
    private Context appContext;
    private String phone;
    /**
     * Chooses the follow-up screen after a correct code: 0 or 1, as checked in the login callback,
     * and -1 when the extra is absent.
     */
    private int type;

    @BindView(R.id.text_phone)
    TextView textPhone;
    @BindView(R.id.text_code)
    TextView textCode;
    @BindView(R.id.button_login)
    Button buttonLogin;
    @BindView(R.id.edit_code)
    EditText editCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_code);
        ButterKnife.bind(this);

        appContext = getApplicationContext();
        ActivityStack.getInstance().addActivity("LoginCode",LoginCodeActivity.this);
        // Must follow ButterKnife.bind: binding sets a click listener, which makes the button
        // clickable, so it is switched off here until a valid code is typed.
        buttonLogin.setClickable(false);
        type = getIntent().getIntExtra("type",-1);
        phone = getIntent().getStringExtra("phone");
        textPhone.setText("您的手机号码 +86 " + phone);

        editCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field itself rather than s; both hold the same new text here. The
                // button is enabled only when the whole entry passes CommonUtils.isNumeric and is
                // exactly 4 characters long, so "123" or "12345" leave it gray and unclickable.
                String editCodeStr = editCode.getText().toString();
                Resources resource = appContext.getResources();
                if (CommonUtils.isNumeric(editCodeStr) && 4 == editCodeStr.length()) {
                    buttonLogin.setClickable(true);
                    Drawable blueBtnDrawable = resource.getDrawable(R.drawable.semi_round_backgroud);
                    buttonLogin.setBackground(blueBtnDrawable);
                    buttonLogin.setTextColor(resource.getColor(R.color.white));

                } else {
                    // Any other entry, including an empty one, disables the button and paints it
                    // gray again, undoing an earlier enabled state.
                    buttonLogin.setClickable(false);
                    // 设置登录按钮为灰色
                    Drawable grayBtnDrawable = resource.getDrawable(R.drawable.semi_round_gray);
                    buttonLogin.setBackground(grayBtnDrawable);
                    buttonLogin.setTextColor(resource.getColor(R.color.font_gray));

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @OnClick({R.id.lin_back, R.id.text_code, R.id.button_login})
    public void onViewClicked(View view) {
        // The ids match the three views wired up in the view binding; lin_back has no field and
        // only closes this screen.
        switch (view.getId()) {
            case R.id.lin_back:

                finish();
                break;
            case R.id.text_code:

                // 发送短信验证码
                textCode.setClickable(false);

                // The send link is disabled before the request so a second tap cannot fire another
                // send; every failure path below turns it back on.
                String url_sendCode = Constants.BASE_URL + "loginAction_sendCodeMsg.action";
                AsyncHttpClient client_sendCode = new AsyncHttpClient();
                final RequestParams params_sendCode = new RequestParams();
                params_sendCode.put("account", phone);

                client_sendCode.post(url_sendCode, params_sendCode, new AsyncHttpResponseHandler() {


                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {

                        try {

                            // A body that is not JSON, or that lacks an integer s field, throws
                            // JSONException and is handled the same as a refused send.
                            JSONObject jsonObject = new JSONObject(new String(bytes));

                            if (1 == jsonObject.getInt("s")) {    // 如果 请求成功

                                Toast.makeText(appContext, "已发送，请查收", Toast.LENGTH_SHORT).show();
                                // Counts down 60000 ms in 1000 ms ticks, which is 60 ticks, on the
                                // send link; nothing in this method makes the link clickable again
                                // after a successful send.
                                TextCountDownTimer timer = new TextCountDownTimer(textCode, 60000, 1000);
                                timer.start();

                            } else {

                                Toast.makeText(appContext, "发送失败", Toast.LENGTH_SHORT).show();
                                textCode.setClickable(true);
                            }

                        } catch (JSONException e) {

                            Toast.makeText(appContext, "发送失败", Toast.LENGTH_SHORT).show();
                            textCode.setClickable(true);
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                        // 请求失败时恢复可点击并提示
                        textCode.setClickable(true);
                        Toast.makeText(appContext, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                });

                break;

            case R.id.button_login:

                // 点击登录按钮，验证手机号码和接收到的验证码
                buttonLogin.setClickable(false);
                // The button was disabled just before this and is re-enabled in every callback
                // branch below, success included.
                String code = editCode.getText().toString();

                String url_register = Constants.BASE_URL + "loginAction_checkRegisterMessage.action";
                AsyncHttpClient client_register = new AsyncHttpClient();

                RequestParams params_register = new RequestParams();
                params_register.put("account", phone);
                // The server checks the pair account (the phone) and message (the code as typed).
                params_register.put("message", code);

                client_register.post(url_register, params_register, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {

                        try {

                            JSONObject jsonObject = new JSONObject(new String(bytes));

                            if (1 == jsonObject.getInt("s")) {   // 验证码正确

                                // Routes by type: 0 and 1 each open a different screen with the
                                // phone as an extra, and any other value, including the -1
                                // default, leaves the user on this screen.
                                buttonLogin.setClickable(true);
                                if(type == 0){  //出现注册页面
                                    Intent loginPasswordIntent = new Intent(appContext, LoginPasswordActivity.class);
                                    loginPasswordIntent.putExtra("phone",phone);
                                    startActivity(loginPasswordIntent);
                                }else if(type == 1){    //出现修改密码页面
                                    Intent loginPasswordIntent = new Intent(appContext, LoginPwdChangeActivity.class);
                                    loginPasswordIntent.putExtra("phone",phone);
                                    startActivity(loginPasswordIntent);
                                }

                            } else {

                                Toast.makeText(appContext, "验证码输入错误", Toast.LENGTH_SHORT).show();
                                buttonLogin.setClickable(true);
                            }

                        } catch (JSONException e) {

                            Toast.makeText(appContext, "验证码校验失败", Toast.LENGTH_SHORT).show();
                            buttonLogin.setClickable(true);
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                        // 请求失败时恢复可点击并提示
                        buttonLogin.setClickable(true);
                        Toast.makeText(appContext, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                });

                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The analytics pause and resume hooks are called from the matching lifecycle methods,
        // each after the super call.
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }
}
