/*
 * Tests the notice screens, both the admin's tabbed NoticeActivity and a member's
 * NoticeListActivity, plus the class feed and the detail screens. Each test seeds the backend
 * directly with users, a class, members and notices, signs in with logIn, and opens screens from
 * the class screen's menu or feed rows. The tab and ClassItemSteps helpers wait until a list holds
 * an exact number of rows, so a missing or extra notice makes the wait fail. Two tests destroy
 * screens while requests are still pending and pass as long as nothing throws.
 */
package io.dcloud.dzyx.activity;

import static io.dcloud.dzyx.TestBackend.waitFor;
import static io.dcloud.dzyx.activity.ClassItemSteps.classIntent;
import static io.dcloud.dzyx.activity.ClassItemSteps.feed;
import static io.dcloud.dzyx.activity.ClassItemSteps.feedback;
import static io.dcloud.dzyx.activity.ClassItemSteps.logIn;
import static io.dcloud.dzyx.activity.ClassItemSteps.menu;
import static io.dcloud.dzyx.activity.ClassItemSteps.menuItem;
import static io.dcloud.dzyx.activity.ClassItemSteps.openClass;
import static io.dcloud.dzyx.activity.ClassItemSteps.row;
import static io.dcloud.dzyx.activity.ClassItemSteps.rows;
import static io.dcloud.dzyx.activity.ClassItemSteps.server;
import static io.dcloud.dzyx.activity.ClassItemSteps.tapRow;
import static io.dcloud.dzyx.activity.ClassItemSteps.text;
import static io.dcloud.dzyx.activity.ClassItemSteps.user;
import static io.dcloud.dzyx.activity.Steps.next;
import static io.dcloud.dzyx.activity.Steps.open;
import static io.dcloud.dzyx.activity.Steps.tap;
import static io.dcloud.dzyx.activity.Steps.type;
import static io.dcloud.dzyx.activity.Steps.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import io.dcloud.dzyx.R;

/** Notices — the lists, publishing, read records, and a member's feedback with its withdraw window. */
@RunWith(RobolectricTestRunner.class)
public class NoticeScreensTest {

	/** The list of the admin screen's tab (0 我发布的, 1 全部) once it shows the given number of notices. */
	private static ListView tab(NoticeActivity a, int index, int count) {
		// The count must match exactly, so a list that loads more rows than expected also fails to
		// satisfy the wait.
		ListView list = ClassItemSteps.inTab(a, index, R.id.list_notice);
		waitFor(count + " notices", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	/** The owner's notice in a new class, opened by its member from the live feed. */
	private NoticeDetailsMemberAddActivity memberOpens(long owner, long me) {
		// Only the owner publishes, so the member's feed holds exactly one row, and the member
		// opens it.
		long dcid = server().createClass(owner, "五年一班", "吴老师");
		server().join(dcid, me, "小强的爸爸", 0);
		server().publish(dcid, owner, 1, "家长会", "周五下午三点");
		logIn(me);
		tapRow(feed(openClass(dcid, 0), 1), 0);
		// The details screen is built from the intent the feed tap started, so it gets the notice
		// id that the tests later read back as "dnid".
		return open(NoticeDetailsMemberAddActivity.class, next(NoticeDetailsMemberAddActivity.class));
	}

	@Test
	public void anAdminPublishesANoticeAndItShowsInTheListsAndTheFeed() {
		long owner = user("13709000101"), member = user("13709000102");
		long dcid = server().createClass(owner, "四年一班", "赵老师");
		server().join(dcid, member, "小刚的妈妈", 0);
		logIn(owner);
		NoticeActivity notices = open(NoticeActivity.class, menuItem(openClass(dcid, 2), 0));
		// Waiting for the empty 全部 tab makes sure the first load is over before the release
		// screen's result comes back.
		tab(notices, 1, 0);
		menu(notices, R.id.action_edit);
		Intent started = next(NoticeReleaseActivity.class);
		NoticeReleaseActivity release = open(NoticeReleaseActivity.class, started);
		type(release, R.id.edit_notice_content, "周五下午三点");
		// The first attempt has content but no title, so it must stop with the title prompt before
		// anything is sent.
		menu(release, R.id.action_edit);
		waitForToast("请输入通知标题");
		type(release, R.id.edit_notice_title, "家长会");
		menu(release, R.id.action_edit);
		waitForToast("发布成功");
		// Passing the release screen's result back is what makes the admin screen reload, taking
		// 全部 from 0 rows to 1.
		ClassItemSteps.result(release, notices, started);
		assertEquals("家长会", text(row(tab(notices, 1, 1), 0), R.id.text_notice_title));
		logIn(member);
		ClassMsgActivity c = openClass(dcid, 0);
		assertEquals("家长会", text(row(feed(c, 1), 0), R.id.text_title));
		NoticeListActivity list = open(NoticeListActivity.class, menuItem(c, 0));
		assertEquals("家长会", text(row(rows(list, R.id.list_notice, 1), 0), R.id.text_notice_title));
	}

	@Test
	public void mineListsOnlyMyNoticesAndAllListsEveryones() {
		long owner = user("13709000103"), admin = user("13709000104");
		long dcid = server().createClass(owner, "四年二班", "钱老师");
		server().join(dcid, admin, "孙老师", 1);
		server().data().member(dcid, admin).role = 1;
		// One notice each from the owner and the admin, the admin's published second.
		server().publish(dcid, owner, 1, "运动会", "");
		server().publish(dcid, admin, 1, "秋游", "");
		logIn(owner);
		NoticeActivity notices = open(NoticeActivity.class, menuItem(openClass(dcid, 2), 0));
		assertEquals("运动会", text(row(tab(notices, 0, 1), 0), R.id.text_notice_title));
		ListView all = tab(notices, 1, 2);
		// 全部 lists the later notice, 秋游, above the earlier one, while 我发布的 above holds only the
		// owner's 运动会.
		assertEquals("秋游 运动会", text(row(all, 0), R.id.text_notice_title) + " " + text(row(all, 1), R.id.text_notice_title));
		tapRow(all, 0);
		// Tapping a notice in the admin's list opens the admin details screen, not the member one.
		next(NoticeDetailsAddActivity.class);
	}

	@Test
	public void anAdminSeesWhoReadTheNoticeAndTheirFeedback() {
		long owner = user("13709000105"), reader = user("13709000106");
		long dcid = server().createClass(owner, "四年三班", "周老师");
		server().join(dcid, reader, "小明的爸爸", 0);
		server().join(dcid, user("13709000107"), "小红的妈妈", 0);
		long dnid = server().publish(dcid, owner, 1, "家长会", "周五下午三点");
		// Only this reader gets feedback and a read mark, so of the two members one counts as read
		// and one as not read.
		feedback(dnid, reader, 4);
		server().data().markRead(server().data().notice(dnid), reader);
		logIn(owner);
		tapRow(feed(openClass(dcid, 2), 1), 0);
		NoticeDetailsAddActivity details = open(NoticeDetailsAddActivity.class, next(NoticeDetailsAddActivity.class));
		assertEquals("家长会", Steps.text(details, R.id.text_notice_title));
		waitFor("the read records", () -> "已阅（1）".equals(Steps.text(details, R.id.text_notice_read)));
		assertEquals("未阅（1）", Steps.text(details, R.id.text_notice_notread));
		View read = row(rows(details, R.id.list_notice_read, 1), 0);
		assertEquals("小明的爸爸", text(read, R.id.text_member_name));
		// The feedback icon on the reader's row shows that feedback is joined to the read records.
		assertEquals(View.VISIBLE, read.findViewById(R.id.img_notice_feedback).getVisibility());
	}

	@Test
	public void aNoticeOfAPublisherWhoLeftTheClassStillShows() {
		long owner = user("13709000112"), admin = user("13709000113"), me = user("13709000114");
		long dcid = server().createClass(owner, "四年四班", "郑老师");
		server().join(dcid, admin, "王老师", 1);
		server().join(dcid, me, "小华的妈妈", 0);
		server().publish(dcid, admin, 1, "春游", "周六上午");
		// Marking the publisher's membership deleted directly in the data simulates the publisher
		// having left the class.
		server().data().member(dcid, admin).deleted = true;
		logIn(me);
		ClassMsgActivity c = openClass(dcid, 0);
		assertEquals("春游", text(row(feed(c, 1), 0), R.id.text_title));
		NoticeListActivity list = open(NoticeListActivity.class, menuItem(c, 0));
		assertEquals("春游", text(row(rows(list, R.id.list_notice, 1), 0), R.id.text_notice_title));
		// Both the member's views and the owner's 全部 tab must still list the notice.
		logIn(owner);
		NoticeActivity notices = open(NoticeActivity.class, menuItem(openClass(dcid, 2), 0));
		assertEquals("春游", text(row(tab(notices, 1, 1), 0), R.id.text_notice_title));
	}

	@Test
	public void mineShowsTheNoticesTheFirstSyncBrings() {
		long owner = user("13709000115"), admin = user("13709000116");
		long dcid = server().createClass(owner, "四年五班", "冯老师");
		server().join(dcid, admin, "林老师", 1);
		server().data().member(dcid, admin).role = 1;
		for (int i = 0; i < 10; i++) {
			// Indexes 0 to 4 go to the owner and 5 to 9 to the admin, so the feed shows all 10.
			server().publish(dcid, i < 5 ? owner : admin, 1, "通知" + i, "");
		}
		logIn(owner);
		ClassMsgActivity c = openClass(dcid, 2);
		feed(c, 10);
		for (int i = 0; i < 5; i++) {
			// Published after the class screen has synced; with the owner's earlier five, 我发布的
			// must show 5 + 5 = 10.
			server().publish(dcid, owner, 1, "新通知" + i, "");
		}
		tab(open(NoticeActivity.class, menuItem(c, 0)), 0, 10);
	}

	@Test
	public void leavingTheNoticesRightAfterAPullDoesNotCrash() {
		long owner = user("13709000120");
		long dcid = server().createClass(owner, "四年五班", "周老师");
		server().publish(dcid, owner, 1, "运动会", "");
		logIn(owner);
		// The controllers are kept so the test can run pause, stop and destroy itself while
		// refreshes are still pending.
		ActivityController<ClassMsgActivity> home = Robolectric.buildActivity(ClassMsgActivity.class, classIntent(dcid, 2)).setup();
		ActivityController<NoticeActivity> screen = Robolectric.buildActivity(NoticeActivity.class, menuItem(home.get(), 0)).setup();
		tab(screen.get(), 0, 1);
		tab(screen.get(), 1, 1);
		// Tab 0 and tab 1 each have their own refresh view, and each one gets a pull.
		for (int i = 0; i < 2; i++) {
			View refresh = ClassItemSteps.inTab(screen.get(), i, R.id.xrefreshview);
			drag(refresh, 100, 400);
			drag(refresh, 400, 100);
		}
		drag(home.get().findViewById(R.id.xrefreshview), 100, 400);
		drag(home.get().findViewById(R.id.xrefreshview), 400, 100);
		screen.pause().stop().destroy();
		home.pause().stop().destroy();
		// Advancing the main looper two seconds lets the replies to the pulls land on the
		// destroyed screens; the test passes if nothing throws.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void leavingAClassBeforeItsNoticesArriveDoesNotCrash() {
		long owner = user("13709000121");
		long dcid = server().createClass(owner, "四年六班", "周老师");
		for (int i = 0; i < 10; i++) {
			server().publish(dcid, owner, 1, "通知" + i, "");
		}
		logIn(owner);
		// Holding the data lock while both screens are created and destroyed keeps any server code
		// that locks the same object from answering until the screens are gone.
		synchronized (server().data()) {
			ActivityController<ClassMsgActivity> home = Robolectric.buildActivity(ClassMsgActivity.class, classIntent(dcid, 2)).setup();
			Robolectric.buildActivity(NoticeActivity.class, new Intent().putExtra("dcid", dcid)).setup().pause().stop().destroy();
			home.pause().stop().destroy();
		}
		long end = System.currentTimeMillis() + 1500;
		// Waits 1.5 seconds of real time so the held-back replies come in after the screens are
		// destroyed.
		waitFor("the replies", () -> System.currentTimeMillis() > end);
	}

	/**
	 * One drag is a down at fromY, a move to toY 50 ms later, and an up at toY after 100 ms, all
	 * at x = 100; going from 100 to 400 pulls down by 300 pixels.
	 */
	private static void drag(View v, int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, toY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void aMemberGivesFeedbackAndWithdrawsItWithinFiveMinutes() {
		long me = user("13709000109");
		NoticeDetailsMemberAddActivity details = memberOpens(user("13709000108"), me);
		// Read back from the intent the feed tap started; 0 would mean the extra was missing.
		long dnid = details.getIntent().getLongExtra("dnid", 0);
		assertEquals("家长会 吴老师", Steps.text(details, R.id.text_notice_title) + " " + Steps.text(details, R.id.text_notice_name));
		tap(details, R.id.rel_notice_know);
		waitForToast("反馈成功，五分钟内再次点击可取消反馈");
		// Feedback through the rel_notice_know button is stored with type 3, and giving it also
		// records the notice as read.
		assertEquals(3, server().data().feed(dnid, me).type);
		assertNotNull(server().data().read(dnid, me));
		tap(details, R.id.rel_notice_know);
		// A second tap inside the window removes the feedback record instead of adding another.
		waitFor("the feedback withdrawn", () -> server().data().feed(dnid, me) == null);
	}

	@Test
	public void afterFiveMinutesTheFeedbackCanNotBeWithdrawn() {
		long me = user("13709000111");
		NoticeDetailsMemberAddActivity details = memberOpens(user("13709000110"), me);
		long dnid = details.getIntent().getLongExtra("dnid", 0);
		tap(details, R.id.rel_notice_oppose);
		waitForToast("反馈成功，五分钟内再次点击可取消反馈");
		// Backdates the feedback by 5 × 60 × 1000 + 1000 = 301000 ms, one second past the
		// five-minute window.
		server().data().feed(dnid, me).millis -= 5 * 60 * 1000 + 1000;
		tap(details, R.id.rel_notice_oppose);
		waitForToast("反馈时间已超过五分钟，不能取消");
		// The refused withdrawal leaves the rel_notice_oppose feedback in place with its type 1.
		assertEquals(1, server().data().feed(dnid, me).type);
	}
}
