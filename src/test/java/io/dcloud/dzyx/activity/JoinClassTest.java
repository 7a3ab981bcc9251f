/*
 * Robolectric tests for joining a class by typing its code or scanning its QR code, then applying
 * as a child's parent. classAndMe seeds an owner, a class and a logged-in new user into the shared
 * fields. The other helpers walk the screens: plus opens the "+" menu, search finds a class by
 * code, and joinAsParent goes from the class found to the relation form. returnTo passes each
 * finished screen's result back by hand, since every step of the chain needs it to move on. The
 * tests check the member record and the extras that open the class home, family proof through a
 * parent's phone, the toast for each refusal, and the application kept by classes that need
 * approval.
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

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.xys.libzxing.zxing.activity.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.Data;
import io.dcloud.dzyx.R;
import io.dcloud.dzyx.TestBackend;
import io.dcloud.dzyx.application.MyApplication;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.PrefUtils;
import io.dcloud.dzyx.view.RadioButtonView;

/** Joining a class by its code or its QR code, proving the family relation, and the join rules. */
@RunWith(RobolectricTestRunner.class)
public class JoinClassTest {
	/**
	 * Taken from TestBackend in setUp; classAndMe and the tests seed it directly.
	 */
	private BackendServer server;
	/**
	 * The class made by classAndMe. Tests change fields such as joinType on this object, and the
	 * server's answers change accordingly.
	 */
	private Data.Clazz clazz;
	/**
	 * duid of the logged-in user, which is used to look up my membership afterwards.
	 */
	private long me;

	@Before
	public void setUp() {
		server = TestBackend.get();
		// Clears recorded toasts so that waitForToast and latest-toast checks cannot pick up one
		// left from an earlier test.
		ShadowToast.reset();
	}

	/** A class of 张老师 and me, a new user, logged in. */
	private void classAndMe(String ownerPhone, String myPhone) {
		// Passwords are stored as the md5 of "abc123", the form the app sends.
		long owner = server.register(ownerPhone, CommonUtils.md5("abc123"), "张老师");
		clazz = server.data().classes.get(server.createClass(owner, "一年级三班", "张老师"));
		me = server.register(myPhone, CommonUtils.md5("abc123"), "我");
		// Logging in is done by writing duid and phone into the preferences, with no login screen
		// involved.
		PrefUtils.putLong2(app(), "duid", me);
		PrefUtils.putString2(app(), "phone", myPhone);
	}

	/** Taps an entry of the class tab's "+" menu. */
	private MainActivity plus(int entry) {
		// The "+" menu item shows a popup that the application object holds, and the entry is
		// clicked inside that popup.
		MainActivity main = open(MainActivity.class, new Intent());
		((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_add, 0);
		click(((MyApplication) main.getApplication()).getPopupWindow().getContentView().findViewById(entry));
		return main;
	}

	/** Types the class code on AddClassesActivity and taps 确定. */
	private AddClassesActivity search(Intent toAdd, String code) {
		AddClassesActivity add = open(AddClassesActivity.class, toAdd);
		type(add, R.id.edit_classes_id, code);
		tap(add, R.id.button_ascertain);
		return add;
	}

	/** Picks the option in the popup that the row opens. */
	private void choose(Activity a, int row, String option) {
		// Tapping the row opens the popup, and only RadioButtonView children are matched by their
		// text_choose label. An AssertionError is thrown when no option matches.
		tap(a, row);
		ViewGroup options = (ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.lin_popupwindow);
		for (int i = 0; i < options.getChildCount(); i++) {
			View v = options.getChildAt(i);
			if (v instanceof RadioButtonView && option.equals(((TextView) v.findViewById(R.id.text_choose)).getText().toString())) {
				click(v);
				return;
			}
		}
		throw new AssertionError("no option " + option);
	}

	/** On AddClaeeseRelationActivity: the child's name and my relation as a parent, then 确定. */
	private AddClaeeseRelationActivity applyAsParent(Intent toRelation, String child, String relation) {
		AddClaeeseRelationActivity rel = open(AddClaeeseRelationActivity.class, toRelation);
		choose(rel, R.id.rel_classes_relation, relation);
		type(rel, R.id.edit_founder_name, child);
		tap(rel, R.id.button_ascertain);
		return rel;
	}

	/** Hands a finished screen's result back to the screen that started it. */
	private static void returnTo(Activity starter, Intent started, Activity finished) {
		// The result code and data intent of the finished screen are delivered to the starter as
		// the result of the started intent, so the starter's result handling runs.
		shadowOf(starter).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** From the class found (AddClassMsgActivity) to joined as 小明's father; returns the finished screen. */
	private AddClassMsgActivity joinAsParent(Intent toMsg) {
		// Checks the class name shown, confirms, fills the relation form as 小明's father, and waits
		// for that form to finish. Its result is then handed back, which must make the class
		// screen finish as well.
		AddClassMsgActivity msg = open(AddClassMsgActivity.class, toMsg);
		assertEquals("一年级三班", ((TextView) msg.findViewById(R.id.text_classes_name)).getText().toString());
		tap(msg, R.id.button_ascertain);
		Intent toRelation = next(AddClaeeseRelationActivity.class);
		AddClaeeseRelationActivity rel = applyAsParent(toRelation, "小明", "爸爸");
		waitFor("joined", rel::isFinishing);
		returnTo(msg, toRelation, rel);
		assertTrue(msg.isFinishing());
		return msg;
	}

	/**
	 * The class name in the member record is built from the child and the relation, so 小明 and 爸爸
	 * give "小明的爸爸". identity 0 and isadmin 0 mark an ordinary parent rather than the owner.
	 */
	private void assertJoinedAndOpened(Intent home) {
		Data.Member m = server.data().member(clazz.dcid, me);
		assertEquals("小明的爸爸", m.className);
		assertEquals(0, m.identity);
		assertEquals("一年级三班", home.getStringExtra("cname"));
		assertEquals("小明的爸爸", home.getStringExtra("theName"));
		assertEquals(clazz.classid, home.getStringExtra("classid"));
		// clogo is expected as the full URL built from the stored logo path.
		assertEquals(server.url(clazz.clogo), home.getStringExtra("clogo"));
		assertEquals(0, home.getIntExtra("isadmin", -1));
	}

	@Test
	public void joinByTheClassCodeOpensTheClassHome() {
		classAndMe("13707000001", "13707000002");
		MainActivity main = plus(R.id.rel_classes_add);
		Intent toAdd = next(AddClassesActivity.class);
		AddClassesActivity add = search(toAdd, clazz.classid);
		Intent toMsg = next(AddClassMsgActivity.class);
		// Results go back one step at a time: relation form to class screen, class screen to
		// search screen, search screen to main. Only after the last step does main start
		// ClassMsgActivity.
		returnTo(add, toMsg, joinAsParent(toMsg));
		returnTo(main, toAdd, add);
		assertJoinedAndOpened(next(ClassMsgActivity.class));
	}

	@Test
	public void joinByScanningTheClassQrCode() {
		classAndMe("13707000003", "13707000004");
		// Camera permission is granted first so the scan entry goes on to start CaptureActivity.
		shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
		MainActivity main = plus(R.id.rel_classes_scan);
		Intent toScan = next(CaptureActivity.class);
		CaptureActivity scan = open(CaptureActivity.class, toScan);
		ViewGroup root = (ViewGroup) scan.findViewById(android.R.id.content);
		// In this test environment the scan screen's first content child is a form: an EditText
		// for the scanned text, then a button that submits it.
		ViewGroup form = (ViewGroup) root.getChildAt(0);
		((EditText) form.getChildAt(0)).setText("http://app.example/?teacher=张老师&classID=" + clazz.classid);
		click(form.getChildAt(1));
		returnTo(main, toScan, scan);
		// After a scan, main itself starts AddClassMsgActivity and skips the search screen.
		Intent toMsg = next(AddClassMsgActivity.class);
		returnTo(main, toMsg, joinAsParent(toMsg));
		assertJoinedAndOpened(next(ClassMsgActivity.class));
	}

	/** 小红 is already in the class with her mother (13707000011); I say I'm her father. */
	private ValidateActivity proveFamily(String typedPhone) {
		classAndMe("13707000010", "13707000012");
		long mother = server.register("13707000011", CommonUtils.md5("abc123"), "妈妈");
		// The baby and the mother's membership are added while holding the data object's lock, so
		// the two changes are made together.
		synchronized (server.data()) {
			Data.Baby girl = server.data().addBaby(clazz.dcid, "小红");
			server.data().addMember(clazz.dcid, mother, "小红的妈妈", 0, girl.dbid, "妈妈");
		}
		Intent toAdd = new Intent(app(), AddClassesActivity.class);
		search(toAdd, clazz.classid);
		AddClassMsgActivity msg = open(AddClassMsgActivity.class, next(AddClassMsgActivity.class));
		tap(msg, R.id.button_ascertain);
		// Applying with the name of a child already in the class brings up a question popup before
		// anything is joined.
		AddClaeeseRelationActivity rel = applyAsParent(next(AddClaeeseRelationActivity.class), "小红", "爸爸");
		waitFor("the family question", () -> shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.text_ascertain) != null);
		// Confirming that popup leads to ValidateActivity, which asks for the phone of a parent
		// already in the class.
		click(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.text_ascertain));
		ValidateActivity validate = open(ValidateActivity.class, next(ValidateActivity.class));
		type(validate, R.id.edit_phone, typedPhone);
		tap(validate, R.id.button_ascertain);
		return validate;
	}

	@Test
	public void theRightParentPhoneProvesTheFamilyAndJoins() {
		ValidateActivity validate = proveFamily("13707000011");
		waitFor("joined", validate::isFinishing);
		// Result code 1 is what the validate screen reports when it has joined.
		assertEquals(1, shadowOf(validate).getResultCode());
		Data.Member m = server.data().member(clazz.dcid, me);
		assertEquals("小红的爸爸", m.className);
		// The new member is linked to 小红's existing baby record, not to a new one.
		assertEquals(server.data().babyByName(clazz.dcid, "小红").dbid, m.dbid);
	}

	@Test
	public void aWrongParentPhoneIsRefused() {
		ValidateActivity validate = proveFamily("13707000013");
		// The button becoming clickable again shows the reply has arrived. After a refusal the
		// screen stays open and no membership exists.
		waitFor("the reply", () -> validate.findViewById(R.id.button_ascertain).isClickable());
		assertFalse(validate.isFinishing());
		assertNull(server.data().member(clazz.dcid, me));
	}

	@Test
	public void anUnknownCodeAClosedClassAndAJoinedClassEachGetTheirToast() {
		classAndMe("13707000020", "13707000021");
		Intent toAdd = new Intent(app(), AddClassesActivity.class);
		// No class has this code, so the search screen only toasts.
		search(toAdd, "99999999");
		waitForToast("班级不存在");
		// joinType 2 closes the class to new members.
		clazz.joinType = 2;
		search(toAdd, clazz.classid);
		waitForToast("该班级管理员已禁止其他人加入");
		server.join(clazz.dcid, me, "李四", 1);
		search(toAdd, clazz.classid);
		waitForToast("已加入该班级");
		// None of the three searches started another screen.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void aClassThatNeedsApprovalKeepsAnApplication() {
		classAndMe("13707000030", "13707000031");
		// joinType 1 makes joining wait for approval, so applying records an application instead
		// of a membership.
		clazz.joinType = 1;
		search(new Intent(app(), AddClassesActivity.class), clazz.classid);
		AddClassMsgActivity msg = open(AddClassMsgActivity.class, next(AddClassMsgActivity.class));
		tap(msg, R.id.button_ascertain);
		Intent toRelation = next(AddClaeeseRelationActivity.class);
		AddClaeeseRelationActivity rel = applyAsParent(toRelation, "小刚", "妈妈");
		waitForToast("已提交申请");
		assertTrue(rel.isFinishing());
		returnTo(msg, toRelation, rel);
		assertTrue(msg.isFinishing());
		assertNull(server.data().member(clazz.dcid, me));
		// The newest application is the last one in the list, and state 0 marks it as not yet
		// decided.
		Data.Apply apply = server.data().applies.get(server.data().applies.size() - 1);
		assertEquals(me, apply.duid);
		assertEquals("小刚", apply.name);
		assertEquals("妈妈", apply.relation);
		assertEquals(0, apply.state);
	}
}
