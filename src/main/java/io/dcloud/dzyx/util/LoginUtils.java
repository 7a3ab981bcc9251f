/*
 * Shared steps after login or registration: saveUser copies the user id, phone and the rongInfo
 * fields of the server reply into the "Setting" preferences and returns the RongIM token, which
 * callers then pass to connectRongIM to open the IM connection.
 */
package io.dcloud.dzyx.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import io.dcloud.dzyx.application.MyApplication;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录、注册成功后的共同处理（NewLoginActivity、RegisterActivity、LoginNicknameActivity）：
 * 用户信息存入本地，连接融云。键名与 LoginActivity 相同。
 */
public class LoginUtils {

	/**
	 * 用户信息存入本地，返回融云 token
	 */
	public static String saveUser(Context context, String phone, JSONObject reply) throws JSONException {
		// Each getLong, getJSONObject or getString throws JSONException when its key is missing,
		// so a reply without a later field stops the method partway while the keys already
		// committed stay saved.
		PrefUtils.putLong2(context, "duid", reply.getLong("duid"));
		PrefUtils.putString2(context, "phone", phone);
		JSONObject rongInfo = reply.getJSONObject("rongInfo");
		PrefUtils.putString2(context, "token", rongInfo.getString("token"));
		PrefUtils.putString2(context, "nickName", rongInfo.getString("nickName"));
		PrefUtils.putString2(context, "headimg", rongInfo.getString("headimg"));
		return rongInfo.getString("token");
	}

	/**
	 * 连接融云，只在主进程中连接
	 */
	public static void connectRongIM(final Context context, final String tag, String token) {
		// In any other process of the app the process name differs from the package name, so
		// nothing is connected there and no callback runs.
		if (context.getApplicationInfo().packageName.equals(MyApplication.getCurrentProcessName(context))) {
			RongIM.connect(token, new RongIMClient.ConnectCallback() {
				@Override
				public void onSuccess(String s) {
					Log.d(tag, "--onSuccess" + s);
				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					Log.e("onError----", errorCode.getMessage());
					Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onTokenIncorrect() {

				}
			});
		}
	}
}
