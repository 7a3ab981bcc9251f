/*
 * Shows a class found by search, read from the "thisClass" JSON string extra. When the user taps
 * join, it hands that string on to AddClaeeseRelationActivity. The result from that screen decides
 * what happens: with data, the values are repackaged with clogo and classid from classInfo and
 * returned with joinResultCode, and RESULT_CANCELED just closes. classInfo is the only state
 * shared by setup, the click and the result handler. If parsing failed, the join button does
 * nothing.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CircleTransform;
import io.dcloud.dzyx.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索到的班级信息界面（班级号或扫码），点击“申请加入”选择身份。
 * 加入成功后以结果码 10 返回 dcid、cname、theName、clogo、classid；申请等结果码 0 时一并关闭。
 */
public class AddClassMsgActivity extends AppCompatActivity {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.img_head)
    ImageView imgHead;
    @BindView(R.id.text_classes_name)
    TextView textClassesName;
    @BindView(R.id.text_classes_id)
    TextView textClassesId;

    private Context context;
    /**
     * This is parsed once in initViews. It stays null if the extra is missing or is not valid
     * JSON.
     */
    private JSONObject classInfo;
    private int avatarSize;
    /**
     * This is sent with the request, but onActivityResult checks only the result code and data,
     * not requestCode.
     */
    private static final int RELATION_REQUEST_CODE = 1;
    // 加入成功的结果码，AddClassesActivity 和班级列表都按它处理
    private int joinResultCode = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classes_addmsg);
        ButterKnife.bind(this);
        context = getApplicationContext();
        ActivityStack.getInstance().addActivity("AddClassMsg", this);
        initViews();
    }

    private void initViews() {
        avatarSize = getResources().getDimensionPixelSize(R.dimen.user_profile_avatar_size);
        toolbar.setTitle("");
        toolbarTitle.setText("班级信息");
        setSupportActionBar(toolbar);
        // The back arrow is an inflated layout turned into a drawable and used as the navigation
        // icon. Tapping it finishes without setResult, so the caller sees RESULT_CANCELED.
        LinearLayout backView = (LinearLayout) getLayoutInflater().inflate(R.layout.button_back, null).findViewById(R.id.lin_back);
        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(backView, this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Any exception, from parsing or a missing key, is only logged. Views after the failing
        // step keep their layout defaults.
        try {
            classInfo = new JSONObject(getIntent().getStringExtra("thisClass"));
            textClassesName.setText(classInfo.getString("cname"));
            textClassesId.setText("班级ID：" + classInfo.getString("classid"));
            String clogo = classInfo.getString("clogo");
            // With an empty clogo, imgHead keeps its layout image. Otherwise the logo is resized
            // to an avatarSize square, center-cropped and made round.
            if (clogo != null && !"".equals(clogo)) {
                Picasso.with(this).load(clogo).resize(avatarSize, avatarSize).centerCrop()
                        .transform(new CircleTransform()).into(imgHead);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.button_ascertain)
    public void onViewClicked() {
        // There is nothing to send if parsing failed in initViews.
        if (classInfo == null) {
            return;
        }
        // 选择身份和名称后申请加入
        Intent intent = new Intent(context, AddClaeeseRelationActivity.class);
        // The JSON is written back to a string, so the next screen gets the same keys this one
        // read.
        intent.putExtra("thisClass", classInfo.toString());
        startActivityForResult(intent, RELATION_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 结果码 1：已加入班级
        if (resultCode == 1 && data != null) {
            // A new Intent is built instead of forwarding data, so the caller also receives clogo
            // and classid, taken from classInfo.
            Intent intent = new Intent();
            // dcid defaults to 0 when the extra is absent.
            intent.putExtra("dcid", data.getLongExtra("dcid", 0));
            intent.putExtra("cname", data.getStringExtra("cname"));
            intent.putExtra("theName", data.getStringExtra("theName"));
            // A JSON failure here only drops clogo and classid. The result is still set and the
            // screen still closes.
            try {
                intent.putExtra("clogo", classInfo.getString("clogo"));
                intent.putExtra("classid", classInfo.getString("classid"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            setResult(joinResultCode, intent);
            finish();
        } else if (resultCode == RESULT_CANCELED) {
            // 结果码 0（已提交申请等）：一并关闭，班级号页面随之关闭
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng session tracking is paused and resumed along with the activity's own lifecycle.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
