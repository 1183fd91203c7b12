/*
 * Moves audio frames from the caller's thread to one worker thread. enqueueFrame copies samples
 * into a Frame and adds it to inputQueue, reusing a spent Frame from outputQueue when one is
 * available. run takes frames in order and reconfigures the EffectProcessor when a frame's filter
 * id or speed mode differs from the previous frame's. It then processes and renders the samples,
 * computes output timestamps and hands PCM bytes to the listener in chunks. start must be called
 * before enqueueFrame, run reads the params stored by setParams, and stop ends the loop, calls
 * onFinished and drops both queues.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.audiofilter;

import android.util.Log;

import com.obnevex.multimedia.audioprocessing.AudioProcessor;

import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs the audio filtering on its own thread so that setting up parameters
 * does not block the caller. Frames are processed in the order they were
 * queued, regardless of what filter is applied.
 */

final class AudioProcessTask implements Runnable {
    /**
     * A chunk holds at most 2048 samples; chunks of more than 1024 samples are converted into this
     * 4096-byte array, smaller ones into the 2048-byte array below.
     */
    private final byte[] outBufferLarge = new byte[4096];
    private final byte[] outBufferSmall = new byte[2048];
    private static final String LOG_TAG = "AudioProcessTask";
    private LinkedBlockingQueue<Frame> inputQueue;
    private LinkedBlockingQueue<Frame> outputQueue;
    private AudioFilter.Listener listener;
    private EffectProcessor effectProcessor;
    private TimestampTracker timestamps;
    private HashMap<String, Object> params;
    /**
     * Written by the caller's thread and read by the worker, so it is volatile.
     */
    private volatile boolean stopped;
    /**
     * Set by clearQueue and cleared at the top of each loop pass; while it is set, a processed
     * frame is returned to the pool but not delivered.
     */
    private boolean flushing;
    private Thread thread;
    /**
     * Starts at -1 so the first frame always differs and triggers applyMode.
     */
    private int lastFilterId;
    private int filterId;
    /**
     * Stamped onto each frame at enqueue time, so a change affects only frames queued afterwards.
     */
    private int speedMode;
    private int lastSpeedMode;

    AudioProcessTask(int filterId, boolean calculateTime, AudioFilter.Listener listener) {
        this.listener = listener;
        this.lastFilterId = -1;
        this.lastSpeedMode = -1;
        this.filterId = filterId;
        // A base of -1 tells TimestampTracker it has no previous timestamp.
        this.timestamps = new TimestampTracker(calculateTime ? -1 : 0);
        this.effectProcessor = new EffectProcessor();
        // Stays true until start, so enqueueFrame called earlier only logs an error and returns.
        this.stopped = true;
    }

    public void start() {
        // Fresh queues are created on each start because run sets both to null when it finishes.
        this.inputQueue = new LinkedBlockingQueue<>();
        this.outputQueue = new LinkedBlockingQueue<>();
        this.stopped = false;
        this.thread = new Thread(this, "");
        thread.start();
    }

    void resetTimestamps() {
        timestamps.reset();
    }

    void clearQueue() {
        // inputQueue is null before start and after run has finished; the resulting
        // NullPointerException is caught and printed.
        try {
            flushing = true;
            inputQueue.clear();
        } catch (NoSuchElementException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    synchronized void enqueueFrame(short[] audioSamples, long timestamp, short[] sideData) {
        if (stopped) {
            Log.e(LOG_TAG, "addFrame: illegal state");
            return;
        }
        Frame frame = null;
        try {
            // Reuses a frame that run has finished with, keeping its float arrays; poll returns
            // null when the pool is empty, and a new Frame is allocated.
            frame = outputQueue.poll();
        } catch (NoSuchElementException ignored) {
        }
        if (frame == null) {
            frame = new Frame();
        }
        frame.fill(audioSamples, sideData, timestamp, filterId, speedMode);
        inputQueue.add(frame);
    }

    void stop() {
        // The interrupt wakes the worker from its timed poll or sleep; any frames still queued are
        // discarded, because run breaks as soon as it sees stopped.
        stopped = true;
        thread.interrupt();
        try {
            // Blocks until run has called onFinished and released the queues.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void setParams(HashMap<String, Object> params) {
        // Only frames enqueued after this call carry the new id. If more than 4 frames are
        // waiting, all of them are discarded; 4 or fewer stay and keep their old id.
        filterId = (int) params.get("FILTER_ID");
        this.params = params;
        if (inputQueue != null && inputQueue.size() > 4) {
            inputQueue.clear();
        }
    }

    void setSpeedMode(int mode) {
        speedMode = mode;
        if (inputQueue != null && inputQueue.size() > 4) {
            inputQueue.clear();
        }
    }

    @Override
    public void run() {
        // Scratch PCM output shared by every frame; render writes into it and delivery reads only
        // from it.
        short[] pcmBuffer = new short[4096];
        long[] outputTimestamps = new long[2];
        while (true) {
            try {
                flushing = false;
                // The 30 ms timeout lets the loop notice stopped even when no frames arrive.
                Frame frame = inputQueue.poll(30, TimeUnit.MILLISECONDS);
                if (frame == null) {
                    if (stopped) {
                        break;
                    }
                    try {
                        Thread.sleep(2);
                    } catch (InterruptedException ignored) {
                    }
                    continue;
                }
                if (stopped) {
                    break;
                } else {
                    try {
                        // When both the filter and the speed mode change, applyMode runs twice:
                        // first with the previous speed mode, then with the new one.
                        if (frame.filterId != lastFilterId) {
                            lastFilterId = frame.filterId;
                            effectProcessor.applyMode(params, lastSpeedMode);
                        }

                        if (frame.speedMode != lastSpeedMode) {
                            lastSpeedMode = frame.speedMode;
                            effectProcessor.applyMode(params, lastSpeedMode);
                        }

                        effectProcessor.processSamples(frame.primaryBuffer, frame.filterId,
                                frame.sampleCount, frame.getSecondaryBuffer());
                        frame.render(pcmBuffer);
                        // Fills outputTimestamps[0] for the first chunk and outputTimestamps[1]
                        // for the second.
                        timestamps.computeTimestamps(frame.timestamp, frame.filterId, outputTimestamps,
                                lastSpeedMode);
                        // Captured before the frame goes back to the pool, since enqueueFrame may
                        // refill it from then on.
                        int sampleCount = frame.sampleCount;
                        long renderTimestamp = frame.timestamp;
                        int bufferIndex = 0;
                        // Caps the pool at 7 frames; frames beyond that are simply not kept.
                        if (outputQueue.size() < 7) {
                            outputQueue.add(frame);
                        }
                        // Skip the output while the queue is being flushed
                        if (flushing)
                            continue;
                        int offset = 0;
                        // Splits the rendered samples into chunks of at most 2048. For example,
                        // 3000 samples give a 2048-sample chunk with outputTimestamps[0] in the
                        // large buffer, then a 952-sample chunk with outputTimestamps[1] in the
                        // small buffer.
                        while (sampleCount > 0) {
                            int count = sampleCount > outBufferSmall.length ? outBufferSmall.length
                                    : sampleCount;
                            if (listener != null) {
                                if (count > outBufferSmall.length / 2) {
                                    listener.onData(
                                            AudioProcessor.shortsToBytes(pcmBuffer, offset,
                                                    count, outBufferLarge),
                                            outputTimestamps[bufferIndex], renderTimestamp);
                                } else {
                                    listener.onData(
                                            AudioProcessor.shortsToBytes(pcmBuffer, offset,
                                                    count, outBufferSmall),
                                            outputTimestamps[bufferIndex], renderTimestamp);
                                }
                            }
                            sampleCount -= count;
                            offset += count;
                            bufferIndex++;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (InterruptedException | NoSuchElementException ignored) {
                // Reached mainly through stop's interrupt; otherwise the loop pauses briefly and
                // resumes.
                if (stopped) {
                    break;
                }
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        timestamps.reset();
        // onFinished is called once, and the listener is cleared so no callback follows it.
        if (listener != null) {
            listener.onFinished();
            listener = null;
        }
        inputQueue.clear();
        inputQueue = null;

        Log.d(LOG_TAG, "Releasing AudioProcess Task : " + outputQueue.size());
        outputQueue.clear();
        outputQueue = null;
    }

    /**
     * One queued frame: float samples, optional side data and the filter id, speed mode and
     * timestamp that were current when it was queued.
     */
    private static final class Frame {
        long timestamp;
        boolean hasSecondary;
        int filterId;
        int speedMode;
        float[] primaryBuffer = new float[4096];
        float[] secondaryBuffer;
        int sampleCount;
        int secondaryCount;

        Frame() {
        }

        /**
         * Converts the samples to floats. Inputs of 2048 to 4096 samples are then reshaped by
         * speed mode. Note that convertSamples is given audioSamples.length, not the count
         * returned by shortsToFloats. Non-null side data also sets hasSecondary. The timestamp is
         * stored even if a conversion throws.
         */
        void fill(short[] audioSamples, short[] sideData, long timestamp, int filterId,
                int speedMode) {
            try {
                hasSecondary = audioSamples.length <= 4096 && audioSamples.length >= 2048;
                this.filterId = filterId;
                this.speedMode = speedMode;
                sampleCount = AudioProcessor.shortsToFloats(audioSamples, primaryBuffer);

                if (hasSecondary) {
                    sampleCount = convertSamples(primaryBuffer, audioSamples.length, speedMode,
                            filterId);
                }

                if (sideData == null) {
                    secondaryCount = 0;
                } else {
                    hasSecondary = true;

                    if (secondaryBuffer == null) {
                        secondaryBuffer = new float[4096];
                    }

                    secondaryCount = AudioProcessor.shortsToFloats(sideData, secondaryBuffer);

                    // In speed mode 50 the side data is reduced to pair averages, halving its
                    // count.
                    if (speedMode == 50) {
                        secondaryCount = extractMono(secondaryBuffer, sideData.length);
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            this.timestamp = timestamp;
        }

        private void render(short[] out) {
            // In speed mode 50, hasSecondary doubles the count again here. For example, 2048 input
            // samples become 1024 after extractMono, 2048 after upSample, and 4096 after
            // expandStereo.
            if (hasSecondary) {
                sampleCount = expandStereo(primaryBuffer, sampleCount, speedMode);
            }

            toShortPcm(primaryBuffer, sampleCount, out);
        }

        float[] getSecondaryBuffer() {
            // Returns null when there was no side data, and processSamples then receives null as
            // its output buffer.
            return secondaryCount == 0 ? null : secondaryBuffer;
        }

        /**
         * Speed mode 49 halves the count by averaging pairs. Mode 50 halves and then doubles it.
         * Any other mode leaves the count unchanged, and filter 105 then replaces each pair with
         * its average.
         */
        private static int convertSamples(float[] samples, int count, int speedMode, int filterId) {
            switch (speedMode) {
                case 49:
                    count = downSample(samples, count);
                    break;
                case 50:
                    count = extractMono(samples, count);
                    count = upSample(samples, count);
                    break;
                default:
                    if (filterId == 105) {
                        flattenStereo(samples, count);
                    }
                    break;
            }
            return count;
        }

        /**
         * Counts above 1024 are returned unchanged. Otherwise the loop walks backwards so no
         * source value is overwritten before it is read. For example, [a,b,c] becomes
         * [a,a,(a+b)/2,b,(b+c)/2,c] with count 6.
         */
        private static int upSample(float[] samples, int count) {
            if (count > 1024) {
                return count;
            }
            int j = count - 1;
            int k = j * 2;
            try {
                while (j > 0) {
                    samples[k + 1] = samples[j];
                    samples[k] = (samples[j] + samples[j - 1]) / 2.0f;
                    j--;
                    k -= 2;
                }
                samples[1] = samples[0];
                samples[0] = samples[0];
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(LOG_TAG, "upSample:" + samples.length + "/" + count + ", index" + j);
                e.printStackTrace();
            }
            return count * 2;
        }

        /**
         * Averages adjacent pairs in place; the write index never passes the read index. An odd
         * count drops its last sample, so 5 becomes 2.
         */
        private static int downSample(float[] samples, int count) {
            int j = 0;
            try {
                count /= 2;
                int k = 0;
                while (j < count) {
                    samples[j] = (samples[k] + samples[k + 1]) / 2.0f;
                    j++;
                    k += 2;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(LOG_TAG, "downSample:" + samples.length + "/" + count + ", index" + j);
                e.printStackTrace();
            }
            return count;
        }

        /**
         * Both slots of each pair get the pair's average, and the count is unchanged.
         */
        private static int flattenStereo(float[] samples, int count) {
            int i = 0;
            while (i < count) {
                try {
                    samples[i + 1] = (samples[i] + samples[i + 1]) / 2.0f;
                    samples[i] = samples[i + 1];
                    i += 2;
                } catch (ArrayIndexOutOfBoundsException e) {
                    Log.e(LOG_TAG, "flattenStereo:" + samples.length + "/" + count + ", index" + i);
                    e.printStackTrace();
                    break;
                }
            }
            return count;
        }

        /**
         * Same pair averaging as downSample: [a,b,c,d] becomes [(a+b)/2,(c+d)/2] with count 2.
         */
        private static int extractMono(float[] samples, int count) {
            int j = 0;
            try {
                count /= 2;
                int k = 0;
                while (j < count) {
                    samples[j] = (samples[k] + samples[k + 1]) / 2.0f;
                    j++;
                    k += 2;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(LOG_TAG, "extractMonoSamples:" + samples.length + "/" + count + ", index" + j);
                e.printStackTrace();
            }
            return count;
        }

        private static int expandStereo(float[] samples, int count, int speedMode) {
            if (speedMode != 50) {
                return count;
            }
            return duplicateToStereo(samples, count);
        }

        /**
         * Walks backwards, writing each value into both slots of a pair, so [a,b] becomes
         * [a,a,b,b] and the count doubles.
         */
        private static int duplicateToStereo(float[] samples, int count) {
            int i = count - 1;
            int k = i * 2;
            while (i >= 0) {
                try {
                    samples[k + 1] = samples[i];
                    samples[k] = samples[i];
                    i--;
                    k -= 2;
                } catch (ArrayIndexOutOfBoundsException e) {
                    Log.e(LOG_TAG, "getStereoSamples:" + samples.length + "/" + count + ", index" + i);
                    e.printStackTrace();
                    break;
                }
            }
            return count * 2;
        }

        /**
         * Scales the floats to the 16-bit range; the cast truncates toward zero.
         */
        private static void toShortPcm(float[] samples, int length, short[] out) {
            for (int i = 0; i < length; i++) {
                out[i] = (short) (samples[i] * 32768.0f);
            }
        }
    }
}
