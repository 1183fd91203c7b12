/*
 * Checks TrialTimer's seven-day trial by writing its start and last-seen times straight into its
 * SharedPreferences to move time. It also checks that a clock reading earlier than the stored
 * last-seen time ends the trial.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrialTimerTest {

    /**
     * One day in milliseconds, 86,400,000; the 24L makes the product long, so 8 * DAY and the
     * subtractions below stay in long range.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences(TrialTimer.PREFS, Context.MODE_PRIVATE);

    @Test
    public void aStartedTrialCountsItsSevenDaysThenExpires() {
        // A fresh preferences file means no trial yet: neither started nor expired.
        assertFalse(TrialTimer.hasStarted(context));
        assertFalse(TrialTimer.isExpired(context));

        TrialTimer.restartTrial(context);
        assertTrue(TrialTimer.hasStarted(context));
        assertEquals(7, TrialTimer.getDaysLeft(context));

        // six days later: opening the slideshow again does not restart the trial
        prefs.edit().putLong(TrialTimer.KEY_START, System.currentTimeMillis() - 6 * DAY).commit();
        TrialTimer.restartTrial(context);
        assertFalse(TrialTimer.isExpired(context));
        // A start six days back leaves 7 - 6 = 1 day, and the restart call just before it left
        // that start in place.
        assertEquals(1, TrialTimer.getDaysLeft(context));

        // A start exactly seven days back already counts as expired, with 0 days left.
        prefs.edit().putLong(TrialTimer.KEY_START, System.currentTimeMillis() - 7 * DAY).commit();
        assertTrue(TrialTimer.isExpired(context));
        assertEquals(0, TrialTimer.getDaysLeft(context));
    }

    @Test
    public void settingTheClockBackGivesNoDaysBack() {
        TrialTimer.restartTrial(context);
        // the app last ran eight days ahead of the clock it now reads
        prefs.edit().putLong(TrialTimer.KEY_LAST_SEEN, System.currentTimeMillis() + 8 * DAY).commit();
        // With last-seen stored 8 days ahead of now, this refresh leaves the trial expired even
        // though it started moments ago.
        TrialTimer.getInstance().refreshTrial(context, true);
        assertTrue(TrialTimer.isExpired(context));
    }
}
