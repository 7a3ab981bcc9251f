/*
 * Lets the user choose how others may join a class, either directly or after verification, and
 * saves that choice to the server. The current mode arrives as the "invite" intent extra and is
 * matched against the two option labels to show one check mark. Taps on the option rows move the
 * mark, and the check marks' visibility is the only record of the selection. The toolbar's edit
 * item sends the selected type with the "dcid" class id. On a reply with s equal to 1, it returns
 * the chosen label to the caller with result code 20.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.content.Intent;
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

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpClient;
import com.umeng.analytics.MobclickAgent;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.Constants;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassesInviteActivity extends AppCompatActivity {
    /**
     * Application context, used for the network-failure toast.
     */
    private Context appContext;

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.img_classes_allow)
    ImageView imgClassesAllow;
    @BindView(R.id.text_classes_allow)
    TextView textClassesAllow;
    @BindView(R.id.img_classes_verify)
    ImageView imgClassesVerify;
    @BindView(R.id.text_classes_verify)
    TextView textClassesVerify;

    /**
     * Result code passed to setResult once the server accepts the new invite type.
     */
    private int resultCode = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classes_invite);
        ButterKnife.bind(this);
        appContext = getApplicationContext();
        // Registers this screen in the shared activity stack under the key "ClassesInvite".
        ActivityStack.getInstance().addActivity("ClassesInvite", this);
        initViews();
    }

    private void initViews() {
        toolbar.setTitle("");
        toolbarTitle.setText("邀请方式");
        setSupportActionBar(toolbar);
        LinearLayout linearLayout = (LinearLayout) this.getLayoutInflater()
                .inflate(R.layout.button_back, null);
        LinearLayout myLinearLayout = (LinearLayout) linearLayout
                .findViewById(R.id.lin_back);
        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(
                myLinearLayout, this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // menuItemClickListener is a field initialized at its declaration, which runs before
        // onCreate, so it already exists here.
        toolbar.setOnMenuItemClickListener(menuItemClickListener);

        // The extra is compared by exact text with each label as it stands in the layout; if it
        // matches neither label, this code makes no check mark visible.
        String invite = getIntent().getStringExtra("invite");
        if (invite.equals(textClassesAllow.getText().toString())) {
        	
        	imgClassesAllow.setVisibility(View.VISIBLE);
        	
        } else if (invite.equals(textClassesVerify.getText().toString())) {
        	
        	imgClassesVerify.setVisibility(View.VISIBLE);
        	
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu, which holds the edit item handled below, appear
        // in the toolbar.
        getMenuInflater().inflate(R.menu.menu_class_update, menu);
        return true;
    }

    /**
     * Only the edit item triggers work, but every item, handled or not, is reported as consumed by
     * returning true.
     */
    private Toolbar.OnMenuItemClickListener menuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_edit:
                    // 0: join directly, 1: join after verification, -1: nothing selected
                    int inviteType = -1;
                    if (imgClassesAllow.getVisibility() == View.VISIBLE) {
                        inviteType = 0;
                    } else if (imgClassesVerify.getVisibility() == View.VISIBLE) {
                        inviteType = 1;
                    }
                    // Each tap builds a fresh client; the class id defaults to 0 if the "dcid"
                    // extra is missing.
                    String url = Constants.BASE_URL + "classAction_changeInviteType.action";
                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = new RequestParams();
                    params.put("dcid", getIntent().getLongExtra("dcid", 0));
                    params.put("inviteType", inviteType);

                    client.post(url, params,
                            new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(
                                                new String(response));
                                        // Only s equal to 1 closes the screen; any other value, or
                                        // a reply that fails to parse, leaves it open with no
                                        // message.
                                        int s = jsonObject.getInt("s");
                                        if (s == 1) {
                                            Intent intent = new Intent();
                                            // The label to return is chosen from the check marks
                                            // as they are when the reply arrives; if neither is
                                            // visible, the result intent carries no "invite"
                                            // extra.
                                            if (imgClassesAllow.getVisibility() == View.VISIBLE) {
                                                intent.putExtra("invite", textClassesAllow.getText().toString());
                                            } else if (imgClassesVerify.getVisibility() == View.VISIBLE) {
                                                intent.putExtra("invite", textClassesVerify.getText().toString());
                                            }
                                            setResult(resultCode, intent);
                                            finish();
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
                                    Toast.makeText(appContext, "网络连接失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                    break;
            }
            return true;
        }
    };

    /**
     * Shows the tapped option's check mark and hides the other with INVISIBLE, which keeps its
     * layout space, so after any tap exactly one mark is shown.
     */
    @OnClick({R.id.lin_classes_allow, R.id.lin_classes_verify})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.lin_classes_allow:
                imgClassesAllow.setVisibility(View.VISIBLE);
                imgClassesVerify.setVisibility(View.INVISIBLE);
                break;
            case R.id.lin_classes_verify:
                imgClassesAllow.setVisibility(View.INVISIBLE);
                imgClassesVerify.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the call in onResume so the analytics SDK can time each visit to this
        // screen.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
