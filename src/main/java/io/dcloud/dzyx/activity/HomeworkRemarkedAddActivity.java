/*
 * Shows one homework submission and its remark, read from the local database using ids passed in
 * the launching intent. onCreate binds the views, then initToolbar fetches the database helper and
 * avatar size that loadHomework needs. loadHomework then queries the submission, the member row
 * for the submission's user and the remark row for the submission's id, and fills the header,
 * text, image grid and two audio grids. Comma-separated image, audio and duration fields are split
 * into lists that feed the two inner adapters. One MediaPlayer field is shared by both audio grids
 * and is released on the toolbar back button, the back key and destroy.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.lidong.photopicker.intent.PhotoPreviewIntent;
import com.umeng.analytics.MobclickAgent;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.entity.Member;
import io.dcloud.dzyx.entity.Remark;
import io.dcloud.dzyx.entity.Submit;
import io.dcloud.dzyx.db.DzyxDatabaseHelper;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.HeadImageTransform;
import io.dcloud.dzyx.util.RecordingPlayer;
import io.dcloud.dzyx.view.CustomGridView;

import java.sql.SQLException;
import java.util.ArrayList;

public class HomeworkRemarkedAddActivity extends AppCompatActivity {
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.img_head)
    ImageView imgHead;
    @BindView(R.id.text_name)
    TextView textName;
    @BindView(R.id.text_homework_submit)
    TextView textHomeworkSubmit;
    @BindView(R.id.gridView_submit_video)
    CustomGridView gridViewSubmitVideo;
    @BindView(R.id.gridView_submit_img)
    CustomGridView gridViewSubmitImg;
    @BindView(R.id.text_homework_remark)
    TextView textHomeworkRemark;
    @BindView(R.id.gridView_remark_video)
    CustomGridView gridViewRemarkVideo;
    /**
     * The only player for both audio grids, or null when none is held; each tap on a clip releases
     * the previous one before creating a new one.
     */
    private MediaPlayer player;

    /**
     * Avatar edge length in pixels, set in initToolbar and used to resize the member's head image.
     */
    private int avatarSize;
    private DzyxDatabaseHelper dbHelper;

    /**
     * Application context, used for image loading, toasts, adapter inflaters and the preview
     * intent.
     */
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_details_remarked);
        ButterKnife.bind(this);
        context = getApplicationContext();
        ActivityStack.getInstance().addActivity("HomeworkRemarkedAdd", this);
        // initToolbar must run before loadHomework because it assigns dbHelper and avatarSize,
        // which loadHomework reads.
        initToolbar();
        loadHomework();
    }

    /**
     * 头部：返回按钮
     */
    public void initToolbar() {
        dbHelper = DzyxDatabaseHelper.getInstance(this);
        avatarSize = getResources().getDimensionPixelSize(R.dimen.user_profile_size_min);
        toolbar.setTitle("");
        toolbarTitle.setText("作业详情");
        setSupportActionBar(toolbar);
        // The back-button layout is inflated without a parent and captured as a drawable, because
        // the navigation icon takes a drawable rather than a view.
        LinearLayout linearLayoutBack = (LinearLayout) getLayoutInflater().inflate(
                R.layout.button_back, null).findViewById(R.id.lin_back);
        toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(linearLayoutBack, this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Releasing here stops any clip still playing before the screen closes.
                if (player != null) {
                    player.release();
                    player = null;
                }
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (player != null) {
            player.release();
            player = null;
        }
        super.onBackPressed();
    }

    private void loadHomework() {
        // Missing extras default to 0, so the queries then match rows whose id columns equal 0.
        long dnid = getIntent().getLongExtra("dnid", 0);
        long dcid = getIntent().getLongExtra("dcid", 0);
        long duid = getIntent().getLongExtra("duid", 0);
        try {
            // First row matching both dnid and duid, or null; when null, every view keeps its
            // layout defaults.
            final Submit submit = dbHelper.getAddressDao().queryBuilder()
                    .where().eq("dnid", dnid).and().eq("duid", duid).queryForFirst();
            Member member = null;
            if (submit != null) {
                // The member is matched on the class id and the submission's own user id. Rows are
                // sorted ascending by isdeleted, so the match with the lowest value wins.
                member = dbHelper.getTaskDao().queryBuilder().orderBy("isdeleted", true)
                        .where().eq("dcid", dcid).and().eq("duid", submit.getUserId())
                        .queryForFirst();
            }
            if (submit != null) {
                if (member != null) {
                    Picasso.with(context).load(member.getHeadImage())
                            .resize(avatarSize, avatarSize).centerCrop()
                            .transform(new HeadImageTransform()).into(imgHead);
                    // Cuts the time at its last colon to drop the seconds, e.g. a time ending
                    // "12:05:40" is shown as "12:05" after the name and a space.
                    int index = submit.getCtime().lastIndexOf(":");
                    textName.setText(member.getUserName() + " " + submit.getCtime().substring(0, index));
                }
                textHomeworkSubmit.setText(submit.getContent());
                String imgPaths = submit.getImg();
                if (!"".equals(imgPaths)) {
                    final ArrayList<String> imagePaths = new ArrayList<String>();
                    // For example, "a.jpg,b.jpg" gives two grid cells; the same list goes to the
                    // preview, so tapping cell i opens image i.
                    String[] paths = imgPaths.split(",");
                    for (String path : paths) {
                        imagePaths.add(path);
                    }
                    ImageAdapter imageAdapter = new ImageAdapter(imagePaths);
                    gridViewSubmitImg.setAdapter(imageAdapter);
                    gridViewSubmitImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            PhotoPreviewIntent intent = new PhotoPreviewIntent(context);
                            intent.setCurrentItem(i);
                            intent.setPhotoPaths(imagePaths);
                            intent.putExtra("type", false);
                            intent.putExtra("state", true);
                            // 跳转到预览
                            startActivity(intent);
                        }
                    });
                } else {
                    gridViewSubmitImg.setVisibility(View.GONE);
                }
                String audioPaths = submit.getAudio();
                if (!"".equals(audioPaths)) {
                    // URLs and durations are split separately: cells come from the durations, and
                    // a tap at position i plays videoPaths[i], so the two lists are paired by
                    // position. E.g. durations "5,12" show as "5″" and "12″".
                    final String[] videoPaths = audioPaths.split(",");
                    ArrayList<String> data = new ArrayList<String>();
                    String[] durations = submit.getDuration().split(",");
                    for (String duration : durations) {
                        data.add(duration);
                    }
                    AudioAdapter adapter = new AudioAdapter(data);
                    gridViewSubmitVideo.setAdapter(adapter);
                    gridViewSubmitVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // Releasing first stops the previous clip and frees its resources, so
                            // only one player exists at a time.
                            if (player != null) {
                                player.release();
                                player = null;
                            }
                            player = new MediaPlayer();
                            try {
                                player.setDataSource(videoPaths[i]);
                                // The URL is prepared in the background; playback starts once it
                                // is ready. Any failure only shows a toast.
                                final int s = i + 1;
                                // s is the 1-based position of the tapped clip.
                                RecordingPlayer.play(context, player, s);
                            } catch (Exception e) {
                                Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    gridViewSubmitVideo.setVisibility(View.GONE);
                }
                // The remark is looked up by the submission's id; with no remark, the remark text
                // and grid keep their layout defaults.
                Remark remark = dbHelper.getTagDao().queryBuilder().where().eq("dhsid", submit.getSubmitId()).queryForFirst();
                if (remark != null) {
                    textHomeworkRemark.setText(remark.getContent());
                    String remarkAudios = remark.getAudio();
                    if (!"".equals(remarkAudios)) {
                        final String[] remarkpaths = remarkAudios.split(",");
                        ArrayList<String> data = new ArrayList<String>();
                        String[] remarkDurations = remark.getDuration().split(",");
                        for (String duration : remarkDurations) {
                            data.add(duration);
                        }
                        AudioAdapter adapter = new AudioAdapter(data);
                        gridViewRemarkVideo.setAdapter(adapter);
                        // Same play logic as the submission grid, sharing the player field, so
                        // tapping a remark clip stops a submission clip and vice versa.
                        gridViewRemarkVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                if (player != null) {
                                    player.release();
                                    player = null;
                                }
                                player = new MediaPlayer();
                                try {
                                    player.setDataSource(remarkpaths[i]);
                                    final int s = i + 1;
                                    RecordingPlayer.play(context, player, s);
                                } catch (Exception e) {
                                    Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        gridViewRemarkVideo.setVisibility(View.GONE);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Grid adapter over image URLs or paths; a recycled cell keeps its holder in the view tag, so
     * findViewById runs only when a cell is first inflated.
     */
    private class ImageAdapter extends BaseAdapter {
        private ArrayList<String> paths;
        private LayoutInflater inflater;

        public ImageAdapter(ArrayList<String> paths) {
            this.paths = paths;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return getPath(position);
        }

        public String getPath(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is the position.
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            ImageViewHolder holder;
            if (v == null) {
                holder = new ImageViewHolder();
                v = inflater.inflate(R.layout.item_grid_picture, parent, false);
                holder.imageView = (ImageView) v.findViewById(R.id.imageView);
                v.setTag(holder);
            } else {
                holder = (ImageViewHolder) v.getTag();
            }
            String path = paths.get(position);
            // Each image is center-cropped and shows default_error both while loading and when
            // loading fails.
            Glide.with(context)
                    .load(path)
                    .placeholder(R.mipmap.default_error)
                    .error(R.mipmap.default_error)
                    .centerCrop()
                    .crossFade()
                    .into(holder.imageView);
            return v;
        }

        class ImageViewHolder {
            ImageView imageView;
        }
    }

    /**
     * Grid adapter whose list holds duration strings; each cell shows one as a time label, and
     * cells are recycled through a holder in the view tag.
     */
    private class AudioAdapter extends BaseAdapter {
        private ArrayList<String> paths;
        private LayoutInflater inflater;

        public AudioAdapter(ArrayList<String> paths) {
            this.paths = paths;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return getPath(position);
        }

        public String getPath(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            AudioViewHolder holder;
            if (v == null) {
                holder = new AudioViewHolder();
                v = inflater.inflate(R.layout.item_select_audio, parent, false);
                holder.timeText = (TextView) v.findViewById(R.id.text_audio_time);
                v.setTag(holder);
            } else {
                holder = (AudioViewHolder) v.getTag();
            }
            // A duration "12" is shown as "12″".
            holder.timeText.setText(paths.get(position) + "″");
            return v;
        }

        class AudioViewHolder {
            TextView timeText;
        }
    }

    @Override
    protected void onPause() {
        // Umeng analytics calls paired across pause and resume so the page's time is tracked.
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Covers exits that do not pass through the back key or toolbar button, so the player is
        // freed whenever the activity is destroyed.
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
