/*
 * Shows the family members returned by the server in an expandable list, grouped under headings,
 * with an empty-state panel when there are none. onCreate binds the views, sets up the toolbar and
 * calls loadFamilyMembers. That method posts the stored duid and splits the returned familyList
 * into the shared groupTitles and groupChildren lists. It then installs a fresh InviteListAdapter
 * that reads those two lists by position. Tapping the invite button opens MineFamilyActivity for a
 * result, and a result code of 1 reloads everything; after each load all groups are expanded and
 * kept from collapsing.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.Constants;
import io.dcloud.dzyx.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请家人列表
 */
public class InviteActivity extends AppCompatActivity {

    @BindView(R.id.list_invite)
    ExpandableListView listInvite;
    @BindView(R.id.rel_invite)
    RelativeLayout relInvite;
    @BindView(R.id.text_invite)
    TextView textInvite;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Rebuilt on each successful response that has members; null until the first such response
     * arrives.
     */
    private InviteListAdapter adapter;

    // 家人列表群组标题和条目
    private List<String> groupTitles = new ArrayList<>();
    /**
     * Parallel to groupTitles: the group at index i has title groupTitles.get(i) and members
     * groupChildren.get(i), so both lists must be added to and cleared together.
     */
    private List<JSONArray> groupChildren = new ArrayList<>();
    /**
     * Raw familyList array from the last response; it is read only inside the success callback.
     */
    private JSONArray familyList;

    /**
     * Indexed directly by each member's integer state field, so a state from the server must lie
     * between 0 and 3.
     */
    private String[] stateNames = new String[]{"邀请中", "已同意", "邀请失败","已加入"};

    /**
     * Set to the application context in onCreate and shared by the request, toasts, intents and
     * the adapter; it is null before onCreate runs.
     */
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        // Must run right after setContentView so the @BindView fields are set before initToolbar
        // and the load use them.
        ButterKnife.bind(this);
        /**
         * 增加全局的Context（上下文）
         */
        context = this.getApplicationContext();
        // 把该act加入ActivityStack中
        ActivityStack.getInstance().addActivity("Invite", this);

        initToolbar();
        // 加载家人数据
        loadFamilyMembers();
    }
    /**
     * 调用Toolbar代替原生ActionBar
     */
    private void initToolbar() {
        toolbar.setTitle("");
        toolbarTitle.setText("邀请家人");
        setSupportActionBar(toolbar);
        // The back-button layout is inflated without a parent and turned into a drawable by
        // CommonUtils, which becomes the toolbar's navigation icon; tapping it finishes the
        // activity.
        LinearLayout linearBack = (LinearLayout) getLayoutInflater().inflate(R.layout.button_back, null).findViewById(R.id.lin_back);
        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(linearBack, this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Reloads the whole list; called from onCreate and again when MineFamilyActivity returns
     * result code 1.
     */
    private void loadFamilyMembers() {
        groupTitles.clear();
        groupChildren.clear();
        // The adapter reads the lists directly, so after clearing them the current adapter must be
        // notified or the list view keeps its old row count while the request is in flight.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        String url = Constants.BASE_URL + "mySetAction_searchFamilyMember.action";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params  = new RequestParams();
        // The server identifies the user by the duid saved in preferences.
        params.put("duid", PrefUtils.getLong(context, "duid"));

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject jo = new JSONObject(new String(responseBody));
                    familyList = jo.getJSONArray("familyList");
                    // With no members, the empty-state view is shown and the adapter is not set
                    // up; with members it is hidden again.
                    if (familyList.length() == 0) {//表示没数据
                        relInvite.setVisibility(View.VISIBLE);
                        return;
                    }
                    relInvite.setVisibility(View.GONE);
                    // Groups consecutive members with equal cname values: firstLetter holds the
                    // cname of the current run and children collects its members. Example: cnames
                    // A, A, B give group "A" with members 0 and 1 and group "B" with member 2,
                    // while A, B, A give three groups, since only adjacent equal values merge.
                    String firstLetter = "";
                    JSONArray children = new JSONArray();
                    for (int i = 0; i < familyList.length(); i++) {
                        String name = familyList.getJSONObject(i).getString("cname");

                        // A change of cname closes the run so far into a group; for the first
                        // member children is still empty, so nothing is added yet.
                        if (!firstLetter.equals(name)) {
                            if (children.length() > 0) {
                                groupTitles.add(firstLetter.toUpperCase());
                                groupChildren.add(children);

                                children = new JSONArray();
                            }

                            firstLetter = name;
                        }
                        children.put(familyList.getJSONObject(i));

                        // The last run is never closed by a change of name, so it is added here
                        // after its final member is put.
                        if (i == familyList.length() - 1) {
                            groupTitles.add(firstLetter.toUpperCase());
                            groupChildren.add(children);
                        }
                    }
                } catch (JSONException e) {
                    // On a JSON error the groups gathered so far are kept, and the adapter below
                    // is still installed with them.
                    e.printStackTrace();
                }
                // Removing the default expand indicator goes with groups that are always expanded.
                listInvite.setGroupIndicator(null);
                // A new adapter is created on each successful response rather than reusing the old
                // one.
                adapter = new InviteListAdapter(context);
                listInvite.setAdapter(adapter);
                expandAllGroups();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Expands every current group and installs a group click listener that returns true, consuming
     * the click so a group cannot be collapsed by tapping its header.
     */
    private void expandAllGroups() {
        for (int i = 0; i < groupTitles.size(); i++) {
                listInvite.expandGroup(i);
        }
        listInvite.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }

    /**
     * Request code 0 is never checked in onActivityResult; only the result code decides whether to
     * reload.
     */
    @OnClick(R.id.button_invite)
    public void onViewClicked() {
        startActivityForResult(new Intent(context, MineFamilyActivity.class), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, including a cancelled return, leaves the list as it is.
        if (resultCode == 1) {
            loadFamilyMembers();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume below so the analytics library sees each time this
        // page is left and entered.
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    /**
     * Holds no data of its own: counts, titles and rows all come from the activity's groupTitles
     * and groupChildren, so it shows whatever those lists hold when the view asks.
     */
    private class InviteListAdapter extends BaseExpandableListAdapter {
        private Context context;

        public InviteListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getGroupCount() {
            return groupTitles.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groupChildren.get(groupPosition).length();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupTitles.get(groupPosition);
        }

        /**
         * Returns the member's JSONObject, or null when the index is not in the group's array.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            Object json = null;
            try {
                json = groupChildren.get(groupPosition).get(childPosition);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return json;
        }

        /**
         * Ids are the positions themselves.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder = null;

            // View holder pattern: a new row is inflated and its TextView cached in the tag, and a
            // recycled row reuses the cached holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_classes_head, parent, false);

                holder = new GroupHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.text_classes_item_head);

                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }

            holder.titleText.setText(groupTitles.get(groupPosition));

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder holder = null;

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_invite, parent, false);

                holder = new ChildHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.text_invite_name);
                holder.stateText = (TextView) convertView.findViewById(R.id.text_invite_state);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }

            try {
                // A missing name or state field throws JSONException, which is caught and leaves
                // the recycled row's previous texts in place.
                JSONObject json = groupChildren.get(groupPosition).getJSONObject(childPosition);
                holder.nameText.setText(json.getString("name"));
                // The state number picks its label from stateNames, e.g. 1 shows 已同意.
                holder.stateText.setText(stateNames[json.getInt("state")]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }


        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        public final class GroupHolder {
            public TextView titleText;
        }

        public final class ChildHolder {
            public TextView nameText;
            public TextView stateText;
        }
    }
}
