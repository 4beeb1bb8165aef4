package com.wellebex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waiting for the app's network thread and timers, with the main looper running meanwhile. */
public final class Support {
	private Support() {
	}

	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		long until = System.currentTimeMillis() + 8000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < until);
			Thread.sleep(20);
		}
	}
}
