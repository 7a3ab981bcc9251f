/*
 * Lists the members who picked one vote option. The header text comes from the "options" and
 * "count" intent extras. The member list is fetched by an HTTP POST to the poll-option detail
 * action, sending the class id and option id. When the reply has status 1, its "userList" JSON
 * array goes straight into MemberAdapter, and each row reads "img" and "name" from its own entry.
 * A network failure shows a toast; any other status or unparseable JSON leaves the list empty.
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
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CircleTransform;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.Constants;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投票选项
 */

public class VoteOptionActivity extends AppCompatActivity {
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.text_vote_option)
    TextView textVoteOption;
    @BindView(R.id.text_vote_count)
    TextView textVoteCount;
    @BindView(R.id.list_member)
    ListView listMember;

    private Context context;
    private int avatarSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_option);
        ButterKnife.bind(this);
        context = getApplicationContext();
        ActivityStack.getInstance().addActivity("VoteOption", this);
        initViews();
        loadMembers();
    }

    private void initViews() {
        // Uses a smaller avatar dimension than the vote details header.
        avatarSize = getResources().getDimensionPixelSize(R.dimen.user_profile_size_min);
        toolbar.setTitle("");
        toolbarTitle.setText("查看选项");
        setSupportActionBar(toolbar);
        LinearLayout backView = (LinearLayout) getLayoutInflater().inflate(R.layout.button_back, null).findViewById(R.id.lin_back);
        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(backView, this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        textVoteOption.setText("选项：" + getIntent().getStringExtra("options"));
        // The count shown here is the one passed in, not a count of the fetched list.
        textVoteCount.setText("共有" + getIntent().getIntExtra("count", 0) + "人选此项");
    }

    private void loadMembers() {
        String url = Constants.BASE_URL + "noticeAction_searchPollOptionsDetail.action";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Missing extras are sent as 0.
        params.put("dcid", getIntent().getLongExtra("dcid", 0));
        params.put("dpoid", getIntent().getLongExtra("dpoid", 0));

        // AsyncHttpClient delivers callbacks on the thread that made the request, here the main
        // thread, so the adapter can be set directly in onSuccess.
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The body is decoded with the platform's default charset.
                    JSONObject object = new JSONObject(new String(responseBody));
                    int status = object.getInt("s");
                    // A status other than 1 leaves the list without an adapter.
                    if (status == 1) {
                        JSONArray array = object.getJSONArray("userList");
                        MemberAdapter adapter = new MemberAdapter(array);
                        listMember.setAdapter(adapter);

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

    /**
     * Reads rows straight from the JSONArray without copying them into objects.
     */
    private class MemberAdapter extends BaseAdapter {
        private JSONArray memberList;
        private LayoutInflater inflater;

        public MemberAdapter(JSONArray memberList) {
            this.memberList = memberList;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return memberList.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when the entry at that position is not a JSON object.
            JSONObject member = null;
            try {
                member = memberList.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return member;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MemberViewHolder holder;
            if (convertView == null) {
                holder = new MemberViewHolder();
                convertView = inflater.inflate(R.layout.item_member, parent, false);
                holder.headImage = (ImageView) convertView.findViewById(R.id.img_member_head);
                holder.nameText = (TextView) convertView.findViewById(R.id.text_member_name);
                convertView.setTag(holder);
            } else {
                holder = (MemberViewHolder) convertView.getTag();
            }

            try {
                JSONObject member = memberList.getJSONObject(position);

                // A missing "img" or "name" throws before the row's text is set, so a recycled row
                // keeps what it showed before.
                Picasso.with(context).load(member.getString("img"))
                        .resize(avatarSize, avatarSize).centerCrop().transform(new CircleTransform()).into(holder.headImage);
                holder.nameText.setText(member.getString("name"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        class MemberViewHolder {
            public TextView nameText;
            public ImageView headImage;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the Umeng analytics page session that onResume starts, so the two calls must stay
        // paired.
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

}
