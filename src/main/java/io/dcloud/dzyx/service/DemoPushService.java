/*
 * A minimal Service whose onBind returns null, so clients can start it but cannot bind to it.
 */
package io.dcloud.dzyx.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 个推推送服务，交给 PushManager.initialize 使用，不提供绑定。
 */
public class DemoPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
