/*
 * Profile screen. It shows the avatar, nickname and phone passed in by the caller, and lets the
 * user change the nickname through UpdateNicknameActivity or the avatar through a chain of
 * permission check, photo picker and ClippingPageActivity. Each child screen is started with
 * startActivityForResult and resumed in onActivityResult by request code. The chain ends in
 * uploadAvatar(), which posts the clipped file and, on status 1, updates the local mineMessage
 * table, the preferences and the shown image. Both the toolbar arrow and the system back key go
 * through backToMine(), which returns nickname and fileName with result code 11.
 */
package io.dcloud.dzyx.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lidong.photopicker.SelectModel;
import com.lidong.photopicker.intent.PhotoPickerIntent;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.db.DzyxDatabaseHelper;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CircleTransform;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.Constants;
import io.dcloud.dzyx.util.PrefUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息：显示头像、昵称、手机号，可修改昵称（UpdateNicknameActivity）和头像（相册选图、剪裁后上传）。
 * 返回时以结果码 11 把 fileName（换了头像时为头像文件名，否则为空串）和 nickname 交给 MineFragment。
 */
public class MineMessageActivity extends AppCompatActivity {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.img_head)
    ImageView imgHead;
    @BindView(R.id.text_name)
    TextView textName;
    @BindView(R.id.text_phone)
    TextView textPhone;

    /**
     * Application context; every toast, intent and Picasso load here uses it.
     */
    private Context context;
    private String account, nickname;
    /**
     * 新头像文件名，没换头像时为空串
     */
    private String fileName = "";
    /**
     * Pixel size from user_profile_size. The initial URL load and the load after an upload both
     * resize to this square before cropping to a circle.
     */
    private int avatarSize;

    /**
     * MineFragment 接收的结果码
     */
    private int resultCode = 11;
    /**
     * UpdateNicknameActivity 修改成功的结果码，新昵称在 name 中
     */
    private int nicknameCode = 20;
    /**
     * Request codes for the three child screens, which onActivityResult uses to tell their results
     * apart; the permission request uses 0 separately.
     */
    private static final int PICK_AVATAR_REQUEST_CODE = 10;
    private static final int CLIP_REQUEST_CODE = 3;
    private static final int NICKNAME_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_message);
        ButterKnife.bind(this);
        context = getApplicationContext();
        ActivityStack.getInstance().addActivity("MineMessage", this);
        // Read once here because initView() and uploadAvatar() both need it.
        avatarSize = getResources().getDimensionPixelSize(R.dimen.user_profile_size);

        account = getIntent().getStringExtra("account");
        nickname = getIntent().getStringExtra("nickname");
        String headimg = getIntent().getStringExtra("headimg");
        initView(headimg);
    }

    /**
     * headimg is the avatar URL from the caller; when it is null or empty, the image from the
     * layout stays.
     */
    private void initView(String headimg) {
        toolbar.setTitle("");
        toolbarTitle.setText("个人信息");
        setSupportActionBar(toolbar);

        // The back button layout is inflated on its own and rendered to a drawable so it can serve
        // as the toolbar navigation icon.
        LinearLayout back = (LinearLayout) getLayoutInflater().inflate(R.layout.button_back, null).findViewById(R.id.lin_back);
        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(back, MineMessageActivity.this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToMine();
            }
        });

        if (headimg != null && !"".equals(headimg)) {
            Picasso.with(context)
                    .load(headimg)
                    .resize(avatarSize, avatarSize)
                    .centerCrop()
                    .transform(new CircleTransform())
                    .into(imgHead);
        }
        textName.setText(nickname);
        textPhone.setText(account);
    }

    /**
     * 监听系统标准返回键
     */
    @Override
    public void onBackPressed() {
        // Replaces the default finish so the system back key also returns the result.
        backToMine();
    }

    /**
     * 带着结果返回我的页面
     */
    private void backToMine() {
        // fileName is "" unless an upload succeeded, so the caller can tell whether the avatar
        // changed; nickname is the latest value, whether or not it changed.
        Intent intent = new Intent();
        intent.putExtra("fileName", fileName);
        intent.putExtra("nickname", nickname);
        setResult(resultCode, intent);
        finish();
    }

    @OnClick({R.id.rel_mine_head, R.id.rel_mine_nickname})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rel_mine_head:        //修改头像
                pickAvatar();
                break;
            case R.id.rel_mine_nickname:    //修改昵称
                Intent intent = new Intent(context, UpdateNicknameActivity.class);
                intent.putExtra("nickname", nickname);
                // The reply is handled in onActivityResult under NICKNAME_REQUEST_CODE.
                startActivityForResult(intent, NICKNAME_REQUEST_CODE);
                break;
        }
    }

    private void pickAvatar() {
        // If either permission is missing, both are requested together with code 0 and this method
        // returns; onRequestPermissionsResult calls it again once all are granted.
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, 0);
                return;
            }
        }
        PhotoPickerIntent intentPhoto = new PhotoPickerIntent(context);
        intentPhoto.setSelectModel(SelectModel.SINGLE);
        // Single selection with a camera entry, no preview and no video; the chosen paths come
        // back in the "select_result" list.
        intentPhoto.setShowCarema(true);

        Bundle bundle = new Bundle();
        bundle.putBoolean("isPreview", false);
        bundle.putBoolean("isSelectVideo", false);
        intentPhoto.putExtras(bundle);
        startActivityForResult(intentPhoto, PICK_AVATAR_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 0 is handled. Any denied entry ends with a toast, so the picker opens only
        // when every requested permission is granted. An empty result array falls through to
        // pickAvatar(), which checks the permissions again.
        if (requestCode == 0) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, "权限被拒绝无法选择头像", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            pickAvatar();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Here resultCode is the parameter, not the field of the same name. A 20 from
        // UpdateNicknameActivity takes this branch, while the picker and the clipping screen must
        // return RESULT_OK.
        if (requestCode == NICKNAME_REQUEST_CODE && resultCode == nicknameCode && data != null) {
            // 昵称已由 UpdateNicknameActivity 提交并写入本地
            nickname = data.getStringExtra("name");
            textName.setText(nickname);
            PrefUtils.putString2(context, "nickName", nickname);
        } else if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == PICK_AVATAR_REQUEST_CODE) {
                // 剪裁图片
                ArrayList<String> photos = data.getStringArrayListExtra("select_result");
                if (photos != null && photos.size() > 0) {
                    Intent intent = new Intent(context, ClippingPageActivity.class);
                    intent.putExtra("type", "selectPicture");
                    intent.putExtra("path", photos.get(0));
                    intent.putExtra("phone", account);
                    // The clipping screen gets the phone as "phone" and returns "result" and
                    // "fileName", which are passed to uploadAvatar() as path and name.
                    startActivityForResult(intent, CLIP_REQUEST_CODE);
                }
            } else if (requestCode == CLIP_REQUEST_CODE && data.getStringExtra("result") != null) {
                // 剪裁完成，上传头像
                uploadAvatar(data.getStringExtra("result"), data.getStringExtra("fileName"));
            }
        }
    }

    /**
     * 上传新头像，成功后更新本地用户信息
     */
    private void uploadAvatar(final String filePath, final String picName) {
        // The server identifies the user by the duid stored in preferences, not by the phone
        // number.
        String url = Constants.BASE_URL + "mySetAction_updateHeadimg.action";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("duid", PrefUtils.getLong(context, "duid"));
        try {
            // The file is opened while the request is built, so a missing clipped file fails here
            // and nothing is sent.
            params.put("file", new File(filePath), "image/jpeg", picName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(context, "头像上传失败", Toast.LENGTH_SHORT).show();
            return;
        }
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    // Only status 1 counts as success; any other value, or a body that cannot be
                    // parsed, shows the upload failure toast.
                    if (jsonObject.getInt("s") == 1) {
                        String headimg = jsonObject.getString("headimg");
                        // 更新本地缓存的用户信息，我的页面重新加载时读取
                        try {
                            // Raw update of the cached profile row keyed by duid. A database error
                            // is only logged, and the preference and display updates still run.
                            DzyxDatabaseHelper.getInstance(context).getScheduleDao().updateRaw("update mineMessage set headimg = ? where duid = ?",
                                    headimg, String.valueOf(PrefUtils.getLong(context, "duid")));
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        PrefUtils.putString2(context, "headimg", headimg);
                        // Set only after the server accepted the upload, so backToMine() reports a
                        // changed avatar only in that case.
                        fileName = picName;
                        // Shows the local clipped file instead of the returned URL, with the same
                        // resize and circle crop as initView().
                        Picasso.with(context)
                                .load(new File(filePath))
                                .resize(avatarSize, avatarSize)
                                .centerCrop()
                                .transform(new CircleTransform())
                                .into(imgHead);
                        Toast.makeText(context, "头像修改成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "头像上传失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "头像上传失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Nothing local changes on failure, so fileName keeps its previous value.
                Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
