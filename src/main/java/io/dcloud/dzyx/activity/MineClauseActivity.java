/*
 * Shows the terms of use and privacy policy from a bundled HTML page in an embedded web view under
 * a custom toolbar. onCreate binds the views, registers the screen in the app-wide activity stack
 * under "MineClause" and then builds the UI. initView must run during onCreate, because onPause,
 * onResume and onDestroy all forward to the web view's lifecycle through agentWeb.
 */
package io.dcloud.dzyx.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.just.library.AgentWeb;
import com.umeng.analytics.MobclickAgent;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CommonUtils;

/*
 * 作用：使用条款和隐私政策控制类
 */
public class MineClauseActivity extends AppCompatActivity {
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.lin_web)
    LinearLayout linWeb;

    /**
     * Created once in initView. The lifecycle overrides below use it without a null check, so it
     * must be set before they can run.
     */
    private AgentWeb agentWeb;              //交互性H5加载控件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_clause);
        ButterKnife.bind(this);
        ActivityStack.getInstance().addActivity("MineClause",this);
        initView();
    }

    /*
     * 初始化控件
     */
    public void initView(){
        toolbar.setTitle("");
        toolbarTitle.setText("使用条款和隐私政策");
        setSupportActionBar(toolbar);

        //初始化头部返回控件
        View view=getLayoutInflater().inflate(R.layout.button_back,null);
        LinearLayout linBack = (LinearLayout)view.findViewById(R.id.lin_back);

        // The inflated back-button layout is never attached to the window. It is only turned into
        // a Drawable to serve as the toolbar's navigation icon, and tapping that icon finishes the
        // screen.
        Drawable drawable = CommonUtils.captureViewAsDrawable(linBack, MineClauseActivity.this);
        toolbar.setNavigationIcon(drawable);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        //初始化交互性H5网页加载
        agentWeb=AgentWeb.with(this).setAgentWebParent(linWeb,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setIndicatorColor(getResources().getColor(R.color.font_orange))
                .createAgentWeb()
                .ready()
                .go("file:///android_asset/tiaokuan.html");
    }

    @Override
    protected void onPause() {
        agentWeb.getWebLifeCycle().onPause();
        MobclickAgent.onPause(this);        //友盟统计页面停留
        super.onPause();
    }

    @Override
    protected void onResume() {
        agentWeb.getWebLifeCycle().onResume();
        MobclickAgent.onResume(this);        //友盟统计页面恢复
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases the web view before the activity is torn down. agentWeb is non-null here
        // because initView ran in onCreate.
        agentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }
}
