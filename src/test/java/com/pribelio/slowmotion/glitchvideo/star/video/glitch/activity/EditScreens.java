package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.obnevex.multimedia.timeline.Clip;
import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.TestMediaStore;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.Keys;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.DZEffectsPlayerFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helper for the record and edit screens: a returning user (onboarding done) who granted the
 * camera and storage, a gallery clip, and the editor with its player started as the GL thread
 * starts it.
 */
public final class EditScreens {
    static TestMediaStore media;
    private static final List<ActivityController<?>> open = new ArrayList<>();

    static void setUp() {
        media = TestMediaStore.install();
        GlitchStarUtils.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(Keys.coachMarkOverlayIdentifier, true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA",
                "android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /** Starts a screen with the intent given; close() stops it after the test. */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        open.add(controller);
        return controller.get();
    }

    /** Stops the screens a test started, so the app's count of open screens is back to none. */
    static void close() {
        for (ActivityController<?> controller : open) {
            controller.pause().stop().destroy();
        }
        open.clear();
        idle(500);
    }

    /** A clip of the given length in the gallery, at path under external storage. */
    static String clip(String path, int seconds) throws Exception {
        String file = new File(Environment.getExternalStorageDirectory(), path).getPath();
        media.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file,
                RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.skate_board), seconds * 1000L, 1000);
        TestMediaStore.describeClip(file);
        ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(seconds * 1000));
        return file;
    }

    /** The app's movie made of one clip, as the screens before the editor leave it. */
    static Timeline movie(String path, int seconds) {
        AADazzleApplication.setGifEditMode(null);
        Timeline movie = AADazzleApplication.getMovie();
        movie.reset();
        movie.insertSegment(new Clip(path, seconds * 1000000L), 0);
        return movie;
    }

    static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens the editor with the intent given, starts its player as its GL surface would, waits for its mode. */
    static AAEditActivity editor(Intent intent) throws InterruptedException {
        AAEditActivity editor = start(AAEditActivity.class, intent);
        ((DZEffectsPlayerFragment) editor.getSupportFragmentManager().findFragmentById(R.id.video_preview))
                .onSurfaceCreated(null, null);
        if (intent.getIntExtra(AAEditActivity.KEY_PLAYER_MODE, 0) == 2) {
            idle(1000); // the GIF player has no audio track to report its setup
        } else {
            waitFor(() -> editor.getSupportFragmentManager().findFragmentById(R.id.primary_fragment_overlay) != null);
        }
        return editor;
    }

    /**
     * Lets the main looper's clock (which the players run on) go on, 50 ms a step, until done holds;
     * background work may take up to 30 s on a loaded machine.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        TestMediaStore.waitFor(done, 50);
    }

    static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** The intent of the home screen's record button. */
    public static Intent record() {
        return intent(AAVideoEditingActivity.class)
                .putExtra("xvalue", 160f).putExtra("yvalue", 240f).putExtra("parent_context", "main_screen")
                .putExtra("gif_mode", false).putExtra("key_show_library", false)
                .putExtra("is_slideshow", false).putExtra("save_selections", false);
    }

    private EditScreens() {
    }
}
