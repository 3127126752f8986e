// Stand-in for com.solbevio.storage.UsageStore, which no registry serves: the algorithm's counters and flags, kept in SharedPreferences.
package com.solbevio.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class UsageStore {
    private static SharedPreferences prefs;

    public UsageStore(Context context) {
        prefs = context.getSharedPreferences("solbevio_usage", Context.MODE_PRIVATE);
    }

    public static int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
