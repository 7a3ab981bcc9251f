/*
 * Robolectric tests for LoginActivity, each built fresh through its full start-up. The small
 * helpers type into and read its views. login() opens a new screen, submits a phone and password,
 * and waits for either outcome, so it returns the next started intent or null. The tests cover the
 * first screen, requesting an SMS code for registered, unregistered and missing phones, logging in
 * with a password or a code and what gets stored, the refusal toasts, and a stored login skipping
 * the screen.
 */
package io.dcloud.dzyx.activity;

import static io.dcloud.dzyx.TestBackend.click;
import static io.dcloud.dzyx.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import io.dcloud.dzyx.R;
import io.dcloud.dzyx.TestBackend;
import io.dcloud.dzyx.application.MyApplication;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.PrefUtils;

/** Start, SMS code and log in from the launcher, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private BackendServer server;
	private LoginActivity activity;

	@Before
	public void setUp() {
		server = TestBackend.get();
	}

	private void open() {
		// setup() runs create, start and resume, so any redirect made on start-up has already
		// happened when this returns.
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private Intent login(String phone, String password) {
		open();
		type(R.id.edit_phone, phone);
		type(R.id.edit_password, password);
		click(activity.findViewById(R.id.button_login));
		// A successful login finishes the screen and a refused one shows a toast, so waiting for
		// either one ends in both cases. This only works if no earlier toast is still recorded.
		waitFor("a login reply", () -> activity.isFinishing() || ShadowToast.getLatestToast() != null);
		// Null when nothing was started, which is how refusals show.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void appStartsOnTheLoginScreen() {
		assertNotNull(MyApplication.getSettings());
		open();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_phone).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_password).getVisibility());
		assertEquals("登录", text(R.id.button_login));
	}

	@Test
	public void smsCodeForARegisteredPhoneStartsTheCountdown() {
		server.register("13800000001", CommonUtils.md5("abc123"), "张三");
		open();
		type(R.id.edit_phone, "13800000001");
		click(activity.findViewById(R.id.text_code));
		// The code view switching to a countdown that ends in 秒 shows the request was accepted.
		waitFor("the countdown", () -> text(R.id.text_code).endsWith("秒"));
		// The backend records the code it sent, which lets later tests log in with it.
		assertNotNull(server.smsCode("13800000001"));
		assertEquals("登录", text(R.id.button_login));
	}

	@Test
	public void smsCodeForAnUnregisteredPhoneTurnsToRegisterMode() {
		open();
		type(R.id.edit_phone, "13800000002");
		click(activity.findViewById(R.id.text_code));
		// For an unknown phone the main button turns into 注册 and the rel_tologin view appears. The
		// backend sends no code.
		waitFor("register mode", () -> "注册".equals(text(R.id.button_login)));
		assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rel_tologin).getVisibility());
		assertNull(server.smsCode("13800000002"));
	}

	@Test
	public void smsCodeWithoutAPhoneIsRefused() {
		open();
		// With no phone typed, the toast comes at once with no request made, so no waiting is
		// needed and the code view stays clickable.
		click(activity.findViewById(R.id.text_code));
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.findViewById(R.id.text_code).isClickable());
	}

	@Test
	public void loginWithPasswordStoresTheUserAndOpensMain() {
		long duid = server.register("13800000003", CommonUtils.md5("abc123"), "李四");
		// login() opens its own screen, so the test starts from a clean one.
		Intent next = login("13800000003", "abc123");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(duid, PrefUtils.getLong(RuntimeEnvironment.getApplication(), "duid"));
		assertEquals("13800000003", PrefUtils.getString(RuntimeEnvironment.getApplication(), "phone"));
		// Only checks that some token was stored, not its value.
		assertTrue(PrefUtils.getString(RuntimeEnvironment.getApplication(), "token").length() > 0);
		assertEquals("李四", PrefUtils.getString(RuntimeEnvironment.getApplication(), "nickName"));
	}

	@Test
	public void loginWithTheSmsCode() {
		server.register("13800000004", CommonUtils.md5("abc123"), "王五");
		open();
		type(R.id.edit_phone, "13800000004");
		click(activity.findViewById(R.id.text_code));
		waitFor("a code", () -> server.smsCode("13800000004") != null);
		// The code received is typed into the password field, and login() reopens the screen for
		// it.
		Intent next = login("13800000004", server.smsCode("13800000004"));
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void wrongPasswordUnknownUserAndWrongCodeAreRefused() {
		server.register("13800000005", CommonUtils.md5("abc123"), "赵六");
		assertNull(login("13800000005", "abc124"));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		// Resetting is required: otherwise the next login()'s wait would stop at once on the old
		// toast.
		ShadowToast.reset();
		assertNull(login("13800000006", "abc123"));
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// This six-digit value sent for a registered phone is answered with 验证码错误 instead of 密码错误.
		assertNull(login("13800000005", "000000"));
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// None of the refused attempts stored a duid.
		assertEquals(0, PrefUtils.getLong(RuntimeEnvironment.getApplication(), "duid"));
	}

	@Test
	public void aStoredLoginGoesStraightToMain() {
		// A stored duid and phone are enough for the screen to finish and start main during setup.
		PrefUtils.putLong2(RuntimeEnvironment.getApplication(), "duid", 7L);
		PrefUtils.putString2(RuntimeEnvironment.getApplication(), "phone", "13800000007");
		open();
		assertTrue(activity.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
