/*
 * Records a movie on a private looper thread that owns an EncoderHandler, feeding a MediaEncoder
 * with video through getSurface and audio through writeAudioFrame. startRecording starts that
 * thread, blocks until run() has created the handler, and then builds the encoder on the caller's
 * thread; configure must come after this because it does nothing until ready is set. A TimeMapper
 * turns frame timestamps, taken relative to the first one seen, into effect samples, and event
 * codes switch its mode. Shutdown happens when both stopRecording and requestFinish have added an
 * end signal under lock: the encoder is released, a notification is posted, the file is scanned,
 * and the looper quits.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.audio;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.obnevex.multimedia.encoding.MediaEncoder;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.notificationcentre.NotificationCenter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Records a movie through MediaEncoder on its own looper thread. Recording finishes when
 * endSignalCount reaches requiredEndSignals. With audio that takes two end signals, one from
 * stopRecording and one from the handler stop; without audio it takes one.
 */
public class MovieEncoder implements Runnable {
    private static final String TAG = "MovieEncoder";

    /**
     * Receives error text from the MediaEncoder and the dimension warning from configure; its
     * return value is handed back as the result of the encoder's error callback.
     */
    public interface MessageListener {
        boolean onMessage(String msg);
    }
    private MessageListener listener;
    /**
     * Message codes for EncoderHandler: STOP_RECORDING quits the looper, and STOP_FROM_HANDLER
     * drains the encoder and counts one end signal.
     */
    private static final int STOP_RECORDING = 0;
    private static final int STOP_FROM_HANDLER = 1;

    /**
     * These are static, so all instances share them, and every new MovieEncoder resets
     * requiredEndSignals to 2.
     */
    private static int endSignalCount;
    private static int requiredEndSignals;
    private EncoderHandler handler;
    /**
     * Guards the ready handshake between startRecording and run, and every change to
     * endSignalCount together with checkFinished.
     */
    private final Object lock = new Object();
    private boolean ready = false;
    private boolean running = false;
    private boolean recording = false;

    private MediaEncoder muxer;

    /**
     * First timestamp passed to audioEffectSamples, or -1 while unset; configure clears it back to
     * -1.
     */
    private long baseTime = -1;
    private long audioBaseTime  = -1;
    /**
     * Set by stopRecording; once it is set, any later timestamp makes audioEffectSamples return 0.
     */
    private long lastFrameTime = -1;
    private TimeMapper audioEffect;
    private String outputPath;

    public MovieEncoder(MessageListener listener) {
        requiredEndSignals = 2;
        this.listener = listener;
        audioEffect = new TimeMapper(1);
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * requiredEndSignals is assigned before the running check, so a second call while running
     * still changes the count but starts no new thread and builds no new encoder.
     */
    public void startRecording(final File outputFile, final boolean recordAudio) {
        outputPath = outputFile.getAbsolutePath();

        requiredEndSignals = recordAudio ? 2 : 1;

        if (running) {
            return;
        }

        new Thread(this, "MovieEncoder").start();
        running = true;

        // The loop re-checks ready after every wake-up, and an interrupt only restores the flag
        // and keeps waiting, so this returns only after run() has set ready and the handler
        // exists.
        synchronized (lock) {
            while (!ready) {
                try {
                    lock.wait();
                } catch (final InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        audioBaseTime = -1;
        endSignalCount = 0;
        muxer = new MediaEncoder(outputFile, new MediaEncoder.ErrorListener() {
            @Override
            public boolean onErrorOccurred(String error) {
                return listener.onMessage(error);
            }
        },recordAudio, true);
    }

    /**
     * Once recording is true, later calls only reset the time mapping. If muxer.start throws,
     * recording stays false, so the next configure call tries to start again.
     */
    public void configure(int width, int height, int rate) {
        if (!ready)
            return;
        if (width <= 0 || height <= 0) {
            if (listener != null) {
                listener.onMessage("Cannot record! Incorrect dimensions.");
            }
        }
        audioEffect.reset();
        baseTime = -1;
        lastFrameTime = -1;
        if (!recording) {
            try {
            	baseTime = -1;
                lastFrameTime = -1;
                muxer.start(width,height,rate);
                recording = true;
            } catch (Exception ex) {
                recording = false;
            }
        }
    }

    public void drainEncoder(boolean endOfStream) {
        if (!ready)
            return;
        muxer.drainEncoder(endOfStream);
    }

    /**
     * Example: the first call with 1000 sets baseTime to 1000, and a later call with 1040 returns
     * mapTimestamp(40).
     */
    public long audioEffectSamples(long timestamp) {
        if (lastFrameTime != -1 && lastFrameTime < timestamp) {
            return 0;
        }

        if (baseTime == -1) {
            baseTime = timestamp;
        }

        return applyAudioEffect((timestamp - baseTime));
    }

    private long applyAudioEffect(long timestampInMillis) {
        return audioEffect.mapTimestamp(timestampInMillis);
    }

    /**
     * Maps the event code to a mapper mode: 49 gives 2, 50 gives 0, and any other value gives 1.
     * The result is always null.
     */
    public HashMap<String, Object> handleUpdateAudioEffect(int event) {
        Log.i(TAG, "handleUpdateAudioEffect " + event);

        switch (event) {
            case 49: audioEffect.setMode(2);
                break;
            case 50: audioEffect.setMode(0);
                break;
            default: audioEffect.setMode(1);
        }

        return null;
    }

    public void updateAudioEffect(int event) {
        Log.i(TAG, "handleUpdateAudioEffect " + event);

        switch (event) {
            case 49: audioEffect.setMode(2);
                break;
            case 50: audioEffect.setMode(0);
                break;
            default: audioEffect.setMode(1);
        }
    }

    /**
     * Counts one of the end signals. It has no effect on the count when no encoder was ever
     * created.
     */
    public void stopRecording() {
        lastFrameTime = System.nanoTime();

        if (muxer != null) {
            muxer.signalEndOfAudio();
            synchronized (lock) {
                endSignalCount++;
                checkFinished();
            }
        }
    }

    public long getAudioEffectLevel() {
        return audioEffect.getOutput();
    }

    /**
     * Posts the message so that the draining and the second end signal run on the looper thread.
     * Nothing is posted before run() creates the handler or after the loop has ended.
     */
    public void requestFinish() {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(STOP_FROM_HANDLER));
        }
    }

    /**
     * Runs under lock. Equality means only the signal that brings the count exactly to the target
     * finishes. With audio, stopRecording makes the count 1 and the handler stop makes it 2, which
     * releases the encoder before the looper is told to quit.
     */
    private void checkFinished() {
        if (endSignalCount == requiredEndSignals) {
            recording = false;
            finishRecording();
            handler.sendMessage(handler.obtainMessage(STOP_RECORDING));
        }
    }

    private void finishRecording() {
        muxer.release();
        this.notifySaveComplete();
    }

    private void notifySaveComplete() {
        NotificationCenter.getInstance().postNotificationOnMainThread("saving complete");

        GlitchStarUtils.scanMediaFile(outputPath);
    }

    public Surface getSurface() {
        return muxer.getInputSurface();
    }

    /**
     * Looper.prepare must come before the handler is created, because a Handler binds to the
     * looper of the thread that creates it. Once quit() lets loop() return, the flags are cleared
     * so that startRecording can start a new thread.
     */
    @Override
    public void run() {
        Looper.prepare();
        synchronized (lock) {
            handler = new EncoderHandler(this);
            ready = true;
            lock.notify();
        }
        Looper.loop();
        running = false;
        ready = false;
        handler = null;
    }

    public void writeAudioFrame(final byte[] samples, final long timestamp) {
        if (!ready)
            return;

        if (audioBaseTime == -1) {
            audioBaseTime = timestamp;
        }

        // Timestamps are made relative to the first frame and scaled by 1000. For example, 5000
        // and then 5020 become 0 and 20000.
        long relativeTimestamp = (timestamp - audioBaseTime) * 1000L;

        if (muxer != null) {
            muxer.writeAudio(samples, relativeTimestamp);
        }
    }

    /**
     * Runs on the looper thread and drains with end-of-stream before adding its end signal.
     */
    private void stopFromHandler() {
        drainEncoder(true);
        synchronized (lock) {
            endSignalCount++;
            checkFinished();
        }
    }

    /**
     * Holds the encoder only through a WeakReference and dispatches the two stop codes.
     */
    private static class EncoderHandler extends Handler {
        private final String TAG = EncoderHandler.class.getSimpleName();
        private WeakReference<MovieEncoder> encoder;

        public EncoderHandler(final MovieEncoder enc) {
            encoder = new WeakReference<>(enc);
        }

        @Override
        public void handleMessage(final Message msg) {
            final int what = msg.what;
            final MovieEncoder enc = encoder.get();
            switch(what) {
                case STOP_RECORDING:
                    Looper.myLooper().quit();
                    break;

                case STOP_FROM_HANDLER:
                    enc.stopFromHandler();
                    break;
            }
        }
    }

}
