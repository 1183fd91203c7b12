/*
 * Runs the slideshow picker end to end. Two test videos go into a TestMediaStore, the movie maker
 * service is bound through Robolectric, and an AASlideshowActivity is started with the home
 * screen's slideshow intent. The test waits for the library's gallery grid, clicks each item row
 * and waits until the service holds two processed media. It then checks that the done button
 * starts AAThemesActivity. Loading and processing finish asynchronously, so each wait polls
 * through TestMediaStore.waitFor.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.TestMediaStore;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AASlideshowActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AAThemesActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.Keys;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.FolderGroup;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.services.VZMovieMakerService;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryFragmentTest {

    /**
     * Returns the child DZLibraryVideoFragment of gallery type 0 once its adapter exists, or null
     * before then. The wait conditions call it afresh on each poll rather than keeping a result.
     */
    private static DZLibraryVideoFragment galleryPage(LibraryFragment library) {
        for (Fragment f : library.getChildFragmentManager().getFragments()) {
            if (f instanceof DZLibraryVideoFragment && ((DZLibraryVideoFragment) f).mGalleryType == 0
                    && ((DZLibraryVideoFragment) f).mGalleryAdapter != null) {
                return (DZLibraryVideoFragment) f;
            }
        }
        return null;
    }

    @Test
    public void slideshowPicksReachTheMovieMakerAndDoneGoesToThemes() throws Exception {
        TestMediaStore media = TestMediaStore.install();
        // The coach-mark preference is committed before the activity is built, so the screen
        // starts with it already set.
        GlitchStarUtils.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(Keys.coachMarkOverlayIdentifier, true).commit();
        for (int i = 0; i < 2; i++) {
            // Two clips, clip0.mp4 and clip1.mp4 under DCIM/Camera, each filled from the
            // skate_board raw resource and added with 2000 and 1000 + i.
            String path = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/clip" + i + ".mp4").getPath();
            media.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path,
                    RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.skate_board), 2000, 1000 + i);
            TestMediaStore.describeClip(path);
        }
        VZMovieMakerService service = Robolectric.setupService(VZMovieMakerService.class);
        // Binding to VZMovieMakerService hands back this instance's binder, so the activity and
        // the test share one service object.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), VZMovieMakerService.class),
                service.onBind(new Intent(RuntimeEnvironment.getApplication(), VZMovieMakerService.class)));

        // The intent the home screen's slideshow button sends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AASlideshowActivity.class);
        intent.putExtra("parent_context", "main_screen");
        intent.putExtra("key_show_recommended_tab", false);
        intent.putExtra("key_show_library", true);
        intent.putExtra("is_slideshow", true);
        intent.putExtra("outro_logo", false);
        intent.putExtra("save_selections", true);
        AASlideshowActivity activity = Robolectric.buildActivity(AASlideshowActivity.class, intent).setup().get();
        // Runs 200 ms of queued main-thread work from setup before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        LibraryFragment library = (LibraryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.slideshow_fragment_container);

        // The page is ready once it exists and its RecyclerView shows that page's gallery adapter,
        // not some other adapter.
        TestMediaStore.waitFor(() -> galleryPage(library) != null
                && galleryPage(library).mRecyclerView.getAdapter() == galleryPage(library).mGalleryAdapter);
        RecyclerView grid = galleryPage(library).mRecyclerView;
        for (int pos = 0; pos < grid.getAdapter().getItemCount(); pos++) {
            // Only ITEM rows are clicked; rows of other types are skipped.
            if (grid.getAdapter().getItemViewType(pos) == FolderGroup.FolderRowType.ITEM.ordinal()) {
                final int p = pos;
                // A row may not be bound yet, so the test waits for its view holder before
                // clicking it.
                TestMediaStore.waitFor(() -> grid.findViewHolderForAdapterPosition(p) != null);
                grid.findViewHolderForAdapterPosition(pos).itemView.performClick();
                // Idling after each click runs the main-thread work that the pick posts.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // Both picks must reach the service before done is pressed.
        TestMediaStore.waitFor(() -> service.getSlideshowInfo().getProcessedMedia().size() == 2);

        library.getView().findViewById(R.id.library_done).performClick();
        // The intent started by the done button must target AAThemesActivity.
        assertEquals(AAThemesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
