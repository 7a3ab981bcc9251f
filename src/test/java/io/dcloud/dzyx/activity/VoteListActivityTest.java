/*
 * Exercises the class vote screens against the backend. Helpers write votes, options and cast
 * votes straight into server.data() under its lock. The tests then walk two paths:
 * VoteListActivity with its Add screens, and the class home's live feed, opened by home(), with
 * the plain poll, details and option screens. Screen results are handed back with returnTo. A vote
 * is a type-4 notice whose options are joined by "##," and whose etime is a formatted deadline; a
 * cast vote is a read row holding the chosen option ids as a comma list.
 */
package io.dcloud.dzyx.activity;

import static io.dcloud.dzyx.TestBackend.click;
import static io.dcloud.dzyx.TestBackend.waitFor;
import static io.dcloud.dzyx.activity.Steps.app;
import static io.dcloud.dzyx.activity.Steps.next;
import static io.dcloud.dzyx.activity.Steps.open;
import static io.dcloud.dzyx.activity.Steps.tap;
import static io.dcloud.dzyx.activity.Steps.type;
import static io.dcloud.dzyx.activity.Steps.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import backend.BackendServer;
import backend.Data;
import io.dcloud.dzyx.R;
import io.dcloud.dzyx.TestBackend;
import io.dcloud.dzyx.entity.Notice;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.PrefUtils;

/** A class's votes — browse, create, vote, results and who chose what. */
@RunWith(RobolectricTestRunner.class)
public class VoteListActivityTest {
	/**
	 * One day in milliseconds, passed as endsIn: DAY gives an open vote and -DAY one that ended a
	 * day ago.
	 */
	private static final long DAY = 86400000L;
	private BackendServer server;

	@Before
	public void setUp() {
		server = TestBackend.get();
	}

	/** A registered user who is a member of the class under the given name. */
	private long member(long dcid, String phone, String name) {
		// Joins under the given name, the name the voter lists show.
		long duid = server.register(phone, CommonUtils.md5("abc123"), name);
		server.join(dcid, duid, name, 0);
		return duid;
	}

	private long owner(String phone) {
		return server.register(phone, CommonUtils.md5("abc123"), "王老师");
	}

	private static void logIn(long duid) {
		PrefUtils.putLong2(app(), "duid", duid);
	}

	/** Opens the class home as the class list does; its live feed syncs the class into the app. */
	static ListView home(long dcid, int isadmin) {
		// Passes the extras the class list passes; the tests use isadmin 0 for a member and 1 or 2
		// for the owner.
		Intent intent = new Intent().putExtra("cname", "三年二班").putExtra("dcid", dcid).putExtra("isadmin", isadmin)
				.putExtra("theName", "王老师").putExtra("clogo", "").putExtra("classid", "12345678");
		ListView feed = (ListView) open(ClassMsgActivity.class, intent).findViewById(R.id.list_notice);
		waitFor("the live feed", () -> feed.getAdapter() != null);
		return feed;
	}

	/** The position of the item with this title in the live feed. */
	static int inFeed(ListView feed, String title) {
		// A linear search by title over the feed's Notice items. It returns -1 when the title is
		// absent, so callers wait for a result of 0 or more.
		for (int i = 0; i < feed.getAdapter().getCount(); i++) {
			if (title.equals(((Notice) feed.getAdapter().getItem(i)).getTitle())) {
				return i;
			}
		}
		return -1;
	}

	/** The class's votes as NoticeMenuActivity opens them. */
	private static VoteListActivity voteList(long dcid, int isadmin, int count) {
		VoteListActivity list = open(VoteListActivity.class, new Intent().putExtra("dcid", dcid).putExtra("isadmin", isadmin));
		// Waits for an exact count, so a list that shows too many votes also times out.
		waitFor(count + " votes", () -> votes(list).getAdapter() != null && votes(list).getAdapter().getCount() == count);
		return list;
	}

	private static ListView votes(Activity list) {
		return (ListView) list.findViewById(R.id.list_notice);
	}

	/** A vote with its options as the server keeps it, ending in the given time; returns dnid, then the option ids. */
	private long[] vote(long dcid, long owner, String title, int choise, long endsIn, String... options) {
		Data d = server.data();
		synchronized (d) {
			Data.Notice n = d.notice(server.publish(dcid, owner, 4, title, ""));
			n.choise = choise;
			// The deadline is now plus endsIn, in Data.TIME's pattern.
			n.etime = new SimpleDateFormat(Data.TIME).format(new Date(Data.millis() + endsIn));
			// For example, options "是" and "否" are stored as "是##,否".
			n.options = String.join("##,", options);
			// Slot 0 holds the dnid and slots 1 onward the option ids in the order given. For
			// example, vote(..., "水", "面包") returns {dnid, id of 水, id of 面包}.
			long[] ids = new long[options.length + 1];
			ids[0] = n.dnid;
			for (int i = 0; i < options.length; i++) {
				Data.Option o = new Data.Option();
				o.dpoid = d.next();
				o.dnid = n.dnid;
				o.options = options[i];
				d.options.add(o);
				ids[i + 1] = o.dpoid;
			}
			return ids;
		}
	}

	/** A member's vote as the server records it. */
	private void poll(long duid, long dnid, long... dpoids) {
		Data d = server.data();
		synchronized (d) {
			Data.Read x = new Data.Read();
			x.dnrid = d.next();
			x.dnid = dnid;
			x.duid = duid;
			// Arrays.toString of {12, 15} is "[12, 15]"; removing the brackets and spaces leaves
			// "12,15".
			x.dpoid = Arrays.toString(dpoids).replaceAll("[\\[\\] ]", "");
			x.ctime = Data.now();
			d.reads.add(x);
		}
	}

	/** The chosen option ids the server holds for the member's vote, or null. */
	private String pollOf(long duid, long dnid) {
		Data d = server.data();
		synchronized (d) {
			// Null when the member has not voted.
			Data.Read x = d.read(dnid, duid);
			return x == null ? null : x.dpoid;
		}
	}

	/** A row as the list draws it. */
	static View row(ListView list, int i) {
		// Draws a new view for position i rather than returning the one on screen.
		return list.getAdapter().getView(i, null, list);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Each option as a list of options shows it: "text count". */
	private static List<String> options(ListView list) {
		ListAdapter a = list.getAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, list);
			// For example, "红 1票".
			out.add(text(v, R.id.text_vote_option) + " " + text(v, R.id.text_vote_count));
		}
		return out;
	}

	private static ListView optionList(View v) {
		return (ListView) v.findViewById(R.id.list_option);
	}

	/** Taps the rows of a poll screen's options, each on the view it draws. */
	private static void choose(Activity poll, int... rows) {
		ListView list = optionList(poll.getWindow().getDecorView());
		View[] views = new View[list.getAdapter().getCount()];
		for (int i : rows) {
			// A row tapped twice reuses the view drawn the first time, so the second tap lands on
			// the same view.
			if (views[i] == null) {
				views[i] = row(list, i);
			}
			list.performItemClick(views[i], i, i);
		}
	}

	/** Hands the finished screen's result back to the one that started it. */
	static void returnTo(Activity from, Activity finished, Intent started) {
		assertTrue(finished.isFinishing());
		// Delivers the finished screen's result code and intent to the starting screen, as
		// onActivityResult would.
		shadowOf(from).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	@Test
	public void browseTheVotesAndPullUpForOlderOnes() {
		long owner = owner("13710000001");
		long dcid = server.createClass(owner, "三年二班", "王老师");
		long me = member(dcid, "13710000002", "小明的爸爸");
		// Twelve open votes, titled 投票1 to 投票12 in publishing order.
		for (int i = 1; i <= 12; i++) {
			vote(dcid, owner, "投票" + i, 1, DAY, "是", "否");
		}
		logIn(me);
		home(dcid, 0);
		// The first page holds 10, newest first.
		VoteListActivity list = voteList(dcid, 0, 10);
		View newest = row(votes(list), 0);
		assertEquals("投票12", text(newest, R.id.text_vote_title));
		assertEquals("进行中", text(newest, R.id.text_vote_state));
		assertEquals("立即投票", text(newest, R.id.text_vote_poll));
		assertEquals(Arrays.asList("是 0票", "否 0票"), options(optionList(newest)));

		ListView rows = votes(list);
		pullUp(list, rows);
		// Pulling up loads the remaining two; the last row is the oldest.
		waitFor("12 votes", () -> rows.getAdapter().getCount() == 12);
		assertEquals("投票1", text(row(rows, 11), R.id.text_vote_title));
	}

	@Test
	public void createAVoteWithItsLimitDeadlineReminderAndImage() throws Exception {
		long owner = owner("13710000003");
		long dcid = server.createClass(owner, "三年二班", "王老师");
		logIn(owner);
		home(dcid, 2);
		VoteListActivity list = voteList(dcid, 2, 0);
		assertTrue(((Toolbar) list.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_edit, 0));
		Intent toRelease = next(VoteReleaseActivity.class);
		VoteReleaseActivity release = open(VoteReleaseActivity.class, toRelease);
		Toolbar toolbar = (Toolbar) release.findViewById(R.id.toolbar);
		// Publishing with an empty title is refused.
		toolbar.getMenu().performIdentifierAction(R.id.action_edit, 0);
		waitForToast("请输入投票标题");
		type(release, R.id.edit_vote_title, "春游去哪");
		ListView options = (ListView) release.findViewById(R.id.list_vote_options);
		((EditText) ((android.view.ViewGroup) row(options, 0)).getChildAt(0)).setText("公园");
		// A single filled option is refused.
		toolbar.getMenu().performIdentifierAction(R.id.action_edit, 0);
		waitForToast("请至少填写两个选项");
		tap(release, R.id.lin_add_option);
		((EditText) ((android.view.ViewGroup) row(options, 1)).getChildAt(0)).setText("动物园");
		((EditText) ((android.view.ViewGroup) row(options, 2)).getChildAt(0)).setText("博物馆");

		tap(release, R.id.rel_vote_choise);
		Intent toChoise = next(VoteChoiseActivity.class);
		VoteChoiseActivity choise = open(VoteChoiseActivity.class, toChoise);
		ListView limits = (ListView) choise.findViewById(R.id.list_choise);
		// Row 1 of the limits is the two-choice limit shown next.
		limits.performItemClick(row(limits, 1), 1, 1);
		returnTo(release, choise, toChoise);
		assertEquals("多选，最多2项", Steps.text(release, R.id.text_vote_choise));
		tap(release, R.id.rel_vote_remind);
		Intent toRemind = next(VoteRemindActivity.class);
		VoteRemindActivity remind = open(VoteRemindActivity.class, toRemind);
		tap(remind, R.id.rel_twelve_hours);
		returnTo(release, remind, toRemind);
		assertEquals("截止前12小时", Steps.text(release, R.id.text_vote_remind));

		tap(release, R.id.rel_vote_etime);
		java.util.Calendar end = java.util.Calendar.getInstance();
		end.add(java.util.Calendar.DAY_OF_MONTH, 3);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(end.get(java.util.Calendar.YEAR), end.get(java.util.Calendar.MONTH), end.get(java.util.Calendar.DAY_OF_MONTH));
		click(date.getButton(DialogInterface.BUTTON_POSITIVE));
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(18, 30);
		click(time.getButton(DialogInterface.BUTTON_POSITIVE));
		// The date is three days on and the time 18:30, shown as "yyyy-MM-dd HH:mm".
		String etime = new SimpleDateFormat("yyyy-MM-dd").format(end.getTime()) + " 18:30";
		assertEquals(etime, Steps.text(release, R.id.text_vote_etime));

		tap(release, R.id.img_choose);
		Intent toPicker = shadowOf(app()).getNextStartedActivity();
		File image = new File(app().getFilesDir(), "vote.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The picker's result carries the chosen paths under "select_result".
		shadowOf(release).receiveResult(toPicker, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(image.getPath()))));

		toolbar.getMenu().performIdentifierAction(R.id.action_edit, 0);
		waitFor("the vote published", release::isFinishing);
		synchronized (server.data()) {
			Data.Notice n = server.data().notices.get(server.data().notices.size() - 1);
			// The server keeps the options joined by "##,", limit 2, and the deadline with ":00"
			// seconds added; flag is 0.
			assertEquals("春游去哪 公园##,动物园##,博物馆 2 " + etime + ":00 0", n.title + " " + n.options + " " + n.choise + " " + n.etime + " " + n.flag);
			assertFalse(n.img.isEmpty());
		}
		// Returning the publish screen's result makes the list show the new vote.
		returnTo(list, release, toRelease);
		waitFor("the new vote", () -> votes(list).getAdapter().getCount() == 1);
		assertEquals(Arrays.asList("公园 0票", "动物园 0票", "博物馆 0票"), options(optionList(row(votes(list), 0))));
		ListView feed = home(dcid, 2);
		waitFor("the vote in the live feed", () -> inFeed(feed, "春游去哪") >= 0);
	}

	@Test
	public void voteWithinTheLimitFromTheListAndFromTheLiveFeed() {
		long owner = owner("13710000004");
		long dcid = server.createClass(owner, "三年二班", "王老师");
		long me = member(dcid, "13710000005", "小明的爸爸");
		long[] multi = vote(dcid, owner, "带什么", 2, DAY, "水", "面包", "水果");
		long[] single = vote(dcid, owner, "几点出发", 1, DAY, "八点", "九点");
		logIn(me);
		ListView feed = home(dcid, 0);
		// The single-choice vote was published later, so it is row 0, and the two-choice vote is
		// row 1.
		VoteListActivity list = voteList(dcid, 0, 2);
		votes(list).performItemClick(row(votes(list), 1), 1, 1);
		Intent toPoll = next(VotePollAddActivity.class);
		VotePollAddActivity poll = open(VotePollAddActivity.class, toPoll);
		assertEquals("多选，最多2项", Steps.text(poll, R.id.text_vote_choise));
		// Three rows are picked under a limit of 2, and only the first two are recorded.
		choose(poll, 0, 1, 2);
		tap(poll, R.id.button_poll);
		waitForToast("投票成功");
		assertEquals(multi[1] + "," + multi[2], pollOf(me, multi[0]));
		returnTo(list, poll, toPoll);
		waitFor("my vote in the list", () -> "已投票，查看结果".equals(text(row(votes(list), 1), R.id.text_vote_poll)));
		assertEquals(Arrays.asList("水 1票", "面包 1票", "水果 0票"), options(optionList(row(votes(list), 1))));

		// Taps the feed by position with no view.
		feed.performItemClick(null, inFeed(feed, "几点出发"), 0);
		VotePollActivity pollFromFeed = open(VotePollActivity.class, next(VotePollActivity.class));
		waitFor("the options", () -> optionList(pollFromFeed.getWindow().getDecorView()).getAdapter() != null);
		// On the single-choice vote the second pick replaces the first, so only 九点 is recorded.
		choose(pollFromFeed, 0, 1);
		tap(pollFromFeed, R.id.button_poll);
		waitFor("the vote sent", pollFromFeed::isFinishing);
		assertEquals(String.valueOf(single[2]), pollOf(me, single[0]));
	}

	@Test
	public void theOwnerSeesTheSameResultsAndVotersOnBothPaths() {
		long owner = owner("13710000006");
		long dcid = server.createClass(owner, "三年二班", "王老师");
		long[] v = vote(dcid, owner, "班服颜色", 11, DAY, "红", "蓝", "白");
		// One member picks 红 and 蓝, the other only 蓝: that is two voters and three picks.
		poll(member(dcid, "13710000007", "小红的妈妈"), v[0], v[1], v[2]);
		poll(member(dcid, "13710000008", "小刚的爸爸"), v[0], v[2]);
		logIn(owner);
		ListView feed = home(dcid, 2);
		List<String> results = Arrays.asList("红 1票", "蓝 2票", "白 0票");

		VoteListActivity list = voteList(dcid, 2, 1);
		votes(list).performItemClick(row(votes(list), 0), 0, 0);
		VoteDetailsAddActivity details = open(VoteDetailsAddActivity.class, next(VoteDetailsAddActivity.class));
		// The total counts picks, not voters.
		assertEquals("共3票", Steps.text(details, R.id.text_vote_count));
		ListView rows = optionList(details.getWindow().getDecorView());
		assertEquals(results, options(rows));
		rows.performItemClick(row(rows, 1), 1, 1);
		VoteOptionAddActivity voters = open(VoteOptionAddActivity.class, next(VoteOptionAddActivity.class));
		assertEquals("共有2人选此项", Steps.text(voters, R.id.text_vote_count));
		// The voters of 蓝 are listed in the order they voted.
		assertEquals(Arrays.asList("小红的妈妈", "小刚的爸爸"), names(voters));

		feed.performItemClick(null, inFeed(feed, "班服颜色"), 0);
		VoteDetailsActivity fromFeed = open(VoteDetailsActivity.class, next(VoteDetailsActivity.class));
		waitFor("the results", () -> "共3票".equals(Steps.text(fromFeed, R.id.text_vote_count)));
		ListView feedRows = optionList(fromFeed.getWindow().getDecorView());
		assertEquals(results, options(feedRows));
		feedRows.performItemClick(row(feedRows, 1), 1, 1);
		VoteOptionActivity feedVoters = open(VoteOptionActivity.class, next(VoteOptionActivity.class));
		waitFor("the voters", () -> names(feedVoters).size() == 2);
		assertEquals(Arrays.asList("小红的妈妈", "小刚的爸爸"), names(feedVoters));
	}

	@Test
	public void aPickIsCountedOnlyForTheOptionWithThatWholeId() {
		long owner = owner("13710000009");
		long dcid = server.createClass(owner, "三年二班", "王老师");
		long[] v = vote(dcid, owner, "午饭吃什么", 1, DAY, "米饭");
		// The second option's id is made to end with the first's. The counts then show that a
		// recorded "157" does not also count for option 57.
		long noodles;
		Data d = server.data();
		synchronized (d) {
			// the next option's id ends with the first one's, as 157 does with 57
			while (!String.valueOf(d.seq() + 1).endsWith(String.valueOf(v[1]))) {
				d.next();
			}
			Data.Option o = new Data.Option();
			o.dpoid = noodles = d.next();
			o.dnid = v[0];
			o.options = "面条";
			d.options.add(o);
		}
		poll(member(dcid, "13710000010", "小红的妈妈"), v[0], v[1]);
		poll(member(dcid, "13710000011", "小刚的爸爸"), v[0], noodles);
		logIn(owner);
		home(dcid, 2);
		VoteListActivity list = voteList(dcid, 2, 1);
		View row = row(votes(list), 0);
		assertEquals(Arrays.asList("米饭 1票", "面条 1票"), options(optionList(row)));
		assertEquals("共2票", text(row, R.id.text_vote_count));
		votes(list).performItemClick(row, 0, 0);
		ListView rows = optionList(open(VoteDetailsAddActivity.class, next(VoteDetailsAddActivity.class)).getWindow().getDecorView());
		rows.performItemClick(row(rows, 0), 0, 0);
		// Only the 米饭 voter is listed under 米饭.
		assertEquals(Arrays.asList("小红的妈妈"), names(open(VoteOptionAddActivity.class, next(VoteOptionAddActivity.class))));
	}

	@Test
	public void aMemberVotesOnce() {
		long owner = owner("13710000012");
		long dcid = server.createClass(owner, "三年二班", "王老师");
		long me = member(dcid, "13710000013", "小明的爸爸");
		long[] v = vote(dcid, owner, "春游去哪", 1, DAY, "公园", "动物园");
		logIn(me);
		ListView feed = home(dcid, 0);
		VoteListActivity list = voteList(dcid, 0, 1);
		votes(list).performItemClick(row(votes(list), 0), 0, 0);
		VotePollAddActivity poll = open(VotePollAddActivity.class, next(VotePollAddActivity.class));
		// A second poll screen on the same vote is opened before the first vote is sent.
		VotePollActivity second = open(VotePollActivity.class, new Intent().putExtra("dcid", dcid).putExtra("dnid", v[0]));
		choose(poll, 0);
		tap(poll, R.id.button_poll);
		waitFor("the vote sent", poll::isFinishing);

		waitFor("the options", () -> optionList(second.getWindow().getDecorView()).getAdapter() != null);
		choose(second, 1);
		tap(second, R.id.button_poll);
		// The refusal shows nothing on this screen, so the test waits a second instead.
		settle();
		assertFalse(second.isFinishing());
		// Only the first vote is recorded.
		assertEquals(String.valueOf(v[1]), pollOf(me, v[0]));
		feed.performItemClick(null, inFeed(feed, "春游去哪"), 0);
		// The feed's details mark the member's own pick.
		assertEquals("1票（已投）", text(row(optionList(open(VoteDetailsActivity.class, next(VoteDetailsActivity.class))
				.getWindow().getDecorView()), 0), R.id.text_vote_count));
	}

	@Test
	public void aClosedVoteTakesNoMoreVotes() {
		long owner = owner("13710000014");
		long dcid = server.createClass(owner, "三年二班", "王老师");
		long me = member(dcid, "13710000015", "小明的爸爸");
		long[] v = vote(dcid, owner, "春游去哪", 1, -DAY, "公园", "动物园");
		logIn(me);
		ListView feed = home(dcid, 0);
		VoteListActivity list = voteList(dcid, 0, 1);
		View row = row(votes(list), 0);
		assertEquals("已结束", text(row, R.id.text_vote_state));
		// An ended vote hides its lin_vote_admin bar.
		assertEquals(View.GONE, row.findViewById(R.id.lin_vote_admin).getVisibility());
		// An ended vote opens results, not a poll screen, on both paths.
		votes(list).performItemClick(row, 0, 0);
		next(VoteDetailsAddActivity.class);
		feed.performItemClick(null, inFeed(feed, "春游去哪"), 0);
		next(VoteDetailsActivity.class);

		// Poll screens opened directly on the ended vote are still refused: with a toast on the
		// list path and silently on the feed path.
		Intent vote = new Intent().putExtra("dcid", dcid).putExtra("dnid", v[0]);
		VotePollAddActivity poll = open(VotePollAddActivity.class, vote);
		choose(poll, 0);
		tap(poll, R.id.button_poll);
		waitForToast("该投票已截止");
		VotePollActivity pollFromFeed = open(VotePollActivity.class, vote);
		waitFor("the options", () -> optionList(pollFromFeed.getWindow().getDecorView()).getAdapter() != null);
		choose(pollFromFeed, 0);
		tap(pollFromFeed, R.id.button_poll);
		settle();
		assertFalse(pollFromFeed.isFinishing());
		assertNull(pollOf(me, v[0]));
	}

	@Test
	public void onlyAdminsMayStartAVote() {
		long owner = owner("13710000016");
		long dcid = server.createClass(owner, "三年二班", "王老师");
		logIn(member(dcid, "13710000017", "小明的爸爸"));
		home(dcid, 0);
		// A member's toolbar has no create item at all.
		assertNull(((Toolbar) voteList(dcid, 0, 0).findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_edit));
		logIn(owner);
		assertTrue(((Toolbar) voteList(dcid, 1, 0).findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_edit).isVisible());
	}

	@Test
	public void theVotesOpenBeforeTheClassHomeHasSynced() {
		long owner = owner("13710000018");
		long dcid = server.createClass(owner, "三年二班", "王老师");
		logIn(member(dcid, "13710000019", "小明的爸爸"));
		// Opens the list without home(), so nothing was synced locally, and still expects it to
		// load with 0 votes.
		voteList(dcid, 0, 0);
	}

	@Test
	public void submitStaysOffWhenEveryPickIsUndoneDuringARefusedVote() {
		long owner = owner("13710000020");
		long dcid = server.createClass(owner, "三年二班", "王老师");
		long[] v = vote(dcid, owner, "带什么", 2, -DAY, "水", "面包");
		logIn(member(dcid, "13710000021", "小明的爸爸"));
		VotePollActivity poll = open(VotePollActivity.class, new Intent().putExtra("dcid", dcid).putExtra("dnid", v[0]));
		ListView rows = optionList(poll.getWindow().getDecorView());
		waitFor("the options", () -> rows.getAdapter() != null);
		View water = row(rows, 0);
		// Picks 水 and submits on an ended vote, which is refused. The test then undoes the pick,
		// leaving nothing chosen, and taps submit again; the screen must stay open.
		rows.performItemClick(water, 0, 0);
		tap(poll, R.id.button_poll);
		rows.performItemClick(water, 0, 0);
		settle();
		tap(poll, R.id.button_poll);
		assertFalse(poll.isFinishing());
	}

	/** Drags the list up from its bottom, as a finger asks for older items. */
	static void pullUp(Activity a, ListView list) {
		// Scrolls to the last item, so that the drag asks for the next page.
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		View refresh = a.findViewById(R.id.xrefreshview);
		long t = SystemClock.uptimeMillis();
		// A finger goes down at y 400, moves to y 200 and lifts within 100 ms, an upward drag of
		// 200 px on the refresh view.
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 200, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Lets a second of replies arrive, for a refusal the screen shows nothing of. */
	private static void settle() {
		long end = System.currentTimeMillis() + 1000;
		// Uses wall-clock time through waitFor, so replies on other threads can arrive.
		waitFor("a second", () -> System.currentTimeMillis() > end);
	}

	/** The names a list of members shows. */
	private static List<String> names(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.list_member);
		List<String> out = new ArrayList<>();
		// Returns an empty list while the adapter is still null.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			out.add(text(row(list, i), R.id.text_member_name));
		}
		return out;
	}
}
