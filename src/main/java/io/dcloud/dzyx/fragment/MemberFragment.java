/*
 * Shows one class's members from the local database and opens a member's profile or the invite
 * screen. newInstance packs the class data into arguments. onCreateView binds the views, reads the
 * arguments and the stored user id, and calls loadMembers. loadMembers replaces the list, works
 * out my role from it and refreshes the invite row, the count and the list. setUserVisibleHint and
 * onActivityResult reload only while the views are bound.
 */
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.squareup.picasso.Picasso;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.activity.InviteMenuActivity;
import io.dcloud.dzyx.activity.MemberMsgActivity;
import io.dcloud.dzyx.db.DzyxDatabaseHelper;
import io.dcloud.dzyx.entity.Member;
import io.dcloud.dzyx.util.CircleTransform;
import io.dcloud.dzyx.util.PrefUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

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
    /**
     * True only when my row in the loaded list has type 2; it decides the creator flag sent to
     * another member's profile.
     */
    private boolean isCreator = false;
    /**
     * loadMembers replaces this list as a whole; the adapter reads the field on every call, so it
     * always sees the latest list.
     */
    private List<Member> members = new ArrayList<>();
    private MemberAdapter adapter;
    private int avatarSize;
    private static final int MEMBER_REQUEST_CODE = 1;

    /**
     * classid, clogo, theName and cname are only passed on to the invite screen; dcid and isadmin
     * set up this page.
     */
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
            // Without an isadmin argument the role defaults to -1, which hides the invite row
            // until loadMembers finds my row.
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

    // 班级成员列表：NoticeFragment 同步到本地 member 表的成员，按拼音首字母排序
    private void loadMembers() {
        // Rows with isdeleted equal to 1 are left out; rows with any other value stay.
        try {
            members = DzyxDatabaseHelper.getInstance(context).getTaskDao().queryBuilder()
                    .orderBy("pinyin", true)
                    .where().eq("dcid", dcid)
                    .and().ne("isdeleted", 1)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
            // On a query error the old list, role and count stay as they were.
            return;
        }
        // If my id is in no row, isadmin and isCreator keep their earlier values; if it is in
        // several, the last row wins.
        for (Member member : members) {
            // 以本地表中我的身份为准（0 成员，1 管理员，2 创建者）
            if (member.getUserId() == myDuid) {
                isadmin = member.getType();
                isCreator = isadmin == 2;
            }
        }
        relInvite.setVisibility(isadmin > 0 ? View.VISIBLE : View.GONE);
        // For example, 12 loaded rows show as 成员（12）.
        textMemberCount.setText("成员（" + members.size() + "）");
        adapter.notifyDataSetChanged();
    }

    // 切换到成员页时重新读取（公告页同步成员后）
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before onCreateView or after onDestroyView has cleared the views;
        // the null check skips the reload in both cases.
        if (isVisibleToUser && listMember != null) {
            loadMembers();
        }
    }

    // 成员资料：isadmin 为该成员的身份，isCreator/admin 为我的身份
    private void openMember(Member member) {
        // The two permission flags are false for my own row: as creator opening another member
        // both are true, opening myself both are false.
        boolean isMe = member.getUserId() == myDuid;
        Intent intent = new Intent(context, MemberMsgActivity.class);
        intent.putExtra("muid", member.getUserId());
        intent.putExtra("dcid", dcid);
        intent.putExtra("account", member.getPhone());
        intent.putExtra("headimg", member.getHeadImage());
        intent.putExtra("username", member.getUserName());
        intent.putExtra("isadmin", member.getType());
        intent.putExtra("isCreator", !isMe && isCreator);
        intent.putExtra("admin", !isMe && isadmin > 0);
        startActivityForResult(intent, MEMBER_REQUEST_CODE);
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
        // Reloads only for result code 1 with a true state extra; a cancelled screen returns 0
        // (RESULT_CANCELED), a missing extra counts as false, and a null listMember means the
        // views are gone.
        if (resultCode == 1 && data != null && data.getBooleanExtra("state", false) && listMember != null) {
            loadMembers();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets relInvite, textMemberCount and listMember to null, which is what the null checks
        // above test.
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
                // The list reuses rows, so every part below is set on each call, including hiding
                // the delete area, so that no row shows another member's state.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_member, parent, false);
            }
            ImageView headView = (ImageView) convertView.findViewById(R.id.img_member_head);
            TextView nameView = (TextView) convertView.findViewById(R.id.text_member_name);
            convertView.findViewById(R.id.lin_delete_manager).setVisibility(View.GONE);
            Member member = members.get(position);
            String name = member.getUserName();
            int level = member.getType();
            // Type 2 or more adds the creator label, 1 the admin label, and 0 adds nothing.
            if (level > 1) {
                name += "（创建者）";
            } else if (level == 1) {
                name += "（管理员）";
            }
            nameView.setText(name);
            String headimg = member.getHeadImage();
            // A null or empty avatar URL shows the default image. Otherwise Picasso loads it,
            // resizes it to an avatarSize square, crops the centre and makes it round.
            if (headimg != null && !"".equals(headimg)) {
                Picasso.with(context).load(headimg).resize(avatarSize, avatarSize).centerCrop()
                        .transform(new CircleTransform()).into(headView);
            } else {
                headView.setImageResource(R.mipmap.default_error);
            }
            return convertView;
        }
    }
}
