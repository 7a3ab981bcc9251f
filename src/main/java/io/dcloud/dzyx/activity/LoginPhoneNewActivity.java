/*
 * Takes a phone number and asks the server whether it is registered before moving on to the
 * code-login screen. onCreate binds the views, registers the screen in ActivityStack as
 * "LoginPhoneNew" and installs a watcher. The watcher copies the field into phone on every edit
 * and makes the login button clickable only at exactly 11 characters. On a login click, phone is
 * checked with CommonUtils.isPhoneNumber and posted as "account" to loginAction_IfRegister.action.
 * A response status of 1 opens LoginCodeActivity with the phone and type 1, and any other status
 * shows a toast.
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
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.Constants;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginPhoneNewActivity extends AppCompatActivity{


    @BindView(R.id.edit_phone)
    EditText editPhone;
    @BindView(R.id.button_login)
    Button buttonLogin;
    @BindView(R.id.img_phone)
    ImageView imgPhone;

    /**
     * Starts as the "phone" intent extra, which may be null. After that, each text change
     * overwrites it, so the click handler always sends what the field currently shows.
     */
    private String phone;
    private Context appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_phone_new);
        ButterKnife.bind(this);
        appContext = getApplicationContext();
        ActivityStack.getInstance().addActivity("LoginPhoneNew",this);
        // This runs after ButterKnife.bind, because attaching a click listener marks an Android
        // view clickable.
        buttonLogin.setClickable(false);

        phone = getIntent().getStringExtra("phone");

        editPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The value is read back from the field rather than from s, so phone always holds
                // the full current text.
                phone = editPhone.getText().toString();
                Resources res = appContext.getResources();
                // Only the length is tested here. For example, "1380013800" has 10 characters and
                // keeps the button gray, and typing an 11th digit turns it white on the rounded
                // background. The format check is left to the click handler.
                if (phone.length()==11){
                    buttonLogin.setClickable(true);
                    Drawable drawable = res.getDrawable(R.drawable.semi_round_backgroud);
                    buttonLogin.setBackground(drawable);
                    buttonLogin.setTextColor(res.getColor(R.color.white));
                }else{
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
        // 在监听之后填入，预填的手机号也能让按钮可点击
        editPhone.setText(phone);
    }
    /**
     * MobclickAgent.onPause here and onResume in onResume form the pair that Umeng analytics uses
     * to time the page.
     */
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

    @OnClick({R.id.button_login,R.id.lin_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.button_login:
                //登录
                if (CommonUtils.isPhoneNumber(phone)) {
                    // The button is disabled while the request is in flight. Every callback path
                    // turns it back on: both outcomes of onSuccess, the JSON parse failure and
                    // onFailure.
                    buttonLogin.setClickable(false);
                    String url = Constants.BASE_URL + "loginAction_IfRegister.action";
                    com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
                    RequestParams params = new RequestParams();
                    params.put("account",phone);
                    client.post(url, params,new com.loopj.android.http.AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            try {
                                buttonLogin.setClickable(true);
                                // The body must be a JSON object with an integer "s". Anything
                                // else throws JSONException and is handled below.
                                JSONObject jsonObject = new JSONObject(new String(bytes));
                                int status = jsonObject.getInt("s");
                                // A status of 1 continues the login flow. Any other value shows a
                                // "number not registered" toast and leaves the user on this
                                // screen.
                                if (status==1){
                                    Intent intent = new Intent(appContext,LoginCodeActivity.class);
                                    intent.putExtra("phone",phone);
                                    intent.putExtra("type",1);
                                    startActivity(intent);
                                }else{
                                    Toast.makeText(appContext, "手机号码未注册", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                buttonLogin.setClickable(true);
                                e.printStackTrace();
                                Toast.makeText(appContext, "数据解析失败，请稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            buttonLogin.setClickable(true);
                            Toast.makeText(appContext, "网络连接失败", Toast.LENGTH_SHORT).show();
                        }

                    });

                } else {
                    // The button was never disabled on this path, so the user can correct the
                    // number and tap again at once.
                    Toast.makeText(appContext, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.lin_back:
                // This is the last case, so the missing break has no effect.
                finish();
        }
    }
}
