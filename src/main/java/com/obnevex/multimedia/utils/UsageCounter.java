package com.obnevex.multimedia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts uses of the app's usage-gated features. Each getCount call is one use and returns the
 * running total, starting at 1.
 */
public class UsageCounter {

    private static final String PREFS = "usage_counter";
    private static final String KEY_COUNT = "count";

    public static synchronized int getCount(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int count = prefs.getInt(KEY_COUNT, 0) + 1;
        prefs.edit().putInt(KEY_COUNT, count).apply();
        return count;
    }
}
