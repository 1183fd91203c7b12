/*
 * Picking a look over a movie with an effect the look does not take must first pause playback and
 * ask, and apply the look only after the positive answer. The test puts a one-clip movie with such
 * an effect into the application, then hosts the picker fragment in a plain activity. It finds a
 * bundled look not already selected and taps it. The picker's two callbacks append to one list, so
 * the order of pause and apply can be checked before and after the dialog's positive button.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.obnevex.multimedia.timeline.Clip;
import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.FlavourSelectionCallback;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.ThemeFilterFragmentPostProcessing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The editor's theme picker, in its own fragment: picking a look over a movie that holds effects
 * the look does not take asks first, and the look is applied only once the user agrees.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeFilterAdapterTest {

    /**
     * The movie is held by the application, so it is cleared after each test to keep it from
     * leaking into later tests.
     */
    @After
    public void dropTheMovie() {
        AADazzleApplication.setMovie(null);
    }

    @Test
    public void aLookOverEditsIsAppliedOnlyAfterTheUserAgrees() {
        Timeline movie = new Timeline();
        movie.insertSegment(new Clip("/sdcard/clip.mp4", 5000000), 0);
        movie.addFx(0, 1000000, false, 56, "effect"); // a sticker the catalog does not offer
        AADazzleApplication.setMovie(movie);

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // The container takes the id that the fragment transaction below adds the picker into.
        container.setId(R.id.theme_filter_layout);
        activity.setContentView(container);
        ThemeFilterFragmentPostProcessing picker = new ThemeFilterFragmentPostProcessing();
        // Both callbacks append here in call order, so the list records which happened first.
        final List<Object> picked = new ArrayList<>();
        picker.setmFlavourSelectionCallback(new FlavourSelectionCallback() {
            public void onSelectingFlavour(HashMap<String, Object> flavour) { picked.add(flavour.get("FLAVOUR_ID")); }
            public void onPlaybackPaused() { picked.add("paused"); }
            public void onRemoveFlavour() { }
        });
        picker.setmCustomVideoFlavourCallback(look -> picked.add(look.get("FILTER_VIDEO_EFFECT")));
        // commitNow builds the fragment's views at once, so the list can be looked up right after.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.theme_filter_layout, picker).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.them_filter_recyclerview);
        int theme = 0;
        HashMap<?, ?> item;
        // The pre-increment starts the search at child 1, skipping child 0. The loop passes over
        // looks marked on demand or already selected and stops on the first that is neither.
        do { // a look other than the one in use, bundled with the app
            item = (HashMap<?, ?>) list.getChildAt(++theme).findViewById(R.id.grid_image).getTag();
        } while (item.containsKey("RESOURCE_IS_ON_DEMAND") || Boolean.TRUE.equals(item.get("SELECTED")));

        list.getChildAt(theme).findViewById(R.id.grid_image).performClick();
        // Before the dialog is answered only the pause has happened; no look has been applied.
        assertEquals(List.of("paused"), picked);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets any work posted by the button's handler run before the final check.
        shadowOf(Looper.getMainLooper()).idle();
        // After the positive button the look's video effect is applied, after the pause.
        assertEquals(List.of("paused", item.get("FILTER_VIDEO_EFFECT")), picked);
    }
}
