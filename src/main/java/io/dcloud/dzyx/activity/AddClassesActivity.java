/*
 * Lets the user enter an eight-digit class number and look that class up on the server. The
 * confirm button only gets its active style and behaviour while the text is valid. A found class
 * is handed to AddClassMsgActivity. The text watcher keeps the classIdValid flag up to date, and
 * onViewClicked uses it as its only gate. A search posts the number and the stored user id, and
 * the reply code picks either the detail screen or a toast. When the detail screen returns code
 * 10, the chosen class's fields are passed back to this screen's caller and the screen closes; a
 * cancel also closes it.
 */
package io.dcloud.dzyx.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.Constants;
import io.dcloud.dzyx.util.PrefUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加入班级（搜索班级ID）
 */
public class AddClassesActivity extends AppCompatActivity {

    /**
     * Set only in initViews and the text watcher; while false, taps on the gray button are
     * received but onViewClicked sends nothing.
     */
    private boolean classIdValid;

    /**
     * Application context, used for resources, toasts and the intent to the detail screen.
     */
    private Context context;
    /**
     * Holds the class object from the last successful search; its string form is the extra passed
     * to the detail screen.
     */
    private JSONObject thisClass;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.edit_classes_id)
    EditText editClassesId;
    @BindView(R.id.button_ascertain)
    Button buttonAscertain;

    //forResult
    private int resultCode = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classes_add);
        // Must run after setContentView so the bound views exist, and before initViews, which uses
        // them.
        ButterKnife.bind(this);

        context = getApplicationContext();
        ActivityStack.getInstance().addActivity("AddClasses", this);

        initViews();
    }

    private void initViews() {
        // Starts false so nothing is sent until a valid number has been typed.
        classIdValid = false;

        toolbar.setTitle("");
        toolbarTitle.setText("加入班级");
        setSupportActionBar(toolbar);

        // The back-button layout is inflated without a parent and captured as a drawable, so the
        // toolbar can show it as its navigation icon.
        LinearLayout backView = (LinearLayout) getLayoutInflater().inflate(R.layout.button_back, null).findViewById(R.id.lin_back);
        Drawable backIcon = CommonUtils.captureViewAsDrawable(backView, this);
        toolbar.setNavigationIcon(backIcon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        editClassesId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Resources resources = context.getResources();

                String classId = editClassesId.getText().toString();
                // A number counts as valid when it has exactly eight characters and
                // CommonUtils.isNumeric accepts it; for example "12345678" activates the button,
                // while the seven-character "1234567" grays it again.
                if (!classId.equals("") && classId.length() == 8 && CommonUtils.isNumeric(classId)) {
                    classIdValid = true;
                    Drawable btnDrawable = resources.getDrawable(R.drawable.shape_corner);
                    buttonAscertain.setBackground(btnDrawable);
                    buttonAscertain.setTextColor(resources.getColor(R.color.white));
                } else {
                    classIdValid = false;
                    Drawable btnDrawable = resources.getDrawable(R.drawable.shape_corner_gray);
                    buttonAscertain.setBackground(btnDrawable);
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
        if (classIdValid) {
            // Reads the same text the watcher last checked, so it is the eight-character value
            // that set classIdValid.
            String classId = editClassesId.getText().toString();

            String url = Constants.BASE_URL + "classAction_searchClassListNew.action";
            AsyncHttpClient httpClient = new AsyncHttpClient();
            RequestParams requestParams = new RequestParams();
            requestParams.put("classid", classId);
            // Sends the current user's id, read from preferences under "duid", so the server can
            // tell whether this user is already a member.
            requestParams.put("duid", PrefUtils.getLong(context, "duid"));

            httpClient.post(url, requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(response));
                        // Reply codes, as the toasts show: 1 found, 2 already joined, 3 no such
                        // class, 4 joining closed by the class admin; any other code does nothing
                        // visible.
                        int sCode = jsonObject.getInt("s");
                        if (sCode == 1) {
                            // Clearing the field fires the watcher, which sets classIdValid back
                            // to false and grays the button before the detail screen opens.
                            editClassesId.setText("");

                            thisClass = jsonObject.getJSONObject("thisClass");

                            Intent intent = new Intent(context, AddClassMsgActivity.class);
                            intent.putExtra("thisClass", thisClass.toString());

                            // Only the result code is checked in onActivityResult, so request code
                            // 1 plays no part in routing the reply.
                            startActivityForResult(intent, 1);
                        } else if (sCode == 2) {
                            Toast.makeText(context, "已加入该班级", Toast.LENGTH_SHORT).show();
                        } else if (sCode == 3) {
                            Toast.makeText(context, "班级不存在", Toast.LENGTH_SHORT).show();
                        } else if (sCode == 4) {
                            Toast.makeText(context, "该班级管理员已禁止其他人加入", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON, or that lacks "s" or "thisClass", is
                        // only logged; the user sees no message.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                    buttonAscertain.setClickable(true);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result of 10 from the detail screen is passed on to this screen's caller, with dcid,
        // cname, theName, clogo and classid under the same code, and this screen closes. The detail
        // screen must return an intent with this code, since data is read without a null check.
        if (resultCode == AddClassesActivity.this.resultCode) {
            Intent intent = new Intent();
            intent.putExtra("dcid", data.getLongExtra("dcid", 0));
            intent.putExtra("cname", data.getStringExtra("cname"));
            intent.putExtra("theName", data.getStringExtra("theName"));
            intent.putExtra("clogo", data.getStringExtra("clogo"));
            intent.putExtra("classid", data.getStringExtra("classid"));
            setResult(AddClassesActivity.this.resultCode, intent);
            finish();
        } else if (resultCode == Activity.RESULT_CANCELED) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng analytics pause, paired with the onResume call below so each visit to this screen
        // is timed.
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }
}
