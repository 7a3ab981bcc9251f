/*
 * Lists the members of one class, taken from the dcid extra, under capital pinyin-initial headers
 * in an expandable list. A tap on a member makes that member a class admin. loadPreAdmins fetches
 * preList once and splits it into the parallel lists groupTitles and groupedMembers, and the
 * adapter reads both by index. The search watcher rebuilds the same two lists from preList on
 * every keystroke. setupListView keeps every group expanded and sends the admin request for the
 * tapped child. A reply of s == 1 returns result 1 and closes the screen.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CircleTransform;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.Constants;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加班级管理员
 */
public class AddManagerActivity extends AppCompatActivity {

    private Context context;

    /**
     * The full member list from the server, null until the first successful load; filtering always
     * starts from this list, never from the grouped lists.
     */
    private JSONArray preList;
    /**
     * Entry i of groupTitles is the header for entry i of groupedMembers, so the two lists must
     * always be cleared and added to together.
     */
    private List<String> groupTitles = new ArrayList<>();
    private List<JSONArray> groupedMembers = new ArrayList<>();

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.list_member)
    ExpandableListView listMember;
    @BindView(R.id.edit_member_search)
    EditText editMemberSearch;

    /**
     * Created only in the load callback, so the watcher treats null as "list not ready" and
     * ignores typing until then.
     */
    private MemberAdapter adapter;

    /**
     * Avatar edge in pixels, used for both sides of the Picasso resize.
     */
    private int avatarSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classes_addmanager);
        ButterKnife.bind(this);

        context = getApplicationContext();
        ActivityStack.getInstance().addActivity("AddManager", this);

        // Keeps the keyboard hidden when the screen opens, even though the search field is on it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        initViews();

        // Asynchronous; the groups and the adapter appear only in the success callback.
        loadPreAdmins();
    }

    private void initViews() {
        avatarSize = getResources().getDimensionPixelSize(R.dimen.user_profile_size_min);

        toolbar.setTitle("");
        toolbarTitle.setText("设置管理员");
        setSupportActionBar(toolbar);

        LinearLayout backView = (LinearLayout) getLayoutInflater().inflate(R.layout.button_back, null).findViewById(R.id.lin_back);
        Drawable backIcon = CommonUtils.captureViewAsDrawable(backView, this);
        toolbar.setNavigationIcon(backIcon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        editMemberSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 成员列表尚未加载成功时不做筛选
                if (preList == null || adapter == null) {
                    return;
                }

                // Rebuilt in place; the adapter reads these fields directly, so
                // notifyDataSetChanged below is enough to show the filtered groups.
                groupTitles.clear();
                groupedMembers.clear();

                // Only the query is lowercased, so a query such as "ZS" can still match the
                // initials "zs" produced for a two-character name.
                String keyWords = s.toString().toLowerCase();
                try {
                    JSONArray tempArray = new JSONArray();
                    String firstLetter = "";
                    for (int i = 0; i < preList.length(); i++) {
                        String name = preList.getJSONObject(i).getString("username");
                        String pinyin = PinyinHelper.convertToPinyinString(name, "", PinyinFormat.WITHOUT_TONE);
                        String shorthand = PinyinHelper.getShortPinyin(name);

                        // A member stays in the list if the query occurs in the name, in the full
                        // toneless pinyin with no separators, or in the initials; an empty query
                        // keeps every member and gives back the full grouping.
                        if (name.contains(keyWords) || pinyin.contains(keyWords) || shorthand.contains(keyWords)) {
                            // Uses the same key as the loader, the first letter of the name's
                            // initials, so filtered headers line up with the unfiltered ones.
                            String tempFirstLetter = PinyinHelper.getShortPinyin(preList.getJSONObject(i).getString("username")).substring(0, 1);
                            // Groups are runs of consecutive members that share an initial, so
                            // each letter forms a single group only when matching members arrive
                            // ordered by initial.
                            if (!firstLetter.equals(tempFirstLetter)) {
                                if (tempArray.length() > 0) {
                                    groupTitles.add(firstLetter.toUpperCase());
                                    groupedMembers.add(tempArray);

                                    tempArray = new JSONArray();
                                }

                                firstLetter = tempFirstLetter;
                            }

                            tempArray.put(preList.getJSONObject(i));
                        }

                        // The last index closes the run in progress even when that member did not
                        // match, so the final group is not lost.
                        if (i == preList.length() - 1) {
                            groupTitles.add(firstLetter.toUpperCase());
                            groupedMembers.add(tempArray);
                        }
                    }
                } catch (JSONException e) {
                    // On a parse or pinyin error, the groups built so far are kept and shown.
                    e.printStackTrace();
                } catch (PinyinException format) {
                    format.printStackTrace();
                }

                adapter.notifyDataSetChanged();
                // Called again so that a changed number of groups is expanded once more; it also
                // sets the click listeners again.
                setupListView();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void loadPreAdmins() {
        groupTitles.clear();
        groupedMembers.clear();

        String url = Constants.BASE_URL + "classAction_findPreAdmin.action";
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        // The class id comes from the launching intent, or 0 if it is missing.
        requestParams.put("dcid", getIntent().getLongExtra("dcid", 0));

        httpClient.post(url, requestParams, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(response));
                    // Kept for later filtering; if "preList" is missing this throws, preList stays
                    // null and the search field stays inactive.
                    preList = jsonObject.getJSONArray("preList");

                    JSONArray tempArray = new JSONArray();
                    String firstLetter = "";
                    // Example: members whose initials are "ls", "lw" and "wf" give keys l, l and
                    // w. At i=2 the run of two is stored under "L" and a new run starts, and
                    // because i is the last index, "W" is stored with one member.
                    for (int i = 0; i < preList.length(); i++) {
                        String tempFirstLetter = PinyinHelper.getShortPinyin(preList.getJSONObject(i).getString("username")).substring(0, 1);
                        if (!firstLetter.equals(tempFirstLetter)) {
                            if (tempArray.length() > 0) {
                                groupTitles.add(firstLetter.toUpperCase());
                                groupedMembers.add(tempArray);

                                tempArray = new JSONArray();
                            }

                            firstLetter = tempFirstLetter;
                        }

                        tempArray.put(preList.getJSONObject(i));
                        if (i == preList.length() - 1) {
                            groupTitles.add(firstLetter.toUpperCase());
                            groupedMembers.add(tempArray);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (PinyinException format) {
                    format.printStackTrace();
                }

                // Hides the expand arrow, since groups cannot be collapsed.
                listMember.setGroupIndicator(null);
                // The adapter is attached even after a parse error, showing whatever groups were
                // built.
                adapter = new MemberAdapter(context);
                listMember.setAdapter(adapter);

                setupListView();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setupListView() {
        for (int i = 0; i < groupTitles.size(); i++) {
            // Expands every current group so that all members are visible without tapping headers.
            listMember.expandGroup(i);
        }

        listMember.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Consuming the header tap stops the list from collapsing that group.
                return true;
            }
        });
        listMember.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                String url = Constants.BASE_URL + "classAction_addAdmin.action";
                AsyncHttpClient httpClient = new AsyncHttpClient();
                RequestParams requestParams = new RequestParams();
                // The member is taken from the grouped lists, which may be filtered, so the
                // positions match the rows on screen.
                requestParams.put("dcid", getIntent().getLongExtra("dcid", 0));

                try {
                    requestParams.put("duid", groupedMembers.get(groupPosition).getJSONObject(childPosition).getLong("duid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                httpClient.post(url, requestParams, new com.loopj.android.http.AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        try {
                            JSONObject jsonObject = new JSONObject(new String(response));
                            int sCode = jsonObject.getInt("s");
                            if (sCode == 1) {
                                // Result 1 tells the caller that an admin was added; any other s
                                // value leaves the screen open without a message.
                                setResult(1);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                });

                // Consumes the child tap so the list does no further handling of it.
                return true; //事件在此处被消耗，不会继续往上分发
            }
        });
    }

    /**
     * Reads the outer groupTitles and groupedMembers on each call, so it always shows the latest
     * grouping; it is built with the application context.
     */
    private class MemberAdapter extends BaseExpandableListAdapter {
        private Context context;

        public MemberAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getGroupCount() {
            return groupTitles.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The number of children in a group is the length of that group's member array.
            return groupedMembers.get(groupPosition).length();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupTitles.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            Object child = null;

            try {
                // Returns the raw JSON member, or null if the index cannot be read.
                child = groupedMembers.get(groupPosition).get(childPosition);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return child;
        }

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
            GroupHolder holder;
            // A new row is inflated only when none can be reused; the holder in its tag saves
            // repeated findViewById calls on reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_classes_head, parent, false);

                holder = new GroupHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.text_classes_item_head);

                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }

            holder.titleView.setText(groupTitles.get(groupPosition));

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_member, parent, false);

                holder = new ChildHolder();
                holder.headView = (ImageView) convertView.findViewById(R.id.img_member_head);
                holder.nameView = (TextView) convertView.findViewById(R.id.text_member_name);

                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }

            try {
                JSONObject childObject = groupedMembers.get(groupPosition).getJSONObject(childPosition);

                //加载头像
                Picasso.with(context).load(childObject.getString("headimg"))
                        .resize(avatarSize, avatarSize).centerCrop()
                        .transform(new CircleTransform())
                        .into(holder.headView);

                holder.nameView.setText(childObject.getString("username"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable, or the child click listener that adds the admin would
            // never fire.
            return true;
        }

        public final class GroupHolder {
            public TextView titleView;
        }

        public final class ChildHolder {
            public ImageView headView;
            public TextView nameView;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng analytics pause, paired with the resume call below.
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }
}
