/*
 * Sets up the whole app process and holds state that other code shares. onCreate starts sharing,
 * Rong instant messaging, push and grid image loading, then keeps the settings file, the
 * application context and a main-thread Handler in static fields that the static getters return,
 * so those getters give null until onCreate has run. Rong connection changes go to
 * ConnectionListener. When another device signs the account in, it starts LogoutTask, whose
 * main-thread step shows the message, logs out of Rong, clears the stored user keys and opens the
 * login screen.
 */
package io.dcloud.dzyx.application;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.igexin.sdk.PushManager;
import com.lzy.ninegrid.NineGridView;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.activity.NewLoginActivity;
import io.dcloud.dzyx.util.PrefUtils;
import io.dcloud.dzyx.service.DemoIntentService;
import io.dcloud.dzyx.service.DemoPushService;
import io.dcloud.dzyx.view.ImageExtensionModule;
import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.List;

public class MyApplication extends MultiDexApplication {

	/**
	 * Popup kept at application scope so callers can share it through the getter and setter;
	 * nothing here creates or dismisses it.
	 */
	private PopupWindow popupWindow;

	{
		//微信
		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		//QQ空间
		PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
	}

	public PopupWindow getPopupWindow() {
		return popupWindow;
	}

	public void setPopupWindow(PopupWindow popupWindow) {
		this.popupWindow = popupWindow;
	}

	/**
	 * Returns the private "Setting" preferences opened in onCreate, or null if onCreate has not
	 * run yet.
	 */
	public static SharedPreferences getSettings() {
		return settings;
	}

	private static SharedPreferences settings;

	private static Context appContext;
	private static Handler mainHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		UMShareAPI.get(this);
		RongIM.init(this);
		PushManager.getInstance().initialize(this.getApplicationContext(), DemoPushService.class);
		PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), DemoIntentService.class);
		NineGridView.setImageLoader(new GridImageLoader());
		settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);
		appContext = this;
		// Made inside onCreate, which runs on the main thread, so this Handler is bound to the
		// main looper and anything posted to it runs on the UI thread.
		mainHandler = new Handler();

		RongIM.setConnectionStatusListener(new ConnectionListener());

		// replace Rong's default extension module with the app's own
		List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
		// The swap only happens when the list is non-null and contains a DefaultExtensionModule;
		// otherwise ImageExtensionModule is never registered, and the loop stops at the first
		// match.
		IExtensionModule defaultModule = null;
		if (moduleList != null) {
			for (IExtensionModule module : moduleList) {
				if (module instanceof DefaultExtensionModule) {
					defaultModule = module;
					break;
				}
			}
			if (defaultModule != null) {
				RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
				RongExtensionManager.getInstance().registerExtensionModule(new ImageExtensionModule());
			}
		}

	}

	public static Context getAppContext() {
		return appContext;
	}

	public static Handler getMainHandler() {
		return mainHandler;
	}

	/**
	 * Compares this process's pid with each running app process and returns the matching name, or
	 * null when no entry matches.
	 */
	public static String getCurrentProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}

	private class GridImageLoader implements NineGridView.ImageLoader {
		@Override
		public void onDisplayImage(Context context, ImageView imageView, String url) {
			Glide.with(context)
					.load(url)
					.placeholder(R.mipmap.default_error)
					.error(R.mipmap.default_error)
					.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
					.into(imageView);
		}

		@Override
		public Bitmap getCacheImage(String url) {
			return null;
		}
	}

	private class ConnectionListener implements RongIMClient.ConnectionStatusListener {
		@Override
		public void onChanged(ConnectionStatus status) {
			// Only KICKED_OFFLINE_BY_OTHER_CLIENT is handled; every other status leaves the switch
			// with no action.
			switch (status) {
				case KICKED_OFFLINE_BY_OTHER_CLIENT:
					new LogoutTask().execute("您的账号已在其它设备上登录，请重新登录，如非本人操作请及时修改密码");
					break;
			}
		}

	}

	/**
	 * doInBackground does no work and returns params[0] unchanged, so the task only carries the
	 * message to onPostExecute, which runs on the main thread where Toast and startActivity are
	 * allowed.
	 */
	private class LogoutTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			return params[0];
		}

		@Override
		protected void onPostExecute(Object o) {
			Toast.makeText(getAppContext(), o.toString(), Toast.LENGTH_LONG).show();
			RongIM.getInstance().logout();
			Intent intent = new Intent(MyApplication.getAppContext(), NewLoginActivity.class);
			intent.putExtra("isClose", true);
			// The stored phone is copied into the Intent before the remove2 calls below delete it;
			// doing the removal first would lose the value.
			intent.putExtra("phone", PrefUtils.getString(getAppContext(), "phone"));
			// Needed because the activity is started from the application context, which has no
			// task of its own.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PrefUtils.remove2(getAppContext(), "duid");
			PrefUtils.remove2(getAppContext(), "phone");
			MyApplication.getAppContext().startActivity(intent);
		}
	}

}
