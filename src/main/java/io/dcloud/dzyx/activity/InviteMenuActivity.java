/*
 * Menu of ways to invite someone to a class: from the phone's contacts, by sharing a web link to
 * QQ or WeChat through the Umeng share SDK, or through a QR code page. Class data (theName,
 * classid, cname, clogo, dcid) arrives as extras on the starting intent and is passed on to the
 * link or the next screen. The contacts path first checks the READ_CONTACTS runtime permission,
 * then on MIUI whether the app op is blocked, and only then opens InvitePhoneActivity. A
 * permission request loops back into the same check, and most paths end by finishing the menu.
 */
package io.dcloud.dzyx.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.application.MyApplication;
import io.dcloud.dzyx.util.ActivityStack;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;

public class InviteMenuActivity extends AppCompatActivity {

  @BindView(R.id.rel_invite_phone)
  RelativeLayout relInvitePhone;

  /**
   * Build.prop property keys; the presence of any one of the three marks the device as MIUI in
   * isMiui.
   */
  private static final String MIUI_VERSION_CODE_PROP = "ro.miui.ui.version.code";
  private static final String MIUI_VERSION_NAME_PROP = "ro.miui.ui.version.name";
  private static final String MIUI_STORAGE_PROP = "ro.miui.internal.storage";
  /**
   * Key under which isMiui caches its answer in the app settings, as "1" for MIUI and "2"
   * otherwise.
   */
  private static final String MIUI_PREF_KEY = "miui";
  public static final String TAG = InviteMenuActivity.class.getName();
  private Context context;
  /**
   * Shared by both share actions: a completed share closes the menu, while an error only shows a
   * toast and leaves it open.
   */
  private UMShareListener shareListener = new UMShareListener() {
    @Override
    public void onStart(SHARE_MEDIA share_media) {
      Log.e("onStart---", share_media.toString());
    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {
      finish();
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
      Toast.makeText(context, "失败" + throwable.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
      Log.e("onCancel---", share_media.toString());
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_invite_menu);
    ButterKnife.bind(this);
    context = this.getApplicationContext();
    ActivityStack.getInstance().addActivity("InviteMenu", this);

    // The contacts entry is made visible on every creation.
    relInvitePhone.setVisibility(View.VISIBLE);
  }

  @OnClick({R.id.rel_invite_phone, R.id.rel_invite_share, R.id.rel_invite_weixin, R.id.rel_invite_code, R.id.button_release, R.id.rel_invite})
  public void onViewClicked(View view) {
    switch (view.getId()) {
      // 从通讯录邀请
      case R.id.rel_invite_phone:
        checkContactsPermissionAndInvite();
        break;
      // 分享邀请
      case R.id.rel_invite_share:
        String urlSrc = null;
        try {
          // The teacher name is URL-encoded as UTF-8, a charset every Java runtime supports, so
          // the catch is not reached in practice; the class id is appended as given.
          urlSrc = "http://appdownload.example/?teacher="+URLEncoder.encode(getIntent().getStringExtra("theName"),"utf-8")+"&classID="+getIntent().getStringExtra("classid");
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        UMImage image = new UMImage(context, bmp);
        // The link card carries the app icon as thumbnail and a description built from the teacher
        // and class names.
        UMWeb web = new UMWeb(urlSrc);
        web.setTitle("我爱我班");
        web.setThumb(image);//分享的LOGO
        web.setDescription(getIntent().getStringExtra("theName")+"邀请你加入"+getIntent().getStringExtra("cname")+"班");//分享的内容
        // Sharing goes to QQ; shareListener handles the outcome, and onActivityResult forwards the
        // returned data to the share SDK.
        new ShareAction(InviteMenuActivity.this).setPlatform(SHARE_MEDIA.QQ)
            .withMedia(web)
            .setCallback(shareListener)
            .share();
        break;
      // 微信邀请
      case R.id.rel_invite_weixin:

        String urlWeixin = null;
        try {
          urlWeixin = "http://appdownload.example/?teacher="+URLEncoder.encode(getIntent().getStringExtra("theName"),"utf-8")+"&classID="+getIntent().getStringExtra("classid");
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
        Bitmap bmp_weixin = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        UMImage image_weixin = new UMImage(context, bmp_weixin);
        UMWeb web_weixin = new UMWeb(urlWeixin);
        web_weixin.setTitle("我爱我班");
        web_weixin.setThumb(image_weixin);//分享的LOGO
        web_weixin.setDescription(getIntent().getStringExtra("theName")+"邀请你加入"+getIntent().getStringExtra("cname")+"班");//分享的内容
        // Same card as the QQ branch, differing only in the target platform.
        new ShareAction(InviteMenuActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
            .withMedia(web_weixin)
            .setCallback(shareListener)
            .share();
        break;
      // 二维码邀请
      case R.id.rel_invite_code:
        Intent intent = new Intent(context, ClassesQrcodeActivity.class);
        // The extras are remapped for the QR code screen: cname is passed on as name and theName
        // as cname.
        intent.putExtra("classid", getIntent().getStringExtra("classid"));
        intent.putExtra("clogo", getIntent().getStringExtra("clogo"));
        intent.putExtra("name", getIntent().getStringExtra("cname"));
        intent.putExtra("cname", getIntent().getStringExtra("theName"));
        startActivity(intent);
        // The menu closes right after starting the next screen, so back does not return to it.
        finish();
        break;
      // 返回
      case R.id.button_release:
        finish();
        break;
      // 隐藏
      case R.id.rel_invite:
        finish();
        break;
    }
  }


  /**
   * 检查读联系人权限，以及权限是否被拒绝
   */
  @SuppressLint("NewApi")
  private void checkContactsPermissionAndInvite() {
    // 先检查是否已经授予
    if (!hasAllPermissions(new String[] { Manifest.permission.READ_CONTACTS })) {
      // Requesting with code 0 ties the answer to case 0 of onRequestPermissionsResult, which
      // calls this method again.
      Log.e(TAG, "READ permission IS NOT granted...");
      // 没有授权，编写申请权限代码
      ActivityCompat.requestPermissions(InviteMenuActivity.this,  new String[]{Manifest.permission.READ_CONTACTS}, 0);
    } else if (isAppOpAllowed(context,"android:read_contacts")) {
      Log.e(TAG, "READ permission is granted...");
      openInvitePhone();
    } else {
      // 小米手机上权限被拦截，跳转到权限设置界面
      Toast.makeText(context,"去设置界面打开权限",Toast.LENGTH_SHORT).show();
      // The MIUI permission editor may not exist on a device, so a failure to start it is caught
      // and only logged.
      Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
      intent.setComponent(new ComponentName("com.miui.securitycenter",
              "com.miui.permcenter.permissions.AppPermissionsEditorActivity"));
      intent.putExtra("extra_pkgname", getPackageName());
      try {
        startActivity(intent);
      }catch (Exception e){
        e.printStackTrace();
      }
    }
  }

  /**
   * Returns false at the first permission not granted; an empty array returns true.
   */
  private boolean hasAllPermissions(String[] permissions) {
    for (String permission : permissions) {
      if (ContextCompat.checkSelfPermission(
              InviteMenuActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

  /**
   * 检查指定的AppOps操作是否被允许，只在小米手机上检查
   */
  public static boolean isAppOpAllowed(Context context, String op) {
    // Returns false only when the device is MIUI, the API level is at least 19 and the op mode is
    // MODE_IGNORED; any other mode, an older API, a non-MIUI device or any exception counts as
    // allowed.
    try {
      if (isMiui() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        AppOpsManager aom = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Called outside a binder transaction, Binder.getCallingUid returns this process's own
        // uid, so the app's own op is checked.
        if (aom.checkOp(op, Binder.getCallingUid(), context.getPackageName()) == AppOpsManager.MODE_IGNORED) {
          return false;
        }
      }
    } catch (Exception e) {
      ( e).printStackTrace();
    }
    return true;
  }

  /**
   * 是否是小米手机
   */
  public static boolean isMiui() {
    // A cached "1" or "2" returns at once; no value or any other value falls through to reading
    // build.prop.
    String cache = MyApplication.getSettings().getString(MIUI_PREF_KEY, null);
    if (cache != null) {
      if ("1".equals(cache))
        return true;
      else if ("2".equals(cache))
        return false;
    }
    Properties prop = new Properties();
    FileInputStream fis = null;
    try {
      // Reading the system build.prop can fail; false is then returned without caching, so the
      // next call tries again.
      fis = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
      prop.load(fis);
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    boolean isMiui = prop.getProperty(MIUI_VERSION_CODE_PROP, null) != null || prop
            .getProperty(MIUI_VERSION_NAME_PROP, null) != null || prop.getProperty(
            MIUI_STORAGE_PROP, null) != null;
    SharedPreferences.Editor edit = MyApplication.getSettings().edit();
    edit.putString(MIUI_PREF_KEY, isMiui ? "1" : "2");
    // commit is retried until it reports success, so the answer is stored before returning; each
    // attempt blocks the calling thread.
    while (!edit.commit()) {
    }
    return isMiui;
  }


  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    Log.e(TAG, "requestCode=" + requestCode + "; --->" + permissions.toString() + "; grantResult=" + grantResults.toString());
    switch (requestCode) {
      case 0:
        // An empty grantResults array leaves hasAllGranted true, so the check runs again.
        boolean hasAllGranted = true;
        for (int grantResult : grantResults) {
          if (grantResult != PackageManager.PERMISSION_GRANTED) {
            hasAllGranted = false;
            break;
          }
        }

        if (hasAllGranted) {
          // Rerunning the check instead of opening the invite directly makes the MIUI app op test
          // run after the grant.
          checkContactsPermissionAndInvite();
        } else {
          Toast.makeText(context,"权限被拒绝无法获得通讯录信息",Toast.LENGTH_SHORT).show();
        }
        break;
    }
  }

  /**
   * open invite phone activity
   */
  private void openInvitePhone() {
    Intent intent = new Intent(context, InvitePhoneActivity.class);
    // dcid defaults to 0 when the starting intent has none.
    intent.putExtra("dcid", getIntent().getLongExtra("dcid", 0L));
    startActivity(intent);
    finish();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The share SDK gets its results through this activity's onActivityResult, so every result is
    // forwarded to it.
    UMShareAPI.get(context).onActivityResult(requestCode, resultCode, data);
  }

}
