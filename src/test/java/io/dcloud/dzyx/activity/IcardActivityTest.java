/*
 * Tests the IC card screens reached from 我的 against the test backend held in server. Each test
 * builds a parent with a child in a class through parentIn, adds cards or swipe records straight
 * into the backend's data under its lock, stores the parent's duid in preferences or opens 我的
 * through openMine, then opens a screen and checks what it shows or what changed in the data.
 * Lists fill asynchronously, so checks wait with waitFor on adapters, row counts or popups before
 * reading views.
 */
package io.dcloud.dzyx.activity;

import static io.dcloud.dzyx.TestBackend.click;
import static io.dcloud.dzyx.TestBackend.waitFor;
import static io.dcloud.dzyx.activity.MineMessageActivityTest.menu;
import static io.dcloud.dzyx.activity.MineMessageActivityTest.openMine;
import static io.dcloud.dzyx.activity.MineMessageActivityTest.parentIn;
import static io.dcloud.dzyx.activity.Steps.app;
import static io.dcloud.dzyx.activity.Steps.next;
import static io.dcloud.dzyx.activity.Steps.open;
import static io.dcloud.dzyx.activity.Steps.tap;
import static io.dcloud.dzyx.activity.Steps.text;
import static io.dcloud.dzyx.activity.Steps.type;
import static io.dcloud.dzyx.activity.Steps.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import backend.BackendServer;
import backend.Data;
import io.dcloud.dzyx.R;
import io.dcloud.dzyx.TestBackend;
import io.dcloud.dzyx.util.PrefUtils;

/** IC cards from 我的: binding, the card list and its holders, reporting a loss, swipe records. */
@RunWith(RobolectricTestRunner.class)
public class IcardActivityTest {
	private BackendServer server;

	@Before
	public void setUp() {
		// Every helper and test below seeds and reads data through this backend.
		server = TestBackend.get();
	}

	/** A card of the parent's child, as a binding leaves it. */
	private Data.IcCard cardOf(Data.Member parent, String icname) {
		Data d = server.data();
		// Fills the card as a binding would, under the data's lock so it is not read half built:
		// unid is the parent's dbid and the holder's name comes from the child recorded under that
		// dbid.
		synchronized (d) {
			Data.IcCard card = new Data.IcCard();
			card.icid = d.next();
			card.duid = parent.duid;
			card.unid = parent.dbid;
			card.dcid = parent.dcid;
			card.name = d.baby(parent.dbid).bname;
			card.icname = icname;
			d.cards.add(card);
			return card;
		}
	}

	/** The groups of a record list as shown: "title count". */
	private static List<String> groups(Activity a, int id) {
		// Returns an empty list while the adapter is still null, so waitFor keeps polling; each
		// entry reads like "今天 20", the group title and its child count.
		ExpandableListAdapter adapter = ((ExpandableListView) a.findViewById(id)).getExpandableListAdapter();
		List<String> groups = new ArrayList<>();
		for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
			groups.add(adapter.getGroup(g) + " " + adapter.getChildrenCount(g));
		}
		return groups;
	}

	private static ListView cardRows(IcardHolderActivity holder, int count) {
		ListView rows = (ListView) holder.findViewById(R.id.list_icard);
		// Waits for exactly count rows; more or fewer keeps it waiting.
		waitFor(count + " cards", () -> rows.getChildCount() == count);
		return rows;
	}

	/** Picks the day in the record screen's date menu. */
	private static void chooseDate(IcardRecordActivity records, Calendar day) {
		menu(records, R.id.action_edit);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar's month is zero-based, as updateDate expects, so it is passed on unchanged.
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static String title(Calendar day) {
		// Group title for days other than today: the date followed by the weekday name in Chinese.
		return new SimpleDateFormat("yyyy-MM-dd EEEE", Locale.CHINA).format(day.getTime());
	}

	private static IcardRecordActivity openRecords(Data.Member parent) {
		// The records screen is keyed by the child's dbid as unid, with type 0.
		return open(IcardRecordActivity.class, new Intent().putExtra("unid", parent.dbid).putExtra("type", 0));
	}

	@Test
	public void bindingMyChildsCardFromMineThenIcCardOpensTheList() {
		Data.Member me = parentIn(server, "13711000021", "13711000022", "小红");
		MainActivity main = openMine(me.duid, "13711000021", "家长0021");
		tap(main, R.id.rel_mine_icard);
		Intent toBinding = next(IcardBindingActivity.class);
		IcardBindingActivity binding = open(IcardBindingActivity.class, toBinding);
		type(binding, R.id.edit_icard_name, "小红");
		type(binding, R.id.edit_icard_num, "12345678");
		// Binding succeeds because the typed name is the child's name given to parentIn, and the
		// holder screen follows.
		tap(binding, R.id.button_ascertain);
		Intent toHolder = next(IcardHolderActivity.class);
		IcardHolderActivity holder = open(IcardHolderActivity.class, toHolder);
		assertEquals("小红 三年一班 12345678", text(holder, R.id.text_holder_name) + " "
				+ text(holder, R.id.text_classes_name) + " " + text(holder, R.id.text_classes_icard));
		// Unwinds by hand: the holder is backed out, the binding screen gets a canceled result,
		// and its own result goes on to 我的, which then opens the card list.
		holder.onBackPressed();
		shadowOf(binding).receiveResult(toHolder, Activity.RESULT_CANCELED, null);
		shadowOf(main).receiveResult(toBinding, shadowOf(binding).getResultCode(), shadowOf(binding).getResultIntent());
		next(IcardListActivity.class);
		assertEquals("家长0021", text(main, R.id.text_minephone));

		// With a card now bound, the same entry opens the list directly.
		tap(main, R.id.rel_mine_icard);
		next(IcardListActivity.class);
	}

	@Test
	public void aCardForSomeoneNotMineIsRefused() {
		Data.Member me = parentIn(server, "13711000023", "13711000024", "小强");
		PrefUtils.putLong2(app(), "duid", me.duid);
		IcardBindingActivity binding = open(IcardBindingActivity.class, new Intent());
		type(binding, R.id.edit_icard_name, "小李");
		type(binding, R.id.edit_icard_num, "11112222");
		tap(binding, R.id.button_ascertain);
		// A name that is not the parent's child is refused: a toast, no next screen, and no card
		// stored for the parent.
		waitForToast("IC卡绑定失败");
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertTrue(server.data().cards.stream().noneMatch(c -> c.duid == me.duid));
	}

	@Test
	public void myCardsListTheirHolderAndACardIsReportedLost() {
		Data.Member me = parentIn(server, "13711000031", "13711000032", "小刚");
		Data.IcCard card = cardOf(me, "87654321");
		PrefUtils.putLong2(app(), "duid", me.duid);
		IcardListActivity list = open(IcardListActivity.class, new Intent());
		ExpandableListView cards = (ExpandableListView) list.findViewById(R.id.list_icard);
		waitFor("my cards", () -> cards.getExpandableListAdapter() != null);
		assertEquals("三年一班", cards.getExpandableListAdapter().getGroup(0));
		// Position 0 is the class group and position 1 the child's row under it.
		assertEquals("小刚", ((TextView) cards.getChildAt(1).findViewById(R.id.text_invite_name)).getText().toString());
		cards.performItemClick(cards.getChildAt(1), 1, 0);

		IcardHolderActivity holder = open(IcardHolderActivity.class, next(IcardHolderActivity.class));
		View row = cardRows(holder, 1).getChildAt(0);
		assertEquals("小刚", text(holder, R.id.text_holder_name));
		click(row.findViewById(R.id.button_report_loss));
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertEquals("87654321挂失后不可恢复", ((TextView) popup.getContentView().findViewById(R.id.select_message)).getText().toString());
		// Confirming reports the loss; once the popup closes the row swaps the button for the lost
		// label, and the card object added by cardOf carries state 20.
		click(popup.getContentView().findViewById(R.id.text_ascertain));
		waitFor("the loss reported", () -> !popup.isShowing());
		assertEquals(View.VISIBLE, row.findViewById(R.id.text_loss).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.button_report_loss).getVisibility());
		assertEquals(20, card.state);
	}

	@Test
	public void aLostCardShowsAsLostBesideTheActiveOne() {
		Data.Member me = parentIn(server, "13711000033", "13711000034", "小美");
		cardOf(me, "11110000").state = 20;
		cardOf(me, "22220000");
		PrefUtils.putLong2(app(), "duid", me.duid);
		// Opened directly with load set, the holder screen shows the active card in its header and
		// lists the lost card first.
		IcardHolderActivity holder = open(IcardHolderActivity.class,
				new Intent().putExtra("load", true).putExtra("unid", me.dbid).putExtra("type", 0));
		ListView rows = cardRows(holder, 2);
		assertEquals("22220000", text(holder, R.id.text_classes_icard));
		assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.text_loss).getVisibility());
		assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.button_report_loss).getVisibility());
		assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.button_report_loss).getVisibility());
	}

	@Test
	public void swipeRecordsLoadByPageAndByDate() {
		Data.Member me = parentIn(server, "13711000041", "13711000042", "小军");
		cardOf(me, "33334444");
		// 25 swipes alternating types 1 and 2 via i % 2 + 1; the first load shows 20 and the next
		// page brings the total to 25.
		for (int i = 0; i < 25; i++) {
			server.swipeCard("33334444", i % 2 + 1);
		}
		IcardRecordActivity records = openRecords(me);
		waitFor("the first page", () -> groups(records, R.id.list_icard_record).equals(Arrays.asList("今天 20")));

		ExpandableListView list = (ExpandableListView) records.findViewById(R.id.list_icard_record);
		// Scrolls to the last row, then drags up on the refresh view from y 400 to 200 to load the
		// next page; the looper is idled so the scroll and the drag settle.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		View refresh = records.findViewById(R.id.xrefreshview);
		long t = SystemClock.uptimeMillis();
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 200, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor("the second page", () -> groups(records, R.id.list_icard_record).equals(Arrays.asList("今天 25")));

		// Choosing today fills the date list with all 25 records at once and hides the paged list.
		chooseDate(records, Calendar.getInstance());
		waitFor("today's records", () -> groups(records, R.id.list_record_date).equals(Arrays.asList("今天 25")));
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void recordsOfAnotherDayStandUnderTheirDate() {
		Data.Member me = parentIn(server, "13711000043", "13711000044", "小兰");
		cardOf(me, "55556666");
		server.swipeCard("55556666", 1);
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// Yesterday's record is written straight into the data, with its cdate set by hand to
		// yesterday at 17:30:00.
		synchronized (server.data()) {
			Data.IcRecord record = new Data.IcRecord();
			record.icname = "55556666";
			record.type = 2;
			record.cdate = new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime()) + " 17:30:00";
			server.data().records.add(record);
		}
		IcardRecordActivity records = openRecords(me);
		// Today's group comes first, then yesterday's under its full date title.
		waitFor("two days", () -> groups(records, R.id.list_icard_record).equals(Arrays.asList("今天 1", title(yesterday) + " 1")));

		chooseDate(records, yesterday);
		waitFor("yesterday's record", () -> groups(records, R.id.list_record_date).equals(Arrays.asList(title(yesterday) + " 1")));
		ExpandableListView byDate = (ExpandableListView) records.findViewById(R.id.list_record_date);
		// getChildView without a view to reuse builds the row of yesterday's one record, which
		// shows the time part alone.
		View row = byDate.getExpandableListAdapter().getChildView(0, 0, true, null, byDate);
		assertEquals("17:30:00", ((TextView) row.findViewById(R.id.text_icard_date)).getText().toString());
	}
}
