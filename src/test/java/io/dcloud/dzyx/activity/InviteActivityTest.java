/*
 * Robolectric tests for inviting family into my class and for watching those invitations change.
 * InviteActivity shows the invitations, and invite() fills in a MineFamilyActivity by choosing the
 * class and relation from popups, typing the phone and confirming. back() then delivers that
 * screen's result to the list, because the test must hand results over itself. shown() flattens
 * the expandable list into strings so that a whole screen can be compared with one list. The first
 * test invites a phone before it registers, and the second invites one that is already registered.
 */
package io.dcloud.dzyx.activity;

import static io.dcloud.dzyx.TestBackend.click;
import static io.dcloud.dzyx.TestBackend.waitFor;
import static io.dcloud.dzyx.activity.MineMessageActivityTest.openMine;
import static io.dcloud.dzyx.activity.MineMessageActivityTest.parentIn;
import static io.dcloud.dzyx.activity.Steps.app;
import static io.dcloud.dzyx.activity.Steps.next;
import static io.dcloud.dzyx.activity.Steps.open;
import static io.dcloud.dzyx.activity.Steps.tap;
import static io.dcloud.dzyx.activity.Steps.type;
import static io.dcloud.dzyx.activity.Steps.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import backend.Data;
import io.dcloud.dzyx.R;
import io.dcloud.dzyx.TestBackend;
import io.dcloud.dzyx.util.PrefUtils;

/** Inviting family from 我的 → 家人 and following the invitations. */
@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {
	/**
	 * Backend the screens talk to; setUp takes it from TestBackend before each test so every test
	 * can seed users and classes in it.
	 */
	private BackendServer server;

	@Before
	public void setUp() {
		server = TestBackend.get();
	}

	/** The invitations as shown: class title, then "name state" rows. */
	private static List<String> shown(InviteActivity invite) {
		// Reads the list by building each child row through the adapter, so it sees the same name
		// and state texts the user would.
		ExpandableListView list = (ExpandableListView) invite.findViewById(R.id.list_invite);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		List<String> shown = new ArrayList<>();
		// While the adapter is still null the result is an empty list, so a waitFor comparing
		// against expected rows keeps polling until the first load has set it. For example, one
		// class with one pending invite yields ["三年一班", "妈妈(13711000013) 邀请中"].
		for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
			shown.add(adapter.getGroup(g).toString());
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				// Passing null as the convert view makes the adapter inflate a fresh row for every
				// child.
				View row = adapter.getChildView(g, c, false, null, list);
				shown.add(((TextView) row.findViewById(R.id.text_invite_name)).getText() + " "
						+ ((TextView) row.findViewById(R.id.text_invite_state)).getText());
			}
		}
		return shown;
	}

	/** Taps the row of the popup that is labelled so. */
	private static void choose(PopupWindow popup, String label) {
		// Only rows that contain a text_choose view are compared. The first row whose text equals
		// the label is clicked, and if none matches the test fails and names the label.
		LinearLayout rows = (LinearLayout) popup.getContentView().findViewById(R.id.lin_popupwindow);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView text = (TextView) rows.getChildAt(i).findViewById(R.id.text_choose);
			if (text != null && label.equals(text.getText().toString())) {
				click(rows.getChildAt(i));
				return;
			}
		}
		fail("no row " + label);
	}

	/** From 邀请家人: invites the phone to 三年一班 as the child's relation. */
	private MineFamilyActivity invite(InviteActivity invite, String phone, String relation) {
		// The invite button starts MineFamilyActivity, which is then opened with the intent that
		// was actually started.
		tap(invite, R.id.button_invite);
		MineFamilyActivity family = open(MineFamilyActivity.class, next(MineFamilyActivity.class));
		// The class row is clicked again and again inside waitFor until the latest popup is
		// showing, so the test does not depend on when that row first becomes able to open it.
		waitFor("my classes", () -> {
			click(family.findViewById(R.id.rel_choose_classes));
			PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
			return popup != null && popup.isShowing();
		});
		choose(shadowOf(app()).getLatestPopupWindow(), "三年一班");
		tap(family, R.id.rel_choose_relation);
		// The relation popup is opened after the class popup closes, and choose() uses whichever
		// popup is now the latest.
		choose(shadowOf(app()).getLatestPopupWindow(), relation);
		type(family, R.id.edit_invited_phone, phone);
		// The screen is returned without waiting, so callers can check either that it finished or
		// that it stayed open with a toast.
		tap(family, R.id.button_ascertain);
		return family;
	}

	/** Hands a finished invitation screen's result back to the list. */
	private static void back(InviteActivity invite, MineFamilyActivity family) {
		// The result code is read only after the screen has finished. It is delivered with data
		// set to null, matched to the intent that started the screen.
		waitFor("the invitation", family::isFinishing);
		shadowOf(invite).receiveResult(family.getIntent(), shadowOf(family).getResultCode(), null);
	}

	@Test
	public void anInvitedPhoneShowsJoinedOnceItRegisters() {
		Data.Member me = parentIn(server, "13711000011", "13711000012", "小明");
		MainActivity main = openMine(me.duid, "13711000011", "家长0011");
		tap(main, R.id.rel_mine_family);
		InviteActivity invite = open(InviteActivity.class, next(InviteActivity.class));
		// rel_invite is the view shown while the list has no invitations, so its being visible
		// marks that the first, empty load is done.
		waitFor("the empty list", () -> invite.findViewById(R.id.rel_invite).getVisibility() == View.VISIBLE);
		back(invite, invite(invite, "13711000013", "妈妈"));
		waitFor("the invitation listed", () -> shown(invite).equals(Arrays.asList("三年一班", "妈妈(13711000013) 邀请中")));
		// Once one invitation exists, the empty view must be hidden again.
		assertEquals(View.GONE, invite.findViewById(R.id.rel_invite).getVisibility());

		// Registering the invited phone is what should flip the invitation from 邀请中 to 已加入.
		RegisterActivity register = open(RegisterActivity.class, new Intent().putExtra("phone", "13711000013"));
		type(register, R.id.edit_nickname, "小明妈妈");
		type(register, R.id.edit_password, "abc123");
		type(register, R.id.edit_password_again, "abc123");
		tap(register, R.id.button_login);
		waitFor("registered", register::isFinishing);
		// My duid is written back before the list is reopened, so the list loads as me after the
		// registration screen has run.
		PrefUtils.putLong2(app(), "duid", me.duid);
		InviteActivity again = open(InviteActivity.class, new Intent());
		waitFor("已加入", () -> shown(again).equals(Arrays.asList("三年一班", "妈妈(13711000013) 已加入")));
		Data.Member mother = server.data().member(me.dcid, server.data().userByPhone("13711000013").duid);
		assertNotNull(mother);
		// Matching dbid shows the new member was attached to the same child as mine, not only
		// added to the class.
		assertEquals(me.dbid, mother.dbid);
	}

	@Test
	public void aRegisteredPhoneJoinsAtOnceAndIsNotInvitedTwice() {
		Data.Member me = parentIn(server, "13711000014", "13711000015", "小亮");
		// Registered with a null password, because only the phone's existence matters here.
		server.register("13711000016", null, "小亮妈妈");
		PrefUtils.putLong2(app(), "duid", me.duid);
		InviteActivity invite = open(InviteActivity.class, new Intent());
		back(invite, invite(invite, "13711000016", "妈妈"));
		// Because the phone already has an account, the row shows 已加入 at once, with no 邀请中 step in
		// between.
		waitFor("已加入", () -> shown(invite).equals(Arrays.asList("三年一班", "妈妈(13711000016) 已加入")));

		// The same phone is invited again with another relation. The backend refuses this with a
		// toast, and the invite screen stays open.
		MineFamilyActivity family = invite(invite, "13711000016", "奶奶");
		waitForToast("用户已加入该班级");
		assertFalse(family.isFinishing());
	}
}
