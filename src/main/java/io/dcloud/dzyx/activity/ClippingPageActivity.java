/*
 * Shows a picture under a cropping frame and saves the cropped result as a small JPEG. onCreate
 * loads either the fixed camera temp file or the "path" extra, depending on the "type" extra. The
 * toolbar action takes the cropped bitmap from the frame and re-encodes it at falling JPEG quality
 * until it is under about 40 KB. It then writes the file to the picture directory and returns the
 * full path and the file name with RESULT_OK.
 */
package io.dcloud.dzyx.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.umeng.analytics.MobclickAgent;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.constant.PicturePaths;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.BitmapFileWriter;
import io.dcloud.dzyx.util.BitmapUtils;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.view.CuttingFrameView;
import io.dcloud.dzyx.view.PerfectControlImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class ClippingPageActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.targetImage)
    PerfectControlImageView targetImage;
    @BindView(R.id.cutingFrame)
    CuttingFrameView cutingFrame;

    /**
     * Bitmap sampled from the chosen file; it stays null if loading fails, and the image view is
     * then left empty.
     */
    private Bitmap sourceBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clipping_page);
        ButterKnife.bind(this);
        ActivityStack.getInstance().addActivity("ClippingPage", this);

        initToolbar();

        // The "type" extra must be present. Only "takePicture" selects userTemp.jpg, and every
        // other value reads the "path" extra.
        if (getIntent().getStringExtra("type").equals("takePicture")) {
            sourceBitmap = BitmapUtils.loadSampledBitmap(PicturePaths.PIC_DIR + "userTemp.jpg", this);
        } else {
            sourceBitmap = BitmapUtils.loadSampledBitmap(getIntent().getStringExtra("path"), this);
        }

        //将targetImage初始化
        if (sourceBitmap != null) {
            targetImage.setImageBitmap(sourceBitmap);
        }

    }

    private void initToolbar() {
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        View view = getLayoutInflater().inflate(R.layout.button_back, null);
        // Captures the whole inflated back-button layout as the navigation icon.
        Drawable icon = CommonUtils.captureViewAsDrawable(view, this);
        toolbar.setNavigationIcon(icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setOnMenuItemClickListener(menuListener);
    }

    /**
     * Assigned at construction, before onCreate, so initToolbar can attach it.
     */
    private Toolbar.OnMenuItemClickListener menuListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_edit:
                    // The crop comes from the frame view, not from sourceBitmap directly, and it
                    // is the only input to the compression below.
                    Bitmap bitmap = cutingFrame.getCroppedBitmap(ClippingPageActivity.this);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos); //质量压缩方法，把压缩后的数据存放到baos中(100表示不压缩，0表示最大压缩)
                    int options = 100;
                    // Re-encodes until the result is under 41 * 1024 = 41984 bytes, because the
                    // integer division rounds down (41983 bytes gives 40 and stops the loop), or
                    // until quality 0 has been tried.
                    // options drops only after each compress, so the first pass re-encodes at 100,
                    // then 90, 80 and so on.
                    while (baos.toByteArray().length / 1024 > 40 && options >= 0) { //判断如果图片大于40k,进行压缩
                        baos.reset();//重置baos即清空baos
                        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
                        options -= 10;//每次都减少10
                    }
                    // The final compressed bytes are decoded back, so the saved bitmap carries the
                    // quality loss chosen by the loop.
                    ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
                    bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
                    // The name is the "phone" extra plus a timestamp; if the extra is missing,
                    // string concatenation puts the text "null" in front.
                    String picName = getIntent().getStringExtra("phone") + CommonUtils.getTimestamp() + ".jpg";
                    BitmapFileWriter.saveBitmap(PicturePaths.PIC_DIR, picName, bitmap);
                    Intent intent = new Intent();
                    // "result" carries the full path and "fileName" only the name, for callers
                    // that upload or display the file.
                    intent.putExtra("result", PicturePaths.PIC_DIR + picName);
                    intent.putExtra("fileName", picName);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
            return true;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu_main supplies the action_edit item that runs the crop and save.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the Umeng analytics session; onResume below resumes it.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
