/*
 * Reads the daily reminder hour and minute from the app's shared preferences, falling back to
 * 20:00 when nothing is stored.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.referrals;

import android.content.Context;
import android.content.SharedPreferences;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

public class ReminderPrefs {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public ReminderPrefs(Context context) {
        prefs = GlitchStarUtils.getPreferences(context);
        editor = prefs.edit();
    }

    public int getHour() {
        // The hour is used as an hour of the day in 24-hour form, since the scheduler passes it to
        // Calendar.HOUR_OF_DAY.
        return prefs.getInt("hour", 20);
    }

    public int getMinute() {
        return prefs.getInt("min", 0);
    }
}
