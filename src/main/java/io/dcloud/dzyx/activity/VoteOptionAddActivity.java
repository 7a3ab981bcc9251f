/*
 * Shows who picked one option of a vote. The option text and count come from the launching intent,
 * and the voters are read from the local database. onCreate binds the views and registers the
 * activity with ActivityStack. It then runs setupViews before loadMembers, because loadMembers
 * needs the database helper that setupViews creates. loadMembers finds the vote's notes whose
 * option list holds the chosen option id, collects their user ids, looks up the matching members
 * and hands them to MemberAdapter, which draws each row as a round avatar and a name.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.j256.ormlite.stmt.SelectArg;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.entity.Member;
import io.dcloud.dzyx.entity.Note;
import io.dcloud.dzyx.db.DzyxDatabaseHelper;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CircleTransform;
import io.dcloud.dzyx.util.CommonUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class VoteOptionAddActivity extends AppCompatActivity {

    @BindView(R.id.text_vote_option)
    TextView textVoteOption;
    @BindView(R.id.text_vote_count)
    TextView textVoteCount;
    @BindView(R.id.list_member)
    ListView listMember;

    /**
     * Obtained in setupViews, so any use of it must come after setupViews has run in onCreate.
     */
    private DzyxDatabaseHelper dbHelper;
    /**
     * Avatar edge length in pixels, read from user_profile_size_min; MemberAdapter uses it for
     * both width and height of each avatar.
     */
    private int imageSize;
    /**
     * Application context set in onCreate before setupViews; it serves the database helper, the
     * adapter's inflater and Picasso.
     */
    private Context context;

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_option);
        ButterKnife.bind(this);
        context = getApplicationContext();
        ActivityStack.getInstance().addActivity("VoteOptionAdd", this);
        setupViews();
        loadMembers();
    }

    private void setupViews() {

        dbHelper = DzyxDatabaseHelper.getInstance(context);
        imageSize = getResources().getDimensionPixelSize(R.dimen.user_profile_size_min);
        toolbar.setTitle("");
        toolbarTitle.setText("查看选项");
        setSupportActionBar(toolbar);
        LayoutInflater inflater = getLayoutInflater();
        // The back-button layout is inflated with no parent, and its lin_back child goes to
        // CommonUtils.captureViewAsDrawable, whose result becomes the navigation icon; the
        // inflated view itself is not added to this screen.
        View view = inflater.inflate(R.layout.button_back, null);
        LinearLayout linBack = (LinearLayout) view.findViewById(R.id.lin_back);
        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(linBack, this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        textVoteOption.setText("选项：" + getIntent().getStringExtra("options"));
        // A missing count extra shows as 0.
        textVoteCount.setText("共有" + getIntent().getIntExtra("count", 0) + "人选此项");
    }

    private void loadMembers() {
        List<Member> memberList = new ArrayList<>();
        try {
            // The dpoid column holds a comma list of option ids, so it is wrapped in commas before
            // the LIKE. For example, stored "3,7,12" becomes ",3,7,12,", which matches "%,7,%" but
            // not "%,1,%", so id 7 can't match 17 or 71. The dnid and dpoid extras default to 0
            // when absent.
            List<Note> noteList = dbHelper.getNoteDao().queryBuilder().where().eq("dnid",
                    getIntent().getLongExtra("dnid", 0l)).and().raw("',' || dpoid || ',' LIKE ?",
                    new SelectArg("dpoid", "%," + getIntent().getLongExtra("dpoid", 0l) + ",%")).query();
            // User ids are joined with a leading comma and then stripped of it. For example, notes
            // from users 5 and 9 give ",5,9" and then "5,9". No notes leave the string empty, and
            // it is not trimmed.
            String duids = "";
            for (Note note : noteList) {
                duids += "," + note.getUserId();
            }
            if (!"".equals(duids)) {
                duids = duids.substring(1);
            }
            // The joined id text is the argument of the in clause on duid, and the result is
            // narrowed to the dcid passed in the intent.
            memberList = dbHelper.getTaskDao().queryBuilder().where().in("duid", duids).and().eq("dcid",
                    getIntent().getLongExtra("dcid", 0l)).query();
        } catch (SQLException e) {
            // On a database error, memberList keeps its empty list (or the first result, if only
            // the second query failed), and the adapter still gets installed.
            e.printStackTrace();
        }
        MemberAdapter memberAdapter = new MemberAdapter(memberList);
        listMember.setAdapter(memberAdapter);

    }

    /**
     * Adapts a fixed Member list for the ListView. Item ids are just row positions.
     */
    private class MemberAdapter extends BaseAdapter {

        private List<Member> members;
        private LayoutInflater inflater;

        public MemberAdapter(List<Member> memberList) {
            members = memberList;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public Object getItem(int i) {
            return members.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        class MemberViewHolder {
            public ImageView headView;
            public TextView nameView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            MemberViewHolder holder;
            // Rows are recycled: a new row is inflated only when the ListView has none to reuse,
            // and the holder stored as its tag saves later findViewById calls.
            if (convertView == null) {
                holder = new MemberViewHolder();
                convertView = inflater.inflate(R.layout.item_member, parent, false);
                holder.headView = (ImageView) convertView.findViewById(R.id.img_member_head);
                holder.nameView = (TextView) convertView.findViewById(R.id.text_member_name);
                convertView.setTag(holder);
            } else {
                holder = (MemberViewHolder) convertView.getTag();
            }

            Member member = members.get(position);
            // The avatar is scaled to imageSize square, center-cropped and passed through
            // CircleTransform before it is shown.
            Picasso.with(context).load(member.getHeadImage()).resize(imageSize, imageSize).centerCrop()
                    .transform(new CircleTransform()).into(holder.headView);
            holder.nameView.setText(member.getUserName());
            return convertView;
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
