/*
 * Hands ownership of a class to a member chosen from a grouped, searchable list. onCreate sets up
 * the toolbar and search box, then loadMembers posts the class id from the intent and fills
 * groupTitles and groupMembers with an admin group and a normal-member group. The adapter and
 * refreshList read those two parallel lists by the same index. Typing in the search box rebuilds
 * both lists from the stored adminList and normalList, matching the name, its full pinyin or its
 * pinyin initials. Tapping a member opens a confirmation popup whose confirm button posts the
 * transfer and, on status 1, finishes with result code 50.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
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

//班级转让
public class ClassesAttornActivity extends AppCompatActivity {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.edit_member_search)
    EditText editMemberSearch;

    @BindView(R.id.list_member)
    ExpandableListView listMember;

    /**
     * Created only after the first member response arrives, so the search watcher checks it for
     * null and skips filtering until then.
     */
    private MemberListAdapter adapter;
    private PopupWindow popupWindow;
    private Context context;

    /**
     * Parallel lists: the title at index i heads the member array at index i. Both must change
     * together, because the adapter and the child click handler index them in step.
     */
    private List<String> groupTitles = new ArrayList<>();
    private List<JSONArray> groupMembers = new ArrayList<>();


    /**
     * Unfiltered member arrays from the server, kept so that each search starts from the full set.
     * They stay null until loadMembers parses a response.
     */
    private JSONArray adminList;
    private JSONArray normalList;
    /**
     * Passed to setResult after a successful transfer, so the launching screen can recognise this
     * outcome.
     */
    private int resultCode =50;

    /**
     * Avatar edge in pixels, read once in initViews and used to resize every member image to a
     * square.
     */
    private int avatarSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classes_addmanager);
        ButterKnife.bind(this);
        context = getApplicationContext();
        // Registers this screen in the shared activity stack under the key ClassesAttorn.
        ActivityStack.getInstance().addActivity("ClassesAttorn", this);
        // Keeps the soft keyboard hidden on entry, even though the layout contains the search box.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // initViews runs before loadMembers, so avatarSize and the search listener are set before
        // any row can be drawn.
        initViews();
        loadMembers();
    }

    private void initViews() {

        avatarSize = getResources().getDimensionPixelSize(R.dimen.user_profile_size_min);

        toolbar.setTitle("");
        toolbarTitle.setText("设置管理员");
        setSupportActionBar(toolbar);
        LinearLayout button = (LinearLayout) getLayoutInflater().inflate(R.layout.button_back, null).findViewById(R.id.lin_back);
        // The inflated back-button layout goes through CommonUtils.captureViewAsDrawable, and the
        // result becomes the navigation icon, which finishes the screen when tapped.
        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(button, this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        //搜索框监听事件
        editMemberSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // nothing to filter until the member lists have been loaded
                if (adminList == null || normalList == null || adapter == null) {
                    return;
                }

                // Rebuilds the groups from scratch on every keystroke. Clearing first means the
                // adapter sees only the matches for the current keyword.
                groupTitles.clear();
                groupMembers.clear();

                // Only the typed text and the name are lowercased; the pinyin strings are compared
                // as PinyinHelper returns them.
                String keyword = s.toString().toLowerCase();

                try {
                    JSONArray filteredAdmins = new JSONArray();
                    for (int i = 0; i < adminList.length(); i++) {
                        String name = adminList.getJSONObject(i).getString("username");
                        // Each name is matched three ways: its raw text, its full toneless pinyin
                        // joined with no separator, and its pinyin initials from getShortPinyin.
                        String pinyin = PinyinHelper.convertToPinyinString(name, "", PinyinFormat.WITHOUT_TONE);
                        String abbrPinyin = PinyinHelper.getShortPinyin(name);

                        // An empty keyword is contained in every string, so clearing the box
                        // matches every member again.
                        if (name.toLowerCase().contains(keyword) || pinyin.contains(keyword) || abbrPinyin.contains(keyword)) {
                            filteredAdmins.put(adminList.getJSONObject(i));
                        }

                        // The group is appended once, after the last member is checked, and only
                        // if something matched. For example, with three admins and no match, no
                        // admin header is added and the normal group becomes group 0. So filtering
                        // can drop a group, while loadMembers always adds both.
                        if (i == adminList.length() - 1 && filteredAdmins.length() > 0) {
                            groupTitles.add("管理员");
                            groupMembers.add(filteredAdmins);
                        }
                    }

                    // The normal group follows the same rule and is appended after the admin
                    // group, so when both have matches the admins stay at index 0.
                    JSONArray filteredNormals = new JSONArray();
                    for (int i = 0; i < normalList.length(); i++) {
                        String name = normalList.getJSONObject(i).getString("username");
                        String pinyin = PinyinHelper.convertToPinyinString(name, "", PinyinFormat.WITHOUT_TONE);
                        String abbrPinyin = PinyinHelper.getShortPinyin(name);

                        if (name.toLowerCase().contains(keyword) || pinyin.contains(keyword) || abbrPinyin.contains(keyword)) {
                            filteredNormals.put(normalList.getJSONObject(i));
                        }

                        if (i == normalList.length() - 1 && filteredNormals.length() > 0) {
                            groupTitles.add("普通成员");
                            groupMembers.add(filteredNormals);
                        }
                    }


                } catch (JSONException e1) {
                    e1.printStackTrace();
                } catch (PinyinException e1) {
                    e1.printStackTrace();
                }
                // Runs even if a JSON or pinyin error stopped a loop; the lists then keep whatever
                // groups were added before the error.
                adapter.notifyDataSetChanged();
                // Needed again because the number of groups may have changed, and each remaining
                // group has to be re-expanded.
                refreshList();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void loadMembers() {

        // Cleared so the lists hold only this response's groups. The response must contain
        // superList and normalList arrays.
        groupTitles.clear();
        groupMembers.clear();

        String url = Constants.BASE_URL + "classAction_findClassOwner.action";
        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
        RequestParams params = new RequestParams();
        // dcid comes from the launching intent; when it is absent, 0 is sent.
        params.put("dcid", getIntent().getLongExtra("dcid", 0L));


        client.post(url, params, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONObject rs = new JSONObject(new String(response));

                    adminList = rs.getJSONArray("superList");
                    normalList = rs.getJSONArray("normalList");

                    // Both groups are added even when an array is empty, so an empty group still
                    // shows its header before any search.
                    groupTitles.add("管理员");
                    groupTitles.add("普通成员");
                    groupMembers.add(adminList);
                    groupMembers.add(normalList);


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reached even after a parse error. In that case adminList or normalList may stay
                // null, which keeps the search watcher inactive, yet the adapter is still created.
                // The group arrow is removed because groups are kept expanded.
                listMember.setGroupIndicator(null);
                // The adapter is built only here, once per successful response.
                adapter = new MemberListAdapter(context);
                listMember.setAdapter(adapter);
                refreshList();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
                Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Expands every current group and installs both click handlers. It is called after each load
     * and after each filter.
     */
    private void refreshList() {
        for (int i = 0; i < groupTitles.size(); i++) {
            listMember.expandGroup(i);
        }
        // Returning true consumes group clicks, so a header tap never collapses its members.
        listMember.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        listMember.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                try {
                    // Reads from groupMembers rather than adminList or normalList, so positions
                    // refer to the filtered list on screen.
                    JSONObject itemObject = groupMembers.get(groupPosition).getJSONObject(childPosition);
                    String name = itemObject.getString("username");
                    long duid = itemObject.getLong("duid");

                    showTransferDialog(name, duid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    /**
     * Builds and shows the confirmation popup for one member. name appears in the message, and
     * duid is the id sent to the server.
     */
    private void showTransferDialog(final String name, final long duid) {
        View popView = LayoutInflater.from(context).inflate(R.layout.popupwindow_select, null);
        TextView text_title = (TextView) popView.findViewById(R.id.select_title);
        TextView text_massage = (TextView) popView.findViewById(R.id.select_message);
        TextView text_cancle = (TextView) popView.findViewById(R.id.text_cancle);
        TextView text_ascertain = (TextView) popView.findViewById(R.id.text_ascertain);

        text_title.setText("转让班级");
        text_massage.setText("转让给" + name + "后，你将失去所有者身份");
        text_cancle.setText("取消");
        text_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing also fires the dismiss listener below, which restores the window
                // alpha.
                popupWindow.dismiss();
            }
        });
        text_ascertain.setText("确定");
        text_ascertain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = Constants.BASE_URL + "classAction_changeClassOwner.action";
                com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
                RequestParams params = new RequestParams();
                // Sends the same class id that loadMembers used, plus the chosen member's duid.
                params.put("dcid", getIntent().getLongExtra("dcid", 0L));
                params.put("duid", duid);


                client.post(url, params, new com.loopj.android.http.AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        try {
                            JSONObject json = new JSONObject(new String(response));
                            // Only status 1 is handled: the popup closes, the result is set and
                            // the activity finishes. Any other value leaves the popup open with no
                            // message.
                            switch (json.getInt("s")) {
                                case 1:

                                    popupWindow.dismiss();

                                    // setResult comes before finish so that the code reaches the
                                    // launching activity.
                                    setResult(resultCode);
                                    ClassesAttornActivity.this.finish();
                                    break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        // The final true makes the popup focusable, so it takes key and touch input while it is
        // shown.
        popupWindow = new PopupWindow(popView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);

        WindowManager.LayoutParams lp = ClassesAttornActivity.this.getWindow().getAttributes();
        // Dims the activity while the popup is up by lowering its window alpha to 0.8; onDismiss
        // sets it back to 1.
        lp.alpha = 0.8f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = ClassesAttornActivity.this.getWindow().getAttributes();
                lp.alpha = 1f;
                ClassesAttornActivity.this.getWindow().setAttributes(lp);
            }
        });
        // The popup is centred in the window that holds the toolbar; the toolbar serves only as
        // the anchor view.
        popupWindow.showAtLocation(toolbar, Gravity.CENTER,
                0, 0);
    }



    /**
     * Reads groupTitles and groupMembers directly, so notifyDataSetChanged must follow any change
     * to them, as the search watcher does.
     */
    private class MemberListAdapter extends BaseExpandableListAdapter {
        private Context context;

        public MemberListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getGroupCount() {
            return groupTitles.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The count is the length of the JSONArray at the same index as the group's title.
            return groupMembers.get(groupPosition).length();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupTitles.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns null if the JSON lookup fails.
            Object result = null;
            try {
                result = groupMembers.get(groupPosition).get(childPosition);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Ids are plain positions, so a child's id is the same number in every group.
         */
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
            GroupViewHolder holder;
            // The holder caches the looked-up views in the row's tag, so recycled rows skip
            // findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_classes_head, parent, false);
                holder = new GroupViewHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.text_classes_item_head);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            holder.titleText.setText(groupTitles.get(groupPosition));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            MemberViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_member, parent, false);
                holder = new MemberViewHolder();
                holder.headImage = (ImageView) convertView.findViewById(R.id.img_member_head);
                holder.nameText = (TextView) convertView.findViewById(R.id.text_member_name);
                convertView.setTag(holder);
            } else {
                holder = (MemberViewHolder) convertView.getTag();
            }
            try {
                JSONObject memberObject = groupMembers.get(groupPosition).getJSONObject(childPosition);
                String headimg = memberObject.getString("headimg");

                // headimg is loaded by Picasso as an image URL, resized to an avatarSize square,
                // centre-cropped and passed through CircleTransform.
                Picasso.with(context).load(headimg).resize(avatarSize, avatarSize).centerCrop().transform(new CircleTransform()).into(holder.headImage);
                holder.nameText.setText(memberObject.getString("username"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }


        public final class GroupViewHolder {
            public TextView titleText;
        }

        public final class MemberViewHolder {
            public ImageView headImage;
            public TextView nameText;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Tells the analytics agent that this screen paused; onResume below reports the matching
        // resume.
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }
}
