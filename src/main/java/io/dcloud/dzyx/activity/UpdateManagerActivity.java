/*
 * Shows and edits the admins of one class, identified by the dcid intent extra, with a cap of
 * five. loadAdmins fetches the list into adminList, which the count label, the add-button state
 * and ManagerAdapter all read. In edit mode, rows are removed locally and their duids are recorded
 * in deletedIds; leaving edit mode posts those ids to the delete endpoint. Adding goes through
 * AddManagerActivity, and a result code of 1 from it reloads the list. Leaving by back or by the
 * toolbar arrow returns the count shown in the label under "num", with result code 40.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
import butterknife.OnClick;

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

public class UpdateManagerActivity extends AppCompatActivity {


    /**
     * 上下文
     */
    private Context context;

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.text_classes_manager)
    TextView textClassesManager;
    @BindView(R.id.list_classes_manager)
    ListView listClassesManager;
    @BindView(R.id.lin_add_manager)
    LinearLayout linAddManager;
    @BindView(R.id.img_manager_add)
    ImageView imgManagerAdd;
    @BindView(R.id.text_manager_add)
    TextView textManagerAdd;



    /**
     * A new adapter is created whenever the list or the edit mode changes. The row delete listener
     * calls notifyDataSetChanged on whichever adapter is current.
     */
    private UpdateManagerActivity.ManagerAdapter adapter;

    /**
     * 管理员
     */
    private JSONArray adminList;
    /**
     * This is the pixel size Picasso resizes avatars to, read once from a dimension in initViews.
     */
    private int avatarSize;
    /**
     * The adapter reads this only when it inflates a row, to decide whether that row's delete
     * button shows.
     */
    private boolean editMode;

    /**
     * 返回给上一页面的结果码
     */
    private int resultCode = 40;

    /**
     * 删除的人id
     */
    private String deletedIds = "";

    /**
     * Requests use the dcid extra; if the extra is absent, 0 is sent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classes_manager);
        ButterKnife.bind(this);
        context = getApplicationContext();
        ActivityStack.getInstance().addActivity("UpdateManager", this);
        initViews();
        loadAdmins();
    }

    /**
     * The count is read back from the label rather than from adminList. For example, "管理员（3/5）"
     * splits on "/" into "管理员（3" and "5）", and the last character, "3", is returned. Only one
     * digit is taken, which fits the cap of five.
     */
    @Override
    public void onBackPressed() {
        // 获取管理员当前人数
        String[] aa = textClassesManager.getText().toString().split("/");
        String num = aa[0].substring(aa[0].length() - 1);
        Intent intent = new Intent();
        intent.putExtra("num", num);
        setResult(resultCode, intent);
        super.onBackPressed();
    }

    private void initViews() {
        avatarSize = getResources().getDimensionPixelSize(R.dimen.user_profile_size_min);
        editMode = false;

        toolbar.setTitle("");
        toolbarTitle.setText("设置管理员");
        setSupportActionBar(toolbar);
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout layoutView = (LinearLayout) inflater
                .inflate(R.layout.button_back, null).findViewById(R.id.lin_back);
        Drawable navigationIcon = CommonUtils.captureViewAsDrawable(layoutView, this);
        toolbar.setNavigationIcon(navigationIcon);
        // The arrow returns the same "num" result as onBackPressed, so the caller gets the count
        // whichever way the user leaves.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取管理员当前人数
                String[] aa = textClassesManager.getText().toString().split("/");
                String num = aa[0].substring(aa[0].length() - 1);
                Intent intent = new Intent();
                intent.putExtra("num", num);
                setResult(resultCode, intent);
                finish();
            }
        });
    }

    /**
     * The menu item appears at once, but taps on it do nothing until loadAdmins attaches
     * menuListener to the toolbar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_class_edit, menu);
        return true;
    }

    /**
     * 菜单监听器
     */
    private Toolbar.OnMenuItemClickListener menuListener = new Toolbar.OnMenuItemClickListener() {
        // The item's title doubles as the mode state: "编辑" enters edit mode and changes to "完成",
        // and "完成" leaves edit mode again.
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.action_edit:
                    String title = (String) menuItem.getTitle();
                    if ("编辑".equals(title)) {
                        menuItem.setTitle("完成");
                        editMode = true;
                        // A fresh adapter makes the ListView drop its recycled rows. This matters
                        // because each row's delete-button visibility and listener are decided
                        // only when the row is inflated.
                        adapter = new UpdateManagerActivity.ManagerAdapter(context);
                        listClassesManager.setAdapter(adapter);
                        // While editing, adding is disabled and the add button is greyed.
                        linAddManager.setClickable(false);
                        imgManagerAdd.setImageDrawable(getResources().getDrawable(R.drawable.icon_manager_add));
                        textManagerAdd.setTextColor(getResources().getColor(R.color.line_classes_list));
                    } else if ("完成".equals(title)) {
                        menuItem.setTitle("编辑");
                        editMode = false;
                        // Adding is re-enabled only when the count is under the cap of five;
                        // otherwise the greyed state from edit mode stays.
                        if (adminList.length() < 5) {
                            linAddManager.setClickable(true);
                            imgManagerAdd.setImageDrawable(getResources().getDrawable(R.drawable.icon_add));
                            textManagerAdd.setTextColor(getResources().getColor(R.color.font_orange));
                        }
                        adapter = new UpdateManagerActivity.ManagerAdapter(context);
                        listClassesManager.setAdapter(adapter);
                        // 删除多余记录
                        if (deletedIds.length() > 0) {
                            // pendingIds records exactly what this request sends, so ids added
                            // while it is in flight are not lost.
                            final String pendingIds = deletedIds;
                            String delList = pendingIds.replaceFirst(",", "");
                            String url = Constants.BASE_URL + "classAction_deleteAdmin.action";
                            com.loopj.android.http.AsyncHttpClient httpClient = new com.loopj.android.http.AsyncHttpClient();
                            RequestParams params = new RequestParams();
                            params.put("dcid", getIntent().getLongExtra("dcid", 0));
                            params.put("delList", delList);
                            httpClient.post(url, params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    JSONObject response;
                                    try {
                                        response = new JSONObject(new String(responseBody));
                                        if (response.getInt("s") == 1) {
                                            // 已提交的id不再重复拼接
                                            if (deletedIds.startsWith(pendingIds)) {
                                                deletedIds = deletedIds.substring(pendingIds.length());
                                            }
                                            Toast.makeText(context, "删除管理员成功", Toast.LENGTH_SHORT).show();
                                            // adminList already lacks the removed rows, so its
                                            // length is the new count.
                                            textClassesManager.setText("管理员（" + adminList.length() + "/5）");
                                            if (adminList.length() < 5) {
                                                linAddManager.setClickable(true);
                                                imgManagerAdd.setImageDrawable(getResources().getDrawable(R.drawable.icon_add));
                                                textManagerAdd.setTextColor(getResources().getColor(R.color.font_orange));
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    // On failure, or when s is not 1, deletedIds keeps the ids, so
                                    // the next 完成 resends them along with any new ones. A later
                                    // loadAdmins discards them.
                                    Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * This also runs after an add returns, replacing adminList entirely. A reply that is not JSON
     * or has no adminList is logged and leaves the screen unchanged.
     */
    private void loadAdmins() {
        String url = Constants.BASE_URL + "classAction_appointAdmin.action";
        com.loopj.android.http.AsyncHttpClient httpClient = new com.loopj.android.http.AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("dcid", getIntent().getLongExtra("dcid", 0));
        httpClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                JSONObject response;
                try {
                    response = new JSONObject(new String(responseBody));
                    adminList = response.getJSONArray("adminList");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // The list now matches the server, so deletions it has not accepted are dropped.
                deletedIds = "";
                textClassesManager.setText("管理员（" + adminList.length() + "/5）");
                // The edit menu listener is attached only once there is an admin to edit. Nothing
                // shown removes it if the list later becomes empty.
                if (adminList.length() > 0) {
                    toolbar.setOnMenuItemClickListener(menuListener);
                }
                // At the cap of five, adding is disabled and greyed. It is re-enabled in the menu
                // and delete handlers when the count drops below five.
                if (adminList.length() == 5) {
                    linAddManager.setClickable(false);
                    imgManagerAdd.setImageDrawable(getResources().getDrawable(R.drawable.icon_manager_add));
                    textManagerAdd.setTextColor(getResources().getColor(R.color.line_classes_list));
                }
                // A new adapter reflects the new array and the current editMode.
                adapter = new UpdateManagerActivity.ManagerAdapter(context);
                listClassesManager.setAdapter(adapter);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens AddManagerActivity for the same class. Request code 0 is not checked when the result
     * comes back.
     */
    @OnClick(R.id.lin_add_manager)
    public void onViewClicked() {
        Intent intent = new Intent(context, AddManagerActivity.class);
        intent.putExtra("dcid", getIntent().getLongExtra("dcid", 0));
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 triggers a reload. This parameter shadows the resultCode field that
        // the screen sends back to its own caller.
        if (resultCode == 1) {
            loadAdmins();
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
     * 管理员列表view
     */
    private class ManagerAdapter extends BaseAdapter {
        private Context context;

        public ManagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // The count is read straight from adminList, so the adapter is created only after a
            // successful load, which both loadAdmins and the menu handler ensure.
            return adminList.length();
        }

        @Override
        public Object getItem(int i) {
            // Returns null if the index cannot be read from the array.
            JSONObject admin = null;
            try {
                admin = adminList.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return admin;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            final UpdateManagerActivity.ManagerAdapter.ViewHolder viewHolder;
            // A row is inflated only when no recycled view is offered, and its holder is cached in
            // the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_member, viewGroup, false);
                viewHolder = new UpdateManagerActivity.ManagerAdapter.ViewHolder();
                viewHolder.headImage = (ImageView) convertView.findViewById(R.id.img_member_head);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.text_member_name);
                viewHolder.deleteButton = (LinearLayout) convertView.findViewById(R.id.lin_delete_manager);

                // The edit state is fixed when a row is inflated, which is why a change of mode
                // swaps in a new adapter.
                if (editMode) {
                    viewHolder.deleteButton.setVisibility(View.VISIBLE);
                    // The listener is created once per inflated row. It reads viewHolder.position,
                    // which is refreshed on every bind, so it acts on the item the row currently
                    // shows.
                    viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                        @RequiresApi(api = 19)
                        @Override
                        public void onClick(View v) {
                            try {
                                // Appends ",duid" so that deletedIds builds up as ",12,34". The
                                // row is then removed from adminList locally; the server is told
                                // only when editing ends.
                                deletedIds += "," + adminList.getJSONObject(viewHolder.position).getLong("duid");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // JSONArray.remove requires API 19, which is why onClick carries the
                            // RequiresApi annotation.
                            adminList.remove(viewHolder.position);
                            adapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    viewHolder.deleteButton.setVisibility(View.GONE);
                }
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (UpdateManagerActivity.ManagerAdapter.ViewHolder) convertView.getTag();
            }
            // This is updated on each bind so a reused row deletes the item it now shows, not the
            // one it was inflated for.
            viewHolder.position = position;
            JSONObject manager;
            try {
                // Picasso loads the headimg URL, resizes it to an avatarSize square, centre-crops
                // it and makes it round through CircleTransform.
                manager = adminList.getJSONObject(position);
                // 加载用户头像
                Picasso.with(context)
                        .load(manager.getString("headimg"))
                        .resize(avatarSize, avatarSize)
                        .centerCrop()
                        .transform(new CircleTransform())
                        .into(viewHolder.headImage);
                viewHolder.nameText.setText(manager.getString("username"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Holds the row's views plus the list position the row currently shows.
         */
        public final class ViewHolder {
            public ImageView headImage;
            public TextView nameText;
            public LinearLayout deleteButton;
            public int position;
        }
    }

}
