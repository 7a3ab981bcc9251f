/*
 * Shows one homework item in a bundled HTML page hosted by AgentWeb, gives the page the homework
 * JSON, and answers the page's requests to play audio, preview images and open a submission
 * screen. onCreate binds the views, parses the "object" intent extra into homework, and then
 * builds the toolbar and web view. The page calls JsBridge methods, and each of them posts its
 * work to the main thread. A result from the submission screen either finishes this activity with
 * the submitted data, or starts HomeworkSubmitService and blocks further submissions through
 * canSubmit. The shared MediaPlayer is released before the back key, the toolbar's navigation and
 * a result of 1 finish the activity.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lidong.photopicker.intent.PhotoPreviewIntent;
import com.umeng.analytics.MobclickAgent;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.service.HomeworkSubmitService;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.RecordingPlayer;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkGenearchDetailsActivity extends AppCompatActivity{
    public static final String TAG = HomeworkGenearchDetailsActivity.class.getName();

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.lin_web)
    LinearLayout linWeb;

    private com.just.library.AgentWeb agentWeb;
    private Context context;
    private JSONObject homework;
    private MediaPlayer player;

    /**
     * rs_code is the result sent back to this activity's caller. req_code is compared against the
     * resultCode of a returning screen, not against its request code.
     */
    private int rs_code = 15;
    private int req_code = 20;

    /**
     * Set to false once the submission service starts, and nothing in this class sets it back to
     * true.
     */
    private boolean canSubmit = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_release);
        ButterKnife.bind(this);
        context = getApplicationContext();
        ActivityStack.getInstance().addActivity("HomeworkGenearchDetails", this);
        // homework is parsed before the web page is created, so it is already set whenever the
        // page asks for it through getHomework.
        loadHomework();
        setupToolbar();
    }

    public void setupToolbar(){
        toolbar.setTitle("");
        toolbarTitle.setText("作业详情");
        this.setSupportActionBar(toolbar);
        // The back-button layout is rendered into a Drawable and used as the toolbar's navigation
        // icon.
        View backView      = getLayoutInflater().inflate(R.layout.button_back, null);
        LinearLayout backButton    = (LinearLayout) backView.findViewById(R.id.lin_back);
        Drawable backDrawable      = CommonUtils.captureViewAsDrawable(backButton, this);
        toolbar.setNavigationIcon(backDrawable);
        toolbar.setNavigationOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if (player != null){
                    player.release();
                    player = null;
                }
                finish();
            }
        });

        // The web view fills linWeb (-1 is MATCH_PARENT in both directions) and loads a page
        // bundled in the app's assets.
        agentWeb = com.just.library.AgentWeb.with(this)
                .setAgentWebParent(linWeb, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setIndicatorColor(getResources().getColor(R.color.font_orange))
                .createAgentWeb()
                .ready()
                .go("file:///android_asset/homework_student.html");
        if (agentWeb != null){
            // Page scripts reach the JsBridge methods under the name "android".
            agentWeb.getJsInterfaceHolder().addJavaObject("android",new HomeworkGenearchDetailsActivity.JsBridge());
        }
    }

    @Override
    public void onBackPressed() {
        if (player != null){
            player.release();
            player = null;
        }
        super.onBackPressed();
    }

    private void loadHomework(){
        try {
            // homework stays null unless the field "s" equals 1, and a parse error is only
            // printed. When homework is null, getHomework sends nothing to the page.
            JSONObject json = new JSONObject(getIntent().getStringExtra("object"));
            if (json.getInt("s") == 1){ homework = json.getJSONObject("homework"); }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result of 1 copies the text, image paths, video paths and video times back to the
        // caller under rs_code and closes this screen. The request code is not checked.
        if (resultCode == 1){
            Intent intent = new Intent();
            intent.putExtra("content", data.getStringExtra("content"));
            intent.putExtra("imagePaths", data.getStringArrayListExtra("imagePaths"));
            intent.putExtra("videoPaths", data.getStringArrayListExtra("videoPaths"));
            intent.putExtra("videoTimes", data.getStringArrayListExtra("videoTimes"));
            setResult(rs_code, intent);
            if (player != null){
                player.release();
                player = null;
            }
            finish();
        }else if (resultCode == req_code){
            canSubmit = false;
            Intent intent = new Intent(context, HomeworkSubmitService.class);
            Bundle  bundle = new Bundle();
            bundle.putLong("dnid", getIntent().getLongExtra("dnid", 0));
            bundle.putString("content", data.getStringExtra("content"));
            bundle.putStringArrayList("imagePaths", data.getStringArrayListExtra("imagePaths"));
            bundle.putStringArrayList("videoPaths", data.getStringArrayListExtra("videoPaths"));
            bundle.putStringArrayList("videoTimes", data.getStringArrayListExtra("videoTimes"));
            intent.putExtras(bundle);
            startService(intent);
        }
    }

    @Override
    protected void onPause() {
        // Forwards the pause to the web view and to the analytics session, as onResume does for
        // resume.
        agentWeb.getWebLifeCycle().onPause();
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        agentWeb.getWebLifeCycle().onResume();
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        agentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }

    public class JsBridge{

        private Handler handler = new Handler(Looper.getMainLooper());

        @JavascriptInterface
        public void getHomework(){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (homework != null){
                        // Calls the page function homework_list with the whole homework object as
                        // a JSON string.
                        agentWeb.getJsEntraceAccess().quickCallJs("homework_list", homework.toString());
                    }
                }
            });
            Log.i("Info", "Thread:" + Thread.currentThread());
        }

        @JavascriptInterface
        public void play(final String index){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (player != null){
                        player.release();
                        player = null;
                    }

                    // The previous player is released first, so only one recording plays at a
                    // time.
                    player = new MediaPlayer();
                    try {
                        String url = homework.getString("audio");
                        String[] audios = url.split(",");
                        player.setDataSource(audios[Integer.parseInt(index)]);
                        // prepareAsync() returns at once, and playback starts when the source is
                        // ready.
                        RecordingPlayer.play(context, player, Integer.parseInt(index) + 1);
                    }catch (Exception e){
                        Toast.makeText(context, "播放失败",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            Log.i("Info", "Thread:" + Thread.currentThread());
        }

        @JavascriptInterface
        public void getPhoto(final String index){
            handler.post(new Runnable() {
                @Override
                public void run() {

                    try {
                        ArrayList<String> images = new ArrayList<String>();
                        // The comma-separated "img" string becomes the preview list, and index
                        // chooses the first photo shown. Only a JSONException is handled here.
                        String url = homework.getString("img");
                        String[] rl = url.split(",");
                        for (String i : rl) images.add(i);

                        PhotoPreviewIntent pin = new PhotoPreviewIntent(context);
                        pin.setCurrentItem(Integer.parseInt(index));
                        pin.setPhotoPaths(images);
                        pin.putExtra("type", false);
                        pin.putExtra("state", true);
                        startActivity(pin);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
            Log.i("Info", "Thread:" + Thread.currentThread());
        }

        @JavascriptInterface
        public void toSubmit(){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // While a background submission is running, canSubmit is false and the page
                    // gets a toast instead of a second submission screen. The screen is opened
                    // with request code 0 and receives the dnid and isPush extras from this
                    // activity's own intent.
                    if (canSubmit == true){
                        Intent intent = new Intent(context, HomeworkSubmitActivity.class);
                        intent.putExtra("dnid", getIntent().getLongExtra("dnid", 0));
                        intent.putExtra("isPush", getIntent().getBooleanExtra("isPush", false));
                        startActivityForResult(intent, 0);
                    }else{
                        Toast.makeText(context, "正在提交作业", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            Log.i("Info", "Thread:" + Thread.currentThread());
        }
    }
}
