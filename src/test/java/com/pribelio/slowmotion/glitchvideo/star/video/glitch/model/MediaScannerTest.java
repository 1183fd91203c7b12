/*
 * Checks that the MediaScanner video query lists only the videos made through
 * GlitchStarUtils.newVideoFile, newest taken first, and that GlitchStarUtils.getVideoUri finds a
 * saved path's MediaStore row. Each test installs FakeMediaStore, writes rows through the video
 * helper, then queries with the application context.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.model;

import static org.junit.Assert.assertEquals;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.FakeMediaStore;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/**
 * "My videos" (DZMyVideosFragment) lists the videos the app saved, found through the MediaStore
 * rows of the files it wrote; sharing one looks its content URI up the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaScannerTest {

    /**
     * Creates the empty file and any missing parent folders, then inserts one Video row whose DATA
     * is that path, with DATE_TAKEN and DATE_ADDED both set to taken and a 4000 ms DURATION;
     * returns the URI the resolver hands back, whose id the sharing check compares.
     */
    private static Uri video(File file, long taken) throws Exception {
        file.getParentFile().mkdirs();
        file.createNewFile();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, file.getPath());
        row.put(MediaStore.Video.Media.DATE_TAKEN, taken);
        row.put(MediaStore.Video.Media.DATE_ADDED, taken);
        row.put(MediaStore.Video.Media.DURATION, 4000);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
    }

    @Test
    public void savedVideosAreListedAndFoundForSharing() throws Exception {
        // Installed before the first insert, so every row below goes into the fake store.
        FakeMediaStore.install();
        Context context = RuntimeEnvironment.getApplication();
        File first = GlitchStarUtils.newVideoFile(context);
        Uri firstRow = video(first, 1000);
        File second = GlitchStarUtils.newVideoFile(context);
        video(second, 2000);
        // Has the newest date (3000), so it would be listed first if the query kept it; the size
        // of 2 below shows that a DCIM file beside the app's folder is left out.
        video(new File(GlitchStarUtils.getGlitchstarDir().getParentFile(), "DCIM/other.mp4"), 3000);

        ArrayList<MediaItem> mine = new MediaScanner().queryVideosAndImages(context, 0);

        assertEquals(2, mine.size());
        // Newest taken first: second (2000) comes before first (1000), and getName holds the full
        // file path.
        assertEquals(second.getPath(), mine.get(0).getName());
        assertEquals(first.getPath(), mine.get(1).getName());
        // Compares row ids, not whole URIs, so the same row reached through a differently built
        // URI still matches.
        assertEquals(ContentUris.parseId(firstRow), ContentUris.parseId(GlitchStarUtils.getVideoUri(context, first.getPath())));
    }

    @Test
    public void aSavedVideoWithoutATakenDateIsListed() throws Exception {
        FakeMediaStore.install();
        Context context = RuntimeEnvironment.getApplication();
        File saved = GlitchStarUtils.newVideoFile(context);
        // A taken date of 0 also sets DATE_ADDED to 0, and the video is still listed.
        video(saved, 0);

        ArrayList<MediaItem> mine = new MediaScanner().queryVideosAndImages(context, 0);

        assertEquals(1, mine.size());
        assertEquals(saved.getPath(), mine.get(0).getName());
    }
}
