package io.dcloud.dzyx.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.activity.InviteMenuActivity;
import io.dcloud.dzyx.activity.MemberMsgActivity;
import io.dcloud.dzyx.util.CircleTransform;
import io.dcloud.dzyx.util.Constants;
import io.dcloud.dzyx.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级成员页（ClassMsgActivity 的第二个标签）：成员列表，点击打开成员资料，管理员可邀请成员。
 * 成员资料或班级资料返回结果码 1 且 "state" 为 true 时重新加载。
 */
public class MemberFragment extends Fragment {

    @BindView(R.id.rel_invite)
    RelativeLayout relInvite;
    @BindView(R.id.text_member_count)
    TextView textMemberCount;
    @BindView(R.id.list_member)
    ListView listMember;
    private Unbinder unbinder;

    private Context context;
    private long dcid;
    private long myDuid;
    private int isadmin;            // 我在班级中的身份：>0 管理员（含创建者），0 成员
    private boolean isCreator = false;
    private List<JSONObject> members = new ArrayList<>();
    private MemberAdapter adapter;
    private int avatarSize;
    private static final int MEMBER_REQUEST_CODE = 1;

    public static MemberFragment newInstance(long dcid, String classid, String clogo, String theName, String cname, int isadmin) {
        MemberFragment fragment = new MemberFragment();
        Bundle args = new Bundle();
        args.putLong("dcid", dcid);
        args.putString("classid", classid);
        args.putString("clogo", clogo);
        args.putString("theName", theName);
        args.putString("cname", cname);
        args.putInt("isadmin", isadmin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_member, container, false);
        unbinder = ButterKnife.bind(this, view);
        context = getContext();
        myDuid = PrefUtils.getLong(context, "duid");
        Bundle args = getArguments();
        if (args != null) {
            dcid = args.getLong("dcid");
            isadmin = args.getInt("isadmin", -1);
        }
        avatarSize = getResources().getDimensionPixelSize(R.dimen.user_profile_size_min);
        relInvite.setVisibility(isadmin > 0 ? View.VISIBLE : View.GONE);
        adapter = new MemberAdapter();
        listMember.setAdapter(adapter);
        listMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openMember(members.get(position));
            }
        });
        loadMembers();
        return view;
    }

    // 班级成员列表
    private void loadMembers() {
        String url = Constants.BASE_URL + "classAction_searchClassMember.action";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("dcid", dcid);
        params.put("duid", myDuid);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // 页面已销毁时不再更新
                if (listMember == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(new String(responseBody));
                    if (json.getInt("s") != 1) {
                        return;
                    }
                    isCreator = json.getLong("creator") == myDuid;
                    JSONArray list = json.getJSONArray("memberList");
                    members.clear();
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject member = list.getJSONObject(i);
                        members.add(member);
                        // 以服务器上我的身份为准（可能已被设置或取消管理员）
                        if (member.getLong("duid") == myDuid) {
                            isadmin = member.getInt("isadmin");
                        }
                    }
                    relInvite.setVisibility(isadmin > 0 ? View.VISIBLE : View.GONE);
                    textMemberCount.setText("成员（" + members.size() + "）");
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (context != null) {
                    Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // 成员资料：isadmin 为该成员的身份，isCreator/admin 为我的身份
    private void openMember(JSONObject member) {
        try {
            long muid = member.getLong("duid");
            boolean isMe = muid == myDuid;
            Intent intent = new Intent(context, MemberMsgActivity.class);
            intent.putExtra("muid", muid);
            intent.putExtra("dcid", dcid);
            intent.putExtra("account", member.getString("account"));
            intent.putExtra("headimg", member.getString("headimg"));
            intent.putExtra("username", member.getString("username"));
            intent.putExtra("isadmin", member.getInt("isadmin"));
            intent.putExtra("isCreator", !isMe && isCreator);
            intent.putExtra("admin", !isMe && isadmin > 0);
            startActivityForResult(intent, MEMBER_REQUEST_CODE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.rel_invite)
    public void onViewClicked() {
        Bundle args = getArguments();
        Intent intent = new Intent(context, InviteMenuActivity.class);
        intent.putExtra("dcid", dcid);
        intent.putExtra("classid", args.getString("classid"));
        intent.putExtra("clogo", args.getString("clogo"));
        intent.putExtra("cname", args.getString("cname"));
        intent.putExtra("theName", args.getString("theName"));
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1 && data != null && data.getBooleanExtra("state", false) && listMember != null) {
            loadMembers();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private class MemberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public Object getItem(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_member, parent, false);
            }
            ImageView headView = (ImageView) convertView.findViewById(R.id.img_member_head);
            TextView nameView = (TextView) convertView.findViewById(R.id.text_member_name);
            convertView.findViewById(R.id.lin_delete_manager).setVisibility(View.GONE);
            JSONObject member = members.get(position);
            try {
                String name = member.getString("username");
                int level = member.getInt("isadmin");
                if (level > 1) {
                    name += "（创建者）";
                } else if (level == 1) {
                    name += "（管理员）";
                }
                nameView.setText(name);
                String headimg = member.getString("headimg");
                if (headimg != null && !"".equals(headimg)) {
                    Picasso.with(context).load(headimg).resize(avatarSize, avatarSize).centerCrop()
                            .transform(new CircleTransform()).into(headView);
                } else {
                    headView.setImageResource(R.mipmap.default_error);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }
}
