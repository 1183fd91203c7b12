/*
 * Saves a one-clip timeline as a GIF through GifExporter, backed by Robolectric's media shadows,
 * and checks the failure path. The listener must get onGIFExporterFailed with the target path and
 * no completion, no file may be left at that path, and the path must never reach the media
 * scanner. The result arrives through callbacks, so a latch that either outcome counts down makes
 * the test wait up to ten seconds.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.obnevex.multimedia.timeline.Clip;
import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GifExporterTest {

    /**
     * Saving as GIF the way the saving screen does (a new numbered .gif file): when no frame of the
     * movie can be read back (the shadow decoder renders none), the save fails with that path, the
     * partial file is removed and nothing is handed to the media scanner.
     */
    @Test
    public void aGifWithoutFramesFailsAndLeavesNoFile() throws Exception {
        // An empty clip file is registered with the shadow retriever (rotation 0) and the shadow
        // extractor (one 640x360 AVC track of 2048 zero bytes), so the exporter can open it.
        File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        clip.createNewFile();
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip.getPath()), MediaFormat.createVideoFormat("video/avc", 640, 360), new byte[2048]);
        Timeline movie = new Timeline();
        movie.insertSegment(new Clip(clip.getPath(), 300000), 0);

        // Single-element arrays let the anonymous listener store results that the test reads once
        // the latch opens.
        final String[] failed = new String[1];
        final boolean[] completed = new boolean[1];
        final CountDownLatch done = new CountDownLatch(1);
        // The target is a new numbered .gif file from newGifFile, the same path the failure
        // callback must report.
        String path = GlitchStarUtils.newGifFile(RuntimeEnvironment.getApplication()).getAbsolutePath();
        new GifExporter(movie, new GifExporter.GifExporterListener() {
            @Override
            public void onGIFExporterComplete(String path, Uri uri) {
                completed[0] = true;
                done.countDown();
            }

            @Override
            public void onGIFExporterFailed(String path) {
                failed[0] = path;
                done.countDown();
            }

            @Override
            public void onGIFExporterProgress(long progress) {
            }
        }, true, 1.0f).export(path);

        // await returns false on timeout, which fails the test if neither callback ran.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(path, failed[0]);
        assertFalse(completed[0]);
        assertFalse(new File(path).exists());
        // The media scanner shadow keeps every path handed to it, so a failed save must not appear
        // there.
        assertFalse(ShadowMediaScannerConnection.getSavedPaths().contains(path));
    }
}
