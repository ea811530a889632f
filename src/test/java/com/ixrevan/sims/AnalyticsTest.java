/*
 * Robolectric tests of the analytics path that MyApp.onCreate starts: events are queued as rows in
 * AnalyticsQueueDb, and an AnalyticsWorker posts them to the StandIn server, whose received bodies
 * the tests read. A test starts the server only when it wants posts to get through. After each
 * test, StandInSupport resets the queue and WorkManager singletons. The tests cover the install
 * and open events, rows kept when a post fails or there is no network, and crash reports that are
 * saved and then sent at the next start.
 */
package com.ixrevan.sims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.ixrevan.sims.analytics.AnalyticsQueueDb;
import com.ixrevan.sims.analytics.AnalyticsWorker;
import com.ixrevan.sims.analytics.MyApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private final MyApp app = (MyApp) RuntimeEnvironment.getApplication();
    @Rule
    public final StandInSupport server = new StandInSupport();
    private StandIn standIn;

    /**
     * Counts the rows that fetchBatch returns, which are the events still waiting to be posted;
     * the cursor is closed on every call because waitFor polls this many times.
     */
    private int queued() {
        try (android.database.Cursor rows = AnalyticsQueueDb.getInstance(app).fetchBatch()) {
            return rows.getCount();
        }
    }

    /**
     * Matches raw bodies by substring, so the event name must appear as "event":"NAME" with no
     * space after the colon.
     */
    private long received(String event) {
        return standIn.analytics.stream().filter(b -> b.contains("\"event\":\"" + event + "\"")).count();
    }

    @Test
    public void startsQueueInstallThenOpenAndTheWorkerPostsThem() throws Exception {
        // The server is running before the first wait, so the install event queued by the
        // application's own start can be posted.
        standIn = server.start(Map.of(), Map.of());
        StandInSupport.waitFor(() -> received("install") == 1 && queued() == 0);

        app.onCreate();
        StandInSupport.waitFor(() -> received("open") == 1 && queued() == 0);
        // These three starts plus the one above give the four opens asserted below. The wait also
        // requires every worker run to be finished, so no post is still in flight when the count
        // is read.
        for (int i = 0; i < 3; i++) {
            app.onCreate();
        }
        StandInSupport.waitFor(() -> queued() == 0
                && getWork(WorkManager.getInstance(app)).stream().allMatch(w -> w.getState().isFinished()));
        assertEquals(4, received("open"));

        JSONObject install = new JSONObject(standIn.analytics.get(0));
        JSONObject open = new JSONObject(standIn.analytics.get(1));
        assertEquals(install.getString("device_id"), open.getString("device_id"));
        assertEquals("1.0", open.getString("app_version"));
        assertTrue(open.getLong("timestamp") >= install.getLong("timestamp"));
        assertTrue(open.has("manufacturer") && open.has("model") && open.has("sdk") && open.has("android"));
    }

    @Test
    public void rowsStayQueuedWhenThePostFailsOrThereIsNoNetwork() throws Exception {
        WorkManager work = WorkManager.getInstance(app);
        StandInSupport.waitFor(() -> {
            List<WorkInfo> infos = getWork(work);
            return infos.size() == 1 && infos.get(0).getRunAttemptCount() == 1
                    && infos.get(0).getState() == WorkInfo.State.ENQUEUED;
        });
        assertEquals(1, queued());

        standIn = server.start(Map.of(), Map.of());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, Helpers.hasInternet returns false. So even with the server up,
        // this start only adds a row: two rows queued and nothing received after 1.5 seconds.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.onCreate();
        StandInSupport.idleFor(1500);
        assertEquals(2, queued());
        assertTrue(standIn.analytics.isEmpty());
    }

    /**
     * Wraps the future's checked exceptions in AssertionError, so the lookup can run inside a
     * waitFor lambda.
     */
    private static List<WorkInfo> getWork(WorkManager work) {
        try {
            return work.getWorkInfosByTag(AnalyticsWorker.class.getName()).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void crashIsSavedQueuedPassedOnAndUploadedAtTheNextStart() throws Exception {
        List<Throwable> previous = new ArrayList<>();
        // Set before app.onCreate, so the crash handler installed by that start is expected to
        // pass the crash on to this one, which records it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> previous.add(e));
        app.onCreate();

        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        }, "crashing-thread");
        crashing.start();
        crashing.join();

        assertEquals(1, previous.size());
        SharedPreferences crashes = app.getSharedPreferences("crash_logs", Context.MODE_PRIVATE);
        JSONObject saved = new JSONObject(crashes.getString("last_crash", null));
        assertEquals("crashing-thread", saved.getString("thread"));
        assertTrue(saved.getString("error").contains("boom"));
        // Three rows: the install and open events from the two starts, which had no server to post
        // to, plus the crash.
        assertEquals(3, queued());

        standIn = server.start(Map.of(), Map.of());
        app.onCreate();
        // Once the server is up, the next start must send the crash and remove last_crash from
        // crash_logs.
        StandInSupport.waitFor(() -> !crashes.contains("last_crash") && received("crash") >= 1 && queued() == 0);
    }
}
