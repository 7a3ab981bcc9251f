/*
 * Lets the user pick one of three ways of joining a class and saves the choice to the server. The
 * selection lives only in which of the three check images is visible. The "validate" extra
 * preselects the option whose label text equals it, and tapping a row shows that row's image and
 * hides the other two. The toolbar action maps the visible image to joinType 0, 1 or 2 and posts
 * it with the "dcid" extra. When the reply has s equal to 1, it returns the chosen label under
 * "validate" with result code 10 and closes.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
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

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassesValidateActivity extends AppCompatActivity {

    @BindView(R.id.img_classes_allow)
    ImageView imgClassesAllow;
    @BindView(R.id.text_classes_allow)
    TextView textClassesAllow;
    @BindView(R.id.img_classes_verify)
    ImageView imgClassesVerify;
    @BindView(R.id.text_classes_verify)
    TextView textClassesVerify;
    @BindView(R.id.img_classes_inadmissibility)
    ImageView imgClassesInadmissibility;
    @BindView(R.id.text_classes_inadmissibility)
    TextView textClassesInadmissibility;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Application context, used for the failure toast so the toast does not hold a reference to
     * this activity.
     */
    private Context context;

    /**
     * Value handed to setResult after a successful save, so a caller checking the result sees 10
     * rather than RESULT_OK.
     */
    private int resultCode = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classes_validate);
        ButterKnife.bind(this);
        context = getApplicationContext();
        // Registers this screen with the shared activity stack under the key "ClassesValidate".
        ActivityStack.getInstance().addActivity("ClassesValidate", this);

        initToolbar();
    }

    private void initToolbar() {
        toolbar.setTitle("");
        toolbarTitle.setText("选择加入班级方式");
        setSupportActionBar(toolbar);
        // Inflates the back-button layout only to render its lin_back view into a Drawable for the
        // navigation icon; the inflated view is never attached to the window.
        View view = getLayoutInflater().inflate(R.layout.button_back, null);
        LinearLayout imgBack = (LinearLayout) view.findViewById(R.id.lin_back);
        Drawable icon = CommonUtils.captureViewAsDrawable(imgBack, this);
        toolbar.setNavigationIcon(icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // menuListener is a field initializer, so it is already assigned when onCreate reaches
        // this call and is not null here.
        toolbar.setOnMenuItemClickListener(menuListener);

        // The caller must pass the "validate" extra. It is compared with the displayed label
        // texts, so it has to match one label exactly; any other value leaves all three images
        // untouched.
        String resultValidate = getIntent().getStringExtra("validate");
        if (resultValidate.equals(textClassesAllow.getText().toString())) {
            imgClassesAllow.setVisibility(View.VISIBLE);
        }
        else if (resultValidate.equals(textClassesVerify.getText().toString())) {
            imgClassesVerify.setVisibility(View.VISIBLE);
        }
        else if (resultValidate.equals(textClassesInadmissibility.getText().toString())) {
            imgClassesInadmissibility.setVisibility(View.VISIBLE);
        }
    }

    private Toolbar.OnMenuItemClickListener menuListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_edit:
                    // Stays -1 when no image is visible, and -1 is then sent to the server as the
                    // joinType.
                    int joinType = -1;
                    if (imgClassesAllow.getVisibility() == View.VISIBLE) {
                        joinType = 0;
                    }
                    else if (imgClassesVerify.getVisibility() == View.VISIBLE) {
                        joinType = 1;
                    }
                    else if (imgClassesInadmissibility.getVisibility() == View.VISIBLE) {
                        joinType = 2;
                    }
                    String url = Constants.BASE_URL+"classAction_changeJoinType.action";
                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = new RequestParams();
                    // The "dcid" extra is sent as a long, and it falls back to 0 when the extra is
                    // absent.
                    params.put("dcid", getIntent().getLongExtra("dcid", 0));
                    params.put("joinType", joinType);
                    client.post(url, params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(new String(bytes));
                                // Only s equal to 1 counts as success; any other value leaves the
                                // screen open with no message.
                                int s = jsonObject.getInt("s");
                                if (s == 1) {
                                    Intent intent = new Intent();
                                    // Visibility is read again when the reply arrives, so a row
                                    // tapped while the request was in flight decides which label
                                    // is returned, even if a different joinType was sent.
                                    if (imgClassesAllow.getVisibility() == View.VISIBLE) {
                                        intent.putExtra("validate", textClassesAllow.getText().toString());
                                    }
                                    else if (imgClassesVerify.getVisibility() == View.VISIBLE) {
                                        intent.putExtra("validate", textClassesVerify.getText().toString());
                                    }
                                    else if (imgClassesInadmissibility.getVisibility() == View.VISIBLE) {
                                        intent.putExtra("validate", textClassesInadmissibility.getText().toString());
                                    }
                                    ClassesValidateActivity.this.setResult(resultCode, intent);
                                    ClassesValidateActivity.this.finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            // Any HTTP or connection failure shows a toast, and the user can retry
                            // from the same screen.
                            Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;
            }
            // Returns true for every item, so the click is always consumed here.
            return true;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This menu supplies the action_edit item that triggers the save.
        getMenuInflater().inflate(R.menu.menu_class_update, menu);
        return true;
    }

    /**
     * One handler serves all three rows. Each branch shows one image and hides the other two, so
     * after any tap exactly one option is marked.
     */
    @OnClick({R.id.lin_classes_allow, R.id.lin_classes_verify, R.id.lin_classes_inadmissibility})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.lin_classes_allow:
                imgClassesAllow.setVisibility(View.VISIBLE);
                imgClassesVerify.setVisibility(View.INVISIBLE);
                imgClassesInadmissibility.setVisibility(View.INVISIBLE);
                break;
            case R.id.lin_classes_verify:
                imgClassesAllow.setVisibility(View.INVISIBLE);
                imgClassesVerify.setVisibility(View.VISIBLE);
                imgClassesInadmissibility.setVisibility(View.INVISIBLE);
                break;
            case R.id.lin_classes_inadmissibility:
                imgClassesAllow.setVisibility(View.INVISIBLE);
                imgClassesVerify.setVisibility(View.INVISIBLE);
                imgClassesInadmissibility.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the Umeng analytics session; onResume below resumes it.
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }
}
