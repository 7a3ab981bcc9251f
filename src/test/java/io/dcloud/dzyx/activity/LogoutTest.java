/*
 * Robolectric tests for both ways a session ends: the quit button in settings, and the IM
 * connection reporting that another client has logged in with this account. setUp registers a user
 * and logs in by writing duid and phone into the preferences. Each test ends in assertLoggedOut,
 * which checks that those preferences were cleared and that the login screen still shows the
 * phone.
 */
package io.dcloud.dzyx.activity;

import static io.dcloud.dzyx.activity.Steps.app;
import static io.dcloud.dzyx.activity.Steps.next;
import static io.dcloud.dzyx.activity.Steps.open;
import static io.dcloud.dzyx.activity.Steps.tap;
import static io.dcloud.dzyx.activity.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.TestBackend;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.PrefUtils;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;

/** Log out from 设置, and the forced log out when the account logs in elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	@Before
	public void setUp() {
		// Every test starts logged in as this user, and assertLoggedOut expects this phone.
		long duid = TestBackend.get().register("13830000001", CommonUtils.md5("abc123"), "张三");
		PrefUtils.putLong2(app(), "duid", duid);
		PrefUtils.putString2(app(), "phone", "13830000001");
	}

	/** The stored login is gone and the login screen shows the phone. */
	private void assertLoggedOut(Intent toLogin) {
		assertEquals(0, PrefUtils.getLong(app(), "duid"));
		// The stored phone is cleared too, so the number that the login screen shows has to reach
		// it some other way than the preferences.
		assertEquals("", PrefUtils.getString(app(), "phone"));
		NewLoginActivity login = open(NewLoginActivity.class, toLogin);
		assertEquals("13830000001", text(login, R.id.edit_phone));
	}

	@Test
	public void logOutFromSettings() {
		MineSettingActivity setting = open(MineSettingActivity.class, new Intent());
		tap(setting, R.id.button_quit);
		assertTrue(setting.isFinishing());
		assertLoggedOut(next(NewLoginActivity.class));
	}

	@Test
	public void beingKickedOffByAnotherClientLogsOut() {
		MainActivity main = open(MainActivity.class, new Intent());
		// The kicked-off status is sent through RongIM's connection listener, as the real
		// connection would report it.
		RongIM.fireConnectionStatus(ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
		Intent toLogin = next(NewLoginActivity.class);
		assertEquals("您的账号已在其它设备上登录，请重新登录，如非本人操作请及时修改密码", ShadowToast.getTextOfLatestToast());
		assertLoggedOut(toLogin);
		// Besides the toast and the cleared login, the main screen itself must close.
		assertTrue(main.isFinishing());
	}
}
