/*
 * Lets a new user pick an avatar and then moves on to the nickname screen, passing along the phone
 * and password it received plus the chosen file's path and name. Tapping the avatar runs
 * pickAvatar, which first asks for storage and camera permissions. Where isMiui holds, it then
 * checks the camera op and may send the user to a permission settings screen; otherwise it opens a
 * single-photo picker. The picked photo goes to a clipping screen, whose result sets the avatar
 * image and enables the continue button only when a non-empty path comes back.
 */
package io.dcloud.dzyx.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.lidong.photopicker.SelectModel;
import com.lidong.photopicker.intent.PhotoPickerIntent;
import com.umeng.analytics.MobclickAgent;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.application.MyApplication;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CircleTransform;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

public class LoginHeadActivity extends AppCompatActivity {
    public static final String TAG = LoginHeadActivity.class.getName();

    private Context appContext;

    /**
     * phone and password come from the previous screen; filePath and fileName stay null until the
     * clipping screen returns, and are forwarded to the nickname screen as extras.
     */
    private String phone, password, filePath, fileName;

    /**
     * Request code for the photo picker; the clipping screen uses the literal 3, and
     * onActivityResult tells the two apart by these values.
     */
    private static final int PICK_AVATAR_REQUEST_CODE = 10;

    /**
     * Avatar edge in pixels, used to resize the loaded image into a square before the circle crop.
     */
    private int avatarSize;

    @BindView(R.id.img_head)
    ImageView imgHead;
    @BindView(R.id.button_login)
    Button buttonLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_head);
        ButterKnife.bind(this);

        appContext = getApplicationContext();
        ActivityStack.getInstance().addActivity("LoginHead",LoginHeadActivity.this);
        // Must follow ButterKnife.bind, whose click listener makes the button clickable; it stays
        // off until an avatar comes back.
        buttonLogin.setClickable(false);
        avatarSize = getResources().getDimensionPixelSize(R.dimen.user_profile_avatar_size);

        phone = getIntent().getStringExtra("phone");
        password = getIntent().getStringExtra("password");
    }

    @OnClick({R.id.lin_back, R.id.img_head, R.id.button_login})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.lin_back:

                finish();
                break;

            case R.id.img_head:

                // 选择头像
                pickAvatar();

                break;

            case R.id.button_login:

                // The button is made clickable only in onActivityResult, when a non-empty filePath
                // arrives from the clipping screen.
                Intent loginNicknameIntent = new Intent(appContext,LoginNicknameActivity.class);
                loginNicknameIntent.putExtra("phone",phone);
                loginNicknameIntent.putExtra("password", password);
                loginNicknameIntent.putExtra("file",filePath);
                loginNicknameIntent.putExtra("fileName",fileName);
                startActivity(loginNicknameIntent);
                break;
        }
    }

    @SuppressLint("NewApi")
    private void pickAvatar() {


        // Both permissions must be granted; if either is missing, both are requested with code 0,
        // whose answer comes back in onRequestPermissionsResult.
        if (!hasPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA})) {
            Log.e(TAG, "READ permission IS NOT granted...");
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA}, 0);

        } else if(!isOpAllowed(appContext,"android:camera")){
            // Reached when the permissions are granted but isOpAllowed reports the camera op as
            // ignored. The settings intent targets an explicit component, and if it cannot be
            // started the exception is only printed, leaving the user with the toast.
            Toast.makeText(appContext,"去设置界面打开权限",Toast.LENGTH_SHORT).show();
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity"));
            intent.putExtra("extra_pkgname", getPackageName());
            try {
                startActivity(intent);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            // Permissions are granted and the camera op is not ignored, so the picker opens in
            // single-select mode with the camera entry shown and preview and video selection
            // turned off.
            Log.e(TAG, "READ permission is granted...");

            PhotoPickerIntent intentPhoto = new PhotoPickerIntent(appContext);
            intentPhoto.setSelectModel(SelectModel.SINGLE);
            intentPhoto.setShowCarema(true);

            Bundle bundle = new Bundle();
            bundle.putBoolean("isPreview",false);
            bundle.putBoolean("isSelectVideo",false);
            intentPhoto.putExtras(bundle);
            startActivityForResult(intentPhoto, PICK_AVATAR_REQUEST_CODE);
        }
    }

    // 仅在 MIUI 上检查该操作是否被忽略
    public static boolean isOpAllowed(Context context, String op) {
        // Returns false only when isMiui holds, the API level is at least KITKAT and checkOp
        // answers MODE_IGNORED; any other mode, any other device and any exception all yield true.
        try {
            if(isMiui() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                int result =((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).checkOp(op,Binder.getCallingUid(), context.getPackageName());

                if(result== AppOpsManager.MODE_ALLOWED)
                {  //允许
                     return true;
                }
                else if(result== AppOpsManager.MODE_IGNORED)
                { //拒绝
                    return  false;
                }
            }
            return  true;

        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }


    }

    /**
     * Answers from the cached "miui" setting when it holds "1" (true) or "2" (false); any other or
     * missing value falls through to reading build.prop under the system root directory.
     */
    public static boolean isMiui() {
        // ~ Try load settings
        String isMiui = MyApplication.getSettings().getString(MIUI_PREF_KEY, null);
        if (isMiui != null) {
            if ("1".equals(isMiui)) {
                return true;
            } else if ("2".equals(isMiui)) {
                return false;
            }
        }
        Properties buildProperties = new Properties();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            buildProperties.load(fis);
        } catch (IOException e) {
            e.printStackTrace();
            // If build.prop cannot be read, the answer is false and nothing is cached, so the file
            // is tried again on the next call.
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

        // Any one of the three properties being present counts as a match, and the result is
        // cached as "1" or "2".
        boolean isMiuiResult = buildProperties.getProperty(MIUI_UI_VERSION_CODE_KEY, null) != null ||
                buildProperties.getProperty(MIUI_UI_VERSION_NAME_KEY, null) != null ||
                buildProperties.getProperty(MIUI_STORAGE_KEY, null) != null;
        SharedPreferences.Editor editor = MyApplication.getSettings().edit();
        editor.putString(MIUI_PREF_KEY, isMiuiResult ? "1" : "2");
        boolean result = editor.commit();
        // commit is retried once if it fails. The answer is returned either way, and an uncached
        // answer is worked out again on the next call.
        if (!result) {
            editor.commit();
        }
        return isMiuiResult;
    }

    private static final String MIUI_UI_VERSION_CODE_KEY = "ro.miui.ui.version.code";
    private static final String MIUI_UI_VERSION_NAME_KEY = "ro.miui.ui.version.name";
    private static final String MIUI_STORAGE_KEY = "ro.miui.internal.storage";
    private static final String MIUI_PREF_KEY = "miui";

    /**
     * Stops at the first permission not granted; an empty array returns true.
     */
    private boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e(TAG, "requestCode=" + requestCode + "; --->" + permissions.toString() + "; grantResult=" + grantResults.toString());
        switch (requestCode) {
            case 0:
                // Only request code 0, from pickAvatar, is handled. If grantResults is empty,
                // allResult stays true and pickAvatar runs again, and pickAvatar re-checks the
                // permissions itself.
                boolean allResult = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allResult = false;
                        break;
                    }
                }
                //判断申请结果，进行相应操作
                if (allResult == true) {
                    pickAvatar();
                } else {
                    Toast.makeText(appContext, "权限被拒绝无法选择头像", Toast.LENGTH_SHORT).show();
                }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 相册页面选择了一张图片
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == PICK_AVATAR_REQUEST_CODE) {
                // The picker returns paths under select_result, and in single-select mode the
                // first entry is the chosen photo. It is handed, with the phone, to the clipping
                // screen under request code 3.
                ArrayList<String> photos = data.getStringArrayListExtra("select_result");
                // 剪裁图片
                Intent intent = new Intent(appContext, ClippingPageActivity.class);
                intent.putExtra("type","selectPicture");
                intent.putExtra("path", photos.get(0));
                intent.putExtra("phone",phone);
                startActivityForResult(intent, 3);
            }

            // Checked as a separate if, not else-if, since the two request codes never coincide;
            // the clipping screen returns the saved avatar's path in result and its name in
            // fileName.
            if (requestCode == 3) {

                // 从剪裁图片页面传回一张头像
                filePath = data.getStringExtra("result");
                fileName = data.getStringExtra("fileName");

                // A null path skips the image load, so the view keeps whatever it showed before,
                // while the branch below disables the button.
                if (null != filePath) {
                    Picasso.with(this)
                            .load(new File(filePath)).resize(avatarSize, avatarSize).centerCrop().transform(new CircleTransform()).into(imgHead);
                }

                Resources resources = getResources();
                // Both null and empty paths disable the button; an empty string gets past the load
                // check above but not this one.
                if(null != filePath && !"".equals(filePath)){
                    Drawable blueBtnDrawable = resources.getDrawable(R.drawable.semi_round_backgroud);
                    buttonLogin.setBackground(blueBtnDrawable);
                    buttonLogin.setTextColor(resources.getColor(R.color.white));
                    buttonLogin.setClickable(true);
                }else{
                    // 设置登录按钮为灰色
                    Drawable grayBtnDrawable = resources.getDrawable(R.drawable.semi_round_gray);
                    buttonLogin.setBackground(grayBtnDrawable);
                    buttonLogin.setTextColor(resources.getColor(R.color.font_gray));
                    buttonLogin.setClickable(false);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The analytics hooks are called from the matching lifecycle methods, each after the super
        // call.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
