package com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Slideshow Pro trial clock. The trial starts the first time restartTrial runs and lasts
 * TRIAL_DAYS days. The latest time seen is kept, so setting the device clock back does not give
 * days back; a trial that never started is neither running nor expired.
 */
public class TrialTimer {

    static final String PREFS = "trial_timer";
    static final String KEY_START = "trial_start";
    static final String KEY_LAST_SEEN = "trial_last_seen";
    private static final int TRIAL_DAYS = 7;
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private static TrialTimer instance;

    public static TrialTimer getInstance() {
        if (instance == null) {
            instance = new TrialTimer();
        }
        return instance;
    }

    /**
     * Records the current time as seen. systemTimeChanged marks a call made after the system
     * clock was set; either way a time earlier than the latest one seen is not kept.
     */
    public void refreshTrial(Context context, boolean systemTimeChanged) {
        SharedPreferences prefs = prefs(context);
        if (prefs.contains(KEY_START)) {
            prefs.edit().putLong(KEY_LAST_SEEN, now(prefs)).apply();
        }
    }

    /**
     * Prepares the clock for this install. A trial that has started keeps its start.
     */
    public static void init(Activity activity) {
        getInstance().refreshTrial(activity.getApplicationContext(), false);
    }

    /**
     * Starts the trial if it has never started. A running or expired trial is left as it is.
     */
    public static void restartTrial(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains(KEY_START)) {
            long now = System.currentTimeMillis();
            prefs.edit().putLong(KEY_START, now).putLong(KEY_LAST_SEEN, now).apply();
        }
    }

    public static boolean hasStarted(Context context) {
        return prefs(context).contains(KEY_START);
    }

    public static boolean isExpired(Context context) {
        return hasStarted(context) && daysUsed(context) >= TRIAL_DAYS;
    }

    /**
     * Whole days left, from TRIAL_DAYS for a trial not yet started down to 0 once expired.
     */
    public static int getDaysLeft(Context context) {
        if (!hasStarted(context)) {
            return TRIAL_DAYS;
        }
        return (int) Math.max(0, TRIAL_DAYS - daysUsed(context));
    }

    private static long daysUsed(Context context) {
        SharedPreferences prefs = prefs(context);
        return (now(prefs) - prefs.getLong(KEY_START, 0)) / DAY_MS;
    }

    private static long now(SharedPreferences prefs) {
        return Math.max(System.currentTimeMillis(), prefs.getLong(KEY_LAST_SEEN, 0));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
