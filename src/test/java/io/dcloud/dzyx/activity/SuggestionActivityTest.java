/*
 * Checks the suggestion screen as a user reaches it. setUp logs in a new user, opens MainActivity,
 * switches to tab index 2 and taps its button_ascertain, then builds SuggestionActivity from the
 * intent that tap started. One test sends text and expects the server to hold it once and the
 * screen to close. The other sends nothing and expects no new suggestion and an open screen.
 */
package io.dcloud.dzyx.activity;

import static io.dcloud.dzyx.TestBackend.click;
import static io.dcloud.dzyx.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import am.widget.gradienttabstrip.GradientTabStrip;
import backend.BackendServer;
import io.dcloud.dzyx.R;
import io.dcloud.dzyx.TestBackend;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.PrefUtils;

/** A suggestion sent from the 广场 tab. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionActivityTest {
	private BackendServer server;
	private SuggestionActivity screen;

	@Before
	public void setUp() {
		server = TestBackend.get();
		long duid = server.register("13900000020", CommonUtils.md5("abc123"), "建议者");
		PrefUtils.putLong2(RuntimeEnvironment.getApplication(), "duid", duid);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(((GradientTabStrip) main.findViewById(R.id.gts_gts_tabs)).getTabAt(2));
		click(main.findViewById(R.id.button_ascertain));
		Intent next = shadowOf(main).getNextStartedActivity();
		screen = Robolectric.buildActivity(SuggestionActivity.class, next).setup().get();
	}

	/**
	 * Counts stored suggestions whose content matches exactly, reading under the lock the test
	 * helpers take on server.data().
	 */
	private int kept(String content) {
		int n = 0;
		synchronized (server.data()) {
			for (backend.Data.Suggestion s : server.data().suggestions) {
				n += content.equals(s.content) ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void aSuggestionIsKeptAndTheScreenCloses() {
		((EditText) screen.findViewById(R.id.edit_suggestion)).setText("希望增加请假功能");
		click(screen.findViewById(R.id.button_ascertain));
		waitFor("the screen to close", () -> {
			// Each poll advances the main looper by a second, so a delayed finish gets to run.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
			return screen.isFinishing();
		});
		// Exactly one, so sending twice would also fail the test.
		assertEquals(1, kept("希望增加请假功能"));
	}

	@Test
	public void anEmptySuggestionIsNotSent() throws Exception {
		// Compares with the count before the tap rather than with zero.
		int before = server.data().suggestions.size();
		click(screen.findViewById(R.id.button_ascertain));
		// Gives a background request time to reach the server before running the main looper and
		// counting.
		Thread.sleep(200);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(before, server.data().suggestions.size());
		assertFalse(screen.isFinishing());
	}
}
