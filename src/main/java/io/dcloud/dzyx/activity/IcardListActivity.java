/*
 * Shows the IC cards that the server returns for the stored duid as an expandable list grouped by
 * class name. Tapping a card opens its detail screen, and the add button opens a binding screen.
 * loadIcards posts the request, splits the icList array into groupTitles and the parallel
 * groupItems list, then installs a new IcardAdapter and its listeners. The adapter reads those two
 * lists directly. A result code of 11 from the binding screen triggers a full reload.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class IcardListActivity extends AppCompatActivity {
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.list_icard)
    ExpandableListView listIcard;
    private Context context;
    /**
     * Raw icList array from the most recent response; it is read only by the grouping loop.
     */
    private JSONArray icCards;
    private List<String> groupTitles = new ArrayList<>();//群名
    /**
     * Parallel to groupTitles: entry n holds the card records shown under groupTitles entry n, so
     * both lists must grow and be cleared together.
     */
    private List<JSONArray> groupItems = new ArrayList<>();//一个群的人的个人封装

    private IcardAdapter adapter;
    /**
     * Result code the returned screen must set for this screen to reload its list.
     */
    private int refreshResultCode = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icard_manage);
        ButterKnife.bind(this);
        context = getApplicationContext();
        // Keeps the soft keyboard hidden when the screen opens.
        IcardListActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        ActivityStack.getInstance().addActivity("IcardList", this);
        initToolbar();
        loadIcards();
    }

    private void initToolbar() {
        toolbar.setTitle("");
        toolbarTitle.setText("IC卡管理");
        setSupportActionBar(toolbar);
        LayoutInflater inflater = getLayoutInflater();
        // The back-button layout is inflated without a parent and converted to a Drawable, because
        // setNavigationIcon takes an image rather than a View.
        View myView = inflater.inflate(R.layout.button_back, null);
        LinearLayout layout = (LinearLayout) myView.findViewById(R.id.lin_back);
        Drawable image = CommonUtils.captureViewAsDrawable(layout, this);
        toolbar.setNavigationIcon(image);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void loadIcards() {
        // Clearing both lists and notifying the old adapter before the request keeps the visible
        // list in step with the now-empty data while the reload is in flight.
        groupTitles.clear();
        groupItems.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        String url = Constants.BASE_URL + "mySetAction_icManagerList.action";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // The stored duid selects whose cards the server returns.
        params.put("duid", PrefUtils.getLong(context, "duid"));
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject response = new JSONObject(new String(responseBody));
                    icCards = response.getJSONArray("icList");
                    // Groups runs of consecutive records that share a cname, with no sorting here,
                    // so a class that appears in two separate runs yields two groups. For example,
                    // with cnames A, A, B: the first A opens a group, and the second A joins it. B
                    // then flushes A with two records and opens B, and the last record closes B
                    // with one. An empty icList adds no group.
                    JSONArray group = new JSONArray();
                    // Starts empty so the first record opens a group; nothing is flushed at that
                    // point because the group still has length 0.
                    String item = "";
                    for (int i = 0; i < icCards.length(); i++) {
                        String cname = icCards.getJSONObject(i).getString("cname");
//按班级
                        if (!item.equals(cname)) {
                            // A changed cname closes the current group under the upper-cased
                            // previous name and starts an empty one.
                            if (group.length() > 0) {
                                groupTitles.add(item.toUpperCase());
                                groupItems.add(group);
                                group = new JSONArray();
                            }
                            item = cname;
                        }
                        group.put(icCards.getJSONObject(i));
//一个班级的集合

                        if (i == icCards.length() - 1) {
//是最后个
                            groupTitles.add(item.toUpperCase());
                            // The last record is not followed by a name change, so its group is
                            // closed here.
                            groupItems.add(group);
                        }
                    }
                } catch (JSONException e) {
                    // If parsing fails partway, the groups already added stay and are still shown
                    // below.
                    e.printStackTrace();
                }
                // Runs after a parse error as well, building a new adapter on each load; the
                // default indicator is hidden because groups cannot collapse.
                listIcard.setGroupIndicator(null);
                adapter = new IcardAdapter(context);
                listIcard.setAdapter(adapter);
                // Expansion and listeners are set up after setAdapter, since expanding groups
                // needs the adapter's groups.
                setupListListeners();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setupListListeners() {
        // Expands every group on each load; together with the group-click listener below, the
        // groups stay open.
        for (int i = 0; i < groupTitles.size(); i++) {
            listIcard.expandGroup(i); //Expand All
        }
//点击头的时候
        listIcard.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                // Returning true consumes the header click, so tapping a title never collapses its
                // group.
                return true;
            }
        });
        listIcard.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                try {
                    Intent intent = new Intent(context, IcardHolderActivity.class);
                    // Passes load as true along with the card's unid and type, both read from the
                    // same groupItems entry that the tapped row displays.
                    intent.putExtra("load", true);
                    intent.putExtra("unid", groupItems.get(groupPosition).getJSONObject(childPosition).getLong
                            ("unid"));
                    intent.putExtra("type", groupItems.get(groupPosition).getJSONObject(childPosition).getInt("type"));
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    @OnClick(R.id.button_add_icard)
    public void onViewClicked() {
        // Request code 0 is not checked in onActivityResult; only the result code and the returned
        // extra decide whether to reload.
        startActivityForResult(new Intent(context, IcardBindingActivity.class), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only when the returned screen set result code 11 and its fileName extra contains
        // .jpg; any other result leaves the list as it is.
        if (resultCode == refreshResultCode && data.getStringExtra("fileName").contains(".jpg")) {
            loadIcards();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    /**
     * Reads the outer groupTitles and groupItems lists on every call instead of keeping a copy, so
     * it shows whatever those lists hold when the list view asks.
     */
    private class IcardAdapter extends BaseExpandableListAdapter {
        private Context context;

        public IcardAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getGroupCount() {
            return groupTitles.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Because groupItems entry n pairs with groupTitles entry n, every group index valid
            // for getGroupCount is also valid here.
            return groupItems.get(groupPosition).length();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupTitles.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns the card's JSONObject, or null if the lookup throws.
            Object user = null;
            try {
                user = groupItems.get(groupPosition).get(childPosition);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return user;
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
            // Group and child IDs are simply positions in the current lists.
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder groupHolder;
            // Rows are recycled: a fresh view stores its holder as the tag, a reused view gets it
            // back, and the title is set in both cases.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_classes_head, parent, false);
                groupHolder = new GroupHolder();
                //一班这些字的TextView
                groupHolder.title = (TextView) convertView.findViewById(R.id.text_classes_item_head);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }
            groupHolder.title.setText(groupTitles.get(groupPosition));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup
                        parent) {
            ChildHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_invite, parent, false);
                holder = new ChildHolder();
                holder.name = (TextView) convertView.findViewById(R.id.text_invite_name);
                holder.icon = (ImageView) convertView.findViewById(R.id.img_item_icrad);
                // The card icon is made visible once per inflated row, and recycled rows keep that
                // setting.
                holder.icon.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }
            try {
                // Only the name text is set each time the row is bound.
                JSONObject user = groupItems.get(groupPosition).getJSONObject(childPosition);
                holder.name.setText(user.getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        public final class ChildHolder {
            public ImageView icon;
            public TextView name;
        }

        public final class GroupHolder {
            public TextView title;
        }
    }
}
