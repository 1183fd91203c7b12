/*
 * The editor's text tip must show only once onboarding has set the overlay preference, close on a
 * tap, and not come back. Each test builds an activity with the editor's layout and asks the
 * shared manager for the tip as the editor does. It runs the looper forward because the tip
 * appears after a delay. The manager is a singleton, so its dismiss listener is put back to null
 * after the test that sets one.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The editor's coach marks, asked for as AAEditActivity asks for them, over the editor's layout.
 */
@RunWith(RobolectricTestRunner.class)
public class CoachMarkTest {

    @Test
    public void textTipShowsOnceAndNotAgainAfterItIsTapped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Placing the editor's layout gives the tip the same views it is shown over in the editor.
        activity.setContentView(R.layout.activity_player_main);
        CoachMarkManager.getInstance().show(Keys.textIndicatorStoryIdentifier, activity);
        idle();
        assertEquals(null, latestPopup()); // tips off before onboarding

        // With the overlay preference set the same show call now produces a popup. apply updates
        // the in-memory preferences at once.
        GlitchStarUtils.getPreferences(activity).edit().putBoolean(Keys.coachMarkOverlay, true).apply();
        CoachMarkManager.getInstance().show(Keys.textIndicatorStoryIdentifier, activity);
        idle();
        PopupWindow tip = latestPopup();
        assertTrue(tip.isShowing());
        TextView text = tip.getContentView().findViewById(R.id.tooltip_text);
        assertEquals(activity.getString(R.string.coach_mark_drag_the_pointer), text.getText().toString());

        // A tap on the tip's content closes it right away, with no looper run needed.
        tip.getContentView().performClick();
        assertFalse(tip.isShowing());
        CoachMarkManager.getInstance().show(Keys.textIndicatorStoryIdentifier, activity);
        idle();
        // The latest popup is still the dismissed one, so the second call created no new popup.
        assertSame(tip, latestPopup());
    }

    @Test
    public void aTappedTipIsReportedGoneOnlyOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.activity_player_main);
        GlitchStarUtils.getPreferences(activity).edit().putBoolean(Keys.coachMarkOverlay, true).apply();
        final List<String> gone = new ArrayList<>();
        // The manager keeps one listener for everyone, so this one records each dismissal it
        // reports.
        CoachMarkManager.getInstance().setListener(new CoachMarkDismissListener() {
            public void coachMarkDidDisappeared(Context context, String pref, String lastPref) { gone.add(pref); }
        });
        // The finally clears the listener even on failure, so later tests do not report into this
        // list.
        try {
            CoachMarkManager.getInstance().show(Keys.textIndicatorStoryIdentifier, activity);
            idle();
            latestPopup().getContentView().performClick();
            // Running ten seconds covers the auto-dismiss delay, so a second report would already
            // have been made.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // past the auto-dismiss delay
            assertEquals(1, gone.size());
        } finally {
            CoachMarkManager.getInstance().setListener(null);
        }
    }

    private static PopupWindow latestPopup() {
        // Robolectric tracks the last popup shown anywhere in the app. After a dismissal that is
        // still the same window.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void idle() {
        // Half a second lets the manager's delayed show run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
