/*
 * Checks that referral counts turn into owned freebies. Setup resets the store state with
 * TestStore, clears FreebiesList and AppPreferences, and stores a two-entry reward list as JSON.
 * The test raises the count from 0 to 1 and then from 1 to 3 through applyRewards, reading
 * ownership back from GateKeepClass after each step. tearDown resets all three classes so that the
 * purchases do not leak into later tests.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.referrals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.FreebiesList;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.TestStore;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.AppPreferences;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RewardTrackerTest {

    /**
     * Numeric ids passed to isAudioIAOwned and isVideoIAOwned for the two rewards seeded in setUp.
     */
    private static final int CHIPMUNK = 101, RGB_SPLIT = 8;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestStore.fresh(context);
        // Clearing these two before the reward list is written keeps an earlier test's values out
        // of this one.
        TestStore.clear(FreebiesList.class, AppPreferences.class);
        // the reward list as the server sends it (StartupService keeps it in AppPreferences)
        AppPreferences.getInstance(context).setFreebiesProduct("["
                + "{\"_id\":1,\"category\":\"Chipmunk Sound FX\",\"unlock_limit\":\"1\",\"mProductInfo\":\"Chipmunk\","
                + "\"product_list\":[\"com.obnevex.vizmato.audio_fx_chipmunk\"]},"
                + "{\"_id\":2,\"category\":\"Colour Visual FX\",\"unlock_limit\":\"3\",\"mProductInfo\":\"RGB Split\","
                + "\"product_list\":[\"com.obnevex.vizmato.visual_fx_rgb_split\"]}]");
    }

    @After
    public void tearDown() throws Exception {
        // GateKeepClass is reset here as well, because the test leaves it owning both products.
        TestStore.done(GateKeepClass.class, FreebiesList.class, AppPreferences.class);
    }

    @Test
    public void eachReferralStageUnlocksItsFreebies() {
        GateKeepClass gate = GateKeepClass.getInstance(context);
        RewardTracker tracker = new RewardTracker(context);
        assertFalse(gate.isAudioIAOwned(CHIPMUNK));

        // Going from 0 to 1 referral crosses only the Chipmunk entry's unlock_limit of 1, while
        // RGB Split needs 3, so it stays locked.
        assertTrue(tracker.applyRewards(0, 1));
        assertTrue(gate.isAudioIAOwned(CHIPMUNK));
        assertFalse(gate.isVideoIAOwned(RGB_SPLIT));

        // Going from 1 to 3 reaches RGB Split's limit of 3, which unlocks the second entry.
        assertTrue(tracker.applyRewards(1, 3));
        assertTrue(gate.isVideoIAOwned(RGB_SPLIT));
        // The unlocked products come back as their mProductInfo names, in the order of the reward
        // list.
        assertEquals(Arrays.asList("Chipmunk", "RGB Split"), tracker.getUnlockedProducts());
    }
}
