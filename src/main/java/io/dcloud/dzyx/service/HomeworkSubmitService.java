package io.dcloud.dzyx.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import io.dcloud.dzyx.util.Constants;
import io.dcloud.dzyx.util.PrefUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交作业的后台服务：在工作线程中上传文字、图片和录音（multipart），
 * 结束后发送广播 "setSubmit"，作业列表和详情收到后重新加载。
 */
public class HomeworkSubmitService extends IntentService {

    private Handler handler;

    public HomeworkSubmitService() {
        super("HomeworkSubmitService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        RequestParams params = new RequestParams();
        params.setForceMultipartEntityContentType(true);
        params.put("duid", PrefUtils.getLong(getApplicationContext(), "duid"));
        params.put("dnid", intent.getLongExtra("dnid", 0));
        // 只有作业列表传了班级 id
        if (intent.hasExtra("dcid")) {
            params.put("dcid", intent.getLongExtra("dcid", 0));
        }
        String content = intent.getStringExtra("content");
        params.put("content", content == null ? "" : content);
        ArrayList<String> videoPaths = intent.getStringArrayListExtra("videoPaths");
        ArrayList<String> videoTimes = intent.getStringArrayListExtra("videoTimes");
        params.put("duration", joinDurations(videoPaths, videoTimes));
        try {
            File[] images = toFiles(intent.getStringArrayListExtra("imagePaths"));
            if (images.length > 0) {
                params.put("img", images);
            }
            File[] audios = toFiles(videoPaths);
            if (audios.length > 0) {
                params.put("audio", audios);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        String url = Constants.BASE_URL + "noticeAction_insertSubmit.action";
        SyncHttpClient client = new SyncHttpClient();
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject json = new JSONObject(new String(responseBody));
                    if (json.getInt("s") == 1) {
                        showToast("作业提交成功");
                    } else {
                        showToast("作业提交失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("作业提交失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showToast("网络连接失败，作业提交失败");
            }
        });
        Intent broadcast = new Intent();
        broadcast.setAction("setSubmit");
        sendBroadcast(broadcast);
    }

    // 录音时长按录音文件顺序用逗号连接，只保留文件存在的录音
    private String joinDurations(ArrayList<String> paths, ArrayList<String> times) {
        String duration = "";
        if (paths != null && times != null) {
            for (int i = 0; i < paths.size() && i < times.size(); i++) {
                if (paths.get(i) != null && new File(paths.get(i)).isFile()) {
                    duration += "," + times.get(i);
                }
            }
        }
        return duration.length() > 0 ? duration.substring(1) : duration;
    }

    // 去掉 "paizhao" 占位和不存在的文件
    private File[] toFiles(ArrayList<String> paths) {
        ArrayList<File> files = new ArrayList<>();
        if (paths != null) {
            for (String path : paths) {
                if (path == null || path.contains("paizhao")) {
                    continue;
                }
                File file = new File(path);
                if (file.isFile()) {
                    files.add(file);
                }
            }
        }
        return files.toArray(new File[files.size()]);
    }

    private void showToast(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
