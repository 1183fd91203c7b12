/*
 * Puts image and video rows into a FakeMediaStore, runs FolderListLoader and checks the folder
 * groups it builds. The first test expects the Camera and Download folders in that order, with
 * Camera split into a today section and an older section, items newest first and per-section image
 * and video counts. The second shows that a folder holding a .nomedia file is skipped. Each test
 * creates its folders on disk first, because the loader drops folders that do not exist.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.media.loader;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.FakeMediaStore;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.TestMediaStore;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.MediaGroup;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.MediaItem;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/**
 * The media picker's folder view (DZLibraryVideoFragment with FolderListLoader): MediaStore photos
 * and videos grouped by folder, each folder split into date sections, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderListLoaderTest {

    /**
     * Seconds in a day, 86400, since DATE_ADDED is stored in seconds.
     */
    private static final long DAY = 24 * 60 * 60;

    /**
     * Inserts one row into the given table; photos pass 0 as duration.
     */
    private static void row(Uri table, String path, long added, long duration) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, path);
        row.put(MediaStore.MediaColumns.DATE_ADDED, added);
        row.put(MediaStore.Video.Media.DURATION, duration);
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, row);
    }

    @Test
    public void photosAndVideosAreGroupedByFolderIntoDateSections() throws Exception {
        FakeMediaStore.install();
        // the loader drops folders that are not on the disk, so the picked folders exist
        String sdcard = Environment.getExternalStorageDirectory().getPath();
        new File(sdcard, "DCIM/Camera").mkdirs();
        new File(sdcard, "Download").mkdirs();
        // Milliseconds become seconds to match DATE_ADDED.
        long now = System.currentTimeMillis() / 1000;
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI, videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        row(images, sdcard + "/DCIM/Camera/a.jpg", now, 0);
        row(videos, sdcard + "/DCIM/Camera/clip.mp4", now - 60, 125400);
        // 400 days old, so the photo falls out of the today section into a second section.
        row(images, sdcard + "/DCIM/Camera/old.png", now - 400 * DAY, 0);
        row(images, sdcard + "/Download/b.jpeg", now - 120, 0);
        // anim.gif lies in Download, which exists, so it is the file format alone that is being
        // tested here.
        row(images, sdcard + "/Download/anim.gif", now, 0);       // not a picked format
        row(videos, sdcard + "/Movies/broken.mp4", now, 0);      // no duration

        FolderListLoader loader = new FolderListLoader();
        final boolean[] done = new boolean[1];
        loader.start(GlitchStarUtils.MediaType.ALL, () -> done[0] = true);
        TestMediaStore.waitFor(() -> done[0]);

        // Movies is never created on disk, so broken.mp4 adds no third folder.
        assertEquals(2, loader.getCount());
        MediaGroup camera = loader.getItem(0), download = loader.getItem(1);
        // The folder's name is read through getDuration.
        assertEquals("Camera", camera.getDuration());
        assertEquals("Download", download.getDuration());

        // getParent returns the folder's date sections.
        SectionGrouper sections = camera.getParent();
        assertEquals(2, sections.getSectionCount());
        assertEquals(RuntimeEnvironment.getApplication().getString(com.pribelio.slowmotion.glitchvideo.star.video.glitch.R.string.today),
                sections.getSectionKey(0));
        ArrayList<MediaItem> today = sections.getFilesInSection(0);
        // a.jpg, added now, comes before clip.mp4, added a minute earlier.
        assertEquals(sdcard + "/DCIM/Camera/a.jpg", today.get(0).getName());
        assertEquals(sdcard + "/DCIM/Camera/clip.mp4", today.get(1).getName());
        // 125400 ms is 125 s, shown as 02:05 with the leftover 400 ms dropped.
        assertEquals("02:05", today.get(1).getDurationText());
        assertEquals(1, sections.getImageCount(0));
        // The today section holds one image and one video.
        assertEquals(1, sections.getVideoCount(0));
        assertEquals(sdcard + "/DCIM/Camera/old.png", sections.getFilesInSection(1).get(0).getName());
    }

    @Test
    public void aFolderMarkedNoMediaIsLeftOut() throws Exception {
        FakeMediaStore.install();
        String sdcard = Environment.getExternalStorageDirectory().getPath();
        new File(sdcard, "DCIM/Camera").mkdirs();
        new File(sdcard, "Private").mkdirs();
        // A .nomedia file inside Private marks that folder to be skipped.
        new File(sdcard, "Private/.nomedia").createNewFile();
        long now = System.currentTimeMillis() / 1000;
        row(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, sdcard + "/DCIM/Camera/a.jpg", now, 0);
        row(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, sdcard + "/Private/b.jpg", now, 0);

        FolderListLoader loader = new FolderListLoader();
        final boolean[] done = new boolean[1];
        loader.start(GlitchStarUtils.MediaType.ALL, () -> done[0] = true);
        TestMediaStore.waitFor(() -> done[0]);

        // Only Camera remains, although Private exists on disk and has a row.
        assertEquals(1, loader.getCount());
        assertEquals("Camera", loader.getItem(0).getDuration());
    }
}
