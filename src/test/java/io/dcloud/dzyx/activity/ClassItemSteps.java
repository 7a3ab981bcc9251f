package io.dcloud.dzyx.activity;

import static io.dcloud.dzyx.TestBackend.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import backend.Data;
import io.dcloud.dzyx.R;
import io.dcloud.dzyx.TestBackend;
import io.dcloud.dzyx.db.DzyxDatabaseHelper;
import io.dcloud.dzyx.entity.Notice;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.PrefUtils;

/** What a user does with a class's items: open the class, read and tap rows, use a page's bridge, let a service run. */
final class ClassItemSteps {
	private ClassItemSteps() {
	}

	static BackendServer server() {
		return TestBackend.get();
	}

	static long user(String phone) {
		return server().register(phone, CommonUtils.md5("abc123"), "用户" + phone.substring(7));
	}

	/** Logs the user in on a fresh install: an empty local cache, as on another phone. */
	static void logIn(long duid) {
		DzyxDatabaseHelper db = DzyxDatabaseHelper.getInstance(Steps.app());
		db.onUpgrade(db.getWritableDatabase(), db.getConnectionSource(), 0, 0);
		PrefUtils.putLong2(Steps.app(), "duid", duid);
	}

	/** Homework of the teacher (flag 1: to be submitted); returns dnid. */
	static long homework(long dcid, long teacher, String subject, int flag) {
		long dnid = server().publish(dcid, teacher, 3, "", subject + "练习");
		server().data().notice(dnid).subject = subject;
		server().data().notice(dnid).flag = flag;
		return dnid;
	}

	/** A member's submission, made on another phone. */
	static Data.Submit submitted(long dnid, long duid, String content) {
		synchronized (server().data()) {
			Data.Submit x = new Data.Submit();
			x.dhsid = server().data().next();
			x.dnid = dnid;
			x.duid = duid;
			x.content = content;
			x.ctime = Data.now();
			server().data().submits.add(x);
			return x;
		}
	}

	/** The teacher's remark on a submission, made on another phone. */
	static void remarked(Data.Submit x, long teacher, String content) {
		synchronized (server().data()) {
			Data.Remark r = new Data.Remark();
			r.dhrid = server().data().next();
			r.dnid = x.dnid;
			r.duid = teacher;
			r.dhsid = x.dhsid;
			r.content = content;
			r.ctime = Data.now();
			server().data().remarks.add(r);
		}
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
		return Steps.open(ClassMsgActivity.class, classIntent(dcid, isadmin));
	}

	/** The intent with which the class list opens the class's screen. */
	static Intent classIntent(long dcid, int isadmin) {
		Intent intent = new Intent();
		intent.putExtra("dcid", dcid);
		intent.putExtra("cname", "班级");
		intent.putExtra("theName", "我");
		intent.putExtra("isadmin", isadmin);
		return intent;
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

	/** The view of the screen's tab (its index-th fragment). */
	@SuppressWarnings("unchecked")
	static <T extends View> T inTab(FragmentActivity a, int index, int id) {
		return (T) a.getSupportFragmentManager().getFragments().get(index).getView().findViewById(id);
	}

	/** Waits until the homework list shows these subjects, in this order. */
	static void waitForSubjects(ExpandableListView list, String... subjects) {
		waitFor("homework " + Arrays.toString(subjects), () -> {
			List<String> shown = new ArrayList<>();
			ExpandableListAdapter a = list.getExpandableListAdapter();
			for (int g = 0; a != null && g < a.getGroupCount(); g++) {
				for (int c = 0; c < a.getChildrenCount(g); c++) {
					shown.add(((Notice) a.getChild(g, c)).getSubject());
				}
			}
			return Arrays.asList(subjects).equals(shown);
		});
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
					m.setAccessible(true);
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

	/** Runs the service the screen started, as the system would, until it stops itself. */
	static void runService(Class<? extends Service> type) {
		Intent started;
		do {
			started = shadowOf(Steps.app()).getNextStartedService();
		} while (!type.getName().equals(started.getComponent().getClassName()));
		Service service = Robolectric.buildService(type, started).create().startCommand(0, 1).get();
		waitFor(type.getSimpleName() + " done", () -> shadowOf(service).isStoppedBySelf());
	}

	/** Hands the result of a screen, started by the given intent, back to the screen that started it. */
	static void result(Activity from, Activity to, Intent started) {
		shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
