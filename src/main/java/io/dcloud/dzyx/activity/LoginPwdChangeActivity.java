/*
 * Sets a new password for the phone account passed in the intent. Each of the two password fields
 * has a watcher that applies the same rule, so the button becomes clickable only while both hold
 * six or more characters. On a click, both entries must get false from CommonUtils.isNumeric and
 * must be equal. The password, passed through CommonUtils.md5, is then posted with the account to
 * loginAction_insertNewPwd.action. A status of 1 finishes the stacked activities, removes the
 * stored "duid" and "phone" values and opens NewLoginActivity with isClose and the phone.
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

public class LoginPwdChangeActivity extends AppCompatActivity {


    @BindView(R.id.edit_password)
    EditText editPassword;
    @BindView(R.id.edit_password_again)
    EditText editPasswordAgain;
    @BindView(R.id.button_login)
    Button buttonLogin;

    /**
     * phone comes from the intent once. password and passwordAgain are refreshed by both watchers
     * and again at click time.
     */
    private String phone,password,passwordAgain;
    private Context appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_pwd_change);
        ButterKnife.bind(this);
        appContext = getApplicationContext();
        // This comes after ButterKnife.bind, since attaching the click listener marks the button
        // clickable. The button stays off until a watcher enables it.
        buttonLogin.setClickable(false);

        phone = getIntent().getStringExtra("phone");

        editPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                password = editPassword.getText().toString();
                passwordAgain = editPasswordAgain.getText().toString();
                Resources res = appContext.getResources();
                // The test is > 5, so each field needs at least 6 characters. For example, "abc12"
                // and "abc123" keep the button gray, and it turns active only once the first field
                // also reaches 6.
                if (password.length()>5&&passwordAgain.length()>5){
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

        // The same check is repeated here because either field can be the one that completes the
        // condition. Without this second watcher, typing in the confirm field alone would never
        // re-evaluate the button.
        editPasswordAgain.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                password = editPassword.getText().toString();
                passwordAgain = editPasswordAgain.getText().toString();
                Resources res = appContext.getResources();
                if (password.length()>5&&passwordAgain.length()>5){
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
    }

    /**
     * This MobclickAgent.onPause is paired with the onResume call below to track time on this page
     * for Umeng analytics.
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
                // The button is disabled first. Every branch below turns it back on: the format
                // error, the mismatch, both onSuccess outcomes, the JSON failure and the network
                // failure.
                buttonLogin.setClickable(false);
                password = editPassword.getText().toString();
                passwordAgain = editPasswordAgain.getText().toString();
                // The request is sent only when isNumeric returns false for both entries. If
                // either returns true, the format toast is shown.
                if (!CommonUtils.isNumeric(password)&&!CommonUtils.isNumeric(passwordAgain)){
                    // The format check runs before this comparison. equals is exact and
                    // case-sensitive, so "Abc123" and "abc123" count as different.
                    if (password.equals(passwordAgain)){
                        String url = Constants.BASE_URL + "loginAction_insertNewPwd.action";
                        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
                        RequestParams params = new RequestParams();
                        params.put("account",phone);
                        // Only the result of CommonUtils.md5 goes into the params, never the typed
                        // text.
                        params.put("newPwd", CommonUtils.md5(password));
                        client.post(url,params,new com.loopj.android.http.AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                try {
                                    JSONObject jsonObject = new JSONObject(new String(bytes));
                                    int status = jsonObject.getInt("s");
                                    if (status==1){
                                        buttonLogin.setClickable(true);
                                        Toast.makeText(appContext, "密码修改成功，请重新登录", Toast.LENGTH_SHORT).show();
                                        // onCreate never adds this activity to ActivityStack, so
                                        // it calls finish() for itself at the end. The stored duid
                                        // and phone are removed before NewLoginActivity starts.
                                        ActivityStack.getInstance().finishAll();
                                        Intent intent = new Intent(appContext, NewLoginActivity.class);
                                        intent.putExtra("isClose",true);
                                        intent.putExtra("phone",phone);
                                        PrefUtils.remove2(appContext,"duid");
                                        PrefUtils.remove2(appContext,"phone");
                                        startActivity(intent);
                                        finish();
                                    }else {
                                        buttonLogin.setClickable(true);
                                        Toast.makeText(appContext, "密码修改失败", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    buttonLogin.setClickable(true);
                                    Toast.makeText(appContext, "密码修改失败", Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                buttonLogin.setClickable(true);
                                Toast.makeText(appContext, "网络连接失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }else {
                        Toast.makeText(appContext, "两次输入密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
                        buttonLogin.setClickable(true);
                    }
                }else {
                    Toast.makeText(appContext, "密码格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
                    buttonLogin.setClickable(true);
                }
                break;
            case R.id.lin_back:
                finish();
                break;
        }
    }
}
