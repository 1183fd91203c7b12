package com.obnevex.multimedia.audioprocessing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioProcessorTest {

    private static final int RATE = 44100;

    /**
     * A voice filter hands each buffer over with no output buffer, as the filters do: a 440 Hz
     * tone comes back in place, in buffers of the same length, a fifth higher at ratio 1.5.
     */
    @Test
    public void pitchShiftMovesAToneByTheRatio() {
        AudioProcessor processor = new AudioProcessor();
        processor.setPitchRatio(1.5f);
        float[] buffer = new float[2048];
        float[] out = new float[RATE];
        for (int pos = 0; pos + buffer.length <= out.length; pos += buffer.length) {
            for (int i = 0; i < buffer.length; i++) {
                buffer[i] = (float) (0.5 * Math.sin(2 * Math.PI * 440 * (pos + i) / RATE));
            }
            assertEquals(0, processor.pitchShift(buffer, null, null, buffer.length));
            System.arraycopy(buffer, 0, out, pos, buffer.length);
        }
        assertEquals(660, dominantFrequency(out, RATE / 2, 16384), 20);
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
