/*
 * Lets the user bind an IC card by entering a holder name and a card number. The confirm button is
 * enabled only when the name is non-empty and the number has exactly 8 or 15 characters. Both text
 * watchers recompute that state into canSubmit and the button's look, and the name watcher also
 * caps how wide the name may be. A confirmed tap posts the pair to the server. On success the
 * cached card count goes up by one and IcardHolderActivity opens with the server's reply; when
 * that screen returns, this one finishes. Back, the toolbar arrow and that return all report
 * result code 11, differing only in the fileName extra.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.loopj.android.http.AsyncHttpResponseHandler;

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

/**
 * 绑定IC卡
 */
public class IcardBindingActivity extends AppCompatActivity {

    /**
     * Application context set in onCreate; later reads of resources, preferences and the database,
     * and all toasts, go through it.
     */
    private Context context;

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.edit_icard_name)
    EditText editIcardName;
    @BindView(R.id.edit_icard_num)
    EditText editIcardNum;
    @BindView(R.id.button_ascertain)
    Button buttonAscertain;

    /**
     * Result code passed to setResult on every exit this class handles; callers tell the outcomes
     * apart by the fileName extra, not by this code.
     */
    private int resultCode = 11;
    /**
     * True only while the last text change left a non-empty name and an 8- or 15-character number;
     * onViewClicked ignores taps while it is false.
     */
    private boolean canSubmit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_icard);
        ButterKnife.bind(this);
        context = getApplicationContext();
        ActivityStack.getInstance().addActivity("IcardBinding",IcardBindingActivity.this );
        // initViews uses the bound views and the context, so it must run after ButterKnife.bind
        // and the context assignment.
        initViews();
    }

    /**
     * Back reports resultCode with an empty fileName, the same as the toolbar arrow, so the caller
     * gets one result whichever way the user leaves without binding.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("fileName", "");
        setResult(resultCode, intent);
        super.onBackPressed();
    }
    private void initViews() {
        // The button starts disabled until a watcher sees valid input.
        canSubmit = false;
        //设置标题栏
        toolbar.setTitle("");
        toolbarTitle.setText("IC卡管理");
        setSupportActionBar(toolbar);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.button_back, null);
        LinearLayout linBack = (LinearLayout) view.findViewById(R.id.lin_back);
        // The back-button layout is rendered into a drawable so it can serve as the toolbar's
        // navigation icon.
        Drawable drawable = CommonUtils.captureViewAsDrawable(linBack, this);
        toolbar.setNavigationIcon(drawable);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("fileName", "");
                setResult(resultCode, intent);
                finish();
            }
        });
        //判断输入框是否为空
        editIcardName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both fields are read fresh here, so this watcher and the number watcher reach
                // the same verdict no matter which field changed.
                String name = editIcardName.getText().toString();
                String machineNum = editIcardNum.getText().toString();
                Resources resources = context.getResources();
                // Example: name "Li" with number "12345678" (8 characters) enables the button; the
                // same name with a 9- or 14-character number disables it. The name is not trimmed,
                // so a name made only of spaces counts as non-empty.
                if (!"".equals(name) && (machineNum.length() == 8 || machineNum.length() == 15)) {
                    canSubmit = true;
                    Drawable drawable = resources.getDrawable(R.drawable.shape_corner);
                    buttonAscertain.setBackground(drawable);
                    buttonAscertain.setTextColor(resources.getColor(R.color.white));
                } else {
                    canSubmit = false;
                    Drawable drawable = resources.getDrawable(R.drawable.shape_corner_gray);
                    buttonAscertain.setBackground(drawable);
                    buttonAscertain.setTextColor(resources.getColor(R.color.font_gray));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 汉字按两个字符计算，超过12个字符时截断
                if (!TextUtils.isEmpty(editIcardName.getText())) {
                    String text = editIcardName.getText().toString();
                    // Leading and trailing whitespace is left out of the measurement.
                    String content = text.trim();
                    // lead is where the trimmed text starts, so the delete offsets below map back
                    // into the full Editable.
                    int lead = text.indexOf(content);
                    char[] chars = content.toCharArray();
                    int count = 0;
                    int length = 0;
                    // count stops on the character that first pushes length past 12. Example:
                    // seven ideographs give 2, 4, … 12 after six and 14 on the seventh, so count
                    // is 7.
                    for (int i = 0; i < chars.length; i++) {
                        count ++;
                        // Only chars from 0x4E00 to 0x9FBB weigh 2; letters, digits and every
                        // other character weigh 1.
                        if (chars[i] >= 0x4E00 && chars[i] <= 0X9FBB) {
                            length += 2;
                        } else {
                            length += 1;
                        }
                        if (length > 12) {
                            break;
                        }
                    }
                    if (length > 12) {
                        // Removes everything from the overflowing character to the end of the
                        // trimmed text, keeping any trailing spaces. With seven ideographs it
                        // deletes the seventh, leaving a width of 12; with 13 ASCII letters it
                        // deletes the last one. The delete edits the Editable, so the watcher runs
                        // again on the shorter text and finds nothing more to cut.
                        s.delete(lead + count - 1, lead + content.length());
                    }
                }
            }
        });
        // Same enable rule as the name watcher, repeated so that editing the number also refreshes
        // the button.
        editIcardNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String name = editIcardName.getText().toString();
                String machineNum = editIcardNum.getText().toString();
                Resources resources = context.getResources();
                if (!"".equals(name) && (machineNum.length() == 8 || machineNum.length() ==15)) {
                    canSubmit = true;
                    Drawable drawable = resources.getDrawable(R.drawable.shape_corner);
                    buttonAscertain.setBackground(drawable);
                    buttonAscertain.setTextColor(resources.getColor(R.color.white));
                } else {
                    canSubmit = false;
                    Drawable drawable = resources.getDrawable(R.drawable.shape_corner_gray);
                    buttonAscertain.setBackground(drawable);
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
        // Taps while canSubmit is false do nothing and show no message.
        if (canSubmit) {
            String cardName = editIcardName.getText().toString();
            String machineNum = editIcardNum.getText().toString();
            String url = Constants.BASE_URL + "mySetAction_icManagerAccount.action";
            com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
            com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
            // The number field is sent as icname and the name field as name, together with the
            // duid stored in preferences.
            params.put("icname", machineNum);
            params.put("name", cardName);
            params.put("duid", PrefUtils.getLong(context, "duid"));
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        // Only s == 1 counts as success. Any other value shows the failure toast,
                        // and a reply that is not JSON or lacks s is only printed.
                        if (jsonObject.getInt("s") == 1) {
                            // 缓存的IC卡数加一，我的页面据此进入IC卡列表
                            try {
                                // Runs in the response callback before navigation. If the update
                                // throws, the error is only printed and the holder screen still
                                // opens.
                                DzyxDatabaseHelper.getInstance(context).getScheduleDao().updateRaw("update mineMessage set iccount = iccount + 1 where duid = ?",
                                        String.valueOf(PrefUtils.getLong(context, "duid")));
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                            Intent intent = new Intent(context, IcardHolderActivity.class);
                            // load false makes IcardHolderActivity parse holder and iccardList
                            // from this reply instead of fetching them again.
                            intent.putExtra("load", false);
                            intent.putExtra("object", new String(responseBody));
                            // onActivityResult checks for request code 1 to close this screen
                            // afterwards.
                            startActivityForResult(intent, 1);
                        } else {
                            Toast.makeText(context, "IC卡绑定失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Whatever the holder screen returns, this screen closes and reports resultCode with
        // fileName ".jpg"; other request codes are ignored.
        if (requestCode == 1) {
            Intent intent = new Intent();
            intent.putExtra("fileName", ".jpg");
            setResult(this.resultCode, intent);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the onResume call below for the analytics session.
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }
}
