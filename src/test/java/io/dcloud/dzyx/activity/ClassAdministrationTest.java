package io.dcloud.dzyx.activity;

import static io.dcloud.dzyx.TestBackend.click;
import static io.dcloud.dzyx.TestBackend.waitFor;
import static io.dcloud.dzyx.activity.Steps.app;
import static io.dcloud.dzyx.activity.Steps.next;
import static io.dcloud.dzyx.activity.Steps.open;
import static io.dcloud.dzyx.activity.Steps.tap;
import static io.dcloud.dzyx.activity.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import am.widget.gradienttabstrip.GradientTabStrip;
import backend.BackendServer;
import backend.Data;
import io.dcloud.dzyx.R;
import io.dcloud.dzyx.TestBackend;
import io.dcloud.dzyx.db.DzyxDatabaseHelper;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.PrefUtils;

/** Issue 8: the class assistant, the class "more" page and the class settings and administration screens. */
@RunWith(RobolectricTestRunner.class)
public class ClassAdministrationTest {
	private BackendServer server;
	private Data data;

	/** Starts as a fresh install: the database helper outlives a test, preferences don't. */
	@Before
	public void setUp() {
		server = TestBackend.get();
		data = server.data();
		DzyxDatabaseHelper db = DzyxDatabaseHelper.getInstance(app());
		db.onUpgrade(db.getWritableDatabase(), db.getConnectionSource(), 1, 1);
		ShadowToast.reset();
	}

	/** Registers the phone and logs it in on this device. */
	private long me(String phone) {
		long duid = user(phone);
		PrefUtils.putLong2(app(), "duid", duid);
		PrefUtils.putString2(app(), "phone", phone);
		return duid;
	}

	private long user(String phone) {
		return server.register(phone, CommonUtils.md5("abc123"), "用户" + phone.substring(7));
	}

	/** A pending application of a teacher to the class, as the backend keeps one. */
	private void apply(long dcid, long duid, String name) {
		synchronized (data) {
			Data.Apply a = new Data.Apply();
			a.daid = data.next();
			a.ver = a.daid;
			a.dcid = dcid;
			a.duid = duid;
			a.identity = 1;
			a.name = name;
			a.ctime = Data.now();
			data.applies.add(a);
		}
	}

	private static void menu(Activity a) {
		assertTrue(((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_edit, 0));
	}

	/** Hands the finished screen's result to the screen that started it with this intent. */
	private static void back(Activity parent, Intent started, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view showing this text inside the given one (a row, a popup), or null. */
	private static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The texts of the list's rows as shown, one string a row. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			rows.add(texts(list.getAdapter().getView(i, null, list)).trim());
		}
		return rows;
	}

	private static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			return ((TextView) v).getText() + " ";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	/** The class tab as shown: group title, then the class names of that group. */
	private static List<String> classes(MainActivity main) {
		List<String> shown = new ArrayList<>();
		ExpandableListAdapter adapter = ((ExpandableListView) main.findViewById(R.id.list_classes)).getExpandableListAdapter();
		for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
			shown.add(adapter.getGroup(g).toString());
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				shown.add(((JSONObject) adapter.getChild(g, c)).optString("cname"));
			}
		}
		return shown;
	}

	/** Swipes the first row of the list from right to left. */
	private static void swipeLeft(View list) {
		long t = SystemClock.uptimeMillis();
		int x = list.getWidth() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x / 2, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	// ---- 1. the 消息 tab ----

	@Test
	public void theMessageTabCountsApplicationsAndFollowsTheAssistant() {
		long owner = me("13708000001");
		long dcid = server.createClass(owner, "三年二班", "王老师");
		apply(dcid, user("13708000002"), "李老师");
		apply(dcid, user("13708000003"), "赵老师");
		MainActivity main = open(MainActivity.class, new Intent());
		GradientTabStrip tabs = (GradientTabStrip) main.findViewById(R.id.gts_gts_tabs);
		waitFor("the count", () -> "2".equals(text(main, R.id.text_count)) && "2".equals(tabs.getTagTextAt(1)));
		click(tabs.getTabAt(1));
		tap(main, R.id.rel_class_assistant);
		Intent started = next(ClassAssistantActivity.class);
		ClassAssistantActivity assistant = open(ClassAssistantActivity.class, started);
		ListView list = (ListView) assistant.findViewById(R.id.list_application);
		waitFor("two applications", () -> rows(list).size() == 2);
		click(list.getAdapter().getView(0, null, list).findViewById(R.id.button_agree));
		waitFor("one application", () -> rows(list).size() == 1);
		assistant.onBackPressed();
		back(main, started, assistant);
		waitFor("the count after", () -> "1".equals(text(main, R.id.text_count)) && "1".equals(tabs.getTagTextAt(1)));
	}

	// ---- 8. the class assistant ----

	@Test
	public void theAssistantApprovesAndRejectsAndListsTheClassEvents() {
		long owner = me("13708000011");
		long dcid = server.createClass(owner, "三年二班", "王老师");
		long first = user("13708000012"), second = user("13708000013");
		apply(dcid, second, "赵老师");
		apply(dcid, first, "李老师");
		MainActivity main = open(MainActivity.class, new Intent());
		waitFor("my classes", () -> classes(main).equals(Arrays.asList("我创建的", "三年二班")));
		ClassAssistantActivity assistant = open(ClassAssistantActivity.class, new Intent());
		ListView list = (ListView) assistant.findViewById(R.id.list_application);
		waitFor("two applications", () -> rows(list).equals(Arrays.asList("李老师 申请加入三年二班 同意", "赵老师 申请加入三年二班 同意")));
		click(list.getAdapter().getView(0, null, list).findViewById(R.id.button_agree));
		waitFor("one application", () -> rows(list).size() == 1);
		assertTrue(data.member(dcid, first) != null);
		swipeLeft(list);
		View delete = find(list.getChildAt(0), "删除");
		assertTrue(delete.isShown());
		click(delete);
		waitFor("no application", () -> rows(list).isEmpty());
		assertNull(data.member(dcid, second));
		synchronized (data) {
			data.remind(dcid, 1, "小明的爸爸", "", owner);
			data.remind(dcid, 5, "李老师", "王老师");
		}
		assistant = open(ClassAssistantActivity.class, new Intent());
		tap(assistant, R.id.rel_remind);
		ListView reminds = (ListView) assistant.findViewById(R.id.list_remind);
		waitFor("the reminders", () -> rows(reminds).size() == 5);
		List<String> shown = rows(reminds);
		shown.sort(null);
		assertEquals(Arrays.asList("三年二班 李老师成为三年二班的管理员 处理人:王老师", "小明的爸爸 已退出三年二班",
				"李老师 已加入三年二班", "李老师 申请加入三年二班 处理人:王老师 已同意",
				"赵老师 申请加入三年二班 处理人:王老师 已拒绝"), shown);
	}
}
