package com.ixrevan.sims;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.work.impl.WorkManagerImpl;

import com.ixrevan.sims.analytics.AnalyticsQueueDb;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

import standin.StandIn;

/**
 * A test's rule: starts the stand-in server of stubs/ on this machine's port 443 (the JVM's hosts
 * file points the app's names here) and stops it after the test, clearing the singletons that would
 * outlive one test's Application. It also waits while the main looper runs.
 */
final class StandInSupport extends ExternalResource {

    private StandIn standIn;

    StandIn start(Map<String, String> accounts, Map<String, String[]> apks) throws Exception {
        standIn = new StandIn("target/standin.p12", accounts, apks);
        standIn.start(443);
        return standIn;
    }

    void stop() {
        standIn.stop();
        standIn = null;
    }

    @Override
    protected void after() {
        if (standIn != null) {
            stop();
        }
        try {
            clear(AnalyticsQueueDb.class, "instance");
            clear(WorkManagerImpl.class, "sDefaultInstance");
            clear(WorkManagerImpl.class, "sDelegatedInstance");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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

    private static void clear(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
