/*
 * Checks that each home-screen button's target screen starts from the intent that button builds.
 * fromHome adds the three extras every home intent carries, and editing adds the extras shared by
 * edit, GIF and record, which differ only in the library and GIF flags. The loop builds each
 * target with Robolectric, idles the looper, and checks that the screen inflated content and did
 * not finish itself. tearDown resets the gatekeeper, in-app-message and country singletons through
 * TestStore.done, so they do not carry over to later tests.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.iam.IamManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.TestStore;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.remote.CountryLocator;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.services.VZMovieMakerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The home screen's navigation. The home screen itself stays behind its expiry check (the build
 * has expired), so each of its buttons is tried by starting the target with the intent and the
 * hand-over the button's code makes (the drawer's share leaves the app; its rate dialog has
 * RateUsDialogTest).
 */
@RunWith(RobolectricTestRunner.class)
public class AAMainActivityTest {

    /**
     * The application every intent here is addressed from, and the one whose shadow receives the
     * service binding.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        TestStore.done(GateKeepClass.class, IamManager.class, CountryLocator.class);
    }

    /**
     * The three extras every home-screen intent carries, with fixed values.
     */
    private Intent fromHome(Class<? extends Activity> target) {
        return new Intent(app, target).putExtra("xvalue", 160f).putExtra("yvalue", 240f).putExtra("parent_context", "main_screen");
    }

    /** Edit (library, no GIF), GIF (library, GIF) and record (camera). */
    private Intent editing(boolean library, boolean gif) {
        // The same target class is used for the edit, GIF and record buttons, and only these two
        // flags tell them apart.
        return fromHome(AAVideoEditingActivity.class).putExtra("gif_mode", gif).putExtra("key_show_library", library)
                .putExtra("is_slideshow", false).putExtra("save_selections", false);
    }

    @Test
    public void eachButtonsScreenOpensFromTheHomeScreensIntent() throws Exception {
        TestStore.fresh(app);
        // Registers the binder of a created movie-maker service, so screens that bind to that
        // component get connected under Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VZMovieMakerService.class),
                Robolectric.buildService(VZMovieMakerService.class).create().get().onBind(null));
        // Fixes the application-wide animation flags and the library count before any screen is
        // built, so every target starts from the same values.
        AADazzleApplication.setExploreAnimationStatus(true);
        AADazzleApplication.setLibraryAnimationStatus(true);
        AADazzleApplication.setLibraryCount(0);
        List<Intent> buttons = Arrays.asList(
                editing(true, false),
                editing(true, true),
                editing(false, false),
                fromHome(AAMyVideosActivity.class),
                fromHome(ExploreActivity.class),
                fromHome(AASlideshowActivity.class).putExtra("key_show_recommended_tab", false).putExtra("key_show_library", true)
                        .putExtra("is_slideshow", true).putExtra("outro_logo", false).putExtra("save_selections", true),
                new Intent(app, AAStoreActivity.class),
                new Intent(app, SettingActivity.class),
                new Intent(app, CommunityActivity.class).putExtra("key_url", "http://www.facebook.com/"));
        for (Intent button : buttons) {
            // The class comes from each intent's own component, so every list entry names the
            // screen it opens.
            Class<? extends Activity> target = Class.forName(button.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(target, button).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // At least one child under the content root shows that the screen set its layout, and
            // the simple name in the message tells which screen failed.
            assertTrue(target.getSimpleName(), ((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount() > 0);
            // Passing means setup did not end the screen with the intent it was given.
            assertFalse(target.getSimpleName(), screen.isFinishing());
        }
    }
}
