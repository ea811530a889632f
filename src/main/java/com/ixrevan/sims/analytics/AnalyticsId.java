/*
 * Returns a random UUID for this installation. It is created on the first call and stored in
 * "analytics_prefs", so later calls and later launches return the same value.
 */
package com.ixrevan.sims.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AnalyticsId {

    private static final String PREF = "analytics_prefs";
    private static final String KEY = "device_id";

    public static String get(Context ctx) {
        SharedPreferences p =
                ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE);

        String id = p.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            p.edit().putString(KEY, id).apply();
        }
        return id;
    }
}
