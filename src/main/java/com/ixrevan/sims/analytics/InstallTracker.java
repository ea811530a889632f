/*
 * Returns true on the first call only: that call sets the installed flag in "analytics_prefs", and
 * every later call finds it set and returns false.
 */
package com.ixrevan.sims.analytics;

import android.content.Context;
import android.content.SharedPreferences;

public class InstallTracker {

    private static final String PREF = "analytics_prefs";
    private static final String KEY_INSTALLED = "installed";

    public static boolean isFirstInstall(Context ctx) {
        SharedPreferences p =
                ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE);

        if (!p.getBoolean(KEY_INSTALLED, false)) {
            p.edit().putBoolean(KEY_INSTALLED, true).apply();
            return true;
        }
        return false;
    }
}
