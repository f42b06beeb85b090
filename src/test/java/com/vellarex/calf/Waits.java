/*
 * Polls a condition for up to 30 seconds: each round runs 20 ms of main-looper work, checks the
 * condition, then sleeps 20 ms so HTTP threads can post results; the test fails on timeout.
 */
package com.vellarex.calf;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Lets the main looper run while the app's HTTP threads answer. */
final class Waits {

	static void until(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Keeps the interrupt flag set; the loop still runs until the deadline.
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for " + what);
	}
}
