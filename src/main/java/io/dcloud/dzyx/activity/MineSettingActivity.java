/*
 * Settings screen with two actions: opening ChangePwdByOldActivity for a result, and logging out.
 * Logging out disconnects RongIM, passes the saved phone to NewLoginActivity with isClose set,
 * removes the duid and phone preferences, and calls ActivityStack.finishAll before finishing
 * itself. A password-change result equal to changePwdCode sends the user through the same logout
 * path. Umeng page tracking is paired in onPause and onResume.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.PrefUtils;
import io.rong.imkit.RongIM;

/**
 * 设置界面：修改密码、退出登录
 */
public class MineSettingActivity extends AppCompatActivity {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private Context context;
    /**
     * ChangePwdByOldActivity 修改成功后返回的结果码，需要重新登录
     */
    private int changePwdCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_setting);
        ButterKnife.bind(this);
        context = getApplicationContext();
        ActivityStack.getInstance().addActivity("MineSetting", this);
        initView();
    }

    private void initView() {
        toolbar.setTitle("");
        toolbarTitle.setText("设置");
        setSupportActionBar(toolbar);

        // The back layout is inflated with no parent and turned into a drawable by
        // CommonUtils.captureViewAsDrawable for the navigation icon. Tapping the icon just
        // finishes the screen.
        LinearLayout back = (LinearLayout) getLayoutInflater().inflate(R.layout.button_back, null).findViewById(R.id.lin_back);
        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(back, MineSettingActivity.this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @OnClick({R.id.rel_change_pwd, R.id.button_quit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rel_change_pwd:   //修改密码
                // Request code 0 is never checked in onActivityResult; only the result code
                // decides whether to log out.
                startActivityForResult(new Intent(context, ChangePwdByOldActivity.class), 0);
                break;
            case R.id.button_quit:      //退出登录
                logout();
                break;
        }
    }

    /**
     * 退出登录：断开融云，清除登录信息，关闭所有页面并进入登录界面
     */
    private void logout() {
        RongIM.getInstance().logout();
        Intent intent = new Intent(context, NewLoginActivity.class);
        // isClose makes NewLoginActivity call ActivityStack.finishAll again when it starts.
        intent.putExtra("isClose", true);
        // 先读出手机号再清除，登录界面仍可预填
        intent.putExtra("phone", PrefUtils.getString(context, "phone"));
        PrefUtils.remove2(context, "duid");
        PrefUtils.remove2(context, "phone");
        startActivity(intent);
        ActivityStack.getInstance().finishAll();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 密码修改成功，请重新登录
        if (resultCode == changePwdCode) {
            logout();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng records a page duration only when MobclickAgent.onPause and onResume are called in
        // pairs.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
