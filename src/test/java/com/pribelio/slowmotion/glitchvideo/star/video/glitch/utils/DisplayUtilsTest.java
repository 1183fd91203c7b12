/*
 * Checks the slideshow's media cap from DisplayUtils in one sequence where each step keeps the
 * state the previous one left: a fresh store gives 15, a running trial gives 50, an expired trial
 * gives 15 again, and a bought subscription gives 50.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreConstants;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.TestStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DisplayUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void slideshowMediaCapIsFifteenUnlessTheTrialRunsOrProIsOwned() throws Exception {
        // The gate from the fresh test store is kept so a purchase can be recorded on it later;
        // with no trial started yet the cap is the base 15.
        GateKeepClass gate = TestStore.fresh(context);
        assertEquals(15, DisplayUtils.getMaxMediaSelection(context));

        TrialTimer.restartTrial(context);
        assertEquals(50, DisplayUtils.getMaxMediaSelection(context));

        // Moves the stored trial start back 8 days (691,200,000 ms), past the seven-day trial, so
        // the trial counts as over and the cap falls back.
        context.getSharedPreferences(TrialTimer.PREFS, Context.MODE_PRIVATE).edit()
                .putLong(TrialTimer.KEY_START, System.currentTimeMillis() - 8 * 24L * 60 * 60 * 1000).commit();
        assertEquals(15, DisplayUtils.getMaxMediaSelection(context));

        // A paid six-month subscription restores the 50 cap even though the trial has expired.
        TestStore.pay(gate, StoreConstants.PRO_6_MONTH_SUBSCRIPTION);
        assertEquals(50, DisplayUtils.getMaxMediaSelection(context));
        TestStore.done(GateKeepClass.class);
    }
}
