/*
 * With an unpaid user who has reached the region's video interval, an ad is due after an export.
 * The ad never loads, so the export screen must hide its countdown and ad title. The test resets
 * the store state, sets the saved-video count, and asserts both preconditions first, so a setup
 * fault shows up there and not in the final checks. It then binds the movie service directly into
 * the app, opens the progress screen, and runs the looper for a second. The service is stopped and
 * the store state handed back after each test.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.TestStore;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.SlideshowProgressActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.services.VZMovieMakerService;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The interstitial after an export: on the region's video interval an unpaid user is due an ad, but
 * the ad stand-in never loads one, so the export screen drops its ad countdown.
 */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is assigned inside the test and stopped in tearDown, so it outlives the test method.
     */
    private VZMovieMakerService service;

    @After
    public void tearDown() throws Exception {
        service.stopMovieService();
        TestStore.done(GateKeepClass.class, RegionManager.class);
    }

    @Test
    public void anAdDueOnTheRegionsIntervalNeverLoadsSoTheExportScreenDropsItsCountdown() throws Exception {
        TestStore.fresh(app);
        TestStore.clear(RegionManager.class);
        // Two saved videos is the count the next assertion requires to reach the unlock interval.
        GlitchStarUtils.getPreferences(app).edit().putInt("no_of_videos_saved", 2).commit();
        assertTrue(RegionManager.getInstance(app).isUnlockIntervalReached(app));
        assertTrue(AdManager.getInstance().canShowAds(app));

        service = Robolectric.buildService(VZMovieMakerService.class).create().get();
        // Any bind to this component now gets this service's binder, so the progress screen talks
        // to the service built above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VZMovieMakerService.class), service.onBind(null));
        // the summary screen's Make Movie button
        ActivityController<SlideshowProgressActivity> controller = Robolectric.buildActivity(SlideshowProgressActivity.class,
                new Intent(app, SlideshowProgressActivity.class)).setup();
        SlideshowProgressActivity progress = controller.get();
        // One second of the looper runs the screen's posted work, including its handling of the
        // missing ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The countdown holder is removed from layout entirely, while the title below only hides
        // and keeps its space.
        assertEquals(View.GONE, progress.findViewById(R.id.timer_holder).getVisibility());
        assertEquals(View.INVISIBLE, progress.findViewById(R.id.ad_title).getVisibility());
        // destroying the screen stops its tips timer
        controller.pause().stop().destroy();
    }
}
