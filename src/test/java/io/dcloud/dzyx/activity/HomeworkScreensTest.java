/*
 * Drives the homework screens end to end against an in-process test backend: each test seeds
 * classes, members and homework through server(), logs a user in, walks the screens by the intents
 * they start and by js(...) calls, and checks either what the lists show or what reached the
 * backend's data. Results travel back between screens only through result(...), and the upload
 * services run only when runService is called, so steps that upload wait with waitFor until the
 * backend or the local database shows the change. Each test uses its own phone numbers and class
 * names, so its filters match only its own data.
 */
package io.dcloud.dzyx.activity;

import static io.dcloud.dzyx.TestBackend.waitFor;
import static io.dcloud.dzyx.activity.ClassItemSteps.feed;
import static io.dcloud.dzyx.activity.ClassItemSteps.homework;
import static io.dcloud.dzyx.activity.ClassItemSteps.inTab;
import static io.dcloud.dzyx.activity.ClassItemSteps.js;
import static io.dcloud.dzyx.activity.ClassItemSteps.logIn;
import static io.dcloud.dzyx.activity.ClassItemSteps.menu;
import static io.dcloud.dzyx.activity.ClassItemSteps.menuItem;
import static io.dcloud.dzyx.activity.ClassItemSteps.openClass;
import static io.dcloud.dzyx.activity.ClassItemSteps.remarked;
import static io.dcloud.dzyx.activity.ClassItemSteps.result;
import static io.dcloud.dzyx.activity.ClassItemSteps.row;
import static io.dcloud.dzyx.activity.ClassItemSteps.rows;
import static io.dcloud.dzyx.activity.ClassItemSteps.runService;
import static io.dcloud.dzyx.activity.ClassItemSteps.server;
import static io.dcloud.dzyx.activity.ClassItemSteps.submitted;
import static io.dcloud.dzyx.activity.ClassItemSteps.tapRow;
import static io.dcloud.dzyx.activity.ClassItemSteps.text;
import static io.dcloud.dzyx.activity.ClassItemSteps.user;
import static io.dcloud.dzyx.activity.ClassItemSteps.waitForSubjects;
import static io.dcloud.dzyx.activity.Steps.app;
import static io.dcloud.dzyx.activity.Steps.next;
import static io.dcloud.dzyx.activity.Steps.open;
import static io.dcloud.dzyx.activity.Steps.tap;
import static io.dcloud.dzyx.activity.Steps.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import backend.Data;
import io.dcloud.dzyx.R;
import io.dcloud.dzyx.db.DzyxDatabaseHelper;
import io.dcloud.dzyx.service.HomeworkRemarkService;
import io.dcloud.dzyx.service.HomeworkService;
import io.dcloud.dzyx.service.HomeworkSubmitService;

/** Homework — the lists, publishing with its pickers, a member's submission and the teacher's records and remarks. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkScreensTest {

	/**
	 * Creates a class owned by owner and joins one member under the given name with 0 as the last
	 * argument; the admin in the first test is joined with 1 instead.
	 */
	private static long classOf(long owner, String cname, long member, String name) {
		long dcid = server().createClass(owner, cname, "王老师");
		server().join(dcid, member, name, 0);
		return dcid;
	}

	/** The teacher's homework screen of the class, reached through the live feed's menu. */
	private static HomeworkActivity teacherOpens(long dcid, long teacher) {
		// Logs in first, so the class feed and its menu open as the teacher; openClass gets 2 on
		// teacher paths, while member paths pass 0.
		logIn(teacher);
		return open(HomeworkActivity.class, menuItem(openClass(dcid, 2), 1));
	}

	/** The member's homework list of the class, reached through the live feed's menu. */
	private static ExpandableListView memberList(ClassMsgActivity c) {
		// Menu item 1 of the member's class feed leads to this list, as the same item leads to the
		// teacher's tabs in teacherOpens.
		return (ExpandableListView) open(HomeworkListActivity.class, menuItem(c, 1)).findViewById(R.id.list_homework);
	}

	private static List<Data.Notice> homeworkBy(long teacher) {
		List<Data.Notice> out = new ArrayList<>();
		// Walks a copy of the backend's notices rather than the live list, keeps those of type 3
		// sent by teacher, and keeps the backend's order, which the publishing test relies on when
		// it reads the first and second entry.
		for (Data.Notice n : new ArrayList<>(server().data().notices)) {
			if (n.duid == teacher && n.type == 3) {
				out.add(n);
			}
		}
		return out;
	}

	@Test
	public void aMemberSeesTheClassesHomeworkAndATeacherHisOwnAndAll() {
		long owner = user("13709000201"), admin = user("13709000202"), me = user("13709000203");
		long dcid = classOf(owner, "六年一班", me, "小明的爸爸");
		server().join(dcid, admin, "李老师", 1);
		// The member record's role is set to 1 as well, so the admin's record carries role 1
		// whatever join stored.
		server().data().member(dcid, admin).role = 1;
		homework(dcid, owner, "语文", 0);
		homework(dcid, admin, "数学", 1);
		logIn(me);
		// Subjects are expected newest first: 数学 was published after 语文.
		waitForSubjects(memberList(openClass(dcid, 0)), "数学", "语文");
		HomeworkActivity teacher = teacherOpens(dcid, owner);
		// Tab 0 lists only the owner's own homework; tab 1 lists all of the class, the admin's
		// included.
		waitForSubjects(inTab(teacher, 0, R.id.list_homework), "语文");
		waitForSubjects(inTab(teacher, 1, R.id.list_homework), "数学", "语文");
	}

	@Test
	public void homeworkForChosenMembersReachesOnlyThem() {
		long owner = user("13709000204"), chosen = user("13709000205"), other = user("13709000206");
		long dcid = classOf(owner, "六年二班", chosen, "小明的爸爸");
		server().join(dcid, other, "小红的妈妈", 0);
		// Setting dcuids to the chosen member's id makes 英语 reach that member only, so other sees
		// just 语文, which is left untouched.
		server().data().notice(homework(dcid, owner, "英语", 0)).dcuids = String.valueOf(chosen);
		homework(dcid, owner, "语文", 0);
		logIn(other);
		waitForSubjects(memberList(openClass(dcid, 0)), "语文");
		logIn(chosen);
		waitForSubjects(memberList(openClass(dcid, 0)), "语文", "英语");
	}

	@Test
	public void aTeacherPublishesHomeworkToChosenMembersAndClasses() {
		long owner = user("13709000207"), chosen = user("13709000208");
		long dcid = classOf(owner, "七年一班", chosen, "小明的爸爸");
		server().join(dcid, user("13709000209"), "小红的妈妈", 0);
		long other = server().createClass(owner, "七年二班", "王老师");
		HomeworkActivity teacher = teacherOpens(dcid, owner);
		menu(teacher, R.id.action_edit);
		Intent started = next(HomeworkReleaseActivity.class);
		HomeworkReleaseActivity release = open(HomeworkReleaseActivity.class, started);
		// Releasing before a subject is picked must be refused with a toast.
		js(release, "release", 1, "背课文");
		waitForToast("请选择作业科目");
		// toSubject is called again until it starts an activity, because the picker opens only
		// once the class data has loaded.
		waitFor("the class data", () -> {
			js(release, "toSubject", "");
			return shadowOf(app()).peekNextStartedActivity() != null;
		});
		Intent picker = next(HomeworkSubjectActivity.class);
		HomeworkSubjectActivity subject = open(HomeworkSubjectActivity.class, picker);
		js(subject, "prompt", "语文");
		waitFor("the new subject", subject::isFinishing);
		// Passes the picker's result back to the release screen under the intent that started it;
		// each picker below follows the same open, act, result steps.
		result(subject, release, picker);
		js(release, "toSendee");
		picker = next(HomeworkSendeeActivity.class);
		HomeworkSendeeActivity sendee = open(HomeworkSendeeActivity.class, picker);
		// Taps lin_select_two, then row 1 of the member list; the assertion further down expects
		// this choice to put only chosen's id into dcuids.
		tap(sendee, R.id.lin_select_two);
		tapRow((ExpandableListView) sendee.findViewById(R.id.list_member), 1);
		menu(sendee, R.id.action_edit);
		result(sendee, release, picker);
		js(release, "toClasses");
		picker = next(HomeworkClassesActivity.class);
		HomeworkClassesActivity classes = open(HomeworkClassesActivity.class, picker);
		// Class ids and names go in as two comma-separated lists in matching order.
		js(classes, "getClasses", dcid + "," + other, "七年一班,七年二班");
		result(classes, release, picker);
		js(release, "release", 1, "背课文");
		result(release, teacher, started);
		// HomeworkService does the upload; it runs only here, after the release screen has
		// returned to the teacher's screen.
		runService(HomeworkService.class);
		waitFor("the homework in both classes", () -> homeworkBy(owner).size() == 2);
		Data.Notice first = homeworkBy(owner).get(0), second = homeworkBy(owner).get(1);
		// Fields are joined into one string so one assertion checks several: the copy in dcid has
		// subject 语文, flag 1 from the release call, and dcuids holding chosen's id.
		assertEquals(dcid + " 语文 1 " + chosen, first.dcid + " " + first.subject + " " + first.flag + " " + first.dcuids);
		// The copy in the second class carries no recipient ids.
		assertEquals(other + " 语文 ", second.dcid + " " + second.subject + " " + second.dcuids);
		waitForSubjects(inTab(teacher, 0, R.id.list_homework), "语文");
		// The second class's homework shows in tab 1 of its own screen, opened fresh as the owner.
		waitForSubjects(inTab(teacherOpens(other, owner), 1, R.id.list_homework), "语文");
	}

	@Test
	public void aMemberSeesTheirSubmissionAndTheRemarkFromTheFeedAndFromTheList() {
		long owner = user("13709000210"), me = user("13709000211");
		long dcid = classOf(owner, "八年一班", me, "小明的爸爸");
		// Seeds the backend directly: homework with flag 1, the member's answer to it, and the
		// owner's remark on that answer.
		remarked(submitted(homework(dcid, owner, "语文", 1), me, "我背好了"), owner, "很好");
		logIn(me);
		ClassMsgActivity c = openClass(dcid, 0);
		// Row 0 of feed page 1 is the homework; from the feed it opens the plain details screen,
		// while the list further down opens the Add variant.
		tapRow(feed(c, 1), 0);
		HomeworkDetailsNormalActivity fromFeed = open(HomeworkDetailsNormalActivity.class, next(HomeworkDetailsNormalActivity.class));
		waitFor("the remark", () -> "很好".equals(Steps.text(fromFeed, R.id.text_homework_remark)));
		assertEquals("我背好了", Steps.text(fromFeed, R.id.text_homework_submit));
		ExpandableListView list = memberList(c);
		// The adapter is checked first because the list fills asynchronously; position 1 is the
		// homework row, whose mark must be the icon_submited drawable once submitted.
		waitFor("the submitted mark", () -> list.getExpandableListAdapter() != null && shadowOf(((ImageView) row(list, 1)
				.findViewById(R.id.img_homework_submit)).getDrawable()).getCreatedFromResId() == R.drawable.icon_submited);
		tapRow(list, 1);
		HomeworkDetailsNormalAddActivity fromList = open(HomeworkDetailsNormalAddActivity.class, next(HomeworkDetailsNormalAddActivity.class));
		assertEquals("我背好了", Steps.text(fromList, R.id.text_homework_submit));
		waitFor("the remark", () -> "很好".equals(Steps.text(fromList, R.id.text_homework_remark)));
	}

	@Test
	public void aMemberSubmitsFromTheFeedAndTheTeacherSeesIt() throws SQLException {
		long owner = user("13709000212"), me = user("13709000213");
		long dcid = classOf(owner, "八年二班", me, "小明的爸爸");
		long dnid = homework(dcid, owner, "语文", 1);
		logIn(me);
		ClassMsgActivity c = openClass(dcid, 0);
		tapRow(feed(c, 1), 0);
		Intent shown = next(HomeworkDetailsNormalActivity.class);
		HomeworkDetailsNormalActivity details = open(HomeworkDetailsNormalActivity.class, shown);
		// The submit button is shown only after the details load, so the test waits before tapping
		// it.
		waitFor("the submit button", () -> details.findViewById(R.id.button_submit).getVisibility() == View.VISIBLE);
		tap(details, R.id.button_submit);
		Intent started = next(HomeworkSubmitActivity.class);
		HomeworkSubmitActivity submit = open(HomeworkSubmitActivity.class, started);
		// An empty answer is refused with a toast before the real answer is released.
		js(submit, "release", "");
		waitForToast("请输入作业内容");
		js(submit, "release", "我背好了");
		// Results go back up the chain, submit screen to details to class feed, each under the
		// intent that started it.
		result(submit, details, started);
		result(details, c, shown);
		runService(HomeworkSubmitService.class);
		waitFor("the submission", () -> server().data().submit(dnid, me) != null);
		assertEquals("我背好了", server().data().submit(dnid, me).content);
		// Besides the server copy, exactly one local row must exist for this dnid and dcid in the
		// table behind getAddressDao; the SQLException is rethrown unchecked because the lambda
		// cannot throw it.
		waitFor("the submission kept under its class", () -> {
			try {
				return DzyxDatabaseHelper.getInstance(app()).getAddressDao().queryBuilder().where()
						.eq("dnid", dnid).and().eq("dcid", dcid).countOf() == 1;
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
		});
		// As the teacher, the submission counts under 已反馈 on the details screen.
		logIn(owner);
		tapRow(feed(openClass(dcid, 2), 1), 0);
		HomeworkDetailsActivity teacher = open(HomeworkDetailsActivity.class, next(HomeworkDetailsActivity.class));
		waitFor("the submitter", () -> "已反馈（1）".equals(Steps.text(teacher, R.id.text_homework_read)));
	}

	@Test
	public void theTeacherSeesWhoReadTheHomework() {
		long owner = user("13709000214"), reader = user("13709000215");
		long dcid = classOf(owner, "九年一班", reader, "小明的爸爸");
		server().join(dcid, user("13709000216"), "小红的妈妈", 0);
		long dnid = homework(dcid, owner, "语文", 0);
		// Marks the read on the backend directly, so no member screen is needed.
		server().data().markRead(server().data().notice(dnid), reader);
		logIn(owner);
		tapRow(feed(openClass(dcid, 2), 1), 0);
		HomeworkDetailsActivity details = open(HomeworkDetailsActivity.class, next(HomeworkDetailsActivity.class));
		waitFor("the readers", () -> "已阅（1）".equals(Steps.text(details, R.id.text_homework_read)));
		assertEquals("未阅（1）", Steps.text(details, R.id.text_homework_notread));
		// The first row of the read list names the reader as joined in classOf.
		assertEquals("小明的爸爸", text(row(rows(details, R.id.list_homework_read, 1), 0), R.id.text_member_name));
	}

	@Test
	public void theTeacherRemarksASubmissionAndThenSeesTheRemark() {
		long owner = user("13709000217"), me = user("13709000218");
		long dcid = classOf(owner, "九年二班", me, "小明的爸爸");
		Data.Submit mine = submitted(homework(dcid, owner, "语文", 1), me, "我背好了");
		logIn(owner);
		tapRow(feed(openClass(dcid, 2), 1), 0);
		HomeworkDetailsActivity details = open(HomeworkDetailsActivity.class, next(HomeworkDetailsActivity.class));
		waitFor("the submitter", () -> "已反馈（1）".equals(Steps.text(details, R.id.text_homework_read)));
		ListView submitters = rows(details, R.id.list_homework_read, 1);
		// Before any remark the submitter's row reads 未评价, and tapping it opens the remark screen.
		assertEquals("未评价", text(row(submitters, 0), R.id.text_is_submit));
		tapRow(submitters, 0);
		Intent started = next(HomeworkRemarkActivity.class);
		HomeworkRemarkActivity remark = open(HomeworkRemarkActivity.class, started);
		js(remark, "release", "很好");
		result(remark, details, started);
		// HomeworkRemarkService uploads the remark, which the backend keys on the submission's
		// dhsid.
		runService(HomeworkRemarkService.class);
		waitFor("the remark", () -> server().data().remarkOf(mine.dhsid) != null);
		// The same submitters list is read again: its row must turn to 已评价, after which a tap
		// opens the remarked view instead of the remark screen.
		waitFor("the remarked mark", () -> "已评价".equals(text(row(submitters, 0), R.id.text_is_submit)));
		tapRow(submitters, 0);
		HomeworkRemarkedAddActivity remarked = open(HomeworkRemarkedAddActivity.class, next(HomeworkRemarkedAddActivity.class));
		assertEquals("我背好了 很好", Steps.text(remarked, R.id.text_homework_submit) + " " + Steps.text(remarked, R.id.text_homework_remark));
	}

	@Test
	public void homeworkThatReachesTenOnTheFirstSyncIsListed() {
		long owner = user("13709000281"), me = user("13709000282");
		long mine = classOf(owner, "三年一班", me, "小明的爸爸"), his = classOf(owner, "三年二班", me, "小明的爸爸");
		// Expected order, newest first: index 0 is 作业10 and index 9 is 作业1.
		String[] newestFirst = new String[10];
		for (int i = 0; i < 10; i++) {
			newestFirst[i] = "作业" + (10 - i);
		}
		// The feed's first sync keeps nine homework and a notice: ten items, so older homework is left to fetch.
		for (long dcid : new long[] {mine, his}) {
			server().publish(dcid, owner, 1, "通知", "开会");
			for (int i = 1; i < 10; i++) {
				homework(dcid, owner, "作业" + i, 0);
			}
		}
		logIn(me);
		// Opening the class runs the feed's first sync and only its menu intent is kept; 作业10 is
		// published after that sync but before the list opens, so the list has to fetch past what
		// the feed kept.
		Intent list = menuItem(openClass(mine, 0), 1);
		homework(mine, owner, "作业10", 0);
		waitForSubjects((ExpandableListView) open(HomeworkListActivity.class, list).findViewById(R.id.list_homework), newestFirst);
		logIn(owner);
		// The teacher path uses the second class, so its feed sync is a first one as well.
		Intent tabs = menuItem(openClass(his, 2), 1);
		homework(his, owner, "作业10", 0);
		HomeworkActivity teacher = open(HomeworkActivity.class, tabs);
		waitForSubjects(inTab(teacher, 0, R.id.list_homework), newestFirst);
		waitForSubjects(inTab(teacher, 1, R.id.list_homework), newestFirst);
	}

	@Test
	public void theTeacherLeavesTheHomeworkScreenBeforeTheServerAnswers() {
		long owner = user("13709000283");
		long dcid = classOf(owner, "三年三班", user("13709000284"), "小明的爸爸");
		homework(dcid, owner, "语文", 0);
		logIn(owner);
		Intent tabs = menuItem(openClass(dcid, 2), 1);
		// Published after the feed's sync, so this homework is one the homework screen has to
		// fetch itself.
		long dnid = homework(dcid, owner, "数学", 0);
		// The backend answers only once the screen is gone.
		synchronized (server().data()) {
			Robolectric.buildActivity(HomeworkActivity.class, tabs).setup().pause().stop().destroy();
		}
		// The wait lasts at least 500 ms even when the row is already stored, leaving time for the
		// replies of both tabs to arrive after the screen is destroyed; the test fails only if the
		// wait runs out or something throws meanwhile.
		long both = System.currentTimeMillis() + 500;
		waitFor("both tabs' replies", () -> System.currentTimeMillis() > both && stored(dnid));
	}

	/**
	 * True only when the local reminder table holds exactly one row for dnid, so a duplicate row
	 * makes it false as well as a missing one.
	 */
	private static boolean stored(long dnid) {
		try {
			return DzyxDatabaseHelper.getInstance(app()).getReminderDao().queryBuilder().where().eq("dnid", dnid).countOf() == 1;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
