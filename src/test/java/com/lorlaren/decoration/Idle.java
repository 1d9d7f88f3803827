/*
 * Drives Robolectric's paused main looper while other threads post replies to it. until polls a
 * condition against a ten-second wall-clock limit, and settle runs a fixed number of rounds. Both
 * sleep between rounds so that background work has time to post.
 */
package com.lorlaren.decoration;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Runs the paused main looper until a condition holds (replies from the stub server arrive on it). */
public final class Idle {
    private Idle() {
    }

    public static void until(BooleanSupplier condition) {
        // The deadline is wall-clock time, so a condition that never holds fails with an
        // AssertionError instead of hanging the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more pass after the condition holds runs any tasks posted together with the reply
        // that satisfied it.
        ShadowLooper.idleMainLooper();
    }

    /** Lets pending requests finish and their replies run, for checks that nothing more arrives. */
    public static void settle() {
        // 25 rounds of about 20 ms each give roughly half a second of waiting before the last
        // pass.
        for (int i = 0; i < 25; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
