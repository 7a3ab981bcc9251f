/*
 * Posts a class dynamic from an IntentService worker thread. onHandleIntent builds multipart
 * parameters from the intent extras, and the inherited post sends them synchronously. onPosted
 * then rebroadcasts the returned "dynamic" object under dynamicLoad. When the request fails or "s"
 * is not 1, no broadcast is sent and UploadService shows the failure text instead.
 */
package io.dcloud.dzyx.service;

import android.content.Intent;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布班级动态的后台服务：在工作线程中上传图片或视频（multipart），
 * 成功后发送广播 "dynamicLoad"，附带 "dynamic"（JSON：dnid, content, ctime, img, video）。
 */
public class DynamicService extends UploadService {

    public DynamicService() {
        super("DynamicService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        ArrayList<String> imagePaths = intent.getStringArrayListExtra("imagePaths");
        String content = intent.getStringExtra("content");
        // A missing dcid defaults to 0 and is still sent.
        long dcid = intent.getLongExtra("dcid", 0);
        boolean isVideo = intent.getBooleanExtra("isVideo", false);
        String videoPhoto = intent.getStringExtra("videoPhoto");

        RequestParams params = newParams();
        params.put("dcid", dcid);
        params.put("content", content == null ? "" : content);
        try {
            if (isVideo) {
                // 视频：第一个路径为视频文件，封面图片作为 img 上传
                if (imagePaths != null && imagePaths.size() > 0) {
                    // Only the first path is treated as the video; any further paths in the list
                    // are ignored in this branch.
                    File video = new File(imagePaths.get(0));
                    if (video.isFile()) {
                        params.put("video", video);
                    }
                }
                if (videoPhoto != null && new File(videoPhoto).isFile()) {
                    // The cover is wrapped in a one-element array, so "img" has the same array
                    // shape as in the image branch.
                    params.put("img", new File[]{new File(videoPhoto)});
                }
            } else {
                // putFiles drops "paizhao" entries and missing files, and leaves out "img"
                // entirely when nothing remains.
                putFiles(params, "img", imagePaths);
            }
        } catch (FileNotFoundException e) {
            // A file that disappears between the isFile check and put ends up here; the post still
            // goes ahead with whatever was already added.
            e.printStackTrace();
        }

        post("noticeAction_insertDynamic.action", params, "动态发布失败");
    }

    @Override
    protected void onPosted(JSONObject json) throws JSONException {
        // A response with "s" equal to 1 but no "dynamic" object throws here; post catches it and
        // shows the failure toast instead of broadcasting.
        JSONObject dynamic = json.getJSONObject("dynamic");
        Intent broadcast = new Intent();
        broadcast.setAction("dynamicLoad");
        broadcast.putExtra("dynamic", dynamic.toString());
        sendBroadcast(broadcast);
    }
}
