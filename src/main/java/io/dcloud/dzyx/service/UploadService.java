/*
 * Shared base for the upload services. Subclasses build parameters with newParams, attach files
 * with putFiles and durations with joinDurations, then call post from onHandleIntent. post blocks
 * on a SyncHttpClient, so its callback and the subclass's onPosted run on the worker thread before
 * post returns. Code after post in onHandleIntent therefore always sees a finished request. Toasts
 * are moved to the main thread through the handler created in onCreate.
 */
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
 * 动态和作业上传服务的共同部分：multipart 参数、文件、录音时长，
 * 在工作线程中同步提交并解析 "s"，以及在主线程中提示。
 */
abstract class UploadService extends IntentService {

    private Handler handler;

    UploadService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onHandleIntent runs on a worker thread, so a main-looper handler is created here, before
        // any intent is handled, for showToast to post to.
        handler = new Handler(Looper.getMainLooper());
    }

    // 以 multipart 方式上传的参数，已带上当前用户 duid
    protected RequestParams newParams() {
        RequestParams params = new RequestParams();
        // Multipart is forced even when no file is attached, so every upload uses the same request
        // format.
        params.setForceMultipartEntityContentType(true);
        params.put("duid", PrefUtils.getLong(getApplicationContext(), "duid"));
        return params;
    }

    // 提交到 action（在工作线程中同步执行）：返回 "s" 为 1 时调用 onPosted，否则提示 failText
    protected void post(String action, RequestParams params, final String failText) {
        String url = Constants.BASE_URL + action;
        // The synchronous client runs the request and the callbacks below on the calling worker
        // thread, finishing them before post returns.
        SyncHttpClient client = new SyncHttpClient();
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject json = new JSONObject(new String(responseBody));
                    if (json.getInt("s") == 1) {
                        onPosted(json);
                    } else {
                        showToast(failText);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not JSON or lacks "s", and any JSONException thrown from
                    // onPosted, all end in the same failure toast.
                    showToast(failText);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network errors and error statuses both arrive here, with "网络连接失败，" put in front
                // of failText.
                showToast("网络连接失败，" + failText);
            }
        });
    }

    // 提交成功（"s" 为 1）后的处理
    protected abstract void onPosted(JSONObject json) throws JSONException;

    // 把路径中的文件作为 key 上传；一个文件也没有时不加这个参数
    protected void putFiles(RequestParams params, String key, ArrayList<String> paths) throws FileNotFoundException {
        File[] files = toFiles(paths);
        if (files.length > 0) {
            // The array form sends every file under the same key.
            params.put(key, files);
        }
    }

    // 录音时长按录音文件顺序用逗号连接，只保留文件存在的录音
    protected String joinDurations(ArrayList<String> paths, ArrayList<String> times) {
        String duration = "";
        if (paths != null && times != null) {
            // Pairs are matched by index up to the length of the shorter list. Example: paths a
            // (exists), b (missing) and c (exists) with times 3, 5 and 8 build ",3,8", which is
            // returned as "3,8".
            for (int i = 0; i < paths.size() && i < times.size(); i++) {
                if (paths.get(i) != null && new File(paths.get(i)).isFile()) {
                    duration += "," + times.get(i);
                }
            }
        }
        // Strips the leading comma. When no entry was kept, the result is the empty string.
        return duration.length() > 0 ? duration.substring(1) : duration;
    }

    // 只发 action 的广播
    protected void sendAction(String action) {
        Intent broadcast = new Intent();
        broadcast.setAction(action);
        sendBroadcast(broadcast);
    }

    protected void showToast(final String text) {
        // Posting to the main-looper handler lets a toast be shown from the worker thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 去掉 "paizhao" 占位和不存在的文件
    private File[] toFiles(ArrayList<String> paths) {
        ArrayList<File> files = new ArrayList<>();
        if (paths != null) {
            for (String path : paths) {
                // A null path, or a path containing "paizhao" anywhere, is skipped before the file
                // check.
                if (path == null || path.contains("paizhao")) {
                    continue;
                }
                File file = new File(path);
                // isFile also rejects directories, not only paths that do not exist.
                if (file.isFile()) {
                    files.add(file);
                }
            }
        }
        return files.toArray(new File[files.size()]);
    }
}
