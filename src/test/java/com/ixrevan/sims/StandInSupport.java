package com.ixrevan.sims;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.work.impl.WorkManagerImpl;

import com.ixrevan.sims.analytics.AnalyticsQueueDb;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandIn;

/**
 * Starts the stand-in server of stubs/ on this machine's port 443 (the JVM's hosts file points the
 * app's names here), waits while the main looper runs, and clears the singletons that would
 * outlive one test's Application.
 */
final class StandInSupport {

    static StandIn start(Map<String, String> accounts, Map<String, String[]> apks) throws Exception {
        StandIn standIn = new StandIn("target/standin.p12", accounts, apks);
        standIn.start(443);
        return standIn;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    static void resetSingletons() throws Exception {
        clear(AnalyticsQueueDb.class, "instance");
        clear(WorkManagerImpl.class, "sDefaultInstance");
        clear(WorkManagerImpl.class, "sDelegatedInstance");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
