/*
 * Publishes a homework from an IntentService worker thread. onHandleIntent collects the class ids,
 * recipients, subject, text, images and recordings into one multipart request. The inherited post
 * sends it synchronously, and onPosted shows the success toast. addHomework is broadcast after
 * post returns.
 */
package io.dcloud.dzyx.service;

import android.content.Intent;

import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 发布作业的后台服务：在工作线程中上传图片和录音（multipart）并发布作业，
 * 结束后发送广播 "addHomework"，作业列表收到后重新加载。
 */
public class HomeworkService extends UploadService {

    public HomeworkService() {
        super("HomeworkService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        RequestParams params = newParams();
        long dcid = intent.getLongExtra("dcid", 0);
        params.put("dcid", dcid);
        // The class list starts with the current dcid, followed by the other classes the caller
        // selected; see classIds.
        params.put("dcids", classIds(dcid, emptyIfNull(intent.getStringExtra("dcids"))));
        params.put("dcuids", emptyIfNull(intent.getStringExtra("dcuids")));
        params.put("subject", emptyIfNull(intent.getStringExtra("subject")));
        params.put("content", emptyIfNull(intent.getStringExtra("content")));
        // flag defaults to 0 when the caller did not set it.
        params.put("flag", intent.getIntExtra("flag", 0));
        ArrayList<String> videoPaths = intent.getStringArrayListExtra("videoPaths");
        ArrayList<String> videoTimes = intent.getStringArrayListExtra("videoTimes");
        params.put("duration", joinDurations(videoPaths, videoTimes));
        try {
            putFiles(params, "img", intent.getStringArrayListExtra("imagePaths"));
            putFiles(params, "audio", videoPaths);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        post("noticeAction_insertHomework.action", params, "作业发布失败");
        // 无论成功与否都通知列表重新加载（失败时去掉占位的作业）
        sendAction("addHomework");
    }

    @Override
    protected void onPosted(JSONObject json) {
        showToast("作业发布成功");
    }

    private String emptyIfNull(String value) {
        return value == null ? "" : value;
    }

    // 发布到的全部班级：当前班级加上同步选择的其他班级，逗号分隔
    private String classIds(long dcid, String dcids) {
        String ids = String.valueOf(dcid);
        // Example: dcid 5 with dcids " 7, 5,,9" gives "5,7,9", because blanks and the current
        // class are skipped. Other repeats, such as "7,7", are kept.
        for (String id : dcids.split(",")) {
            id = id.trim();
            if (!"".equals(id) && !id.equals(String.valueOf(dcid))) {
                ids += "," + id;
            }
        }
        return ids;
    }
}
