/*
 * Tests the app's update check and the terms page against the shared test backend. setUp first has
 * the server report version "1.0" with code 1, and the about-screen test expects that to count as
 * no newer version. Each update test starts a screen, then runCheck builds and runs the version
 * service that screen started, and the test polls that service until the check has answered.
 */
package io.dcloud.dzyx.activity;

import static io.dcloud.dzyx.TestBackend.click;
import static io.dcloud.dzyx.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.allenliu.versionchecklib.core.AVersionService;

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
import io.dcloud.dzyx.service.CheckVersionMainService;
import io.dcloud.dzyx.service.CheckVersionService;
import io.dcloud.dzyx.util.PrefUtils;

/** The update check (on start and from 关于) and the terms page. */
@RunWith(RobolectricTestRunner.class)
public class MineAboutActivityTest {
	private BackendServer server;

	@Before
	public void setUp() {
		server = TestBackend.get();
		// Every test starts from code 1 on the server, and only
		// theMainScreenChecksForANewerVersionOnStart raises it, to 2.
		server.setVersion("1.0", 1, "", new byte[0]);
	}

	/** Runs the version service the screen asked for, as the system would. */
	private AVersionService runCheck(Class<? extends AVersionService> type) {
		Intent started;
		// Takes started services off the queue one by one, dropping any of another class, until
		// one for the requested service class comes up.
		do {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!type.getName().equals(started.getComponent().getClassName()));
		// Robolectric does not run a started service by itself, so the service is built from the
		// captured intent and its start command is called by hand.
		AVersionService service = Robolectric.buildService(type, started).create().get();
		service.onStartCommand(started, 0, 1);
		return service;
	}

	@Test
	public void theMainScreenChecksForANewerVersionOnStart() {
		server.setVersion("2.0", 2, "修复了一些问题", new byte[] {1, 2, 3});
		// A stored duid is what the main screen takes as a signed-in user before it starts its
		// update check.
		PrefUtils.putLong2(RuntimeEnvironment.getApplication(), "duid", 1L);
		Robolectric.buildActivity(MainActivity.class).setup();
		AVersionService service = runCheck(CheckVersionMainService.class);
		// The check's answer comes back asynchronously, so the title stays null until the service
		// has heard from the server.
		waitFor("the update dialog", () -> service.getTitle() != null);
		assertEquals("检测到新版本", service.getTitle());
		assertEquals("修复了一些问题", service.getUpdateMsg());
		assertTrue(service.getDownloadUrl().startsWith(server.baseUrl() + "files/"));
	}

	@Test
	public void checkingFromAboutWithTheSameVersionSaysItIsTheLatest() {
		MineAboutActivity about = Robolectric.buildActivity(MineAboutActivity.class).setup().get();
		click(about.findViewById(R.id.text_check_version));
		AVersionService service = runCheck(CheckVersionService.class);
		waitFor("the reply", () -> ShadowToast.getLatestToast() != null);
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
		// A same-version reply shows only the toast, so the service never gets an update title.
		assertNull(service.getTitle());
	}

	@Test
	public void theTermsOpenFromAbout() throws Exception {
		MineAboutActivity about = Robolectric.buildActivity(MineAboutActivity.class).setup().get();
		click(about.findViewById(R.id.text_clause));
		Intent next = shadowOf(about).getNextStartedActivity();
		assertEquals(MineClauseActivity.class.getName(), next.getComponent().getClassName());
		MineClauseActivity clause = Robolectric.buildActivity(MineClauseActivity.class, next).setup().get();
		WebView web = find(clause.getWindow().getDecorView(), WebView.class);
		assertEquals("file:///android_asset/tiaokuan.html", shadowOf(web).getLastLoadedUrl());
		// Opening the asset throws if tiaokuan.html is not packaged, which fails the test even
		// though the WebView URL matched.
		clause.getAssets().open("tiaokuan.html").close();
	}

	/**
	 * Depth-first walk of the view tree that returns the first view of the given type in
	 * pre-order, or null when the subtree has none.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
