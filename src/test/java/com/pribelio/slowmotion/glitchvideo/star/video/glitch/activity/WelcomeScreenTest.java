/*
 * Robolectric tests of the welcome slides' last page, backed by a test store. setUp takes a fresh
 * GateKeepClass from TestStore, and tearDown passes the three store-related classes to
 * TestStore.done. start() builds and idles the screen, lastSlide() jumps the pager to its last
 * page, and assertOnboardedAndHome checks three things: the "welcomeScreen" flag, the home screen
 * start and that the welcome screen is finishing.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.iam.IamManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreConstants;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.TestStore;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.remote.CountryLocator;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The first-run slides as SplashScreenActivity opens them: the last slide offers the Pro trial, or
 * "Let's start" to a subscriber; leaving it marks onboarding done and opens the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeScreenTest {

    /**
     * Kept so a test can buy a product on the same gate the screen uses.
     */
    private GateKeepClass gate;

    @Before
    public void setUp() throws Exception {
        gate = TestStore.fresh(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        TestStore.done(GateKeepClass.class, IamManager.class, CountryLocator.class);
    }

    private WelcomeScreen start() {
        WelcomeScreen welcome = Robolectric.buildActivity(WelcomeScreen.class,
                new Intent(RuntimeEnvironment.getApplication(), WelcomeScreen.class)).setup().get();
        // Idling runs the work the screen posted while opening before a test acts on it.
        shadowOf(Looper.getMainLooper()).idle();
        return welcome;
    }

    private WelcomeScreen lastSlide(WelcomeScreen welcome) {
        ((ViewPager) welcome.findViewById(R.id.container)).setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        return welcome;
    }

    private void assertOnboardedAndHome(WelcomeScreen welcome) {
        // A missing key reads as false, so only a written flag passes.
        assertTrue(GlitchStarUtils.getPreferences(welcome).getBoolean("welcomeScreen", false));
        assertEquals(AAMainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void skippingTheTrialOfferEndsOnboarding() {
        WelcomeScreen welcome = lastSlide(start());
        // The flag is still false on the last slide, which proves the skip is what writes it.
        assertFalse(GlitchStarUtils.getPreferences(welcome).getBoolean("welcomeScreen", false));
        welcome.findViewById(R.id.skipButton).performClick();
        assertOnboardedAndHome(welcome);
    }

    @Test
    public void aSubscriberGetsLetsStart() throws Exception {
        WelcomeScreen welcome = start();
        // billing (unpaid) has answered the screen's fetch; the Pro subscription is bought and the
        // store reports its update before the last slide is made
        TestStore.pay(gate, StoreConstants.PRO_1_YEAR_SUBSCRIPTION);
        // The update callback is invoked directly, so the gate learns of the purchase before
        // lastSlide builds the page.
        gate.onProductUpdateCompletion();
        lastSlide(welcome);
        // The subscriber's button must end onboarding the same way the skip does.
        welcome.findViewById(R.id.lets_start).performClick();
        assertOnboardedAndHome(welcome);
    }
}
