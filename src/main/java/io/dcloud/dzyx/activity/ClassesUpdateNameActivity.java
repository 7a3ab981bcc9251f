/*
 * Lets the user rename a class. initViews titles the toolbar from the extra "cname", shows the
 * current name from the extra "name" as the input hint, and trims typed input that goes past a
 * weighted length limit. The save menu item posts the typed name, with the extra "dcid", to the
 * server from a new thread. It uses a synchronous HTTP client, so the response callbacks run on
 * that same thread. When the response flag is 1, the new name goes back to the caller with result
 * code 1 and the activity finishes; any other outcome only shows a toast.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.umeng.analytics.MobclickAgent;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.Constants;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改班级名称界面
 */

public class ClassesUpdateNameActivity extends AppCompatActivity {
  @BindView(R.id.toolbar_title) TextView toolbarTitle;
  @BindView(R.id.toolbar) Toolbar toolbar;
  @BindView(R.id.edit_classes_name) EditText editClassesName;

  /**
   * Application context set in onCreate; the background threads use it for their toasts.
   */
  Context appContext;// 上下文

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_classes_editname);
    ButterKnife.bind(this);
    appContext = getApplicationContext();

    ActivityStack.getInstance().addActivity("ClassesUpdateName", this);

    initViews();
  }

  /**
   * 初始化数据
   */
  private void initViews() {
    toolbar.setTitle("");
    toolbarTitle.setText(getIntent().getStringExtra("cname"));
    setSupportActionBar(toolbar);

    View linLeft = getLayoutInflater().inflate(R.layout.button_back, null);
    LinearLayout llLeft = (LinearLayout) linLeft.findViewById(R.id.lin_back);

    // 设置返回键
    toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(llLeft, this));
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
    // menuListener is a field initializer, so it is already set when the constructor runs, before
    // onCreate.
    toolbar.setOnMenuItemClickListener(menuListener);

    editClassesName.setHint(getIntent().getStringExtra("name"));

    editClassesName.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override public void afterTextChanged(Editable s) {

        // Only non-empty text is checked. Over the text, characters from 0x4e00 to 0x9fbb
        // count as 2 and all others as 1, with a limit of 20.
        if (!TextUtils.isEmpty(editClassesName.getText()) == true) {// 判断输入框是否有内容，计算输入框中字符长度
          String editable = editClassesName.getText().toString();
          // count ends as the number of characters examined, including the one that pushed len
          // past 20. For example, 11 Chinese characters reach len 22 at count 11, so delete(10,
          // length) keeps 10 of them. 21 Latin letters stop at count 21 and keep 20. 19 letters
          // followed by one Chinese character give len 21 at count 20 and keep the 19 letters.
          int end = 0;
          int count = 0;
          int len = 0;
          char[] temp = editable.toCharArray();
          for (; end < temp.length; end++) {
            count++;
            if (temp[end] >= 0x4e00 && temp[end] <= 0x9fbb) {// 中文
              len += 2;
            } else {// 英文
              len += 1;
            }
            if (len > 20) {// 英文超出20或中文超出10时，删除后续字符
              break;
            }
          }

          if (len > 20) {
            // Deleting changes the text, which calls this watcher again. The shorter text then has
            // len at most 20, so no further deletion happens.
            s.delete(count - 1, editable.length());
          }
        }
      }
    });
  }

  /**
   * Inflates the menu that holds action_edit, the item on which menuListener saves.
   */
  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_class_update, menu);
    return true;
  }

  /**
   * toolbar菜单点击事件
   */
  private Toolbar.OnMenuItemClickListener menuListener = new Toolbar.OnMenuItemClickListener() {
    @Override public boolean onMenuItemClick(MenuItem item) {
      switch (item.getItemId()) {
        // 保存班级名称
        case R.id.action_edit:
          // Read on the UI thread and kept final so the worker thread and the callbacks use
          // exactly the name that was submitted.
          final String name = editClassesName.getText().toString();
          if ("".equals(name) || name == null) {
            Toast.makeText(appContext, "请输入班级名称", Toast.LENGTH_SHORT).show();
          } else {
            // The network work runs off the UI thread because SyncHttpClient blocks the calling
            // thread until the response arrives.
            new Thread(new Runnable() {// 开启一个子线程
              @Override public void run() {
                String add_url = Constants.BASE_URL + "classAction_updateMySetName.action";
                SyncHttpClient client = new SyncHttpClient();
                RequestParams params = new RequestParams();

                // dcid defaults to 0 when the starting intent does not carry it.
                params.put("dcid", getIntent().getLongExtra("dcid", 0L));
                params.put("className", name);
                client.post(add_url, params, new AsyncHttpResponseHandler() {
                  @Override public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    try {
                      JSONObject json = new JSONObject(new String(responseBody));
                      // The reply is a JSON object whose integer "s" decides the outcome: 1 means
                      // success and any other value means failure. A body that is not JSON or
                      // lacks "s" is only logged, with no toast.
                      int flag = json.getInt("s");
                      if (flag == 1) {
                        // The callback runs on a worker thread without a Looper, and Toast needs
                        // one on the thread that creates it. So each toast gets its own thread
                        // that prepares a Looper first.
                        new Thread() {
                          @Override public void run() {
                            Looper.prepare();
                            Toast.makeText(appContext, "修改成功", Toast.LENGTH_SHORT).show();
                            Looper.loop();
                          }
                        }.start();

                        Intent intent = new Intent();
                        intent.putExtra("name", name);
                        // Result code 1 with the extra "name" carries the new name back to the
                        // activity that started this one.
                        setResult(1, intent);
                        finish();
                      } else {
                        new Thread() {
                          @Override public void run() {
                            Looper.prepare();
                            Toast.makeText(appContext, "修改失败", Toast.LENGTH_SHORT).show();
                            Looper.loop();
                          }
                        }.start();
                      }
                    } catch (JSONException e) {
                      e.printStackTrace();
                    }
                  }

                  // Called on a transport error or a non-success HTTP status. Only a
                  // network-failure toast is shown, and the activity stays open.
                  @Override public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    new Thread() {
                      @Override public void run() {
                        Looper.prepare();
                        Toast.makeText(appContext, "网络连接失败", Toast.LENGTH_SHORT).show();
                        Looper.loop();
                      }
                    }.start();
                  }
                });
              }
            }).start();// 开启线程
          }
          break;
      }
      return true;
    }
  };

  @Override protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  @Override protected void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
  }
}
