/*
 * Shows one notice to a member and lets them record a single reaction to it. onCreate binds the
 * views, registers the screen in ActivityStack, sets up the toolbar and posts the member and
 * notice ids to load the details. The load response fills in the text and image and records the
 * saved reaction in feedbackType. Taps on the four reaction rows go through onViewClicked, which
 * submits a reaction when none is set or cancels it when the same row is tapped again; the
 * server's "s" field decides whether each request succeeded.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lidong.photopicker.intent.PhotoPreviewIntent;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.Constants;
import io.dcloud.dzyx.util.PrefUtils;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDetailsMemberActivity extends AppCompatActivity {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.text_notice_title)
    TextView textNoticeTitle;
    @BindView(R.id.text_notice_name)
    TextView textNoticeName;
    @BindView(R.id.text_notice_time)
    TextView textNoticeTime;
    @BindView(R.id.text_notice_content)
    TextView textNoticeContent;
    @BindView(R.id.img_notice)
    ImageView imgNotice;
    @BindView(R.id.img_notice_oppose)
    ImageView imgNoticeOppose;
    @BindView(R.id.img_notice_doubt)
    ImageView imgNoticeDoubt;
    @BindView(R.id.img_notice_know)
    ImageView imgNoticeKnow;
    @BindView(R.id.img_notice_agree)
    ImageView imgNoticeAgree;
    @BindView(R.id.text_notice_oppose)
    TextView textNoticeOppose;
    @BindView(R.id.text_notice_doubt)
    TextView textNoticeDoubt;
    @BindView(R.id.text_notice_know)
    TextView textNoticeKnow;
    @BindView(R.id.text_notice_agree)
    TextView textNoticeAgree;

    /**
     * The application context, not the activity. It is used for preferences, Glide, toasts and the
     * preview intent.
     */
    private Context context;

    /**
     * Set from the notice's "img" field once the details load, and null before that. The preview
     * opened from the image shows this URL.
     */
    private String imgUrl;

    /**
     * Mirrors the reaction stored on the server. It starts at the default 0 and changes only
     * inside response handlers: the detail load, a successful submit, or a successful cancel.
     */
    private int feedbackType;   //0：无反馈，1：反对，2：质疑，3：知道了，4：同意

    /**
     * True while a submit request is in flight, so taps made before the server answers are
     * dropped.
     */
    private boolean submitting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_details_member);
        // Must run after setContentView, because the binding looks up views in the inflated
        // layout; before this call every bound field is null.
        ButterKnife.bind(this);

        context = getApplicationContext();
        // Registered under the key "NoticeDetailsMember" so other code holding ActivityStack can
        // reach or close this screen.
        ActivityStack.getInstance().addActivity("NoticeDetailsMember", this);

        // The toolbar is set up before the request is sent, so it is in place whatever the network
        // does.
        initToolbar();

        //加载通知详情
        loadNoticeDetail();

    }

    /**
     * The default title is emptied so only the custom centred title view shows text. Tapping the
     * navigation icon simply finishes the screen.
     */
    public void initToolbar() {
        toolbar.setTitle("");
        toolbarTitle.setText("通知详情");
        setSupportActionBar(toolbar);
        // The back-button layout is inflated without a parent and never attached. It only serves
        // as the source image that CommonUtils turns into the navigation icon.
        LinearLayout linLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.button_back, null)
                .findViewById(R.id.lin_back);
        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(linLayout, this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    //加载通知详情
    private void loadNoticeDetail() {
        // Posts the user id from preferences and the "dcid" and "dnid" intent extras; a missing
        // extra is sent as 0.
        String url = Constants.BASE_URL + "noticeAction_searchNoticyDetail.action";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("duid", PrefUtils.getLong(context, "duid"));
        params.put("dcid", getIntent().getLongExtra("dcid", 0));
        params.put("dnid", getIntent().getLongExtra("dnid", 0));
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject response = new JSONObject(new String(responseBody));
                    // Only s == 1 fills the screen; any other value leaves the views as laid out.
                    // getString and getInt throw on a missing key, so a field absent midway leaves
                    // the earlier views filled, skips the rest, and keeps feedbackType at 0.
                    if (response.getInt("s") == 1) {
                        JSONObject object = response.getJSONObject("notify");

                        textNoticeTitle.setText(object.getString("title"));
                        textNoticeName.setText(object.getString("name"));
                        textNoticeTime.setText(object.getString("ctime"));
                        textNoticeContent.setText(object.getString("content"));
                        imgUrl = object.getString("img");
                        // An empty or null image string skips Glide and leaves the image view as
                        // in the layout. If loading fails, default_error is shown instead.
                        if (imgUrl != null && !"".equals(imgUrl)) {
                            Glide.with(context).load(imgUrl).error(R.mipmap.default_error)
                                    .crossFade().into(imgNotice);
                        }

                        // For example, yread 3 highlights the "know" row with a green label. A
                        // nonzero value outside 1–4 highlights nothing, yet because it is not 0,
                        // every row then ignores taps.
                        feedbackType = object.getInt("yread");
                        if (feedbackType == 1) {
                            imgNoticeOppose.setImageDrawable(getResources().getDrawable(R.drawable.icon_oppose_selected));
                            textNoticeOppose.setTextColor(getResources().getColor(R.color.red));
                        } else if (feedbackType == 2) {
                            imgNoticeDoubt.setImageDrawable(getResources().getDrawable(R.drawable.icon_doubt_selected));
                            textNoticeDoubt.setTextColor(getResources().getColor(R.color.item_doubt));
                        } else if (feedbackType == 3) {
                            imgNoticeKnow.setImageDrawable(getResources().getDrawable(R.drawable.icon_know_selected));
                            textNoticeKnow.setTextColor(getResources().getColor(R.color.font_green));
                        } else if (feedbackType == 4) {
                            imgNoticeAgree.setImageDrawable(getResources().getDrawable(R.drawable.icon_agree_selected));
                            textNoticeAgree.setTextColor(getResources().getColor(R.color.font_orange));
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure only a toast is shown; the fields stay empty and feedbackType stays
                // 0.
                Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the call in onResume so the analytics agent can track time spent on this
        // screen.
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    /**
     * Handles the image and all four reaction rows. The binding class wraps each listener in a
     * debouncing click listener.
     */
    @OnClick({R.id.img_notice, R.id.rel_notice_oppose, R.id.rel_notice_doubt, R.id.rel_notice_know, R.id.rel_notice_agree})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_notice:
                // The preview gets a one-item list that starts at index 0, holding whatever imgUrl
                // is at tap time. The "type" and "state" extras are passed to the preview as they
                // are.
                ArrayList<String> photos = new ArrayList<String>();
                photos.add(imgUrl);

                PhotoPreviewIntent photoPreviewIntent = new PhotoPreviewIntent(context);
                photoPreviewIntent.setCurrentItem(0);
                photoPreviewIntent.setPhotoPaths(photos);
                photoPreviewIntent.putExtra("type", false);
                photoPreviewIntent.putExtra("state", true);
                startActivity(photoPreviewIntent);
                break;
            case R.id.rel_notice_oppose:
                // Each row follows the same rule. With feedbackType 0, tapping oppose submits 1;
                // with feedbackType 1, tapping oppose cancels 1; with feedbackType 3, tapping
                // oppose does nothing, because only one reaction can be held at a time.
                if (feedbackType == 0) {
                    submitFeedback(1);
                } else if (feedbackType == 1) {
                    cancelFeedback(1);
                }
                break;
            case R.id.rel_notice_doubt:
                if (feedbackType == 0) {
                    submitFeedback(2);
                } else if (feedbackType == 2) {
                    cancelFeedback(2);
                }
                break;
            case R.id.rel_notice_know:
                if (feedbackType == 0) {
                    submitFeedback(3);
                } else if (feedbackType == 3) {
                    cancelFeedback(3);
                }
                break;
            case R.id.rel_notice_agree:
                if (feedbackType == 0) {
                    submitFeedback(4);
                } else if (feedbackType == 4) {
                    cancelFeedback(4);
                }
                break;
        }
    }

    //提交反馈
    private void submitFeedback(final int type) {
        // feedbackType stays 0 until the server confirms, so without this flag a quick second tap,
        // even on another row, would send a second submit.
        if (submitting) {
            return;
        }
        submitting = true;
        String url = Constants.BASE_URL + "noticeAction_insertNotifyFeed.action";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("duid", PrefUtils.getLong(context, "duid"));
        params.put("dnid", getIntent().getLongExtra("dnid", 0));
        // The type is sent with the same 1–4 codes that feedbackType uses.
        params.put("type", type);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject response = new JSONObject(new String(responseBody));
                    if (response.getInt("s") == 1) {
                        // State changes only after the server accepts. No other row needs
                        // resetting, because submit is only reached when feedbackType was 0 and
                        // nothing was highlighted.
                        feedbackType = type;
                        if (feedbackType == 1) {
                            imgNoticeOppose.setImageDrawable(getResources().getDrawable(R.drawable.icon_oppose_selected));
                            textNoticeOppose.setTextColor(getResources().getColor(R.color.red));
                        } else if (feedbackType == 2) {
                            imgNoticeDoubt.setImageDrawable(getResources().getDrawable(R.drawable.icon_doubt_selected));
                            textNoticeDoubt.setTextColor(getResources().getColor(R.color.item_doubt));
                        } else if (feedbackType == 3) {
                            imgNoticeKnow.setImageDrawable(getResources().getDrawable(R.drawable.icon_know_selected));
                            textNoticeKnow.setTextColor(getResources().getColor(R.color.font_green));
                        } else if (feedbackType == 4) {
                            imgNoticeAgree.setImageDrawable(getResources().getDrawable(R.drawable.icon_agree_selected));
                            textNoticeAgree.setTextColor(getResources().getColor(R.color.font_orange));
                        }

                        // The message tells the user a cancel is possible within five minutes.
                        // That limit is reported by the server, through s == 2 in cancelFeedback.
                        Toast.makeText(context, "反馈成功，五分钟内再次点击可取消反馈", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Runs after either success or failure, so a failed request never leaves the flag
                // stuck and further taps are not blocked for good.
                submitting = false;
            }
        });
    }

    //取消反馈
    private void cancelFeedback(final int type) {
        // Called only for the row matching the current feedbackType. It sends the same ids and
        // type code as submit.
        String url = Constants.BASE_URL + "noticeAction_cancelNotifyFeed.action";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("duid", PrefUtils.getLong(context, "duid"));
        params.put("dnid", getIntent().getLongExtra("dnid", 0));
        params.put("type", type);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject response = new JSONObject(new String(responseBody));
                    int s = response.getInt("s");
                    if (s == 1) {
                        // Back to 0, so any of the four rows can submit again.
                        feedbackType = 0;

                        // Only the row that was cancelled is reset to its normal icon; all rows
                        // share the notice_feedback color when unselected.
                        if (type == 1) {
                            imgNoticeOppose.setImageDrawable(getResources().getDrawable(R.drawable.icon_oppose_normal));
                            textNoticeOppose.setTextColor(getResources().getColor(R.color.notice_feedback));
                        } else if (type == 2) {
                            imgNoticeDoubt.setImageDrawable(getResources().getDrawable(R.drawable.icon_doubt_normal));
                            textNoticeDoubt.setTextColor(getResources().getColor(R.color.notice_feedback));
                        } else if (type == 3) {
                            imgNoticeKnow.setImageDrawable(getResources().getDrawable(R.drawable.icon_know_normal));
                            textNoticeKnow.setTextColor(getResources().getColor(R.color.notice_feedback));
                        }else if (type == 4) {
                            imgNoticeAgree.setImageDrawable(getResources().getDrawable(R.drawable.icon_agree_normal));
                            textNoticeAgree.setTextColor(getResources().getColor(R.color.notice_feedback));
                        }
                    } else if(s == 2){
                        Toast.makeText(context, "反馈时间已超过五分钟，不能取消", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network failure leaves feedbackType and the highlight as they were.
                Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
