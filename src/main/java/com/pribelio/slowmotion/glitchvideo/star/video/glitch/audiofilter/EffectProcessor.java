/*
 * Runs each frame through AudioProcessor pitch shifting, optionally with an echo kept in a
 * circular delay buffer. applyMode sets the pitch processor and the echo fields from the params
 * map and then adjusts the pitch ratio for the speed mode; it must run before processSamples
 * whenever either changes. While the delay buffer is filling for the first time, processSamples
 * stores gain-scaled copies of the frames and uses plain pitchShift. After that it passes each
 * frame together with the delay buffer to pitchShiftWithOffsets.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.audiofilter;

import com.obnevex.multimedia.audioprocessing.AudioProcessor;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.util.HashMap;

/**
 * Processes audio samples based upon the filter and speed mode. Must be
 * called off the main thread.
 */

class EffectProcessor {
    private final float[] scratchBuffer = new float[4096];
    private final AudioProcessor pitchProcessor = new AudioProcessor();
    private static final String EMPTY_TAG = "";
    private boolean pitchEnabled;
    private boolean reverse;
    /**
     * A whole number of frames, so readIndex and writeIndex wrap exactly at the end.
     */
    private int delayLength;
    private float echoDelay;
    private float echoGain;
    private boolean echoEnabled;
    private float[] delayBuffer;
    private int lastFilterId;
    private int readIndex;
    private int writeIndex;
    /**
     * Becomes true once readIndex has first passed the end of the delay buffer and stays true
     * until the buffer is rebuilt.
     */
    private boolean delayWrapped;

    void processSamples(float[] samples, int filterId, int frameSize, float[] outputBuffer) {
        // A filter change discards the delay buffer, so the echo starts filling from silence
        // again.
        if (lastFilterId != filterId) {
            delayBuffer = null;
        }
        if (echoEnabled) {
            if (delayBuffer == null) {
                // frameSize is used as a divisor and must be nonzero. For example, echoDelay 0.1
                // gives 4410 samples; with frameSize 2048 the remainder 314 is removed, leaving
                // 4096. A delay shorter than one frame is raised to frameSize.
                delayLength = (int) Math.floor((double) (echoDelay * 44100));
                int value = delayLength % frameSize;
                if (value > 0) {
                    delayLength -= value;
                }
                if (delayLength < frameSize) {
                    delayLength = frameSize;
                }
                delayBuffer = new float[delayLength];
                writeIndex = 0;
                readIndex = 0;
                delayWrapped = false;
            }
            // After the first fill, the frame is pitch-shifted against the delayed audio at
            // readIndex through a scratch copy before its scaled result is stored back.
            if (delayWrapped) {
                pitchProcessor.ignoreFlag(true);
                pitchProcessor.setStereoMode(false);
                pitchProcessor.setHighQuality(false);
                System.arraycopy(samples, 0, scratchBuffer, 0, frameSize);
                pitchProcessor.pitchShiftWithOffsets(scratchBuffer, 0, delayBuffer, readIndex, null,
                        frameSize);
                copyScaled(echoGain, frameSize, scratchBuffer, delayBuffer, 0, readIndex);
            } else {
                copyScaled(echoGain, frameSize, samples, delayBuffer, 0, readIndex);
            }
            readIndex += frameSize;
            if (readIndex >= delayLength) {
                readIndex = 0;
                // Because this is set before the check below, the frame that completes the first
                // fill already takes the delayed path.
                delayWrapped = true;
            }
        }
        if (!delayWrapped || !echoEnabled) {
            pitchProcessor.pitchShift(samples, null, outputBuffer, frameSize);
        } else {
            pitchProcessor.ignoreFlag(true);
            // pitchEnabled and reverse serve as the stereo and high-quality flags for the delayed
            // path.
            pitchProcessor.setStereoMode(pitchEnabled);
            pitchProcessor.setHighQuality(reverse);
            pitchProcessor.pitchShiftWithOffsets(samples, 0, delayBuffer, writeIndex, outputBuffer,
                    frameSize);
            writeIndex += frameSize;
            if (writeIndex >= delayLength) {
                writeIndex = 0;
            }
        }
        lastFilterId = filterId;
    }

    /**
     * Multiplies count values, starting at input[offset], into output from outputOffset; it stops
     * early if either array ends.
     */
    private void copyScaled(float value, int count, float[] input, float[] output, int offset,
            int outputOffset) {
        int offsetOut = outputOffset;
        int j = offset;
        while (j < count + offset) {
            try {
                output[offsetOut] = input[j] * value;
                offsetOut++;
                j++;
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * PITCH_VALUE must be an Integer, ECHO a Boolean for filters 101, 102, 105 and 106, and
     * APPLY_PITCH a Boolean for 102, 105 and 106. Only 105 and 106 set echoDelay and echoGain. 101
     * and 102 keep earlier values, which are zero at first, giving a one-frame delay of silent
     * copies. Filter 104 changes only formant correction.
     */
    private void applyFilterSettings(HashMap<String, Object> jMap) {
        int filterId = (int) jMap.get("FILTER_ID");
        float value = GlitchStarUtils.percentToPitchRatio(((Integer) jMap.get("PITCH_VALUE")));
        switch (filterId) {
            case 100:
                pitchProcessor.ignoreFlag(false);
                pitchProcessor.setPitchRatio(0.0f);
                pitchProcessor.setHighQuality(false);
                pitchProcessor.setStereoMode(false);
                reverse = false;
                pitchEnabled = false;
                echoEnabled = false;
                break;
            case 101:
                pitchProcessor.ignoreFlag(false);
                pitchProcessor.setPitchRatio(value);
                pitchProcessor.setHighQuality(false);
                pitchProcessor.setStereoMode(true);
                pitchEnabled = true;
                echoEnabled = (boolean) jMap.get("ECHO");
                break;
            case 102:
                pitchProcessor.ignoreFlag(false);
                pitchProcessor.setPitchRatio(value);
                pitchProcessor.setHighQuality(false);
                pitchProcessor.setStereoMode((boolean) jMap.get("APPLY_PITCH"));
                pitchEnabled = true;
                echoEnabled = (boolean) jMap.get("ECHO");
                break;
            case 104:
                pitchProcessor.setFormantCorrection(false);
                break;
            case 105:
                pitchProcessor.ignoreFlag(false);
                pitchProcessor.setPitchRatio(value);
                pitchProcessor.setHighQuality(false);
                pitchProcessor.setStereoMode((boolean) jMap.get("APPLY_PITCH"));
                reverse = true;
                echoGain = 0.5f;
                echoDelay = 0.1f;
                pitchEnabled = true;
                echoEnabled = (boolean) jMap.get("ECHO");
                break;
            case 106:
                pitchProcessor.ignoreFlag(true);
                pitchProcessor.setPitchRatio(value);
                pitchProcessor.setHighQuality(false);
                pitchProcessor.setStereoMode((boolean) jMap.get("APPLY_PITCH"));
                reverse = false;
                echoDelay = 0.2f;
                echoGain = 0.4f;
                pitchEnabled = false;
                echoEnabled = (boolean) jMap.get("ECHO");
                break;
            default:
                pitchProcessor.ignoreFlag(false);
                pitchProcessor.setPitchRatio(0.0f);
                pitchProcessor.setHighQuality(false);
                pitchProcessor.setStereoMode(false);
                reverse = false;
                pitchEnabled = false;
                echoEnabled = false;
                break;
        }
    }

    /**
     * The final pitch ratio comes from PITCH_VALUE in every mode, overriding the ratio chosen in
     * applyFilterSettings, even for filter 100. In mode 49 the ratio is halved, with 0.5 used when
     * it is zero; in mode 50 it is doubled, with 2.0 used when it is zero. For example, a ratio of
     * 1.2 becomes 0.6 in mode 49.
     */
    void applyMode(HashMap<String, Object> jMap, int speedMode) {
        float value = GlitchStarUtils.percentToPitchRatio(((Integer) jMap.get("PITCH_VALUE")));

        applyFilterSettings(jMap);

        if (speedMode == 49) {
            if (value != 0.0) {
                value *= 0.5f;
            } else {
                value = 0.5f;
            }
            pitchProcessor.setPitchRatio(value);
            pitchProcessor.setStereoMode(true);
            pitchEnabled = true;
        } else if (speedMode == 50) {
            if (value != 0.0) {
                value *= 2.0f;
            } else {
                value = 2.0f;
            }
            pitchProcessor.setPitchRatio(value);
            pitchEnabled = true;
            pitchProcessor.setStereoMode(true);
        } else {
            pitchProcessor.setPitchRatio(1.0f * value);
        }
    }
}
