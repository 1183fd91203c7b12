/*
 * Checks that ThumbnailCache answers a marker from a JPEG already in the thumbnail folder, and
 * that it gives up on a clip it cannot decode. Both clips are empty files in the app's files
 * folder, placed on a Timeline. The cached JPEG's name is the hex hash of the second clip's path
 * plus the 500 ms offset inside that clip. The test polls getFrameAt while advancing the main
 * looper, then checks the frame's size and colour, the listener's reports and the thumbnail
 * folder. The second test checks that GlitchStarUtils names the same folder.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.thumbnail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import com.obnevex.cinema.decode.VideoFrameExtractor;
import com.obnevex.multimedia.timeline.Clip;
import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailCacheTest {

    /**
     * Creates an empty file and returns its path, so the clip has no decodable video.
     */
    private static String clip(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        file.createNewFile();
        return file.getPath();
    }

    /**
     * The GIF screen's expanded thumbnail strip over a movie of two clips (1 s and 2 s): the
     * marker at 1.5 s shows the second clip's frame at 0.5 s, which an earlier visit left in the
     * thumbnail folder. The marker at 0.5 s, whose clip has no decodable video, is given up
     * without a frame, and no thumbnail file is made for it.
     */
    @Test
    public void aMarkerShowsItsClipsFrameAtTheMatchingTimeFromTheThumbnailFolder() throws Exception {
        String first = clip("a.mp4");
        String second = clip("b.mp4");
        Timeline movie = new Timeline();
        // Durations are in microseconds, 1,000,000 for 1 s and 2,000,000 for 2 s, and the clips
        // are inserted at positions 0 and 1.
        movie.insertSegment(new Clip(first, 1000000), 0);
        movie.insertSegment(new Clip(second, 2000000), 1);
        File folder = new File(Environment.getExternalStorageDirectory(), ".thumbnailDirectory");
        folder.mkdirs();
        Bitmap green = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        // Name is hex(hashCode of path) + "_" + milliseconds inside the clip + ".jpg". The movie
        // time 1500 minus the first clip's 1000 gives the 500 in this name.
        try (FileOutputStream out = new FileOutputStream(new File(folder, Integer.toHexString(second.hashCode()) + "_500.jpg"))) {
            // Quality 100 keeps the colour close to pure green for the pixel check below.
            green.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }

        // A copy-on-write list because the listener may be called from another thread while the
        // test reads the list.
        final List<String> shown = new CopyOnWriteArrayList<>();
        ThumbnailCache strip = new ThumbnailCache(null, 1);
        ArrayList<FrameMarker> markers = new ArrayList<>();
        for (long time : new long[]{500, 1500}) {
            FrameMarker marker = new FrameMarker();
            marker.setTimestamp(time);
            // Each marker's index is its position in the list.
            marker.index = markers.size();
            markers.add(marker);
        }
        strip.loadMovie(movie, markers, true);
        strip.setFrameListener(new VideoFrameExtractor.FrameListener() {
            public void onFrameReceived(Bitmap frame, String pts, int index) { shown.add(pts + " at " + index); }
            public void onFrameGenerationError() { shown.add("error"); }
            public void releaseExtractor() { }
            public boolean checkForFrameVisibility(long pts) { return true; }
        });
        Bitmap frame = null;
        // Up to 3000 rounds of a 10 ms sleep plus 10 ms of main-looper time, so about 30 s at
        // most. The loop stops as soon as a frame comes back.
        for (int i = 0; i < 3000 && (frame = strip.getFrameAt(1500)) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // The request for the undecodable first clip is made, then given 200 ms to finish before
        // the checks.
        strip.getFrameAt(500);
        Thread.sleep(200);

        assertEquals(64, frame.getWidth());
        // (32, 18) is the centre of the 64x36 image, and the loose thresholds allow for JPEG loss.
        assertTrue(Color.green(frame.getPixel(32, 18)) > 200 && Color.red(frame.getPixel(32, 18)) < 50);
        assertFalse(shown.contains("error"));
        assertNull(strip.getFrameAt(500));
        // No thumbnail file was made for the first clip at its 500 ms offset.
        assertFalse(new File(folder, Integer.toHexString(first.hashCode()) + "_500.jpg").exists());
    }

    /** The utilities' thumbnail folder is the one the strip keeps its frames in. */
    @Test
    public void theThumbnailDirectoryIsTheFolderTheStripKeepsItsFramesIn() {
        assertEquals(new File(Environment.getExternalStorageDirectory(), ".thumbnailDirectory").getPath(), GlitchStarUtils.getThumbnailDirectory());
    }
}
