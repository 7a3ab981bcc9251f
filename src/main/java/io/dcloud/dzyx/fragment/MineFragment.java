/*
 * Shows the user's avatar and nickname on the "mine" tab and routes taps on its rows to other
 * screens. Views are bound in onCreateView and released in onDestroyView. loadData, the
 * LazyFragment hook, runs loadUserInfo. That reads the first cached profile from the local
 * database or, when none is cached, fetches it from the server and stores it. The loaded userInfo
 * and icCount then decide what the message and IC-card rows open, and onActivityResult reloads or
 * updates the header when a started screen returns.
 */
package io.dcloud.dzyx.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import io.dcloud.dzyx.activity.IcardBindingActivity;
import io.dcloud.dzyx.activity.IcardListActivity;
import io.dcloud.dzyx.activity.InviteActivity;
import io.dcloud.dzyx.activity.MineAboutActivity;
import io.dcloud.dzyx.activity.MineMessageActivity;
import io.dcloud.dzyx.activity.MineSettingActivity;
import io.dcloud.dzyx.db.DzyxDatabaseHelper;
import io.dcloud.dzyx.entity.UserProfile;
import io.dcloud.dzyx.util.CircleTransform;
import io.dcloud.dzyx.util.Constants;
import io.dcloud.dzyx.util.PrefUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends LazyFragment {
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.toolbar_title) TextView toolbarTitle;
    @BindView(R.id.img_minehead) ImageView imgMinehead;
    @BindView(R.id.text_minephone) TextView textMinephone;
    /**
     * Set in onCreateView and used by onDestroyView to release the bound views.
     */
    Unbinder unbinder;
    private Context context;
    //用户头像尺寸
    private int avatarSize;
    /**
     * Number of IC cards from the profile; stays 0 until a profile loads, so until then the
     * IC-card row opens binding.
     */
    private int icCount;
    private DzyxDatabaseHelper dbHelper;
    /**
     * Null until loadUserInfo finds or fetches a profile; while it is null the message row does
     * nothing.
     */
    private UserProfile userInfo;
    /**
     * Compared in onActivityResult with the result code, not the request code, so a started screen
     * must finish with result 11 for its data to be handled.
     */
    private int requestCode = 11;

    @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        unbinder = ButterKnife.bind(this, view);
        initView();
        return view;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private void initView() {
        // Used for both Picasso resize dimensions, giving a square image that CircleTransform then
        // crops to a circle.
        avatarSize = getResources().getDimensionPixelSize(R.dimen.user_profile_size);
        context = getContext();
        dbHelper = DzyxDatabaseHelper.getInstance(context);
        toolbarTitle.setText("我的");
        // Clears the built-in title so only toolbarTitle shows, then makes this toolbar the action
        // bar; the cast requires the host to be an AppCompatActivity.
        toolbar.setTitle("");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
    }

    private void loadUserInfo() {
        // Starts empty so that a failed query falls through to the network branch.
        List<UserProfile> list = new ArrayList<>();
        try {
            list = dbHelper.getScheduleDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (list.size() > 0) {
            // Only the first row is used.
            userInfo = list.get(0);
            Picasso.with(context)
                    .load(userInfo.getHeadImage())
                    .resize(avatarSize, avatarSize)
                    .centerCrop()
                    .transform(new CircleTransform())
                    .into(imgMinehead);
            textMinephone.setText(userInfo.getNickname());
            icCount = userInfo.getIcCount();
        } else {
            // No cached profile, so fetch it by the stored duid and cache the result.
            String url = Constants.BASE_URL + "mySetAction_searchMyInfo.action";
            AsyncHttpClient httpClient = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("duid", PrefUtils.getLong(context, "duid"));
            // The callbacks run after the request returns, when the views may already be unbound,
            // hence the null check before touching them.
            httpClient.post(url, params, new AsyncHttpResponseHandler() {
                @Override public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        JSONObject object = new JSONObject(new String(responseBody));
                        // Any other value of "s" is ignored; a missing key or malformed body lands
                        // in the JSONException catch.
                        if (object.getInt("s") == 1) {
                            JSONObject jsonObject = object.getJSONObject("myinfo");
                            if (imgMinehead != null && textMinephone != null) {
                                Picasso.with(context)
                                        .load(jsonObject.getString("headimg"))
                                        .resize(avatarSize, avatarSize)
                                        .centerCrop()
                                        .transform(new CircleTransform())
                                        .into(imgMinehead);
                                textMinephone.setText(jsonObject.getString("nickname"));
                            }
                            // icCount and the cached profile are set even when the views are gone,
                            // so a later load reads the profile from the database.
                            icCount = jsonObject.getInt("iccount");
                            userInfo = new UserProfile(PrefUtils.getLong(context, "duid"),
                                    jsonObject.getString("nickname"),
                                    jsonObject.getString("headimg"),
                                    jsonObject.getString("account"), jsonObject.getInt("iccount"));
                            // ORMLite inserts the row only if none with the same id exists.
                            dbHelper.getScheduleDao().createIfNotExists(userInfo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Runs for transport errors and for non-2xx responses alike.
                    Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @OnClick({
        R.id.rel_mine_message, R.id.rel_mine_family, R.id.rel_mine_icard, R.id.rel_mine_about,
        R.id.rel_mine_setting
    }) public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rel_mine_message:
                // Ignored until a profile has loaded; the nickname passed on is the one on screen,
                // which onActivityResult may have replaced.
                if (userInfo != null) {
                    Intent intent = new Intent(getActivity(), MineMessageActivity.class);
                    intent.putExtra("headimg", userInfo.getHeadImage());
                    intent.putExtra("account", userInfo.getPhone());
                    intent.putExtra("nickname", textMinephone.getText().toString());
                    startActivityForResult(intent, 0);
                }
                break;
            case R.id.rel_mine_family:
                startActivity(new Intent(getActivity(), InviteActivity.class));
                break;
            case R.id.rel_mine_icard:
                // Example: a profile with iccount 2 opens the card list; with 0, or before any
                // profile loads, binding is started for a result.
                if (icCount > 0) {
                    //进入ic卡列表
                    startActivity(new Intent(getActivity(), IcardListActivity.class));
                } else {
                    //进入ic卡绑定
                    startActivityForResult(new Intent(getActivity(), IcardBindingActivity.class),
                            0);
                }
                break;
            case R.id.rel_mine_setting:
                startActivity(new Intent(context, MineSettingActivity.class));
                break;
            case R.id.rel_mine_about:
                startActivity(new Intent(context, MineAboutActivity.class));
                break;
        }
    }

    /**
     * fileName 含 .jpg 时重新加载用户信息，恰为 .jpg 时进入ic卡列表
     **/
    @Override public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Example: fileName "a.jpg" reloads the profile; exactly ".jpg" reloads and also opens the
        // card list; a name without ".jpg" reloads nothing. loadUserInfo prefers a cached row, so
        // when one exists the header is redrawn from the database.
        if (resultCode == this.requestCode) {
            String fileName = intent.getStringExtra("fileName");
            if (fileName.contains(".jpg")) {
                loadUserInfo();
                if (fileName.equals(".jpg")) {
                    startActivity(new Intent(context, IcardListActivity.class));
                }
            }
            // Applied only when the result carries a nickname (the binding screen sends none).
            String nickname = intent.getStringExtra("nickname");
            if (nickname != null) {
                textMinephone.setText(nickname);
            }
        }
    }

    @Override protected void loadData() {
        // Besides onActivityResult, this is the only caller of loadUserInfo.
        loadUserInfo();
    }
}
