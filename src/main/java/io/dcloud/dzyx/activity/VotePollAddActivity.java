/*
 * Shows one vote read from the local database and lets the user pick options and post them to the
 * server. onCreate binds the views, then loadVote fills the header, state, image and option list
 * from the stored vote, its author and its options, and installs an item listener whose rules
 * depend on the vote's choice type. Picks are kept in selectedIds and selectedCount, and the
 * submitting flag, set while at least one option is picked, gates the poll button. onViewClicked
 * either previews the vote image or posts the picked ids; a success reply sets RESULT_OK and
 * closes the screen.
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
import com.lidong.photopicker.intent.PhotoPreviewIntent;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.db.DzyxDatabaseHelper;
import io.dcloud.dzyx.entity.Member;
import io.dcloud.dzyx.entity.Notice;
import io.dcloud.dzyx.entity.VoteOption;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CircleTransform;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.Constants;
import io.dcloud.dzyx.util.DateUtils;
import io.dcloud.dzyx.util.PrefUtils;
import io.dcloud.dzyx.view.CustomListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class VotePollAddActivity extends AppCompatActivity {
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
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

    /**
     * Indexed by the vote's choice type: 1 pairs with single choice, 2 to 10 with multi-choice
     * votes capped at that many picks, 11 with the case the item listener leaves uncapped, and
     * index 0 is blank.
     */
    private String[] optionLabels = {"", "单选", "多选，最多2项", "多选，最多3项", "多选，最多4项", "多选，最多5项",
            "多选，最多6项", "多选，最多7项", "多选，最多8项", "多选，最多9项", "多选，最多10项", "多选，无限制"};
    private int avatarSize;
    private long voteId;
    private long dcId;
    /**
     * Number of options currently picked; the item listener changes it together with selectedIds,
     * so it matches that list's size.
     */
    private int selectedCount = 0;
    /**
     * In single-choice mode, the indicator images of the row picked last, so that row can be shown
     * as unpicked when another row is chosen.
     */
    private ImageView selectedImageView;
    private ImageView selectImageView;
    private String imageUrl;
    /**
     * Option ids in the order they were picked; on submit they are joined with commas into the
     * dpoid parameter.
     */
    private List<Long> selectedIds = new ArrayList<>();
    private Context context;
    private Date endTime;
    /**
     * True when a tap on the poll button may send: set while at least one option is picked,
     * cleared during a request so a second tap sends nothing, and restored when the request ends.
     */
    private boolean submitting = false;
    /**
     * Obtained in initToolbar, which therefore has to run before loadVote queries through it.
     */
    private DzyxDatabaseHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_poll);
        // Must run before any @BindView field is used; it also routes clicks on the vote image and
        // poll button to onViewClicked.
        ButterKnife.bind(this);
        context = getApplicationContext();
        ActivityStack.getInstance().addActivity("VotePollAdd", this);

        initToolbar();
        loadVote();
    }

    private void initToolbar() {
        dbHelper = DzyxDatabaseHelper.getInstance(context);
        avatarSize = getResources().getDimensionPixelSize(R.dimen.user_profile_size_small);
        toolbar.setTitle("");
        toolbarTitle.setText("投票详情");
        setSupportActionBar(toolbar);
        // The back-button layout is inflated without a parent and drawn into a drawable for the
        // navigation icon, so taps are handled by the toolbar's listener below, not by the
        // inflated view.
        View view = getLayoutInflater().inflate(R.layout.button_back, null);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.lin_back);
        Drawable d = CommonUtils.captureViewAsDrawable(linearLayout, this);
        toolbar.setNavigationIcon(d);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadVote() {
        // Both ids default to 0 when the extra is absent.
        voteId = getIntent().getLongExtra("dnid", 0L);
        dcId = getIntent().getLongExtra("dcid", 0L);
        String headImage = "";
        String userName = "";
        List<VoteOption> options = new ArrayList<>();
        Notice vote = null;
        Member member = null;
        // A SQLException only logs; the remaining queries are skipped, leaving member null and
        // options as the empty list.
        try {
            vote = (Notice) dbHelper.getReminderDao().queryBuilder().where().eq("dnid", voteId).queryForFirst();
            // The author is matched on dcid and the vote's user id; ordering by isdeleted
            // ascending makes queryForFirst prefer the row with the lower isdeleted value.
            member = (Member) dbHelper.getTaskDao().queryBuilder().orderBy("isdeleted", true).where().eq("dcid", dcId).and().eq("duid", vote.getUserId()).queryForFirst();
            options = dbHelper.getCommentDao().queryBuilder().where().eq("dnid", voteId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Without a matching member the avatar URL and name stay empty strings.
        if (member != null) {
            headImage = member.getHeadImage();
            userName = member.getUserName();
        }

        // 显示时间到分钟
        String voteTime = vote.getCtime();
        // Cuts at the last colon to drop the seconds, so a time ending 10:05:30 becomes one ending
        // 10:05.
        String voteTimeStr = voteTime.substring(0, voteTime.lastIndexOf(":"));
        Picasso.with(context)
                .load(headImage)
                .resize(avatarSize, avatarSize)
                .centerCrop()
                .transform(new CircleTransform())
                .into(imgHead);
        textVoteName.setText(userName);
        textVoteTime.setText(voteTimeStr);

        String eTime = vote.getEtime();
        // Kept in endTime because the poll button checks it again at submit time; the label below
        // only reflects whether it lay in the future when the screen opened.
        endTime = DateUtils.parseDate(eTime, "yyyy-MM-dd HH:mm:ss");
        if (endTime.getTime() > new Date().getTime()) {
            textVoteState.setText("进行中");
            textVoteState.setBackgroundColor(getResources().getColor(R.color.bg_orange));
        } else {
            textVoteState.setText("已结束");
            textVoteState.setBackgroundColor(getResources().getColor(R.color.item_notice));
        }
        textVoteTitle.setText(vote.getTitle());

        imageUrl = vote.getImg();
        // A null or empty URL hides the image, which also removes it as a tap target for the
        // preview.
        if (imageUrl != null && !"".equals(imageUrl)) {
            imgVote.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(imageUrl)
                    .error(R.mipmap.default_error)
                    .crossFade()
                    .into(imgVote);
        } else {
            imgVote.setVisibility(View.GONE);
        }

        final int choiseType = vote.getChoiceType();
        // The choice type indexes optionLabels directly, so it has to lie between 0 and 11.
        textVoteChoise.setText(optionLabels[choiseType]);
        final List<VoteOption> optionList = options;
        final OptionAdapter optionAdapter = new OptionAdapter(optionList);
        listOption.setAdapter(optionAdapter);
        // Drops the last three characters, the seconds part, so a deadline ending 18:00:00 shows
        // as 18:00.
        textVoteEtime.setText("截止时间：" + eTime.substring(0, eTime.length() - 3));
        // 投票
        listOption.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choice types above 1 are multi-choice; type 0 matches neither branch, so taps do
                // nothing.
                if (choiseType > 1) {
                    ImageView selectImage = (ImageView) view.findViewById(R.id.img_select);
                    ImageView selectedImage = (ImageView) view.findViewById(R.id.img_selected);
                    // Type 11 never caps picks; otherwise a new pick is allowed while fewer than
                    // choiseType are picked. With choiseType 3 and two picks, tapping an unpicked
                    // row picks it and tapping a picked row unpicks it.
                    if (choiseType == 11 || selectedCount < choiseType) {
                        if (selectImage.getVisibility() == View.VISIBLE && selectedImage.getVisibility() == View.INVISIBLE) {
                            selectImage.setVisibility(View.INVISIBLE);
                            selectedImage.setVisibility(View.VISIBLE);
                            selectedCount++;
                            selectedIds.add(optionList.get(position).getId());
                        } else if (selectImage.getVisibility() == View.INVISIBLE && selectedImage.getVisibility() == View.VISIBLE) {
                            selectImage.setVisibility(View.VISIBLE);
                            selectedImage.setVisibility(View.INVISIBLE);
                            selectedCount--;
                            selectedIds.remove(Long.valueOf(optionList.get(position).getId()));
                        }
                    } else if (selectedCount == choiseType) {
                        if (selectImage.getVisibility() == View.INVISIBLE && selectedImage.getVisibility() == View.VISIBLE) {
                            selectImage.setVisibility(View.VISIBLE);
                            selectedImage.setVisibility(View.INVISIBLE);
                            selectedCount--;
                            selectedIds.remove(Long.valueOf(optionList.get(position).getId()));
                        }
                    }
                    // The button look and the submitting flag follow whether any option remains
                    // picked after this tap.
                    if (selectedCount > 0) {
                        submitting = true;
                        Drawable background = getResources().getDrawable(R.drawable.shape_corner);
                        buttonPoll.setBackground(background);
                        buttonPoll.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        submitting = false;
                        Drawable background = getResources().getDrawable(R.drawable.shape_corner_gray);
                        buttonPoll.setBackground(background);
                        buttonPoll.setTextColor(getResources().getColor(R.color.font_gray));
                    }
                } else if (choiseType == 1) {
                    if (selectedCount == 0) {
                        selectImageView = (ImageView) view.findViewById(R.id.img_select);
                        selectedImageView = (ImageView) view.findViewById(R.id.img_selected);
                        selectImageView.setVisibility(View.INVISIBLE);
                        selectedImageView.setVisibility(View.VISIBLE);
                        selectedCount++;
                        selectedIds.add(optionList.get(position).getId());
                    } else {
                        ImageView selectImage = (ImageView) view.findViewById(R.id.img_select);
                        ImageView selectedImage = (ImageView) view.findViewById(R.id.img_selected);
                        selectImageView.setVisibility(View.VISIBLE);
                        selectedImageView.setVisibility(View.INVISIBLE);
                        selectImage.setVisibility(View.INVISIBLE);
                        selectedImage.setVisibility(View.VISIBLE);
                        selectImageView = selectImage;
                        selectedImageView = selectedImage;
                        // selectedIds holds exactly one id here, so removing index 0 drops the
                        // previous pick before the new id is added.
                        selectedIds.remove(0);
                        selectedIds.add(optionList.get(position).getId());
                    }
                    if (selectedCount > 0) {
                        submitting = true;
                        Drawable background = getResources().getDrawable(R.drawable.shape_corner);
                        buttonPoll.setBackground(background);
                        buttonPoll.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        submitting = false;
                        Drawable background = getResources().getDrawable(R.drawable.shape_corner_gray);
                        buttonPoll.setBackground(background);
                        buttonPoll.setTextColor(getResources().getColor(R.color.font_gray));
                    }
                }
            }
        });
    }

    @OnClick({R.id.img_vote, R.id.button_poll})
    public void onViewClicked(View view) {
        // Both clickable views reach this method; the view id chooses between image preview and
        // submitting.
        switch (view.getId()) {
            case R.id.img_vote: {
                ArrayList<String> urls = new ArrayList<>();
                urls.add(imageUrl);
                PhotoPreviewIntent intent = new PhotoPreviewIntent(context);
                intent.setCurrentItem(0);
                intent.setPhotoPaths(urls);
                intent.putExtra("type", false);
                intent.putExtra("state", true);
                startActivity(intent);
            }
            break;
            case R.id.button_poll:
                // Taps while nothing is picked or while a request is running do nothing.
                if (submitting) {
                    // Cleared before the request so repeated taps cannot post the same picks
                    // twice.
                    submitting = false;
                    // Compared with the current clock, so a vote that expired while the screen was
                    // open is refused here.
                    if (endTime.getTime() > new Date().getTime()) {
                        String pollIdsStr = "";
                        // Each id gets a leading comma and the first comma is then cut: ids 7 and
                        // 9 give ",7,9", then "7,9".
                        for (long pollId : selectedIds) {
                            pollIdsStr += "," + pollId;
                        }
                        pollIdsStr = pollIdsStr.substring(1);
                        String url = Constants.BASE_URL + "noticeAction_ensurePoll.action";
                        AsyncHttpClient client = new AsyncHttpClient();
                        RequestParams params = new RequestParams();
                        // The vote id is read again from the intent extra rather than from voteId;
                        // duid comes from stored preferences.
                        params.put("dnid", getIntent().getLongExtra("dnid", 0L));
                        params.put("duid", PrefUtils.getLong(context, "duid"));
                        params.put("dpoid", pollIdsStr);
                        client.post(url, params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                try {
                                    JSONObject result = new JSONObject(new String(response));
                                    int state = result.getInt("s");
                                    // Only a reply whose field s equals 1 counts as success; any
                                    // other value shows no message and just re-enables the button
                                    // below.
                                    if (state == 1) {
                                        setResult(RESULT_OK);
                                        Toast.makeText(context, "投票成功", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Re-enabled after any response, including one whose JSON fails to
                                // parse, while an option is picked.
                                submitting = selectedCount > 0;
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                // A failed request re-enables the button while picks remain, so
                                // the user can retry.
                                submitting = selectedCount > 0;
                                Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        // Set back to true so the button stays active and each later tap shows the
                        // expiry message again.
                        submitting = true;
                        Toast.makeText(context, "该投票已截止", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * Serves the options fetched in loadVote; it sets only each row's text and leaves the two
     * indicator images as item_poll inflates them.
     */
    private class OptionAdapter extends BaseAdapter {
        private List<VoteOption> options;
        private LayoutInflater inflater;

        public OptionAdapter(List<VoteOption> options) {
            this.options = options;
            inflater = LayoutInflater.from(context);
        }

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
            // The position doubles as the item id; the item listener takes option ids from the
            // list instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated once with its children cached in the tag, so a recycled row
            // skips the lookups.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_poll, parent, false);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.text_vote_option);
                viewHolder.selectView = (ImageView) convertView.findViewById(R.id.img_select);
                viewHolder.selectedView = (ImageView) convertView.findViewById(R.id.img_selected);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            VoteOption option = options.get(position);
            viewHolder.titleView.setText(option.getOptionText());
            return convertView;
        }


        class ViewHolder {
            TextView titleView;
            ImageView selectView;
            ImageView selectedView;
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
