// Stand-in for the Getui push SDK's PushManager. No push server here: initialize() starts the
// app's push service, registerPushIntentService() hands the client id to the app's intent service,
// and the client id is a random id kept per install in the app's SharedPreferences. deliver()
// stands for a push arriving: the payload goes to the registered intent service as a transmission
// message.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class PushManager {
    private static final String PREFS = "getui_standin";
    private static final PushManager instance = new PushManager();
    private Class<?> intentServiceClass;

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context, Class<?> pushServiceClass) {
        if (pushServiceClass != null) {
            start(context, new Intent(context, pushServiceClass));
        }
    }

    public void registerPushIntentService(Context context, Class<?> serviceClass) {
        intentServiceClass = serviceClass;
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(GTIntentService.EXTRA_ACTION, GTIntentService.ACTION_CLIENT_ID);
        intent.putExtra(GTIntentService.EXTRA_CLIENT_ID, getClientid(context));
        start(context, intent);
    }

    /** A transmission message arrives with this payload (not in the SDK: its server sends them). */
    public void deliver(Context context, byte[] payload) {
        Intent intent = new Intent(context, intentServiceClass);
        intent.putExtra(GTIntentService.EXTRA_ACTION, GTIntentService.ACTION_MESSAGE_DATA);
        intent.putExtra(GTIntentService.EXTRA_PAYLOAD, payload);
        start(context, intent);
    }

    public String getClientid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String cid = prefs.getString("clientid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", cid).apply();
        }
        return cid;
    }

    private static void start(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            // app in background: the platform refuses to start services then
            Log.w("PushManager", "service not started: " + e.getMessage());
        }
    }
}
