/*
 * Runs an AVC encoder fed from a surface, with a worker thread that writes its output into the
 * shared muxer. configure sets the codec up, creates the surface and starts the thread; drain and
 * stop wake that thread through a lock shared with run, and the volatile waiting and running flags
 * show each side where the other is. An end-of-stream request reaches the thread through
 * endOfStream, after which it drains to the last buffer, then stops and releases the codec.
 */
package com.obnevex.multimedia.encoding;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes frames drawn on the input surface to AVC on its own thread. The thread sleeps until
 * drain() or stop() wakes it, then drains output to the muxer.
 */
class VideoEncoder implements Runnable {
    private static final String TAG = "VideoEncoder";
    private MediaCodec encoder;
    private Mp4Muxer muxer;
    private Surface inputSurface;

    final private Object lock = new Object();
    private boolean endOfStream;
    private boolean drainRequested;
    private volatile boolean waiting = false;
    private volatile boolean running;
    private Thread thread;

    private int trackIndex;
    private MediaCodec.BufferInfo bufferInfo;
    private ByteBuffer[] outputBuffers;

    VideoEncoder() {

    }

    /**
     * Frame rate is fixed at 30 with a key frame every second; false is returned when the codec
     * cannot be created.
     */
    public boolean configure(Mp4Muxer mp4Muxer, int width, int height, final int bitrate) {
        muxer = mp4Muxer;
        MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc", width, height);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        try {
            encoder = MediaCodec.createEncoderByType("video/avc");
            if (encoder == null)
                throw new IOException("Failed to create codec video/avc");
        } catch (IOException e) {
            Log.e(TAG, "Failed to initialise Video encoder, " + e.getMessage());
            return false;
        }
        encoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        Log.d(TAG, "Creating input surface");
        // The input surface must be created after configure and before start, as MediaCodec
        // requires.
        inputSurface = encoder.createInputSurface();

        encoder.start();

        endOfStream = false;
        running = true;
        thread = new Thread(this, "VideoEncThr");
        thread.start();
        return true;
    }

    Surface getInputSurface() {
        try {
            return inputSurface;
        } catch (NullPointerException e) {
            throw (new IllegalStateException("Video decoder is not initialized"));
        }
    }

    void stop() {
        // running is cleared before the notify so the woken thread sees it and leaves its loop,
        // where it stops and releases the codec; join waits at most 1500 ms for that.
        running = false;
        synchronized (lock) {
            lock.notify();
        }

        try {
            if (thread != null)
                thread.join(1500);
        } catch (InterruptedException e) {
            Log.w(TAG, "Failed to join video encoder thread");
        }
    }

    // Wakes the encoder thread to drain output; returns false if it is not currently waiting
    synchronized public boolean drain(final boolean eos) {
        // endOfStream is stored even when the thread is busy, so a refused end-of-stream request
        // still applies on the next wake.
        endOfStream = eos;
        if (!waiting)
            return false;

        synchronized (lock) {
            // drainRequested covers the gap where run has set waiting but not yet entered wait: it
            // then skips the wait instead of missing this notify.
            drainRequested = true;
            lock.notify();
        }
        return true;
    }

    @Override
    public void run() {
        bufferInfo = new MediaCodec.BufferInfo();
        // Before Lollipop, output buffers are reached through this array, fetched once; later
        // versions call getOutputBuffer per index.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            outputBuffers = encoder.getOutputBuffers();
        }

        while (running) {
            try {
                waiting = true;
                synchronized (lock) {
                    // The flag is cleared under the lock, so one request leads to one drain.
                    if (running && !drainRequested)
                        lock.wait();
                    drainRequested = false;
                }
            } catch (InterruptedException e) {
                Log.e(TAG, "Audio encoder thread wait interrupted " + e.getMessage());
                running = false;
                break;
            }
            waiting = false;
            if (!running)
                break;
            try {
                drainOutput();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                Log.e(TAG, "IllegalState");
            }
        }

        try {
            encoder.stop();
            waiting = false;
            encoder.release();
            encoder = null;
            Log.d(TAG, "Video encoder released");
        } catch (NullPointerException | IllegalStateException e) {
            Log.e(TAG, "Audio Encoder released before starting");
        }
    }

    private void drainOutput() {

        // done starts true for normal drains, so the loop runs once: drain(false) gives a single
        // dequeue of up to 20 ms. At end of stream, input is closed and running cleared, so the
        // thread exits after this drain.
        boolean done = !endOfStream;
        if (!done) {
            encoder.signalEndOfInputStream();
            running = false;
        }

        // Waits up to 20 ms for output; each wake writes at most one buffer, except the last
        // drain, which writes until the end-of-stream buffer.
        do {
            int index = encoder.dequeueOutputBuffer(bufferInfo, 20000);
            if (index >= 0) {
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                    done = true;
                try {
                    writeOutputBuffer(index);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat format = encoder.getOutputFormat();
                trackIndex = muxer.addTrack(format, MediaFormat.MIMETYPE_VIDEO_AVC);
            }
        } while (!done);
    }

    private void writeOutputBuffer(int index) {
        if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
            // The codec config data was pulled out and fed to the muxer when we got
            // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
            encoder.releaseOutputBuffer(index, false);
            return;
        }
        ByteBuffer buffer;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            buffer = encoder.getOutputBuffer(index);
        } else {
            buffer = outputBuffers[index];
        }

        // Buffers of size zero, such as an end-of-stream buffer without data, are released without
        // writing.
        if (bufferInfo.size != 0) {
            assert buffer != null;

            // The muxer receives the bytes from the start of the buffer up to offset plus size,
            // along with bufferInfo.
            buffer.position(0);
            buffer.limit(bufferInfo.offset + bufferInfo.size);

            muxer.writeSampleData(buffer, trackIndex, bufferInfo);
        }

        encoder.releaseOutputBuffer(index, false /* render */);
    }


}
