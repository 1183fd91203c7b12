package com.pribelio.slowmotion.glitchvideo.star.video.glitch.audiofilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.EffectCatalog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AudioFilterTest {
    private static final int RATE = 44100;
    private static final int BUFFERS = 48;

    /**
     * The chipmunk voice filter takes the player's 16-bit stereo buffers on its worker thread and
     * hands back as many bytes, an octave up: a 440 Hz tone comes out at 880 Hz.
     */
    @Test
    public void chipmunkFilterRaisesAToneAnOctave() throws Exception {
        float[] left = filter(101, BUFFERS, 12000);
        assertEquals(880, dominantFrequency(left, left.length / 2, 16384), 20);
    }

    /**
     * The echo filters as the player runs them: Echo plays a short tone again, at 0.4 of its level,
     * within its 0.2 s delay; Scary plays a 440 Hz tone lower by its pitch value, -28% of an octave
     * (362 Hz). Both keep the length.
     */
    @Test
    public void echoAndScaryFiltersMixTheirEchoIntoTheOutput() throws Exception {
        float[] echo = filter(106, 1, 12000);
        int at = 1024;
        while (at < echo.length && Math.abs(echo[at]) < 0.01f) {
            at++;
        }
        assertTrue(at < RATE / 5);
        float peak = 0;
        for (int i = at; i < at + 1024; i++) {
            peak = Math.max(peak, Math.abs(echo[i]));
        }
        assertEquals(0.4f * 12000 / 32768, peak, 0.02);

        float[] scary = filter(105, BUFFERS, 12000);
        assertEquals(440 * Math.pow(2, -0.28), dominantFrequency(scary, scary.length / 2, 16384), 20);
    }

    /**
     * Scary with a tone at 0.9 of full scale: the tone with its echo mixed in stays within full
     * scale, so no sample wraps round to the opposite sign (a jump of more than full scale) in the
     * 16-bit output.
     */
    @Test
    public void scaryKeepsALoudToneWithinFullScale() throws Exception {
        float[] left = filter(105, BUFFERS, 29491);
        for (int i = 1; i < left.length; i++) {
            assertTrue("wraps at " + i, Math.abs(left[i] - left[i - 1]) < 1f);
        }
    }

    /**
     * Scary at normal speed mixes the whole stereo buffer to mono: a tone on the left alone comes
     * out alike on both sides.
     */
    @Test
    public void scaryMixesTheWholeBufferToMono() throws Exception {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final CountDownLatch done = new CountDownLatch(4);
        AudioFilter filter = new AudioFilter(new AudioFilter.Listener() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onData(byte[] data, long timestamp, long inputTimestamp) {
                out.write(data, 0, data.length);
                done.countDown();
            }
        }, EffectCatalog.getFilterById(105));
        for (int b = 0; b < 4; b++) {
            short[] stereo = new short[2048];
            for (int i = 0; i < 1024; i++) {
                stereo[2 * i] = (short) (12000 * Math.sin(2 * Math.PI * 440 * (b * 1024 + i) / RATE));
            }
            filter.feedFrame(stereo, b * 23219L, null);
        }
        assertTrue(done.await(10, TimeUnit.SECONDS));
        filter.stop();

        byte[] pcm = out.toByteArray();
        double difference = 0, left = 0;
        for (int i = 0; i < pcm.length; i += 4) {
            short l = (short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8));
            short r = (short) ((pcm[i + 2] & 0xFF) | (pcm[i + 3] << 8));
            difference += (l - r) * (l - r);
            left += l * l;
        }
        assertTrue(Math.sqrt(difference / left) < 0.01); // left and right differ by under 1%
    }

    /**
     * A buffer of 1500 samples, more than the 2048-byte buffer holds and fewer than a full chunk,
     * still comes back, its samples first.
     */
    @Test
    public void aBufferOfOddLengthComesBack() throws Exception {
        final byte[][] got = new byte[1][];
        final CountDownLatch done = new CountDownLatch(1);
        AudioFilter filter = new AudioFilter(new AudioFilter.Listener() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onData(byte[] data, long timestamp, long inputTimestamp) {
                got[0] = data.clone();
                done.countDown();
            }
        }, EffectCatalog.getFilterById(100));
        short[] samples = new short[1500];
        Arrays.fill(samples, (short) 1000);
        filter.feedFrame(samples, 0, null);
        boolean came = done.await(5, TimeUnit.SECONDS);
        filter.stop();

        assertTrue(came);
        assertEquals(1000, (short) ((got[0][2998] & 0xFF) | (got[0][2999] << 8)), 1);
    }

    /**
     * Feeds the filter BUFFERS buffers of 1024 stereo frames, the first toneBuffers of them a
     * 440 Hz tone at the given level and the rest silence, and returns the left channel of what it
     * hands back, which must be as long.
     */
    private static float[] filter(int filterId, int toneBuffers, int level) throws Exception {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final CountDownLatch done = new CountDownLatch(BUFFERS);
        AudioFilter filter = new AudioFilter(new AudioFilter.Listener() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onData(byte[] data, long timestamp, long timestamp2) {
                out.write(data, 0, data.length);
                done.countDown();
            }
        }, EffectCatalog.getFilterById(filterId));

        for (int b = 0; b < BUFFERS; b++) {
            short[] stereo = new short[2048];
            for (int i = 0; b < toneBuffers && i < 1024; i++) {
                short s = (short) (level * Math.sin(2 * Math.PI * 440 * (b * 1024 + i) / RATE));
                stereo[2 * i] = s;
                stereo[2 * i + 1] = s;
            }
            filter.feedFrame(stereo, b * 23219L, null);
        }
        assertTrue(done.await(10, TimeUnit.SECONDS));
        filter.stop();

        byte[] pcm = out.toByteArray();
        assertEquals(BUFFERS * 4096, pcm.length);
        float[] left = new float[pcm.length / 4];
        for (int i = 0; i < left.length; i++) {
            left[i] = (short) ((pcm[4 * i] & 0xFF) | (pcm[4 * i + 1] << 8)) / 32768f;
        }
        return left;
    }

    private static int dominantFrequency(float[] x, int from, int length) {
        int best = 0;
        double bestPower = -1;
        for (int f = 100; f <= 2000; f += 2) {
            double re = 0, im = 0;
            for (int i = 0; i < length; i++) {
                double a = 2 * Math.PI * f * i / RATE;
                re += x[from + i] * Math.cos(a);
                im += x[from + i] * Math.sin(a);
            }
            if (re * re + im * im > bestPower) {
                bestPower = re * re + im * im;
                best = f;
            }
        }
        return best;
    }
}
