package io.dcloud.dzyx.service;

import android.content.Intent;

import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 提交作业的后台服务：在工作线程中上传文字、图片和录音（multipart），
 * 结束后发送广播 "setSubmit"，作业列表和详情收到后重新加载。
 */
public class HomeworkSubmitService extends UploadService {

    public HomeworkSubmitService() {
        super("HomeworkSubmitService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        RequestParams params = newParams();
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
            putFiles(params, "img", intent.getStringArrayListExtra("imagePaths"));
            putFiles(params, "audio", videoPaths);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        post("noticeAction_insertSubmit.action", params, "作业提交失败");
        sendAction("setSubmit");
    }

    @Override
    protected void onPosted(JSONObject json) {
        showToast("作业提交成功");
    }
}
