package com.pribelio.slowmotion.glitchvideo.star.video.glitch.player;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;

import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.audio.FrameTimeTracker;

import java.io.IOException;

/**
 * Decodes the video portion of the movie onto the given surface texture.
 */
class VideoPlaybackThread extends Thread {
    private static final String TAG = "VideoPlaybackThread";


    private final Surface surface;
    private final CodecMonitor.CodecListener errorCallback;

    private volatile boolean running;
    private volatile boolean paused = false;
    private final CodecMonitor videoDecoder;


    /**
     * Thread constructor.
     */
    VideoPlaybackThread(Timeline timeline, SurfaceTexture surfaceTexture, FrameTimeTracker timeTracker) {
        // This Surface wraps the caller's texture. It is released only after the decoder, at the
        // end of decodeLoop.
        surface = new Surface(surfaceTexture);
        this.errorCallback = timeTracker;
        running = true;
        videoDecoder = new CodecMonitor(null, timeline, surface, errorCallback);
        start();
    }

    /**
     * Asks the video playback thread to stop.  Returns immediately.
     * <p>
     * The actual work takes place in the context of the video thread, so we allow anything
     * that is waiting on the thread to proceed.
     */
    void requestStop() {
        // A thread that is not alive will never reach the release in decodeLoop, so the release is
        // reported here directly.
        if (!this.isAlive()) {
            Log.e(TAG, "requestStop: video thread not alive");
            try {
                this.errorCallback.onDecoderStopped();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        // running is cleared before interrupt and notify so that a woken paused loop exits instead
        // of decoding.
        this.running = false;
        this.interrupt();
        synchronized (videoDecoder) {
            videoDecoder.notify();
        }
    }

    void pause() {
        Log.d(TAG, "pauseVideoThread: called");
        // Takes effect before the next decodeFrame; the frame in progress completes.
        paused = true;
    }

    void resumePlayback() {
        Log.d(TAG, "resumeVideoThread: called");
        // Clears paused and wakes the waiting loop.
        synchronized (videoDecoder) {
            paused = false;
            videoDecoder.notify();
        }
    }


    /**
     * Entry point for the thread.
     */
    @Override
    public void run() {
        try {
            decodeLoop();
        } catch (Exception e) {
            Log.e(TAG, "movie playback failed", e);
            e.printStackTrace();
            this.errorCallback.onError("couldn't save video");
        }
    }


    /**
     * Decodes the video frames until the thread is asked to stop.
     */
    private void decodeLoop() {
        try {
            videoDecoder.prepare();
            Log.i(TAG, "startDecoding: video decoder setup");
        } catch (IOException e) {
            e.printStackTrace();
            // If prepare fails, the decoder is released and the error reported, and the loop never
            // starts.
            videoDecoder.release();
            errorCallback.onError("Video extractor failed");
            return;
        }

        while (this.running) {
            if (this.paused) {
                synchronized (videoDecoder) {
                    try {
                        if (this.paused && this.running) {
                            videoDecoder.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    paused = false;
                }
                if (!this.running) {
                    break;
                }
            }

            videoDecoder.decodeFrame();
        }

        Log.w(TAG, "release video Decoder");
        // The decoder is released before the surface it renders into.
        videoDecoder.release();
        surface.release();
    }
}
