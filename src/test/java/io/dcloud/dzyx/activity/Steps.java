package io.dcloud.dzyx.activity;

import static io.dcloud.dzyx.TestBackend.click;
import static io.dcloud.dzyx.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.dcloud.dzyx.R;

/** What a user does on the account screens: type, read, tap, and follow the screen the app starts. */
final class Steps {
	private Steps() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the view as a finger can: only while it is clickable. */
	static void tap(Activity a, int id) {
		assertTrue("not clickable: " + a.getResources().getResourceEntryName(id), a.findViewById(id).isClickable());
		click(a.findViewById(id));
	}

	/** Waits for the app to start a screen and checks it is the expected one. */
	static Intent next(Class<? extends Activity> cls) {
		waitFor(cls.getSimpleName(), () -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Logs in on NewLoginActivity and returns the screen it started, or null with a toast. */
	static Intent logIn(String phone, String password) {
		ShadowToast.reset();
		NewLoginActivity login = open(NewLoginActivity.class, new Intent());
		type(login, R.id.edit_phone, phone);
		type(login, R.id.edit_password, password);
		tap(login, R.id.button_login);
		waitFor("a login reply", () -> login.isFinishing() || ShadowToast.getLatestToast() != null);
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Another 4-digit code than the one sent. */
	static String otherCode(String code) {
		return String.format("%04d", (Integer.parseInt(code) + 1) % 10000);
	}
}
