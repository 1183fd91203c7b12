/*
 * Runs one worker thread that drives a TrackMixer for audio preview. Callers on other threads only
 * store a value and raise a volatile pending flag. Each pass of the worker's loop then applies
 * those requests in a fixed order: seek, track load, render one sample, clip release, clip load.
 * The thread starts paused and waits on the mixer's monitor, and resume() and stop() end that
 * wait. Progress goes out through ExtractionListener: onPaused before each wait, onSeekComplete
 * after a seek, and onEndOfStream when a pass throws.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.player;

import android.util.Log;

import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.audio.PlaybackController;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

class AudioExtractionThread implements Runnable {
    private static final String TAG = "AudioExtractionThread";
    private HashMap<String, Object> params;
    private File file;
    private final Thread thread;
    /**
     * Each pending flag is written after its value (params, file, seekUs). Under the Java memory
     * model, a worker that reads the volatile flag as true therefore also sees the new value.
     */
    private volatile boolean paramsPending;
    private volatile boolean filePending;
    private volatile boolean seekPending;
    private volatile boolean releaseRequested;
    private volatile boolean paused;
    private volatile boolean running;
    private long seekUs;
    private final TrackMixer mixer;
    private final ExtractionListener listener;

    /**
     * The mixer is started against the timeline here, but the worker thread is only created;
     * nothing runs until start().
     */
    AudioExtractionThread(ExtractionListener playbackWatcher, PlaybackController playbackController, AvSynchronizer frameTracker, HashMap<String, Object> effectParams, Timeline editTimeline) {
        this.listener = playbackWatcher;
        mixer = new TrackMixer(playbackWatcher, playbackController, frameTracker, effectParams);
        mixer.start(editTimeline, effectParams);
        thread = new Thread(this, "aExtr");
    }

    void start() {
        // The loop begins paused, so the worker first calls onPaused and waits until resume()
        // interrupts it.
        paused = true;
        running = true;
        thread.start();
    }

    void stop() {
        running = false;
        // The interrupt breaks a blocking call and the notify wakes the mixer wait; either way the
        // loop sees running false and exits, and join blocks until the cleanup after the loop has
        // run.
        thread.interrupt();
        synchronized (mixer) {
            mixer.notify();
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    void setSourceFile(File f) {
        file = f;
        filePending = true;
    }

    void requestRelease() {
        // A file queued before this call is dropped, and one queued after it is still loaded,
        // because the loop handles the release before the load in the same pass.
        filePending = false;
        releaseRequested = true;
    }

    void seekTo(long us) {
        seekUs = us;
        seekPending = true;
    }

    void setSeekValue(int value) {
        mixer.setSeekValue(value);

        // params is null until queueParams has run; in that case the catch logs it, and the mixer
        // has already received the new value.
        try {
            params.put("SEEK_VALUE", value);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    void pause() {
        boolean wasRunning = !paused;
        paused = true;
        // Only the change from running to paused interrupts, so a repeated call does not wake a
        // worker that is already waiting.
        if (wasRunning)
            thread.interrupt();
    }

    void resume() {
        paused = false;
        thread.interrupt();
    }

    void updateParams(HashMap<String, Object> frame) {
        mixer.pushSettings(frame);
    }

    void applySpeedEffect(int effectId) {
        mixer.setBufferSize(effectId);
    }

    void queueParams(HashMap<String, Object> frame) {
        params = frame;
        paramsPending = true;
    }

    @Override
    public void run() {
        while (running) {
            if (paused) {
                listener.onPaused();
                synchronized (mixer) {
                    try {
                        mixer.wait();
                    } catch (InterruptedException e) {
                    }
                }
                mixer.stopPlayback();
                if (!running) {
                    break;
                }
            }
            if (seekPending) {
                seekPending = false;
                mixer.seekTo(seekUs);
                mixer.stopPlayback();
                mixer.resetRenderer();
                listener.onSeekComplete();
            }
            try {
                if (paramsPending) {
                    paramsPending = false;
                    try {
                        mixer.loadTrack(params);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // An ArrayIndexOutOfBoundsException from one sample is logged and the pass
                // continues; any other exception reaches the outer catch and pauses the worker.
                try {
                    mixer.renderSample();
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                if (releaseRequested) {
                    releaseRequested = false;
                    mixer.stopClip();
                }
                if (filePending) {
                    filePending = false;
                    mixer.loadClip(file);
                }
            } catch (Exception ex) {
                Log.e(TAG, "extraction failed", ex);
                // Hold the worker until resume so a persistent failure does not fire repeatedly.
                paused = true;
                listener.onEndOfStream();
            }
        }
        // Runs on the worker once running is false, so the mixer is released on the same thread
        // that used it.
        mixer.release();
        mixer.resetRenderer();
        Log.i(TAG, "exit DZAudioExtractionThread");
    }

    /**
     * Adds the two events this thread reports itself to the extractor callbacks: seek completion
     * and entry into the paused wait.
     */
    interface ExtractionListener extends SegmentAudioExtractor.ExtractorListener {
        void onSeekComplete();

        void onPaused();
    }
}
