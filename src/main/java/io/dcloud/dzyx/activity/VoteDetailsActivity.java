/*
 * Shows one poll: who posted it and when, its state, title, optional picture, choice rule and vote
 * total, plus one bar per option sized by its share of the votes. onCreate binds the views, then
 * initViews reads the admin flag and avatar size and sets up the toolbar. loadDetails then posts
 * the poll ids and the saved user id and fills every view from the JSON reply. The option list
 * uses the inner adapter, which divides by voteCount to size its bars. For admins, when the
 * reply's flag is 0, tapping an option that has votes opens VoteOptionActivity; tapping the
 * picture opens a preview.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.lidong.photopicker.intent.PhotoPreviewIntent;
import com.umeng.analytics.MobclickAgent;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CircleTransform;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.Constants;
import io.dcloud.dzyx.util.PrefUtils;
import io.dcloud.dzyx.view.CustomListView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoteDetailsActivity extends AppCompatActivity {
    private Context context;
    @BindView(R.id.toolbar_title) TextView toolbarTitle;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.img_head) ImageView imgHead;
    @BindView(R.id.text_vote_name) TextView textVoteName;
    @BindView(R.id.text_vote_time) TextView textVoteTime;
    @BindView(R.id.text_vote_state) TextView textVoteState;
    @BindView(R.id.text_vote_title) TextView textVoteTitle;
    @BindView(R.id.text_vote_choise) TextView textVoteChoise;
    @BindView(R.id.text_vote_count) TextView textVoteCount;
    @BindView(R.id.list_option) CustomListView listOption;
    @BindView(R.id.img_vote) ImageView imgVote;
    @BindView(R.id.text_vote_etime) TextView textVoteEtime;

    /**
     * Side of the circular avatar in pixels, read once from resources in initViews.
     */
    private int avatarSize;
    /**
     * Total votes in the poll; it is set before the adapter is attached and is the divisor of
     * every bar width.
     */
    private int voteCount;
    private int isAdmin;
    /**
     * Picture URL from the reply; when it is empty the picture is hidden, and onViewClicked
     * previews it.
     */
    private String imageUrl;
    /**
     * Offset by one against the picker's list: a poll choise of 1 shows the single-choice label,
     * 11 the unlimited one, and 0 the empty string; only values 0 to 11 have a label.
     */
    private String[] choiseNames = {"", "单选", "多选，最多2项", "多选，最多3项", "多选，最多4项", "多选，最多5项", "多选，最多6项", "多选，最多7项", "多选，最多8项", "多选，最多9项", "多选，最多10项", "多选，无限制"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_details);
        ButterKnife.bind(this);

        context = getApplicationContext();
        ActivityStack.getInstance().addActivity("VoteDetails", this);
        // initViews runs first, so avatarSize and the toolbar are ready before the reply arrives.
        initViews();
        loadDetails();
    }

    private void initViews() {
        // Any value above 0 counts as admin. A missing extra reads as 0.
        isAdmin =getIntent().getIntExtra("isadmin", 0);
        avatarSize = getResources().getDimensionPixelSize(R.dimen.user_profile_size_small);
        toolbar.setTitle("");
        toolbarTitle.setText("投票详情");
        setSupportActionBar(toolbar);
        LinearLayout linear = (LinearLayout)getLayoutInflater().inflate(R.layout.button_back, null).findViewById(R.id.lin_back);
        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(linear, VoteDetailsActivity.this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadDetails() {
        String url = Constants.BASE_URL + "noticeAction_searchPollDetail.action";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Poll ids missing from the starting intent are sent as 0.
        params.put("dcid", getIntent().getLongExtra("dcid", 0));
        params.put("dnid", getIntent().getLongExtra("dnid", 0));
        params.put("duid", PrefUtils.getLong(context, "duid"));
        // The handler is created on the main thread, so the library delivers onSuccess and
        // onFailure there and they can update views directly.
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                JSONObject result;
                // A missing or mistyped key throws JSONException, which stops the fill at that
                // point: views already set keep their values and the rest stay as laid out.
                try {
                    result = new JSONObject(new String(bytes));
                    // Only a reply whose s is 1 fills the screen; any other value leaves the views
                    // untouched and shows no message.
                    if (result.getInt("s") == 1) {
                        JSONObject poll = result.getJSONObject("poll");
                        Picasso.with(context).load(poll.getString("headimg"))
                                .resize(avatarSize, avatarSize)
                                .centerCrop().transform(new CircleTransform()).into(imgHead);
                        textVoteName.setText(poll.getString("name"));
                        textVoteTime.setText(poll.getString("ctime"));
                        // A state of 0 shows the in-progress label on orange; every other value
                        // shows the ended label.
                        if (poll.getInt("state") == 0) {
                            textVoteState.setText("进行中");
                            textVoteState.setBackgroundColor(getResources().getColor(R.color.bg_orange));
                        } else {
                            textVoteState.setText("已结束");
                            textVoteState.setBackgroundColor(getResources().getColor(R.color.item_notice));
                        }
                        textVoteTitle.setText(poll.getString("title"));
                        imageUrl =  poll.getString("img");
                        if (imageUrl != null && !"".equals(imageUrl)) {
                            imgVote.setVisibility(View.VISIBLE);
                            Glide.with(context).load(imageUrl).error(R.mipmap.default_error).crossFade().into(imgVote);
                        } else {
                            imgVote.setVisibility(View.GONE);
                        }
                        textVoteChoise.setText(choiseNames[poll.getInt("choise")]);
                        // Stored before setAdapter below, because the adapter's getView divides by
                        // it.
                        voteCount = poll.getInt("count");
                        textVoteCount.setText("共" + voteCount + "票");

                        final JSONArray options = poll.getJSONArray("optionList");
                        final VoteDetailsAdapter adapter = new VoteDetailsAdapter(options);
                        listOption.setAdapter(adapter);
                        textVoteEtime.setText("截止时间：" + poll.getString("etime"));
                        int flag = poll.getInt("flag");
                        // Taps are handled only when the intent's isadmin is above 0 and the
                        // reply's flag is 0; otherwise the list has no item listener at all.
                        if (isAdmin > 0 && flag == 0) {
                            listOption.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    try {
                                        int count = options.getJSONObject(position).getInt("count");
                                        // An option whose count is 0 ignores the tap and opens
                                        // nothing.
                                        if (count > 0) {
                                            Intent intent = new Intent(context, VoteOptionActivity.class);
                                            intent.putExtra("options", options.getJSONObject(position).getString("options"));
                                            intent.putExtra("count", count);
                                            // dcid is passed through from this screen's own
                                            // intent, and dpoid identifies the tapped option.
                                            intent.putExtra("dcid", getIntent().getLongExtra("dcid", 0));
                                            intent.putExtra("dpoid", options.getJSONObject(position).getLong("dpoid"));
                                            startActivity(intent);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                // Shown for any failed request, and the views keep their layout defaults.
                Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @OnClick(R.id.img_vote)
    public void onViewClicked() {
        // Previews the single poll picture, starting at index 0, from the URL the reply stored in
        // imageUrl.
        ArrayList<String> photos = new ArrayList<>();
        photos.add(imageUrl);
        PhotoPreviewIntent intent = new PhotoPreviewIntent(context);
        intent.setCurrentItem(0);
        intent.setPhotoPaths(photos);
        intent.putExtra("type", false);
        intent.putExtra("state", true);
        startActivity(intent);
    }

    private class VoteDetailsAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private JSONArray options;

        public VoteDetailsAdapter(JSONArray options) {
            this.options = options;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return options.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null if the entry at that position is not a JSON object.
            JSONObject object = null;
            try {
                object = options.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VoteOptionViewHolder holder;
            if (convertView == null) {
                holder = new VoteOptionViewHolder();
                convertView = inflater.inflate(R.layout.item_vote_option, parent, false);
                holder.text = (TextView)convertView.findViewById(R.id.text_vote_option);
                holder.count = (TextView)convertView.findViewById(R.id.text_vote_count);
                holder.background = convertView.findViewById(R.id.view_background);
                convertView.setTag(holder);
            } else {
                holder = (VoteOptionViewHolder)convertView.getTag();
            }

            // A missing key stops filling this row at that point.
            try {
                JSONObject object = options.getJSONObject(position);
                holder.text.setText(object.getString("options"));
                int count = object.getInt("count");
                // A yread of 0 shows the plain count; any other value appends the voted marker
                // after the count.
                if (object.getInt("yread") == 0) {
                    holder.count.setText(count + "票");
                } else {
                    holder.count.setText(count + "票（已投）");
                }
                // This guard keeps the division below from using a zero total; with no votes, the
                // bar is hidden.
                if (voteCount > 0) {
                    holder.background.setVisibility(View.VISIBLE);
                    // Multiplying before dividing keeps integer precision: on a screen 1080 pixels
                    // wide, an option with 3 of 12 votes gets 1080 * 3 / 12 = 270 pixels, while
                    // dividing 3 / 12 first would give 0.
                    int width = getResources().getDisplayMetrics().widthPixels * count / voteCount;
                    // Replaces the bar's layout params with that width and a height of 40 dp,
                    // converted to pixels for this screen's density.
                    holder.background.setLayoutParams(new RelativeLayout.LayoutParams(width, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics())));
                } else {
                    holder.background.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        class VoteOptionViewHolder {
            TextView text;
            TextView count;
            View background;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the pause to Umeng analytics, paired with the call in onResume.
        MobclickAgent.onPause(VoteDetailsActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(VoteDetailsActivity.this);
    }
}
