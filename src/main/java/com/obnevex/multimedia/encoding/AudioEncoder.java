/*
 * Encodes 16-bit PCM to AAC-LC on a worker thread and hands the encoded samples to a shared
 * Mp4Muxer. configure must come first: it creates and starts the MediaCodec, then starts the
 * thread that runs run. write splits PCM into queued chunks with derived timestamps. run polls the
 * queue, feeds the codec and drains its output into the muxer, adding the audio track when the
 * codec reports its output format. stop clears running and waits up to 1.5 s while the thread
 * encodes what is queued and releases the codec itself.
 */
package com.obnevex.multimedia.encoding;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Encodes 16-bit PCM to AAC on its own thread and hands the samples to the muxer. write queues
 * PCM in slots of at most 4096 bytes; the end-of-stream write ends the track.
 */
class AudioEncoder implements Runnable {
    private static final String TAG = "AudioEncoder";
    /**
     * Chunk size in bytes. The codec's maximum input size is four slots, so any chunk fits one
     * input buffer.
     */
    private static final int SLOT = 4096;

    /**
     * Unbounded hand-off from writers to the encoder thread.
     */
    private final LinkedBlockingQueue<PcmChunk> queue = new LinkedBlockingQueue<>();
    private MediaCodec encoder;
    private Mp4Muxer muxer;
    private Thread thread;
    /**
     * volatile because stop clears it from another thread while run reads it.
     */
    private volatile boolean running;
    /**
     * Stays -1 until the output format adds the track; output drained before then is not written.
     */
    private int trackIndex = -1;
    private int bytesPerSecond;

    boolean configure(Mp4Muxer muxer, int channels, int sampleRate, int bitrate) {
        this.muxer = muxer;
        // Two bytes per sample per channel: 44100 Hz stereo gives 44100 * 2 * 2 = 176,400 bytes
        // per second.
        bytesPerSecond = sampleRate * channels * 2;
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, SLOT * 4);
        try {
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
        } catch (IOException | IllegalStateException | IllegalArgumentException e) {
            Log.e(TAG, "Failed to initialise audio encoder", e);
            // On failure the codec is released, no thread starts and false is returned.
            if (encoder != null) encoder.release();
            encoder = null;
            return false;
        }
        running = true;
        thread = new Thread(this, "AudioEncThr");
        thread.start();
        return true;
    }

    /**
     * Longer buffers are split into slots, each stamped with the time of its first sample.
     */
    void write(byte[] pcm, long timeUs, boolean endOfStream) {
        // The end-of-stream marker carries only its time; queueInput turns it into the codec's
        // end-of-stream flag.
        if (endOfStream) {
            PcmChunk chunk = new PcmChunk();
            chunk.fill(new byte[0], timeUs, true);
            queue.add(chunk);
            return;
        }
        for (int offset = 0; offset < pcm.length; offset += SLOT) {
            int length = Math.min(SLOT, pcm.length - offset);
            byte[] slot = new byte[length];
            System.arraycopy(pcm, offset, slot, 0, length);
            PcmChunk chunk = new PcmChunk();
            // Each slot is stamped by its byte offset. At 176,400 bytes per second the slot at
            // offset 4096 gets timeUs + 4096 * 1000000 / 176400 = timeUs + 23219 µs. Math.max
            // keeps the divisor at least 1 before configure.
            chunk.fill(slot, timeUs + offset * 1000000L / Math.max(1, bytesPerSecond), false);
            queue.add(chunk);
        }
    }

    /**
     * Returns when the thread ends or after 1.5 s, whichever is first, so the codec may still be
     * running on return.
     */
    void stop() {
        running = false;
        if (thread == null) return;
        try {
            thread.join(1500);
        } catch (InterruptedException e) {
            Log.w(TAG, "Failed to join audio encoder thread");
        }
    }

    @Override
    public void run() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        boolean outputDone = false;
        int drainsAfterStop = 0;
        try {
            // After stop, what is queued is still encoded, for at most 200 more passes.
            while (!outputDone && (running || !queue.isEmpty() || inputDone) && drainsAfterStop < 200) {
                if (!running) drainsAfterStop++;
                if (!inputDone) {
                    // A short poll keeps output draining while no PCM arrives.
                    PcmChunk chunk = queue.poll(10, TimeUnit.MILLISECONDS);
                    if (chunk != null) {
                        inputDone = queueInput(chunk);
                    }
                }
                outputDone = drainOutput(info);
                // Once stopped, with no end-of-stream sent and nothing queued, the loop ends
                // without waiting for more output.
                if (!running && !inputDone && queue.isEmpty()) break;
            }
        } catch (InterruptedException | IllegalStateException e) {
            Log.e(TAG, "audio encoding stopped", e);
        }
        try {
            // Reached on every exit path, including after an error, so the codec is stopped and
            // released on this thread.
            encoder.stop();
            encoder.release();
        } catch (IllegalStateException e) {
            Log.e(TAG, "release failed", e);
        }
        encoder = null;
    }

    /**
     * Tries up to 100 times with a 10 ms timeout, about 1 s, for a free input buffer. If none
     * frees up, the chunk is dropped and false returned; true comes back only for a queued
     * end-of-stream chunk.
     */
    private boolean queueInput(PcmChunk chunk) {
        int index = -1;
        for (int tries = 0; index < 0 && tries < 100; tries++) {
            index = encoder.dequeueInputBuffer(10000);
        }
        if (index < 0) return false;
        // getInputBuffer from API 21, the buffer array before it.
        ByteBuffer buffer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? encoder.getInputBuffer(index) : encoder.getInputBuffers()[index];
        buffer.clear();
        buffer.put(chunk.data, 0, chunk.length);
        encoder.queueInputBuffer(index, 0, chunk.length, chunk.timestampUs,
                chunk.endOfStream ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
        return chunk.endOfStream;
    }

    /**
     * Returns true once the end-of-stream buffer has come out.
     */
    private boolean drainOutput(MediaCodec.BufferInfo info) {
        while (true) {
            int index = encoder.dequeueOutputBuffer(info, 1000);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The format arrives once, before the first sample; adding it may start the muxer
                // once every expected track is in.
                trackIndex = muxer.addTrack(encoder.getOutputFormat(), MediaFormat.MIMETYPE_AUDIO_AAC);
            } else if (index >= 0) {
                ByteBuffer buffer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? encoder.getOutputBuffer(index) : encoder.getOutputBuffers()[index];
                // Codec config data travels in the format, not as a sample. Empty buffers and
                // output before the track exists are skipped, but still released.
                if (info.size != 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && trackIndex >= 0) {
                    buffer.position(info.offset);
                    buffer.limit(info.offset + info.size);
                    muxer.writeSampleData(buffer, trackIndex, info);
                }
                encoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return true;
                }
            } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return false;
            }
        }
    }
}
