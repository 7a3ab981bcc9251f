/*
 * Shows four reminder choices for a vote being published and returns the one the user picks. When
 * the screen opens, it shows the check image of the option whose label text equals the "remind"
 * intent extra. When no label matches, the 24-hour image is shown. Tapping an option shows its
 * image and hides the other three. It then returns result code 60 with an "index" extra and
 * finishes. The activity registers itself in ActivityStack and reports pause and resume to the
 * Umeng analytics agent.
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

import com.umeng.analytics.MobclickAgent;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CommonUtils;

/**
 * 发布投票—– 提醒
 */
public class VoteRemindActivity extends AppCompatActivity {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.text_thirty_minute)
    TextView textThirtyMinute;
    @BindView(R.id.img_thirty_minute)
    ImageView imgThirtyMinute;
    @BindView(R.id.text_twelve_hours)
    TextView textTwelveHours;
    @BindView(R.id.img_twelve_hours)
    ImageView imgTwelveHours;
    @BindView(R.id.text_twenty_four_hours)
    TextView textTwentyFourHours;
    @BindView(R.id.img_twenty_four_hours)
    ImageView imgTwentyFourHours;
    @BindView(R.id.text_not_remind)
    TextView textNotRemind;
    @BindView(R.id.img_not_remind)
    ImageView imgNotRemind;
    private Context context;
    /**
     * Every selection returns this code; the caller reads the "index" extra to learn which choice
     * was made.
     */
    private static final int RESULT_CODE = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_remind);
        // Binding has to follow setContentView, because the bound views are looked up in the
        // layout inflated there.
        ButterKnife.bind(this);
        context = getApplicationContext();
        // The activity is stored under the key "VoteRemind", so other code can reach it through
        // ActivityStack.
        ActivityStack.getInstance().addActivity("VoteRemind", this);
        initToolbar();
    }

    /***************** 初始化ToolBar ********************/
    public void initToolbar() {
        //隐藏原标题
        toolbar.setTitle("");
        //自定义标题名
        toolbarTitle.setText("发布投票");
        //将Toolbar显示到界面
        setSupportActionBar(toolbar);
        //定义左上角的图标
        View view = getLayoutInflater().inflate(R.layout.button_back, null);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.lin_back);
        // The inflated back-button layout is turned into a Drawable, since setNavigationIcon
        // accepts only a Drawable and not a view.
        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(linearLayout, this));
        //点击左上角图标关闭页面
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The extra may be absent; equals(null) returns false for each label, so a missing extra
        // falls through to the 24-hour default.
        String remind = getIntent().getStringExtra("remind");
        // The labels are compared in a fixed order and the first match wins, which matters only if
        // two labels share the same text.
        if (textNotRemind.getText().toString().equals(remind)) {
            imgNotRemind.setVisibility(View.VISIBLE);
        } else if (textThirtyMinute.getText().toString().equals(remind)) {
            imgThirtyMinute.setVisibility(View.VISIBLE);
        } else if (textTwelveHours.getText().toString().equals(remind)) {
            imgTwelveHours.setVisibility(View.VISIBLE);
        } else imgTwentyFourHours.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @OnClick({R.id.rel_thirty_minute, R.id.rel_twelve_hours, R.id.rel_twenty_four_hours, R.id.rel_not_remind})
    public void onViewClicked(View view) {
        Intent issueIntent = new Intent();
        // The index values map as follows: 0 is no reminder, 1 is thirty minutes, 2 is twelve
        // hours and 3 is twenty-four hours. The caller relies on this mapping, so keep it stable.
        switch (view.getId()) {
            case R.id.rel_thirty_minute:
                imgThirtyMinute.setVisibility(View.VISIBLE);
                imgTwentyFourHours.setVisibility(View.GONE);
                imgTwelveHours.setVisibility(View.GONE);
                imgNotRemind.setVisibility(View.GONE);
                // For example, tapping thirty minutes returns result code 60 with an index of 1,
                // and the screen closes at once.
                issueIntent.putExtra("index",1);
                setResult(RESULT_CODE,issueIntent);
                finish();
                break;
            case R.id.rel_twelve_hours:
                imgTwelveHours.setVisibility(View.VISIBLE);
                imgTwentyFourHours.setVisibility(View.GONE);
                imgThirtyMinute.setVisibility(View.GONE);
                imgNotRemind.setVisibility(View.GONE);
                issueIntent.putExtra("index",2);
                setResult(RESULT_CODE,issueIntent);
                finish();
                break;
            case R.id.rel_twenty_four_hours:
                imgTwentyFourHours.setVisibility(View.VISIBLE);
                imgTwelveHours.setVisibility(View.GONE);
                imgThirtyMinute.setVisibility(View.GONE);
                imgNotRemind.setVisibility(View.GONE);
                issueIntent.putExtra("index",3);
                setResult(RESULT_CODE,issueIntent);
                finish();
                break;
            case R.id.rel_not_remind:
                imgNotRemind.setVisibility(View.VISIBLE);
                imgTwentyFourHours.setVisibility(View.GONE);
                imgThirtyMinute.setVisibility(View.GONE);
                imgTwelveHours.setVisibility(View.GONE);
                issueIntent.putExtra("index",0);
                setResult(RESULT_CODE,issueIntent);
                finish();
                break;
        }
    }
}
