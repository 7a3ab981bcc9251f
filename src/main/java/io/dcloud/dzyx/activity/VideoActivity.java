/*
 * Plays a single video, from a local path or an http(s) URL, in a VideoView with standard media
 * controls. initViews reads the extras, sizes the player to the cover's aspect ratio and picks URI
 * or path loading by the path's prefix. It then either shows the cover and waits for a tap,
 * handled by onViewClicked, or starts at once. The cover is hidden whenever playback starts and
 * shown again on completion if it holds an image. onPause pauses a running video and onDestroy
 * stops playback.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CommonUtils;

/**
 * 视频播放界面。extras：videoPath（本地路径或网址）、img（封面）、width/height（封面尺寸）、isAutoPlay；
 * 调用方传的 useCache 不读取。
 * 有封面且不自动播放时先显示封面，点击后播放。
 */
public class VideoActivity extends AppCompatActivity {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.video_view)
    VideoView videoView;
    @BindView(R.id.img_cover)
    ImageView imgCover;

    /**
     * Application context for toasts and Glide, so the cover image load follows the application's
     * lifetime instead of this activity's.
     */
    private Context context;
    /**
     * Kept as a field although only initViews reads it.
     */
    private String videoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        ButterKnife.bind(this);
        context = getApplicationContext();
        ActivityStack.getInstance().addActivity("Video", this);
        initViews();
    }

    private void initViews() {
        toolbar.setTitle("");
        toolbarTitle.setText("视频");
        setSupportActionBar(toolbar);
        LinearLayout backView = (LinearLayout) getLayoutInflater().inflate(R.layout.button_back, null).findViewById(R.id.lin_back);
        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(backView, this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        videoPath = getIntent().getStringExtra("videoPath");
        String img = getIntent().getStringExtra("img");
        boolean isAutoPlay = getIntent().getBooleanExtra("isAutoPlay", false);
        int width = getIntent().getIntExtra("width", 0);
        int height = getIntent().getIntExtra("height", 0);

        // 按封面比例设置播放区域高度
        if (width > 0 && height > 0) {
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            ViewGroup.LayoutParams params = videoView.getLayoutParams();
            // Height follows the cover's ratio at full screen width, multiplying before dividing
            // to keep integer precision: a 1080-pixel screen and a 640×360 cover give 1080 * 360 /
            // 640 = 607. When either size extra is missing (default 0) the layout's own height is
            // kept.
            params.height = screenWidth * height / width;
            videoView.setLayoutParams(params);
        }
        // With no path the method returns before any controller or listener is attached, so the
        // view stays idle and the cover is hidden.
        if (videoPath == null || "".equals(videoPath)) {
            Toast.makeText(context, "视频不存在", Toast.LENGTH_SHORT).show();
            imgCover.setVisibility(View.GONE);
            return;
        }

        videoView.setMediaController(new MediaController(this));
        // Only these two prefixes go through Uri.parse; every other string is handed to
        // setVideoPath as a path.
        if (videoPath.startsWith("http://") || videoPath.startsWith("https://")) {
            videoView.setVideoURI(Uri.parse(videoPath));
        } else {
            videoView.setVideoPath(videoPath);
        }
        // Returning true marks the error as handled, so VideoView shows no dialog of its own and
        // only this toast appears.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(context, "视频播放失败", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // In auto-play mode nothing is loaded into the cover, so it stays hidden after the
                // video ends; when a cover was shown it returns and a tap replays the video.
                if (imgCover.getDrawable() != null) {
                    imgCover.setVisibility(View.VISIBLE);
                }
            }
        });

        // The cover waits for a tap only when an image is given and auto-play is off; for example
        // isAutoPlay=true with an image starts playing at once and never loads the image.
        if (img != null && !"".equals(img) && !isAutoPlay) {
            imgCover.setVisibility(View.VISIBLE);
            Glide.with(context).load(img).error(R.mipmap.default_error).into(imgCover);
        } else {
            imgCover.setVisibility(View.GONE);
            videoView.start();
        }
    }

    // 点击封面开始播放
    @OnClick(R.id.img_cover)
    public void onViewClicked() {
        imgCover.setVisibility(View.GONE);
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resume does not restart playback, so after returning the user resumes through the media
        // controller.
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // Playback is stopped before super.onDestroy() so the media player is released while the
        // view is still attached.
        videoView.stopPlayback();
        super.onDestroy();
    }
}
