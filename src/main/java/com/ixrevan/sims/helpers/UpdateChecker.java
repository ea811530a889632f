/*
 * Asks the app host, off the main thread, for the newest APK of this package. When its versionCode
 * is above the installed one, a dialog on the main thread offers the update and opens Updater.
 * Nothing shows when the activity is finishing, when an offer is already showing, or when the host
 * can't be reached or gives a bad answer.
 */
package com.ixrevan.sims.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;

import androidx.core.content.pm.PackageInfoCompat;

import com.ixrevan.sims.Updater;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class UpdateChecker {

    private static final String DETAIL_URL = "https://app-host.example/apk/detail?package=";

    /**
     * The activity whose offer is on screen; onCreate and onResume both check, so only one of them
     * shows it. Cleared when the offer is dismissed.
     */
    private static WeakReference<Activity> offeredOn = new WeakReference<>(null);

    public static void checkForUpdate(Activity activity) {
        new Thread(() -> {
            try {
                JSONObject latest = fetchLatest(activity.getPackageName());
                PackageInfo installed = activity.getPackageManager()
                        .getPackageInfo(activity.getPackageName(), 0);
                if (latest.getLong("versionCode") > PackageInfoCompat.getLongVersionCode(installed)) {
                    activity.runOnUiThread(() -> offerUpdate(activity, latest.optString("versionName")));
                }
            } catch (Exception ignored) {
                // No offer when the host can't be reached or answers badly.
            }
        }).start();
    }

    private static JSONObject fetchLatest(String packageName) throws Exception {
        HttpURLConnection conn =
                (HttpURLConnection) new URL(DETAIL_URL + packageName).openConnection();
        conn.setConnectTimeout(20000);
        conn.setReadTimeout(60000);
        try (InputStream in = conn.getInputStream();
             ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            conn.disconnect();
        }
    }

    private static void offerUpdate(Activity activity, String versionName) {
        if (activity.isFinishing() || offeredOn.get() == activity) {
            return;
        }
        offeredOn = new WeakReference<>(activity);
        new AlertDialog.Builder(activity)
                .setTitle("Update available")
                .setMessage("Version " + versionName + " of the app is available.")
                .setPositiveButton("Update", (d, w) ->
                        activity.startActivity(new Intent(activity, Updater.class)))
                .setNegativeButton("Later", (d, w) -> d.dismiss())
                .setOnDismissListener(d -> offeredOn.clear())
                .show();
    }
}
