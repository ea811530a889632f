/*
 * Queues an event locally and, when Helpers.hasInternet returns true, asks the worker to flush the
 * queue. sendRaw does the actual HTTP POST, for the worker and for the crash upload at startup.
 */
package com.ixrevan.sims.analytics;

import android.content.Context;
import android.util.Log;

import com.ixrevan.sims.helpers.Helpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class AnalyticsSender {

    public static void send(
            JSONObject payload,
            Context context
    ) {
        AnalyticsQueueDb.getInstance(context).insert(payload.toString());
        if (Helpers.hasInternet(context)) {
            AnalyticsWorker.runNow(context);
        }
    }

    /**
     * Posts the JSON as UTF-8 and returns true only for a 2xx response. Any exception, including a
     * network failure, gives false, so callers can keep the data.
     */
    public static boolean sendRaw(String json) {
        try {
            URL url = new URL("https://app-host.example/api/analytics");
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/json");
            c.setDoOutput(true);

            OutputStream os = c.getOutputStream();
            os.write(json.getBytes(StandardCharsets.UTF_8));
            os.close();

            int code = c.getResponseCode();
            return code >= 200 && code < 300;

        } catch (Exception e) {
            e.printStackTrace();
            Log.i("RAW_ERROR", "Send raw Failed");
            return false;
        }
    }
}
