/*
 * Records a crash report when an exception goes uncaught, then passes the exception on to the
 * handler that was installed before this one. The report combines device, OS and app version data
 * with the thread name and stack trace. It is saved in SharedPreferences so MyApp can upload it on
 * the next launch, and it is also queued for immediate sending when Helpers.hasInternet is true.
 */
package com.ixrevan.sims.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.ixrevan.sims.helpers.Helpers;

import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(Context context) {
        this.context = context;
        // The previous handler is captured in the constructor, so this object must be created
        // before it replaces the default handler, as MyApp does.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        try {
            // Any failure while building, saving or queuing the report is swallowed, so the
            // previous handler is still reached.
            JSONObject payload = new JSONObject();

            payload.put("event", "crash");
            payload.put("device_id", AnalyticsId.get(context));
            payload.put("manufacturer", Build.MANUFACTURER);
            payload.put("model", Build.MODEL);
            payload.put("sdk", Build.VERSION.SDK_INT);
            payload.put("android", Build.VERSION.RELEASE);
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            payload.put("app_version", pInfo.versionName);
            payload.put("timestamp", System.currentTimeMillis());
            payload.put("thread", t.getName());
            payload.put("error", Log.getStackTraceString(e));

            saveCrash(payload);

            // Best-effort immediate send
            if (Helpers.hasInternet(context)) {
                AnalyticsSender.send(payload, context);
            }

        } catch (Exception ignored) {}

        // Let system handle crash
        defaultHandler.uncaughtException(t, e);
    }

    /**
     * Only one crash is kept; a new report overwrites the old one under the same key. commit
     * writes it to disk before the previous handler ends the process.
     */
    private void saveCrash(JSONObject crash) {
        SharedPreferences p =
                context.getSharedPreferences("crash_logs", Context.MODE_PRIVATE);

        p.edit().putString("last_crash", crash.toString()).commit();
    }
}
