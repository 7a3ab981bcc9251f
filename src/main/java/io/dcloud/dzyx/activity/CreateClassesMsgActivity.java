/*
 * Shows the screen that follows creating a class. It parses the class from the launching intent's
 * "myClass" JSON string and shows its name and a circular logo. Four tappable views open the QR,
 * validate and invite screens or change the invite-family setting. The validate and invite screens
 * are started for a result, and the text they return is written back into their labels. The toggle
 * posts the new setting and shows or hides the invite row once the server confirms. Each child
 * screen and request gets the "dcid" long extra from the launching intent, which defaults to 0.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CircleTransform;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.Constants;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateClassesMsgActivity extends AppCompatActivity {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.img_head)
    ImageView imgHead;

    @BindView(R.id.text_classes_name)
    TextView textClassesName;

    @BindView(R.id.text_classes_validate)
    TextView textClassesValidate;

    @BindView(R.id.text_classes_invite)
    TextView textClassesInvite;

    @BindView(R.id.toggle_classes_tope)
    ToggleButton toggleClassesTope;

    @BindView(R.id.rel_classes_invite)
    RelativeLayout relClassesInvite;

    private Context context;

    /**
     * Set only in initToolbar. It stays null if parsing the "myClass" extra throws a
     * JSONException, because the catch only logs.
     */
    private JSONObject classInfo;

    /**
     * Square pixel size that the logo is resized to before it is cropped and circled.
     */
    private int avatarSize;

    /**
     * onActivityResult compares both values against the resultCode, not the requestCode.
     * ClassesValidateActivity must finish with result 10 and ClassesInviteActivity with 20, or the
     * labels are not updated.
     */
    private int validateRequestCode = 10;
    private int inviteRequestCode = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classes_createmsg);

        // Binding must happen before initToolbar, which uses the bound toolbar, title, name and
        // image fields.
        ButterKnife.bind(this);

        context = getApplicationContext();
        ActivityStack.getInstance().addActivity("CreateClassesMsg",this);

        initToolbar();
    }

    private void initToolbar() {
        toolbar.setTitle("");
        toolbarTitle.setText("创建成功");
        setSupportActionBar(toolbar);
        // The back-button layout is inflated only so it can be rendered into a drawable for the
        // navigation icon; it is never attached to a parent.
        final LinearLayout linBack = (LinearLayout) getLayoutInflater().inflate(
                R.layout.button_back, null).findViewById(R.id.lin_back);

        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(linBack,this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        avatarSize = getResources().getDimensionPixelSize(
                R.dimen.user_profile_avatar_size);

        toolbar.setOnMenuItemClickListener(menuItemListener);

        try {
            // A missing "cname" stops at that getString, so neither name nor logo is set; a
            // missing "clogo" leaves the name shown and no logo. In both cases the catch only
            // logs.
            classInfo = new JSONObject(getIntent().getStringExtra("myClass"));

            textClassesName.setText(classInfo.getString("cname"));
            // resize fills a square of avatarSize, centerCrop trims the overflow, and
            // CircleTransform then rounds the result.
            Picasso.with(this).load(classInfo.getString("clogo")).resize(avatarSize, avatarSize).centerCrop()
                    .transform(new CircleTransform()).into(imgHead);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the edit action is handled, and it just closes the screen. Every item click is reported
     * as consumed by returning true.
     */
    private Toolbar.OnMenuItemClickListener menuItemListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_edit:
                    finish();
                    break;
            }
            return true;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_classes_createmsg,menu);
        return true;
    }

    /**
     * One handler serves all four views and dispatches on the clicked view's id.
     */
    @OnClick({R.id.rel_classes_code, R.id.rel_classes_invite,R.id.lin_classes_validate,
            R.id.toggle_classes_tope})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rel_classes_code:
                Intent intent = new Intent(context,ClassesQrcodeActivity.class);
                try {
                    // If a key is missing, the remaining extras are skipped, but the QR
                    // screen still opens with the displayed class name.
                    intent.putExtra("classid",classInfo.getString("classid"));
                    intent.putExtra("clogo",classInfo.getString("clogo"));
                    intent.putExtra("cname",classInfo.getString("theName"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This extra is outside the try, so the QR screen gets whatever name is currently
                // shown.
                intent.putExtra("name",textClassesName.getText().toString());
                startActivity(intent);
                break;
            case R.id.lin_classes_validate:
                Intent intentValidate = new Intent(context,ClassesValidateActivity.class);
                intentValidate.putExtra("validate",textClassesValidate.getText().toString());
                // The validate screen receives the current label text and dcid. Its returned text
                // is applied in onActivityResult.
                intentValidate.putExtra("dcid",getIntent().getLongExtra("dcid",0));
                startActivityForResult(intentValidate,validateRequestCode);
                break;
            case R.id.toggle_classes_tope:
                // A ToggleButton has already flipped its checked state when the click reaches
                // here. Checked therefore sends inviteFamily 0, and unchecked sends 1.
                int num;
                if (toggleClassesTope.isChecked()) {
                    num = 0;
                } else {
                    num = 1;
                }
                String url = Constants.BASE_URL + "classAction_changeInviteFamily.action";
                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = new RequestParams();
                params.put("dcid",getIntent().getLongExtra("dcid",0));
                params.put("inviteFamily", num);
                client.post(url,params,new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] response) {
                        try {
                            JSONObject jsonObject = new JSONObject(new String(response));

                            // A response without an integer "s" throws, and the catch only logs,
                            // so the invite row keeps its current visibility.
                            int status = jsonObject.getInt("s");

                            // The row follows the toggle's state at the time the response arrives,
                            // and only when status is 1. Any other status leaves the toggle in its
                            // new position and the row unchanged.
                            if (status == 1) {
                                if (toggleClassesTope.isChecked()) {
                                    relClassesInvite.setVisibility(View.VISIBLE);
                                } else {
                                    relClassesInvite.setVisibility(View.GONE);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        // On a network failure only a toast is shown. The toggle is not flipped
                        // back.
                        Toast.makeText(context,"网络连接失败",Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case R.id.rel_classes_invite:
                // Same pattern as the validate row: the current invite text and dcid go out, and
                // the reply is handled in onActivityResult.
                Intent intentInvite = new Intent(context,ClassesInviteActivity.class);
                intentInvite.putExtra("invite",textClassesInvite.getText().toString());
                intentInvite.putExtra("dcid",getIntent().getLongExtra("dcid",0));
                startActivityForResult(intentInvite,inviteRequestCode);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is read without a null check, so a child screen that returns result 10 or 20 must
        // also return an Intent.
        if (resultCode == validateRequestCode) {
            textClassesValidate.setText(data.getStringExtra("validate"));
        } else if (resultCode == inviteRequestCode) {
            textClassesInvite.setText(data.getStringExtra("invite"));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng session tracking; the pause call pairs with the resume call in onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
