package com.fennolix;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: runs the main looper until a condition holds, while AsyncTask and Volley work on
 * their own threads against the server stand-in.
 */
public final class Cekanje {
    private Cekanje() {
    }

    public static void dok(BooleanSupplier uslov) {
        long kraj = System.currentTimeMillis() + 20000;
        while (!uslov.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < kraj);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
