/*
 * Wraps an AudioProcessTask behind a small public API. Each constructor reads the Integer
 * "FILTER_ID" entry of params, which must be present. It then builds the task, hands it the params
 * and starts its worker thread, so frames can be fed right after construction. Later calls only
 * forward to the task. Processed audio reaches the caller only through the Listener callbacks, and
 * these run on the worker thread.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.audiofilter;

import java.util.HashMap;

/**
 * Applies filters to audio samples based upon the filter parameters.
 */

public class AudioFilter {
    private final AudioProcessTask processor;

    /**
     * With calculateTime true the timestamp tracker starts with no history, so the first frame's
     * timestamp is passed through unchanged.
     */
    public AudioFilter(Listener listener, HashMap<String, Object> params, boolean calculateTime) {
        this.processor = new AudioProcessTask((int) params.get("FILTER_ID"), calculateTime,
                listener);
        this.processor.setParams(params);
        this.processor.start();
    }

    public AudioFilter(Listener listener, HashMap<String, Object> params) {
        this.processor = new AudioProcessTask((int) params.get("FILTER_ID"), false, listener);
        this.processor.setParams(params);
        this.processor.start();
    }

    public void setParams(HashMap<String, Object> params) {
        this.processor.setParams(params);
    }

    public void start() {
        this.processor.resetTimestamps();
    }

    public void clear() {
        this.processor.clearQueue();
    }

    public void stop() {
        this.processor.stop();
    }

    public synchronized void feedFrame(short[] samples, long timestamp, short[] rawSamples) {
        this.processor.enqueueFrame(samples, timestamp, rawSamples);
    }

    public void setSpeedMode(int mode) {
        this.processor.setSpeedMode(mode);
    }

    public interface Listener {
        void onFinished();

        void onData(byte[] data, long timestamp, long inputTimestamp);
    }
}
