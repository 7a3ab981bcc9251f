/*
 * Shows an About screen with the app name and the installed version name, which is read from
 * PackageManager and cached in a static field. The "check version" link builds a request URL from
 * that cached value and passes it to AllenChecker together with CheckVersionService, and the
 * clause link opens MineClauseActivity. onResume and onPause report the screen to MobclickAgent
 * analytics as a pair.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.allenliu.versionchecklib.core.AllenChecker;
import com.allenliu.versionchecklib.core.VersionParams;
import com.umeng.analytics.MobclickAgent;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.service.CheckVersionService;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.Constants;

public class MineAboutActivity extends AppCompatActivity {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.text_version)
    TextView textVersion;


    private Context context;
    /**
     * Written by getVersionName; the version-check URL reads it, so it relies on initView having
     * called getVersionName first.
     */
    private static String versionName;  //当前客户端版本

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_about);
        ButterKnife.bind(this);
        context = getApplicationContext();
        ActivityStack.getInstance().addActivity("MineAbout", this);
        initView();
    }

    private void initView() {
        toolbar.setTitle("");
        toolbarTitle.setText("关于我爱我班");
        setSupportActionBar(toolbar);

        LinearLayout back = (LinearLayout) getLayoutInflater().inflate(R.layout.button_back, null).findViewById(R.id.lin_back);
        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(back, MineAboutActivity.this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // This call also fills the static versionName used later by the version check.
        textVersion.setText("我爱我班  " + getVersionName(context));

    }

    /**
     * 获得程序版本号
     */
    public static String getVersionName(Context context) {
        // Asks PackageManager for this package's info with flags 0; a null or empty name returns
        // "" while the field keeps that value, and an exception is logged and returns whatever the
        // field held before.
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            if (null == versionName || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    @OnClick({R.id.text_check_version, R.id.text_clause})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.text_clause:  //我爱我班服务协议
                startActivity(new Intent(context, MineClauseActivity.class));
                break;
            case R.id.text_check_version:   //检查更新
                // The version is appended raw as the "vesion" query parameter.
                String url = Constants.BASE_URL + "mySetAction_checkVesion.action?vesion=" + versionName;
                // AllenChecker runs the request and hands the response to CheckVersionService.
                AllenChecker.startVersionCheck(this, new VersionParams.Builder()
                        .setRequestUrl(url)
                        .setService(CheckVersionService.class)
                        .build());
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume so the analytics session covers exactly the time the screen is in
        // front.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
