package io.dcloud.dzyx.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity管理 (单例). Activities are kept by name; adding a name again replaces the older one.
 * Weak references, so a destroyed activity is not kept alive.
 */
public class ActivityStack {

	private static ActivityStack instance;

	private final Map<String, WeakReference<Activity>> activities = new LinkedHashMap<String, WeakReference<Activity>>();

	private ActivityStack() {
	}

	public static synchronized ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	public synchronized void addActivity(String name, Activity activity) {
		activities.remove(name);
		activities.put(name, new WeakReference<Activity>(activity));
	}

	/**
	 * 关闭所有Activity
	 */
	public synchronized void finishAll() {
		List<WeakReference<Activity>> refs = new ArrayList<WeakReference<Activity>>(activities.values());
		activities.clear();
		for (WeakReference<Activity> ref : refs) {
			Activity activity = ref.get();
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}

}
