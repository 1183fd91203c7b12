package com.obnevex.multimedia.audioprocessing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChannelResamplerTest {

    /**
     * 22.05 kHz stereo PCM comes out at 44.1 kHz: twice the frames, the left tone kept sample for
     * sample with interpolated values between, the silent right channel left silent.
     */
    @Test
    public void stereoPcmIsResampledPerChannel() {
        int frames = 441;
        byte[] pcm = new byte[frames * 4];
        short[] left = new short[frames];
        for (int i = 0; i < frames; i++) {
            left[i] = (short) (10000 * Math.sin(2 * Math.PI * 1000 * i / 22050.0));
            pcm[4 * i] = (byte) left[i];
            pcm[4 * i + 1] = (byte) (left[i] >> 8);
        }

        byte[] out = ChannelResampler.resampleBytes(pcm, pcm.length, 16, 22050, 44100, false);

        assertEquals(pcm.length * 2, out.length);
        for (int i = 0; i < frames - 1; i++) {
            assertEquals(left[i], sample(out, 4 * (2 * i)));
            assertEquals((left[i] + left[i + 1]) / 2.0, sample(out, 4 * (2 * i + 1)), 1);
            assertEquals(0, sample(out, 4 * (2 * i) + 2));
        }
    }

    private static short sample(byte[] pcm, int offset) {
        return (short) ((pcm[offset] & 0xFF) | (pcm[offset + 1] << 8));
    }
}
