/*
 * Paces an export so decoded audio and video advance together. The video path (syncVideoFrame)
 * maps each timestamp through its TimeMapper and publishes a deadline for audio. It then sleeps
 * until the last audio position catches up (waitForSync), or, with audio disabled, paces against
 * the wall clock (paceFrame). The audio path calls awaitAudioSync, which records its position and
 * checks it against the video deadline, then syncAudioFrame, which paces the sample and stalls
 * audio while the drift written by the video path is below -50000. Both paths share the atomics
 * and the blocked flag, and report stalls and resumes to a SyncListener.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.encoder;

import android.util.Log;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.audio.TimeMapper;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.VideoRenderer;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Responsible for synchronizing the audio and video streams during export.
 */
class AudioVideoSync implements VideoRenderer.Clock
{
    private static final String TAG = "AudioVideoSync";
    private final SyncListener listener;
    private final TimeMapper audioClock;
    private final TimeMapper videoClock;
    private final AtomicLong currentTime = new AtomicLong(0);
    /**
     * Last video-minus-audio difference from waitForSync, less a 5000 offset; syncAudioFrame
     * stalls audio while it is below -50000, and the reset methods clear it to 0.
     */
    private final AtomicLong drift = new AtomicLong(0);
    /**
     * Mapped video time plus 500000, set by each video frame; awaitAudioSync lets audio through
     * only while it stays under this plus 10000.
     */
    private final AtomicLong videoDeadline = new AtomicLong(0);
    /**
     * Audio position last passed to awaitAudioSync, or a video time after a forced sync; -1 after
     * a reset tells waitForSync there is no reference yet.
     */
    private final AtomicLong lastFrameTime = new AtomicLong(0);
    private final Object waitLock = new Object();
    boolean finished = false;
    /**
     * True while syncAudioFrame is stalled; audio callers wait on waitLock and video frames report
     * false until it clears.
     */
    private volatile boolean blocked = false;
    /**
     * wallClockBase and lastTimestamp, both in microseconds, pair a media timestamp with the
     * System.nanoTime instant it should appear at; 0 means not yet anchored.
     */
    private long wallClockBase;
    private long lastTimestamp;
    private boolean audioEnabled;
    private boolean pendingAudioSync = false;
    private boolean pendingVideoSync = false;
    /**
     * Set when waitForSync reports a stall, so onResume is sent once when pacing returns to
     * normal.
     */
    private volatile boolean throttled;
    private boolean started;

    AudioVideoSync(SyncListener listener) {
        this.listener = listener;
        audioEnabled = true;
        audioClock = new TimeMapper(1);
        videoClock = new TimeMapper(1);
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    long getCurrentTime() {
        return currentTime.get();
    }

    void disableAudio() {
        audioEnabled = false;
        resetAudio();
    }

    public void endVideo() {
        resetVideo();
    }

    void resetDrift() {
        drift.set(0);
    }

    /**
     * Makes the next audio frame re-anchor paceFrame and drops the audio reference used by
     * waitForSync.
     */
    void resetAudio() {
        pendingAudioSync = true;
        lastFrameTime.set(-1L);
        audioClock.reset();
    }

    void resetVideo() {
        drift.set(0);
        pendingVideoSync = true;
        lastFrameTime.set(-1L);
    }

    void setTimescale(int sampleRate) {
        videoClock.setMode(sampleRate);
        audioClock.setMode(sampleRate);
    }

    /**
     * Returns false when finished or after waiting out a stall, otherwise whether this audio
     * timestamp is less than 10000 past the video deadline. Example: video mapped to 1,000,000
     * gives deadline 1,500,000, so audio at 1,505,000 passes and 1,510,000 does not.
     */
    boolean awaitAudioSync(long timestampDelta, long currentTime) {
        this.currentTime.set(currentTime);

        if (finished) return false;

        lastFrameTime.set(timestampDelta);

        if (blocked) {
            try {
                synchronized (waitLock) {
                    while (blocked) waitLock.wait();
                }
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
            return false;
        }

        return (timestampDelta - videoDeadline.get()) < 10000;
    }

    boolean syncAudioFrame(long timestampDelta) {
        long microPresentationTime = audioClock.mapTimestamp(timestampDelta);
        if (audioEnabled) {
            paceFrame(microPresentationTime, pendingAudioSync);
            pendingAudioSync = false;
        }
        else {
            Log.e(TAG, "syncAudioFrame: called after removing audio track");
        }


        if (drift.get() < -50000) { // audio way ahead, need to re-sync av
            // While stalled, only the video thread can end the wait, by writing a drift of 0 or
            // more through waitForSync or a reset; an interrupt forces drift to 0 instead.
            // Afterwards the next audio frame re-anchors its pacing and waiters on waitLock are
            // released.
            blocked = true;

            listener.onStall(0);
            try {
                while (drift.get() < 0) Thread.sleep(100);
            }
            catch (InterruptedException e) {
                drift.set(0); // re-sync drift
            }

            pendingAudioSync = true;

            synchronized (waitLock) {
                blocked = false;
                waitLock.notify();
            }
            listener.onResume();

            return false;
        }

        return true;
    }

    boolean syncVideoFrame(long timestampDelta) {
        // Before setStarted(true) the time is published even when finished.
        if (!started) currentTime.set(timestampDelta);

        if (finished) return false;

        currentTime.set(timestampDelta);

        long microPresentationTime = videoClock.mapTimestamp(timestampDelta);
        videoDeadline.set(microPresentationTime + 500000);

        boolean result = true;
        if (audioEnabled) result = waitForSync(microPresentationTime, pendingVideoSync);
        else paceFrame(microPresentationTime, pendingVideoSync);

        pendingVideoSync = false;

        // A frame that synced still reports false while audio is stalled.
        return result && !blocked;
    }

    /**
     * Sleeps until the wall clock has moved as far past wallClockBase as the timestamp has moved
     * past lastTimestamp. It then advances both anchors by that amount, so oversleeping does not
     * accumulate. A forced sync or an unanchored state just re-anchors and returns at once.
     */
    private boolean paceFrame(long currentTimestamp, boolean forceSync) {
        if (forceSync) {
            lastTimestamp = currentTimestamp;
            wallClockBase = System.nanoTime() / 1000;
            return true;
        }

        if(wallClockBase == 0) {
            wallClockBase = System.nanoTime() / 1000;
            lastTimestamp = currentTimestamp;
            return true;
        }

        long delta = currentTimestamp - lastTimestamp;
        if(delta < 0) {
            Log.w(TAG, "Weird, Timestamp went backward");
            // A backward step re-anchors the timestamp without waiting.
            lastTimestamp = currentTimestamp;
            delta = 0;
        } else if(delta == 0) {
            Log.i(TAG, "Warning: current frame and previous frame had same timestamp");
            // Duplicate timestamps return false without advancing anything.
            return false;
        } else if (delta > 10000000) {
            Log.i(TAG, "Inter-frame pause was " + (delta / 1000000) + "sec, capping at 5 sec");
            // Gaps over 10 s are capped at 5 s. Example: last 1,000,000 and current 13,000,000
            // give delta 5,000,000 and lastTimestamp 8,000,000, which reaches 13,000,000 after the
            // advance below.
            delta = 5000000;
            lastTimestamp = currentTimestamp - delta;
        }

        long expectedWallclockNow = delta + wallClockBase;

        // Sleeps in slices of at most 50 ms, rechecking the clock, until within 100 µs of the
        // target; sleep takes milliseconds plus the leftover as nanoseconds.
        for (long now = System.nanoTime() / 1000; now < (expectedWallclockNow - 100); now = System.nanoTime() / 1000) {
            long wait = expectedWallclockNow - now;
            if(wait > 50000L) wait = 50000L;
            else if(wait < 0) return false;
            try {
                Thread.sleep(wait / 1000, (int) (wait % 1000) * 1000);
            } catch (InterruptedException e) {}
        }

        wallClockBase += delta;
        lastTimestamp += delta;

        return true;
    }

    void setCurrentTime(long currentTime) {
        this.currentTime.set(currentTime);
    }

    /**
     * Compares the mapped video time with the last audio position. Video far behind returns false
     * and reports a stall once; video ahead sleeps for the gap, capped at 2 s.
     */
    private boolean waitForSync(long currentTimestamp, boolean forceSync) {
        if (forceSync) {
            lastFrameTime.set(currentTimestamp);
            return true;
        }

        long last = lastFrameTime.get();
        if (last == -1) return true;

        // Example: video 1,200,000 and audio 1,100,000 give delta 95,000, so the frame sleeps 95
        // ms; video 1,040,000 gives -65,000, below -50000, so it returns false.
        long delta = currentTimestamp - last - 5000; 
        drift.set(delta);

        if (delta < -50000)
        {
            if (!throttled) {
                throttled = true;
                listener.onStall(0);
            }
            return false;
        }

        if (delta > 0) {
            // A gap over 2 s reports a stall on every such frame and sleeps only 2 s; only a
            // smaller gap clears the throttled state.
            if (delta > 2000000) {
                throttled = true;
                listener.onStall(0);
                delta = 2000000;
            }
            else {
                if (throttled) {
                    throttled = false;
                    listener.onResume();
                }
            }

            try {
                Thread.sleep(delta / 1000L, (int) (delta % 1000L) * 1000);
            } catch (InterruptedException e) {}
        }

        return true;
    }

    interface SyncListener
    {
        void onStall(long delta);
        void onResume();
    }
}
