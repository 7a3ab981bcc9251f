/*
 * Builds a vote from the form and posts it as multipart parameters to the server's insert-vote
 * action. The form lives in fields: options holds the option texts edited through OptionAdapter
 * rows, choiseIndex and remindIndex come back from VoteChoiseActivity and VoteRemindActivity
 * through onActivityResult, endTime is set by a date-then-time picker, and imagePath by the photo
 * picker. The toolbar's action_edit item calls releaseVote, which validates title, options and end
 * time, then uses the releasing flag to refuse a second request until the first has answered. The
 * request also carries the stored duid and the dcid intent extra.
 */
package io.dcloud.dzyx.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lidong.photopicker.SelectModel;
import com.lidong.photopicker.intent.PhotoPickerIntent;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.Constants;
import io.dcloud.dzyx.util.PrefUtils;
import io.dcloud.dzyx.view.CustomListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布投票界面：标题、选项、可选项数、截止时间、提醒、图片和匿名。
 * 发布成功后以结果码 1 返回，投票列表重新加载。
 */
public class VoteReleaseActivity extends AppCompatActivity {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.edit_vote_title)
    EditText editVoteTitle;
    @BindView(R.id.list_vote_options)
    CustomListView listVoteOptions;
    @BindView(R.id.lin_add_option)
    LinearLayout linAddOption;
    @BindView(R.id.text_vote_choise)
    TextView textVoteChoise;
    @BindView(R.id.text_vote_etime)
    TextView textVoteEtime;
    @BindView(R.id.text_vote_remind)
    TextView textVoteRemind;
    @BindView(R.id.img_choose)
    ImageView imgChoose;
    @BindView(R.id.text_choose)
    TextView textChoose;
    @BindView(R.id.toggle_vote_anonymous)
    ToggleButton toggleVoteAnonymous;

    private Context context;
    /**
     * Starts with two empty entries and grows to at most MAX_OPTIONS; empty entries are allowed
     * while editing and dropped when the vote is sent.
     */
    private ArrayList<String> options = new ArrayList<>();
    private OptionAdapter optionAdapter;
    /**
     * Null until a photo is picked; holds only the first selected path.
     */
    private String imagePath;
    /**
     * True while a release request is in flight; both response callbacks set it back to false.
     */
    private boolean releasing = false;
    /**
     * Kept in step with textVoteEtime, and its fields seed the date and time pickers.
     */
    private Calendar endTime;
    private int choiseIndex = 0;    // 0 单选，1~9 最多 2~10 项，10 无限制（服务器 choise = index + 1）
    private int remindIndex = 0;    // 0 不提醒，1 截止前30分钟，2 截止前12小时，3 截止前24小时

    // 与 VoteChoiseActivity 的列表一致
    private String[] choises = {"单选", "多选，最多2项", "多选，最多3项", "多选，最多4项", "多选，最多5项", "多选，最多6项", "多选，最多7项", "多选，最多8项", "多选，最多9项", "多选，最多10项", "多选，无限制"};
    /**
     * Index matches remindIndex, which is sent to the server as is.
     */
    private String[] reminds = {"不提醒", "截止前30分钟", "截止前12小时", "截止前24小时"};

    private static final int MAX_OPTIONS = 20;
    /**
     * Choice and remind results are told apart by result code in onActivityResult; only the image
     * pick is matched by request code.
     */
    private static final int CHOISE_REQUEST_CODE = 2;
    private static final int REMIND_REQUEST_CODE = 3;
    private static final int PICK_IMAGE_REQUEST_CODE = 4;
    // VoteChoiseActivity 返回 50，VoteRemindActivity 返回 60
    private static final int CHOISE_RESULT_CODE = 50;
    private static final int REMIND_RESULT_CODE = 60;
    private int releaseResultCode = 1;

    /**
     * Minute precision for display and for the etime parameter; the fixed locale keeps the digits
     * independent of the device language.
     */
    private SimpleDateFormat showFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_release);
        ButterKnife.bind(this);
        context = getApplicationContext();
        ActivityStack.getInstance().addActivity("VoteRelease", this);
        initViews();
    }

    private void initViews() {
        toolbar.setTitle("");
        toolbarTitle.setText("发布投票");
        setSupportActionBar(toolbar);
        LinearLayout backView = (LinearLayout) getLayoutInflater().inflate(R.layout.button_back, null).findViewById(R.id.lin_back);
        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(backView, this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setOnMenuItemClickListener(menuItemListener);

        // 默认两个空选项
        options.add("");
        options.add("");
        optionAdapter = new OptionAdapter();
        listVoteOptions.setAdapter(optionAdapter);

        // 默认截止时间为一天后
        endTime = Calendar.getInstance();
        // DAY_OF_MONTH addition rolls over month ends, so the default on the last day of a month
        // falls on the first of the next one.
        endTime.add(Calendar.DAY_OF_MONTH, 1);
        textVoteEtime.setText(showFormat.format(endTime.getTime()));
        textVoteChoise.setText(choises[choiseIndex]);
        textVoteRemind.setText(reminds[remindIndex]);
        textChoose.setText("添加图片");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The publish button is the action_edit item of this menu.
        getMenuInflater().inflate(R.menu.menu_class_update, menu);
        return true;
    }

    private Toolbar.OnMenuItemClickListener menuItemListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_edit:
                    releaseVote();
                    break;
            }
            return true;
        }
    };

    @OnClick({R.id.lin_add_option, R.id.img_choose, R.id.toggle_vote_anonymous, R.id.rel_vote_choise,
            R.id.rel_vote_etime, R.id.rel_vote_remind})
    public void onViewClicked(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.lin_add_option:
                // The size is checked before adding, so at 20 options the tap only shows the
                // toast.
                if (options.size() >= MAX_OPTIONS) {
                    Toast.makeText(context, "最多" + MAX_OPTIONS + "个选项", Toast.LENGTH_SHORT).show();
                } else {
                    options.add("");
                    // Rebuilding all rows also adds delete buttons once there are more than two
                    // options.
                    optionAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.img_choose:
                // Single selection with no camera entry and no video; the picker returns its
                // choice in the "select_result" list read in onActivityResult.
                PhotoPickerIntent pickIntent = new PhotoPickerIntent(context);
                pickIntent.setSelectModel(SelectModel.SINGLE);
                pickIntent.setShowCarema(false);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isPreview", false);
                bundle.putBoolean("isSelectVideo", false);
                pickIntent.putExtras(bundle);
                startActivityForResult(pickIntent, PICK_IMAGE_REQUEST_CODE);
                break;
            case R.id.toggle_vote_anonymous:
                // 点击时开关已切换，发布时读取
                if (toggleVoteAnonymous.isChecked()) {
                    Toast.makeText(context, "匿名投票，不显示投票人", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rel_vote_choise:
                intent = new Intent(context, VoteChoiseActivity.class);
                // The current index is passed so the choice screen can show what is selected now.
                intent.putExtra("choiseIndex", choiseIndex);
                startActivityForResult(intent, CHOISE_REQUEST_CODE);
                break;
            case R.id.rel_vote_etime:
                showEndTimePicker();
                break;
            case R.id.rel_vote_remind:
                intent = new Intent(context, VoteRemindActivity.class);
                // The remind screen gets the current label text rather than remindIndex.
                intent.putExtra("remind", textVoteRemind.getText().toString());
                startActivityForResult(intent, REMIND_REQUEST_CODE);
                break;
        }
    }

    // 先选日期再选时间
    private void showEndTimePicker() {
        // The pickers open on the current endTime, so reopening shows the last choice.
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, final int year, final int month, final int dayOfMonth) {
                // The time dialog opens only after a date is set; the month stays zero-based, as
                // both the dialog and Calendar.set use it.
                new TimePickerDialog(VoteReleaseActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        Calendar chosen = Calendar.getInstance();
                        chosen.set(year, month, dayOfMonth, hourOfDay, minute, 0);
                        // A time in the past is rejected and endTime keeps its previous value.
                        if (chosen.before(Calendar.getInstance())) {
                            Toast.makeText(context, "截止时间不能早于当前时间", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        endTime = chosen;
                        textVoteEtime.setText(showFormat.format(endTime.getTime()));
                    }
                }, endTime.get(Calendar.HOUR_OF_DAY), endTime.get(Calendar.MINUTE), true).show();
            }
        }, endTime.get(Calendar.YEAR), endTime.get(Calendar.MONTH), endTime.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void releaseVote() {
        // Checks run in order (title, at least two options, end time) and only then is the
        // in-flight flag consulted, so validation toasts still appear while a request is pending.
        String title = editVoteTitle.getText().toString().trim();
        if ("".equals(title)) {
            Toast.makeText(context, "请输入投票标题", Toast.LENGTH_SHORT).show();
            return;
        }
        // 选项用 "##," 连接，空选项忽略
        String joined = "";
        int count = 0;
        for (String option : options) {
            String text = option.trim();
            if (!"".equals(text)) {
                joined += (count == 0 ? "" : "##,") + text;
                count++;
            }
        }
        if (count < 2) {
            Toast.makeText(context, "请至少填写两个选项", Toast.LENGTH_SHORT).show();
            return;
        }
        // Checked again here because a time that was valid when picked can pass while the form
        // stays open.
        if (endTime.before(Calendar.getInstance())) {
            Toast.makeText(context, "截止时间不能早于当前时间", Toast.LENGTH_SHORT).show();
            return;
        }
        if (releasing) {
            return;
        }
        releasing = true;
        String url = Constants.BASE_URL + "noticeAction_insertVote.action";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("duid", PrefUtils.getLong(context, "duid"));
        params.put("dcid", getIntent().getLongExtra("dcid", 0));
        params.put("title", title);
        params.put("options", joined);
        // The server counts from 1: index 0 (single choice) sends 1 and index 10 (unlimited) sends
        // 11.
        params.put("choise", choiseIndex + 1);
        // The minute-precision text gets ":00" appended so the server receives full seconds.
        params.put("etime", showFormat.format(endTime.getTime()) + ":00");
        params.put("remind", remindIndex);
        // flag 1：匿名，管理员不能查看投票人
        params.put("flag", toggleVoteAnonymous.isChecked() ? 1 : 0);
        // The image is attached only if the path still points at a file; if opening it fails the
        // vote is still sent without it.
        if (imagePath != null && new File(imagePath).isFile()) {
            try {
                params.put("img", new File(imagePath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Cleared before parsing so a bad response still lets the user tap publish again.
                releasing = false;
                try {
                    JSONObject json = new JSONObject(new String(responseBody));
                    if (json.getInt("s") == 1) {
                        Toast.makeText(context, "发布成功", Toast.LENGTH_SHORT).show();
                        // Result code 1 tells the vote list to reload.
                        setResult(releaseResultCode);
                        finish();
                    } else {
                        Toast.makeText(context, "发布失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The request reached the server and a vote may have been created, so the
                    // message suggests refreshing rather than resending.
                    Toast.makeText(context, "服务器返回数据异常，请稍后刷新查看", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                releasing = false;
                Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Choice and remind screens return "index"; an out-of-range value falls back to 0 so the
        // label arrays are never indexed past their end, e.g. 11 for choices becomes 0, single
        // choice.
        if (resultCode == CHOISE_RESULT_CODE && data != null) {
            choiseIndex = data.getIntExtra("index", 0);
            if (choiseIndex < 0 || choiseIndex >= choises.length) {
                choiseIndex = 0;
            }
            textVoteChoise.setText(choises[choiseIndex]);
        } else if (resultCode == REMIND_RESULT_CODE && data != null) {
            remindIndex = data.getIntExtra("index", 0);
            if (remindIndex < 0 || remindIndex >= reminds.length) {
                remindIndex = 0;
            }
            textVoteRemind.setText(reminds[remindIndex]);
        } else if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> photos = data.getStringArrayListExtra("select_result");
            if (photos != null && photos.size() > 0) {
                imagePath = photos.get(0);
                // Only a successful pick with a non-empty list replaces the image;
                // fit().centerCrop() scales it to the thumbnail's size.
                Picasso.with(this).load(new File(imagePath)).fit().centerCrop().into(imgChoose);
                textChoose.setText("已添加图片，点击更换");
            }
        }
    }

    // 选项列表：每行一个输入框，多于两个选项时可删除
    private class OptionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int position) {
            return options.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is built on every call instead of reusing convertView, so each EditText
            // carries exactly one TextWatcher tied to its own position.
            LinearLayout row = new LinearLayout(VoteReleaseActivity.this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // Lets the EditText inside the row take focus within the list.
            row.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

            EditText editOption = new EditText(VoteReleaseActivity.this);
            editOption.setSingleLine(true);
            editOption.setHint("选项" + (position + 1));
            // The text is set before the watcher is added, so filling the row does not write back
            // into options.
            editOption.setText(options.get(position));
            editOption.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The watcher keeps the position from when the row was built, so it writes
                    // only while that index still exists in the list.
                    if (position < options.size()) {
                        options.set(position, s.toString());
                    }
                }
            });
            row.addView(editOption, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            // Delete appears only above two options, so the list can never drop below the two that
            // releaseVote requires.
            if (options.size() > 2) {
                TextView deleteView = new TextView(VoteReleaseActivity.this);
                deleteView.setText("删除");
                // Padding is in pixels, not density-independent units.
                deleteView.setPadding(24, 0, 24, 0);
                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (position < options.size()) {
                            // Removing shifts later options up one place; the rebuild renumbers
                            // the hints to match.
                            options.remove(position);
                            notifyDataSetChanged();
                        }
                    }
                });
                row.addView(deleteView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return row;
        }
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
}
