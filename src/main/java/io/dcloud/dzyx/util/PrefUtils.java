/*
 * Reads and writes single values in the private "Setting" preferences file; each getter supplies
 * its own default when the key is absent, and each writer opens an editor for one change and
 * commits it before returning, so the next getter already sees the value.
 */
package io.dcloud.dzyx.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类, stored in the app's "Setting" file (the one MyApplication.getSettings()
 * returns). The *2 writers commit synchronously.
 */
public class PrefUtils {

	private static final String PREF_NAME = "Setting";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 未保存时返回0
	 */
	public static long getLong(Context context, String key) {
		return getPrefs(context).getLong(key, 0);
	}

	/**
	 * 未保存时返回""
	 */
	public static String getString(Context context, String key) {
		return getPrefs(context).getString(key, "");
	}

	/**
	 * 未保存时返回false
	 */
	public static boolean getBoolean(Context context, String key) {
		return getPrefs(context).getBoolean(key, false);
	}

	public static void putLong2(Context context, String key, long value) {
		// commit() blocks the calling thread until the write to disk finishes, unlike apply().
		getPrefs(context).edit().putLong(key, value).commit();
	}

	public static void putString2(Context context, String key, String value) {
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static void putBoolean2(Context context, String key, boolean value) {
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

	public static void remove2(Context context, String key) {
		getPrefs(context).edit().remove(key).commit();
	}

}
