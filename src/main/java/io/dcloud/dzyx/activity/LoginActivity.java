/*
 * Runs the phone-number sign-in screen, which switches between a login mode and a register mode by
 * changing the background, the visible switch link, the main button's label and the password hint.
 * The button label is the shared state that every click branch reads to decide which server
 * endpoint to call. A successful login stores the returned user data in preferences, connects to
 * RongIM and opens MainActivity. A verified registration code opens RegisterActivity, and a result
 * code of 3 from it leads to the same connect-and-open step. onCreate skips the screen when an id
 * and phone are already stored.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.application.MyApplication;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.Constants;
import io.dcloud.dzyx.util.PrefUtils;
import io.dcloud.dzyx.util.TextCountDownTimer;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    @BindView(R.id.edit_phone)
    EditText editPhone;
    @BindView(R.id.text_code)
    TextView textCode;
    @BindView(R.id.text_toregister)
    TextView textToregister;
    @BindView(R.id.text_forgetpwd)
    TextView textForgetpwd;
    @BindView(R.id.rel_toregister)
    RelativeLayout relToregister;
    @BindView(R.id.text_tologin)
    TextView textTologin;
    @BindView(R.id.rel_tologin)
    RelativeLayout relTologin;
    @BindView(R.id.button_login)
    Button buttonLogin;
    @BindView(R.id.lin_login)
    LinearLayout linLogin;
    @BindView(R.id.edit_password)
    EditText editPassword;
    /**
     * Application context set in onCreate; it is used for preferences, toasts, resources and as
     * the source of every Intent, so it must be assigned before any click handler runs.
     */
    private Context context;
    /**
     * Passed to startActivityForResult for RegisterActivity, and onActivityResult compares the
     * returned resultCode against this same value, so only a result code of 3 continues to
     * MainActivity.
     */
    private int requestCode = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        context = getApplicationContext();
        // A stored id of 0, or a null or empty phone, means no saved session; only when both are
        // present is the user treated as signed in.
        long duid = PrefUtils.getLong(context, "duid");
        String phone = PrefUtils.getString(context, "phone");
        if (duid != 0 && phone != null && !"".equals(phone)) {
            // The token saved by an earlier successful login is reused to reconnect without asking
            // the server again.
            String token = PrefUtils.getString(context, "token");
            connectRongIM(token);//连接融云
            Intent intent = new Intent(context, MainActivity.class);
            startActivity(intent);
            // Finishing removes the login screen from the back stack, so Back from MainActivity
            // does not return here.
            finish();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume so the analytics library sees each visit to this
        // screen as a start and an end.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @OnClick({R.id.text_code, R.id.text_toregister, R.id.text_forgetpwd, R.id.text_tologin, R.id.button_login})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.text_code:
                //获取验证码的时候不可点击
                textCode.setClickable(false);
                // Every path below that does not start the countdown re-enables the link, so a
                // rejected or failed request can be retried at once.
                String phone2 = editPhone.getText().toString();
                if (!"".equals(phone2) && phone2 != null) {//手机号合法性判断
                    if (CommonUtils.isPhoneNumber(phone2)) {//手机号是否正确判断
                        String btnText = buttonLogin.getText().toString();
                        // The mode decides the endpoint. A label of 注册 (register) asks
                        // ...MessageCode2, and any other label asks ...MessageCode1.
                        if ("注册".equals(btnText)) {
                            final String url = Constants.BASE_URL + "loginAction_showRegPhoneMessageCode2.action";
                            AsyncHttpClient httpClient = new AsyncHttpClient();
                            RequestParams params = new RequestParams();
                            params.put("account", phone2);
                            httpClient.post(url, params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                                    try {
                                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                                        int s = jsonObject.getInt("s");
                                        int m = jsonObject.getInt("m");
                                        // In register mode, s=1 with m=0 starts a countdown on the
                                        // link of 60000 ms in 1000 ms steps, which is 60 ticks.
                                        // s=1 with m=1 means the number is already registered, so
                                        // the screen switches to login mode with the same changes
                                        // as the text_tologin branch.
                                        if (s == 1 && m == 0) {
                                            TextCountDownTimer textCountDownTimer = new TextCountDownTimer(textCode, 60000, 1000);
                                            textCountDownTimer.start();
                                        } else if (s == 1 && m == 1) {
                                            Toast.makeText(context, "该手机号已注册", Toast.LENGTH_SHORT).show();
                                            Drawable background = context.getResources().getDrawable(R.drawable.login_background);
                                            linLogin.setBackground(background);
                                            relToregister.setVisibility(View.VISIBLE);
                                            relTologin.setVisibility(View.GONE);
                                            buttonLogin.setText("登录");
                                            editPassword.setHint("输入密码或验证码");
                                            textCode.setClickable(true);
                                        } else {
                                            Toast.makeText(context, "验证码发送失败", Toast.LENGTH_SHORT).show();
                                            textCode.setClickable(true);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(context, "验证码发送失败", Toast.LENGTH_SHORT).show();
                                        textCode.setClickable(true);
                                    }

                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    // A transport or HTTP error only re-enables the link. The
                                    // phone field and the mode are left unchanged.
                                    Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                                    textCode.setClickable(true);

                                }
                            });

                        } else {
                            String url = Constants.BASE_URL + "loginAction_showRegPhoneMessageCode1.action";
                            AsyncHttpClient httpClient = new AsyncHttpClient();
                            RequestParams params = new RequestParams();
                            params.put("account", phone2);
                            httpClient.post(url, params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                                        int s = jsonObject.getInt("s");
                                        int m = jsonObject.getInt("m");
                                        // The meaning of m is reversed from the register branch.
                                        // Here m=1 starts the countdown, and m=0 means the number
                                        // is unknown, so the screen switches to register mode.
                                        if (s == 1 && m == 1) {
                                            TextCountDownTimer textCountDownTimer = new TextCountDownTimer(textCode, 60000, 1000);
                                            textCountDownTimer.start();
                                        } else if (s == 1 && m == 0) {
                                            Toast.makeText(context, "该手机号未注册", Toast.LENGTH_SHORT).show();
                                            Drawable background = context.getResources().getDrawable(R.drawable.register_background);
                                            linLogin.setBackground(background);
                                            relToregister.setVisibility(View.GONE);
                                            relTologin.setVisibility(View.VISIBLE);
                                            buttonLogin.setText("注册");
                                            editPassword.setHint("输入验证码");
                                            textCode.setClickable(true);
                                        } else {
                                            Toast.makeText(context, "验证码发送失败", Toast.LENGTH_SHORT).show();
                                            textCode.setClickable(true);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(context, "验证码发送失败", Toast.LENGTH_SHORT).show();
                                        textCode.setClickable(true);
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                                    textCode.setClickable(true);
                                }
                            });
                        }
                    } else {
                        Toast.makeText(context, "输入的手机号码有误，请重新输入", Toast.LENGTH_SHORT).show();
                        // An invalid number is cleared so the user re-enters it, and the link
                        // becomes clickable again.
                        editPhone.setText("");
                        textCode.setClickable(true);
                    }
                } else {
                    Toast.makeText(context, "请输入手机号码", Toast.LENGTH_SHORT).show();
                    textCode.setClickable(true);
                }
                break;

            case R.id.text_toregister:
                //从登录转入注册界面
                Drawable background = context.getResources().getDrawable(R.drawable.register_background);
                linLogin.setBackground(background);
                relToregister.setVisibility(View.GONE);
                relTologin.setVisibility(View.VISIBLE);
                buttonLogin.setText("注册");
                editPassword.setHint("输入验证码");
                break;
            case R.id.text_forgetpwd:
                //忘记密码界面
                Intent intent1 = new Intent(context, ForgetPwdActivity.class);
                startActivity(intent1);
                break;
            case R.id.text_tologin:
                //从注册转入登录界面
                Drawable background1 = context.getResources().getDrawable(R.drawable.login_background);
                linLogin.setBackground(background1);
                relToregister.setVisibility(View.VISIBLE);
                relTologin.setVisibility(View.GONE);
                buttonLogin.setText("登录");
                editPassword.setHint("输入密码或验证码");
                break;
            case R.id.button_login:
                //登录和注册
                String btnText = (String) buttonLogin.getText();
                final String phone = editPhone.getText().toString();
                String password = editPassword.getText().toString();
                if (!"".equals(phone) && phone != null) {//手机号合法性判断
                    if (CommonUtils.isPhoneNumber(phone)) {//手机号是否正确判断
                        if ("登录".equals(btnText)) {
                            //登录按钮的逻辑操作
                            if (!"".equals(password) && password != null) {
                                // An entry made only of digits, such as a verification code, is
                                // sent unchanged. Anything else is sent as its MD5 digest. For
                                // example, 123456 goes as is, and abc123 goes hashed.
                                if (!CommonUtils.isNumeric(password)) {//判断密码是否为纯数字，不是再加密
                                    password = CommonUtils.md5(password);
                                }
                                // The push client id is read at login time and sent with the
                                // account, so the server gets the id the push SDK holds right now.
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
                                httpClient.post(url, params, new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(new String(responseBody));
                                            int s = jsonObject.getInt("s");
                                            // s=1 is success. s=2 is an unknown user and clears
                                            // both fields. s=3 is a wrong code and s=4 a wrong
                                            // password, and both clear only the password. Any
                                            // other s shows nothing.
                                            if (s == 1) {
                                                //用户信息存入本地
                                                Long duid = jsonObject.getLong("duid");
                                                JSONObject rongInfo = jsonObject.getJSONObject("rongInfo");
                                                String token = rongInfo.getString("token");
                                                String nickName = rongInfo.getString("nickName");
                                                String headimg = rongInfo.getString("headimg");
                                                // These keys are the ones onCreate and
                                                // onActivityResult read back to restore the session
                                                // without logging in again.
                                                PrefUtils.putLong2(context, "duid", duid);
                                                PrefUtils.putString2(context, "phone", phone);
                                                PrefUtils.putString2(context, "token", token);
                                                PrefUtils.putString2(context, "nickName", nickName);
                                                PrefUtils.putString2(context, "headimg", headimg);
                                                //连接融云
                                                connectRongIM(token);
                                                Intent intent = new Intent(context, MainActivity.class);
                                                startActivity(intent);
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
                                            Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                        Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                Toast.makeText(context, "请输入验证码或密码", Toast.LENGTH_SHORT).show();
                            }
                        } else if ("注册".equals(btnText)) {
                            //注册按钮的逻辑处理
                            if (!"".equals(password) && password != null) {
                                // Register mode only checks the code against the phone here. The
                                // account is completed in RegisterActivity.
                                String url = Constants.BASE_URL + "loginAction_checkRegisterMessage.action";
                                AsyncHttpClient httpClient = new AsyncHttpClient();
                                RequestParams params = new RequestParams();
                                params.put("account", phone);
                                params.put("message", password);
                                httpClient.post(url, params, new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(new String(responseBody));
                                            int s = jsonObject.getInt("s");
                                            // On success the phone is passed along, and the result
                                            // comes back through onActivityResult with requestCode
                                            // 3. Any other s is reported as a wrong code.
                                            if (s == 1) {
                                                Intent intent2 = new Intent(context, RegisterActivity.class);
                                                intent2.putExtra("phone", phone);
                                                startActivityForResult(intent2, requestCode);
                                            } else {
                                                Toast.makeText(context, "验证码错误，请重新输入", Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Toast.makeText(context, "验证码校验失败", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                        // Network failure leaves both fields as typed so the user
                                        // can resend.
                                        Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(context, "输入的手机号码有误，请重新输入", Toast.LENGTH_SHORT).show();
                        editPhone.setText("");
                    }
                } else {
                    Toast.makeText(context, "请输入手机号码", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Connects only when the current process name equals the package name, that is, in the app's
     * main process. In any other process the call does nothing.
     */
    private void connectRongIM(String token) {
        if (getApplicationInfo().packageName.equals(MyApplication.getCurrentProcessName(getApplicationContext()))) {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onSuccess(String s) {
                    // The string passed to onSuccess is only logged here and is not stored.
                    Log.d("LoginActivity", "--onSuccess" + s);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Log.e("onError----", errorCode.getMessage());
                    // A connect error is shown as a network failure, but the user stays on
                    // whatever screen was opened. The stored session is kept.
                    Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onTokenIncorrect() {

                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is checked, not the requestCode argument. The token read here is the one
        // saved in preferences, so the activity that returned must have stored it under the token
        // key.
        if (resultCode == this.requestCode) {
            String token = PrefUtils.getString(context, "token");
            connectRongIM(token);
            Intent intent = new Intent(context, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
