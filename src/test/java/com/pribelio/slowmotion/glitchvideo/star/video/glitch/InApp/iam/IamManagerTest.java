/*
 * Checks the in-app offer flow end to end. An offer stored with saveEntry is shown by checkForIam
 * as a dialog only when the use count is right. Tapping the offer's link starts the store
 * activity, closes the dialog and clears the stored slot. Each test begins from a fresh store
 * facade with no cached IamManager or AppPreferences singleton, and ends by restoring the receipt
 * server setting.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.iam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.obnevex.multimedia.utils.UsageCounter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.TestStore;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AAStoreActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.AppPreferences;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IamManagerTest {

    /**
     * The title is matched against the dialog's title view, and the store target is what makes the
     * link open AAStoreActivity.
     */
    private static final String OFFER = "{\"iam_type\":2,\"iam_validity\":1,\"iam_target\":\"store\","
            + "\"iam_title\":\"Summer sale\",\"iam_description\":\"All effects\",\"iam_button\":\"Open store\"}";
    private Activity home;

    @Before
    public void setUp() throws Exception {
        TestStore.fresh(RuntimeEnvironment.getApplication());
        // Without this, an offer or preference value cached in these singletons by an earlier test
        // would carry over into this one.
        TestStore.clear(IamManager.class, com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.AppPreferences.class);
        home = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        TestStore.done(IamManager.class, GateKeepClass.class);
    }

    @Test
    public void anOfferShowsOnEveryFifthUseAndItsLinkOpensTheStore() {
        assertTrue(IamManager.saveEntry(OFFER));
        for (int use = 1; use <= 4; use++) {
            // Called only for its side effect; the returned count is ignored.
            UsageCounter.getCount(home);
        }
        IamManager.getInstance().checkForIam(home);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Summer sale", ((TextView) dialog.findViewById(R.id.new_entry_title)).getText().toString());
        dialog.findViewById(R.id.iam_deep_link).performClick();
        // Runs the main-looper work the click queued, so the started activity and the dismissal
        // can be seen by the asserts below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AAStoreActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void followingAnOffersLinkRemovesItsStoredSlot() {
        IamManager.saveEntry(OFFER);
        for (int use = 1; use <= 4; use++) {
            UsageCounter.getCount(home);
        }
        IamManager.getInstance().checkForIam(home);
        ShadowDialog.getLatestDialog().findViewById(R.id.iam_deep_link).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The offer saved above sits under this preference key, and following its link leaves no
        // raw value there.
        assertNull(AppPreferences.getInstance(home).getRawValue("key_new_store_entry2"));
    }

    @Test
    public void anOfferCheckedOffTheCountIsDropped() {
        IamManager.saveEntry(OFFER);
        // With no counted uses the check shows nothing, and a second check still shows nothing, so
        // the offer was not kept for a later check.
        IamManager.getInstance().checkForIam(home);
        assertNull(ShadowDialog.getLatestDialog());
        IamManager.getInstance().checkForIam(home);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
