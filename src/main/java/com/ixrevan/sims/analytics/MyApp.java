/*
 * On process start, installs the crash handler, uploads any crash report left by the previous run,
 * and queues an install event the first time or an open event otherwise. It also gives WorkManager
 * its configuration, which AnalyticsWorker.runNow needs.
 */
package com.ixrevan.sims.analytics;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class MyApp extends Application implements Configuration.Provider {

    @Override
    public void onCreate() {
        super.onCreate();

        // Install crash handler
        Thread.setDefaultUncaughtExceptionHandler(
                new CrashHandler(this)
        );

        // Send previous crash if exists
        sendPreviousCrash();

        // Track open / install
        sendAnalytics(
                InstallTracker.isFirstInstall(this)
                        ? "install"
                        : "open"
        );
    }

    /**
     * The upload runs on a new single-thread executor because sendRaw does blocking network I/O;
     * the executor is shut down once the task ends. The stored report is removed afterwards
     * whatever sendRaw returns.
     */
    private void sendPreviousCrash() {
        SharedPreferences p =
                getSharedPreferences("crash_logs", MODE_PRIVATE);

        String crash = p.getString("last_crash", null);
        if (crash != null) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                AnalyticsSender.sendRaw(crash);
                p.edit().remove("last_crash").apply();
            });
            executor.shutdown();
        }
    }

    /**
     * Adds the event name and time to the fields from DeviceInfo.collect. A failed put is ignored
     * and the payload is queued anyway.
     */
    private void sendAnalytics(String event) {
        JSONObject payload = DeviceInfo.collect(this);
        try {
            payload.put("event", event);
            payload.put("timestamp", System.currentTimeMillis());
        } catch (Exception ignored) {}

        AnalyticsSender.send(payload, this);
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
