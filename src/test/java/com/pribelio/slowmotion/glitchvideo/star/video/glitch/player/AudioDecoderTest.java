package com.pribelio.slowmotion.glitchvideo.star.video.glitch.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioDecoderTest {

    /**
     * A clip's 22.05 kHz mono track reaches the mixer as 44.1 kHz stereo in 4096-byte frames, 23219
     * us apart: twice the samples, both channels alike, the tone's pitch kept.
     */
    @Test
    public void monoTrackIsResampledToStereoFrames() throws Exception {
        int samples = 11025;
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            short s = (short) (12000 * Math.sin(2 * Math.PI * 441 * i / 22050.0));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/sdcard/voice.mp4"),
                MediaFormat.createAudioFormat("audio/raw", 22050, 1), pcm);

        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final List<Long> times = new ArrayList<>();
        AudioDecoder decoder = new AudioDecoder(new SegmentAudioExtractor.ExtractorListener() {
            @Override
            public void onSample(byte[] data, int offset, int length, long presentationTimeUs, int flags) {
                assertEquals(4096, length);
                out.write(data, offset, length);
                times.add(presentationTimeUs);
            }

            @Override
            public void onSegmentEnd() {
            }

            @Override
            public void onFormatChanged(MediaFormat newFormat) {
            }

            @Override
            public void onEndOfStream() {
            }

            @Override
            public void onOutputBuffer(int index) {
            }
        }, 0);
        decoder.open(new File("/sdcard/voice.mp4"));
        for (int i = 0; i < 500 && !decoder.extract(); i++) ;
        decoder.stop();

        byte[] stereo = out.toByteArray();
        assertTrue(stereo.length > samples * 4 * 9 / 10);
        assertEquals(23219, times.get(1) - times.get(0));
        int crossings = 0;
        for (int i = 4; i + 3 < stereo.length; i += 4) {
            short left = (short) ((stereo[i] & 0xFF) | (stereo[i + 1] << 8));
            short right = (short) ((stereo[i + 2] & 0xFF) | (stereo[i + 3] << 8));
            assertEquals(left, right);
            short prev = (short) ((stereo[i - 4] & 0xFF) | (stereo[i - 3] << 8));
            if (prev < 0 && left >= 0) crossings++;
        }
        // 441 Hz over the frames received: one upward crossing per cycle.
        assertEquals(441.0 * stereo.length / 4 / 44100, crossings, 2);
    }
}
