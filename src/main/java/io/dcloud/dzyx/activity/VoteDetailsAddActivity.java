/*
 * Shows one vote read from the local database. loadVoteDetails reads the notice, its author's
 * member row, its options and its ballots, then fills the header views and hands the options and
 * ballots to OptionAdapter. totalVotes is summed before the adapter is built, and every row reads
 * it to size its bar. For admins on a vote whose flag is 0, tapping a row with at least one vote
 * opens a per-option screen that receives the option's text, count and ids. Tapping the vote image
 * opens a full-screen preview, and analytics sessions follow onResume and onPause.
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.lidong.photopicker.intent.PhotoPreviewIntent;
import com.umeng.analytics.MobclickAgent;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.db.DzyxDatabaseHelper;
import io.dcloud.dzyx.entity.Member;
import io.dcloud.dzyx.entity.Note;
import io.dcloud.dzyx.entity.Notice;
import io.dcloud.dzyx.entity.VoteOption;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CircleTransform;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.DateUtils;
import io.dcloud.dzyx.util.PrefUtils;
import io.dcloud.dzyx.view.CustomListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 投票详情
 */

public class VoteDetailsAddActivity extends AppCompatActivity {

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
    @BindView(R.id.text_vote_choise)
    TextView textVoteChoise;
    @BindView(R.id.text_vote_count)
    TextView textVoteCount;
    @BindView(R.id.list_option)
    CustomListView listOption;
    @BindView(R.id.img_vote)
    ImageView imgVote;
    @BindView(R.id.text_vote_etime)
    TextView textVoteEtime;
 
    /**
     * Application context; image loads, intents and the adapter's inflater all use it rather than
     * the activity.
     */
    private Context context;
    /**
     * Set in loadVoteDetails from the "dnid" extra and used to pick the notice, its options and
     * its ballots.
     */
    private long noticeId;
    private long classId;
    /**
     * Read from the "isadmin" extra; any value above 0 enables row taps, and a missing extra gives
     * 0.
     */
    private int isAdmin;


    /**
     * Indexed directly by the notice's choice type: 1 is single choice, 2 to 10 cap the picks at
     * that number, 11 has no limit and 0 is blank. Any other value throws
     * ArrayIndexOutOfBoundsException when the label is set.
     */
    private String[] voteTypeLabels = {"", "单选", "多选，最多2项", "多选，最多3项", "多选，最多4项", "多选，最多5项", "多选，最多6项", "多选，最多7项", "多选，最多8项", "多选，最多9项", "多选，最多10项", "多选，无限制"};
    /**
     * totalVotes counts picked option ids across all ballots, not ballots. It is only ever added
     * to, so it stays right only while loadVoteDetails runs once per instance.
     */
    private int avatarSize, totalVotes = 0;
    private DzyxDatabaseHelper databaseHelper;
    private String voteImageUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_details);
        ButterKnife.bind(this);
        context = getApplicationContext();
        // Registers this screen with the app's activity stack under the key "VoteDetailsAdd".
        ActivityStack.getInstance().addActivity("VoteDetailsAdd", this);
        // initViews must run first because it sets databaseHelper and avatarSize, which
        // loadVoteDetails uses.
        initViews();
        loadVoteDetails();
    }

    private void initViews() {
        databaseHelper = DzyxDatabaseHelper.getInstance(context);
        isAdmin = getIntent().getIntExtra("isadmin", 0);
        avatarSize = getResources().getDimensionPixelSize(R.dimen.user_profile_size_small);
        toolbar.setTitle("");
        toolbarTitle.setText("投票详情");
        setSupportActionBar(toolbar);
        // The back-button layout is inflated without a parent only so it can be captured as a
        // drawable for the navigation icon.
        LinearLayout backView = (LinearLayout) getLayoutInflater().inflate(R.layout.button_back, null).findViewById(R.id.lin_back);
        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(backView, this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadVoteDetails() {
        // Missing extras default to 0.
        noticeId = getIntent().getLongExtra("dnid", 0);
        classId = getIntent().getLongExtra("dcid", 0);
        String headImage = "", userName = "";
        Notice notice = null;
        Member member = null;
        List<VoteOption> options = new ArrayList<VoteOption>();
        List<Note> votes = new ArrayList<Note>();

        try {
            notice = (Notice) databaseHelper.getReminderDao().queryBuilder().where().eq("dnid", noticeId).queryForFirst();
            // Finds the author's member row in this class by the notice's user id, ordered by
            // isdeleted ascending, so the row with the lowest isdeleted value is taken.
            member = (Member) databaseHelper.getTaskDao().queryBuilder().orderBy("isdeleted", true).where().eq("dcid", classId).and().eq("duid", notice.getUserId()).queryForFirst();
            options = databaseHelper.getCommentDao().queryBuilder().where().eq("dnid", noticeId).query();
            // Each Note row is one user's ballot, holding that user's picked option ids.
            votes = databaseHelper.getNoteDao().queryBuilder().where().eq("dnid", noticeId).query();
        } catch (SQLException e) {
            // Only the stack trace is printed, and any list not yet filled stays empty.
            e.printStackTrace();
        }
        // With no author row, the name and avatar keep their empty defaults.
        if (member != null) {
            headImage = member.getHeadImage();
            userName = member.getUserName();
        }
        String createTime = notice.getCtime();
        // Cuts at the last colon to drop the seconds: "…12:30:45" becomes "…12:30".
        String sendTime = createTime.substring(0, createTime.lastIndexOf(":"));

        // The avatar is scaled to an avatarSize square, center-cropped and made circular.
        Picasso.with(context).load(headImage).resize(avatarSize, avatarSize).centerCrop().transform(new CircleTransform()).into(imgHead);
        textVoteName.setText(userName);
        textVoteTime.setText(sendTime);
        String etime = notice.getEtime();
        // The end time must match "yyyy-MM-dd HH:mm:ss". The running or ended label compares it
        // with the device clock.
        long time = DateUtils.parseDate(etime, "yyyy-MM-dd HH:mm:ss").getTime();
        // The comparison is strict, so a vote whose end time equals the current time shows as
        // ended.
        if (time > new Date().getTime()) {
            textVoteState.setText("进行中");
            textVoteState.setBackgroundColor(getResources().getColor(R.color.bg_orange));
        } else {
            textVoteState.setText("已结束");
            textVoteState.setBackgroundColor(getResources().getColor(R.color.item_notice));
        }
        textVoteTitle.setText(notice.getTitle());
        voteImageUrl = notice.getImg();
        // The image view is shown only for a non-empty URL. Because a GONE view takes no touches,
        // onViewClicked runs only when voteImageUrl has a value.
        if (voteImageUrl != null && !"".equals(voteImageUrl)) {
            imgVote.setVisibility(View.VISIBLE);
            // Glide shows default_error if the load fails and crossfades the image in on success.
            com.bumptech.glide.Glide.with(context).load(voteImageUrl).error(R.mipmap.default_error).crossFade().into(imgVote);
        } else {
            imgVote.setVisibility(View.GONE);
        }
        int choise = notice.getChoiceType();
        textVoteChoise.setText(voteTypeLabels[choise]);
        // Each ballot adds the number of its comma-separated ids, so "3,5" adds 2. This loop must
        // finish before the adapter is built, since every row divides by the total.
        for (Note note : votes) {
            totalVotes += (note.getOptionIds().split(",").length);
        }
        textVoteCount.setText("共" + totalVotes + "票");
        OptionAdapter optionAdapter = new OptionAdapter(options, votes);
        listOption.setAdapter(optionAdapter);
        // Drops the last three characters, the ":ss" of the required format, so "…18:00:00" shows
        // "…18:00".
        textVoteEtime.setText("截止时间：" + etime.substring(0, etime.length() - 3));
        int voteFlag = notice.getFlag();
        // The vote's flag: 0 is a public vote, 1 an anonymous one whose voters admins may not
        // see. Rows become tappable only for admins, and only while the flag is 0.
        if (isAdmin > 0 && voteFlag == 0) {
            // The anonymous listener can capture only a final local, so options is copied into
            // one.
            final List<VoteOption> finalOptions = options;
            listOption.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The count is read back from the row's own text: in "3票（已投）" the part before
                    // 票 gives 3. The row text built in getView and this parsing must change
                    // together.
                    String countText = ((TextView) view.findViewById(R.id.text_vote_count)).getText().toString();
                    String back = countText.substring(0, countText.indexOf("票"));
                    int count = Integer.parseInt(back);
                    // Rows showing zero votes do nothing when tapped.
                    if (count > 0) {
                        // Passes the option text, its vote count, the class id, the option id as
                        // "dpoid" and the notice id.
                        Intent intent = new Intent(context, VoteOptionAddActivity.class);
                        intent.putExtra("options", finalOptions.get(position).getOptionText());
                        intent.putExtra("count", count);
                        intent.putExtra("dcid", classId);
                        intent.putExtra("dpoid", finalOptions.get(position).getId());
                        intent.putExtra("dnid", noticeId);
                        startActivity(intent);
                    }
                }
            });
        }

    }

    @OnClick(R.id.img_vote)
    public void onViewClicked() {
        ArrayList<String> imgList = new ArrayList<String>();
        imgList.add(voteImageUrl);
        PhotoPreviewIntent intent = new PhotoPreviewIntent(context);
        intent.setCurrentItem(0);
        intent.setPhotoPaths(imgList);
        intent.putExtra("type", false);
        intent.putExtra("state", true);
        startActivity(intent);
    }

    /**
     * Builds one row per option in query order, and each row counts its own votes by scanning
     * every ballot.
     */
    private class OptionAdapter extends BaseAdapter {


        private List<VoteOption> options;
        private List<Note> votes;
        private LayoutInflater inflater;

        public OptionAdapter(List<VoteOption> options, List<Note> votes) {
            this.options = options;
            this.votes = votes;
            this.inflater = LayoutInflater.from(context);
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OptionViewHolder holder;
            // Reuses a recycled row's holder, so the three lookups run only when a row is first
            // inflated.
            if (convertView == null) {
                holder = new OptionViewHolder();
                convertView = inflater.inflate(R.layout.item_vote_option, parent, false);
                holder.optionText = (TextView) convertView.findViewById(R.id.text_vote_option);
                holder.countText = (TextView) convertView.findViewById(R.id.text_vote_count);
                holder.backgroundView = (View) convertView.findViewById(R.id.view_background);
                convertView.setTag(holder);
            } else {
                holder = (OptionViewHolder) convertView.getTag();
            }

            VoteOption option = options.get(position);
            holder.optionText.setText(option.getOptionText());
            // The current user's id from preferences is compared with each ballot's user id to
            // mark the options this user picked.
            long duid = PrefUtils.getLong(context, "duid");
            int voteCount = 0;
            boolean voted = false;
            for (Note note : votes) {

                // a vote lists the chosen option ids separated by commas
                boolean containsOption = false;
                for (String optionId : note.getOptionIds().split(",")) {
                    // Ids are compared as trimmed strings, so a ballot of "3, 5" still matches
                    // option 5.
                    if (optionId.trim().equals(String.valueOf(option.getId()))) {
                        containsOption = true;
                    }
                }
                if (containsOption) {
                    voteCount++;
                    // Every matching ballot counts, but only the current user's ballot marks the
                    // row as voted.
                    if (duid == note.getUserId()) {
                        voted = true;
                    }
                }
            }
            if (!voted) {
                holder.countText.setText(voteCount + "票");
            } else {
                holder.countText.setText(voteCount + "票（已投）");
            }

            // With no votes cast the bars are hidden, which also keeps the width formula from
            // dividing by zero.
            if (totalVotes > 0) {
                holder.backgroundView.setVisibility(View.VISIBLE);
                int widgth = getResources().getDisplayMetrics().widthPixels;
                // Gives the bar this option's share of the screen width, multiplying before
                // dividing so integer math keeps precision: 3 votes of 9 on a 1080-px screen gives
                // 3*1080/9 = 360 px.
                widgth = voteCount * widgth / totalVotes;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        widgth, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()));
                holder.backgroundView.setLayoutParams(params);

            } else {
                holder.backgroundView.setVisibility(View.GONE);
            }
            return convertView;
        }

        class OptionViewHolder {
            TextView optionText, countText;
            View backgroundView;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the Umeng analytics page session that onResume starts, so the two calls must stay
        // paired.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
