/*
 * Drives the class screens end to end under Robolectric against the in-process backend. Each test
 * seeds users, classes, applications or reminders straight into the server's Data, opens screens
 * through the Steps helpers, taps and types, then runs the main looper until the screen or Data
 * shows the expected state. Before every test, setUp calls the database helper's onUpgrade and
 * resets the toast shadow. Each test then logs in through me(), which only writes preferences. A
 * screen started by another is opened from the recorded intent, and back() returns its result so
 * the opener reacts as it would on a device.
 */
package io.dcloud.dzyx.activity;

import static io.dcloud.dzyx.TestBackend.click;
import static io.dcloud.dzyx.TestBackend.waitFor;
import static io.dcloud.dzyx.activity.Steps.app;
import static io.dcloud.dzyx.activity.Steps.next;
import static io.dcloud.dzyx.activity.Steps.open;
import static io.dcloud.dzyx.activity.Steps.otherCode;
import static io.dcloud.dzyx.activity.Steps.tap;
import static io.dcloud.dzyx.activity.Steps.text;
import static io.dcloud.dzyx.activity.Steps.type;
import static io.dcloud.dzyx.activity.Steps.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import backend.Outage;
import backend.Data;
import io.dcloud.dzyx.R;
import io.dcloud.dzyx.TestBackend;
import io.dcloud.dzyx.db.DzyxDatabaseHelper;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.PrefUtils;

/** The class assistant, the class "more" page and the class settings and administration screens. */
@RunWith(RobolectricTestRunner.class)
public class ClassAdministrationTest {
	private BackendServer server;
	private Data data;
	/** The class home and its "more" page as last opened, with the intents that started them. */
	private ClassMsgActivity classHome;
	/**
	 * Set by openMore and read by backToClasses and the rename test, so those need openMore to
	 * have run earlier in the same test.
	 */
	private Intent classIntent, moreIntent;

	/** Starts as a fresh install: the database helper outlives a test, preferences don't. */
	@Before
	public void setUp() {
		server = TestBackend.get();
		data = server.data();
		DzyxDatabaseHelper db = DzyxDatabaseHelper.getInstance(app());
		// The helper is a singleton that every test gets back, so onUpgrade is called on each run
		// instead of relying on a new database.
		db.onUpgrade(db.getWritableDatabase(), db.getConnectionSource(), 1, 1);
		// Cleared so toasts shown by an earlier test aren't found by this one.
		ShadowToast.reset();
	}

	/** Registers the phone and logs it in on this device. */
	private long me(String phone) {
		long duid = user(phone);
		// Writing duid and phone into preferences is the whole login here; no login request
		// reaches the server.
		PrefUtils.putLong2(app(), "duid", duid);
		PrefUtils.putString2(app(), "phone", phone);
		return duid;
	}

	private long user(String phone) {
		// Every user gets the digest of the same password. substring(7) of an 11-digit phone keeps
		// its last four digits, so the name is 用户 plus those four.
		return server.register(phone, CommonUtils.md5("abc123"), "用户" + phone.substring(7));
	}

	/** A pending application of a teacher to the class, as the backend keeps one. */
	private void apply(long dcid, long duid, String name) {
		// Built under the lock on data, as everywhere the test adds records itself.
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
		// performIdentifierAction returns false when the menu holds no item with that id, which
		// fails the test.
		assertTrue(((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_edit, 0));
	}

	/** Hands the finished screen's result to the screen that started it with this intent. */
	private static void back(Activity parent, Intent started, Activity child) {
		// Only a finished child has a result to return, so this fails early when the screen did
		// not close.
		assertTrue(child.isFinishing());
		// receiveResult matches the starting intent and calls the parent's onActivityResult with
		// the child's result code and intent.
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		// Idling runs whatever the parent posted while handling the result, before the test checks
		// it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view showing this text inside the given one (a row, a popup), or null. */
	private static View find(View root, String text) {
		// Depth-first, first match wins, and the whole text must match exactly.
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
		// Each row is inflated fresh through getView without a recycled view, so rows past the
		// screen count and no layout is needed. A list without an adapter gives an empty list.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// texts ends every TextView with a space. For example, three visible TextViews A, B
			// and C give "A B C ", and trim makes that "A B C".
			rows.add(texts(list.getAdapter().getView(i, null, list)).trim());
		}
		return rows;
	}

	private static String texts(View v) {
		// Invisible and gone views add nothing, so the string matches what the row shows.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			// Buttons are TextViews too, so their labels are part of the row text.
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
		return groups((ExpandableListView) main.findViewById(R.id.list_classes), "cname");
	}

	/** A grouped list as shown: group title, then the named field of each of its items. */
	private static List<String> groups(ExpandableListView list, String field) {
		List<String> shown = new ArrayList<>();
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Reads the adapter rather than the views, so collapsed groups still list their children.
		// Each child must be a JSONObject, and optString gives an empty string for a missing
		// field.
		for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
			shown.add(adapter.getGroup(g).toString());
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				shown.add(((JSONObject) adapter.getChild(g, c)).optString(field));
			}
		}
		return shown;
	}

	/** Taps the row at this position of the list as shown (group headers count). */
	private static void tapRow(ExpandableListView list, int position) {
		// Position counts group headers, so in a tab with one class, 0 is the group title and 1
		// the class. The view at that index must already be a laid-out child.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the button (or option) with this text in the dialog on screen. */
	private static void answer(String button) {
		// Searches only the latest popup window's content, so the dialog must show as a popup and
		// the text must match a view in it exactly.
		View v = find(shadowOf(app()).getLatestPopupWindow().getContentView(), button);
		// A label is often a TextView inside a clickable row, so the walk climbs to the first
		// ancestor with a click listener. A missing text or no such ancestor ends in an exception.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		click(v);
	}


	/** Swipes the first row of the list from right to left. */
	private static void swipeLeft(View list) {
		long t = SystemClock.uptimeMillis();
		// All three events share one down time at y 10, so the first row gets them. For a
		// 480-pixel-wide list, x runs 470, 235, 10.
		int x = list.getWidth() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x / 2, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10, 0));
		// Runs what the list posted while handling the gesture before the caller looks for the
		// revealed button.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// ---- 1. the 消息 tab ----

	@Test
	public void theMessageTabCountsApplicationsAndFollowsTheAssistant() {
		// Two pending applications must show as 2 on both text_count and the tag on tab 1.
		// Agreeing to one in the assistant and returning must bring both down to 1.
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
		// The agree button comes from a row built for position 0 by getView, not from the screen,
		// so the list needn't be laid out.
		click(list.getAdapter().getView(0, null, list).findViewById(R.id.button_agree));
		waitFor("one application", () -> rows(list).size() == 1);
		assistant.onBackPressed();
		// The counts are checked only after the assistant's result has reached MainActivity
		// through back().
		back(main, started, assistant);
		waitFor("the count after", () -> "1".equals(text(main, R.id.text_count)) && "1".equals(tabs.getTagTextAt(1)));
	}

	// ---- 8. the class assistant ----

	@Test
	public void theAssistantApprovesAndRejectsAndListsTheClassEvents() {
		long owner = me("13708000011");
		long dcid = server.createClass(owner, "三年二班", "王老师");
		long first = user("13708000012"), second = user("13708000013");
		// second applies before first, yet the expected rows put first's later application at the
		// top.
		apply(dcid, second, "赵老师");
		apply(dcid, first, "李老师");
		MainActivity main = open(MainActivity.class, new Intent());
		// The assistant is opened only once the class tab lists the class.
		waitFor("my classes", () -> classes(main).equals(Arrays.asList("我创建的", "三年二班")));
		ClassAssistantActivity assistant = open(ClassAssistantActivity.class, new Intent());
		ListView list = (ListView) assistant.findViewById(R.id.list_application);
		waitFor("two applications", () -> rows(list).equals(Arrays.asList("李老师 申请加入三年二班 同意", "赵老师 申请加入三年二班 同意")));
		click(list.getAdapter().getView(0, null, list).findViewById(R.id.button_agree));
		waitFor("one application", () -> rows(list).size() == 1);
		// Agreeing to the top row, 李老师, makes first a member on the server.
		assertNotNull(data.member(dcid, first));
		// Swiping the top row reveals its 删除 action. Tapping it rejects second's application, so
		// second never becomes a member.
		swipeLeft(list);
		View delete = find(list.getChildAt(0), "删除");
		assertTrue(delete.isShown());
		click(delete);
		waitFor("no application", () -> rows(list).isEmpty());
		assertNull(data.member(dcid, second));
		// Two more events go straight into data. Together with the approval and rejection above,
		// the reminders list then holds five rows.
		synchronized (data) {
			data.remind(dcid, 1, "小明的爸爸", "", owner);
			data.remind(dcid, 5, "李老师", "王老师");
		}
		// A second assistant is opened so its reminders list is loaded after the events above were
		// added.
		assistant = open(ClassAssistantActivity.class, new Intent());
		tap(assistant, R.id.rel_remind);
		ListView reminds = (ListView) assistant.findViewById(R.id.list_remind);
		waitFor("the reminders", () -> rows(reminds).size() == 5);
		List<String> shown = rows(reminds);
		// Sorted because the expected list is written in natural string order, not in the order
		// the screen shows.
		shown.sort(null);
		assertEquals(Arrays.asList("三年二班 李老师成为三年二班的管理员 处理人:王老师", "小明的爸爸 已退出三年二班",
				"李老师 已加入三年二班", "李老师 申请加入三年二班 处理人:王老师 已同意",
				"赵老师 申请加入三年二班 处理人:王老师 已拒绝"), shown);
	}

	@Test
	public void tenPendingApplicationsAreAllListed() {
		long dcid = server.createClass(me("13708000100"), "三年三班", "王老师");
		// Ten applicants, phones ending 0 to 9 and named 老师0 to 老师9. The assistant must list all
		// ten at once.
		for (int i = 0; i < 10; i++) {
			apply(dcid, user("1370800011" + i), "老师" + i);
		}
		MainActivity main = open(MainActivity.class, new Intent());
		waitFor("my classes", () -> classes(main).equals(Arrays.asList("我创建的", "三年三班")));
		ListView list = (ListView) open(ClassAssistantActivity.class, new Intent()).findViewById(R.id.list_application);
		waitFor("ten applications", () -> rows(list).size() == 10);
	}

	@Test
	public void aRecycledReminderRowShowsNoHandlerOfTheRowBefore() {
		long owner = me("13708000120");
		long dcid = server.createClass(owner, "三年四班", "王老师");
		synchronized (data) {
			data.remind(dcid, 5, "李老师", "王老师");
			data.remind(dcid, 1, "小明的爸爸", "", owner);
		}
		MainActivity main = open(MainActivity.class, new Intent());
		waitFor("my classes", () -> classes(main).equals(Arrays.asList("我创建的", "三年四班")));
		ClassAssistantActivity assistant = open(ClassAssistantActivity.class, new Intent());
		tap(assistant, R.id.rel_remind);
		ListView reminds = (ListView) assistant.findViewById(R.id.list_remind);
		waitFor("the reminders", () -> rows(reminds).size() == 2);
		// Finds which of the two rows shows a handler. For example, if row 0 contains 处理人, handled
		// is 0 and the other row is 1. That other row is then built by recycling the handled row
		// as convertView and must not keep its handler text.
		int handled = rows(reminds).get(0).contains("处理人") ? 0 : 1;
		View row = reminds.getAdapter().getView(handled, null, reminds);
		assertEquals("小明的爸爸 已退出三年四班", texts(reminds.getAdapter().getView(1 - handled, row, reminds)).trim());
	}

	// ---- 2. the class "more" page ----

	/** Opens the only class of the class tab, then its "more" page from the class home's menu. */
	private ClassesMoreActivity openMore(MainActivity main, String cname) {
		waitFor("the class", () -> classes(main).contains(cname));
		// Position 1 is the class itself; position 0 is the group header.
		tapRow((ExpandableListView) main.findViewById(R.id.list_classes), 1);
		// classIntent and moreIntent are kept so backToClasses can return each result to the
		// screen that started it.
		classIntent = next(ClassMsgActivity.class);
		classHome = open(ClassMsgActivity.class, classIntent);
		assertEquals(cname, text(classHome, R.id.toolbar_title));
		menu(classHome);
		moreIntent = next(ClassesMoreActivity.class);
		ClassesMoreActivity more = open(ClassesMoreActivity.class, moreIntent);
		waitFor("the class", () -> cname.equals(text(more, R.id.text_classes_name)));
		return more;
	}

	/** Leaves the "more" page and the class home for the class tab. */
	private void backToClasses(MainActivity main, ClassesMoreActivity more) {
		// A page that already finished on its own, as after quitting, isn't sent back again; its
		// result is still delivered upward.
		if (!more.isFinishing()) {
			more.onBackPressed();
		}
		back(classHome, moreIntent, more);
		if (!classHome.isFinishing()) {
			classHome.onBackPressed();
		}
		back(main, classIntent, classHome);
	}

	@Test
	public void theMorePagePinsShowsTheCodeAndQuits() {
		long me = me("13708000021");
		long dcid = server.createClass(user("13708000022"), "四年一班", "钱老师");
		// me joins as a member of a class created by someone else.
		server.join(dcid, me, "小红", 2);
		MainActivity main = open(MainActivity.class, new Intent());
		ClassesMoreActivity more = openMore(main, "四年一班");
		// The manage row is gone for me, who joined rather than created the class. The rename test
		// sees it visible for the creator.
		assertEquals(View.GONE, more.findViewById(R.id.rel_classes_manage).getVisibility());
		tap(more, R.id.toggle_classes_tope);
		// The pin toggle is checked on the server's member record before leaving.
		waitFor("pinned", () -> data.member(dcid, me).top);
		backToClasses(main, more);
		// Back on the class tab, the class now sits under the 置顶班级 group title.
		waitFor("the pinned class", () -> classes(main).equals(Arrays.asList("置顶班级", "四年一班")));
		// Opening again replaces classHome and both intents, so the next backToClasses walks this
		// new stack.
		more = openMore(main, "四年一班");
		tap(more, R.id.rel_classes_code);
		Intent code = next(ClassesQrcodeActivity.class);
		// The QR screen receives the class's classid as an extra and shows the class name.
		assertEquals(data.classes.get(dcid).classid, code.getStringExtra("classid"));
		assertEquals("四年一班", text(open(ClassesQrcodeActivity.class, code), R.id.text_classes_name));
		// Quitting needs the dialog's 确定. The page then finishes itself, so backToClasses skips
		// onBackPressed for it and only forwards results.
		tap(more, R.id.button_quit);
		answer("确定");
		waitFor("quit", more::isFinishing);
		backToClasses(main, more);
		waitFor("no class", () -> classes(main).isEmpty());
		assertNull(data.member(dcid, me));
	}

	// ---- 3. rename ----

	@Test
	public void renamingTheClassChangesTheClassHomeTitle() {
		long dcid = server.createClass(me("13708000031"), "五年一班", "孙老师");
		ClassesMoreActivity more = openMore(open(MainActivity.class, new Intent()), "五年一班");
		assertEquals(View.VISIBLE, more.findViewById(R.id.rel_classes_manage).getVisibility());
		tap(more, R.id.edit_classes_name);
		Intent renaming = next(ClassesUpdateNameActivity.class);
		ClassesUpdateNameActivity rename = open(ClassesUpdateNameActivity.class, renaming);
		type(rename, R.id.edit_classes_name, "五年二班");
		menu(rename);
		waitFor("renamed", rename::isFinishing);
		// The rename result goes to the more page, which shows the new name at once. The class
		// home shows it only after the more page's own result reaches it.
		back(more, renaming, rename);
		assertEquals("五年二班", text(more, R.id.text_classes_name));
		more.onBackPressed();
		back(classHome, moreIntent, more);
		assertEquals("五年二班", text(classHome, R.id.toolbar_title));
		assertEquals("五年二班", data.classes.get(dcid).cname);
	}

	@Test
	public void anEmptyClassNameIsRefused() {
		long dcid = server.createClass(me("13708000032"), "五年三班", "孙老师");
		// Opened directly with cname, name and dcid extras instead of through the more page.
		// Saving without typing brings the toast, and the server keeps the old name.
		ClassesUpdateNameActivity rename = open(ClassesUpdateNameActivity.class, new Intent()
				.putExtra("cname", "班级名称").putExtra("name", "五年三班").putExtra("dcid", dcid));
		menu(rename);
		waitForToast("请输入班级名称");
		assertFalse(rename.isFinishing());
		assertEquals("五年三班", data.classes.get(dcid).cname);
	}

	@Test
	public void aRenameTheServerFailsIsReportedAndKeepsThePage() {
		long dcid = server.createClass(me("13708000033"), "五年四班", "孙老师");
		ClassesUpdateNameActivity rename = open(ClassesUpdateNameActivity.class, new Intent()
				.putExtra("cname", "班级名称").putExtra("name", "五年四班").putExtra("dcid", dcid));
		type(rename, R.id.edit_classes_name, "五年五班");
		// Outage.once makes the next call to that endpoint put the normal handlers back and then
		// throw, so only this save fails and the page stays open.
		Outage.once(server, "classAction_updateMySetName");
		menu(rename);
		waitForToast("网络连接失败");
		assertFalse(rename.isFinishing());
	}

	// ---- 4. class management ----

	/** Opens a setting's screen from the management page, picks 需要管理员审核 there and saves it. */
	private static void chooseApproval(ClassesManageActivity manage, int row, Class<? extends Activity> screen) {
		// The chooser must finish after the save; its result then goes to the management page,
		// which refreshes that row's text.
		tap(manage, row);
		Intent started = next(screen);
		Activity chooser = open(screen, started);
		tap(chooser, R.id.lin_classes_verify);
		menu(chooser);
		waitFor("saved", chooser::isFinishing);
		back(manage, started, chooser);
	}

	@Test
	public void classManagementSetsWhoMayJoinAndFamilyInvites() {
		long dcid = server.createClass(me("13708000041"), "六年一班", "周老师");
		Data.Clazz c = data.classes.get(dcid);
		ClassesManageActivity manage = open(ClassesManageActivity.class, new Intent().putExtra("dcid", dcid));
		// A new class starts as 允许直接加入 with family invites 无需审核直接加入.
		waitFor("the settings", () -> "允许直接加入".equals(text(manage, R.id.text_classes_validate)));
		assertEquals("无需审核直接加入", text(manage, R.id.text_classes_invite));
		chooseApproval(manage, R.id.rel_classes_validate, ClassesValidateActivity.class);
		assertEquals("需要管理员审核", text(manage, R.id.text_classes_validate));
		assertEquals(1, c.joinType);
		View inviteRow = manage.findViewById(R.id.rel_classes_invite);
		// The toggle_classes_tope id here flips family invites. The first tap hides the invite row
		// and sets inviteFamily to 1; the second shows it again with 0.
		tap(manage, R.id.toggle_classes_tope);
		waitFor("no family invites", () -> inviteRow.getVisibility() == View.GONE);
		assertEquals(1, c.inviteFamily);
		tap(manage, R.id.toggle_classes_tope);
		waitFor("family invites", () -> inviteRow.getVisibility() == View.VISIBLE);
		assertEquals(0, c.inviteFamily);
		chooseApproval(manage, R.id.rel_classes_invite, ClassesInviteActivity.class);
		assertEquals("需要管理员审核", text(manage, R.id.text_classes_invite));
		assertEquals(1, c.inviteType);
	}

	/** Asks to join the class as a teacher of this name, as AddClassMsgActivity hands it on. */
	private AddClaeeseRelationActivity joinAsTeacher(long dcid, String name) throws Exception {
		Data.Clazz c = data.classes.get(dcid);
		JSONObject thisClass = new JSONObject().put("dcid", dcid).put("cname", c.cname).put("classid", c.classid)
				.put("clogo", server.url(c.clogo)).put("uid", c.creator);
		AddClaeeseRelationActivity join = open(AddClaeeseRelationActivity.class, new Intent().putExtra("thisClass", thisClass.toString()));
		tap(join, R.id.rel_classes_identity);
		// The teacher identity is picked in the popup before the name is typed.
		answer("我是教师");
		type(join, R.id.edit_founder_name, name);
		tap(join, R.id.button_ascertain);
		return join;
	}

	@Test
	public void withApprovalAJoinWaitsForAnAdminWhileDirectJoinsAtOnce() throws Exception {
		long dcid = server.createClass(user("13708000051"), "一年三班", "吴老师");
		// joinType 1 is what the management test saves for 需要管理员审核, so this join must stay a
		// pending apply with state 0.
		data.classes.get(dcid).joinType = 1;
		long first = me("13708000052");
		joinAsTeacher(dcid, "郑老师");
		waitForToast("已提交申请");
		assertNull(data.member(dcid, first));
		assertEquals(1, data.applies.stream().filter(a -> a.duid == first && a.state == 0).count());
		// Back at 0, the value a new class starts with, the second user joins at once. The screen
		// finishes with result code 1, and the member record holds the typed name as className.
		data.classes.get(dcid).joinType = 0;
		long second = me("13708000053");
		AddClaeeseRelationActivity join = joinAsTeacher(dcid, "王老师");
		waitFor("joined", join::isFinishing);
		assertEquals(1, shadowOf(join).getResultCode());
		assertEquals("王老师", data.member(dcid, second).className);
	}

	@Test
	public void nobodyMayJoinAClassClosedToJoining() {
		long dcid = server.createClass(user("13708000061"), "一年四班", "吴老师");
		// With joinType 2, looking the class up by classid is refused with a toast and no screen
		// is started.
		data.classes.get(dcid).joinType = 2;
		me("13708000062");
		AddClassesActivity add = open(AddClassesActivity.class, new Intent());
		type(add, R.id.edit_classes_id, data.classes.get(dcid).classid);
		tap(add, R.id.button_ascertain);
		waitForToast("该班级管理员已禁止其他人加入");
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	// ---- 5. admins ----

	@Test
	public void adminsAreListedRemovedAndAdded() {
		long dcid = server.createClass(me("13708000071"), "二年一班", "冯老师");
		long admin = user("13708000072"), member = user("13708000073");
		server.join(dcid, admin, "陈老师", 1);
		server.join(dcid, member, "林老师", 1);
		// role 1 marks an admin here. Only this user is listed at first, and picking the other
		// member on the add screen gives them role 1 too.
		data.member(dcid, admin).role = 1;
		UpdateManagerActivity update = open(UpdateManagerActivity.class, new Intent().putExtra("dcid", dcid));
		ListView admins = (ListView) update.findViewById(R.id.list_classes_manager);
		waitFor("the admins", () -> rows(admins).equals(Arrays.asList("陈老师")));
		assertEquals("管理员（1/5）", text(update, R.id.text_classes_manager));
		tap(update, R.id.lin_add_manager);
		Intent started = next(AddManagerActivity.class);
		AddManagerActivity add = open(AddManagerActivity.class, started);
		ExpandableListView members = (ExpandableListView) add.findViewById(R.id.list_member);
		// Only 林老师, under L, is offered, since 陈老师 is already an admin.
		waitFor("the members", () -> groups(members, "username").equals(Arrays.asList("L", "林老师")));
		tapRow(members, 1);
		waitFor("added", add::isFinishing);
		back(update, started, add);
		waitFor("two admins", () -> rows(admins).equals(Arrays.asList("陈老师", "林老师")));
		assertEquals("管理员（2/5）", text(update, R.id.text_classes_manager));
		// The menu is tapped once before the first row's delete control is used and once after.
		// The success toast comes only after the second tap. idleFor lets 100 ms of posted work
		// run in between.
		menu(update);
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		// Row 0 is 陈老师, who goes back to role 0, leaving 林老师 as the only admin.
		click(admins.getChildAt(0).findViewById(R.id.lin_delete_manager));
		menu(update);
		waitForToast("删除管理员成功");
		assertEquals(Arrays.asList("林老师"), rows(admins));
		assertEquals("管理员（1/5）", text(update, R.id.text_classes_manager));
		assertEquals(0, data.member(dcid, admin).role);
		assertEquals(1, data.member(dcid, member).role);
	}

	@Test
	public void atFiveAdminsNoneCanBeAdded() {
		long dcid = server.createClass(me("13708000074"), "二年二班", "冯老师");
		// i runs 5 to 9, so five admins fill the header's 5/5, and the add row must then not be
		// clickable.
		for (int i = 5; i <= 9; i++) {
			long duid = user("1370800007" + i);
			server.join(dcid, duid, "老师" + i, 1);
			data.member(dcid, duid).role = 1;
		}
		UpdateManagerActivity update = open(UpdateManagerActivity.class, new Intent().putExtra("dcid", dcid));
		waitFor("five admins", () -> "管理员（5/5）".equals(text(update, R.id.text_classes_manager)));
		assertFalse(update.findViewById(R.id.lin_add_manager).isClickable());
	}

	// ---- 6. transfer ----

	@Test
	public void ownershipIsTransferredToTheChosenMember() {
		long owner = me("13708000081");
		long dcid = server.createClass(owner, "三年一班", "卫老师");
		long admin = user("13708000082"), member = user("13708000083");
		server.join(dcid, admin, "蒋老师", 1);
		server.join(dcid, member, "沈老师", 1);
		data.member(dcid, admin).role = 1;
		ClassesAttornActivity attorn = open(ClassesAttornActivity.class, new Intent().putExtra("dcid", dcid));
		ExpandableListView list = (ExpandableListView) attorn.findViewById(R.id.list_member);
		waitFor("the members", () -> groups(list, "username").equals(Arrays.asList("管理员", "蒋老师", "普通成员", "沈老师")));
		// Position 3 counts both group headers: 管理员, 蒋老师, 普通成员, 沈老师. So it is the plain member
		// 沈老师.
		tapRow(list, 3);
		assertNotNull(find(shadowOf(app()).getLatestPopupWindow().getContentView(), "转让给沈老师后，你将失去所有者身份"));
		answer("确定");
		waitFor("transferred", attorn::isFinishing);
		// Transfer ends with result code 50. member becomes creator and the former owner keeps
		// role 1.
		assertEquals(50, shadowOf(attorn).getResultCode());
		assertEquals(member, data.classes.get(dcid).creator);
		assertEquals(1, data.member(dcid, owner).role);
	}

	// ---- 7. dissolve ----

	private ClassesDeleteActivity dissolve(long dcid, String ownerPhone) {
		ClassesDeleteActivity delete = open(ClassesDeleteActivity.class, new Intent().putExtra("dcid", dcid));
		// Digits four to seven are shown as four stars; an 11-digit number keeps its first three
		// and last four.
		String masked = ownerPhone.substring(0, 3) + "****" + ownerPhone.substring(7);
		waitFor("the owner's phone", () -> masked.equals(text(delete, R.id.text_owner_phone)));
		tap(delete, R.id.button_code);
		// The tests read back the code the server keeps for the owner through smsCode.
		waitFor("the code", () -> server.smsCode(ownerPhone) != null);
		return delete;
	}

	@Test
	public void dissolvingTakesTheCodeSentToTheOwner() {
		long dcid = server.createClass(me("13708000091"), "四年三班", "韩老师");
		ClassesDeleteActivity delete = dissolve(dcid, "13708000091");
		type(delete, R.id.edit_code, server.smsCode("13708000091"));
		tap(delete, R.id.button_ascertain);
		// Success first shows a popup. Only after a second of looper time has the screen finished,
		// with result 30, and the class is gone from data.
		waitFor("dissolved", () -> shadowOf(app()).getLatestPopupWindow() != null);
		assertNotNull(find(shadowOf(app()).getLatestPopupWindow().getContentView(), "操作成功"));
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertTrue(delete.isFinishing());
		assertEquals(30, shadowOf(delete).getResultCode());
		assertNull(data.clazz(dcid));
	}

	@Test
	public void anEmptyOrWrongCodeDoesNotDissolve() {
		long dcid = server.createClass(me("13708000092"), "四年四班", "韩老师");
		ClassesDeleteActivity delete = dissolve(dcid, "13708000092");
		// The first attempt sends an empty code; the second types otherCode's value instead of the
		// code that was sent.
		tap(delete, R.id.button_ascertain);
		waitForToast("请输入验证码");
		type(delete, R.id.edit_code, otherCode(server.smsCode("13708000092")));
		tap(delete, R.id.button_ascertain);
		waitForToast("验证码错误，请重新输入");
		assertFalse(delete.isFinishing());
		assertNotNull(data.clazz(dcid));
	}
}
