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
 * 发布班级动态的后台服务：在工作线程中上传图片或视频（multipart），
 * 成功后发送广播 "dynamicLoad"，附带 "dynamic"（JSON：dnid, content, ctime, img, video）。
 */
public class DynamicService extends IntentService {

    private Handler handler;

    public DynamicService() {
        super("DynamicService");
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
        ArrayList<String> imagePaths = intent.getStringArrayListExtra("imagePaths");
        String content = intent.getStringExtra("content");
        long dcid = intent.getLongExtra("dcid", 0);
        boolean isVideo = intent.getBooleanExtra("isVideo", false);
        String videoPhoto = intent.getStringExtra("videoPhoto");

        RequestParams params = new RequestParams();
        params.setForceMultipartEntityContentType(true);
        params.put("duid", PrefUtils.getLong(getApplicationContext(), "duid"));
        params.put("dcid", dcid);
        params.put("content", content == null ? "" : content);
        try {
            if (isVideo) {
                // 视频：第一个路径为视频文件，封面图片作为 img 上传
                if (imagePaths != null && imagePaths.size() > 0) {
                    File video = new File(imagePaths.get(0));
                    if (video.isFile()) {
                        params.put("video", video);
                    }
                }
                if (videoPhoto != null && new File(videoPhoto).isFile()) {
                    params.put("img", new File[]{new File(videoPhoto)});
                }
            } else {
                File[] images = toFiles(imagePaths);
                if (images.length > 0) {
                    params.put("img", images);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        String url = Constants.BASE_URL + "noticeAction_insertDynamic.action";
        SyncHttpClient client = new SyncHttpClient();
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject json = new JSONObject(new String(responseBody));
                    if (json.getInt("s") == 1) {
                        JSONObject dynamic = json.getJSONObject("dynamic");
                        Intent broadcast = new Intent();
                        broadcast.setAction("dynamicLoad");
                        broadcast.putExtra("dynamic", dynamic.toString());
                        sendBroadcast(broadcast);
                    } else {
                        showToast("动态发布失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("动态发布失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showToast("网络连接失败，动态发布失败");
            }
        });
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
