/*
 * Tests the password flows against the shared backend: the old forgotten-password screens, the new
 * login screens, and changing the password from 设置 with the old one. Each success path takes the
 * user through the screens by tapping and typing, relays results with receiveResult where the app
 * finishes a chain of screens, and then checks the password the server stored, which equals
 * CommonUtils.md5 of the plain text. The refusal tests check that the screen stays open and the
 * stored password is unchanged. Steps.logIn is used to confirm which password now opens
 * MainActivity.
 */
package io.dcloud.dzyx.activity;

import static io.dcloud.dzyx.TestBackend.waitFor;
import static io.dcloud.dzyx.activity.Steps.app;
import static io.dcloud.dzyx.activity.Steps.logIn;
import static io.dcloud.dzyx.activity.Steps.next;
import static io.dcloud.dzyx.activity.Steps.open;
import static io.dcloud.dzyx.activity.Steps.tap;
import static io.dcloud.dzyx.activity.Steps.text;
import static io.dcloud.dzyx.activity.Steps.type;
import static io.dcloud.dzyx.activity.Steps.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import io.dcloud.dzyx.R;
import io.dcloud.dzyx.TestBackend;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.PrefUtils;

/** Forgotten password (old and new screens) and changing it with the old one from 设置. */
@RunWith(RobolectricTestRunner.class)
public class PasswordFlowTest {
	private BackendServer server;

	@Before
	public void setUp() {
		server = TestBackend.get();
	}

	/**
	 * Reads the stored password for a phone, which the tests compare with CommonUtils.md5 of the
	 * plain text.
	 */
	private String password(String phone) {
		return server.data().userByPhone(phone).password;
	}

	@Test
	public void forgottenPasswordOnTheOldScreensReplacesIt() {
		server.register("13820000001", CommonUtils.md5("abc123"), "张三");
		LoginActivity login = open(LoginActivity.class, new Intent());
		tap(login, R.id.text_forgetpwd);
		ForgetPwdActivity forget = open(ForgetPwdActivity.class, next(ForgetPwdActivity.class));
		type(forget, R.id.edit_phone, "13820000001");
		tap(forget, R.id.button_code);
		// The code is sent asynchronously, so this polls until the backend has one for the phone
		// and then types that same code.
		waitFor("a code", () -> server.smsCode("13820000001") != null);
		type(forget, R.id.edit_code, server.smsCode("13820000001"));
		tap(forget, R.id.button_ascertain);
		Intent toChange = next(ChangePwdActivity.class);

		ChangePwdActivity change = open(ChangePwdActivity.class, toChange);
		type(change, R.id.edit_newpwd, "xyz789");
		type(change, R.id.edit_newpwdagain, "xyz789");
		tap(change, R.id.button_ascertain);
		waitForToast("密码修改成功，请重新登录");
		assertTrue(change.isFinishing());
		// Handing the change screen's result back to the forget screen is what makes it finish
		// too.
		shadowOf(forget).receiveResult(toChange, shadowOf(change).getResultCode(), null);
		assertTrue(forget.isFinishing());

		// The old password now fails: logIn gives no next screen and the latest toast shows the
		// refusal.
		assertNull(logIn("13820000001", "abc123"));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), logIn("13820000001", "xyz789").getComponent().getClassName());
	}

	@Test
	public void aNewPasswordWithoutALetterIsRefused() {
		server.register("13820000002", CommonUtils.md5("abc123"), "李四");
		ChangePwdActivity change = open(ChangePwdActivity.class, new Intent().putExtra("phone", "13820000002"));
		type(change, R.id.edit_newpwd, "123456");
		type(change, R.id.edit_newpwdagain, "123456");
		tap(change, R.id.button_ascertain);
		// The format check happens before any request, so the toast can be read at once without
		// waiting.
		assertEquals("密码格式不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(change.isFinishing());
		assertEquals(CommonUtils.md5("abc123"), password("13820000002"));
	}

	@Test
	public void anUnregisteredPhoneIsToldSo() {
		ForgetPwdActivity forget = open(ForgetPwdActivity.class, new Intent());
		type(forget, R.id.edit_phone, "13820000006");
		tap(forget, R.id.button_code);
		waitForToast("该手机号未注册");
		// The button keeps its original label, so no code countdown started for the unknown phone.
		assertEquals("获取验证码", text(forget, R.id.button_code));

		LoginPhoneNewActivity phone = open(LoginPhoneNewActivity.class, new Intent().putExtra("phone", "13820000006"));
		tap(phone, R.id.button_login);
		waitForToast("手机号码未注册");
		// Neither screen may go on or send a code for an unregistered phone.
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertNull(server.smsCode("13820000006"));
	}

	@Test
	public void forgottenPasswordOnTheNewScreensReplacesIt() {
		server.register("13820000003", CommonUtils.md5("abc123"), "王五");
		NewLoginActivity start = open(NewLoginActivity.class, new Intent());
		type(start, R.id.edit_phone, "13820000003");
		tap(start, R.id.text_forgetpwd);
		LoginPhoneNewActivity phone = open(LoginPhoneNewActivity.class, next(LoginPhoneNewActivity.class));
		// The phone typed on the start screen is carried over to the forgotten-password screen.
		assertEquals("13820000003", text(phone, R.id.edit_phone));
		tap(phone, R.id.button_login);
		Intent toCode = next(LoginCodeActivity.class);
		// The code screen is opened with type 1 on this path.
		assertEquals(1, toCode.getIntExtra("type", -1));

		LoginCodeActivity code = open(LoginCodeActivity.class, toCode);
		tap(code, R.id.text_code);
		// Only after this toast does the backend have a code, so it can be read straight away.
		waitForToast("已发送，请查收");
		type(code, R.id.edit_code, server.smsCode("13820000003"));
		tap(code, R.id.button_login);
		LoginPwdChangeActivity change = open(LoginPwdChangeActivity.class, next(LoginPwdChangeActivity.class));
		type(change, R.id.edit_password, "xyz789");
		type(change, R.id.edit_password_again, "xyz789");
		tap(change, R.id.button_login);
		Intent toLogin = next(NewLoginActivity.class);

		// The new password is already stored before the login screen that the change screen
		// started is built.
		assertEquals(CommonUtils.md5("xyz789"), password("13820000003"));
		NewLoginActivity login = open(NewLoginActivity.class, toLogin);
		assertEquals("13820000003", text(login, R.id.edit_phone));
		assertEquals(MainActivity.class.getName(), logIn("13820000003", "xyz789").getComponent().getClassName());
	}

	@Test
	public void changePasswordFromSettingsThenLogInAgain() {
		long duid = server.register("13820000004", CommonUtils.md5("abc123"), "赵六");
		PrefUtils.putLong2(app(), "duid", duid);
		PrefUtils.putString2(app(), "phone", "13820000004");
		MainActivity main = open(MainActivity.class, new Intent());
		((ViewPager) main.findViewById(R.id.gts_vp_fragments)).setCurrentItem(3);
		// Changing the pager's page builds the 我的 fragment later, so this waits until its setting
		// row exists before tapping it.
		waitFor("我的", () -> main.findViewById(R.id.rel_mine_setting) != null);
		tap(main, R.id.rel_mine_setting);
		MineSettingActivity setting = open(MineSettingActivity.class, next(MineSettingActivity.class));
		tap(setting, R.id.rel_change_pwd);
		Intent toChange = next(ChangePwdByOldActivity.class);

		ChangePwdByOldActivity change = open(ChangePwdByOldActivity.class, toChange);
		type(change, R.id.edit_oldpwd, "abc123");
		type(change, R.id.edit_newpwd, "xyz789");
		tap(change, R.id.button_ascertain);
		waitForToast("密码修改成功，请重新登录");
		assertTrue(change.isFinishing());
		// The settings screen gets the change screen's result and answers by starting
		// NewLoginActivity with the phone filled in.
		shadowOf(setting).receiveResult(toChange, shadowOf(change).getResultCode(), null);
		assertEquals("13820000004", next(NewLoginActivity.class).getStringExtra("phone"));
		assertEquals(CommonUtils.md5("xyz789"), password("13820000004"));
	}

	@Test
	public void aWrongOldPasswordIsRefused() {
		server.register("13820000005", CommonUtils.md5("abc123"), "孙七");
		// Only the phone is stored here, and the change screen works from it alone.
		PrefUtils.putString2(app(), "phone", "13820000005");
		ChangePwdByOldActivity change = open(ChangePwdByOldActivity.class, new Intent());
		// The old password differs from the real one in its last character, so the server refuses
		// and the stored hash stays as it was.
		type(change, R.id.edit_oldpwd, "abc124");
		type(change, R.id.edit_newpwd, "xyz789");
		tap(change, R.id.button_ascertain);
		waitForToast("密码修改失败");
		assertFalse(change.isFinishing());
		assertEquals(CommonUtils.md5("abc123"), password("13820000005"));
	}
}
