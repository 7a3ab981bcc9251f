/*
 * Lets the user choose who receives a homework item: the whole class, or a hand-picked set of
 * members. The launching intent supplies a JSON member list ("plainList"), the class name and any
 * earlier choice as comma-separated ids and names. initViews reads these and picks the starting
 * mode, then setupList groups the members under the upper-cased first letter of their short pinyin
 * and attaches MemberListAdapter. The adapter reads the shared groupTitles/groupMembers lists,
 * which the search watcher rebuilds in place, and derives each row's tick from selectedUids.
 * Tapping a row adds or removes that member, and the toolbar's edit action returns the choice
 * through setResult and finishes.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
import butterknife.OnClick;

import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.squareup.picasso.Picasso;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CircleTransform;
import io.dcloud.dzyx.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkSendeeActivity extends AppCompatActivity {
    /**
     * Result code sent back for both the whole-class choice and the member-list choice.
     */
    private static final int RESULT_CODE = 50;

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.edit_search)
    EditText editSearch;
    @BindView(R.id.text_classes_name)
    TextView textClassesName;
    @BindView(R.id.img_selected_two)
    ImageView imgSelectedTwo;
    @BindView(R.id.list_member)
    ExpandableListView listMember;
    @BindView(R.id.img_selected_one)
    ImageView imgSelectedOne;

    /**
     * Raw comma-separated ids and names from the intent, parsed into the lists below in initViews.
     */
    private String selectedIdsText, selectedNamesText;

    private HomeworkSendeeActivity.MemberListAdapter adapter;
    /**
     * Parallel lists: groupTitles.get(i) is the header for groupMembers.get(i). setupList and the
     * search watcher clear and refill both in place, and the adapter reads them directly.
     */
    private List<String> groupTitles = new ArrayList<String>();
    private List<JSONArray> groupMembers = new ArrayList<JSONArray>();
    private Context context;
    private int avatarSize;
    /**
     * Full member list from the intent; each object is read for "name", "duid" and "img".
     * Searching filters from it without changing it.
     */
    private JSONArray plainList;
    /**
     * selectedUids and selectedNames are kept in step by the child click handler: both are
     * appended on tick and both are removed on untick. Their order is the order of the returned
     * strings.
     */
    private List<Long> selectedUids = new ArrayList<Long>();
    private List<String> selectedNames = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_sendee);
        ButterKnife.bind(this);
        // Application context, used for the adapter's inflation, Picasso loads and toasts.
        context = getApplicationContext();
        // 设置键盘的模式
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        ActivityStack.getInstance().addActivity("HomeworkSendee", this);
        // initViews must run first, because it fills plainList, which setupList groups.
        initViews();
        setupList();
    }

    private void initViews() {
        //获取数值
        selectedIdsText = getIntent().getStringExtra("dcuids");
        selectedNamesText = getIntent().getStringExtra("names");

        try {
            // If the extra is not valid JSON, the exception is only logged and plainList stays
            // unset.
            plainList = new JSONArray(getIntent().getStringExtra("plainList"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Pixel size that each row's avatar is resized to.
        avatarSize = getResources().getDimensionPixelSize(R.dimen.user_profile_size_min);
        toolbar.setTitle("");
        toolbarTitle.setText("可选全班或部分成员");
        setSupportActionBar(toolbar);
        //添加返回按钮
        LayoutInflater inflater1 = getLayoutInflater();
        // The back-button layout is inflated only to be drawn into a drawable for the navigation
        // icon.
        View layout1 = inflater1.inflate(R.layout.button_back, null);
        LinearLayout backLayout = (LinearLayout) layout1.findViewById(R.id.lin_back);
        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(backLayout, this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //对定义的actionview添加监听器
        toolbar.setOnMenuItemClickListener(menuListener);

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering happens only in member-list mode (second option ticked); in
                // whole-class mode typing changes nothing.
                if (imgSelectedTwo.getVisibility() == View.VISIBLE) {
                    groupTitles.clear();
                    groupMembers.clear();
                    // Input is lower-cased and matched against the raw name, the full toneless
                    // pinyin with no separator and the short pinyin. Example: for a name whose
                    // pinyin is "zhangsan" and short pinyin "zs", typing "ZS" becomes "zs" and
                    // matches the short form.
                    String input = s.toString().toLowerCase();
                    try {
                        JSONArray simpleList = new JSONArray();
                        String prevTitle = "";
                        for (int i = 0; i < plainList.length(); i++) {
                            String xm = plainList.getJSONObject(i).getString("name");
                            String name1 = PinyinHelper.convertToPinyinString(xm, "", PinyinFormat.WITHOUT_TONE);
                            String name2 = PinyinHelper.getShortPinyin(xm);
                            if (xm.contains(input) || name1.contains(input) || name2.contains(input)) {
                                // Matches are grouped only while adjacent, so members sharing a
                                // letter form one group only when they are consecutive in
                                // plainList.
                                String title = PinyinHelper.getShortPinyin(plainList.getJSONObject(i).getString("name")).substring(0, 1);
                                if (!prevTitle.equals(title)) {
                                    if (simpleList.length() > 0) {
                                        groupTitles.add(prevTitle.toUpperCase());
                                        groupMembers.add(simpleList);
                                        simpleList = new JSONArray();
                                    }
                                    prevTitle = title;
                                }
                                simpleList.put(plainList.getJSONObject(i));
                            }
                            // 没有匹配的成员时不添加空分组
                            if (i == plainList.length() - 1 && simpleList.length() > 0) {
                                // At the last index the still-open group is flushed, because no
                                // later letter change would close it.
                                groupTitles.add(prevTitle.toUpperCase());
                                groupMembers.add(simpleList);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (PinyinException e) {
                        e.printStackTrace();
                    }
                    // The adapter re-reads the rebuilt lists, and bindListeners re-expands every
                    // group because the group count may have changed.
                    adapter.notifyDataSetChanged();
                    bindListeners();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        textClassesName.setText("本班级" + "（" + getIntent().getStringExtra("cname") + "）");
        // A prior choice is restored only when both extras are non-empty. Example: "12,15" with
        // "A,B" gives selectedUids [12, 15] and selectedNames [A, B], and member-list mode is
        // shown.
        if (!"".equals(selectedIdsText) && !"".equals(selectedNamesText)) {
            for (String idText : selectedIdsText.split(",")) {
                selectedUids.add(Long.parseLong(idText));
            }
            for (String nameText : selectedNamesText.split(",")) {
                selectedNames.add(nameText);
            }
            imgSelectedOne.setVisibility(View.INVISIBLE);
            imgSelectedTwo.setVisibility(View.VISIBLE);
            listMember.setVisibility(View.VISIBLE);
        } else {
            imgSelectedOne.setVisibility(View.VISIBLE);
            imgSelectedTwo.setVisibility(View.INVISIBLE);
            listMember.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_class_update, menu);
        return true;
    }

    private Toolbar.OnMenuItemClickListener menuListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                // The edit item acts as the confirm action for whichever mode is ticked.
                case R.id.action_edit:
                    // Whole-class mode returns an empty id string with a fixed label and ignores
                    // any ticked members.
                    if (imgSelectedOne.getVisibility() == View.VISIBLE) {
                        Intent data = new Intent();
                        data.putExtra("dcuids", "");
                        data.putExtra("names", "本班级");
                        HomeworkSendeeActivity.this.setResult(RESULT_CODE, data);
                        HomeworkSendeeActivity.this.finish();
                    } else {
                        if (selectedUids.size() > 0) {
                            // Each item is prefixed with a comma, and substring(1) drops the
                            // leading one. Example: [12, 15] gives ",12,15" and then "12,15". The
                            // size check guarantees at least one item, so the string is non-empty.
                            String chosenIds = "", chosenNames = "";
                            for (Long uid : selectedUids) {
                                chosenIds += ("," + uid);
                            }
                            chosenIds = chosenIds.substring(1);
                            for (String name : selectedNames) {
                                chosenNames += ("," + name);
                            }
                            chosenNames = chosenNames.substring(1);
                            Intent data = new Intent();
                            data.putExtra("dcuids", chosenIds);
                            data.putExtra("names", chosenNames);
                            HomeworkSendeeActivity.this.setResult(RESULT_CODE, data);
                            HomeworkSendeeActivity.this.finish();
                        } else {
                            // With nothing ticked, a toast asks for at least one member and the
                            // screen stays open.
                            Toast.makeText(context, "请至少选择一名成员", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
            return true;
        }
    };

    // 设置列表（A到Z）
    private void setupList() {
        // Groups the full list by the first character of PinyinHelper.getShortPinyin(name), upper-cased for the header. An
        // empty plainList builds no groups.
        groupTitles.clear();
        groupMembers.clear();
        try {
            JSONArray simpleList = new JSONArray();
            String prevTitle = "";
            // Unlike search, every member is placed in a group here. A group closes when the first
            // letter changes from the previous member's.
            for (int i = 0; i < plainList.length(); i++) {
                String title = PinyinHelper.getShortPinyin(plainList.getJSONObject(i).getString("name")).substring(0, 1);
                if (!prevTitle.equals(title)) {
                    if (simpleList.length() > 0) {
                        groupTitles.add(prevTitle.toUpperCase());
                        groupMembers.add(simpleList);
                        simpleList = new JSONArray();
                    }
                    prevTitle = title;
                }
                simpleList.put(plainList.getJSONObject(i));
                // The final member closes the still-open group, which no later letter change would
                // do.
                if (i == plainList.length() - 1) {
                    groupTitles.add(prevTitle.toUpperCase());
                    groupMembers.add(simpleList);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PinyinException e) {
            e.printStackTrace();
        }
        // Removes the expand arrow. Header taps are consumed in bindListeners, so groups stay
        // expanded.
        listMember.setGroupIndicator(null);
        adapter = new HomeworkSendeeActivity.MemberListAdapter(context);
        listMember.setAdapter(adapter);
        // Runs after setAdapter because expandGroup needs the adapter's groups.
        bindListeners();
    }

    // 列表点击事件
    private void bindListeners() {

        // Every group is expanded, and because onGroupClick returns true, tapping a header never
        // collapses it.
        for (int i = 0; i < groupTitles.size(); i++) {
            listMember.expandGroup(i);
        }
        listMember.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView groupView, View view, int groupPosition, long lId) {
                return true;
            }
        });
        listMember.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView listView, View view, int groupPosition, int childPosition, long lId) {
                // The current state is read from the row's two icons. Only the two consistent
                // combinations act; any other combination only triggers a redraw.
                ImageView imgSelect = (ImageView) view.findViewById(R.id.img_select);
                ImageView imgSelected = (ImageView) view.findViewById(R.id.img_selected);
                if (imgSelect.getVisibility() == View.VISIBLE && imgSelected.getVisibility() == View.INVISIBLE) {//选中成员
                    imgSelect.setVisibility(View.INVISIBLE);
                    imgSelected.setVisibility(View.VISIBLE);
                    try {
                        selectedUids.add(groupMembers.get(groupPosition).getJSONObject(childPosition).getLong("duid"));
                        selectedNames.add(groupMembers.get(groupPosition).getJSONObject(childPosition).getString("name"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (imgSelect.getVisibility() == View.INVISIBLE && imgSelected.getVisibility() == View.VISIBLE) {//取消选中成员
                    imgSelect.setVisibility(View.VISIBLE);
                    imgSelected.setVisibility(View.INVISIBLE);
                    try {
                        // Long.valueOf boxes the id so that List.remove(Object) removes by value
                        // rather than remove(int) by index. The name list drops its first equal
                        // entry.
                        selectedUids.remove(Long.valueOf(groupMembers.get(groupPosition).getJSONObject(childPosition).getLong("duid")));
                        selectedNames.remove(groupMembers.get(groupPosition).getJSONObject(childPosition).getString("name"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The redraw makes getChildView re-derive every tick from selectedUids.
                adapter.notifyDataSetChanged();
                return true;
            }
        });
    }

    /**
     * The two option rows switch between whole-class mode and member-list mode; switching keeps
     * selectedUids intact.
     */
    @OnClick({R.id.lin_select_one, R.id.lin_select_two})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.lin_select_one:
                imgSelectedOne.setVisibility(View.VISIBLE);
                imgSelectedTwo.setVisibility(View.INVISIBLE);
                listMember.setVisibility(View.GONE);
                break;
            case R.id.lin_select_two:
                imgSelectedOne.setVisibility(View.INVISIBLE);
                imgSelectedTwo.setVisibility(View.VISIBLE);
                listMember.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Reads the activity's group lists directly, with no copy, so it must be notified after each
     * rebuild.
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
            return groupMembers.get(groupPosition).length();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupTitles.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns null when JSONArray.get throws, for example for an index with no value.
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
            GroupViewHolder headHolder;
            // Holder pattern: subviews are looked up once on inflation and stored in the tag for
            // recycled views.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_classes_head, parent, false);
                headHolder = new GroupViewHolder();
                headHolder.titleText = (TextView) convertView.findViewById(R.id.text_classes_item_head);
                convertView.setTag(headHolder);
            } else {
                headHolder = (GroupViewHolder) convertView.getTag();
            }
            headHolder.titleText.setText(groupTitles.get(groupPosition));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            MemberViewHolder memberHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_sendee, parent, false);
                memberHolder = new MemberViewHolder();
                memberHolder.selectIcon = (ImageView) convertView.findViewById(R.id.img_select);
                memberHolder.selectedIcon = (ImageView) convertView.findViewById(R.id.img_selected);
                memberHolder.headImage = (ImageView) convertView.findViewById(R.id.img_head);
                memberHolder.textName = (TextView) convertView.findViewById(R.id.text_name);
                convertView.setTag(memberHolder);
            } else {
                memberHolder = (MemberViewHolder) convertView.getTag();
            }
            try {
                JSONObject item = groupMembers.get(groupPosition).getJSONObject(childPosition);
                // Loads the "img" URL, resized to an avatarSize square, center-cropped and then
                // drawn as a circle.
                Picasso.with(context)
                        .load(item.getString("img"))
                        .resize(avatarSize, avatarSize)
                        .centerCrop()
                        .transform(new CircleTransform())
                        .into(memberHolder.headImage);
                memberHolder.textName.setText(item.getString("name"));

                // The tick is recomputed from selectedUids on every bind, so a recycled row never
                // keeps another member's state.
                if (selectedUids.contains(item.getLong("duid"))) {
                    memberHolder.selectIcon.setVisibility(View.INVISIBLE);
                    memberHolder.selectedIcon.setVisibility(View.VISIBLE);
                } else {
                    memberHolder.selectIcon.setVisibility(View.VISIBLE);
                    memberHolder.selectedIcon.setVisibility(View.INVISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Caches a member row's subviews between binds.
         */
        public final class MemberViewHolder {
            public ImageView headImage;
            public TextView textName;
            public ImageView selectedIcon;
            public ImageView selectIcon;
        }
        public final class GroupViewHolder {
            public TextView titleText;
          }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume calls to the analytics agent are paired across the two lifecycle
        // methods.
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }


}
