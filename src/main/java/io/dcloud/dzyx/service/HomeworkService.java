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
 * 发布作业的后台服务：在工作线程中上传图片和录音（multipart）并发布作业，
 * 结束后发送广播 "addHomework"，作业列表收到后重新加载。
 */
public class HomeworkService extends IntentService {

    private Handler handler;

    public HomeworkService() {
        super("HomeworkService");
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
        long dcid = intent.getLongExtra("dcid", 0);
        params.put("dcid", dcid);
        params.put("dcids", classIds(dcid, emptyIfNull(intent.getStringExtra("dcids"))));
        params.put("dcuids", emptyIfNull(intent.getStringExtra("dcuids")));
        params.put("subject", emptyIfNull(intent.getStringExtra("subject")));
        params.put("content", emptyIfNull(intent.getStringExtra("content")));
        params.put("flag", intent.getIntExtra("flag", 0));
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

        String url = Constants.BASE_URL + "noticeAction_insertHomework.action";
        SyncHttpClient client = new SyncHttpClient();
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject json = new JSONObject(new String(responseBody));
                    if (json.getInt("s") == 1) {
                        showToast("作业发布成功");
                    } else {
                        showToast("作业发布失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("作业发布失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showToast("网络连接失败，作业发布失败");
            }
        });
        // 无论成功与否都通知列表重新加载（失败时去掉占位的作业）
        Intent broadcast = new Intent();
        broadcast.setAction("addHomework");
        sendBroadcast(broadcast);
    }

    private String emptyIfNull(String value) {
        return value == null ? "" : value;
    }

    // 发布到的全部班级：当前班级加上同步选择的其他班级，逗号分隔
    private String classIds(long dcid, String dcids) {
        String ids = String.valueOf(dcid);
        for (String id : dcids.split(",")) {
            id = id.trim();
            if (!"".equals(id) && !id.equals(String.valueOf(dcid))) {
                ids += "," + id;
            }
        }
        return ids;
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
