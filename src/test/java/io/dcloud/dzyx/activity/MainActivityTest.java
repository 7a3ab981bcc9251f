/*
 * Robolectric tests for MainActivity: its four tabs, the class list with its created and joined
 * groups, pull to refresh, the cached list, the "+" menu and the Mine tab. user() registers an
 * account, logIn() writes duid and phone into the preferences, and open() builds a fresh screen.
 * shownClasses() flattens the list so a whole state can be compared at once. Several tests hold
 * the lock on server.data() while opening the screen; they rely on the server's reply waiting for
 * that lock, which shows what appears before the server answers.
 */
package io.dcloud.dzyx.activity;

import static io.dcloud.dzyx.TestBackend.click;
import static io.dcloud.dzyx.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import am.widget.gradienttabstrip.GradientTabStrip;
import backend.BackendServer;
import io.dcloud.dzyx.R;
import io.dcloud.dzyx.TestBackend;
import io.dcloud.dzyx.application.MyApplication;
import io.dcloud.dzyx.db.DzyxDatabaseHelper;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.PrefUtils;

/** The main screen, its tabs and the class list with its cache. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private BackendServer server;
	private MainActivity activity;

	@Before
	public void setUp() {
		server = TestBackend.get();
	}

	private long user(String phone) {
		// substring(7) keeps the last four digits of an 11-digit phone, so "13900000008" gets the
		// nickname "用户0008", which a later test checks.
		return server.register(phone, CommonUtils.md5("abc123"), "用户" + phone.substring(7));
	}

	private void logIn(long duid, String phone) {
		PrefUtils.putLong2(RuntimeEnvironment.getApplication(), "duid", duid);
		PrefUtils.putString2(RuntimeEnvironment.getApplication(), "phone", phone);
	}

	private void open() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private ExpandableListView classList() {
		return (ExpandableListView) activity.findViewById(R.id.list_classes);
	}

	/** The class list as shown: group title, then the class names of that group. */
	private List<String> shownClasses() {
		List<String> shown = new ArrayList<>();
		ExpandableListAdapter adapter = classList().getExpandableListAdapter();
		// A null adapter yields an empty list, which is also how the shown list looks when no
		// classes exist. Tests that need the reply wait for the adapter first.
		for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
			shown.add(adapter.getGroup(g).toString());
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				// Each child is the class's JSON object. optString returns "" when cname is
				// missing, so a missing name fails the comparison rather than throwing.
				shown.add(((JSONObject) adapter.getChild(g, c)).optString("cname"));
			}
		}
		return shown;
	}

	private void waitForClasses(List<String> expected) {
		waitFor("classes " + expected, () -> expected.equals(shownClasses()));
	}

	@Test
	public void fourTabsAndTheUnreadCountOnTheClassTab() {
		long owner = user("13900000001");
		long me = user("13900000002");
		long dcid = server.createClass(owner, "三年二班", "王老师");
		server.join(dcid, me, "小明的爸爸", 0);
		// The single notice published to my class is what the class tab's unread badge is expected
		// to count as "1".
		server.publish(dcid, owner, 1, "家长会", "周五下午三点");
		logIn(me, "13900000002");
		open();
		GradientTabStrip tabs = (GradientTabStrip) activity.findViewById(R.id.gts_gts_tabs);
		assertEquals("班级 消息 广场 我的", tabs.getTitleAt(0) + " " + tabs.getTitleAt(1) + " "
				+ tabs.getTitleAt(2) + " " + tabs.getTitleAt(3));
		waitFor("the class badge", () -> "1".equals(tabs.getTagTextAt(0)));
		click(tabs.getTabAt(2));
		// Clicking the third tab moves the pager to index 2.
		assertEquals(2, ((ViewPager) activity.findViewById(R.id.gts_vp_fragments)).getCurrentItem());
	}

	@Test
	public void myClassesAreGroupedAsCreatedAndJoined() {
		long me = user("13900000003");
		long other = user("13900000004");
		server.createClass(me, "一年一班", "李老师");
		server.join(server.createClass(other, "二年二班", "赵老师"), me, "小红的妈妈", 0);
		logIn(me, "13900000003");
		open();
		// "我创建的" comes before "我加入的", and each group lists only its own classes.
		waitForClasses(java.util.Arrays.asList("我创建的", "一年一班", "我加入的", "二年二班"));
	}

	@Test
	public void withoutClassesTheListIsEmpty() {
		logIn(user("13900000005"), "13900000005");
		open();
		// A set adapter marks that the reply arrived. An empty reply must show an empty list
		// without any toast.
		waitFor("the reply", () -> classList().getExpandableListAdapter() != null);
		assertTrue(shownClasses().isEmpty());
		assertEquals(null, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pullingTheListDownReloadsIt() {
		long me = user("13900000006");
		server.createClass(me, "四年一班", "钱老师");
		logIn(me, "13900000006");
		open();
		waitForClasses(java.util.Arrays.asList("我创建的", "四年一班"));
		server.createClass(me, "四年二班", "钱老师");
		View refresh = activity.findViewById(R.id.xrefreshview);
		long t = SystemClock.uptimeMillis();
		// A drag from y 20 down to 600, then release, pulls the refresh view far enough here to
		// make it reload the list from the server.
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 600, 0));
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 600, 0));
		waitForClasses(java.util.Arrays.asList("我创建的", "四年一班", "四年二班"));
	}

	@Test
	public void theCachedListShowsUntilTheServerAnswersThenTheServerList() {
		long me = user("13900000007");
		long dcid = server.createClass(me, "五年一班", "孙老师");
		logIn(me, "13900000007");
		open();
		waitForClasses(java.util.Arrays.asList("我创建的", "五年一班"));
		// Renaming on the server alone leaves the app's cache with the old name.
		server.data().classes.get(dcid).cname = "五年三班";
		synchronized (server.data()) {
			// While the lock is held the server cannot answer, so the new screen can only be
			// showing the cached "五年一班".
			open();
			assertEquals(java.util.Arrays.asList("我创建的", "五年一班"), shownClasses());
		}
		// Once the lock is released, the server's list replaces the cached one.
		waitForClasses(java.util.Arrays.asList("我创建的", "五年三班"));
	}

	@Test
	public void anotherUsersCachedClassesAreNotShown() {
		long first = user("13900000008");
		server.createClass(first, "六年一班", "周老师");
		logIn(first, "13900000008");
		open();
		waitForClasses(java.util.Arrays.asList("我创建的", "六年一班"));
		click(((GradientTabStrip) activity.findViewById(R.id.gts_gts_tabs)).getTabAt(3));
		// The first user's profile is allowed to load before switching users.
		waitFor("my profile", () -> "用户0008".equals(((TextView) activity.findViewById(R.id.text_minephone)).getText().toString()));
		long second = user("13900000009");
		logIn(second, "13900000009");
		synchronized (server.data()) {
			// Even before the server answers, the second user must not see the first user's cached
			// classes.
			open();
			assertTrue(shownClasses().isEmpty());
		}
		waitFor("the reply", () -> classList().getExpandableListAdapter() != null);
		assertTrue(shownClasses().isEmpty());
	}

	@Test
	public void thePlusButtonOffersCreateJoinAndScan() {
		logIn(user("13900000010"), "13900000010");
		open();
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
		// performIdentifierAction returns true when the menu item was handled.
		assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_add, 0));
		PopupWindow popup = ((MyApplication) activity.getApplication()).getPopupWindow();
		assertTrue(popup.isShowing());
		View content = popup.getContentView();
		assertEquals("创建班级", ((TextView) ((android.view.ViewGroup) content.findViewById(R.id.rel_classes_create)).getChildAt(0)).getText().toString());
		assertEquals(View.VISIBLE, content.findViewById(R.id.rel_classes_add).getVisibility());
		assertEquals(View.VISIBLE, content.findViewById(R.id.rel_classes_scan).getVisibility());
		click(content.findViewById(R.id.rel_classes_add));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddClassesActivity.class.getName(), next.getComponent().getClassName());
		// Choosing an entry closes the popup as well as starting the screen.
		assertFalse(popup.isShowing());
	}

	@Test
	public void theMineTabShowsMyProfileAndKnowsIHaveNoIcCard() {
		long me = server.register("13900000011", CommonUtils.md5("abc123"), "陈晨");
		logIn(me, "13900000011");
		open();
		click(((GradientTabStrip) activity.findViewById(R.id.gts_gts_tabs)).getTabAt(3));
		waitFor("my profile", () -> "陈晨".equals(((TextView) activity.findViewById(R.id.text_minephone)).getText().toString()));
		// With no IC card on record, tapping the card row opens the binding screen.
		click(activity.findViewById(R.id.rel_mine_icard));
		assertEquals(IcardBindingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		click(activity.findViewById(R.id.rel_mine_message));
		Intent message = shadowOf(activity).getNextStartedActivity();
		assertEquals("13900000011", message.getStringExtra("account"));
		// The head image URL is built on the backend's base URL.
		assertTrue(message.getStringExtra("headimg").startsWith(server.baseUrl()));
	}

	@Test
	public void leavingBeforeMyProfileArrivesStillKeepsIt() throws Exception {
		long me = server.register("13900000012", CommonUtils.md5("abc123"), "刘洋");
		logIn(me, "13900000012");
		org.robolectric.android.controller.ActivityController<MainActivity> main;
		synchronized (server.data()) {
			// The screen is opened, switched to Mine and destroyed while the lock holds the
			// profile reply back, so the reply arrives only after the screen is gone.
			main = Robolectric.buildActivity(MainActivity.class).setup();
			click(((GradientTabStrip) main.get().findViewById(R.id.gts_gts_tabs)).getTabAt(3));
			main.pause().stop().destroy();
		}
		DzyxDatabaseHelper db = DzyxDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
		// After the lock is released the reply must still be saved, as exactly one row read
		// through the schedule DAO.
		waitFor("my profile kept", () -> {
			try {
				return db.getScheduleDao().queryForAll().size() == 1;
			} catch (java.sql.SQLException e) {
				// queryForAll throws a checked SQLException, which the waitFor lambda cannot
				// throw, so it is wrapped.
				throw new IllegalStateException(e);
			}
		});
		assertEquals("刘洋", db.getScheduleDao().queryForAll().get(0).getNickname());
	}
}
