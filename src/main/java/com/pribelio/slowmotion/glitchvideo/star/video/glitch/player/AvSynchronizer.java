/*
 * Paces two playback streams against each other and against the wall clock. syncFrame maps its
 * timestamp and either paces it against the reference timestamp that syncVideoFrame publishes,
 * recording the gap in drift, or paces it by wall clock when no audio track is active.
 * syncAudioFrame paces its stream by wall clock. When drift falls below -50 ms, syncAudioFrame
 * blocks until drift recovers, and syncVideoFrame callers wait on lock meanwhile. endAudio and
 * markVideoEnded make the next pacing call re-anchor instead of waiting.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.player;

import android.util.Log;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.audio.TimeMapper;

import java.util.concurrent.atomic.AtomicLong;

class AvSynchronizer implements VideoRenderer.Clock {

    private static final String TAG = "AvSynchronizer";

    private final TimeMapper videoAdjuster, audioAdjuster;
    private final SyncListener listener;
    /**
     * When true, syncFrame and syncVideoFrame return false right after updating currentTime.
     */
    boolean stopped = false;
    /**
     * Stream anchor for paceFrame; startTimeUs is the matching wall-clock anchor in µs from
     * System.nanoTime, and 0 there means not yet anchored.
     */
    private long lastFrameTimeUs;
    private long startTimeUs;

    @SuppressWarnings("FieldCanBeLocal")
    private AtomicLong currentTime;
    /**
     * Lets paceAudio fire onResume only once when a stall ends; volatile because pacing runs on
     * more than one thread.
     */
    private volatile boolean stalled;
    /**
     * True while syncAudioFrame waits for drift to recover; syncVideoFrame blocks on lock until it
     * clears and syncFrame reports false meanwhile.
     */
    private boolean resyncing = false;
    /**
     * Each flag makes the next paceFrame or paceAudio call re-anchor instead of pacing.
     */
    private boolean audioPending = false;
    private boolean videoPending = false;
    private boolean fixedClock;
    private boolean audioTrackActive;
    /**
     * Last gap measured by paceAudio: mapped timestamp minus videoReferenceTime minus 5 ms;
     * negative means that stream is behind.
     */
    private final AtomicLong drift = new AtomicLong(0);
    /**
     * Mapped syncFrame timestamp plus 500 ms; syncVideoFrame accepts frames up to 10 ms past it.
     */
    private final AtomicLong audioDeadline = new AtomicLong(0);
    /**
     * -1 makes paceAudio return true without pacing until a new reference is published.
     */
    private final AtomicLong videoReferenceTime = new AtomicLong(0);
    private final Object lock = new Object();

    interface SyncListener {
        void onStall(long severity);
        void onResume();
    }

    AvSynchronizer(SyncListener syncListener){
        currentTime = new AtomicLong(0);

        listener = syncListener;

        audioTrackActive = true;

        audioAdjuster = new TimeMapper(1);
        videoAdjuster = new TimeMapper(1);

    }

    public void setFixedClock(boolean fixedClock) {
        this.fixedClock = fixedClock;
    }

    long getCurrentTime(){
        return currentTime.get();
    }

    void removeAudioTrack() {
        audioTrackActive = false;
        endAudio();
    }

    public void endVideo() {
        markVideoEnded();
    }

    void resetDrift() {
        drift.set(0);
    }

    void setSpeed(int speed){
        videoAdjuster.setMode(speed);
        audioAdjuster.setMode(speed);
    }

    void endAudio() {
        audioPending = true;
        videoReferenceTime.set(-1);
        audioAdjuster.reset();
    }

    void markVideoEnded() {
        drift.set(0);
        videoPending = true;
        videoReferenceTime.set(-1);
    }

    /**
     * Publishes presentationTimeUs as the reference for paceAudio. Example: with a deadline of
     * 1,500,000 µs, 1,505,000 returns true and 1,510,000 returns false because the difference is
     * not below 10,000.
     */
    boolean syncVideoFrame(long presentationTimeUs, long frameTime) {
        currentTime.set(frameTime);
        if(stopped) return false;

        videoReferenceTime.set(presentationTimeUs);

        if (resyncing) {
            try {
                synchronized (lock) {
                    while (resyncing) lock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return false;
        }

        return (presentationTimeUs - audioDeadline.get() < (10 * 1000L));
    }

    boolean syncAudioFrame(long presentationTimeUs) {
        long adjustedTimestamp = audioAdjuster.mapTimestamp(presentationTimeUs);

        if(audioTrackActive) {
            paceFrame(adjustedTimestamp, audioPending);
            audioPending = false;
        } else {
            Log.e(TAG, "syncAudioFrame: called after removing audio track");
        }

        long vDrift =  drift.get();

        // A drift such as -65,000 µs starts a resync: drift is polled every 100 ms until
        // paceAudio, resetDrift or markVideoEnded makes it non-negative; an interrupt forces it to
        // 0.
        if (vDrift < -(50 * 1000L)) {
            resyncing = true;
            listener.onStall(0);

            try {
                while (drift.get() < 0) Thread.sleep(100);
            } catch (InterruptedException e) {
                drift.set(0);
            }

            // Makes the next paceFrame call re-anchor so the time spent waiting is not treated as
            // lag.
            audioPending = true;

            // Cleared under the lock the waiter loops on, so its while check sees the change when
            // notified.
            synchronized (lock) {
                resyncing = false;
                lock.notify();
            }

            listener.onResume();

            return false;
        }

        return true;
    }

    boolean syncFrame(long presentationTimeUs) {
        if(!fixedClock) currentTime.set(presentationTimeUs);
        if(stopped) return false;

        long adjustedTimestamp = videoAdjuster.mapTimestamp(presentationTimeUs);

        audioDeadline.set(adjustedTimestamp + 500 * 1000L);

        boolean done;

        if(audioTrackActive) {
            done = paceAudio(adjustedTimestamp, videoPending);
        } else {
            paceFrame(adjustedTimestamp, videoPending);
            done = true;
        }

        videoPending = false;
        return done && !resyncing ;
    }


    /**
     * Example: anchors start=1,000,000 µs wall and last=0; a frame at 33,333 targets wall time
     * 1,033,333, sleeps until then, and moves the anchors to 1,033,333 and 33,333. A false result
     * means a duplicate timestamp.
     */
    private boolean paceFrame(long presentationTimeUs, boolean reset){
        if(reset) {
            lastFrameTimeUs = presentationTimeUs;
            startTimeUs = System.nanoTime() / 1000L;
            return true;
        }

        if (startTimeUs == 0) {
            startTimeUs = System.nanoTime() / 1000L;
            lastFrameTimeUs = presentationTimeUs;
            return true;
        }

        long relTime = presentationTimeUs - lastFrameTimeUs;

        // Backward jumps re-anchor the stream with no wait; a gap over 10 s is paced as 5 s.
        if(relTime < 0) {
            Log.w(TAG, "Weird, Timestamp went backward");
            lastFrameTimeUs = presentationTimeUs;
            relTime = 0;
        } else if(relTime == 0){
            Log.i(TAG, "Warning: current frame and previous frame had same timestamp");
            return false;
        } else if(relTime > (10 * 1000L * 1000L)) { // max 10 seconds pause
            Log.i(TAG, "Inter-frame pause was " + (relTime / (1000L * 1000L)) + "sec, capping at 5 sec");
            relTime = 5 * 1000L * 1000L;
            lastFrameTimeUs = presentationTimeUs - relTime;
        }

        long awaitedTime = startTimeUs + relTime;
        long systemTime = System.nanoTime() / 1000;


        // Sleeps in steps of at most 50 ms until within 100 µs of the target; 12,345 µs becomes 12
        // ms plus 345,000 ns.
        while(systemTime < awaitedTime - 100) {
            long timeToSleep = awaitedTime - systemTime;
            if (timeToSleep > (50 * 1000L)) timeToSleep = (50 * 1000L);
            else if (timeToSleep < 0) return false;
            try {
                Thread.sleep(timeToSleep / 1000, (int)(timeToSleep % 1000) * 1000);
            } catch (InterruptedException ignored) {
            }
            systemTime = System.nanoTime() / 1000;
        }
        startTimeUs += relTime;
        lastFrameTimeUs += relTime;

        return true;
    }


    void setCurrentTime(long time) {
        currentTime.set(time);
    }

    /**
     * Example: reference 1,050,000 and timestamp 1,100,000 give drift 45,000, so it sleeps 45 ms.
     * Reference 1,060,000 and timestamp 1,000,000 give -65,000, so it reports a stall and returns
     * false. Waits are capped at 2 s.
     */
    private boolean paceAudio(long presentationTimeUs, boolean reset){
        if(reset) {
            videoReferenceTime.set(presentationTimeUs);
            return true;
        }

        long frameReferenceTimeUs = videoReferenceTime.get();

        if(frameReferenceTimeUs == -1) return true;

        long adjustedTimeUs = presentationTimeUs - frameReferenceTimeUs - (5 * 1000L);

        drift.set(adjustedTimeUs);

        if (adjustedTimeUs < -(50 * 1000L)) {
            if(!stalled) {
                stalled = true;
                listener.onStall(0);
            }
            return false;
        }
        if(adjustedTimeUs > 0) {
            long limit = 2* 1000L * 1000L;
            if(adjustedTimeUs > 2 * 1000L * 1000L){
                stalled = true;
                listener.onStall(0);
            } else {
                if(stalled) {
                    stalled = false;
                    listener.onResume();
                }
                limit = adjustedTimeUs;
            }
            try {
                Thread.sleep(limit / 1000, (int)(limit % 1000) * 1000);
            } catch (InterruptedException ignored) {
            }
        }

        return true;
    }
}
