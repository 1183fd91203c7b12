/*
 * Opens a main and a background audio file with two AudioDecoders and keeps the latest decoded
 * buffer of each in fields, restarting either file from zero when it ends. Because decodeOnly is
 * fixed to true, main samples are only recorded with their timestamp and are not written to the
 * AudioPlayer. start, pause, resume and stop manage a worker thread through the running and paused
 * flags, and static helpers combine or scale raw byte buffers.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.player;

import android.media.MediaFormat;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.playback.AudioClock;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.audio.AudioPlayer;

import java.io.File;
import java.io.IOException;

public class BackgroundAudioThread implements Runnable {
    private static final String TAG = "BackgroundAudioThread";
    private SegmentAudioExtractor.ExtractorListener mainCallback;
    private SegmentAudioExtractor.ExtractorListener bgCallback;

    private AudioPlayer mixer;
    private final boolean decodeOnly;
    /**
     * Monitor that resume() notifies.
     */
    private final Object lock;
    private AudioDecoder mainDecoder;
    private AudioDecoder bgDecoder;
    private byte[] scratch;
    /**
     * Set true by either callback after it stores a buffer.
     */
    private volatile boolean bufferReady;
    private byte[] mainBuffer;
    private byte[] bgBuffer;
    private long position;
    private AudioClock clock;
    private Thread worker;
    private volatile boolean running;
    private volatile boolean paused;

    public BackgroundAudioThread(File mainTrack, File backgroundTrack, long seekPositionMs) {
        this.lock = new Object();
        this.mainCallback = new SegmentAudioExtractor.ExtractorListener() {
            @Override
            public void onOutputBuffer(int segmentIndex) {
            }

            @Override
            public void onSegmentEnd() {
            }

            @Override
            public void onFormatChanged(MediaFormat mediaFormat) {
            }

            @Override
            public void onSample(byte[] data, int offsetInBuffer, int length, long timestampUs, int flags) {
                BackgroundAudioThread.this.position = timestampUs;
                BackgroundAudioThread.this.mainBuffer = data;
                if (!decodeOnly) {
                    BackgroundAudioThread.this.mixer.write(data, offsetInBuffer, length);
                    BackgroundAudioThread.this.clock.scale(BackgroundAudioThread.this.position);
                }
                BackgroundAudioThread.this.bufferReady = true;
            }

            @Override
            public void onEndOfStream() {
                // The main file loops: at its end it is sent back to the start.
                BackgroundAudioThread.this.mainDecoder.seek(0L);
            }
        };
        this.bgCallback = new SegmentAudioExtractor.ExtractorListener() {
            @Override
            public void onOutputBuffer(int segmentIndex) {
            }

            @Override
            public void onSegmentEnd() {
            }

            @Override
            public void onFormatChanged(MediaFormat mediaFormat) {
            }

            @Override
            public void onSample(byte[] data, int offsetInBuffer, int length, long timestampUs, int flags) {
                BackgroundAudioThread.this.bgBuffer = data;
                BackgroundAudioThread.this.bufferReady = true;
            }

            @Override
            public void onEndOfStream() {
                // The background file loops the same way.
                BackgroundAudioThread.this.bgDecoder.seek(0L);
            }
        };
        this.mixer = new AudioPlayer();
        this.decodeOnly = true;
        this.mainDecoder = new AudioDecoder(mainCallback, 0);
        this.bgDecoder = new AudioDecoder(bgCallback, 1);
        this.scratch = new byte[4096];
        this.clock = new AudioClock();

        // Both opens and the seek share one try block. If the main file fails to open, the
        // background file is never opened and the seek is skipped; the error is only logged.
        try {
            this.mainDecoder.open(mainTrack);
            this.bgDecoder.open(backgroundTrack);
            // The start position comes in milliseconds and is converted to microseconds for the
            // seek, so 2500 ms becomes 2,500,000.
            this.mainDecoder.seek(seekPositionMs * 1000L);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Adds two sample buffers, damping the sum where both samples have the same sign.
    private static void mixSamples(byte[] src_one, byte[] src_two, byte[] dest_buff) {

        // Only the length of the shorter input is processed, and dest_buff must be at least that
        // long.
        int len = (src_one.length < src_two.length) ? src_one.length : src_two.length;
        for (int i = 0; i < len; i++) {
            if (src_one[i] < 0 && src_two[i] < 0) {
                // Example for the same sign: 50 and 50 give 100 minus about 0.08, truncated to 99.
                // Opposite signs such as 50 and -20 are simply added, giving 30.
                dest_buff[i] = (byte) (int) ((src_one[i] + src_two[i]) - (src_one[i] * src_two[i]) * (-3.051757812e-05));
            } else if (src_one[i] > 0 && src_two[i] > 0) {
                dest_buff[i] = (byte) (int) ((src_one[i] + src_two[i]) - (src_one[i] * src_two[i]) * (3.051850948e-05));
            } else {
                dest_buff[i] = (byte) (src_one[i] + src_two[i]);
            }
        }
    }

    public void start() {
        running = true;
        paused = false;
        // Each call creates a fresh thread and resets the running and paused flags.
        worker = new Thread(this, "ap");
        worker.start();
    }

    public void pause() {
        // Only sets the flag; isPlaying reports its inverse.
        paused = true;
    }

    public boolean isPlaying() {
        return !paused;
    }

    public void resume() {
        paused = false;
        synchronized (lock) {
            lock.notify();
        }
    }

    public void stop() {
        running = false;
        worker.interrupt();
        try {
            worker.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private static byte[] scaleVolume(byte[] data, float volumeInPercent) {
        byte[] r = new byte[data.length];
        // Steps through the buffer two bytes at a time and scales both bytes of each pair by the
        // same factor. The cast truncates toward zero: 100 at 0.5 gives 50, and -101 gives -50.
        for (int i = 0; i < data.length; i += 2) {
            r[i] = (byte) (int) (data[i] * volumeInPercent);
            int next = i + 1;
            r[next] = (byte) (int) (data[next] * volumeInPercent);
        }

        return r;
    }

    public void onQualityChanged(int quality) {
    }

    @Override
    public void run() {

    }
}
