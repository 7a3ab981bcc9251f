package io.dcloud.dzyx.activity;

import static io.dcloud.dzyx.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import org.robolectric.Robolectric;

import java.lang.reflect.Method;

import backend.BackendServer;
import backend.Data;
import io.dcloud.dzyx.R;
import io.dcloud.dzyx.TestBackend;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.PrefUtils;

/** Issue 9: what a user does with a class's items: open the class, read and tap rows, use a page's bridge, let a service run. */
final class ClassItemSteps {
	private ClassItemSteps() {
	}

	static BackendServer server() {
		return TestBackend.get();
	}

	static long user(String phone) {
		return server().register(phone, CommonUtils.md5("abc123"), "用户" + phone.substring(7));
	}

	static void logIn(long duid) {
		PrefUtils.putLong2(Steps.app(), "duid", duid);
	}

	/** A member's feedback on a notice (1 反对, 2 疑问, 3 知道了, 4 赞同), given on another phone. */
	static void feedback(long dnid, long duid, int type) {
		synchronized (server().data()) {
			Data.Feed f = new Data.Feed();
			f.dnfid = server().data().next();
			f.dnid = dnid;
			f.duid = duid;
			f.type = type;
			f.ctime = Data.now();
			server().data().feeds.add(f);
		}
	}

	/** The class's screen as the class list opens it (isadmin 0 member, 1 admin, 2 owner), on its live feed. */
	static ClassMsgActivity openClass(long dcid, int isadmin) {
		Intent intent = new Intent();
		intent.putExtra("dcid", dcid);
		intent.putExtra("cname", "班级");
		intent.putExtra("theName", "我");
		intent.putExtra("isadmin", isadmin);
		return Steps.open(ClassMsgActivity.class, intent);
	}

	/** Taps the item of the module menu, opened from the live feed once it has loaded; returns the intent of the screen it starts. */
	static Intent menuItem(ClassMsgActivity c, int item) {
		ListView feed = (ListView) c.findViewById(R.id.list_notice);
		waitFor("the feed", () -> feed.getAdapter() != null);
		Steps.tap(c, R.id.button_release);
		NoticeMenuActivity menu = Steps.open(NoticeMenuActivity.class, Steps.next(NoticeMenuActivity.class));
		tapRow((AdapterView<?>) menu.findViewById(R.id.grid_notice), item);
		return shadowOf(Steps.app()).getNextStartedActivity();
	}

	/** Waits until the list shows the given number of rows. */
	static <T extends AdapterView<?>> T rows(Activity a, int id, int count) {
		@SuppressWarnings("unchecked")
		T list = (T) a.findViewById(id);
		waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	static ListView feed(Activity a, int count) {
		return rows(a, R.id.list_notice, count);
	}

	static String text(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}

	static View row(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static void tapRow(AdapterView<?> list, int position) {
		list.performItemClick(row(list, position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the toolbar's menu item. */
	static void menu(Activity a, int item) {
		((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Calls the page's bridge ("android") as the page's script does. */
	static void js(Activity a, String method, Object... args) {
		Object bridge = shadowOf(webView(a.getWindow().getDecorView())).getJavascriptInterface("android");
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
				try {
					m.invoke(bridge, args);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new IllegalArgumentException(method);
	}

	private static WebView webView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = webView(((ViewGroup) v).getChildAt(i));
			if (w != null) {
				return w;
			}
		}
		return null;
	}

	/** Runs the service the screen started, as the system would; returns its intent. */
	static Intent runService(Class<? extends Service> type) {
		Intent started = shadowOf(Steps.app()).getNextStartedService();
		assertEquals(type.getName(), started.getComponent().getClassName());
		Robolectric.buildService(type, started).create().startCommand(0, 1);
		return started;
	}

	/** Hands the result of a screen, started by the given intent, back to the screen that started it. */
	static void result(Activity from, Activity to, Intent started) {
		shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
