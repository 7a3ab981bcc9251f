/*
 * Shows one notice from the local database to a class member and lets that member post or withdraw
 * a single feedback reaction on it. onCreate binds the views, sets up the toolbar (which also
 * fetches the database helper) and then loads the details, so initToolbar must run before
 * loadNoticeDetails. loadNoticeDetails reads the notice, its publisher and any stored feedback
 * from the local tables. It then asks the server for the current feedback record and writes that
 * record back locally. The field feedbackType is shared by every path: the local query, the server
 * reply, submitFeedback and cancelFeedback all set it, and onViewClicked reads it to decide
 * whether a tap submits or cancels.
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
import io.dcloud.dzyx.db.DzyxDatabaseHelper;
import io.dcloud.dzyx.entity.Favorite;
import io.dcloud.dzyx.entity.Member;
import io.dcloud.dzyx.entity.Notice;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.Constants;
import io.dcloud.dzyx.util.PrefUtils;

import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：添加通知详情
 */
public class NoticeDetailsMemberAddActivity extends AppCompatActivity {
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
    /**
     * Four icon and label pairs, one for each feedback type 1 to 4. A selected type is shown by
     * swapping its icon to the selected drawable and recoloring its label.
     */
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
     * Obtained in initToolbar rather than directly in onCreate. Every query and write in this
     * class goes through it.
     */
    private DzyxDatabaseHelper dbHelper;
    /**
     * Only the value 0 lets a reaction button submit. A nonzero value only lets the button of that
     * same type cancel, so the other three buttons do nothing until it is reset to 0.
     */
    private int feedbackType; //默认是0，1是反对，2是质询，3是已知，4是赞同

    /**
     * Set while a submit request is in flight, so repeated taps send only one request. It guards
     * submitFeedback only and is cleared in that request's onFinish, whether the request succeeded
     * or failed.
     */
    private boolean submitting;
    /**
     * Image address of the notice on screen, kept so that a tap on the picture can open it in the
     * full-screen preview. It stays null if no notice row was found.
     */
    private String imageUrl;
    /**
     * Application context, used for toasts, preference reads, image loading and the preview
     * intent.
     */
    private Context appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_details_member);
        // Binding must follow setContentView, because the bound views are looked up in the layout
        // it inflates.
        ButterKnife.bind(this);
        appContext = getApplicationContext();
        // Registers this screen in the shared activity stack under the key shown.
        ActivityStack.getInstance().addActivity("NoticeDetailsMemberAdd", this);

        //初始化toolbar
        initToolbar();
        //加载通知详情数据
        loadNoticeDetails();
    }

    /**
     * Besides setting up the toolbar, this fetches the shared database helper that
     * loadNoticeDetails depends on. The toolbar's own title is cleared and the text is shown in
     * the custom title view instead. The back button is a layout drawn into a drawable, and
     * tapping it closes the screen.
     */
    public void initToolbar() {
        dbHelper = DzyxDatabaseHelper.getInstance(this);
        toolbar.setTitle("");
        toolbarTitle.setText("通知详情");
        setSupportActionBar(toolbar);
        // Inflated with no parent, only so it can be rendered as the navigation icon. It is never
        // attached to the view tree.
        View view = getLayoutInflater().inflate(R.layout.button_back, null);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.lin_back);
        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(linearLayout, this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Local data is shown first. The server request may then overwrite the feedback state when it
     * replies. Missing extras default to 0, which matches no notice, so the views keep their
     * layout defaults, but the server request is still sent with 0 ids.
     */
    private void loadNoticeDetails() {
        //先从intent接收到值dnid和dcid，再查询一条通知的信息，包含userid
        //再根据userid和dcid，查询该条通知的发布者
        long noticeid = getIntent().getLongExtra("dnid", 0);
        long classid = getIntent().getLongExtra("dcid", 0);
        Notice noticeBean = null;
        Member userBean = null;
        Favorite favoriteBean = null;

        try {
            // The notice is read through the DAO named getReminderDao, and the first row whose
            // dnid matches is used.
            noticeBean = dbHelper.getReminderDao().queryBuilder().where().eq("dnid", noticeid).queryForFirst();
            if (noticeBean != null) {
                long userid = noticeBean.getUserId();
                // The publisher must match both the user id and the class id. Ordering by
                // isdeleted ascending puts the row with the lowest value first when several rows
                // match.
                userBean = dbHelper.getTaskDao().queryBuilder().orderBy("isdeleted", true).where()
                        .eq("duid", userid).and().eq("dcid", classid).queryForFirst();
                // The current user's own feedback on this notice, matched on dnid and on the duid
                // stored in preferences. At most one row is read.
                favoriteBean = dbHelper.getFavoriteDao().queryBuilder().where().eq("dnid", noticeid)
                        .and().eq("duid", PrefUtils.getLong(appContext, "duid")).queryForFirst();
            }
        } catch (SQLException e) {
            // On a database error the beans that were not yet read stay null, and the matching
            // views are simply left unfilled.
            e.printStackTrace();
        }

        if (userBean != null) {
            textNoticeName.setText(userBean.getUserName());
        }
        if (noticeBean != null) {
            textNoticeTitle.setText(noticeBean.getTitle());
            textNoticeTime.setText(noticeBean.getCtime());
            textNoticeContent.setText(noticeBean.getContent());
            //url是图片地址，显示在imageview上
            imageUrl = noticeBean.getImg();
            // Skips loading for a null or empty address, so the image view keeps its layout
            // default. If the image fails to load, the default error picture is shown.
            if (imageUrl != null && !"".equals(imageUrl)) {
                Glide.with(appContext).load(imageUrl)
                        .error(R.mipmap.default_error).crossFade().into(imgNotice);
            }
        }
        // Restores the highlight for a stored reaction. A type outside 1 to 4 still sets
        // feedbackType, but no button is highlighted.
        if (favoriteBean != null) {
            feedbackType = favoriteBean.getType();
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
        //查询通知的反馈情况
        String noticeFeedbackUrl = Constants.BASE_URL + "noticeAction_searchRecordNoticyDetail.action";
        // The server is asked as well as the local table. When it replies with status 1, its
        // record overwrites the local row and the highlight.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("duid", PrefUtils.getLong(appContext, "duid"));
        requestParams.put("dcid", classid);
        requestParams.put("dnid", noticeid);

        client.post(noticeFeedbackUrl, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                //成功获得响应时调用
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    int status = jsonObject.getInt("s");
                    // Status 1 means a feedback record exists and is held in stuFeed. Any other
                    // status leaves the locally derived state as it is.
                    if (status == 1) {
                        JSONObject object = jsonObject.getJSONObject("stuFeed");
                        long feedbackID = object.getLong("dnfid");
                        long noticeID = object.getLong("dnid");
                        long studentID = object.getLong("duid");
                        int type = object.getInt("type");
                        String ctime = object.getString("ctime");
                        Favorite favoriteBean = new Favorite(feedbackID, noticeID, studentID, type, ctime);
                        // createOrUpdate either inserts this record or updates the stored row that
                        // has the same id.
                        dbHelper.getFavoriteDao().createOrUpdate(favoriteBean);

                        // Adopts the server's type, so later taps on the reaction buttons act on
                        // it.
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
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                //失败响应时调用
                Toast.makeText(appContext, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //友盟页面统计
    @Override
    protected void onPause() {
        super.onPause();
        // Page analytics: each pause reported here is paired with the resume reported in onResume.
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    /**
     * The picture opens a one-item full-screen preview of imageUrl. Each of the four reaction
     * buttons follows the same rule. With no feedback (0), it submits its own type. If its own
     * type is the current feedback, it cancels it. Otherwise the tap is ignored. Example: with
     * feedbackType 3, tapping know cancels type 3 and tapping agree does nothing.
     */
    @OnClick({R.id.img_notice, R.id.rel_notice_oppose, R.id.rel_notice_doubt,
            R.id.rel_notice_know, R.id.rel_notice_agree})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_notice:
                ArrayList<String> list = new ArrayList<>();
                list.add(imageUrl);
                PhotoPreviewIntent intent = new PhotoPreviewIntent(appContext);
                // Index 0 is the only picture in the list.
                intent.setCurrentItem(0);
                intent.setPhotoPaths(list);
                intent.putExtra("type", false);
                intent.putExtra("state", true);
                startActivity(intent);
                break;
            case R.id.rel_notice_oppose:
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

    //反馈
    private void submitFeedback(final int type) {
        // Posts a new reaction of the given type, 1 to 4, for the current user and notice. A
        // second call while one request is in flight returns at once. On status 1 the server's new
        // feedback id is stored locally, feedbackType becomes the type, and that type's button is
        // highlighted. Any other status changes nothing.
        if (submitting) {
            return;
        }
        submitting = true;
        String feedbackUrl = Constants.BASE_URL + "noticeAction_insertNotifyFeed.action";
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("duid", PrefUtils.getLong(appContext, "duid"));
        // The notice id is read again from the intent, with the same default of 0 used in
        // loadNoticeDetails.
        requestParams.put("dnid", getIntent().getLongExtra("dnid", 0));
        requestParams.put("type", type);
        asyncHttpClient.post(feedbackUrl, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                //更新本地数据
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    int status = jsonObject.getInt("s");
                    if (status == 1) {
                        // Here the feedback id arrives at the top level of the reply, unlike the
                        // stuFeed object used when loading.
                        long feedbackID = jsonObject.getLong("dnfid");
                        long studentID = PrefUtils.getLong(appContext, "duid");
                        long noticeID = getIntent().getLongExtra("dnid", 0);
                        //ctime这里为空，本地查询时只用到dnid和duid
                        Favorite favoriteBean = new Favorite(feedbackID, noticeID, studentID, type, "");
                        // Storing the row means the highlight is restored from the local table the
                        // next time this screen loads, even before the server answers.
                        dbHelper.getFavoriteDao().createOrUpdate(favoriteBean);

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
                        // The five-minute limit is enforced by the server: once it has passed,
                        // cancelFeedback receives status 2.
                        Toast.makeText(appContext, "反馈成功，五分钟内再次点击可取消反馈", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                //失败响应时调用
                Toast.makeText(appContext, "网络连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Runs after either onSuccess or onFailure, so the guard is released in both
                // cases.
                submitting = false;
            }
        });
    }

    //取消反馈
    private void cancelFeedback(final int type) {
        // Withdraws the current user's reaction of the given type. Only status 1 clears state. The
        // local feed rows for this notice and user are deleted, feedbackType returns to 0 so any
        // button can submit again, and the type's button goes back to its normal icon and the
        // shared neutral color. Status 2 means the cancel window has passed, and other statuses
        // change nothing.
        String notice_feedback = Constants.BASE_URL + "noticeAction_cancelNotifyFeed.action";
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("duid", PrefUtils.getLong(appContext, "duid"));
        requestParams.put("dnid", getIntent().getLongExtra("dnid", 0));
        requestParams.put("type", type);
        asyncHttpClient.post(notice_feedback, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    int status = jsonObject.getInt("s");
                    if (status == 1) {
                        long studentID = PrefUtils.getLong(appContext, "duid");
                        long noticeID = getIntent().getLongExtra("dnid", 0);
                        // A raw delete on the feed table that matches by notice and user rather
                        // than by feedback id, so every stored row for this pair is removed.
                        dbHelper.getFavoriteDao().executeRaw("delete from feed where dnid = ? and duid = ?",
                                String.valueOf(noticeID), String.valueOf(studentID));
                        feedbackType = 0;
                        // The reset is chosen by the requested type, because feedbackType has just
                        // been set to 0.
                        if (type == 1) {
                            imgNoticeOppose.setImageDrawable(getResources().getDrawable(R.drawable.icon_oppose_normal));
                            textNoticeOppose.setTextColor(getResources().getColor(R.color.notice_feedback));
                        } else if (type == 2) {
                            imgNoticeDoubt.setImageDrawable(getResources().getDrawable(R.drawable.icon_doubt_normal));
                            textNoticeDoubt.setTextColor(getResources().getColor(R.color.notice_feedback));
                        } else if (type == 3) {
                            imgNoticeKnow.setImageDrawable(getResources().getDrawable(R.drawable.icon_know_normal));
                            textNoticeKnow.setTextColor(getResources().getColor(R.color.notice_feedback));
                        } else if (type == 4) {
                            imgNoticeAgree.setImageDrawable(getResources().getDrawable(R.drawable.icon_agree_normal));
                            textNoticeAgree.setTextColor(getResources().getColor(R.color.notice_feedback));
                        }
                    } else if (status == 2) {
                        Toast.makeText(appContext, "反馈时间已超过五分钟，不能取消", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                //失败响应时调用
                Toast.makeText(appContext, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
