/*
 * Submits a student's homework from an IntentService worker thread and keeps the local submission
 * table in step. onHandleIntent resolves the class id into classId before calling post. onPosted
 * runs synchronously inside post, so it can store the returned submission under that class. After
 * post returns, the placeholder row with dhsid 0 for the same dnid is deleted and setSubmit is
 * broadcast, whether or not the submission succeeded.
 */
package io.dcloud.dzyx.service;

import android.content.Intent;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import io.dcloud.dzyx.db.DzyxDatabaseHelper;
import io.dcloud.dzyx.entity.Submit;

/**
 * 提交作业的后台服务：在工作线程中上传文字、图片和录音（multipart），
 * 成功后把提交存入本地（替换作业列表放入的占位，dhsid 为 0），
 * 结束后发送广播 "setSubmit"，作业列表和详情收到后重新加载。
 */
public class HomeworkSubmitService extends UploadService {

    /**
     * Written in onHandleIntent and read in onPosted during the same request. The IntentService
     * handles one intent at a time, so the value is not replaced while a request is running.
     */
    private long classId;

    public HomeworkSubmitService() {
        super("HomeworkSubmitService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        RequestParams params = newParams();
        long dnid = intent.getLongExtra("dnid", 0);
        params.put("dnid", dnid);
        // 只有作业列表传了班级 id，其他调用方取本地缓存的作业所在的班级
        classId = intent.hasExtra("dcid") ? intent.getLongExtra("dcid", 0) : cachedClassId(dnid);
        if (intent.hasExtra("dcid")) {
            // dcid is sent only when the caller supplied it; a cached class id is used locally but
            // never sent.
            params.put("dcid", classId);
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
        // 去掉作业列表放入的占位（成功时已换成服务器返回的提交）
        try {
            DeleteBuilder<Submit, Integer> delete = DzyxDatabaseHelper.getInstance(getApplicationContext()).getAddressDao().deleteBuilder();
            delete.where().eq("dhsid", 0).and().eq("dnid", dnid);
            // This runs after onPosted, so on success only the placeholder is removed and the
            // stored server row, which has its own dhsid, remains. On failure the placeholder is
            // removed as well.
            delete.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        sendAction("setSubmit");
    }

    // 本地缓存的作业所在的班级，没有缓存时为 0
    private long cachedClassId(long dnid) {
        try {
            return DzyxDatabaseHelper.getInstance(getApplicationContext()).getReminderDao()
                    .queryRawValue("select dcid from notice where dnid = ?", String.valueOf(dnid));
        } catch (SQLException e) {
            // A database error yields class id 0.
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    protected void onPosted(JSONObject json) throws JSONException {
        JSONObject item = json.getJSONObject("submit");
        // Any missing field in "submit" throws, and post then shows the failure toast instead of
        // the success one.
        Submit submit = new Submit(item.getLong("dhsid"), item.getLong("dnid"), classId, item.getLong("duid"),
                item.getString("content"), item.getString("img"), item.getString("audio"),
                item.getString("duration"), item.getString("ctime"));
        try {
            DzyxDatabaseHelper.getInstance(getApplicationContext()).getAddressDao().createOrUpdate(submit);
        } catch (SQLException e) {
            // A database error here is only logged, and the success toast below still appears.
            e.printStackTrace();
        }
        showToast("作业提交成功");
    }
}
