/*
 * Runs an audio mixing loop on its own thread, named "aExtr". The constructor builds a
 * DualTrackMixer and starts it on the timeline, and start() then launches the loop in the paused
 * state. Callers post requests by storing a value and raising a volatile pending flag (seek,
 * options, flush, output file). The loop handles them in a fixed order each pass: wait while
 * paused, seek, options, mixNextChunk, flush, output. Pause and resume wake the loop by
 * interrupting its wait on the mixer's monitor. stop() ends the loop and joins it, and the loop
 * thread then releases the mixer.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.encoder;

import android.util.Log;

import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.SegmentAudioExtractor;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.playback.AudioSink;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Runnable that drives a DualTrackMixer on its own thread.
 *
 */

class AudioExtractionThread implements Runnable {

    private static final String LOG_TAG = "AudioExtractionThread";

    private final DualTrackMixer mixer;
    private final ExtractionCallbacks handler;
    private final Thread thread;
    private HashMap<String, Object> options;

    /**
     * Written by caller threads and read by the loop, so both are volatile to make a change
     * visible on the loop's next check.
     */
    private volatile boolean running;
    private volatile boolean paused;

    /**
     * Each flag is raised after its value is stored; because the flags are volatile, a loop that
     * reads a flag as true also sees the seek time, file or options stored before it.
     */
    private volatile boolean seekPending;
    private volatile boolean outputPending;
    private volatile boolean optionsPending;
    private volatile boolean flushPending;

    private long seekTimeUs;
    private File outputFile;

    interface ExtractionCallbacks extends SegmentAudioExtractor.ExtractorListener {
        void onAudioPaused();
        void onAudioSeekComplete();
    }

    /**
     * The mixer starts here, but no mixing happens until start() runs the thread and resume()
     * clears the pause.
     */
    AudioExtractionThread(ExtractionCallbacks listener, AudioSink sink, AudioVideoSync sync, HashMap<String, Object> options, Timeline timeline) {
        this.handler = listener;
        this.mixer = new DualTrackMixer(handler, sink, sync, options);
        this.mixer.start(timeline, options);
        this.thread = new Thread(this, "aExtr");
    }

    /**
     * paused is set before the thread starts, so the first pass of the loop reports a pause and
     * blocks until resume().
     */
    void start() {
        this.paused = true;
        this.running = true;
        this.thread.start();
    }

    /**
     * Interrupting the thread and notifying the monitor both wake a blocked wait; join then blocks
     * the caller until the loop has exited and released the mixer, so stop() must not be called
     * from the loop thread itself.
     */
    void stop() {
        this.running = false;
        this.thread.interrupt();
        synchronized (this.mixer) {
            this.mixer.notify();
        }
        try {
            this.thread.join();
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    void setOutputFile(File target) {
        this.outputFile = target;
        this.outputPending = true;
    }

    void requestFlush() {
        flushPending = true;
    }

    void seekTo(long timeUs) {
        this.seekTimeUs = timeUs;
        this.seekPending = true;
    }

    /**
     * The interrupt is sent only on a change from playing, because interrupting a loop that is
     * already waiting would wake it, call play() and report the pause again.
     */
    void pause() {
        boolean wasPaused = this.paused;
        this.paused = true;
        if (!wasPaused) {
            this.thread.interrupt();
        }
    }

    void resume() {
        this.paused = false;
        this.thread.interrupt();
    }

    void applyOptions(HashMap<String, Object> options) {
        this.mixer.applyConfig(options);
    }

    void selectTrack(int index) {
        this.mixer.setBufferSize(index);
    }

    void setOptions(HashMap<String, Object> options) {
        this.options = options;
        this.optionsPending = true;
    }

    @Override
    public void run() {
        while (this.running) {
            // The loop parks on the mixer monitor until resume() interrupts it or stop() notifies
            // it; running is checked after play() because stop() wakes this same wait.
            if (this.paused) {
                this.handler.onAudioPaused();
                synchronized (this.mixer) {
                    try {
                        this.mixer.wait();
                    } catch (InterruptedException ex) {
                    }
                }
                this.mixer.play();
                if (!this.running) break;
            }
            // The flag is cleared before the seek is handled, so a seek posted meanwhile stays
            // pending for the next pass; onAudioSeekComplete fires only after seek, play and
            // stopRendering have run.
            if (this.seekPending) {
                this.seekPending = false;
                this.mixer.seek(this.seekTimeUs);
                this.mixer.play();
                this.mixer.stopRendering();
                this.handler.onAudioSeekComplete();
            }

            try {
                // Options are applied before mixNextChunk(); flush and output-file changes are
                // applied only after it.
                if (this.optionsPending) {
                    this.optionsPending = false;
                    try {
                        if (false) {
                            throw (IOException) null;
                        }
                        this.mixer.reconfigure(this.options);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                // An ArrayIndexOutOfBoundsException from one chunk is only printed; any other
                // exception from these steps is reported as end of stream, and in both cases the
                // loop keeps running.
                try {
                    this.mixer.mixNextChunk();
                } catch (ArrayIndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                }
                if (this.flushPending) {
                    this.flushPending = false;
                    this.mixer.stopClip();
                }
                if (this.outputPending) {
                    this.outputPending = false;
                    this.mixer.prepareClip(this.outputFile);
                }
            } catch (Exception ex) {
                this.handler.onEndOfStream();
            }
        }
        // Runs on the loop thread once running is false, so the mixer is released after the last
        // chunk has been mixed.
        this.mixer.release();
        this.mixer.stopRendering();
        Log.i(LOG_TAG, "exit DZAudioExtractionThread");
    }
}
