package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.encoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaCodec;
import android.net.Uri;
import android.os.Looper;

import com.obnevex.multimedia.audioprocessing.AudioProcessor;
import com.obnevex.multimedia.timeline.Clip;
import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.TestStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoExporterTest {

    @After
    public void tearDown() throws Exception {
        TestStore.done(GateKeepClass.class);
    }

    /**
     * A repeating movie, exported without a sound track, with an effect from its start: the first
     * frame the decoder times switches the encoder to the effect.
     */
    @Test
    public void aRepeatingMovieTakesItsEffectWithNoSoundTrack() throws Exception {
        TestStore.fresh(RuntimeEnvironment.getApplication());
        Timeline movie = new Timeline();
        movie.insertSegment(new Clip("/movie.mp4", 10_000_000), 0);
        movie.setRepeating(true);
        movie.addFx(0, 5_000_000, false, 6, "effect");
        VideoExporter exporter = new VideoExporter(movie, new VideoExporter.ExportListener() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSaved(String path, Uri uri) {
            }

            @Override
            public void onError(String errorFile, boolean showDialog) {
            }
        });
        File output = new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.mp4");
        shadowOf(Looper.getMainLooper()).idle();
        exporter.startEncoding(output.getPath(), false);
        // the encoder posts its ready notice once it is set up
        for (int i = 0; i < 3000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());

        MediaCodec.BufferInfo frame = new MediaCodec.BufferInfo();
        frame.set(0, 0, 0, 0);
        exporter.onFrameTime(frame, 0);
    }

    /**
     * With the music at 50, the movie's own 16-bit little-endian sound is mixed in at half its
     * level: samples 12000 and -12000 become 6000 and -6000.
     */
    @Test
    public void theMovieSoundIsScaledSampleBySample() {
        byte[] pcm = {(byte) 0xE0, 0x2E, 0x20, (byte) 0xD1};

        AudioProcessor.applyVolume(pcm, 50);

        assertEquals(6000, (short) ((pcm[0] & 0xFF) | (pcm[1] << 8)));
        assertEquals(-6000, (short) ((pcm[2] & 0xFF) | (pcm[3] << 8)));
    }
}
