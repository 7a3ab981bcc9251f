/*
 * Covers the class home end to end against a shared test backend. A class is created through the
 * UI, and the QR code image is decoded with ZXing to check the text it carries. The class home's
 * member tab is read by building each row from the adapter. From the home, the tests send
 * invitations and open a member's card. On the card the owner promotes and demotes the member,
 * dials them, chats with them and removes them. Server state is read from and written to the
 * backend's Data directly, and screen results are handed back by hand through returnTo.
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
import static io.dcloud.dzyx.activity.Steps.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;
import backend.Data;
import io.dcloud.dzyx.R;
import io.dcloud.dzyx.TestBackend;
import io.dcloud.dzyx.application.MyApplication;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.PrefUtils;

/**
 * Creating a class, the class home and its member tab, the class QR code and the
 * invitations, a member's card and the chat it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassHomeTest {
	/**
	 * The same backend instance from TestBackend.get(); tests seed it directly and inspect its
	 * data after UI actions.
	 */
	private BackendServer server;

	@Before
	public void setUp() {
		server = TestBackend.get();
		// Toasts from earlier tests are cleared, so toast checks here see only this test's toasts.
		ShadowToast.reset();
	}

	private long user(String phone, String nickname) {
		// Every account gets the same password, stored as its MD5 digest through CommonUtils.md5.
		return server.register(phone, CommonUtils.md5("abc123"), nickname);
	}

	private void logIn(long duid, String phone) {
		// No login screen is driven; the user's duid and phone are written to preferences under
		// the keys duid and phone.
		PrefUtils.putLong2(app(), "duid", duid);
		PrefUtils.putString2(app(), "phone", phone);
	}

	private static void returnTo(Activity starter, Intent started, Activity finished) {
		// Delivers the finished screen's result code and intent to the starter as the reply to the
		// started intent, so the starter's result handling runs as it would after a real finish.
		shadowOf(starter).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** Waits for the class on the class tab and taps it; returns the class home's intent. */
	private Intent openFromList(MainActivity main, String cname) {
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.list_classes);
		// The check passes only once an adapter exists, it has at least one group, and the first
		// child of group 0 is a JSON object whose cname matches.
		waitFor(cname + " in the list", () -> list.getExpandableListAdapter() != null
				&& list.getExpandableListAdapter().getGroupCount() > 0
				&& cname.equals(((JSONObject) list.getExpandableListAdapter().getChild(0, 0)).optString("cname")));
		// Clears toasts shown on the main screen, so memberTab's wait for 加载成功 is answered by the
		// class home.
		ShadowToast.reset();
		// In an expandable list, flat position 1 is the first child under group 0 when that group
		// is expanded, which is the class just matched.
		list.performItemClick(null, 1, 0);
		return next(ClassMsgActivity.class);
	}

	/** Once the 实时公告 tab has loaded (and synced the members), shows the 成员 tab and waits until it lists that many. */
	private ListView memberTab(ClassMsgActivity home, int count) {
		// The member tab is shown only after this toast, so the switch happens once the live
		// feed's load has finished.
		waitForToast("加载成功");
		((ViewPager) home.findViewById(R.id.moretab_viewPager)).setCurrentItem(1);
		ListView list = (ListView) home.findViewById(R.id.list_member);
		// The wait ends only at an exact count, so an extra or missing member makes the test time
		// out.
		waitFor(count + " members", () -> list.getAdapter().getCount() == count);
		return list;
	}

	private static List<String> shownMembers(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Passing a null convertView makes the adapter build a fresh row for each position,
			// whether or not that row is laid out on screen.
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.text_member_name)).getText().toString());
		}
		return names;
	}

	/** The text the QR code screen's code reads as. */
	private static String qrText(Activity qr) throws Exception {
		// The QR image view must hold a BitmapDrawable; its pixels are copied as ARGB ints for
		// ZXing's luminance source.
		Bitmap b = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.img_classes_qrcode)).getDrawable()).getBitmap();
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels);
		// The PURE_BARCODE hint tells the reader the image holds only the code, so no detection
		// pass is needed. An unreadable image makes decode throw, and the test fails.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
				Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
	}

	@Test
	public void aCreatedClassShowsUnderMineAndOpensWithTheOwnersRights() throws Exception {
		long me = user("13707000101", "刘");
		logIn(me, "13707000101");
		MainActivity main = open(MainActivity.class, new Intent());
		((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_add, 0);
		// The add action opens a popup that the application object keeps; its create row is
		// clicked to start class creation.
		click(((MyApplication) main.getApplication()).getPopupWindow().getContentView().findViewById(R.id.rel_classes_create));
		Intent toCreate = next(CreateClassesActivity.class);
		CreateClassesActivity create = open(CreateClassesActivity.class, toCreate);
		type(create, R.id.edit_classes_name, "二年级一班");
		type(create, R.id.edit_founder_name, "刘老师");
		tap(create, R.id.button_ascertain);
		Intent toCreated = next(CreateClassesMsgActivity.class);
		CreateClassesMsgActivity created = open(CreateClassesMsgActivity.class, toCreated);
		tap(created, R.id.rel_classes_code);
		// The dcid extra on the intent to the created page keys the server's class, whose classid
		// is the code the QR text must carry.
		Data.Clazz clazz = server.data().classes.get(toCreated.getLongExtra("dcid", 0));
		// The decoded text must be the invitation URL built from the founder name 刘老师 and that
		// classid.
		assertEquals("http://app.example/?teacher=刘老师&classID=" + clazz.classid,
				qrText(open(ClassesQrcodeActivity.class, next(ClassesQrcodeActivity.class))));
		// Backing out of the created page, then feeding its result to the create screen, must make
		// the create screen finish itself; its own result then goes back to main before the class
		// list is read.
		created.onBackPressed();
		returnTo(create, toCreated, created);
		assertTrue(create.isFinishing());
		returnTo(main, toCreate, create);

		Intent toHome = openFromList(main, "二年级一班");
		// A class the user created appears under the 我创建的 group, which is group 0 here.
		assertEquals("我创建的", ((ExpandableListView) main.findViewById(R.id.list_classes)).getExpandableListAdapter().getGroup(0));
		// The class list opens a class the user owns with isadmin 2.
		assertEquals(2, toHome.getIntExtra("isadmin", -1));
		ClassMsgActivity home = open(ClassMsgActivity.class, toHome);
		// The owner is the only member and is listed by founder name with the （创建者） suffix.
		assertEquals(Arrays.asList("刘老师（创建者）"), shownMembers(memberTab(home, 1)));
		assertEquals(View.VISIBLE, home.findViewById(R.id.rel_invite).getVisibility());
	}

	@Test
	public void theClassHomeListsTheMembersByTheirIndexLetter() {
		long owner = user("13707000201", "张");
		long me = user("13707000202", "王");
		long dcid = server.createClass(owner, "三年级一班", "张老师");
		server.join(dcid, me, "王芳的爸爸", 0);
		server.join(dcid, user("13707000203", "李"), "李明的妈妈", 0);
		logIn(me, "13707000202");
		ClassMsgActivity home = open(ClassMsgActivity.class, openFromList(open(MainActivity.class, new Intent()), "三年级一班"));
		assertEquals("三年级一班", text(home, R.id.toolbar_title));
		ListView members = memberTab(home, 3);
		// Sorted by the pinyin initial of each shown name: 李 (L), 王 (W), 张 (Z), with the owner's
		// suffix leaving the order unchanged.
		assertEquals(Arrays.asList("李明的妈妈", "王芳的爸爸", "张老师（创建者）"), shownMembers(members));
		assertEquals("成员（3）", text(home, R.id.text_member_count));
		assertEquals(View.GONE, home.findViewById(R.id.rel_invite).getVisibility());
	}

	/** The owner's class home, on the 成员 tab. */
	private ClassMsgActivity ownersClassHome(String ownerPhone, long owner, String cname, int members) {
		logIn(owner, ownerPhone);
		// The main screen is opened fresh and the class is opened from its list, so the home gets
		// the same intent the app builds.
		ClassMsgActivity home = open(ClassMsgActivity.class, openFromList(open(MainActivity.class, new Intent()), cname));
		memberTab(home, members);
		return home;
	}

	@Test
	public void theClassQrCodeAndTheInvitations() throws Exception {
		long me = user("13707000301", "陈");
		long dcid = server.createClass(me, "四年级二班", "陈老师");
		ClassMsgActivity home = ownersClassHome("13707000301", me, "四年级二班", 1);
		tap(home, R.id.rel_invite);
		Intent toInvite = next(InviteMenuActivity.class);
		InviteMenuActivity invite = open(InviteMenuActivity.class, toInvite);
		tap(invite, R.id.rel_invite_share);
		// The test waits for whatever toast the share produces and then only checks that it starts
		// with 失败.
		waitFor("the share's reply", () -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("失败"));
		tap(invite, R.id.rel_invite_code);
		// The class code is read from the server so the decoded QR text can be compared with it.
		String code = server.data().classes.get(dcid).classid;
		assertEquals("http://app.example/?teacher=陈老师&classID=" + code,
				qrText(open(ClassesQrcodeActivity.class, next(ClassesQrcodeActivity.class))));

		shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
		// A new InviteMenuActivity is built from the same intent, because the earlier one was used
		// for the share and QR taps.
		tap(open(InviteMenuActivity.class, toInvite), R.id.rel_invite_phone);
		InvitePhoneActivity phone = open(InvitePhoneActivity.class, next(InvitePhoneActivity.class));
		type(phone, R.id.edit_phone, "13707000302");
		tap(phone, R.id.button_invite);
		waitForToast("邀请已发送");
		// The invite just sent is taken to be the last one in phoneInvites.
		Data.Invite sent = server.data().phoneInvites.get(server.data().phoneInvites.size() - 1);
		assertEquals("13707000302", sent.phone);
		assertEquals(dcid, sent.dcid);
	}

	/**
	 * Set by myClassWithAParent and read by the card tests to check server-side membership and
	 * chat ids.
	 */
	private long me, dcid, parent;

	/** My class with one parent in it, shown on the 成员 tab of its home. */
	private ClassMsgActivity myClassWithAParent(String myPhone, String parentPhone, String parentName) {
		me = user(myPhone, "老师");
		dcid = server.createClass(me, "五年级一班", "周老师");
		parent = user(parentPhone, "家长");
		server.join(dcid, parent, parentName, 0);
		// Two members are listed: the parent and the owner, who shows as 周老师（创建者）. With names like
		// 安安的妈妈 the parent sorts first and so sits at row 0.
		return ownersClassHome(myPhone, me, "五年级一班", 2);
	}

	/** Taps the member's row on the member tab; returns the card's intent. */
	private Intent card(ClassMsgActivity home, int row) {
		ListView members = (ListView) home.findViewById(R.id.list_member);
		// The row view is built from the adapter and passed with the row as both position and id,
		// which is how the member tab's click is simulated.
		members.performItemClick(members.getAdapter().getView(row, null, members), row, row);
		return next(MemberMsgActivity.class);
	}

	@Test
	public void aMembersCardPromotesDemotesDialsAndChats() {
		ClassMsgActivity home = myClassWithAParent("13707000401", "13707000402", "安安的妈妈");
		MemberMsgActivity card = open(MemberMsgActivity.class, card(home, 0));
		assertEquals("安安的妈妈", text(card, R.id.text_member_name));
		assertEquals("13707000402", text(card, R.id.text_member_phone));
		// Promoting is checked on the server: the member's role must become 1, after which the
		// card shows the demote button.
		tap(card, R.id.text_member_manager);
		waitFor("promoted", () -> server.data().member(dcid, parent).role == 1);
		waitFor("the demote button", () -> card.findViewById(R.id.text_member_managerdel).getVisibility() == View.VISIBLE);
		tap(card, R.id.text_member_managerdel);
		// Demoting must set the role back to 0 on the server.
		waitFor("demoted", () -> server.data().member(dcid, parent).role == 0);

		tap(card, R.id.button_member_tel);
		// Dialing starts the system dialer with ACTION_DIAL and a tel: URI of the member's phone,
		// rather than placing a call.
		Intent dial = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:13707000402"), dial.getData());
		tap(card, R.id.button_member_msg);
		ConversationActivity chat = open(ConversationActivity.class, shadowOf(app()).getNextStartedActivity());
		assertEquals("安安的妈妈", text(chat, R.id.toolbar_title));
		// The conversation fragment's view is read by child index: child 0 is taken as the text
		// input and child 1 as the send control.
		ViewGroup bar = (ViewGroup) chat.getSupportFragmentManager().findFragmentById(R.id.conversation).getView();
		((EditText) bar.getChildAt(0)).setText("明天家长会");
		// The chat count is taken before sending, so the new message is the entry at index before.
		int before = server.data().chats.size();
		click(bar.getChildAt(1));
		waitFor("the server's copy", () -> server.data().chats.size() > before);
		Data.ChatMessage copy = server.data().chats.get(before);
		assertEquals(me, copy.suid);
		// The sender id is stored as the owner's long duid, while the receiver id is stored as the
		// parent's id in string form.
		assertEquals(String.valueOf(parent), copy.ruid);
		// The message body only has to contain the typed text; the full payload is printed if the
		// check fails.
		assertTrue(copy.data, copy.data.contains("明天家长会"));
	}

	@Test
	public void aRemovedMemberLeavesTheMemberTabAndTheTitleStays() {
		ClassMsgActivity home = myClassWithAParent("13707000501", "13707000502", "贝贝的爸爸");
		Intent toCard = card(home, 0);
		MemberMsgActivity card = open(MemberMsgActivity.class, toCard);
		tap(card, R.id.text_member_delete);
		// Removal asks for confirmation in a popup, and its ascertain button confirms.
		click(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.text_ascertain));
		// The card finishes itself once the removal has gone through, and the server no longer
		// holds the membership.
		waitFor("removed", card::isFinishing);
		assertNull(server.data().member(dcid, parent));
		// The card's result is handed back to the home before the member tab is read again, which
		// must then list only the owner.
		returnTo(home, toCard, card);
		assertEquals(Arrays.asList("周老师（创建者）"), shownMembers(memberTab(home, 1)));
		assertEquals("五年级一班", text(home, R.id.toolbar_title));
	}
}
