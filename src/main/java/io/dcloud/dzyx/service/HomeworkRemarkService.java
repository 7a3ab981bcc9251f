/*
 * Posts a remark on a submission from an IntentService worker thread. The text, the recorded audio
 * and their durations go out as one multipart request through the inherited post. A toast reports
 * success, and setRemark is broadcast once post has returned.
 */
package io.dcloud.dzyx.service;

import android.content.Intent;

import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 评价作业的后台服务：在工作线程中上传评语和录音（multipart），
 * 结束后发送广播 "setRemark"，作业详情收到后重新加载。
 */
public class HomeworkRemarkService extends UploadService {

    public HomeworkRemarkService() {
        super("HomeworkRemarkService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        RequestParams params = newParams();
        params.put("dnid", intent.getLongExtra("dnid", 0));
        params.put("dhsid", intent.getLongExtra("dhsid", 0));
        String content = intent.getStringExtra("content");
        params.put("content", content == null ? "" : content);
        ArrayList<String> videoPaths = intent.getStringArrayListExtra("videoPaths");
        ArrayList<String> videoTimes = intent.getStringArrayListExtra("videoTimes");
        // Durations are kept only for recordings whose file exists, so they line up with the files
        // putFiles attaches.
        params.put("duration", joinDurations(videoPaths, videoTimes));
        try {
            // The "videoPaths" extra holds the recordings, which are sent under the "audio" key.
            putFiles(params, "audio", videoPaths);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        post("noticeAction_insertRemark.action", params, "评价失败");
        // Because post is synchronous, this broadcast goes out after the result toast has been
        // queued, whether or not the remark was saved.
        sendAction("setRemark");
    }

    @Override
    protected void onPosted(JSONObject json) {
        showToast("评价成功");
    }
}
