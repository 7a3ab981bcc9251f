/*
 * Plays a video inside a caller-supplied RelativeLayout, with a cover ImageView stacked over a
 * VideoView. Subclasses supply the activity, the video's size, the cover loader, and the local
 * path or network URL. The constructor adds both views and defers setUp() through container.post,
 * so fields assigned right after construction, such as autoStart, are already in place. setUp
 * sizes both views to the video's aspect ratio, shows or hides the cover, picks a source through
 * getSource and optionally starts playback. onPause and onResume share wasPlaying and
 * pausePosition, so a resume only restarts what the matching pause found playing.
 */
package io.dcloud.dzyx.view.videoview;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.io.File;

/**
 * 放在一个 RelativeLayout 里的视频播放器：底下是 VideoView，上面盖封面图，
 * 点击整个区域回调 onClick。视频按 getVideoWidth():getVideoHeight() 的比例居中显示。
 * 宿主 Activity 要在 onPause/onResume/onDestroy/dispatchKeyEvent 里转给它。
 */
public abstract class VideoPlayerView implements View.OnClickListener {

    /**
     * The VideoView carries this tag, so a later instance built on the same container can find and
     * remove it.
     */
    private static final String TAG = "VideoPlayerView";

    /**
     * 准备好后是否自动播放，在构造后、布局前设置有效
     */
    public boolean autoStart = true;

    private RelativeLayout container;
    private VideoView videoView;
    private ImageView coverView;
    /**
     * Read only in getSource. When false, the URL wins and the path is only a fallback.
     */
    private boolean useCache = false;
    // 暂停前是否在播放、播放到哪里
    private boolean wasPlaying = false;
    /**
     * Milliseconds from getCurrentPosition. It is meaningful only while wasPlaying is true.
     */
    private int pausePosition = 0;

    public VideoPlayerView(Activity activity, RelativeLayout container) {
        this.container = container;
        // 复用的布局里可能还有上一个播放器的 View（带标记的 VideoView 和紧随其后的封面），先去掉
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            // Walking backwards keeps lower indexes valid after a removal. Each tagged VideoView
            // goes together with the child right after it, which is where this constructor places
            // the cover.
            if (TAG.equals(container.getChildAt(i).getTag())) {
                container.removeViews(i, 2);
            }
        }
        videoView = new VideoView(activity);
        videoView.setTag(TAG);
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(videoView, videoParams);

        // 封面由 Glide 加载，Glide 要用它的 tag，所以不打标记
        coverView = new ImageView(activity);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        coverParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(coverView, coverParams);

        // The listener sits on the whole container, so taps on the cover and on the video both
        // reach the subclass's onClick.
        container.setOnClickListener(this);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // 播完回到封面
                if (hasCover()) {
                    coverView.setVisibility(View.VISIBLE);
                }
            }
        });
        // autoStart 等设置在构造之后，等布局后再开始
        container.post(new Runnable() {
            @Override
            public void run() {
                // Running from the posted message means autoStart and useCache, if set after the
                // constructor returned, are already assigned.
                setUp();
            }
        });
    }

    private void setUp() {
        Activity activity = getActivity();
        // Stops if the host is gone or finishing, or if a newer player on this container already
        // removed this VideoView, so a stale posted setUp never plays into a detached view.
        if (activity == null || activity.isFinishing() || videoView.getParent() != container) {
            return;
        }
        fitSize();
        if (hasCover()) {
            coverView.setVisibility(View.VISIBLE);
            loadCover(coverView);
        } else {
            coverView.setVisibility(View.GONE);
        }
        String source = getSource();
        // With neither a path nor a URL nothing is played, and the cover state chosen above stays.
        if (source == null) {
            return;
        }
        videoView.setVideoPath(source);
        // Without autoStart the cover, if any, stays up and playback waits for a play key through
        // onKeyEvent.
        if (autoStart) {
            coverView.setVisibility(View.GONE);
            videoView.start();
        }
    }

    /**
     * 按视频宽高比缩放到容器里
     */
    private void fitSize() {
        int width = container.getWidth();
        int height = container.getHeight();
        int videoWidth = getVideoWidth();
        int videoHeight = getVideoHeight();
        // Any unknown size (zero before layout, or a non-positive video size) leaves the
        // MATCH_PARENT params as they are.
        if (width <= 0 || height <= 0 || videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        // The smaller ratio fits the whole frame inside the container. For example, a 1000x600
        // container and a 400x300 video give ratios 2.5 and 2.0, so scale is 2.0 and the views
        // become 800x600. The int casts truncate.
        float scale = Math.min((float) width / videoWidth, (float) height / videoHeight);
        int w = (int) (videoWidth * scale);
        int h = (int) (videoHeight * scale);
        videoView.getLayoutParams().width = w;
        videoView.getLayoutParams().height = h;
        // The cover takes the same size so it lines up with the video; CENTER_IN_PARENT keeps both
        // centered.
        coverView.getLayoutParams().width = w;
        coverView.getLayoutParams().height = h;
        videoView.requestLayout();
        coverView.requestLayout();
    }

    /**
     * 使用缓存时优先播本地文件，否则播网络地址
     */
    private String getSource() {
        String path = getVideoPath();
        // A cached file is used only when caching is on and the file exists. With useCache false
        // and both values set, the URL plays; a null URL still falls back to the path.
        if (useCache && path != null && new File(path).exists()) {
            return path;
        }
        String url = getVideoUrl();
        return url != null ? url : path;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public void onPause() {
        // Recorded on every pause, so a pause while stopped clears an earlier flag and the next
        // onResume does nothing.
        wasPlaying = videoView.isPlaying();
        if (wasPlaying) {
            pausePosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    public void onResume() {
        if (wasPlaying) {
            videoView.seekTo(pausePosition);
            videoView.start();
            // Cleared so a second onResume without an intervening onPause does not seek and start
            // again.
            wasPlaying = false;
        }
    }

    public void onDestroy() {
        // Only stops playback; the views stay in the container until the next instance's
        // constructor removes them.
        videoView.stopPlayback();
    }

    /**
     * 播放/暂停键切换播放，处理了返回 true
     */
    public boolean onKeyEvent(KeyEvent event) {
        // Only key-up acts, so one press toggles once. The matching ACTION_DOWN returns false.
        if (event.getAction() != KeyEvent.ACTION_UP) {
            return false;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    // Hiding the cover before starting keeps it from covering the playing video.
                    coverView.setVisibility(View.GONE);
                    videoView.start();
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                coverView.setVisibility(View.GONE);
                videoView.start();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                videoView.pause();
                return true;
        }
        return false;
    }

    /**
     * setUp skips everything when this returns null or a finishing activity.
     */
    protected abstract Activity getActivity();

    /**
     * 是否显示封面，封面由 loadCover 加载
     */
    protected abstract boolean hasCover();

    /**
     * A value of zero or less here or in getVideoHeight makes fitSize keep the full-container
     * size.
     */
    protected abstract int getVideoWidth();

    protected abstract int getVideoHeight();

    /**
     * Called from setUp only when hasCover returns true.
     */
    protected abstract void loadCover(ImageView imageView);

    /**
     * 本地视频文件
     */
    protected abstract String getVideoPath();

    /**
     * 网络视频地址
     */
    protected abstract String getVideoUrl();
}
