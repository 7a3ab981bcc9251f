/*
 * Collects a class name, the creator's name in the class and an optional cropped logo, then posts
 * them to create the class. Choosing a logo runs the photo picker and then ClippingPageActivity,
 * which leaves the cropped path in logoPath. On success, the server's new class is kept in myClass
 * and passed to CreateClassesMsgActivity. When that screen returns, this one finishes with result
 * code 1. The confirm button is disabled while a request is pending. It is re-enabled when the
 * server refuses, the reply cannot be parsed or the network fails.
 */
package io.dcloud.dzyx.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CircleTransform;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.Constants;
import io.dcloud.dzyx.util.PrefUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建班级界面：班级名称、创建者在班级中的名称和班级头像。
 * 创建成功后打开 CreateClassesMsgActivity，返回后以结果码 1 让班级列表重新加载。
 */
public class CreateClassesActivity extends AppCompatActivity {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.img_head)
    ImageView imgHead;
    @BindView(R.id.edit_classes_name)
    EditText editClassesName;
    @BindView(R.id.edit_founder_name)
    EditText editFounderName;
    @BindView(R.id.button_ascertain)
    Button buttonAscertain;

    private Context context;
    private int avatarSize;
    /**
     * This is null until a crop succeeds. It is replaced by each later crop result.
     */
    private String logoPath;        // 剪裁后的班级头像文件
    /**
     * This is non-null only after a successful create. onActivityResult uses it to recognise the
     * return from CreateClassesMsgActivity.
     */
    private JSONObject myClass;     // 服务器返回的新班级

    private static final int PICK_LOGO_REQUEST_CODE = 2;
    private static final int CLIP_LOGO_REQUEST_CODE = 3;
    private static final int CREATE_MSG_REQUEST_CODE = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classes_create);
        ButterKnife.bind(this);
        context = getApplicationContext();
        ActivityStack.getInstance().addActivity("CreateClasses", this);
        initViews();
    }

    private void initViews() {
        avatarSize = getResources().getDimensionPixelSize(R.dimen.user_profile_avatar_size);
        toolbar.setTitle("");
        toolbarTitle.setText("创建班级");
        setSupportActionBar(toolbar);
        LinearLayout backView = (LinearLayout) getLayoutInflater().inflate(R.layout.button_back, null).findViewById(R.id.lin_back);
        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(backView, this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @OnClick({R.id.img_head, R.id.button_ascertain, R.id.text_head})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_head:
            // Both the image and text_head open the same single-image picker, with no camera,
            // preview or video.
            case R.id.text_head:
                // 选择一张图片作为班级头像
                PhotoPickerIntent intent = new PhotoPickerIntent(context);
                intent.setSelectModel(SelectModel.SINGLE);
                intent.setShowCarema(false);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isPreview", false);
                bundle.putBoolean("isSelectVideo", false);
                intent.putExtras(bundle);
                startActivityForResult(intent, PICK_LOGO_REQUEST_CODE);
                break;
            case R.id.button_ascertain:
                createClass();
                break;
        }
    }

    private void createClass() {
        // Both names are trimmed, so input made only of spaces counts as empty.
        final String className = editClassesName.getText().toString().trim();
        final String founderName = editFounderName.getText().toString().trim();
        if ("".equals(className)) {
            Toast.makeText(context, "请输入班级名称", Toast.LENGTH_SHORT).show();
            return;
        }
        if ("".equals(founderName)) {
            Toast.makeText(context, "请输入您在班级中的名称", Toast.LENGTH_SHORT).show();
            return;
        }
        // 防止重复提交，失败时恢复
        buttonAscertain.setClickable(false);
        String url = Constants.BASE_URL + "classAction_insertClass.action";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("duid", PrefUtils.getLong(context, "duid"));
        params.put("cname", className);
        params.put("theName", founderName);
        // The logo is optional. It is attached only if the cropped file still exists, and an
        // attach failure is only logged while the class is still created.
        if (logoPath != null && new File(logoPath).isFile()) {
            try {
                params.put("clogo", new File(logoPath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject json = new JSONObject(new String(responseBody));
                    if (json.getInt("s") == 1) {
                        // The class object is forwarded as a JSON string together with its dcid.
                        // getLong throws if dcid is missing, and the catch then re-enables the
                        // button.
                        myClass = json.getJSONObject("myClass");
                        Toast.makeText(context, "创建成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context, CreateClassesMsgActivity.class);
                        intent.putExtra("myClass", myClass.toString());
                        intent.putExtra("dcid", myClass.getLong("dcid"));
                        // The button stays disabled after success, so the same form cannot be
                        // submitted again.
                        startActivityForResult(intent, CREATE_MSG_REQUEST_CODE);
                    } else {
                        Toast.makeText(context, "创建失败", Toast.LENGTH_SHORT).show();
                        buttonAscertain.setClickable(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    buttonAscertain.setClickable(true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                buttonAscertain.setClickable(true);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each pick leads straight into cropping, and only the first selected path is used.
        if (requestCode == PICK_LOGO_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> photos = data.getStringArrayListExtra("select_result");
            if (photos != null && photos.size() > 0) {
                // 剪裁图片
                Intent intent = new Intent(context, ClippingPageActivity.class);
                intent.putExtra("type", "selectPicture");
                intent.putExtra("path", photos.get(0));
                intent.putExtra("phone", PrefUtils.getString(context, "phone"));
                startActivityForResult(intent, CLIP_LOGO_REQUEST_CODE);
            }
        } else if (requestCode == CLIP_LOGO_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // The cropped path is kept for createClass and shown at once as a round preview.
            logoPath = data.getStringExtra("result");
            if (logoPath != null) {
                Picasso.with(this).load(new File(logoPath)).resize(avatarSize, avatarSize).centerCrop()
                        .transform(new CircleTransform()).into(imgHead);
            }
        } else if (requestCode == CREATE_MSG_REQUEST_CODE && myClass != null) {
            // 从“创建成功”页面返回：班级列表重新加载，新班级从列表中以服务器给的身份打开
            setResult(1);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng session tracking follows the activity's pause and resume.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
