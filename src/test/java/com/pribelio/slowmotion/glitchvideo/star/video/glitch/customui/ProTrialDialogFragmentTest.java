/*
 * Shows ProTrialDialogFragment twice on one activity and inspects the child it puts in
 * R.id.container. With setUseSlideshowTrial(true) the child is a SlideshowProTrialFragment.
 * Without it, the child is a StorePopUpFragment whose CATEGORY_TYPE argument is slideshow_pro.
 * Clicking that pop-up's cancel button removes the whole dialog fragment.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.SlideshowProTrialFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.store.popup.StorePopUpFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Slideshow Pro dialog: the trial offer when asked for, else the store pop-up for the Pro
 * category, whose cancel button closes the dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ProTrialDialogFragmentTest {

    @Test
    public void showsTheTrialOrTheProStoreWhichClosesIt() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ProTrialDialogFragment trial = new ProTrialDialogFragment();
        trial.setUseSlideshowTrial(true);
        trial.show(activity.getSupportFragmentManager(), "trial");
        // Idling runs the show transaction and the child fragment's commit before the container
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(trial.getChildFragmentManager().findFragmentById(R.id.container) instanceof SlideshowProTrialFragment);
        // Dismissed before the second dialog is shown on the same fragment manager.
        trial.dismiss();

        ProTrialDialogFragment store = new ProTrialDialogFragment();
        store.show(activity.getSupportFragmentManager(), "store");
        shadowOf(Looper.getMainLooper()).idle();
        Fragment popup = store.getChildFragmentManager().findFragmentById(R.id.container);
        assertTrue(popup instanceof StorePopUpFragment);
        assertEquals("slideshow_pro", popup.getArguments().getString("CATEGORY_TYPE"));
        // The pop-up's view exists here because the idle above created it.
        popup.getView().findViewById(R.id.cancel_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // isAdded is false, so the cancel click closed the parent dialog and not just the child.
        assertFalse(store.isAdded());
    }
}
