/*
 * Third sign-up step. Two password fields share one TextWatcher that keeps the next button
 * disabled and greyed until both hold at least six characters. On click, the first password must
 * be six or more characters and contain an ASCII letter, and the second must match it exactly;
 * only then is LoginHeadActivity started with the phone and the plaintext password. Either failure
 * shows a toast and keeps the user on this screen.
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

import com.umeng.analytics.MobclickAgent;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.util.ActivityStack;

/**
 * 注册第三步：设置密码（至少6位且含有字母），然后进入 LoginHeadActivity 选择头像。
 * 密码以明文传给下一步，注册时再加密。
 */
public class LoginPasswordActivity extends AppCompatActivity {

    @BindView(R.id.edit_password)
    EditText editPassword;
    @BindView(R.id.edit_password_again)
    EditText editPasswordAgain;
    @BindView(R.id.button_login)
    Button buttonLogin;

    /**
     * The watcher refreshes password and passwordAgain on every edit, and the click handler reads
     * them again, so they follow the current field contents.
     */
    private String phone, password, passwordAgain;
    private Context appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_password);
        ButterKnife.bind(this);
        appContext = getApplicationContext();
        // Registered so that finishAll() at the end of sign-up also closes this screen.
        ActivityStack.getInstance().addActivity("LoginPassword", this);
        // 绑定后再设置，两次密码都输入6位以上前按钮不可点击
        buttonLogin.setClickable(false);

        phone = getIntent().getStringExtra("phone");

        // One watcher serves both fields and reads both of them each time instead of the changed
        // text s, so editing either field re-evaluates the pair.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                password = editPassword.getText().toString();
                passwordAgain = editPasswordAgain.getText().toString();
                Resources res = appContext.getResources();
                // Greater than 5 means at least six characters in each field; for example, 6 and 5
                // characters leave the button disabled.
                if (password.length() > 5 && passwordAgain.length() > 5) {
                    buttonLogin.setClickable(true);
                    // The enabled look is the filled background with white text; the else branch
                    // restores the grey look, so the appearance always follows clickability.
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
        };
        editPassword.addTextChangedListener(watcher);
        editPasswordAgain.addTextChangedListener(watcher);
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

    @OnClick({R.id.button_login, R.id.lin_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.button_login:
                // Re-read on click rather than relying on the watcher's copies. The pattern is
                // matched against the whole string and accepts any text with at least one ASCII
                // letter: "abc123" passes, "123456" fails, and Chinese characters do not count.
                password = editPassword.getText().toString();
                passwordAgain = editPasswordAgain.getText().toString();
                // 密码至少6位且含有字母
                if (password.matches(".*?[a-zA-Z]+.*?") && password.length() >= 6) {
                    // Only the first field is checked for format; the second only has to equal it
                    // character for character.
                    if (password.equals(passwordAgain)) {
                        Intent intent = new Intent(appContext, LoginHeadActivity.class);
                        intent.putExtra("phone", phone);
                        // Passed to the next screen unhashed.
                        intent.putExtra("password", password);
                        startActivity(intent);
                    } else {
                        Toast.makeText(appContext, "两次输入密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(appContext, "密码格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.lin_back:
                finish();
                break;
        }
    }
}
