/*
 * Counts the simulated saves on which RateUsDialog.shouldPromptRating returns true. It also clicks
 * the dialog's rating choices to check which activity each one starts. The count kept by
 * shouldPromptRating carries over between calls for the same activity. That lets promptsFor resume
 * a sequence: one test runs saves 1 to 2, answers, then runs saves 3 to 9.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.CommunityActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rate-us prompt as the saved-videos screens use it: asked once per saved video, shown at the
 * 2nd, 5th and 8th, and not again once the user has answered.
 */
@RunWith(RobolectricTestRunner.class)
public class RateUsDialogTest {

    @Test
    public void promptsAtTheSecondFifthAndEighthSaveUntilAnswered() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Nine saves give prompts at 2, 5 and 8: the first after two saves, then one every three.
        assertEquals(List.of(2, 5, 8), promptsFor(activity, 1, 9));
    }

    @Test
    public void lovedItOpensTheStoreAndEndsThePrompts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Two saves bring the first prompt, as in the test above.
        assertEquals(List.of(2), promptsFor(activity, 1, 2));
        new RateUsDialog().show(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The top rating is selected and then confirmed with the OK button.
        dialog.findViewById(R.id.loved_it_layout).performClick();
        dialog.findViewById(R.id.btnok).performClick();
        // Runs queued main-looper work before the started activity and the dialog state are read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent names this app's own package.
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertFalse(dialog.isShowing());
        // Without the answer, saves 3 to 9 would have prompted at 5 and 8; the answer stops both.
        assertEquals(List.of(), promptsFor(activity, 3, 9));
    }

    private static List<Integer> promptsFor(Activity activity, int firstSave, int lastSave) {
        List<Integer> prompts = new ArrayList<>();
        // saved is only the label that gets recorded; shouldPromptRating receives just the
        // activity, so each turn of the loop counts as one save.
        for (int saved = firstSave; saved <= lastSave; saved++) {
            if (RateUsDialog.shouldPromptRating(activity)) prompts.add(saved);
        }
        return prompts;
    }

    @Test
    public void aLowerRatingOpensTheSupportPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new RateUsDialog().show(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.liked_layout).performClick();
        dialog.findViewById(R.id.btnok).performClick();
        // The lower rating starts the in-app CommunityActivity rather than the store, with the
        // page passed under key_url.
        Intent support = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommunityActivity.class.getName(), support.getComponent().getClassName());
        assertTrue(support.getStringExtra("key_url").startsWith("https://support.company.example/"));
    }
}
