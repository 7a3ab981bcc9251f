/*
 * Shows the message tab: a class-assistant entry and a badge that counts pending join requests.
 * onCreateView binds the views, sets up the toolbar and starts loadCount. loadCount posts its
 * request asynchronously, and the success callback passes the count to showCount, which updates
 * the badge and broadcasts "message:N" under the action setNums. Coming back from
 * ClassAssistantActivity with result code assistantCode runs the same count again. initView stores
 * the application context, and the click handler, the request and the broadcast all use it, so
 * initView must run before loadCount.
 */
package io.dcloud.dzyx.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.activity.ClassAssistantActivity;
import io.dcloud.dzyx.util.Constants;
import io.dcloud.dzyx.util.PrefUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息页：班级助手入口，显示入班申请数，并以 "message:N" 广播给主界面的消息角标。
 */
public class MessageFragment extends Fragment {
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.text_count)
    TextView textCount;

    /**
     * The application context rather than the activity, so the broadcast in showCount still has a
     * context to send through when a response arrives after the view is gone.
     */
    private Context context;
    private Unbinder unbinder;
    /**
     * ClassAssistantActivity 返回的结果码
     */
    private int assistantCode = 90;

    public MessageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_message, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // initView must come first because loadCount reads context to fetch the stored duid.
        initView();
        loadCount();
        return rootView;
    }

    private void initView() {
        context = getActivity().getApplicationContext();
        toolbarTitle.setText("消息");
        toolbar.setTitle("");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears the bound view fields, which is why showCount checks textCount for null
        // when a response arrives late.
        unbinder.unbind();
    }

    @OnClick(R.id.rel_class_assistant)
    public void onViewClicked() {
        //进入班级助手
        startActivityForResult(new Intent(context, ClassAssistantActivity.class), 0);
    }

    /**
     * The request code 0 passed in onViewClicked is never checked here; only the result code
     * decides whether to count again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 从班级助手返回后重新统计
        if (resultCode == assistantCode) {
            loadCount();
        }
    }

    /**
     * 统计班级助手中的申请：与班级助手同一接口，不带本地版本（-1）取全部申请，
     * 只数 rtype 大于0的（-1 为已删除的申请）
     */
    private void loadCount() {
        String url = Constants.BASE_URL + "appChatAction_showDownApplyList.action";
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("duid", PrefUtils.getLong(context, "duid"));
        params.put("applyVersion", -1);
        httpClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject result = new JSONObject(new String(responseBody));
                    // When "s" is not 1, nothing is shown or broadcast, so the badge keeps its
                    // previous state.
                    if (result.getInt("s") == 1) {
                        JSONArray applyInfoList = result.getJSONArray("applyInfoList");
                        int count = 0;
                        for (int i = 0; i < applyInfoList.length(); i++) {
                            // Example: rtype values 1, -1 and 2 give count 2 and the broadcast
                            // "message:2". An empty list gives 0, which hides the badge.
                            if (applyInfoList.getJSONObject(i).getInt("rtype") > 0) {
                                count++;
                            }
                        }
                        showCount(count);
                    }
                } catch (JSONException e) {
                    // A body that is not JSON or lacks a key ends here and also leaves the badge
                    // unchanged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // 统计失败时保留原来的角标
            }
        });
    }

    private void showCount(int count) {
        // 页面已销毁时只发广播
        if (textCount != null) {
            if (count > 0) {
                textCount.setText(String.valueOf(count));
                textCount.setVisibility(View.VISIBLE);
            } else {
                textCount.setVisibility(View.GONE);
            }
        }
        Intent intent = new Intent();
        // The "type:number" text has the same form DemoIntentService forwards from push payloads,
        // so the setNums receiver handles both the same way.
        intent.putExtra("counts", "message:" + count);
        intent.setAction("setNums");
        context.sendBroadcast(intent);
    }
}
