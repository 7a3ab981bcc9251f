/*
 * Collects free-text feedback and posts it, with the saved duid and deviceType 0, to the
 * square_insertSquareAgreement endpoint. ButterKnife binds the views in onCreate, and a click on
 * the confirm button makes the only network call. A JSON reply with s equal to 1 shows a dimmed
 * success popup, which closes itself and the screen after one second. The destroyed flag is set
 * first in onDestroy and read by that delayed callback, so neither the popup nor finish is touched
 * after teardown. A network failure only shows a toast and keeps the typed text for another try.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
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

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.Constants;
import io.dcloud.dzyx.util.PrefUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionActivity extends AppCompatActivity {

    /**
     * 上下文
     */
    private Context context;

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.edit_suggestion)
    EditText editSuggestion;

    /**
     * 提交成功弹出框
     */
    private PopupWindow popupWindow;

    /**
     * 页面是否已销毁
     */
    private boolean destroyed;

    /**
     * Views are bound before anything reads the toolbar. The screen is then registered under the
     * key "Suggestion" in the shared activity stack, and the toolbar is set up last because it
     * needs the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        ButterKnife.bind(this);
        context = getApplicationContext();
        ActivityStack.getInstance().addActivity("Suggestion", this);
        initToolbar();
    }

    /**
     * 初始话标题栏
     */
    private void initToolbar() {
        // The title is cleared here so the text shows only in the custom toolbarTitle view.
        toolbar.setTitle("");
        toolbarTitle.setText("意见反馈");
        setSupportActionBar(toolbar);
        LayoutInflater inflater = getLayoutInflater();
        // The back-button layout is inflated without a parent and rendered into a drawable,
        // because setNavigationIcon takes a drawable rather than a view.
        LinearLayout layoutView = (LinearLayout) inflater
                .inflate(R.layout.button_back, null).findViewById(R.id.lin_back);
        Drawable navigationIcon = CommonUtils.captureViewAsDrawable(layoutView, this);
        toolbar.setNavigationIcon(navigationIcon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are reported to the analytics agent in pairs with the lifecycle
        // callbacks.
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // The flag is set before the popup is dismissed, so the delayed task posted on success
        // returns early instead of dismissing again and finishing a destroyed activity. A popup
        // that is still showing is dismissed here so its window does not outlive the activity.
        destroyed = true;
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.onDestroy();
    }

    @OnClick(R.id.button_ascertain)
    public void onViewClicked() {
        String content = editSuggestion.getText().toString();
        // Empty input sends no request and shows no message.
        if (!"".equals(content) && content != null) {
            String url = Constants.BASE_URL + "square_insertSquareAgreement.action";
            com.loopj.android.http.AsyncHttpClient httpClient = new com.loopj.android.http.AsyncHttpClient();
            RequestParams params = new RequestParams();
            // duid is read from shared preferences through PrefUtils, and deviceType is always
            // sent as 0.
            params.put("duid", PrefUtils.getLong(context, "duid"));
            params.put("content", content);
            params.put("deviceType", 0);
            httpClient.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        JSONObject response = new JSONObject(new String(responseBody));
                        // Only s equal to 1 counts as success. Any other value does nothing, and a
                        // reply that is not JSON is only logged.
                        if (response.getInt("s") == 1 && !destroyed) {
                            showSuccessPopup();
                            // After 1000 ms the popup is closed and the screen finished. The
                            // destroyed check covers a user who leaves within that second, since
                            // onDestroy has then already dismissed the popup.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (destroyed) {
                                        return;
                                    }
                                    popupWindow.dismiss();
                                    finish();
                                }
                            }, 1000);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Failure leaves the typed text in place so the user can submit again.
                    Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * 操作成功弹出框
     */
    private void showSuccessPopup() {
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.popupwindow_classes_delete, null);
        TextView text = (TextView) contentView.findViewById(R.id.text_popup_success);
        text.setText("提交成功");
        // The size is given in dp and converted to pixels for this screen; for example, at a
        // density of 2.0 the popup is 360 by 240 pixels.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180, getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics());
        popupWindow = new PopupWindow(contentView,
                width, height);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        // Lowering the activity window's alpha to 0.8 dims the page behind the popup. The dismiss
        // listener restores it to 1 so the page is not left faded.
        final WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.alpha = 0.8f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(wl);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams wl = getWindow().getAttributes();
                wl.alpha = 1f;
                getWindow().setAttributes(wl);
            }
        });
        // The toolbar only supplies the window to show in; Gravity.CENTER with zero offsets puts
        // the popup in the middle of that window.
        popupWindow.showAtLocation(toolbar, Gravity.CENTER, 0, 0);
    }
}
