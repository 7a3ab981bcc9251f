/*
 * Drives the app's handling of Getui pushes under Robolectric against the test backend. Each test
 * builds a class with a teacher and a parent, marks one user as logged in, and feeds a payload
 * through PushManager. It then runs the DemoIntentService that the push started and opens
 * whichever screen the app asked for. The screen expected depends on the push type (1, 2 or 3
 * here), on whether the user has a local member row, and on whether the homework was handed in.
 * Web screens are read through their JavaScript bridge, and the last test sends plain "message:n"
 * and "class:n" payloads to MainActivity's tab badges.
 */
package io.dcloud.dzyx.activity;

import static io.dcloud.dzyx.TestBackend.click;
import static io.dcloud.dzyx.TestBackend.waitFor;
import static io.dcloud.dzyx.activity.Steps.app;
import static io.dcloud.dzyx.activity.Steps.next;
import static io.dcloud.dzyx.activity.Steps.open;
import static io.dcloud.dzyx.activity.Steps.tap;
import static io.dcloud.dzyx.activity.Steps.text;
import static io.dcloud.dzyx.activity.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.igexin.sdk.PushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import am.widget.gradienttabstrip.GradientTabStrip;
import backend.BackendServer;
import backend.Data;
import io.dcloud.dzyx.R;
import io.dcloud.dzyx.TestBackend;
import io.dcloud.dzyx.db.DzyxDatabaseHelper;
import io.dcloud.dzyx.entity.Member;
import io.dcloud.dzyx.service.DemoIntentService;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.PrefUtils;

/** A pushed notice, feed post or homework opens its screen for my role; the counts still reach the tabs. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private BackendServer server;
	/**
	 * Set by classOf, and zero until it runs; the one test that skips classOf, the tab-badge test,
	 * uses none of these fields.
	 */
	private long teacher;
	private long parent;
	private long dcid;

	@Before
	public void setUp() {
		server = TestBackend.get();
	}

	/** A teacher's class with one parent in it. */
	private void classOf(String teacherPhone, String parentPhone) {
		// The password is stored as CommonUtils.md5 of the plain text, the same form
		// RegisterFlowTest finds on a user after registering.
		teacher = server.register(teacherPhone, CommonUtils.md5("abc123"), "老师");
		parent = server.register(parentPhone, CommonUtils.md5("abc123"), "家长");
		dcid = server.createClass(teacher, "四年一班", "张老师");
		// The parent joins as "小明的爸爸", the name the feed test expects beside its comment.
		server.join(dcid, parent, "小明的爸爸", 0);
	}

	/** Logged in as the user, with the member rows a sync of the class leaves on the phone. */
	private void logIn(long duid, long... synced) throws Exception {
		// The logged-in user is kept under the "duid" preference, which RegisterFlowTest sees a
		// registration write, so setting it logs in without any screens.
		PrefUtils.putLong2(app(), "duid", duid);
		// Copies each listed member's server row into the local database through createOrUpdate.
		// With no ids, as in the parent tests, the push opens member screens. The teacher tests
		// write the teacher's own row and expect the admin screens.
		for (long id : synced) {
			Data.Member m = server.data().member(dcid, id);
			DzyxDatabaseHelper.getInstance(app()).getTaskDao().createOrUpdate(
					new Member(m.dcuid, id, dcid, "", m.className, "", m.role, m.stime, "", "", 0));
		}
	}

	/** Getui hands the payload to the registered intent service (Robolectric only starts it: it runs here). */
	private void push(String payload) {
		// Clears earlier starts so that getNextStartedService below returns the service this
		// delivery started.
		shadowOf(app()).clearStartedServices();
		PushManager.getInstance().deliver(app(), payload.getBytes());
		// Robolectric only records a started service. This builds it from the recorded intent,
		// creates it and calls startCommand with flags 0 and start id 1 to run its handling of the
		// payload.
		Robolectric.buildService(DemoIntentService.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
	}

	/** Pushes a class item and opens the screen the app starts for it, in a new task. */
	private <T extends Activity> T pushed(int type, long dnid, Class<T> screen) {
		// For example, type 1 with dcid 5 and dnid 7 gives {"type":1,"dcid":5,"dnid":7}.
		push("{\"type\":" + type + ",\"dcid\":" + dcid + ",\"dnid\":" + dnid + "}");
		Intent intent = next(screen);
		// The start comes from a service, not an activity, so the intent needs
		// FLAG_ACTIVITY_NEW_TASK; the mask keeps just that bit.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		return open(screen, intent);
	}

	/** A homework to hand in, handed in by the parent and remarked by the teacher. */
	private long remarkedHomework() {
		long dnid = server.publish(dcid, teacher, 3, "", "背诵第三课");
		// Flag 1 is also what aPushedHomeworkOpensItForAMemberToHandIn sets on a homework the
		// parent is to hand in.
		server.data().notice(dnid).flag = 1;
		// The parent's submission is written straight into the server data, taking its id from the
		// shared sequence.
		Data.Submit s = new Data.Submit();
		s.dhsid = server.data().next();
		s.dnid = dnid;
		s.duid = parent;
		s.content = "已背诵";
		s.ctime = Data.now();
		server.data().submits.add(s);
		Data.Remark r = new Data.Remark();
		r.dhrid = server.data().next();
		r.dnid = dnid;
		r.duid = teacher;
		// Links the remark to the submission through its id; this is what lets the screens show
		// both together.
		r.dhsid = s.dhsid;
		r.content = "背得很熟";
		r.ctime = Data.now();
		server.data().remarks.add(r);
		return dnid;
	}

	/** What the screen's page gets when it calls the bridge method, as the page does on load. */
	private static String page(Activity screen, String method) throws Exception {
		// The first WebView found depth-first under the decor view.
		WebView web = webView(screen.getWindow().getDecorView());
		// The page reaches the app through the interface registered under the name "android".
		Object bridge = shadowOf(web).getJavascriptInterface("android");
		// Calls the bridge method by reflection with no arguments, as the page's script would.
		bridge.getClass().getMethod(method).invoke(bridge);
		// Runs posted main-thread work, so that any evaluateJavascript the bridge queued has been
		// recorded before reading.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(web).getLastEvaluatedJavascript();
	}

	/**
	 * Searches depth-first in child order and returns the first WebView. It returns null if there
	 * is none. A view that is not a ViewGroup fails the loop test at once.
	 */
	private static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView web = webView(((ViewGroup) view).getChildAt(i));
			if (web != null) {
				return web;
			}
		}
		return null;
	}

	@Test
	public void aPushedNoticeOpensItsDetailsForAMember() throws Exception {
		classOf("13712000001", "13712000002");
		long dnid = server.publish(dcid, teacher, 1, "家长会", "周五下午三点");
		logIn(parent);
		NoticeDetailsMemberActivity screen = pushed(1, dnid, NoticeDetailsMemberActivity.class);
		waitFor("the notice", () -> "家长会".equals(text(screen, R.id.text_notice_title)));
		assertEquals("周五下午三点", text(screen, R.id.text_notice_content));
		// Opening the notice as the parent leaves a read record for the parent on the server.
		assertTrue(server.data().read(dnid, parent) != null);
	}

	@Test
	public void aPushedNoticeShowsAnAdminWhoHasReadIt() throws Exception {
		classOf("13712000003", "13712000004");
		long dnid = server.publish(dcid, teacher, 1, "运动会", "下周一");
		logIn(teacher, teacher);
		NoticeDetailsActivity screen = pushed(1, dnid, NoticeDetailsActivity.class);
		// The parent is the one member who has not read it; 已阅 stays at 0 even though the teacher
		// has opened the notice.
		waitFor("the read lists", () -> "未阅（1）".equals(text(screen, R.id.text_notice_notread)));
		assertEquals("已阅（0）", text(screen, R.id.text_notice_read));
	}

	@Test
	public void aPushedFeedPostOpensTheClassFeed() throws Exception {
		classOf("13712000005", "13712000006");
		long dnid = server.publish(dcid, teacher, 2, "", "春游照片");
		logIn(parent);
		DynamicPushActivity screen = pushed(2, dnid, DynamicPushActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.list_dynamic);
		waitFor("the feed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// A freshly drawn row for the one post; its comment button, edit box and comment list are
		// used next.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("春游照片", ((TextView) row.findViewById(R.id.text_promulgator_content)).getText().toString());
		click(row.findViewById(R.id.text_comment));
		type(screen, R.id.edit, "真好看");
		tap(screen, R.id.submit);
		ListView comments = (ListView) row.findViewById(R.id.dcList);
		waitFor("my comment", () -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);
		View comment = comments.getAdapter().getView(0, null, comments);
		// The commenter is shown by class name, followed by a full-width colon.
		assertEquals("小明的爸爸：", ((TextView) comment.findViewById(R.id.text_comment_name)).getText().toString());
		// The newest comment on the server carries the typed text.
		assertEquals("真好看", server.data().comments.get(server.data().comments.size() - 1).content);
	}

	@Test
	public void aPushedHomeworkOpensItForAMemberToHandIn() throws Exception {
		classOf("13712000007", "13712000008");
		long dnid = server.publish(dcid, teacher, 3, "", "抄写生字");
		server.data().notice(dnid).flag = 1;
		logIn(parent);
		HomeworkGenearchDetailsActivity screen = pushed(3, dnid, HomeworkGenearchDetailsActivity.class);
		assertTrue(page(screen, "getHomework").contains("抄写生字"));
		// The page's toSubmit call makes the app start the hand-in screen with the homework's dnid
		// and an isPush flag set to true.
		page(screen, "toSubmit");
		Intent submit = next(HomeworkSubmitActivity.class);
		assertEquals(dnid, submit.getLongExtra("dnid", 0));
		assertTrue(submit.getBooleanExtra("isPush", false));
	}

	@Test
	public void aPushedRemarkedHomeworkShowsMyWorkAndTheRemark() throws Exception {
		classOf("13712000009", "13712000010");
		long dnid = remarkedHomework();
		logIn(parent);
		// Once the parent has handed in and been remarked, the same type-3 push opens the
		// submitted view instead of the hand-in screen.
		HomeworkSubmittedActivity screen = pushed(3, dnid, HomeworkSubmittedActivity.class);
		String shown = page(screen, "getData");
		assertTrue(shown, shown.contains("背诵第三课") && shown.contains("已背诵") && shown.contains("背得很熟"));
	}

	@Test
	public void aPushedHomeworkShowsATeacherWhoHandedItInAndTheRemark() throws Exception {
		classOf("13712000011", "13712000012");
		long dnid = remarkedHomework();
		// Writes local rows for both the teacher and the parent, so the teacher's screen can list
		// the parent as having handed in.
		logIn(teacher, teacher, parent);
		HomeworkDetailsPushActivity screen = pushed(3, dnid, HomeworkDetailsPushActivity.class);
		waitFor("who handed it in", () -> "已反馈（1）".equals(text(screen, R.id.text_homework_read)));
		assertEquals("未反馈（0）", text(screen, R.id.text_homework_notread));
		ListView done = (ListView) screen.findViewById(R.id.list_homework_read);
		// Tapping the first handed-in row opens that member's remarked work.
		done.performItemClick(done.getAdapter().getView(0, null, done), 0, 0);
		HomeworkRemarkedActivity remarked = open(HomeworkRemarkedActivity.class, next(HomeworkRemarkedActivity.class));
		String shown = page(remarked, "getData");
		assertTrue(shown, shown.contains("已背诵") && shown.contains("小明的爸爸") && shown.contains("背得很熟"));
	}

	@Test
	public void pushedCountsStillReachTheTabs() {
		// No class is set up here; a registered user is enough for the badges.
		PrefUtils.putLong2(app(), "duid", server.register("13712000013", CommonUtils.md5("abc123"), "家长"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GradientTabStrip tabs = (GradientTabStrip) main.findViewById(R.id.gts_gts_tabs);
		// A payload that is not JSON; "message:2" sets the badge on tab 1.
		push("message:2");
		waitFor("the message badge", () -> "2".equals(tabs.getTagTextAt(1)));
		push("class:3");
		waitFor("the class badge", () -> "3".equals(tabs.getTagTextAt(0)));
		// The class push leaves the message badge as it was.
		assertEquals("2", tabs.getTagTextAt(1));
	}
}
