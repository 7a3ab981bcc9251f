/*
 * Receives push SDK callbacks and turns transmitted payloads into app actions.
 * onReceiveMessageData decodes the payload as a string. A count string starting with "message:" or
 * "class:" is rebroadcast unchanged under setNums; anything else is parsed as a JSON item and
 * handed to openItem. openItem looks up the current user's local member row for the class to
 * choose the target screen. It then either starts that screen through startScreen or, for a
 * member's homework, first asks the server in openHomework, whose callback also ends in
 * startScreen.
 */
package io.dcloud.dzyx.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import io.dcloud.dzyx.activity.DynamicPushActivity;
import io.dcloud.dzyx.activity.HomeworkDetailsPushActivity;
import io.dcloud.dzyx.activity.HomeworkGenearchDetailsActivity;
import io.dcloud.dzyx.activity.HomeworkSubmittedActivity;
import io.dcloud.dzyx.activity.NoticeDetailsActivity;
import io.dcloud.dzyx.activity.NoticeDetailsMemberActivity;
import io.dcloud.dzyx.db.DzyxDatabaseHelper;
import io.dcloud.dzyx.entity.Member;
import io.dcloud.dzyx.util.Constants;
import io.dcloud.dzyx.util.PrefUtils;

import java.sql.SQLException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个推消息接收服务：记录 clientid；透传消息内容为 "类型:数量"（如 "message:2"、"class:1"）时，
 * 以 setNums 广播交给主界面更新角标；为班级条目 {"type":1 通知 / 2 动态 / 3 作业, "dcid", "dnid"} 时，
 * 按条目类型和我在该班的身份（本地成员表，同班级列表）打开对应页面。
 */
public class DemoIntentService extends GTIntentService {
    private static final String TAG = "DemoIntentService";

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e(TAG, "onReceiveClientId -> clientid = " + clientid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        byte[] payload = msg.getPayload();
        if (payload == null) {
            // A message without a payload has nothing to act on, so it is dropped before any
            // string conversion.
            return;
        }
        // The bytes are decoded with the platform default charset.
        String data = new String(payload);
        Log.d(TAG, "onReceiveMessageData -> " + data);
        // Only these two prefixes are forwarded, and the "counts" extra uses the same
        // "type:number" form that MessageFragment sends.
        if (data.startsWith("message:") || data.startsWith("class:")) {
            Intent intent = new Intent();
            intent.putExtra("counts", data);
            intent.setAction("setNums");
            context.sendBroadcast(intent);
        } else {
            try {
                JSONObject item = new JSONObject(data);
                // A payload that is neither a count string nor JSON with an integer "type" and
                // long "dcid" and "dnid" throws here and is only logged, so no screen opens.
                openItem(context, item.getInt("type"), item.getLong("dcid"), item.getLong("dnid"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void openItem(Context context, int type, long dcid, long dnid) {
        // -1 means the role is unknown, because there is no member row or the query failed. Every
        // check below then treats the user like a regular member.
        int isAdmin = -1;
        try {
            // Ordering by isdeleted ascending makes queryForFirst pick the row with the lowest
            // isdeleted value when the user has several rows for the class.
            Member member = DzyxDatabaseHelper.getInstance(context).getTaskDao().queryBuilder().orderBy("isdeleted", true)
                    .where().eq("dcid", dcid).and().eq("duid", PrefUtils.getLong(context, "duid")).queryForFirst();
            if (member != null) {
                // A member type above 0 selects the admin screens below.
                isAdmin = member.getType();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        Intent intent;
        if (type == 1) {
            intent = new Intent(context, isAdmin > 0 ? NoticeDetailsActivity.class : NoticeDetailsMemberActivity.class);
            intent.putExtra("dcid", dcid);
            intent.putExtra("dnid", dnid);
        } else if (type == 2) {
            intent = new Intent(context, DynamicPushActivity.class);
            intent.putExtra("dcid", dcid);
            // The raw role (-1, 0 or the member type) is passed on unchanged, so the dynamic
            // screen makes its own decision.
            intent.putExtra("isadmin", isAdmin);
        } else if (type == 3 && isAdmin > 0) {
            intent = new Intent(context, HomeworkDetailsPushActivity.class);
            intent.putExtra("dnid", dnid);
            intent.putExtra("dcid", dcid);
        } else if (type == 3) {
            // A non-admin, including one whose role is unknown, needs the server's homework
            // details first, so that screen is started from the network callback rather than
            // below.
            openHomework(context, dcid, dnid);
            return;
        } else {
            // Item types other than 1, 2 and 3 are ignored.
            return;
        }
        startScreen(context, intent);
    }

    // 成员的作业：已点评的看提交和点评，否则看作业（可提交）
    private void openHomework(final Context context, long dcid, final long dnid) {
        String url = Constants.BASE_URL + "noticeAction_searchHomeworkDetail.action";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("duid", PrefUtils.getLong(context, "duid"));
        params.put("dcid", dcid);
        params.put("dnid", dnid);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject json = new JSONObject(new String(responseBody));
                    if (json.getInt("s") == 1) {
                        Intent intent;
                        // Only the presence of the "remark" key decides the branch; its value is
                        // never read.
                        if (json.has("remark")) {
                            intent = new Intent(context, HomeworkSubmittedActivity.class);
                        } else {
                            intent = new Intent(context, HomeworkGenearchDetailsActivity.class);
                            intent.putExtra("dnid", dnid);
                            intent.putExtra("isPush", true);
                        }
                        // Both screens receive the whole response as a JSON string in "object".
                        intent.putExtra("object", json.toString());
                        startScreen(context, intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failure only logs the status code, so tapping the notification opens nothing.
                Log.e(TAG, "searchHomeworkDetail failed: " + statusCode);
            }
        });
    }

    // 应用在后台，从服务中打开页面需新任务栈
    private static void startScreen(Context context, Intent intent) {
        // The activity is started from the application context, so this flag is required in every
        // case, not only when the app is in the background.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
    }
}
