/*
 * Feeds AudioFilterThread four stereo blocks with a tone on the left channel only and checks that
 * the output's left and right channels are alike. The thread uses filter 105 with its params from
 * EffectCatalog. The callback appends each output block and counts down a latch, so the test waits
 * for four outputs before it stops the thread and compares channels.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.audio;

import static org.junit.Assert.assertTrue;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.EffectCatalog;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioFilterThreadTest {

    /**
     * Scary at normal speed mixes the whole stereo buffer to mono: a tone on the left alone comes
     * out alike on both sides.
     */
    @Test
    public void scaryMixesTheWholeBufferToMono() throws Exception {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // One count per enqueued block; await returns false if fewer than four outputs arrive
        // within 10 s.
        final CountDownLatch done = new CountDownLatch(4);
        AudioFilterThread filter = new AudioFilterThread(105, false, new FilterProcessor.Callback() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onData(byte[] data, long startTime, long endTime) {
                out.write(data, 0, data.length);
                done.countDown();
            }
        });
        filter.setParams(EffectCatalog.getFilterById(105));
        filter.start();
        for (int b = 0; b < 4; b++) {
            short[] stereo = new short[2048];
            for (int i = 0; i < 1024; i++) {
                // Interleaved L,R frames: only even indexes get a 440 Hz tone of amplitude 12000
                // at 44.1 kHz, and every right sample stays 0; the index b * 1024 + i keeps the
                // phase continuous across blocks.
                stereo[2 * i] = (short) (12000 * Math.sin(2 * Math.PI * 440 * (b * 1024 + i) / 44100));
            }
            // Start times step by 1024 frames / 44100 Hz ≈ 23.219 ms, written in microseconds.
            filter.enqueue(stereo, b * 23219L, null);
        }
        assertTrue(done.await(10, TimeUnit.SECONDS));
        filter.stopThread();

        byte[] pcm = out.toByteArray();
        double difference = 0, left = 0;
        for (int i = 0; i < pcm.length; i += 4) {
            // Decodes little-endian 16-bit samples, two per 4-byte frame; the low byte is masked
            // so its sign bit doesn't spread into the high byte.
            short l = (short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8));
            short r = (short) ((pcm[i + 2] & 0xFF) | (pcm[i + 3] << 8));
            difference += (l - r) * (l - r);
            left += l * l;
        }
        // The RMS of L - R relative to the left signal; since the input's right was silent, output
        // left unmixed would give a ratio near 1.
        assertTrue(Math.sqrt(difference / left) < 0.01); // left and right differ by under 1%
    }
}
