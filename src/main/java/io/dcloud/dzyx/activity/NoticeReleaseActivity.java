/*
 * Builds a notice from a title, content and an optional single image, and posts it as form data to
 * the notice insert action. The image comes from a photo picker started for a result; its first
 * returned path is stored in imagePath and shown as a preview. The toolbar's action_edit item
 * triggers the post. The releasing flag blocks a second post until either callback clears it. Any
 * reply other than s == 1 shows a failure toast and keeps the form.
 */
package io.dcloud.dzyx.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
 * 发布通知界面：标题、内容和一张图片。发布成功后以结果码 1 返回，通知列表重新加载。
 */
public class NoticeReleaseActivity extends AppCompatActivity {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.edit_notice_title)
    EditText editNoticeTitle;
    @BindView(R.id.edit_notice_content)
    EditText editNoticeContent;
    @BindView(R.id.img_choose)
    ImageView imgChoose;
    @BindView(R.id.text_choose)
    TextView textChoose;

    private Context context;
    private String imagePath;   // 选择的图片
    /**
     * Set just before the post and cleared in both callbacks. While it is true, further menu taps
     * return early.
     */
    private boolean releasing = false;
    /**
     * Matches the picker's reply in onActivityResult.
     */
    private static final int PICK_IMAGE_REQUEST_CODE = 2;
    private int releaseResultCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_release);
        ButterKnife.bind(this);
        context = getApplicationContext();
        ActivityStack.getInstance().addActivity("NoticeRelease", this);
        initViews();
    }

    private void initViews() {
        toolbar.setTitle("");
        toolbarTitle.setText("发布通知");
        setSupportActionBar(toolbar);
        LinearLayout backView = (LinearLayout) getLayoutInflater().inflate(R.layout.button_back, null).findViewById(R.id.lin_back);
        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(backView, this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // menuItemListener is a field initializer, so it is already set when the constructor
        // finishes and is non-null here.
        toolbar.setOnMenuItemClickListener(menuItemListener);
        textChoose.setText("添加图片");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses menu_class_update, and only its action_edit item is handled, as the publish
        // action.
        getMenuInflater().inflate(R.menu.menu_class_update, menu);
        return true;
    }

    private Toolbar.OnMenuItemClickListener menuItemListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_edit:
                    releaseNotice();
                    break;
            }
            // Returning true marks every item as handled, including ids other than action_edit.
            return true;
        }
    };

    // 选择一张图片
    @OnClick(R.id.img_choose)
    public void onViewClicked() {
        PhotoPickerIntent intent = new PhotoPickerIntent(context);
        // The picker allows one photo and no camera entry, and the bundle turns off preview and
        // video selection.
        intent.setSelectModel(SelectModel.SINGLE);
        intent.setShowCarema(false);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPreview", false);
        bundle.putBoolean("isSelectVideo", false);
        intent.putExtras(bundle);
        startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE);
    }

    private void releaseNotice() {
        String title = editNoticeTitle.getText().toString().trim();
        String content = editNoticeContent.getText().toString().trim();
        if ("".equals(title)) {
            Toast.makeText(context, "请输入通知标题", Toast.LENGTH_SHORT).show();
            return;
        }
        if ("".equals(content)) {
            Toast.makeText(context, "请输入通知内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // 防止重复发布
        if (releasing) {
            return;
        }
        releasing = true;
        String url = Constants.BASE_URL + "noticeAction_insertNotice.action";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // duid comes from preferences and dcid from the launching intent. A missing dcid is sent
        // as 0.
        params.put("duid", PrefUtils.getLong(context, "duid"));
        params.put("dcid", getIntent().getLongExtra("dcid", 0));
        params.put("title", title);
        params.put("content", content);
        // The image is attached only if the path still names a file; otherwise the notice is
        // posted without img. If put still throws FileNotFoundException, the notice is sent
        // without the image.
        if (imagePath != null && new File(imagePath).isFile()) {
            try {
                params.put("img", new File(imagePath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                releasing = false;
                try {
                    JSONObject json = new JSONObject(new String(responseBody));
                    if (json.getInt("s") == 1) {
                        Toast.makeText(context, "发布成功", Toast.LENGTH_SHORT).show();
                        // Only the result code is set, so the caller gets code 1 with a null data
                        // Intent.
                        setResult(releaseResultCode);
                        finish();
                    } else {
                        Toast.makeText(context, "发布失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "发布失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                releasing = false;
                Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker reply is used only for this request code with RESULT_OK and a non-null
        // intent. Cancelling keeps the earlier image.
        if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // select_result holds the chosen paths, and in SINGLE mode only the first is used. For
            // example, ["/sdcard/DCIM/a.jpg"] sets imagePath to that path.
            ArrayList<String> photos = data.getStringArrayListExtra("select_result");
            if (photos != null && photos.size() > 0) {
                imagePath = photos.get(0);
                // Picasso decodes the file off the UI thread, and fit() waits for imgChoose's size
                // before scaling and cropping to fill it.
                Picasso.with(this).load(new File(imagePath)).fit().centerCrop().into(imgChoose);
                textChoose.setText("已添加图片，点击更换");
            }
        }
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
