package io.dcloud.dzyx.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * 个推消息接收服务：记录 clientid；透传消息内容为 "类型:数量"（如 "message:2"、"class:1"）时，
 * 以 setNums 广播交给主界面更新角标。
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
            return;
        }
        String data = new String(payload);
        Log.d(TAG, "onReceiveMessageData -> " + data);
        if (data.startsWith("message:") || data.startsWith("class:")) {
            Intent intent = new Intent();
            intent.putExtra("counts", data);
            intent.setAction("setNums");
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
    }
}
