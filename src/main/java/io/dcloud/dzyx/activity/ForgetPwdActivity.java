/*
 * Handles the first step of a phone-based password reset. The code button checks the number's
 * format and asks the server to send an SMS code, then starts a 60-second countdown on the button
 * if the server accepts. The confirm button posts the number and entered code and, on success,
 * opens ChangePwdActivity with the phone. When that screen returns result 1, this screen returns 1
 * to its own caller and closes. Both actions share one click handler, which first rejects an empty
 * phone field.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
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
import io.dcloud.dzyx.util.ButtonCountDownTimer;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.Constants;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码界面
 */
public class ForgetPwdActivity extends AppCompatActivity {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.edit_phone)
    EditText editPhone;

    @BindView(R.id.edit_code)
    EditText editCode;

    @BindView(R.id.button_code)
    Button buttonCode;

    /**
     * Application context, used for the toasts and the ChangePwdActivity intent.
     * startActivityForResult is still called on the activity.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpwd);

        ButterKnife.bind(this);

        context = getApplicationContext();
        ActivityStack.getInstance().addActivity("ForgetPwd",this);

        initToolbar();
    }

    private void initToolbar() {
        toolbar.setTitle("");
        toolbarTitle.setText("忘记密码");
        setSupportActionBar(toolbar);
        // The back layout is inflated only to be drawn into the navigation icon.
        final LinearLayout linBack = (LinearLayout) getLayoutInflater().inflate(
                R.layout.button_back, null).findViewById(R.id.lin_back);


        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(linBack, this));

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
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @OnClick({R.id.button_code, R.id.button_ascertain})
    public void onViewClicked(View view) {
        // The phone is read fresh on each click. Confirm sends the number now in the field, which
        // may differ from the one the code was sent to.
        final String phone = editPhone.getText().toString();
        if (!"".equals(phone) && phone != null) {
            // A new client and parameter set are made per click, so the two requests never share
            // parameters.
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            switch (view.getId()) {
                case R.id.button_code:

                    // Only the code request checks the format. An invalid number clears the field
                    // and returns before any request is made.
                    if (!CommonUtils.isPhoneNumber(phone)) {
                        Toast.makeText(context, "输入的手机号码有误，请重新输入", Toast.LENGTH_SHORT).show();
                        editPhone.setText("");
                        return;
                    }

                    String url = Constants.BASE_URL + "loginAction_showRegPhoneMessageCode1.action";
                    params.put("account", phone);
                    client.post(url, params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] response) {
                            try {
                                JSONObject jsonObject = new JSONObject(new String(response));

                                // Both "s" and "m" must be integers; a missing key throws, the
                                // catch only logs, and the user sees nothing.
                                int status = jsonObject.getInt("s");
                                int message = jsonObject.getInt("m");

                                // The countdown starts only when both values are 1. It runs for
                                // 60000 ms in 1000 ms steps, which is 60 ticks. m == 0 shows the
                                // unregistered message whatever s is, and any other combination
                                // shows nothing.
                                if (status == 1 && message == 1) {
                                    new ButtonCountDownTimer(buttonCode, 60000, 1000).start();
                                } else if (message == 0) {
                                    Toast.makeText(context, "该手机号未注册", Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;
                case R.id.button_ascertain:
                    final String code = editCode.getText().toString();
                    // An empty code returns before any request. The phone was already checked as
                    // non-empty, but its format is not checked here.
                    if ("".equals(code) || code == null) {
                        Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String urlCheck = Constants.BASE_URL + "loginAction_checkRegisterMessage.action";
                    params.put("account", phone);
                    params.put("message", code);
                    client.post(urlCheck, params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] response) {
                            try {
                                JSONObject jsonObject = new JSONObject(new String(response));

                                int status1 = jsonObject.getInt("s");

                                // Status 1 opens ChangePwdActivity with request code 0.
                                // onActivityResult ignores the request code and reacts only to
                                // result 1.
                                if (status1 == 1) {
                                    Intent intent = new Intent(context, ChangePwdActivity.class);
                                    intent.putExtra("phone", phone);
                                    startActivityForResult(intent, 0);
                                } else {
                                    Toast.makeText(context, "验证码错误，请重新输入", Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;
                default:
                    break;
            }
        } else {
            Toast.makeText(context, "请输入手机号码", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1 from ChangePwdActivity is passed on unchanged, so this screen's caller learns
        // the reset finished. Any other result leaves this screen open.
        if (resultCode == 1) {
            setResult(1);
            finish();
        }
    }

}
