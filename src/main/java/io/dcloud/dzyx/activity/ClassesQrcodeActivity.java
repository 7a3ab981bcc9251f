/*
 * Shows a class's QR code page. onCreate inflates the layout, binds views and registers the
 * activity in the shared activity stack. initViews then fills the header from the intent extras
 * "clogo" and "name" and draws a QR code built from the extras "cname" and "classid", with the app
 * icon in its centre. The share and save buttons both render the on-screen relClassesCode
 * container to a bitmap. Share hands it to a share panel limited to SHARE_MEDIA.QQ and
 * SHARE_MEDIA.WEIXIN; save writes it to the external storage root. Share outcomes return through
 * onActivityResult, which passes them on to the share API, and shareListener reacts only to
 * errors.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CircleTransform;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.PrefUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 班级二维码详情页面
 */

public class ClassesQrcodeActivity extends AppCompatActivity {

  @BindView(R.id.toolbar_title) TextView toolbarTitle;
  @BindView(R.id.toolbar) Toolbar toolbar;
  @BindView(R.id.img_classes_qrcode) ImageView imgClassesQrcode;
  @BindView(R.id.img_classes_head) ImageView imgClassesHead;
  @BindView(R.id.text_classes_name) TextView textClassesName;
  @BindView(R.id.rel_classes_code) RelativeLayout relClassesCode;

  /**
   * Application context set in onCreate. Toasts, preferences and shareListener use it, so it must
   * be set before any click is handled.
   */
  private Context appContext;// 上下文

  /**
   * Pixel size read from R.dimen.user_profile_size in initViews, before the logo is loaded as a
   * square of that size.
   */
  private int headSize;// 头像尺寸

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_classes_qrcode);
    ButterKnife.bind(this);
    appContext = getApplicationContext();

    ActivityStack.getInstance().addActivity("ClassesQrcode", this);

    initViews();
  }

  /**
   * 初始化数据
   */
  private void initViews() {
    headSize = getResources().getDimensionPixelSize(R.dimen.user_profile_size);

    toolbar.setTitle("");
    toolbarTitle.setText("班级二维码");
    setSupportActionBar(toolbar);

    // The back layout is inflated without a parent only so it can be captured as a drawable for
    // the navigation icon; it is never added to the view hierarchy.
    View linLeft = getLayoutInflater().inflate(R.layout.button_back, null);
    LinearLayout llLeft = (LinearLayout) linLeft.findViewById(R.id.lin_back);

    // 设置返回键
    toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(llLeft, this));
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });

    // Picasso loads in the background: it resizes to a headSize square, centre-crops, then rounds
    // the image with CircleTransform before setting it on imgClassesHead.
    Picasso.with(this)
        .load(getIntent().getStringExtra("clogo"))
        .resize(headSize, headSize)// 指定长宽
        .centerCrop()
        .transform(new CircleTransform())
        .into(imgClassesHead);
    textClassesName.setText(getIntent().getStringExtra("name"));

    Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);

    // 300 dp converted to pixels for the current screen density; for example, at density 3.0 this
    // gives 900 px. The QR bitmap is a square of that size.
    int codeSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 300.0,
        getResources().getDisplayMetrics());

    // 生成中间带图标的班级二维码
    Bitmap qrcodeBitmap = com.xys.libzxing.zxing.encoding.EncodingUtils.createQRCode(
        "http://app.example/?teacher="
            + getIntent().getStringExtra("cname")
            + "&classID="
            + getIntent().getStringExtra("classid"), codeSize, codeSize, logoBitmap);
    imgClassesQrcode.setImageBitmap(qrcodeBitmap);
  }

  @Override protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  @Override protected void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
  }

  /**
   * A single handler for both buttons, chosen by view id; the binding calls it for button_share
   * and button_ascertain.
   */
  @OnClick({ R.id.button_share, R.id.button_ascertain })
  public void onViewClicked(View v) {
    // 点击分享
    switch (v.getId()) {
      case R.id.button_share:
        // Building the drawing cache renders relClassesCode with the QR image, head and name
        // inside it, so the shared picture matches what is on screen.
        relClassesCode.setDrawingCacheEnabled(true);
        relClassesCode.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(relClassesCode.getDrawingCache());
        // The bitmap is wrapped as share media and the panel opens with only the two listed
        // targets. The outcome reaches shareListener after onActivityResult passes it on.
        UMImage image = new UMImage(appContext, bitmap);
        new ShareAction(this).withMedia(image)
            .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN)
            .setCallback(shareListener)
            .open();
        break;
      // 另存为图片
      case R.id.button_ascertain:
        relClassesCode.setDrawingCacheEnabled(true);
        relClassesCode.buildDrawingCache();
        Bitmap fileBitmap = Bitmap.createBitmap(relClassesCode.getDrawingCache());
        // The cache is disabled once the bitmap has been taken. destroyDrawingCache below releases
        // it after the save attempt, whether or not the save succeeded.
        relClassesCode.setDrawingCacheEnabled(false);

        try {
          // When storage is not mounted, the thrown exception goes to the catch below. Nothing is
          // saved and the user is told the save failed.
          if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 获取sd卡根路径
            File filePath = Environment.getExternalStorageDirectory();
            Log.e("ssh", filePath.toString());
            // 在sd卡根目录下创建jpg文件
            File saveJpg = new File(filePath, PrefUtils.getString(appContext, "phone")
                + CommonUtils.getTimestamp()
                + ".jpg");
            FileOutputStream fos = new FileOutputStream(saveJpg);

            // 第一参数是图片格式，第二参数是图片质量，第三参数是输出流
            fileBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            Toast.makeText(appContext, "文件保存至" + saveJpg, Toast.LENGTH_SHORT).show();
            fos.flush();
            fos.close();
          } else {
            throw new Exception("创建文件失败!");
          }
        } catch (Exception e) {
          e.printStackTrace();
          Toast.makeText(appContext, "保存失败", Toast.LENGTH_SHORT).show();
        }

        relClassesCode.destroyDrawingCache();
        break;
    }
  }

  /**
   * Only onError reacts, by toasting the error message; start, success and cancel do nothing.
   */
  private UMShareListener shareListener = new UMShareListener() {
    @Override public void onStart(SHARE_MEDIA platform) {

    }

    @Override public void onResult(SHARE_MEDIA platform) {

    }

    @Override public void onError(SHARE_MEDIA platform, Throwable t) {
      Toast.makeText(appContext, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override public void onCancel(SHARE_MEDIA platform) {

    }
  };

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Passing the result on lets the share API deliver the outcome of a share that went through
    // another app to shareListener.
    UMShareAPI.get(appContext).onActivityResult(requestCode, resultCode, data);
  }
}
