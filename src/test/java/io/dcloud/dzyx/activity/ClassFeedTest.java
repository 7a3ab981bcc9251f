/*
 * Drives the class screen against the test backend, once as a member and once as the owner. The
 * class is seeded with one notice, one feed post, one homework and one vote. The live feed must
 * label each row by its kind and show the notice's counters. Tapping each row must start the
 * matching detail screen, chosen by the isadmin extra. A last scenario walks the module menu
 * behind the release button and checks that each screen it starts gets the class's dcid.
 */
package io.dcloud.dzyx.activity;

import static io.dcloud.dzyx.activity.ClassItemSteps.feed;
import static io.dcloud.dzyx.activity.ClassItemSteps.feedback;
import static io.dcloud.dzyx.activity.ClassItemSteps.logIn;
import static io.dcloud.dzyx.activity.ClassItemSteps.menuItem;
import static io.dcloud.dzyx.activity.ClassItemSteps.openClass;
import static io.dcloud.dzyx.activity.ClassItemSteps.row;
import static io.dcloud.dzyx.activity.ClassItemSteps.server;
import static io.dcloud.dzyx.activity.ClassItemSteps.tapRow;
import static io.dcloud.dzyx.activity.ClassItemSteps.text;
import static io.dcloud.dzyx.activity.ClassItemSteps.user;
import static io.dcloud.dzyx.activity.Steps.next;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.dcloud.dzyx.R;

/** The class live feed (实时公告) and the module menu. */
@RunWith(RobolectricTestRunner.class)
public class ClassFeedTest {

	/** A class with one item of each type, newest first: vote, homework, feed post, notice. */
	private long[] classWithOneOfEach(long owner, long member) {
		long dcid = server().createClass(owner, "三年一班", "王老师");
		server().join(dcid, member, "小明的爸爸", 0);
		// The publish order matters because the feed lists newest first: notice, post, homework,
		// vote here become rows 3, 2, 1, 0.
		long notice = server().publish(dcid, owner, 1, "家长会", "周五下午三点");
		server().publish(dcid, owner, 2, "", "春游照片");
		long homework = ClassItemSteps.homework(dcid, owner, "语文", 0);
		server().publish(dcid, owner, 4, "春游去哪", "");
		// Feedback type 3 is 知道了, so the notice's know counter later reads 1.
		feedback(notice, member, 3);
		// Index 0 is the class, 1 the notice's dnid and 2 the homework's dnid; the tests read
		// c[0], c[1] and c[2] by these positions.
		return new long[] {dcid, notice, homework};
	}

	@Test
	public void aMemberSeesEachKindWithItsCountersAndATapOpensItsScreen() {
		long owner = user("13709000001"), me = user("13709000002");
		long[] c = classWithOneOfEach(owner, me);
		logIn(me);
		// With isadmin 0 the screen opens as a plain member, and feed waits until exactly the four
		// seeded rows are listed.
		ListView list = feed(openClass(c[0], 0), 4);
		assertEquals("班级投票 班级作业 班级动态 班级通知", text(row(list, 0), R.id.text_type) + " " + text(row(list, 1), R.id.text_type)
				+ " " + text(row(list, 2), R.id.text_type) + " " + text(row(list, 3), R.id.text_type));
		View notice = row(list, 3);
		assertEquals("家长会 所有者 1", text(notice, R.id.text_title) + " " + text(notice, R.id.text_ifCreator) + " " + text(notice, R.id.text_know_count));
		assertEquals(View.GONE, notice.findViewById(R.id.lin_oppose_count).getVisibility());
		// The first ten characters of the homework title are ignored; the rest must be a space
		// followed by the subject and 作业.
		assertEquals(" 语文作业", text(row(list, 1), R.id.text_title).substring(10));
		tapRow(list, 3);
		// As a member, the notice row opens the member's notice detail, and the notice's dnid must
		// come through as the dnid extra.
		assertEquals(c[1], next(NoticeDetailsMemberAddActivity.class).getLongExtra("dnid", 0));
		tapRow(list, 2);
		next(DynamicActivity.class);
		tapRow(list, 1);
		assertEquals(c[2], next(HomeworkDetailsNormalActivity.class).getLongExtra("dnid", 0));
		tapRow(list, 0);
		next(VotePollActivity.class);
	}

	@Test
	public void anAdminsTapOpensTheAdminScreens() {
		long owner = user("13709000003");
		long[] c = classWithOneOfEach(owner, user("13709000004"));
		logIn(owner);
		// isadmin 2 opens the class as its owner, so the same rows must now lead to the admin
		// screens; the feed-post row is not tapped in this test.
		ListView list = feed(openClass(c[0], 2), 4);
		tapRow(list, 3);
		assertEquals(c[1], next(NoticeDetailsAddActivity.class).getLongExtra("dnid", 0));
		tapRow(list, 1);
		assertEquals(c[2], next(HomeworkDetailsActivity.class).getLongExtra("dnid", 0));
		tapRow(list, 0);
		// The vote details screen receives the owner's isadmin value unchanged, 2.
		assertEquals(2, next(VoteDetailsActivity.class).getIntExtra("isadmin", 0));
	}

	@Test
	public void theMenuOpensTheMembersOrTheAdminsScreens() {
		long owner = user("13709000005"), me = user("13709000006");
		long dcid = server().createClass(owner, "三年二班", "李老师");
		server().join(dcid, me, "小红的妈妈", 0);
		logIn(me);
		ClassMsgActivity member = openClass(dcid, 0);
		assertEquals("我要查看", Steps.text(member, R.id.button_release));
		assertEquals(NoticeListActivity.class, menuTarget(member, 0));
		assertEquals(HomeworkListActivity.class, menuTarget(member, 1));
		logIn(owner);
		ClassMsgActivity admin = openClass(dcid, 2);
		assertEquals("我要发布", Steps.text(admin, R.id.button_release));
		assertEquals(NoticeActivity.class, menuTarget(admin, 0));
		assertEquals(HomeworkActivity.class, menuTarget(admin, 1));
		assertEquals(DynamicActivity.class, menuTarget(admin, 2));
		assertEquals(VoteListActivity.class, menuTarget(admin, 3));
	}

	/**
	 * Opens the menu item through menuItem and resolves the started component's name to a Class,
	 * so tests can compare screens by type. The dcid check reads the started intent with a default
	 * of -1 and the class screen's own intent with a default of 0, so a started intent that lacks
	 * dcid fails.
	 */
	private Class<?> menuTarget(ClassMsgActivity a, int item) {
		Intent started = menuItem(a, item);
		assertEquals(a.getIntent().getLongExtra("dcid", 0), started.getLongExtra("dcid", -1));
		try {
			return Class.forName(started.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// The checked exception is rethrown unchecked, so the test methods need no throws
			// clause.
			throw new IllegalStateException(e);
		}
	}
}
