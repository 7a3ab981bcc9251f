/*
 * Shows one vote's details fetched from the server and lets the user pick options and cast a
 * ballot. onCreate runs setupViews for the toolbar and then loadPollDetail. On success, that call
 * fills the header, builds OptionAdapter from the returned optionList and installs the row click
 * listener. The listener and onViewClicked share selectedCount, selectedIds and canSubmit: clicks
 * change the selection and the button's look, and the submit path joins selectedIds into a comma
 * list for the ensurePoll request. A successful submit returns RESULT_OK to the caller and closes
 * the activity.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.squareup.picasso.Picasso;
import com.lidong.photopicker.intent.PhotoPreviewIntent;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CircleTransform;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.Constants;
import io.dcloud.dzyx.util.PrefUtils;
import io.dcloud.dzyx.view.CustomListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VotePollActivity extends AppCompatActivity {

    @BindView(R.id.img_head)
    ImageView imgHead;
    @BindView(R.id.text_vote_name)
    TextView textVoteName;
    @BindView(R.id.text_vote_time)
    TextView textVoteTime;
    @BindView(R.id.text_vote_state)
    TextView textVoteState;
    @BindView(R.id.text_vote_title)
    TextView textVoteTitle;
    @BindView(R.id.img_vote)
    ImageView imgVote;
    @BindView(R.id.text_vote_choise)
    TextView textVoteChoise;
    @BindView(R.id.list_option)
    CustomListView listOption;
    @BindView(R.id.text_vote_etime)
    TextView textVoteEtime;
    @BindView(R.id.button_poll)
    Button buttonPoll;

    private Context context;
    /**
     * Creator avatar edge in pixels, read from user_profile_size_small and used for both width and
     * height.
     */
    private int imageSize;

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Filled from the poll's img field; onViewClicked opens it in a preview when the vote image is
     * tapped.
     */
    private String voteImageUrl;
    /**
     * Used in single-choice votes only: the icons of the row that is marked now, so the next click
     * can unmark it. Both are set on the first pick.
     */
    private ImageView selectIcon;
    private ImageView selectedIcon;
    /**
     * Indexed by the poll's choise value: 1 is single choice, 2 to 10 cap the number of picks, and
     * 11 has no cap. The array has 12 entries, so choise must be 0 to 11.
     */
    private String[] choiceLabels = new String[]{
            "", "单选",
            "多选，最多2项", "多选，最多3项",
            "多选，最多4项", "多选，最多5项",
            "多选，最多6项", "多选，最多7项",
            "多选，最多8项", "多选，最多9项",
            "多选，最多10项", "多选，无限制"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_poll);
        ButterKnife.bind(this);
        context = getApplicationContext();
        ActivityStack.getInstance().addActivity("VotePoll", this);
        setupViews();
        loadPollDetail();
    }

    private void setupViews() {

        imageSize = getResources().getDimensionPixelSize(R.dimen.user_profile_size_small);
        toolbar.setTitle("");
        toolbarTitle.setText("投票详情");
        setSupportActionBar(toolbar);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.button_back, null);
        LinearLayout linBack = (LinearLayout) view.findViewById(R.id.lin_back);
        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(linBack, this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void loadPollDetail() {
        String url = Constants.BASE_URL + "noticeAction_searchPollDetail.action";
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // dcid and dnid default to 0 when the intent lacks them; duid is read from PrefUtils under
        // the key duid.
        params.put("dcid", getIntent().getLongExtra("dcid", 0l));
        params.put("dnid", getIntent().getLongExtra("dnid", 0l));
        params.put("duid", PrefUtils.getLong(context, "duid"));
        httpClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The body is parsed as JSON, and only s == 1 fills the screen; any other
                    // value leaves the views and the list unset.
                    JSONObject joResult = new JSONObject(new String(responseBody));
                    int s = joResult.getInt("s");
                    if (s == 1) {
                        JSONObject joVote = joResult.getJSONObject("poll");
                        Picasso.with(context).load(joVote.getString("headimg")).
                                resize(imageSize, imageSize).centerCrop()
                                .transform(new CircleTransform())
                                .into(imgHead);
                        textVoteName.setText(joVote.getString("name"));
                        textVoteTime.setText(joVote.getString("ctime"));
                        // State 0 shows the vote as running on an orange background; any other
                        // value shows it as ended.
                        if (joVote.getInt("state") == 0) {
                            textVoteState.setText("进行中");
                            textVoteState.setBackgroundColor(getResources().getColor(R.color.bg_orange));
                        } else {
                            textVoteState.setText("已结束");
                            textVoteState.setBackgroundColor(getResources().getColor(R.color.item_notice));
                        }
                        textVoteTitle.setText(joVote.getString("title"));
                        voteImageUrl = joVote.getString("img");
                        // With no image URL, the image view is hidden so it takes no space.
                        if (voteImageUrl != null && !"".equals(voteImageUrl)) {
                            imgVote.setVisibility(View.VISIBLE);
                            Glide.with(context).load(voteImageUrl)
                                    .error(R.mipmap.default_error).crossFade().
                                    into(imgVote);
                        } else {
                            imgVote.setVisibility(View.GONE);
                        }
                        // choice is final so the click listener below can read it. It also picks
                        // the branch there: above 1 is multi-select, 1 is single-select, and 0
                        // leaves clicks with no effect.
                        final int choice = joVote.getInt("choise");
                        textVoteChoise.setText(choiceLabels[choice]);
                        final JSONArray optionList = joVote.getJSONArray("optionList");
                        OptionAdapter optionAdapter = new OptionAdapter(optionList);
                        listOption.setAdapter(optionAdapter);
                        textVoteEtime.setText("截止时间：" + joVote.getString("etime"));
                        listOption.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                                // Multi-select. Each row's state lives in the visibility of its
                                // two icons: img_select shown means unpicked, and img_selected
                                // shown means picked.
                                if (choice > 1) {
                                    ImageView selectIcon = (ImageView) view.findViewById(R.id.img_select);
                                    ImageView selectedIcon = (ImageView) view.findViewById(R.id.img_selected);
                                    // With choice 11 there is no cap. Otherwise a row may be
                                    // toggled either way while fewer than choice options are
                                    // picked. For example, with choice 3 and two picked, a third
                                    // pick raises selectedCount to 3.
                                    if (choice == 11 || selectedCount < choice) {
                                        if (selectIcon.getVisibility() == View.VISIBLE && selectedIcon.getVisibility() == View.INVISIBLE) {
                                            selectIcon.setVisibility(View.INVISIBLE);
                                            selectedIcon.setVisibility(View.VISIBLE);
                                            selectedCount++;
                                            try {
                                                // The option's dpoid is recorded so the submit path
                                                // can send it.
                                                selectedIds.add(optionList.getJSONObject(i).getLong("dpoid"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else if (selectIcon.getVisibility() == View.INVISIBLE && selectedIcon.getVisibility() == View.VISIBLE) {
                                            selectIcon.setVisibility(View.VISIBLE);
                                            selectedIcon.setVisibility(View.INVISIBLE);
                                            selectedCount--;
                                            try {
                                                // Passing a long, not an int, makes Java pick
                                                // List.remove(Object), so the id is removed by value
                                                // and not taken as an index.
                                                selectedIds.remove(optionList.getJSONObject(i).getLong("dpoid"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else if (selectedCount == choice) {
                                        if (selectIcon.getVisibility() == View.INVISIBLE && selectedIcon.getVisibility() == View.VISIBLE) {
                                            selectIcon.setVisibility(View.VISIBLE);
                                            selectedIcon.setVisibility(View.INVISIBLE);
                                            selectedCount--;
                                            try {
                                                selectedIds.remove(optionList.getJSONObject(i).getLong("dpoid"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    // The button looks enabled and canSubmit is true only while at
                                    // least one option is picked.
                                    if (selectedCount > 0) {
                                        canSubmit = true;
                                        Drawable drawable = getResources().getDrawable(R.drawable.shape_corner);
                                        buttonPoll.setBackground(drawable);
                                        buttonPoll.setTextColor(getResources().getColor(R.color.white));
                                    } else {
                                        canSubmit = false;
                                        Drawable drawable = getResources().getDrawable(R.drawable.shape_corner_gray);
                                        buttonPoll.setBackground(drawable);
                                        buttonPoll.setTextColor(getResources().getColor(R.color.font_gray));
                                    }
                                } else if (choice == 1) {
                                    // First pick in a single-choice vote: this row's icons are
                                    // remembered in the fields so a later pick can unmark it.
                                    if (selectedCount == 0) {
                                        VotePollActivity.this.selectIcon = (ImageView) view.findViewById(R.id.img_select);
                                        VotePollActivity.this.selectedIcon = (ImageView) view.findViewById(R.id.img_selected);
                                        VotePollActivity.this.selectIcon.setVisibility(View.INVISIBLE);
                                        VotePollActivity.this.selectedIcon.setVisibility(View.VISIBLE);
                                        selectedCount++;
                                        try {
                                            selectedIds.add(optionList.getJSONObject(i).getLong("dpoid"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // Single choice: move the mark from the previous option to this one
                                        ImageView selectIcon = (ImageView) view.findViewById(R.id.img_select);
                                        ImageView selectedIcon = (ImageView) view.findViewById(R.id.img_selected);
                                        VotePollActivity.this.selectIcon.setVisibility(View.VISIBLE);
                                        VotePollActivity.this.selectedIcon.setVisibility(View.INVISIBLE);
                                        selectIcon.setVisibility(View.INVISIBLE);
                                        selectedIcon.setVisibility(View.VISIBLE);
                                        VotePollActivity.this.selectIcon = selectIcon;
                                        VotePollActivity.this.selectedIcon = selectedIcon;
                                        try {
                                            // Here remove(0) takes an int index and drops the
                                            // single earlier id before the new one is added, so
                                            // selectedIds keeps exactly one entry. selectedCount
                                            // stays 1. Tapping the marked row again unmarks and
                                            // re-marks it, with the same end state.
                                            selectedIds.remove(0);
                                            selectedIds.add(optionList.getJSONObject(i).getLong("dpoid"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // In this branch, selectedCount is 1 once any pick has
                                    // happened, so the enabled look is applied.
                                    if (selectedCount > 0) {
                                        canSubmit = true;
                                        Drawable drawable = getResources().getDrawable(R.drawable.shape_corner);
                                        buttonPoll.setBackground(drawable);
                                        buttonPoll.setTextColor(getResources().getColor(R.color.white));
                                    } else {
                                        canSubmit = false;
                                        Drawable drawable = getResources().getDrawable(R.drawable.shape_corner_gray);
                                        buttonPoll.setBackground(drawable);
                                        buttonPoll.setTextColor(getResources().getColor(R.color.font_gray));
                                    }
                                }
                            }
                        });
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

    @OnClick({R.id.img_vote, R.id.button_poll})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_vote:
                // The preview receives a one-item list holding the vote image URL, opened at index
                // 0.
                ArrayList<String> urlList = new ArrayList<>();
                urlList.add(voteImageUrl);
                PhotoPreviewIntent intent = new PhotoPreviewIntent(context);
                intent.setCurrentItem(0);
                intent.setPhotoPaths(urlList);
                intent.putExtra("type", false);
                intent.putExtra("state", true);
                startActivity(intent);
                break;
            case R.id.button_poll:
                if (!canSubmit) {
                    return;
                }
                // canSubmit is cleared before sending, so repeated taps cannot post twice while a
                // request is pending. Both callbacks set it back to true while an option is selected.
                canSubmit = false;
                // Selected ids are joined with a leading comma that substring(1) then removes. For
                // example, ids 4 and 8 give ",4,8" and then "4,8". This depends on selectedIds
                // being non-empty, and canSubmit being true only after a pick is what ensures it.
                String dpoids = "";
                for (long id : selectedIds) {
                    dpoids += "," + id;
                }
                dpoids = dpoids.substring(1);
                String url = Constants.BASE_URL + "noticeAction_ensurePoll.action";
                AsyncHttpClient httpClient = new AsyncHttpClient();
                RequestParams params = new RequestParams();
                // dnid identifies the vote, duid comes from preferences, and dpoid carries the
                // joined option ids.
                params.put("dnid", getIntent().getLongExtra("dnid", 0l));
                params.put("duid", PrefUtils.getLong(context, "duid"));
                params.put("dpoid", dpoids);
                httpClient.post(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            JSONObject joResult = new JSONObject(new String(responseBody));
                            int s = joResult.getInt("s");
                            // On s == 1, the caller gets RESULT_OK before finish, so it can tell a
                            // ballot was cast.
                            if (s == 1) {
                                setResult(RESULT_OK);
                                Toast.makeText(context, "投票成功", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Submit is re-enabled after any response, including s != 1 or a body that
                        // fails to parse, so the user can retry while an option is selected.
                        canSubmit = selectedCount > 0;
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                        canSubmit = selectedCount > 0;
                    }
                });
                break;
        }
    }

    /**
     * Selection state shared by the option click listener and the submit handler. selectedCount
     * tracks how many options are picked, and selectedIds holds their dpoid values in pick order.
     */
    private int selectedCount = 0;
    private List<Long> selectedIds = new ArrayList<>();
    /**
     * Guards the submit button: true only while an option is picked and no submit request is in
     * flight.
     */
    private boolean canSubmit = false;

    /**
     * Adapts the poll's optionList JSON array for the option list. Each row shows the option's
     * options text with the select icons from item_poll. Item ids are row positions.
     */
    private class OptionAdapter extends BaseAdapter {

        private JSONArray options;
        private LayoutInflater inflater;

        public OptionAdapter(JSONArray options) {
            this.options = options;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return options.length();
        }

        @Override
        public Object getItem(int i) {
            // Returns null when the entry at i is not a JSON object.
            JSONObject joOption = null;
            try {
                joOption = options.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return joOption;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        private class OptionViewHolder {
            TextView optionText;
            ImageView selectIcon;
            ImageView selectedIcon;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {

            OptionViewHolder holder;
            // Rows are recycled: a row is inflated only when none is offered for reuse, and its
            // holder is kept in the tag.
            if (convertView == null) {
                holder = new OptionViewHolder();
                convertView = inflater.inflate(R.layout.item_poll, viewGroup, false);
                holder.optionText = (TextView) convertView.findViewById(R.id.text_vote_option);
                holder.selectIcon = (ImageView) convertView.findViewById(R.id.img_select);
                holder.selectedIcon = (ImageView) convertView.findViewById(R.id.img_selected);
                convertView.setTag(holder);
            } else {
                holder = (OptionViewHolder) convertView.getTag();
            }
            JSONObject joOption = null;
            try {
                joOption = options.getJSONObject(i);
                // If the entry or its options field is missing, the exception is printed and the
                // row keeps whatever text it had.
                holder.optionText.setText(joOption.getString("options"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics gets matching pause and resume calls from the activity lifecycle, as in
        // onResume below.
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }
}
