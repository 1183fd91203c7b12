/*
 * Public entry point that builds an AudioFilterThread from a params map, which must hold an
 * Integer "FILTER_ID", applies the params and starts the worker at once, then forwards each call
 * to it.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.audio;

import java.util.HashMap;

public class FilterProcessor {

    public interface Callback {
        void onFinished();
        /**
         * The worker passes the converted chunk timestamp as the second argument and the frame's
         * input time as the third.
         */
        void onData(byte[] data, long startTime, long endTime);
    }

    private final AudioFilterThread worker;

    public FilterProcessor(Callback callback, HashMap<String, Object> filterParams) {
        Integer id = (Integer) filterParams.get("FILTER_ID");
        worker = new AudioFilterThread(id, false, callback);
        worker.setParams(filterParams);
        worker.start();
    }

    public void setParams(HashMap<String, Object>  filterParams) {
        worker.setParams(filterParams);
    }

    public void reset() {
        worker.resetTiming();
    }

    public void flush() {
        worker.flushQueue();
    }

    public void stop() {
        worker.stopThread();
    }

    public synchronized void process(short[] in, long time, short[] inRight){
        worker.enqueue(in, time, inRight);
    }

    public void setMode(int mode) {
        worker.setMode(mode);
    }
}
