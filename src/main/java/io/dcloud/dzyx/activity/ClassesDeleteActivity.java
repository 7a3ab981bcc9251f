/*
 * Lets a user dissolve the class named by the "dcid" intent extra, after confirming with a
 * verification code sent to the class owner. initViews loads the owner's account from the server
 * into ownerAccount, and onViewClicked uses that shared field both to request the code and to
 * submit the deletion. For that reason the code request is refused until the lookup has filled the
 * field. A successful deletion shows a short popup, then returns result code 30 to the caller and
 * finishes. All three server calls are asynchronous HTTP POSTs whose JSON replies are parsed on
 * success, and network failures only raise a toast.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import io.dcloud.dzyx.util.ButtonCountDownTimer;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.Constants;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassesDeleteActivity extends AppCompatActivity {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Application context, used for every toast and for inflating the success popup's layout.
     */
    private Context appContext;

    @BindView(R.id.text_classes_delete)
    TextView textClassesDelete;
    @BindView(R.id.text_owner_phone)
    TextView textOwnerPhone;
    @BindView(R.id.button_code)
    Button buttonCode;
    @BindView(R.id.edit_code)
    EditText editCode;
    @BindView(R.id.button_ascertain)
    Button buttonAscertain;

    /**
     * Result code passed to setResult once the server confirms the deletion, so the calling screen
     * can test for 30.
     */
    private int resultCode = 30;
    /**
     * Owner's full account from the lookup in initViews; it stays null until that reply arrives
     * and parses, and both the code request and the delete request send it.
     */
    private String ownerAccount;
    /**
     * Set by showSuccessPopup so the delayed task after a successful deletion can dismiss the same
     * popup.
     */
    private PopupWindow successPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classes_delete);
        // Must follow setContentView, because the views are looked up in the layout just set, and
        // must precede initViews, which reads the bound fields.
        ButterKnife.bind(this);
        appContext = getApplicationContext();
        // Registers this screen in the shared activity stack under the key "ClassesDelete".
        ActivityStack.getInstance().addActivity("ClassesDelete", this);
        initViews();
    }

    private void initViews() {
        toolbar.setTitle("");
        toolbarTitle.setText("解散班级");
        setSupportActionBar(toolbar);
        // Inflates the shared back-button layout and captures it as a drawable for the navigation
        // icon; tapping it finishes without setting a result.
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

        // Colors characters at indices 3 to 7 of the layout's text orange (end index 8 is
        // exclusive, so five characters); the text must be at least 8 characters long or setSpan
        // throws.
        SpannableStringBuilder textSpan = new SpannableStringBuilder(
                textClassesDelete.getText().toString());
        textSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_orange))
                , 3, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textClassesDelete.setText(textSpan);

        final String url = Constants.BASE_URL + "classAction_findOwnerTel.action";
        final AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();
        // Looks up the owner by class id; if the intent has no "dcid" extra, 0 is sent.
        params.put("dcid", getIntent().getLongExtra("dcid", 0));
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(response));
                    // getString throws JSONException when "account" is missing, which leaves
                    // ownerAccount null and the phone label unchanged. For an account
                    // "12345678901", indices 0 to 2 and 7 onward are kept, giving "123****8901";
                    // the account needs at least 7 characters for substring(7).
                    ownerAccount = jsonObject.getString("account");
                    // show the owner's phone number with the middle digits masked
                    textOwnerPhone.setText(ownerAccount.substring(0, 3)
                            + "****" + ownerAccount.substring(7));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
                // A failed lookup leaves ownerAccount null, so the code button keeps showing its
                // wait message.
                Toast.makeText(appContext, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });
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

    /**
     * Shared handler for both buttons; each tap builds its own client and parameters, and the
     * final url is assigned once in whichever branch runs.
     */
    @OnClick({R.id.button_ascertain, R.id.button_code})
    public void onViewClicked(View view) {
        final String url;
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        switch (view.getId()) {
            case R.id.button_ascertain:
                String code = editCode.getText().toString();
                // An empty code only shows a prompt and sends nothing.
                if ("".equals(code) || code == null) {
                    Toast.makeText(appContext, "请输入验证码", Toast.LENGTH_SHORT).show();

                } else {
                    url = Constants.BASE_URL + "classAction_deleteClass.action";
                    // The typed code goes out as the "password" parameter, together with the owner
                    // account and the class id (0 if the extra is absent).
                    params.put("account", ownerAccount);
                    params.put("password", code);
                    params.put("dcid", getIntent().getLongExtra("dcid", 0));

                    client.post(url, params,
                            new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(
                                                new String(response));
                                        // A value of 1 in "s" means the server accepted the code
                                        // and deleted the class; any other value is reported as a
                                        // wrong code.
                                        int s = jsonObject.getInt("s");
                                        if (s == 1) {
                                            // Both buttons are disabled so no further code request
                                            // or delete can be sent during the one-second wait
                                            // before the screen closes.
                                            buttonCode.setClickable(false);
                                            buttonAscertain.setClickable(false);
                                            // showSuccessPopup must run before the delayed task is
                                            // posted, because that task dismisses successPopup and
                                            // then sets result 30 and finishes.
                                            showSuccessPopup();
                                            //延迟1s返回结果
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    successPopup.dismiss();
                                                    setResult(resultCode);
                                                    finish();
                                                }
                                            }, 1000);
                                        } else {
                                            Toast.makeText(appContext, "验证码错误，请重新输入", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        // A parse error is logged, and the user is told the
                                        // operation failed.
                                        e.printStackTrace();
                                        // The same failure message also covers a reply that lacks
                                        // "s".
                                        Toast.makeText(appContext, "操作失败，请重试", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
                                    Toast.makeText(appContext, "网络连接失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                }
                break;
            case R.id.button_code:
                // The code is sent to the owner's account, so this branch waits until the lookup
                // in initViews has filled ownerAccount.
                if (ownerAccount == null) {
                    Toast.makeText(appContext, "正在获取账号，请稍后再试", Toast.LENGTH_SHORT).show();
                    break;
                }
                url = Constants.BASE_URL + "classAction_pushMsgToTel.action";
                params.put("account", ownerAccount);
                client.post(
                        url,
                        params,
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(
                                            new String(response));
                                    // Only a reply with s equal to 1 starts the countdown on the
                                    // code button, with 60000 ms in total and 1000 ms per tick;
                                    // any other value leaves the button as it was and shows no
                                    // message.
                                    int s = jsonObject.getInt("s");
                                    if (s == 1) {
                                        new ButtonCountDownTimer(buttonCode,
                                                60000, 1000).start();
                                    }

                                } catch (JSONException e) {
                                    // A malformed reply is only logged; the button is not changed.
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
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The resultCode parameter shadows the field of the same name, so this tests the code
        // returned by a started activity, not 30; a returned 1 is passed on to this screen's
        // caller and the screen closes.
        if (resultCode == 1) {
            setResult(1);
            finish();
        }
    }

    /**
     * Builds a 180 by 120 dp popup, converted to pixels with the current display metrics, and dims
     * the activity window while the popup is open.
     */
    private void showSuccessPopup() {
        View view = LayoutInflater.from(appContext).inflate(R.layout.popupwindow_classes_delete, null);
        TextView textPopupSuccess = (TextView) view.findViewById(R.id.text_popup_success);
        textPopupSuccess.setText("操作成功");
        successPopup = new PopupWindow(view,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180, getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics()), false);
        // Taps outside do not close the popup; it is dismissed only by the delayed task in
        // onViewClicked.
        successPopup.setOutsideTouchable(false);
        successPopup.setBackgroundDrawable(new BitmapDrawable());
        successPopup.setAnimationStyle(R.style.popwin_anim_style);
        // Window alpha 0.8 dims the activity behind the popup; the dismiss listener below restores
        // alpha to 1 when the popup closes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.8f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        successPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        // Centered in the window that holds the toolbar; the toolbar only supplies that window.
        successPopup.showAtLocation(toolbar, Gravity.CENTER, 0, 0);
    }
}
