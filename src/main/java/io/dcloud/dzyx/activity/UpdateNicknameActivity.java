/*
 * Lets the user change their nickname. The toolbar edit action takes the text field's value and
 * posts it, with the stored duid, to the server on a worker thread. If the reply's "s" is 1, it
 * writes the name into the local mineMessage table and finishes with result code 20 and the new
 * name under "name". onCreate must bind the views before setupToolbar, which wires the back
 * button, the menu listener and a TextWatcher that trims input to a width of 12. Network failures
 * and other replies only show a Toast and leave the screen open.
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

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.db.DzyxDatabaseHelper;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.Constants;
import io.dcloud.dzyx.util.PrefUtils;

import java.sql.SQLException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateNicknameActivity extends AppCompatActivity {

    Context appContext;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.edit_classes_name)
    EditText editClassesName;

    /**
     * Result code handed to the caller, with the "name" extra, once the server accepts the change;
     * leaving by the back button keeps the default result.
     */
    int resultCode = 20;

    /**
     * Handles toolbar menu taps: only action_edit does any work, and every item is reported as
     * consumed by returning true.
     */
    private Toolbar.OnMenuItemClickListener menuItemListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_edit:
                    // Declared final so the worker Runnable and the response handler can both
                    // capture it.
                    final String nickname =  editClassesName.getText().toString();
                    if("".equals(nickname) || nickname == null){
                        Toast.makeText(appContext, "请输入昵称", Toast.LENGTH_SHORT).show();
                    }else{
                        // SyncHttpClient blocks until the response arrives, so the request runs on
                        // a new thread instead of the main thread, and its callbacks also run on
                        // that worker thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String postUrl = Constants.BASE_URL + "mySetAction_updateNickname.action";
                                com.loopj.android.http.SyncHttpClient client = new com.loopj.android.http.SyncHttpClient();
                                RequestParams params = new RequestParams();
                                // The same stored duid, converted to a String, selects the local
                                // row updated on success.
                                params.put("duid", PrefUtils.getLong(appContext, "duid"));
                                params.put("nickname", nickname);
                                client.post(postUrl, params, new AsyncHttpResponseHandler()  {
                                    @Override
                                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                        try {
                                            JSONObject json = new JSONObject(new String(bytes));
                                            int s = json.getInt("s");
                                            if(s == 1){
                                                // An "s" of 1 means accepted: the cached profile row
                                                // is updated before the result is set, and a
                                                // SQLException is only logged, so the caller still
                                                // receives the new name.
                                                DzyxDatabaseHelper helper =
                                                        DzyxDatabaseHelper.getInstance(appContext);
                                                try {
                                                    helper.getScheduleDao().updateRaw("update mineMessage set nickname = ? where duid = ?",
                                                            nickname,String.valueOf(PrefUtils.getLong(appContext,"duid")));
                                                } catch (SQLException e) {
                                                    e.printStackTrace();
                                                }
                                                Intent intent = new Intent();
                                                intent.putExtra("name",nickname);
                                                setResult(resultCode,intent);
                                                finish();
                                            }else{
                                                // Any other "s" value shows a Toast, and because
                                                // this callback runs off the main thread, the Toast
                                                // is raised from a fresh thread that prepares its
                                                // own Looper.
                                                new Thread(){
                                                    public void run() {
                                                        Looper.prepare();
                                                        Toast.makeText(appContext, "修改失败", Toast.LENGTH_SHORT).show();
                                                        Looper.loop();
                                                    };
                                                }.start();
                                            }
                                        } catch (JSONException e) {
                                            // A body that cannot be parsed, or that lacks an
                                            // integer "s", is only logged: no message appears and
                                            // the screen stays open.
                                            e.printStackTrace();
                                        }
                                    }
                                    @Override
                                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable e) {
                                        // A Toast cannot be shown from the worker thread as it is,
                                        // so the failure message gets its own Looper thread as
                                        // well.
                                        new Thread(){
                                            public void run() {
                                                Looper.prepare();
                                                Toast.makeText(appContext, "网络连接失败", Toast.LENGTH_SHORT).show();
                                                Looper.loop();
                                            };
                                        }.start();
                                    }
                                });
                            }
                        }).start();

                    }
            }
            return true;
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classes_editname);
        // Binding must follow setContentView so the ids exist, and must precede setupToolbar,
        // which uses the bound fields.
        ButterKnife.bind(this);
        appContext = getApplicationContext();
        //将当前页面添加到环境中
        ActivityStack.getInstance().addActivity("UpdateNickname", UpdateNicknameActivity.this);
        setupToolbar();
    }
    private void setupToolbar() {
        //设置toolbar
        toolbar.setTitle("");
        toolbarTitle.setText("修改昵称");
        setSupportActionBar(toolbar);

        //设置返回按钮和工具栏点击事件
        View layout = getLayoutInflater().inflate(R.layout.button_back, null);
        LinearLayout backLayout = (LinearLayout) layout.findViewById(R.id.lin_back);
        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(backLayout, this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //设置菜单绑定监听
        toolbar.setOnMenuItemClickListener(menuItemListener);
        // The current nickname from the caller appears only as a hint, so the field starts empty
        // and submitting without typing is rejected as empty.
        editClassesName.setHint(getIntent().getStringExtra("nickname"));
        //设置编辑文本框监听
        editClassesName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Counts width with characters in the range below as 2 and every other character
                // as 1, stopping once the total passes 12, so len is the count up to and including
                // the character that crossed. Example: five such characters (10) followed by "abc"
                // reach 13 at "c", giving len 8, and delete(7, end) keeps the five plus "ab".
                // Seven such characters reach 14 at the seventh, and six remain.
                if (!TextUtils.isEmpty(editClassesName.getText())) {
                    String str = editClassesName.getText().toString();
                    char[] ochars = str.toCharArray();
                    int temp = 0;//用来逐个记录字符的byte数，汉字为2byte，字母数字为1byte
                    int len = 0;//用来记录result字符串的长度
                    for ( int i = 0; i < ochars.length; i++) {
                        len++;
                        //此处判断是否是中文，如果是中文则temp+2
                        if (ochars[i] >= 0x4e00 && ochars[i] <= 0x9fbb) {
                            temp += 2;
                        } else {
                            temp++;
                        }
                        //当字符的byte长度大于12时，终止循环
                        if (temp > 12) {
                            break;
                        }
                    }
                    //超过12个byte时，删除超出部分的字符
                    if (temp > 12) {
                        // Deleting from s fires afterTextChanged again; on that pass the total is
                        // at most 12, so nothing is deleted and the recursion ends.
                        s.delete(len - 1, str.length());
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_class_update, menu);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng session tracking follows the lifecycle, with this onPause call paired with the
        // onResume call below for each visit to the screen.
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }
}
