/*
 * Asks the user for the parent phone number registered for a child, named by the "name" extra, and
 * submits it to the server with the Intent's class and child ids and the stored duid. A
 * TextWatcher keeps phoneValid in step with the text and recolours the confirm button. The click
 * handler refuses to post while phoneValid is false and disables the button until a response
 * arrives. The reply's "s" picks the outcome: 1 finishes with result 1, 2 and 3 show a message and
 * finish with result code 10, and any other value leaves the screen open.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.Constants;
import io.dcloud.dzyx.util.PrefUtils;
import io.dcloud.dzyx.util.ActivityStack;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ValidateActivity extends AppCompatActivity {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.button_ascertain)
    Button buttonAscertain;
    @BindView(R.id.text_name)
    TextView textName;
    private Context appContext;
    @BindView(R.id.text_phone)
    TextView textPhone;
    @BindView(R.id.edit_phone)
    EditText editPhone;
    /**
     * Written only by the TextWatcher and reset in setupToolbar; onViewClicked reads it as the
     * gate for sending.
     */
    private boolean phoneValid;

    /**
     * Returned when "s" is 2 or 3, while an "s" of 1 returns result 1, so the caller can tell the
     * two apart.
     */
    private int resultCode = 10;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate);
        ButterKnife.bind(this);
        appContext = getApplicationContext();
        //将当前页面添加到环境中
        ActivityStack.getInstance().addActivity("Validate", ValidateActivity.this);
        setupToolbar();
    }
    private void setupToolbar() {
        phoneValid = false;
        //初始化toolbar
        toolbar.setTitle("");
        toolbarTitle.setText("验证信息");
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
        // The same "name" extra is later sent to the server as babyname.
        textName.setText(getIntent().getStringExtra(("name"))+"家长注册手机号码为：");

        editPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checked on every change, so phoneValid and the button's look follow the current
                // text; CommonUtils.isPhoneNumber decides what counts as a valid number.
                String phone = editPhone.getText().toString();
                Resources resources = appContext.getResources();
                if (CommonUtils.isPhoneNumber(phone)) {
                    phoneValid = true;
                    Drawable shape = resources.getDrawable(R.drawable.shape_corner);
                    buttonAscertain.setBackground(shape);
                    buttonAscertain.setTextColor(resources.getColor(R.color.white));
                }else {
                    phoneValid = false;
                    Drawable shape = resources.getDrawable(R.drawable.shape_corner_gray);
                    buttonAscertain.setBackground(shape);
                    buttonAscertain.setTextColor(resources.getColor(R.color.font_gray));
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @OnClick(R.id.button_ascertain)
    public void onViewClicked() {
        if (!phoneValid) {
            return;
        }
        // Disabling clicks stops a second request while one is in flight; both callbacks enable it
        // again.
        buttonAscertain.setClickable(false);
        String postUrl = Constants.BASE_URL + "classAction_judgePhoneNew.action";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // dcid and dbid fall back to 0 when the caller left them out. The phone sent is the one
        // typed, which the server checks against the child's parents.
        params.put("dcid", getIntent().getLongExtra("dcid",0));
        params.put("duid", PrefUtils.getLong(appContext,"duid"));
        params.put("phone", editPhone.getText().toString());
        params.put("dbid",getIntent().getLongExtra("dbid",0));
        params.put("babyname", getIntent().getStringExtra("name"));
        params.put("relationship", getIntent().getStringExtra("relationship"));

        // AsyncHttpClient delivers these callbacks on the main thread, so Toasts and view changes
        // are made directly here.
        client.post(postUrl, params, new AsyncHttpResponseHandler()  {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    // Enabled again before parsing, so a bad body or an unknown "s" still leaves
                    // the button usable on the open screen.
                    buttonAscertain.setClickable(true);
                    JSONObject json = new JSONObject(new String(bytes));
                    int s = json.getInt("s");
                    if(s == 1){
                        setResult(1);
                        finish();
                    }else if(s == 2){
                        Toast.makeText(appContext, "已申请成功", Toast.LENGTH_SHORT).show();
                        setResult(resultCode);
                        finish();
                    }else if(s == 3){
                        Toast.makeText(appContext, "不可重复申请", Toast.LENGTH_SHORT).show();
                        setResult(resultCode);
                        finish();
                    }
                } catch (JSONException e) {
                    // A body that is not JSON with an integer "s" is only logged, and the activity
                    // stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable e) {
                Toast.makeText(appContext, "网络连接失败", Toast.LENGTH_SHORT).show();
                buttonAscertain.setClickable(true);
            }
        });
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Umeng session tracking is paired with the lifecycle, with this call matched by the
        // onResume call below.
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }
}
