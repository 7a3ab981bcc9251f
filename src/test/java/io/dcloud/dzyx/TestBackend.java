package io.dcloud.dzyx;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Starts the backend stand-in once, in-process on a free port, and points Constants.BASE_URL at it
 * (the property is read when Constants loads, so call get() before any screen starts).
 */
public final class TestBackend {
	private static BackendServer server;

	private TestBackend() {
	}

	public static BackendServer get() {
		if (server == null) {
			try {
				server = BackendServer.start(0);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("dzyx.baseUrl", server.baseUrl());
		}
		return server;
	}

	/**
	 * Taps a view and lets the main looper run: ButterKnife's click listeners ignore further taps
	 * until a message they post there has run.
	 */
	public static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; async-http answers there. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
}
