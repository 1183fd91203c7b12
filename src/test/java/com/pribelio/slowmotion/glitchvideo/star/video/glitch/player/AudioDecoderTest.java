package com.pribelio.slowmotion.glitchvideo.star.video.glitch.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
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
        decode("/sdcard/voice.mp4", (data, offset, length, presentationTimeUs) -> {
            assertEquals(4096, length);
            out.write(data, offset, length);
            times.add(presentationTimeUs);
        });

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

    /**
     * A 44.1 kHz stereo track whose decoder first hands back half a frame, then whole 4096-byte
     * frames (as an AAC decoder does after its priming output): the mixer gets the samples in
     * their order, the half frame first.
     */
    @Test
    public void stereoSamplesKeepTheirOrderAfterAShortFirstBuffer() throws Exception {
        int samples = 44100 / 2;
        byte[] pcm = new byte[samples * 4];
        for (int i = 0; i < samples; i++) {
            short s = (short) i;
            for (int c = 0; c < 2; c++) {
                pcm[4 * i + 2 * c] = (byte) s;
                pcm[4 * i + 2 * c + 1] = (byte) (s >> 8);
            }
        }
        final byte[][] held = {null};
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(4096, 4096,
                (ByteBuffer in, ByteBuffer out) -> {
                    byte[] data = new byte[in.remaining()];
                    in.get(data);
                    if (held[0] == null) {
                        // the first output is half a frame; the rest comes out with the next one
                        out.put(data, 0, data.length / 2);
                        held[0] = Arrays.copyOfRange(data, data.length / 2, data.length);
                        return;
                    }
                    byte[] joined = new byte[held[0].length + data.length];
                    System.arraycopy(held[0], 0, joined, 0, held[0].length);
                    System.arraycopy(data, 0, joined, held[0].length, data.length);
                    int n = Math.min(joined.length, 4096);
                    out.put(joined, 0, n);
                    held[0] = Arrays.copyOfRange(joined, n, joined.length);
                }));
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/sdcard/song.m4a"),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2), pcm);

        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        decode("/sdcard/song.m4a", (data, offset, length, presentationTimeUs) -> out.write(data, offset, length));

        byte[] stereo = out.toByteArray();
        assertTrue(stereo.length > samples * 4 * 9 / 10);
        for (int i = 0; i + 3 < stereo.length; i += 4) {
            short left = (short) ((stereo[i] & 0xFF) | (stereo[i + 1] << 8));
            assertEquals("sample " + i / 4, (short) (i / 4), left);
        }
    }

    /** What a test does with each frame the decoder hands to the mixer. */
    private interface SampleSink {
        void onSample(byte[] data, int offset, int length, long presentationTimeUs);
    }

    /** Decodes the file at path to its end (at most 500 extract calls), handing each frame to sink. */
    private static void decode(String path, final SampleSink sink) throws Exception {
        AudioDecoder decoder = new AudioDecoder(new SegmentAudioExtractor.ExtractorListener() {
            @Override
            public void onSample(byte[] data, int offset, int length, long presentationTimeUs, int flags) {
                sink.onSample(data, offset, length, presentationTimeUs);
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
        decoder.open(new File(path));
        for (int i = 0; i < 500 && !decoder.extract(); i++) ;
        decoder.stop();
    }
}
