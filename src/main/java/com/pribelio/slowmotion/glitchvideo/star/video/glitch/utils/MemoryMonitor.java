package com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils;

import android.os.Environment;
import android.os.Handler;

import java.io.File;

/**
 * Free-space watchdog for the storage the app saves to. hasEnoughSpace checks once;
 * startMonitoring checks every second on the given handler until stopMonitoring, and reports the
 * first time space runs short.
 */
public class MemoryMonitor {

    public interface MemoryListener {
        void onMemoryError();
    }

    /** Below this many free bytes a recording or an export cannot finish. */
    static final long MIN_FREE_BYTES = 50L * 1024 * 1024;
    private static final long CHECK_INTERVAL_MS = 1000;

    private Handler handler;
    private MemoryListener listener;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            if (listener == null)
                return;
            if (hasEnoughSpace()) {
                handler.postDelayed(this, CHECK_INTERVAL_MS);
            } else {
                MemoryListener l = listener;
                stopMonitoring();
                l.onMemoryError();
            }
        }
    };

    public boolean hasEnoughSpace() {
        File dir = Environment.getExternalStorageDirectory();
        return dir.getUsableSpace() >= MIN_FREE_BYTES;
    }

    /**
     * Returns false, and does not start, when space is already short.
     */
    public boolean startMonitoring(Handler handler, MemoryListener listener) {
        stopMonitoring();
        if (!hasEnoughSpace())
            return false;
        this.handler = handler;
        this.listener = listener;
        handler.postDelayed(check, CHECK_INTERVAL_MS);
        return true;
    }

    public void stopMonitoring() {
        if (handler != null)
            handler.removeCallbacks(check);
        handler = null;
        listener = null;
    }
}
