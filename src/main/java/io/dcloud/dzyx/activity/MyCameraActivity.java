/*
 * Lets the user produce one image or video file and returns its absolute path in the "path" extra.
 * When a camera exists, the surface callback opens it and starts the preview. The picture button
 * saves a JPEG, and the video button toggles a MediaRecorder that borrows the unlocked camera. A
 * typed path to an existing file can be returned instead. camera, recorder and recording are
 * shared state: recording blocks picture taking and drives the toggle, and teardown always stops
 * recording before releasing the camera so the recorder lets go of it first.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照/录像界面。有相机时预览并拍照或录像，否则只能填写一个已有文件的路径。
 * 图片以结果码 101、视频以结果码 102 返回，extra "path" 为文件路径。
 * extra "type" 为 0 时只允许图片。
 */
public class MyCameraActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.surface_camera)
    SurfaceView surfaceCamera;
    @BindView(R.id.lin_camera_buttons)
    LinearLayout linCameraButtons;
    @BindView(R.id.button_picture)
    Button buttonPicture;
    @BindView(R.id.button_video)
    Button buttonVideo;
    @BindView(R.id.text_hint)
    TextView textHint;
    @BindView(R.id.edit_path)
    EditText editPath;

    private Context context;
    /**
     * Non-null only between a successful surfaceCreated and releaseCamera. takePicture and
     * startRecording do nothing while it is null.
     */
    private Camera camera;
    private MediaRecorder recorder;
    private File videoFile;
    /**
     * True from a successful recorder.start() until stopRecording. It blocks takePicture and
     * decides whether the video button starts or stops.
     */
    private boolean recording = false;
    private boolean pictureOnly;
    private static final int PICTURE_RESULT_CODE = 101;
    private static final int VIDEO_RESULT_CODE = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_camera);
        ButterKnife.bind(this);
        context = getApplicationContext();
        ActivityStack.getInstance().addActivity("MyCamera", this);
        // A missing extra reads as -1, so only an explicit type 0 limits the screen to pictures.
        pictureOnly = getIntent().getIntExtra("type", -1) == 0;
        initViews();
    }

    private void initViews() {
        toolbar.setTitle("");
        toolbarTitle.setText(pictureOnly ? "拍照" : "拍照/录像");
        setSupportActionBar(toolbar);
        LinearLayout backView = (LinearLayout) getLayoutInflater().inflate(R.layout.button_back, null).findViewById(R.id.lin_back);
        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(backView, this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (pictureOnly) {
            buttonVideo.setVisibility(View.GONE);
            editPath.setHint("图片文件路径");
        }
        if (hasCamera()) {
            // The callback is added only when a camera exists, so on a device without one
            // surfaceCreated is never called and no open is tried.
            surfaceCamera.getHolder().addCallback(this);
            textHint.setText("也可以填写已有文件的路径");
        } else {
            surfaceCamera.setVisibility(View.GONE);
            linCameraButtons.setVisibility(View.GONE);
            textHint.setText("没有可用的相机，请填写已有文件的路径");
        }
    }

    private boolean hasCamera() {
        try {
            // A failure in getNumberOfCameras counts as no camera, which leaves only the path
            // field.
            return Camera.getNumberOfCameras() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() returns null when the device has no back-facing camera. The preview is
            // then skipped, and both buttons do nothing because camera stays null.
            camera = Camera.open();
            if (camera != null) {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A partly opened camera is released so that a later surfaceCreated can open it again.
            releaseCamera();
            Toast.makeText(context, "无法打开相机", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopRecording(false);
        releaseCamera();
    }

    @OnClick({R.id.button_picture, R.id.button_video, R.id.button_choose})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.button_picture:
                takePicture();
                break;
            case R.id.button_video:
                if (recording) {
                    stopRecording(true);
                } else {
                    startRecording();
                }
                break;
            case R.id.button_choose:
                chooseFile();
                break;
        }
    }

    /**
     * Falls back to internal storage when getExternalFilesDir returns null. Names take the form
     * prefix + current milliseconds + suffix, such as picture_<millis>.jpg.
     */
    private File newFile(String prefix, String suffix) {
        File dir = getExternalFilesDir(null);
        if (dir == null) {
            dir = getFilesDir();
        }
        dir.mkdirs();
        return new File(dir, prefix + System.currentTimeMillis() + suffix);
    }

    private void takePicture() {
        // Blocked while recording, because the camera is then unlocked and in use by the
        // MediaRecorder.
        if (camera == null || recording) {
            return;
        }
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                File file = newFile("picture_", ".jpg");
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    out.write(data);
                    finishWith(PICTURE_RESULT_CODE, file.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "照片保存失败", Toast.LENGTH_SHORT).show();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    private void startRecording() {
        if (camera == null) {
            return;
        }
        try {
            videoFile = newFile("video_", ".mp4");
            // MediaRecorder needs an unlocked camera before setCamera, and releaseRecorder relocks
            // it. The sources must be set before setProfile, and prepare must come before start.
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // 录成 .mp4（动态只把 .mp4 当作视频）
            CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
            // Only the container is changed to MPEG-4, to match the .mp4 name. All other settings
            // come from the device's low-quality profile.
            profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
            recorder.setProfile(profile);
            recorder.setOutputFile(videoFile.getAbsolutePath());
            recorder.setPreviewDisplay(surfaceCamera.getHolder().getSurface());
            recorder.prepare();
            recorder.start();
            recording = true;
            buttonVideo.setText("停止");
            buttonPicture.setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure during setup resets and releases the partial recorder and relocks the
            // camera. recording stays false, so the button label and picture button are left as
            // they were.
            releaseRecorder();
            Toast.makeText(context, "无法录像", Toast.LENGTH_SHORT).show();
        }
    }

    // finish 为 true 时把录好的视频返回
    private void stopRecording(boolean finish) {
        if (!recording) {
            return;
        }
        // Cleared first so that a later call, such as from onDestroy after surfaceDestroyed,
        // returns at the guard.
        recording = false;
        boolean ok = true;
        try {
            // stop() throws when no valid data was recorded, for example a stop right after start.
            // ok then becomes false and no result is returned.
            recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
            ok = false;
        }
        releaseRecorder();
        buttonVideo.setText("录像");
        buttonPicture.setEnabled(true);
        if (finish) {
            // A failed stop or a missing output file shows the failure toast, and the user stays
            // on this screen.
            if (ok && videoFile != null && videoFile.isFile()) {
                finishWith(VIDEO_RESULT_CODE, videoFile.getAbsolutePath());
            } else {
                Toast.makeText(context, "录像失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 使用已有文件：视频（.mp4）返回 102，其他返回 101
    private void chooseFile() {
        String path = editPath.getText().toString().trim();
        File file = new File(path);
        if ("".equals(path) || !file.isFile()) {
            Toast.makeText(context, "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        String lower = path.toLowerCase();
        // Only the .mp4 suffix counts as video, in any letter case. For example, a.MP4 returns
        // 102, while a.mov returns 101 as a picture.
        boolean isVideo = lower.endsWith(".mp4");
        if (isVideo) {
            if (pictureOnly) {
                Toast.makeText(context, "只能选择图片", Toast.LENGTH_SHORT).show();
                return;
            }
            finishWith(VIDEO_RESULT_CODE, file.getAbsolutePath());
        } else {
            finishWith(PICTURE_RESULT_CODE, file.getAbsolutePath());
        }
    }

    private void finishWith(int resultCode, String path) {
        Intent intent = new Intent();
        intent.putExtra("path", path);
        // The caller tells the media type by the result code, 101 or 102, not by RESULT_OK.
        setResult(resultCode, intent);
        finish();
    }

    private void releaseRecorder() {
        if (recorder != null) {
            // reset returns the recorder to idle before release. The camera is relocked only when
            // a recorder existed, so the method does nothing otherwise.
            recorder.reset();
            recorder.release();
            recorder = null;
            if (camera != null) {
                camera.lock();
            }
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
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

    @Override
    protected void onDestroy() {
        // stopRecording and releaseCamera both return early once done, so running them again after
        // surfaceDestroyed does nothing.
        stopRecording(false);
        releaseCamera();
        super.onDestroy();
    }
}
