package com.pribelio.slowmotion.glitchvideo.star.video.glitch.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;

import com.obnevex.multimedia.timeline.Clip;
import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The MP4 export as the saving screen runs it: MovieGenerator on its own thread, reporting to the
 * screen. The shadow codecs hand no timed frames over, so what is checked is the export's own
 * bookkeeping: how it ends, with which file, and what the screen is told.
 */
@RunWith(RobolectricTestRunner.class)
public class MovieGeneratorTest {
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        AADazzleApplication.setmActiveFlavourInfo(GlitchStarUtils.getDefaultFlavour());
        // a device's AAC encoder takes the 16 KB input buffers the export asks for
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(16384, 16384, (in, out) -> out.put(in)));
    }

    private Timeline movie(boolean withVideo) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        file.createNewFile();
        String path = file.getPath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, withVideo ? "yes" : "no");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, "2000000");
        if (withVideo) {
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createVideoFormat("video/avc", 640, 360), new byte[30000]);
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createAudioFormat("audio/raw", 44100, 2), new byte[44100 * 4]);
        Timeline movie = new Timeline();
        movie.insertSegment(new Clip(path, 1000000), 0);
        return movie;
    }

    /**
     * Runs like AASavingVideoActivity.saveAsVideo, with the watermark of an unpaid user, until the
     * screen hears the end.
     */
    private void export(Timeline movie, final String out) throws Exception {
        final MovieGenerator generator = new MovieGenerator(movie, new MovieGenerator.MovieGenerationListener() {
            @Override
            public void onProgress(int progress) {
                events.add("progress " + progress);
            }

            @Override
            public void onMovieGenerationFailed(String reason, boolean needsToast) {
                events.add("failed " + reason);
            }

            @Override
            public void onMovieGenerationComplete(String path, Uri uri) {
                events.add("complete " + path + " " + uri);
            }
        });
        new Thread(() -> generator.startGeneration(out, true)).start();
        for (int i = 0; i < 2000 && !(events.toString().contains("complete") || events.toString().contains("failed")); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * The saved file is the one the screen named; with no answer from the media scanner the screen
     * still gets it, with its file Uri, after progress 100.
     */
    @Test
    public void anExportEndsWithTheFileTheScreenNamed() throws Exception {
        String out = new File(RuntimeEnvironment.getApplication().getFilesDir(), "glitchstar_Video_1").getPath();
        export(movie(true), out);

        assertEquals("complete " + out + " " + Uri.fromFile(new File(out)), events.get(events.size() - 1));
        assertEquals("progress 100", events.get(events.size() - 2));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(out));
        assertTrue(new File(out).exists());
    }

    /**
     * A clip whose video can't be decoded fails the save, and the screen hears why first.
     */
    @Test
    public void aClipWithoutVideoFailsTheExport() throws Exception {
        export(movie(false), new File(RuntimeEnvironment.getApplication().getFilesDir(), "glitchstar_Video_2").getPath());

        assertEquals("failed Video extractor failed", events.get(0));
    }
}
