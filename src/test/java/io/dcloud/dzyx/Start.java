/*
 * Launches the app's login screen under Robolectric against the in-process backend and prints the
 * visible text tree. start() calls TestBackend.get() first, which sets the dzyx.baseUrl system
 * property before any screen starts. It then builds LoginActivity through setup() and walks its
 * decor view with print.
 */
package io.dcloud.dzyx;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.dcloud.dzyx.activity.LoginActivity;

/**
 * The program's start (README): the backend stand-in, then the launcher under Robolectric, printing
 * what the screen shows. Run with: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		System.out.println("backend stand-in: " + TestBackend.get().baseUrl());
		Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		System.out.println("screen: " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		// A hidden or gone view ends the walk for its whole subtree, so children of invisible
		// containers never print.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An EditText's hint is appended in parentheses, so an empty input field still prints
			// and shows its hint.
			String hint = text instanceof EditText && text.getHint() != null ? " (" + text.getHint() + ")" : "";
			if (text.getText().length() > 0 || hint.length() > 0) {
				System.out.println(indent + view.getClass().getSimpleName() + ": " + text.getText() + hint);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Each level down adds two spaces of indent.
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
