/*
 * Configures an AudioProcessor for pitch shifting by filter id and playback mode, and can add an
 * echo from a circular delay buffer. configure must run before process so the processor and echo
 * fields are set; AudioFilterThread calls it whenever a frame's filter id or mode changes. With
 * echo on, each block is written, scaled by gain, into the delay buffer at inputPos, and once the
 * buffer has wrapped, output is produced from the block together with delayed samples at
 * outputPos.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.audio;

import com.obnevex.multimedia.audioprocessing.AudioProcessor;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.util.HashMap;

class PitchEffect {
    private final AudioProcessor processor;
    private boolean highQuality;
    private float gain;
    private boolean stereo;
    private boolean echoEnabled;
    private int outputPos, inputPos;
    private float[] delayBuffer;
    private int bufferLength;
    private final float[] tempBuffer;
    private boolean bufferFilled;
    private float delaySeconds;
    private int previousFilterId;
    private static final String TAG = "PitchEffect";

    PitchEffect() {
        tempBuffer = new float[4096];
        processor = new AudioProcessor();
    }

    void process(float[] out, int filterId, int size, float[] inRight) {
        // A new filter id discards the delay buffer, so the echo restarts empty with that filter's
        // delay.
        if(previousFilterId != filterId)
            delayBuffer = null;

        if(echoEnabled) {
            if (delayBuffer == null) {
                // Rounded down to a whole number of blocks so both positions wrap exactly at the
                // end; e.g. 0.1 s gives 4410, and with 2048-sample blocks 4410 - 314 = 4096. A
                // delay shorter than one block becomes one block.
                bufferLength = (int) Math.floor(delaySeconds * 44100.0F);
                int remainder = bufferLength % size;
                if(remainder > 0)
                    bufferLength -= remainder;
                if(bufferLength < size)  // Buffer is extremely small
                    bufferLength = size;
                delayBuffer = new float[bufferLength];
                outputPos = 0;
                inputPos = 0;
                bufferFilled = false;
            }

            // After the first wrap, a copy of the block goes through pitchShiftWithOffsets with
            // the delay samples at inputPos, and the result, scaled by gain, overwrites those
            // samples.
            if (bufferFilled) {
                processor.ignoreFlag(true);
                processor.setStereoMode(false);
                processor.setHighQuality(false);
                System.arraycopy(out, 0, tempBuffer, 0, size);
                processor.pitchShiftWithOffsets(tempBuffer, 0, delayBuffer, inputPos, null, size);
                copyScaled(gain, size, tempBuffer, delayBuffer, 0, inputPos);
            } else {
                // Until the buffer first wraps, it only collects the scaled input.
                copyScaled(gain, size, out, delayBuffer, 0, inputPos);
            }

            inputPos += size;
            if (inputPos >= bufferLength) {
                inputPos = 0;
                bufferFilled = true;
            }
        }

        // Once filled, outputPos sits one block past inputPos, so the block passed here was
        // written bufferLength/size - 1 calls earlier; with 4096 and 2048 that is the previous
        // block. Without echo, or before filling, plain pitchShift is used.
        if(bufferFilled && echoEnabled) {
            processor.ignoreFlag(true);
            processor.setStereoMode(stereo);
            processor.setHighQuality(highQuality);
            processor.pitchShiftWithOffsets(out, 0, delayBuffer, outputPos, inRight, size);
            outputPos += size;
            if (outputPos >= bufferLength) {
                outputPos = 0;
            }
        }
        else {
            processor.pitchShift(out, null, inRight, size);
        }

        previousFilterId = filterId;
    }

    private void copyScaled(float gain, int size, float[] in, float[] out, int inPos, int outPos) {
        // Copies size samples from in, starting at inPos, to out, starting at outPos, multiplying
        // each by gain; past either array's end it stops and leaves the rest unwritten.
        int i = inPos;
        int o = outPos;
        while (i < size+inPos) {
            try {
                out[o] =  in[i] * gain;
                o++;
                i++;
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                break;
            }
        }
    }

    private void applyFilter(HashMap<String, Object> filterParams) {
        // Every filter needs FILTER_ID and PITCH_VALUE; filters 101, 102, 105 and 106 also read
        // ECHO, and 102, 105 and 106 read APPLY_PITCH, and a missing key fails when unboxed.
        int filterId = (int) filterParams.get("FILTER_ID");
        int pitchPercentage = (int) filterParams.get("PITCH_VALUE");
        float pitch = GlitchStarUtils.percentToPitchRatio(pitchPercentage);
        switch (filterId) {
            case 100:
                processor.ignoreFlag(false);
                processor.setPitchRatio(0.0F);
                processor.setHighQuality(false);
                processor.setStereoMode(false);
                highQuality = false;
                stereo=false;
                echoEnabled = false;
                break;
            // Filters 101 and 102 leave gain and delaySeconds untouched, so with echo on they use
            // values left by an earlier 105 or 106, or zero.
            case 101:
                processor.ignoreFlag(false);
                processor.setPitchRatio(pitch);
                processor.setHighQuality(false);
                processor.setStereoMode(true);
                stereo = true;
                echoEnabled = (boolean) filterParams.get("ECHO");
                break;
            case 102:
                processor.ignoreFlag(false);
                processor.setPitchRatio(pitch);
                processor.setHighQuality(false);
                processor.setStereoMode((boolean) filterParams.get("APPLY_PITCH"));
                stereo = true;
                echoEnabled = (boolean) filterParams.get("ECHO");
                break;
            case 104:
                // Filter 104 changes only formant correction, so every other setting stays from
                // the previous configure.
                processor.setFormantCorrection(false);
                break;
            case 105:
                processor.ignoreFlag(false);
                processor.setPitchRatio(pitch);
                processor.setHighQuality(false);
                processor.setStereoMode((boolean) filterParams.get("APPLY_PITCH"));
                // The highQuality field takes effect only in the echo output pass of process,
                // which passes it to setHighQuality.
                highQuality = true;
                gain = 0.5F;
                delaySeconds = 0.1F;
                stereo = true;
                echoEnabled = (boolean) filterParams.get("ECHO");
                break;
            case 106:
                processor.ignoreFlag(true);
                processor.setPitchRatio(pitch);
                processor.setHighQuality(false);
                processor.setStereoMode((boolean) filterParams.get("APPLY_PITCH"));
                highQuality = false;
                delaySeconds = 0.2F;
                gain = 0.4F;
                stereo = false;
                echoEnabled = (boolean) filterParams.get("ECHO");
                break;
            default:
                processor.ignoreFlag(false);
                processor.setPitchRatio(0.0F);
                processor.setHighQuality(false);
                processor.setStereoMode(false);
                highQuality = false;
                stereo=false;
                echoEnabled = false;
                break;
        }
    }

    void configure(HashMap<String, Object> filterParams, int mode) {
        int pitchPercentage = (int) filterParams.get("PITCH_VALUE");
        float pitch = GlitchStarUtils.percentToPitchRatio(pitchPercentage);
        applyFilter(filterParams);
        // The mode overrides the ratio set by applyFilter: mode 50 doubles it and mode 49 halves
        // it, treating zero as 1, so 0 in mode 50 gives 2.0. Other modes set the plain ratio,
        // which also replaces the 0 set for filter 100 and unknown ids.
        switch (mode) {
            case 50:
                processor.setPitchRatio(2.0f * ((pitch==0)?1:(pitch)));
                stereo = true;
                processor.setStereoMode(true);
                break;

            case 49:
                processor.setPitchRatio(0.5f * ((pitch==0)?1:(pitch)));
                processor.setStereoMode(true);
                stereo = true;
                break;

            default:
                processor.setPitchRatio(1.0f * pitch);
                break;
        }
    }
}
