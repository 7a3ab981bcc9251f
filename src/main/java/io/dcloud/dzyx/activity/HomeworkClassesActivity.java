/*
 * Lets the user pick classes on a local web page, class.html, which is hosted by AgentWeb inside
 * linWeb. The page talks to Java through JsBridge, which is registered as "android". getClassList
 * sends the "classList" and "classesIds" intent extras back to the page through the JS function
 * class_list. The toolbar edit action calls the JS function class_selected. When the page then
 * calls getClasses with a non-empty id, the chosen id and names are returned as the result extras
 * "classes" and "classesId", and the activity finishes.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.umeng.analytics.MobclickAgent;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.util.ActivityStack;

/**
 * @描述 选择班级
 */

public class HomeworkClassesActivity extends AppCompatActivity {
    // 标题栏
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.lin_web)
    LinearLayout linWeb;

    private Context appContext;
    private com.just.library.AgentWeb agentWeb;
    /**
     * Result code sent with a non-empty selection. The back arrow finishes without setting a
     * result, so the caller then sees RESULT_CANCELED.
     */
    private static final int resultCode = 40;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_release);
        ButterKnife.bind(this);
        appContext = this.getApplicationContext();
        ActivityStack.getInstance().addActivity("HomeworkClasses", this);
        initViews();
    }

    /**
     * 初始化控件
     */
    public void initViews() {
        // ToolBar
        toolbar.setTitle("");
        toolbarTitle.setText("选择班级");
        setSupportActionBar(toolbar);
        LayoutInflater layoutInflater = getLayoutInflater();
        LinearLayout linear = (LinearLayout) layoutInflater.inflate(R.layout.button_back, null).findViewById(R.id.lin_back);
        toolbar.setNavigationIcon(io.dcloud.dzyx.util.CommonUtils.captureViewAsDrawable(linear, this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setOnMenuItemClickListener(menuItemListener);

        // -1 is MATCH_PARENT, so the web view fills linWeb. Loading starts here, so the bridge is
        // registered only after go() has been called.
        agentWeb = com.just.library.AgentWeb
                .with(this)
                .setAgentWebParent(linWeb, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setIndicatorColor(getResources().getColor(R.color.font_orange))
                .createAgentWeb()
                .ready()
                .go("file:///android_asset/class.html");
        if (agentWeb != null) {
            // The bridge is exposed to page scripts as window.android.
            agentWeb.getJsInterfaceHolder().addJavaObject("android", new JsBridge());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_class_update, menu);
        return true;
    }

    /**
     * 点击监听
     */
    private Toolbar.OnMenuItemClickListener menuItemListener = new Toolbar.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_edit:
                    // Asks the page to run class_selected. The selection comes back later through
                    // getClasses, not as a return value.
                    agentWeb.getJsEntraceAccess().quickCallJs("class_selected");
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    @Override
    protected void onPause() {
        // The web view is paused before super.onPause(), and it is likewise resumed before
        // super.onResume(). Each method assumes agentWeb was set in initViews.
        agentWeb.getWebLifeCycle().onPause();
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        agentWeb.getWebLifeCycle().onResume();
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases the web view before the activity itself is torn down.
        agentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }

    /**
     * 供页面中的JavaScript调用，注册名为"android"
     */
    private class JsBridge {

        /**
         * JavascriptInterface methods run on a WebView background thread, so calling back into the
         * WebView and calling finish() or Toast are posted to the main looper instead.
         */
        private Handler mainHandler = new Handler(Looper.getMainLooper());

        /**
         * 数据返回给前端
         */
        @JavascriptInterface
        public void getClassList() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The extras are read when the Runnable runs, and each is null if the starter
                    // did not supply it.
                    String classList = getIntent().getStringExtra("classList");
                    String classesIds = getIntent().getStringExtra("classesIds");
                    agentWeb.getJsEntraceAccess().quickCallJs("class_list", classList, classesIds);
                }
            });
            // This logs the bridge thread, not the main thread, because it runs before the posted
            // Runnable does.
            Log.i("Info", "Thread:" + Thread.currentThread());
        }

        /**
         * Html调用Java
         * @param classesId 班级Id
         * @param classes 班级名称
         */
        @JavascriptInterface
        public void getClasses(final String classesId, final String classes) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A null or empty id keeps the activity open and shows a toast. Class names
                    // are passed through without any check.
                    if (classesId != null && !"".equals(classesId)) {
                        Intent intent = new Intent();
                        intent.putExtra("classes", classes);
                        intent.putExtra("classesId", classesId);
                        setResult(resultCode, intent);
                        finish();
                    } else {
                        Toast.makeText(appContext, "请至少选择一个班级", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            Log.i("Info", "Thread:" + Thread.currentThread());
        }
    }
}
