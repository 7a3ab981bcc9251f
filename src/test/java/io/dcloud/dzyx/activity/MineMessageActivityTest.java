/*
 * Tests editing the signed-in user's profile: the nickname, the avatar, and the two ways a
 * nickname save can be refused. The screens are built one at a time, and each child screen's
 * result is handed back to its parent with receiveResult, so the chain goes 我的, then the profile
 * screen, then the nickname or picker and clipping screens, and back. The asserts read the
 * backend's stored user, so they show both what the screens display and what the server saved.
 * openMine, parentIn and menu are static, so other tests in the package can call them.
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
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.Toolbar;

import com.lidong.photopicker.PhotoPickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import am.widget.gradienttabstrip.GradientTabStrip;
import backend.BackendServer;
import backend.Data;
import backend.Outage;
import io.dcloud.dzyx.R;
import io.dcloud.dzyx.TestBackend;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.PrefUtils;

/** Editing my profile (nickname, avatar) from the 我的 tab. */
@RunWith(RobolectricTestRunner.class)
public class MineMessageActivityTest {
	private BackendServer server;

	@Before
	public void setUp() {
		server = TestBackend.get();
	}

	/** Logs the user in and opens the 我的 tab once it shows the nickname. */
	static MainActivity openMine(long duid, String phone, String nickname) {
		// The stored duid and phone are what the app reads as the signed-in account.
		PrefUtils.putLong2(app(), "duid", duid);
		PrefUtils.putString2(app(), "phone", phone);
		MainActivity main = open(MainActivity.class, new Intent());
		// Tab index 3 of the strip is the 我的 tab.
		click(((GradientTabStrip) main.findViewById(R.id.gts_gts_tabs)).getTabAt(3));
		// On 我的 the view text_minephone shows the nickname, so the wait ends once the profile has
		// loaded.
		waitFor("my profile", () -> nickname.equals(text(main, R.id.text_minephone)));
		return main;
	}

	/** A new user (家长 and the last 4 digits) who is the 爸爸 of the child in 三年一班, a class of another user. */
	static Data.Member parentIn(BackendServer server, String phone, String teacherPhone, String child) {
		long teacher = server.register(teacherPhone, CommonUtils.md5("abc123"), "王老师");
		// For an 11-digit phone, substring(7) keeps the last four digits: "13711000001" gives
		// "0001", so the nickname is "家长0001".
		long me = server.register(phone, CommonUtils.md5("abc123"), "家长" + phone.substring(7));
		long dcid = server.createClass(teacher, "三年一班", "王老师");
		// Holds the data object's lock across addBaby and addMember, so other code that locks the
		// same object sees both records or neither.
		synchronized (server.data()) {
			return server.data().addMember(dcid, me, child + "的爸爸", 0, server.data().addBaby(dcid, child).dbid, "爸爸");
		}
	}

	/** Taps a toolbar item once the menu is there. */
	static void menu(Activity a, int item) {
		Toolbar toolbar = (Toolbar) a.findViewById(R.id.toolbar);
		// The toolbar's menu items exist only after the menu has been created, so this polls
		// before triggering the action.
		waitFor("the menu", () -> toolbar.getMenu().findItem(item) != null);
		toolbar.getMenu().performIdentifierAction(item, 0);
	}

	@Test
	public void myNewNicknameAndAvatarShowOnMine() throws Exception {
		long me = server.register("13711000001", CommonUtils.md5("abc123"), "旧名字");
		MainActivity main = openMine(me, "13711000001", "旧名字");
		tap(main, R.id.rel_mine_message);
		// The intent is kept because the profile screen's result has to be returned against it
		// later.
		Intent toMessage = next(MineMessageActivity.class);
		MineMessageActivity message = open(MineMessageActivity.class, toMessage);
		assertEquals("13711000001", text(message, R.id.text_phone));

		tap(message, R.id.rel_mine_nickname);
		Intent toNickname = next(UpdateNicknameActivity.class);
		UpdateNicknameActivity nickname = open(UpdateNicknameActivity.class, toNickname);
		type(nickname, R.id.edit_classes_name, "新名字");
		menu(nickname, R.id.action_edit);
		waitFor("the nickname saved", nickname::isFinishing);
		// Robolectric does not deliver one built activity's result to another, so the nickname
		// screen's result code and intent are passed to the profile screen by hand.
		shadowOf(message).receiveResult(toNickname, shadowOf(nickname).getResultCode(), shadowOf(nickname).getResultIntent());
		assertEquals("新名字", text(message, R.id.text_name));

		// With both permissions already granted, tapping the avatar row goes straight to the photo
		// picker.
		shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		tap(message, R.id.rel_mine_head);
		Intent toPicker = next(PhotoPickerActivity.class);
		// Acts as the picker returning one chosen file, which makes the profile screen go on to
		// the clipping screen.
		shadowOf(message).receiveResult(toPicker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(PhotoPickerActivity.EXTRA_RESULT, picture()));
		Intent toClip = next(ClippingPageActivity.class);
		ClippingPageActivity clip = open(ClippingPageActivity.class, toClip);
		menu(clip, R.id.action_edit);
		shadowOf(message).receiveResult(toClip, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
		// The toast appears only after the clipped image has been uploaded and the server has
		// accepted it.
		waitForToast("头像修改成功");

		message.onBackPressed();
		// Going back returns the profile screen's result to 我的, which then shows the new nickname
		// without reloading.
		shadowOf(main).receiveResult(toMessage, shadowOf(message).getResultCode(), shadowOf(message).getResultIntent());
		assertEquals("新名字", text(main, R.id.text_minephone));
		Data.User user = server.data().user(me);
		assertEquals("新名字", user.nickname);
		tap(main, R.id.rel_mine_message);
		// The avatar URL that 我的 passes to the profile screen must point at the stored upload, so
		// it is built from the server's own headimg path.
		assertEquals(server.url(user.headimg), next(MineMessageActivity.class).getStringExtra("headimg"));
	}

	@Test
	public void anEmptyNicknameIsRefused() {
		long me = server.register("13711000002", CommonUtils.md5("abc123"), "原来的");
		PrefUtils.putLong2(app(), "duid", me);
		UpdateNicknameActivity nickname = open(UpdateNicknameActivity.class, new Intent().putExtra("nickname", "原来的"));
		// Saves without typing anything; the screen must refuse, stay open and leave the stored
		// nickname alone.
		menu(nickname, R.id.action_edit);
		waitForToast("请输入昵称");
		assertFalse(nickname.isFinishing());
		assertEquals("原来的", server.data().user(me).nickname);
	}

	@Test
	public void aNicknameTheServerFailsIsReportedAndKeepsThePage() {
		PrefUtils.putLong2(app(), "duid", server.register("13711000003", CommonUtils.md5("abc123"), "原来的"));
		UpdateNicknameActivity nickname = open(UpdateNicknameActivity.class, new Intent().putExtra("nickname", "原来的"));
		type(nickname, R.id.edit_classes_name, "新名字");
		// Sets up a one-off failure of the nickname-update action, so the save gets the
		// network-failure toast and the page stays open.
		Outage.once(server, "mySetAction_updateNickname");
		menu(nickname, R.id.action_edit);
		waitForToast("网络连接失败");
		assertFalse(nickname.isFinishing());
	}

	/** A picture the user picks: a PNG in the app's cache dir. */
	private static ArrayList<String> picture() throws Exception {
		// A 40x40 ARGB image is written as a PNG, and try-with-resources closes the stream before
		// the path is handed over.
		File file = new File(app().getCacheDir(), "head.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ArrayList<String> paths = new ArrayList<>();
		// The picker's result is a list of paths, so the one file goes in a list of one.
		paths.add(file.getAbsolutePath());
		return paths;
	}
}
