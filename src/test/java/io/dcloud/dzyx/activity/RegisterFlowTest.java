/*
 * Walks registration through its screens against the test backend. There are two paths: the older
 * LoginActivity, which turns into a sign-up form and then hands off to RegisterActivity, and the
 * newer chain from LoginPhoneActivity through code, password, avatar and nickname screens to
 * MainActivity. SMS codes are read back from the server with smsCode. Robolectric only records
 * started screens and never delivers their results, so results are handed back by hand with
 * receiveResult. The tests check the user row the server keeps, the "duid" preference, and
 * refusals of a registered phone or a wrong code.
 */
package io.dcloud.dzyx.activity;

import static io.dcloud.dzyx.TestBackend.waitFor;
import static io.dcloud.dzyx.activity.Steps.app;
import static io.dcloud.dzyx.activity.Steps.logIn;
import static io.dcloud.dzyx.activity.Steps.next;
import static io.dcloud.dzyx.activity.Steps.open;
import static io.dcloud.dzyx.activity.Steps.otherCode;
import static io.dcloud.dzyx.activity.Steps.tap;
import static io.dcloud.dzyx.activity.Steps.text;
import static io.dcloud.dzyx.activity.Steps.type;
import static io.dcloud.dzyx.activity.Steps.waitForToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.Toolbar;

import com.lidong.photopicker.PhotoPickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import backend.BackendServer;
import backend.Data;
import io.dcloud.dzyx.R;
import io.dcloud.dzyx.TestBackend;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.PrefUtils;

/** Registering, on the old screens (LoginActivity) and the new ones (NewLoginActivity). */
@RunWith(RobolectricTestRunner.class)
public class RegisterFlowTest {
	private BackendServer server;

	@Before
	public void setUp() {
		server = TestBackend.get();
	}

	@Test
	public void registerOnTheLoginScreenCreatesTheUserAndOpensMain() {
		LoginActivity login = open(LoginActivity.class, new Intent());
		// Switches the login screen to sign-up. From here the password field takes the SMS code.
		tap(login, R.id.text_toregister);
		type(login, R.id.edit_phone, "13810000001");
		tap(login, R.id.text_code);
		// Tapping text_code makes the server issue a code for the phone; this polls until one
		// exists.
		waitFor("a code", () -> server.smsCode("13810000001") != null);
		type(login, R.id.edit_password, server.smsCode("13810000001"));
		tap(login, R.id.button_login);
		Intent toRegister = next(RegisterActivity.class);

		RegisterActivity register = open(RegisterActivity.class, toRegister);
		type(register, R.id.edit_nickname, "小明");
		type(register, R.id.edit_password, "abc123");
		type(register, R.id.edit_password_again, "abc123");
		tap(register, R.id.button_login);
		waitFor("registered", register::isFinishing);
		// Hands RegisterActivity's result code back to the login screen, which then starts
		// MainActivity.
		shadowOf(login).receiveResult(toRegister, shadowOf(register).getResultCode(), null);
		next(MainActivity.class);

		Data.User user = server.data().userByPhone("13810000001");
		// The server stores the md5 of the password, not the plain text.
		assertEquals(CommonUtils.md5("abc123"), user.password);
		assertEquals("小明", user.nickname);
		// After registering, the new user is the logged-in one.
		assertEquals(user.duid, PrefUtils.getLong(app(), "duid"));
	}

	@Test
	public void aRegisteredPhoneIsToldSo() {
		server.register("13810000002", CommonUtils.md5("abc123"), "张三");
		LoginActivity login = open(LoginActivity.class, new Intent());
		tap(login, R.id.text_toregister);
		type(login, R.id.edit_phone, "13810000002");
		tap(login, R.id.text_code);
		waitForToast("该手机号已注册");
		// The refusal leaves the screen as it was: the button still reads 登录 and no code was
		// issued.
		assertEquals("登录", text(login, R.id.button_login));
		assertNull(server.smsCode("13810000002"));

		LoginPhoneActivity phone = open(LoginPhoneActivity.class, new Intent());
		type(phone, R.id.edit_phone, "13810000002");
		tap(phone, R.id.button_login);
		// Waits until the button can be tapped again, which marks the end of the phone check.
		waitFor("the check", () -> phone.findViewById(R.id.button_login).isClickable());
		assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app()).getNextStartedActivity());

		// Opens RegisterActivity directly with the taken phone, to check that the final step is
		// refused too.
		Intent intent = new Intent().putExtra("phone", "13810000002");
		RegisterActivity register = open(RegisterActivity.class, intent);
		type(register, R.id.edit_nickname, "李四");
		type(register, R.id.edit_password, "xyz789");
		type(register, R.id.edit_password_again, "xyz789");
		// Clears the earlier toast with the same text, so the wait below sees a new one.
		ShadowToast.reset();
		tap(register, R.id.button_login);
		waitForToast("该手机号已注册");
		assertFalse(register.isFinishing());
		// The existing user keeps its nickname, so nothing was overwritten.
		assertEquals("张三", server.data().userByPhone("13810000002").nickname);
	}

	@Test
	public void registerOnTheNewScreensWithAnAvatarThenLogIn() throws Exception {
		NewLoginActivity start = open(NewLoginActivity.class, new Intent());
		tap(start, R.id.text_toregister);
		LoginPhoneActivity phone = open(LoginPhoneActivity.class, next(LoginPhoneActivity.class));
		type(phone, R.id.edit_phone, "13810000003");
		tap(phone, R.id.button_login);
		Intent toCode = next(LoginCodeActivity.class);
		// Both this path and aWrongCodeIsRefused open the code screen with type 0.
		assertEquals(0, toCode.getIntExtra("type", -1));

		LoginCodeActivity code = open(LoginCodeActivity.class, toCode);
		tap(code, R.id.text_code);
		waitForToast("已发送，请查收");
		type(code, R.id.edit_code, server.smsCode("13810000003"));
		tap(code, R.id.button_login);
		LoginPasswordActivity password = open(LoginPasswordActivity.class, next(LoginPasswordActivity.class));
		type(password, R.id.edit_password, "abc123");
		type(password, R.id.edit_password_again, "abc123");
		tap(password, R.id.button_login);

		LoginHeadActivity head = open(LoginHeadActivity.class, next(LoginHeadActivity.class));
		// Granted up front so that tapping the avatar goes straight to the picker.
		shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		tap(head, R.id.img_head);
		Intent toPicker = next(PhotoPickerActivity.class);
		// Returns the chosen picture as the picker would, as a one-path list under EXTRA_RESULT.
		Intent picked = new Intent().putStringArrayListExtra(PhotoPickerActivity.EXTRA_RESULT, avatarFile());
		shadowOf(head).receiveResult(toPicker, Activity.RESULT_OK, picked);
		Intent toClip = next(ClippingPageActivity.class);
		ClippingPageActivity clip = open(ClippingPageActivity.class, toClip);
		Toolbar toolbar = (Toolbar) clip.findViewById(R.id.toolbar);
		// The toolbar menu is filled in after setup, so the test waits for the 完成 item.
		waitFor("the 完成 item", () -> toolbar.getMenu().findItem(R.id.action_edit) != null);
		toolbar.getMenu().performIdentifierAction(R.id.action_edit, 0);
		assertTrue(clip.isFinishing());
		// The clipped picture's path is in the "result" extra; the bytes uploaded later are
		// compared with that file.
		Intent clipped = shadowOf(clip).getResultIntent();
		shadowOf(head).receiveResult(toClip, shadowOf(clip).getResultCode(), clipped);
		tap(head, R.id.button_login);

		LoginNicknameActivity nickname = open(LoginNicknameActivity.class, next(LoginNicknameActivity.class));
		type(nickname, R.id.edit_nickname, "小红");
		tap(nickname, R.id.button_login);
		next(MainActivity.class);

		Data.User user = server.data().userByPhone("13810000003");
		assertEquals("小红", user.nickname);
		assertEquals(user.duid, PrefUtils.getLong(app(), "duid"));
		// The user's headimg is "files/" followed by the key of the stored upload.
		byte[] uploaded = server.data().files.get(user.headimg.substring("files/".length())).bytes;
		assertArrayEquals(Files.readAllBytes(new File(clipped.getStringExtra("result")).toPath()), uploaded);
		// The new account logs in with its password and reaches MainActivity.
		assertEquals(MainActivity.class.getName(), logIn("13810000003", "abc123").getComponent().getClassName());
	}

	@Test
	public void aWrongCodeIsRefused() {
		Intent intent = new Intent().putExtra("phone", "13810000004").putExtra("type", 0);
		LoginCodeActivity code = open(LoginCodeActivity.class, intent);
		tap(code, R.id.text_code);
		waitForToast("已发送，请查收");
		// otherCode adds one modulo 10000 and pads to four digits, for example "0417" becomes
		// "0418" and "9999" becomes "0000", so it never equals the code sent.
		type(code, R.id.edit_code, otherCode(server.smsCode("13810000004")));
		tap(code, R.id.button_login);
		waitForToast("验证码输入错误");
		assertNull(shadowOf(app()).getNextStartedActivity());
		// A refused code creates no user.
		assertNull(server.data().userByPhone("13810000004"));
	}

	/** A small picture the user picks: a PNG in the app's cache dir. */
	private static ArrayList<String> avatarFile() throws Exception {
		// A 48 by 48 red bitmap written as a PNG into the cache dir. It is returned as a
		// one-element list because the picker result carries a list of paths.
		Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		File file = new File(app().getCacheDir(), "avatar.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ArrayList<String> paths = new ArrayList<>();
		paths.add(file.getAbsolutePath());
		return paths;
	}
}
