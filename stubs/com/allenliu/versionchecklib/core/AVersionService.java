// Stand-in for CheckVersionLib's AVersionService: GETs the request URL on a worker thread and
// hands the reply to onResponses on the main thread. showVersionDialog shows the notice as a
// notification (title, text) whose tap opens the download URL, and keeps it in fields.
package com.allenliu.versionchecklib.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class AVersionService extends Service {
    public static final String VERSION_PARAMS_KEY = "VERSION_PARAMS_KEY";
    private static final String TAG = "AVersionService";
    private static final int NOTICE_ID = 1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String downloadUrl;
    private String title;
    private String updateMsg;

    public abstract void onResponses(AVersionService service, String response);

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        VersionParams versionParams = intent == null ? null : (VersionParams) intent.getSerializableExtra(VERSION_PARAMS_KEY);
        if (versionParams == null || versionParams.getRequestUrl() == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final String url = versionParams.getRequestUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String response = get(url);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onResponses(AVersionService.this, response);
                        }
                    });
                } catch (IOException e) {
                    Log.w(TAG, "version check failed: " + e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            stopSelf(startId);
                        }
                    });
                }
            }
        }).start();
        return START_NOT_STICKY;
    }

    private static String get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Here this only posts a notification whose tap opens the URL in a viewer and keeps the three
     * values in fields; CheckVersionLib's AVersionService instead shows its own update dialog and
     * downloads the APK itself.
     */
    public void showVersionDialog(String downloadUrl, String title, String updateMsg) {
        this.downloadUrl = downloadUrl;
        this.title = title;
        this.updateMsg = updateMsg;
        Intent download = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
        Notification notice = new NotificationCompat.Builder(this)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(title)
                .setContentText(updateMsg)
                .setContentIntent(PendingIntent.getActivity(this, 0, download, PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true)
                .build();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTICE_ID, notice);
    }

    /** The last notice shown by showVersionDialog (null before). */
    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdateMsg() {
        return updateMsg;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
