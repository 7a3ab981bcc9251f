/*
 * Checks the update notice end to end. The test puts a newer version on the backend, taps the
 * version check in MineAboutActivity, and runs the CheckVersionService that the tap started. It
 * then reads the one notification posted: its title, its text, and a VIEW intent pointing under
 * the server's files/. tearDown puts version "1.0" back afterwards.
 */
package io.dcloud.dzyx.activity;

import static io.dcloud.dzyx.TestBackend.waitFor;
import static io.dcloud.dzyx.activity.Steps.app;
import static io.dcloud.dzyx.activity.Steps.open;
import static io.dcloud.dzyx.activity.Steps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import io.dcloud.dzyx.R;
import io.dcloud.dzyx.TestBackend;
import io.dcloud.dzyx.service.CheckVersionService;

/** The notice of a newer version, as the user sees it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateNoticeTest {
	private final BackendServer server = TestBackend.get();

	@After
	public void tearDown() {
		// Resets the backend's version after the test, so the newer version set here does not
		// carry into later tests.
		server.setVersion("1.0", 1, "", new byte[0]);
	}

	@Test
	public void aNewerVersionIsNoticedWithItsTextAndDownloadLink() {
		// Version 9 with its text, and the bytes {4, 5, 6} stored as the download.
		server.setVersion("9.0", 9, "新增打卡记录", new byte[] {4, 5, 6});
		tap(open(MineAboutActivity.class, new Intent()), R.id.text_check_version);
		Intent started;
		// Skips other started services until CheckVersionService comes up.
		do {
			started = shadowOf(app()).getNextStartedService();
		} while (!CheckVersionService.class.getName().equals(started.getComponent().getClassName()));
		// Runs the service by calling onStartCommand with the recorded intent, since Robolectric
		// only records the start.
		Robolectric.buildService(CheckVersionService.class, started).create().get().onStartCommand(started, 0, 1);

		NotificationManager notices = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("the notice", () -> shadowOf(notices).size() == 1);
		Notification notice = shadowOf(notices).getAllNotifications().get(0);
		assertEquals("检测到新版本", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("新增打卡记录", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the notice opens the download URL, which lies under the server's files/ path.
		Intent download = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertTrue(download.getDataString().startsWith(server.baseUrl() + "files/"));
	}
}
