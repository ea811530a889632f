/*
 * Collects the device fields that every analytics event carries, the same ones as a crash report:
 * the installation id, manufacturer, model, SDK level, Android release and the app's version name.
 * A field that cannot be read is left out, so collect never throws.
 */
package com.ixrevan.sims.analytics;

import android.content.Context;
import android.os.Build;

import org.json.JSONObject;

public class DeviceInfo {

    public static JSONObject collect(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("device_id", AnalyticsId.get(context));
            info.put("manufacturer", Build.MANUFACTURER);
            info.put("model", Build.MODEL);
            info.put("sdk", Build.VERSION.SDK_INT);
            info.put("android", Build.VERSION.RELEASE);
            info.put("app_version", context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception ignored) {}
        return info;
    }
}
