/*
 * Builds one expanded "Camera" folder holding one expanded "Today" section of photos and shows it
 * in a three-column GalleryAdapter grid. It then taps cells and checks the selection kept as
 * static state on AADazzleApplication, along with the latest toast. That state outlives each test,
 * so showPhotoGrid clears it before building and clearTheAppWideSelection clears it again after
 * every test.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.display.ExpandableIndexer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.FolderGroup;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.MediaItem;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.MediaSection;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The media library grid as the library screen sets it up for picking clips to edit: eleven
 * photos in one section; the grid takes ten and refuses the eleventh with a toast.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryAdapterTest {

    /**
     * Selected media and the library count are static on AADazzleApplication, so without this
     * reset one test's picks would leak into the next.
     */
    @After
    public void clearTheAppWideSelection() {
        AADazzleApplication.clearSelectedMedias(true);
        AADazzleApplication.setLibraryCount(0);
    }

    @Test
    public void theEleventhClipIsRefused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView grid = showPhotoGrid(activity, 11, true);

        // Adapter position 0 is not a photo; photo i sits at position i + 1, so positions 1 to 11
        // are the eleven photos.
        for (int position = 1; position <= 11; position++) {
            // Scrolling first lays the row out; a row that is off screen has no view holder, and
            // the click below would throw.
            grid.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            grid.findViewHolderForAdapterPosition(position).itemView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Ten taps were accepted and the eleventh was refused, which also raised the
        // maximum-selection toast checked next.
        assertEquals(10, AADazzleApplication.getSelectedMedias().size());
        assertEquals(activity.getString(R.string.maximum_media_selection_alert), ShadowToast.getTextOfLatestToast());
        View eleventh = grid.findViewHolderForAdapterPosition(11).itemView;
        // The refused cell must not show the selection tick, so the grid and the app-wide list
        // agree.
        assertEquals(View.GONE, eleventh.findViewById(R.id.selection_tick).getVisibility());
    }

    @Test
    public void aClipPickedAgainInSingleSelectStaysPicked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView grid = showPhotoGrid(activity, 3, false);

        // Three taps on one cell in single-select mode: select, deselect, select again.
        for (int tap = 0; tap < 3; tap++) { // pick, unpick, pick again
            grid.findViewHolderForAdapterPosition(1).itemView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After the third tap exactly one entry remains, it is photo0 at position 1, and the
        // library count is 1, so the repeat pick is counted once.
        assertEquals(1, AADazzleApplication.getSelectedMedias().size());
        assertEquals("/sdcard/DCIM/photo0.jpg", AADazzleApplication.getSelectedMedias().get(0));
        assertEquals(1, AADazzleApplication.getLibraryCount());
    }

    /**
     * Clears the app-wide selection, then shows a grid of {@code photoCount} photos in one expanded
     * "Today" section of an expanded "Camera" folder as the activity's content.
     */
    private RecyclerView showPhotoGrid(Activity activity, int photoCount, boolean multiSelect) {
        clearTheAppWideSelection();
        ArrayList<MediaItem> items = new ArrayList<>();
        for (int i = 0; i < photoCount; i++) {
            items.add(new MediaItem("/sdcard/DCIM/photo" + i + ".jpg", MediaItem.MediaType.IMAGE, i, 0, i, false));
        }
        MediaSection section = new MediaSection();
        section.setTitle("Today");
        section.setItems(items);
        section.setExpandState(FolderGroup.ExpandState.EXPANDED);
        FolderGroup folder = new FolderGroup();
        folder.title = "Camera";
        folder.sections.add(section);
        folder.setExpandState(FolderGroup.ExpandState.EXPANDED);
        ArrayList<FolderGroup> folders = new ArrayList<>();
        folders.add(folder);

        // The listener does nothing, so the picks the test reads come only from the app-wide
        // state.
        GalleryAdapter adapter = new GalleryAdapter(activity, "main_screen", new Listener(), false, false,
                ExpandableIndexer.ItemType.TYPE_CONTENT, folders, null);
        // The first test turns multi-select on to reach the ten-item cap; the second keeps it off.
        adapter.setMultiSelect(multiSelect);
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, 3));
        grid.setAdapter(adapter);
        activity.setContentView(grid);
        shadowOf(Looper.getMainLooper()).idle();
        return grid;
    }

    /**
     * Every callback is empty, so the assertions can only observe AADazzleApplication and the
     * toast.
     */
    private static class Listener implements GalleryAdapter.SelectionListener {
        public void onSelectingMedia(String fileName, String checkDuration, String pos, MediaItem.MediaType type, ImageView thumbnail, Bitmap thumbBitmap) { }
        public void onSingleClick(int position) { }
        public void onSelectingMediaWithMediaType(boolean isExtraDuration, MediaItem mediaItem) { }
        public void onDeselectingMedia(MediaItem mediaItem, String fileName, MediaItem.MediaType type) { }
        public void updateMediaCount() { }
        public void onSelectingDeselectingMedia() { }
        public void showTrialPopup() { }
    }
}
