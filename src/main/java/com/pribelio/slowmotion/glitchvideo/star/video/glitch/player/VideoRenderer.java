/*
 * Runs one worker thread that owns a CodecMonitor and takes requests from the other methods
 * through fields guarded by lock and woken with notifyAll. On each loop turn the thread does one
 * of four things: it reports a pause, performs a pending seek, decodes up to a still frame, or
 * decodes the next frame while playing. When none of these applies, it sleeps. The codec listener
 * passes decoded frames to the RenderCallback and marks end of stream, after which the thread
 * waits for a seek. The thread releases the monitor itself when it exits; if no thread was ever
 * started, release does it on the caller's thread.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.player;

import android.media.MediaCodec;
import android.util.Log;
import android.view.Surface;

import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.toggle.ToggleHandler;

/**
 * The video side of the preview player: a thread that decodes the timeline into the player's
 * Surface while playing, paced through the callback's shouldRender. Pause, seek and release are
 * carried out by the thread and reported back through the RenderCallback.
 */
public final class VideoRenderer implements Runnable {
    private static final String TAG = "VideoRenderer";

    /**
     * The player's A/V clock, told when the video has ended.
     */
    public interface Clock {
        void endVideo();
    }

    public interface RenderCallback {
        /**
         * Called for each decoded frame before it is shown; may wait for the clock.
         */
        boolean shouldRender(MediaCodec.BufferInfo bufferInfo);

        void onFrameAvailable(MediaCodec.BufferInfo bufferInfo);

        void onDecoderEos();

        void onDecoderReleased();

        void onDecoderError(String error);

        void onResolutionChanged(int width, int height, int rotation);

        void onDecoderPaused();

        void onFlushComplete();
    }

    private final CodecMonitor monitor;
    private final Clock clock;
    private final RenderCallback callback;
    private final Object lock = new Object();
    private Thread thread;

    /**
     * Cleared by release or by a failed prepare. The loop and showFrame stop at their next check,
     * and seekFrame is refused from then on.
     */
    private volatile boolean running = true;
    private volatile boolean playing;
    /**
     * When false, shouldRenderFrame refuses every frame without asking the callback, but
     * lastFrameUs is still updated.
     */
    private volatile boolean enabled = true;
    /**
     * Set on end of stream, on error, or when decodeFrame returns true. While it is set, the
     * thread sleeps even when playing, until a seek or still-frame request clears it.
     */
    private volatile boolean ended;
    /**
     * Makes onDecoderPaused fire once per stop or pause call. The wait loop sets it when it
     * reports, and only those two methods clear it.
     */
    private boolean pauseReported;
    /**
     * Pending seek and still-frame positions in microseconds, where -1 means none. The thread
     * reads both and resets both to -1 in one locked step.
     */
    private long seekUs = -1;
    private long frameUs = -1;
    /**
     * Presentation time of the last frame offered for rendering, written on the decoding thread.
     * showFrame reads it to know when its target has been reached.
     */
    private volatile long lastFrameUs = -1;

    private final CodecMonitor.CodecListener codecListener = new CodecMonitor.CodecListener() {
        @Override
        public boolean shouldRenderFrame(MediaCodec.BufferInfo bufferInfo) {
            lastFrameUs = bufferInfo.presentationTimeUs;
            return enabled && callback.shouldRender(bufferInfo);
        }

        @Override
        public void onFrameRendered(MediaCodec.BufferInfo bufferInfo) {
            callback.onFrameAvailable(bufferInfo);
        }

        @Override
        public void onEndOfStream() {
            // Setting ended before the callbacks keeps the thread from decoding further until a
            // seek.
            ended = true;
            clock.endVideo();
            callback.onDecoderEos();
        }

        @Override
        public void onDecoderStopped() {
        }

        @Override
        public void onError(String message) {
            ended = true;
            callback.onDecoderError(message);
        }

        @Override
        public void onResolutionChanged(int width, int height, int rotation) {
            callback.onResolutionChanged(width, height, rotation);
        }
    };

    /**
     * The monitor is built here but prepared only on the worker thread, at the start of run.
     */
    public VideoRenderer(ToggleHandler bufferingHandler, Timeline timeline, Surface surface, Clock clock, RenderCallback callback) {
        this.clock = clock;
        this.callback = callback;
        this.monitor = new CodecMonitor(bufferingHandler, timeline, surface, codecListener);
    }

    /**
     * Starts the decoding thread, paused; it reports onDecoderPaused once the decoder is ready.
     */
    public void stop() {
        synchronized (lock) {
            playing = false;
            pauseReported = false;
            // Only the first call creates the thread; later calls act like pause.
            if (thread == null) {
                thread = new Thread(this, "vRender");
                thread.start();
            }
            lock.notifyAll();
        }
    }

    public void pause() {
        synchronized (lock) {
            playing = false;
            pauseReported = false;
            lock.notifyAll();
        }
    }

    public void resume() {
        synchronized (lock) {
            playing = true;
            lock.notifyAll();
        }
    }

    /**
     * Moves to the position; onFlushComplete follows.
     */
    public void seekTo(long positionUs) {
        synchronized (lock) {
            seekUs = positionUs;
            lock.notifyAll();
        }
    }

    /**
     * Shows the frame at the position while paused. Refused once released.
     */
    public boolean seekFrame(long positionUs) {
        synchronized (lock) {
            if (!running) return false;
            frameUs = positionUs;
            lock.notifyAll();
        }
        return true;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Ends the thread, which releases the decoder and reports onDecoderReleased.
     */
    public void release() {
        Thread worker;
        synchronized (lock) {
            running = false;
            worker = thread;
            lock.notifyAll();
        }
        // No thread was started, so nothing else will release the monitor. It is released on the
        // caller's thread, and onDecoderReleased is called synchronously.
        if (worker == null) {
            monitor.release();
            callback.onDecoderReleased();
        }
    }

    @Override
    public void run() {
        try {
            // On failure running is cleared, so the loop is skipped and the thread goes straight
            // to release and onDecoderReleased after reporting the error.
            monitor.prepare();
        } catch (Exception e) {
            Log.e(TAG, "prepare failed", e);
            ended = true;
            running = false;
            callback.onDecoderError("Video decoder failed");
        }
        while (running) {
            long seek;
            long frame;
            boolean reportPause = false;
            synchronized (lock) {
                // Sleeps only when nothing is pending and the renderer is paused or has ended.
                // While playing and not ended, it falls through and decodes the next frame without
                // waiting.
                while (running && seekUs < 0 && frameUs < 0 && (!playing || ended)) {
                    // The first pass after a pause leaves the locked block to report it, so the
                    // callback runs outside the lock.
                    if (!playing && !pauseReported) {
                        pauseReported = true;
                        reportPause = true;
                        break;
                    }
                    try {
                        lock.wait();
                    } catch (InterruptedException ignored) {
                    }
                }
                // If a seek and a still frame are both pending, the seek runs on this turn and the
                // still-frame request is cleared along with it.
                seek = seekUs;
                frame = frameUs;
                seekUs = -1;
                frameUs = -1;
            }
            if (!running) break;
            if (reportPause) {
                callback.onDecoderPaused();
                continue;
            }
            if (seek >= 0) {
                ended = false;
                monitor.seekTo(seek);
                callback.onFlushComplete();
                continue;
            }
            if (frame >= 0) {
                ended = false;
                showFrame(frame);
                continue;
            }
            // A true return from decodeFrame marks the end, so the next turn waits.
            if (monitor.decodeFrame()) {
                ended = true;
            }
        }
        monitor.release();
        callback.onDecoderReleased();
    }

    /**
     * Decodes from the sync frame before the position up to it, for at most 600 ms.
     */
    private void showFrame(long positionUs) {
        monitor.seekTo(positionUs);
        // Reset after the seek so that only frames decoded from here count. Example: for a target
        // of 5,000,000 µs, the loop stops once a frame at 5,000,000 µs or later has been offered,
        // or after 600 ms of wall time, whichever comes first.
        lastFrameUs = -1;
        long deadline = System.currentTimeMillis() + 600;
        while (running && !ended && System.currentTimeMillis() < deadline && lastFrameUs < positionUs) {
            if (monitor.decodeFrame()) break;
        }
        // Reported whether or not the target was reached.
        callback.onFlushComplete();
    }
}
