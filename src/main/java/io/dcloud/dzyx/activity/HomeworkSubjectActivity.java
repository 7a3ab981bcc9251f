/*
 * Shows a subject picker built from the bundled page subject.html inside an AgentWeb view, with
 * the page talking to Java through a JsBridge registered under the name "android". The toolbar's
 * edit action calls the page's obtain function. The page calls back into the bridge to choose, add
 * or delete subjects. getSubject and prompt return the chosen subject to the launching screen
 * through setResult with code 30 and the extras "subject" (long) and "subjectName", then finish.
 * prompt, addSubject and deleteSubject POST to endpoints under Constants.BASE_URL. Bridge calls
 * arrive off the UI thread, so each one posts its work to a main-looper Handler.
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

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.Constants;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkSubjectActivity extends AppCompatActivity {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.lin_web)
    LinearLayout linWeb;

    private com.just.library.AgentWeb agentWeb;
    /**
     * Result code used by both selection paths, so the launching activity must match 30 in
     * onActivityResult to read the extras.
     */
    private static final int SUBJECT_RESULT_CODE = 30;
    /**
     * Application context used for toasts, including those raised from HTTP callbacks.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_release);
        ButterKnife.bind(this);
        context = this.getApplicationContext();
        // Registers this activity in ActivityStack under the key "HomeworkSubject".
        ActivityStack.getInstance().addActivity("HomeworkSubject", this);
        // Must run after ButterKnife.bind, because setupViews dereferences the bound toolbar,
        // toolbarTitle and linWeb fields.
        setupViews();
    }

    /**
     * 设置界面组件及内容
     */
    public void setupViews() {
        toolbar.setTitle("");
        toolbarTitle.setText("选择科目");
        setSupportActionBar(toolbar);

        //***创建图标***//
        LayoutInflater mLayoutInflatert = getLayoutInflater();
        // Inflated with a null parent, so the layout is only a source for the icon image and is
        // never attached to the toolbar.
        LinearLayout lin_back = (LinearLayout) mLayoutInflatert.inflate(R.layout.button_back, null);
        lin_back = (LinearLayout) lin_back.findViewById(R.id.lin_back);
        // The back button's view is turned into a Drawable and used as the navigation icon;
        // tapping it simply finishes with no result set.
        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(lin_back, this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // menuListener is a field initializer, so it is already non-null when this runs during
        // onCreate.
        toolbar.setOnMenuItemClickListener(menuListener);

        // The -1 sizes are MATCH_PARENT, so the web view fills linWeb; the indicator is the
        // loading progress bar in the orange font colour.
        agentWeb = com.just.library.AgentWeb.with(this)
                .setAgentWebParent(linWeb, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setIndicatorColor(getResources().getColor(R.color.font_orange))
                .createAgentWeb()
                .ready()
                .go("file:///android_asset/subject.html");

        if (agentWeb != null) {
            // Once registered, page script reaches the bridge methods below as
            // android.getSubject(...), android.prompt(...) and so on.
            agentWeb.getJsInterfaceHolder().addJavaObject("android", new JsBridge());
        }
    }

    /**
     * 创建菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Supplies the action_edit item that menuListener handles.
        getMenuInflater().inflate(R.menu.menu_class_update, menu);
        return true;
    }

    /**
     * 菜单点击事件
     */
    private Toolbar.OnMenuItemClickListener menuListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_edit:
                    // Calls the page's JS function obtain with no arguments; the selection then
                    // comes back through the bridge.
                    agentWeb.getJsEntraceAccess().quickCallJs("obtain");
                    break;
                default:
                    break;
            }

            // Returns true for every item, so all menu clicks are treated as consumed.
            return true;
        }
    };

    public class JsBridge {

        private Handler handler = new Handler(Looper.getMainLooper());

        /**
         * 前端传回的科目信息
         */
        @JavascriptInterface
        public void getSubject(String subjectId, String subjectName) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A null or empty id shows a "please choose a subject" toast and keeps the
                    // picker open.
                    if (subjectId != null && !"".equals(subjectId)) {
                        Intent intent = new Intent();
                        // subjectId must be decimal text for a long, for example "12" becomes 12L;
                        // other text makes Long.parseLong throw NumberFormatException.
                        intent.putExtra("subject", Long.parseLong(subjectId));
                        intent.putExtra("subjectName", subjectName);
                        setResult(SUBJECT_RESULT_CODE, intent);
                        finish();
                    } else {
                        Toast.makeText(context, "请选择一个科目", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            Log.i("Info", "Thread:" + Thread.currentThread());
        }

        /**
         * 提交所有科目列表到前端
         */
        @JavascriptInterface
        public void getList() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Both extras come from the launching intent and are null if it did not set
                    // them; they are passed unchanged to the page's list function.
                    String subjectList = getIntent().getStringExtra("subjectList");
                    String val = getIntent().getStringExtra("val");

                    agentWeb.getJsEntraceAccess().quickCallJs("list", subjectList,val);
                }
            });
            Log.i("Info", "Thread:" + Thread.currentThread());
        }

        /**
         * 单独提交所选择的科目（课表）
         */
        @JavascriptInterface
        public void prompt(String subjectId) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (subjectId != null && !"".equals(subjectId)) {
                        // Posts subject plus the class id "dcid" from the intent; dcid falls back
                        // to 0L when the extra is absent.
                        String requestUrl = Constants.BASE_URL + "noticeAction_addClassSub.action";
                        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
                        RequestParams params = new RequestParams();
                        params.put("subject", subjectId);
                        params.put("dcid", getIntent().getLongExtra("dcid", 0L));
                        client.post(requestUrl, params, new com.loopj.android.http.AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                try {
                                    JSONObject ret = new JSONObject(new String(responseBody));
                                    // Only a response with "s" equal to 1 sets a result and
                                    // finishes; any other value leaves the screen open with no
                                    // message.
                                    if (ret.getInt("s") == 1) {
                                        JSONObject subject = ret.getJSONObject("subject");
                                        Intent intent = new Intent();
                                        // The result carries the server's dsid and subject name,
                                        // not the subjectId the page passed in.
                                        intent.putExtra("subject", subject.getLong("dsid"));
                                        intent.putExtra("subjectName", subject.getString("subject"));
                                        setResult(SUBJECT_RESULT_CODE, intent);
                                        finish();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Covers both a body that is not JSON and a missing "s",
                                    // "subject", "dsid" or "subject" field.
                                    Toast.makeText(context, "数据解析失败", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        Toast.makeText(context, "请选择一个科目", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            Log.i("Info", "Thread:" + Thread.currentThread());
        }

        /**
         * 设置课表
         */
        @JavascriptInterface
        public void addSubject(String subjectId) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Sends the same request as prompt but without the empty-id check. On success
                    // it stays open and hands the returned subject object, as JSON text, to the
                    // page's qued function.
                    String requestUrl = Constants.BASE_URL + "noticeAction_addClassSub.action";
                    com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
                    RequestParams params = new RequestParams();
                    params.put("subject", subjectId);
                    params.put("dcid", getIntent().getLongExtra("dcid", 0L));
                    client.post(requestUrl, params, new com.loopj.android.http.AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                JSONObject ret = new JSONObject(new String(responseBody));
                                if (ret.getInt("s") == 1) {
                                    JSONObject subject = ret.getJSONObject("subject");
                                    agentWeb.getJsEntraceAccess().quickCallJs("qued", subject.toString());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(context, "数据解析失败", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
            Log.i("Info", "Thread:" + Thread.currentThread());
        }

        /**
         * 从课表删除科目
         */
        @JavascriptInterface
        public void deleteSubject(String subjectId) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Sends only dsid, taken from the page's subjectId, to the delete endpoint.
                    // The "s" value is read but not acted on; a parse error is only printed, with
                    // no toast.
                    String requestUrl = Constants.BASE_URL + "noticeAction_deleteClassSub.action";
                    com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
                    RequestParams params = new RequestParams();
                    params.put("dsid", subjectId);
                    client.post(requestUrl, params, new com.loopj.android.http.AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                JSONObject ret = new JSONObject(new String(responseBody));
                                ret.getInt("s");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            // Only transport or HTTP failures produce a toast on this path.
                            Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });

            Log.i("Info", "Thread:" + Thread.currentThread());
        }


    }

    @Override
    protected void onPause() {
        // Pauses the web view and the MobclickAgent session before the framework's onPause.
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
        // Releases the AgentWeb web view before the activity is torn down.
        agentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }

}
