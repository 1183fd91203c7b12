/*
 * Runs a background worker that turns queued 16-bit sample blocks into pitch-processed byte chunks
 * with timestamps and hands them to a callback. Producers call enqueue, which fills a pooled
 * AudioFrame and adds it to pendingQueue. The run loop takes each frame, reconfigures the
 * PitchEffect when the frame's filter id or mode changes, resamples and processes it, and returns
 * it to recycleQueue. start must come before enqueue, because it creates the queues and clears
 * stopped. stopThread ends the loop, after which run calls onFinished and drops both queues.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.audio;

import android.util.Log;

import com.obnevex.multimedia.audioprocessing.AudioProcessor;

import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

final class AudioFilterThread implements Runnable {

    private static final String TAG = "AudioFilterThread";

    private FilterProcessor.Callback callback;
    private final PitchEffect pitchEffect;
    private LinkedBlockingQueue<AudioFrame> pendingQueue;
    private LinkedBlockingQueue<AudioFrame> recycleQueue;
    private TimingTracker timer;
    private volatile boolean stopped;
    private Thread thread;
    private int filterId;
    private int mode;
    private int lastFilterId;
    private int lastMode;
    /**
     * Byte scratch buffers reused for every chunk: 4096 bytes hold 2048 samples of 16 bits, and
     * 2048 bytes hold up to 1024 samples.
     */
    private final byte[] fullChunkBytes = new byte[4096];
    private final byte[] partialChunkBytes = new byte[2048];
    private HashMap<String, Object> filterParams;
    /**
     * Set by flushQueue from the caller's thread; run clears it before each poll, so a flush
     * during processing only suppresses delivery of the frame taken in that iteration.
     */
    private boolean flushRequested;

    /**
     * Pooled block of samples in float form, holding the filter id and mode captured at enqueue
     * time, so later setParams or setMode calls leave frames already queued unchanged.
     */
    private static final class AudioFrame {
        private final float[] samples;
        private float[] sideSamples;
        private boolean hasSide;
        private long time;
        private int filterId;
        private int sampleCount;
        private int sideCount;
        private int mode;

        AudioFrame() {
            samples = new float[4096];
        }

        void fill(short[] inputSamples, short[] inputRight, long presentationTime, int sourceFilterId, int currentMode) {
            try {
                // Only blocks of 2048 to 4096 samples are resampled by applyMode; shorter blocks
                // keep the count returned by shortsToFloats.
                hasSide = inputSamples.length <= 4096 && inputSamples.length >= 2048;
                this.filterId = sourceFilterId;
                this.mode = currentMode;
                sampleCount = AudioProcessor.shortsToFloats(inputSamples, samples);
                if (hasSide) {
                    sampleCount = applyMode(samples, inputSamples.length, this.mode, this.filterId);
                }
                if (inputRight != null) {
                    // A right-channel array also sets hasSide, which lets writeOutput widen
                    // mode-50 output back to stereo.
                    hasSide = true;
                    if (sideSamples == null)
                        sideSamples = new float[4096];
                    sideCount = AudioProcessor.shortsToFloats(inputRight, sideSamples);
                    // In mode 50 the side channel is only mixed down to half its length, not
                    // upsampled like the main samples.
                    if (mode == 50)
                        sideCount = extractMono(sideSamples, inputRight.length);
                } else {
                    sideCount = 0;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            // Set outside the try so the timestamp still updates when conversion fails.
            this.time = presentationTime;
        }

        private void writeOutput(short[] output) {
            if (hasSide) {
                sampleCount = stereoIfNeeded(samples, sampleCount, this.mode);
            }
            floatsToShorts(samples, sampleCount, output);
        }

        float[] getSideSamples() {
            // A zero count is reported as null, so PitchEffect gets no side channel.
            return (sideCount == 0) ? null : this.sideSamples;
        }

        // Mode 49 halves the samples, mode 50 mixes to mono and upsamples
        private static int applyMode(float[] samples, int count, int mode, int filterId) {
            // Example in mode 50: 2048 input samples become 1024 after extractMono and 2048 again
            // after upSample; 4096 samples become 2048 and upSample returns that unchanged because
            // it exceeds 1024.
            switch (mode) {
                case 50:
                    count = extractMono(samples, count);
                    count = upSample(samples, count);
                    break;

                case 49:
                    count = downSample(samples, count);
                    break;

                default:
                {
                    // Filter 105 averages each sample pair in place but keeps the count, because
                    // flattenStereo's return value is not stored.
                    if (filterId == 105)
                        flattenStereo(samples, count);
                    break;
                }
            }
            return count;
        }

        private static int upSample(float[] samples, int count) {
            // Counts above 1024 are returned unchanged, with no interpolation.
            if (count > 1024)
                return count;

            int index = count - 1;
            int rightIndex = index * 2;
            try {
                // Walks backwards so sample i is read before slots 2i and 2i+1 are written; e.g.
                // count 3 puts s2 at 5, (s2+s1)/2 at 4, s1 at 3, (s1+s0)/2 at 2, then s0 at 0 and
                // 1.
                while (index > 0) {
                    samples[rightIndex + 1] = samples[index];
                    samples[rightIndex] = (samples[index] + samples[index - 1]) / 2.0f;
                    index--;
                    rightIndex -= 2;
                }
                samples[0] = samples[1] = samples[0];
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(TAG, "upSample:" + samples.length + "/" + count + ", index" + index);
                e.printStackTrace();
            }
            return count * 2;
        }

        private static int downSample(float[] samples, int count) {
            int index = 0;
            int rightIndex = 0;
            try {
                // Averages adjacent pairs into the front half; an odd count drops the last sample,
                // e.g. 5 samples give 2.
                count /= 2;
                while(index < count) {
                    samples[index] = (samples[rightIndex] + samples[rightIndex + 1]) / 2;
                    index++;
                    rightIndex += 2;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(TAG, "downSample:" + samples.length + "/" + count + ", index" + index);
                e.printStackTrace();
            }
            return count;
        }

        private static int flattenStereo(float[] samples, int count) {
            int index = 0;
            while (index < count) {
                try {
                    samples[index] = samples[index + 1] = (samples[index] + samples[index + 1]) / 2;
                    index += 2;
                } catch (ArrayIndexOutOfBoundsException e) {
                    Log.e(TAG, "flattenStereo:" + samples.length + "/" + count / 2 + ", index" + index);
                    e.printStackTrace();
                    break;
                }
            }
            return count / 2;
        }

        private static int extractMono(float[] samples, int count) {
            int index = 0 ;
            int rightIndex = 0;
            try {
                // Same pair averaging as downSample, reading the block as interleaved left/right
                // pairs and keeping one mono value per pair.
                count /= 2;
                while(index < count) {
                    samples[index] = (samples[rightIndex] + samples[rightIndex + 1]) / 2f;
                    index++;
                    rightIndex+=2;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(TAG, "extractMonoSamples:" + samples.length + "/" + count + ", index" + index);
                e.printStackTrace();
            }
            return count;
        }

        private static int stereoIfNeeded(float[] samples, int count, int mode) {
            // Only mode 50 is widened, so a 2048-sample mode-50 block leaves as 4096 samples.
            if (mode != 50) {
                return count;
            }
            return toStereo(samples, count);
        }

        private static int toStereo(float[] samples, int count) {
            int index = count - 1;
            int rightIndex = index * 2;
            // Runs from the end so each sample is read before slots 2i and 2i+1 overwrite it.
            while (index >= 0) {
                try {
                    samples[rightIndex] = samples[rightIndex + 1] = samples[index];
                    index--;
                    rightIndex -= 2;
                } catch (ArrayIndexOutOfBoundsException e) {
                    Log.e(TAG, "getStereoSamples:" + samples.length + "/" + count + ", index" + index);
                    e.printStackTrace();
                    break;
                }
            }
            return count * 2;
        }

        private static void floatsToShorts(float[] src, int count, short[] dest) {
            for (int i = 0; i < count; i++) {
                // Scales back to the 16-bit range by a factor of 32768.
                dest[i] = (short) (src[i] * 32768);
            }
        }
    }

    AudioFilterThread(int filterId, boolean is44_1kHz, FilterProcessor.Callback callback) {
        this.callback = callback;
        this.lastFilterId = -1;
        this.lastMode = -1;
        this.filterId = filterId;
        // An initial value of -1 makes the first tracked frame keep its own timestamp; 0 measures
        // its gap from zero instead.
        this.timer = new TimingTracker(is44_1kHz ? -1 : 0);
        this.pitchEffect = new PitchEffect();
        // Stays true until start, so enqueue rejects frames before the queues exist.
        stopped = true;
    }

    public void start() {
        pendingQueue = new LinkedBlockingQueue<>();
        recycleQueue = new LinkedBlockingQueue<>();
        stopped = false;
        thread = new Thread(this, TAG);
        thread.start();
    }

    void resetTiming() {
        timer.reset();
    }

    void flushQueue() {
        try {
            flushRequested = true;
            // Clearing pending frames and raising the flag also keeps the frame currently in run
            // from being delivered.
            pendingQueue.clear();
        } catch (NoSuchElementException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    synchronized void enqueue(short[] in, long time, short[] inRight) {
        if(stopped) {
            Log.e(TAG, "addFrame: illegal state");
            return;
        }
        AudioFrame task = null;
        try {
            // Reuses a pooled frame when one is free and allocates only when the pool is empty.
            task = recycleQueue.poll();
        } catch (NoSuchElementException ignore) {
        }
        if (task == null) {
            task = new AudioFrame();
        }
        task.fill(in, inRight, time, filterId, mode);
        pendingQueue.add(task);
    }

    void stopThread() {
        stopped = true;
        // The interrupt breaks a waiting poll so run sees stopped at once; join returns only after
        // run's cleanup has finished.
        thread.interrupt();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void setParams(HashMap<String, Object> filterParams) {
        // FILTER_ID must be present, since unboxing a missing value throws.
        this.filterId = (int) filterParams.get("FILTER_ID");
        this.filterParams = filterParams;
        // A backlog of more than four frames is dropped so queued audio does not lag behind the
        // new settings.
        if(pendingQueue != null && pendingQueue.size() > 4)
            pendingQueue.clear();
    }

    void setMode(int mode) {
        this.mode = mode;
        if(pendingQueue != null && pendingQueue.size() > 4)
            pendingQueue.clear();
    }

    @Override
    public void run() {
        short[] out = new short[4096];
        long[] timing = new long[2];
        int size;
        long startTime;
        while (true) {
            AudioFrame task;
            try {
                flushRequested = false;
                // The timed poll lets the loop notice stopped even when no frames arrive.
                task = pendingQueue.poll(30, TimeUnit.MILLISECONDS);
                if (task == null) {
                    if(stopped)
                        break;
                    try {
                        Thread.sleep(2L);
                    } catch (InterruptedException ignored) {
                    }
                    continue;
                }
            } catch (InterruptedException | NoSuchElementException e) {
                if (stopped)
                    break;
                try {
                    Thread.sleep(2L);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                continue;
            }
            if(stopped)
                break;
            // Both checks reconfigure from the latest filterParams, not from values stored in the
            // frame; when both change, configure runs twice.
            if (task.filterId != lastFilterId) {
                lastFilterId = task.filterId;
                pitchEffect.configure(filterParams, lastMode);
            }
            if (task.mode != lastMode) {
                lastMode = task.mode;
                pitchEffect.configure(filterParams, lastMode);
            }
            pitchEffect.process(task.samples, task.filterId, task.sampleCount, task.getSideSamples());
            task.writeOutput(out);
            // timing[0] and timing[1] become the timestamps of the first and second output chunk.
            timer.track(task.time, task.filterId, timing, lastMode);
            size = task.sampleCount;
            startTime = task.time;
            // The frame goes back to the pool, capped at seven, before delivery; this works
            // because out already holds its converted samples.
            if(recycleQueue.size() < 7)
                recycleQueue.add(task);
            if(flushRequested)
                continue;
            int inIndex = 0;
            int timingIndex = 0;
            // Deliver the output in chunks of at most 2048 samples
            while (size > 0) {
                // Example: a 4096-sample mode-50 output goes out as two 2048-sample chunks stamped
                // timing[0] and timing[1]; a 1000-sample block goes out as one chunk through the
                // 2048-byte buffer.
                int outSize = size > 2048 ? 2048 : size;
                if (callback != null) {
                    if(outSize > partialChunkBytes.length / 2)
                        callback.onData(AudioProcessor.shortsToBytes(out, inIndex, outSize, fullChunkBytes), timing[timingIndex], startTime);
                    else
                        callback.onData(AudioProcessor.shortsToBytes(out, inIndex, outSize, partialChunkBytes), timing[timingIndex], startTime);
                }
                size -= outSize;
                inIndex += outSize;
                timingIndex++;
            }
        }
        // Runs on the worker thread after the loop exits; the callback is cleared after onFinished
        // so no further data reaches it.
        timer.reset();
        if(callback != null) {
            callback.onFinished();
            callback = null;
        }
        pendingQueue.clear();
        pendingQueue = null;
        Log.d(TAG, "Releasing AudioProcess Task : "+recycleQueue.size());
        recycleQueue.clear();
        recycleQueue = null;
    }
}
