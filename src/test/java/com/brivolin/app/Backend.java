package com.brivolin.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;

import java.util.function.BooleanSupplier;

/** Test helper: the backend stand-in on 127.0.0.1:80 and 443 (stubs/hosts points the app's hosts there), and main-looper idling while Ion's callbacks arrive. */
public final class Backend {

    private Backend() {
    }

    public static void start() {
        try {
            BackendServer.start(80);
        } catch (RuntimeException e) {
            // already bound by the stand-in of another Robolectric sandbox in this JVM
        }
    }

    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            idleFor(20);
        }
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
