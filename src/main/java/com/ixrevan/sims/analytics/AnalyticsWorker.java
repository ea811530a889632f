/*
 * A WorkManager job that sends queued payloads in insertion order and deletes each row only after
 * sendRaw succeeds.
 */
package com.ixrevan.sims.analytics;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class AnalyticsWorker extends Worker {

    public AnalyticsWorker(
            @NonNull Context context,
            @NonNull WorkerParameters params
    ) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {

        AnalyticsQueueDb db =
                AnalyticsQueueDb.getInstance(getApplicationContext());

        Cursor c = db.fetchBatch();

        // On the first failure the remaining rows stay queued, and retry asks WorkManager to run
        // the job again later. One run covers at most the 20 rows returned by fetchBatch; any
        // further rows wait for a later run.
        while (c.moveToNext()) {
            long id = c.getLong(0);
            String json = c.getString(1);

            boolean sent = AnalyticsSender.sendRaw(json);

            if (!sent) {
                c.close();
                return Result.retry();
            }

            db.delete(id);
        }

        c.close();
        return Result.success();
    }

    /**
     * Enqueues a one-time request with no constraints, which WorkManager runs off the calling
     * thread. Each request is appended to one unique chain, so two runs never post the same rows.
     */
    public static void runNow(Context ctx) {
        OneTimeWorkRequest r =
                new OneTimeWorkRequest.Builder(AnalyticsWorker.class)
                        .build();

        WorkManager.getInstance(ctx)
                .enqueueUniqueWork("analytics", ExistingWorkPolicy.APPEND_OR_REPLACE, r);
    }
}
