/*
 * Decodes the first audio track of a media file with MediaExtractor and MediaCodec and hands it to
 * the listener as fixed-size PCM blocks, at most one block per extract call. extract drives
 * readOutput, which first drains bytes held in leftover, then feeds one input sample and dequeues
 * one output buffer. handleOutputBuffer and processChunk resample where needed, split or join
 * decoder output into frameSize blocks and widen mono to stereo. Each block is passed through
 * emitSamples with evenly spaced timestamps. When the file has no audio track or the codec cannot
 * be set up, codec stays null and extraction, seeking and request sizing are forwarded to a
 * PcmFallbackSource. open must run before extract, seek or setRequestSize.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.player;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.obnevex.multimedia.audioprocessing.ChannelResampler;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Extracts and decodes the first audio track from a video file.
 */
public class AudioDecoder {
    private final static String TAG = "AudioDecoder";
    private SegmentAudioExtractor.ExtractorListener listener;
    private MediaExtractor extractor = null;
    private MediaCodec codec = null;
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private boolean running = false;
    private boolean monoInput = false;
    private int sampleRate;
    private boolean resample = false;
    /**
     * Byte size of each emitted block before mono widening. It changes only inside extract, where
     * it takes requestSize, so a new size applies from the next extract.
     */
    private int frameSize = 4096;
    /**
     * Pending block size. For mono input it holds half the requested byte count because
     * monoToStereo doubles each block: a request of 4096 becomes 2048 mono bytes, which are
     * emitted as 4096 stereo bytes.
     */
    private int requestSize = 4096;
    /**
     * Decoded bytes beyond the last emitted block, carried over to the next read; null when
     * nothing is held. It is cleared on open, on seek and on any output format change.
     */
    private byte[] leftover;
    private int emptyInputCount = 0;
    private PcmFallbackSource fallback;
    private byte[] outBuffer = new byte[frameSize];
    private byte[] chunkBuffer = new byte[frameSize];
    private int trackId;
    private long lastPts;
    /**
     * Set once an output buffer has been dequeued. flushCodec only flushes when this is set, so a
     * seek before any decoding skips the flush.
     */
    private boolean hasOutput;
    /**
     * Set after the end-of-stream input buffer is queued, so no further input is read until a seek
     * or flush resets it.
     */
    private boolean inputEos;
    /**
     * Base timestamp handed to the listener; -1 means unset, and the next emitted block takes its
     * pts as the base.
     */
    private long outputBaseUs;
    /**
     * Set when the decoder reports end of stream. While it is set, extract only repeats the end
     * notification, until seek or open clears it.
     */
    private boolean finished;

    /**
     * Package-level constructor that uses track id 0.
     */
    AudioDecoder(SegmentAudioExtractor.ExtractorListener listener) {
        this(listener, 0);
    }

    public AudioDecoder(SegmentAudioExtractor.ExtractorListener listener, int id) {
        this.frameSize = 4096;
        requestSize = frameSize;
        this.listener = listener;
        trackId = id;
    }

    /**
     * Resets playback state before building the extractor, so reopening starts fresh. A missing
     * audio track, or an IOException, NullPointerException or IllegalStateException, ends in
     * fallback mode with codec null, and a partly built codec is released first. The no-track
     * return skips the pauseBriefly call and the finished reset at the end.
     */
    public void open(File audioFile) throws IOException {
        extractor = null;
        hasOutput = false;
        inputEos = false;
        outputBaseUs = -1;
        try {
            lastPts = 0;
            leftover = null;
            extractor = new MediaExtractor();
            extractor.setDataSource(audioFile.toString());
            int trackIdx = findAudioTrack(extractor);
            if (trackIdx < 0) {
                fallback = new PcmFallbackSource(EffectsPlayer.getVideoDuration(audioFile.getAbsolutePath()), listener);
                return;
            }
            extractor.selectTrack(trackIdx);
            MediaFormat format = extractor.getTrackFormat(trackIdx);
            startCodec(format);
            running = true;
        } catch (IOException | NullPointerException | IllegalStateException e) {
            if (codec != null) {
                codec.release();
                codec = null;
            }
            e.printStackTrace();
            fallback = new PcmFallbackSource(EffectsPlayer.getVideoDuration(audioFile.getAbsolutePath()), listener);
            Log.e(TAG, "Failed to configure decoder for " + audioFile.getAbsolutePath());
        }
        SegmentNavigator.pauseBriefly();
        finished = false;
    }

    /**
     * Halves the size for mono input so that, after monoToStereo doubles each block, the listener
     * still receives size bytes. The value is applied at the next extract.
     */
    public void setRequestSize(int size) {
        if (codec == null) {
            fallback.setRequestSize(size);
            return;
        }
        if (monoInput) {
            requestSize = size / 2;
        } else {
            requestSize = size;
        }
    }

    /**
     * Moves the extractor to the sync sample at or before seekTime and clears all carried state,
     * so the next block starts a new timestamp base. The codec is flushed first so that output
     * decoded at the old position is dropped.
     */
    public void seek(long seekTime) {
        if (codec == null) {
            fallback.seek(seekTime);
            return;
        }
        outputBaseUs = -1;
        finished = false;
        inputEos = false;
        leftover = null;
        lastPts = seekTime - 23219;
        leftover = null;
        flushCodec();
        extractor.seekTo(seekTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
    }

    /**
     * Produces at most one block per call. It returns true when the stream has ended, when an
     * IllegalStateException or NullPointerException escapes, or in fallback mode; false means
     * decoding should go on. After end of stream, every further call reports onEndOfStream again.
     */
    public boolean extract() {
        running = true;
        try {
            if (finished) throw new EndOfStreamException("already got eos");
            if (requestSize != frameSize) {
                frameSize = requestSize;
            }
            return readOutput();
        } catch (EndOfStreamException e) {
            Log.e(TAG, "doExtraction: got EOS exception");
            e.printStackTrace();
            if (listener != null) {
                listener.onEndOfStream();
            }
            return true;
        } catch (IllegalStateException e) {
            Log.e(TAG, "doExtraction: " + e.getMessage());
            e.printStackTrace();
            return true;
        } catch (NullPointerException e) {
            Log.e(TAG, "doExtraction: " + e.getMessage());
            e.printStackTrace();
            return true;
        }
    }

    public void stop() {
        running = false;
        releaseCodec();
    }

    public void close() {
        stop();
        listener = null;
    }

    /**
     * A failing codec.stop is logged and release still runs. After release the listener gets
     * onOutputBuffer with this decoder's track id; once close has cleared the listener, a later
     * stop lands in the NullPointerException catch.
     */
    private void releaseCodec() {
        try {
            if (codec != null) {
                try {
                    codec.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                codec.release();
                codec = null;
            }
            if (extractor != null) {
                extractor.release();
                extractor = null;
            }
        } catch (IllegalStateException | NullPointerException e) {
            e.printStackTrace();
        }
        SegmentNavigator.yieldBriefly();
        try {
            listener.onOutputBuffer(trackId);
        } catch (NullPointerException np) {
            np.printStackTrace();
        }
    }

    /**
     * A held-over block is emitted before new input is queued, so buffered data drains before more
     * is decoded. It returns false after a cached block or an info code, true when
     * handleOutputBuffer reports end of stream or a missing buffer, and true in fallback mode
     * after one frame. Each dequeue waits at most 15 ms.
     */
    private boolean readOutput() {
        try {
            if (codec == null) {
                fallback.emitFrames(1);
                return true;
            }
            // Reallocates when extract has changed frameSize, since blocks are copied into
            // chunkBuffer at full frameSize.
            if (chunkBuffer.length != frameSize) {
                chunkBuffer = new byte[frameSize];
            }
            if (emitCachedChunk()) {
                return false;
            } else if (!inputEos) {
                queueInput();
            }
            int status = codec.dequeueOutputBuffer(bufferInfo, 15000L);
            hasOutput = true;
            if (status < 0) {
                return handleStatus(status);
            } else {
                if (handleOutputBuffer(status)) return true;
            }
        } catch (NullPointerException n) {
            n.printStackTrace();
        }
        return false;
    }

    /**
     * Only a format change needs work: readFormat updates rate and channel handling before the
     * listener sees the new format. It always returns false, so the caller keeps extracting.
     */
    private boolean handleStatus(int status) {
        if (status == MediaCodec.INFO_TRY_AGAIN_LATER || status == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            // no output available yet, or the buffers changed
        } else if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            MediaFormat newFormat = codec.getOutputFormat();
            readFormat(newFormat);
            listener.onFormatChanged(newFormat);
        } else {
            Log.e(TAG, "doSingleExtraction: decoder status" + status);
        }
        return false;
    }

    /**
     * Feeds one compressed sample to the codec. When CodecFactory.isLollipopOrAbove is true the
     * buffer comes from getInputBuffer, otherwise from the buffer array. A negative readSampleData
     * size means the extractor is exhausted, so an empty buffer flagged end of stream is queued
     * instead. The pts is read before advance moves the extractor on.
     */
    private boolean queueInput() {
        int index = codec.dequeueInputBuffer(15000L);
        ByteBuffer inputBuffer = null;
        if (CodecFactory.isLollipopOrAbove()) {
            if (index > -1) inputBuffer = codec.getInputBuffer(index);
        } else if (index >= 0) {
            inputBuffer = codec.getInputBuffers()[index];
        }
        if (inputBuffer == null) {
            // No input buffer available... try again later please...
            emptyInputCount++;
            Log.w(TAG, "Decoder input buffer not available 21");
            // Gives up after more than 50 consecutive misses; any successful dequeue resets the
            // count.
            if (emptyInputCount > 50) {
                return true;
            }
        } else {
            emptyInputCount = 0;
            int size = extractor.readSampleData(inputBuffer, 0);
            if (size < 0) {
                codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                inputEos = true;
                return true;
            }
            long pts = extractor.getSampleTime();
            codec.queueInputBuffer(index, 0, size, pts, 0);
            extractor.advance();
        }
        return false;
    }

    /**
     * Emits one block straight from leftover when it holds more than frameSize bytes: with 6000
     * held and frameSize 4096, it emits 4096 and keeps 1904. Exactly frameSize held bytes are not
     * emitted here; processChunk joins them with new data instead. Returns true only when a block
     * was emitted.
     */
    private boolean emitCachedChunk() {
        try {
            // check leftover. do we have a frame of data that we're waiting to pack up?
            if (leftover != null) {
                if (leftover.length > frameSize) {
                    System.arraycopy(leftover, 0, chunkBuffer, 0, frameSize);
                    byte[] newLeftover = new byte[leftover.length - frameSize];
                    System.arraycopy(leftover, frameSize, newLeftover, 0, leftover.length - frameSize);
                    leftover = newLeftover;
                    lastPts += 1076;
                    if (monoInput) {
                        byte[] fakeStereo = monoToStereo(chunkBuffer);
                        emitChunk(lastPts, fakeStereo);
                    } else {
                        emitSamples(lastPts, chunkBuffer, 0, frameSize);
                    }
                    return true;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            Log.e(TAG, "checkCacheBuffer: error " + e.getMessage());
        }
        return false;
    }

    /**
     * Copies decoder output into outBuffer, which grows to the largest size seen, so the codec
     * buffer can be released right away. Zero-size and codec-config buffers emit nothing and get
     * presentationTimeUs -1. Returns true for a missing buffer or an end-of-stream flag; the flag
     * is checked after the buffer's data is emitted, so that last data still reaches the listener.
     */
    private boolean handleOutputBuffer(int status) {
        ByteBuffer outputBuffer;
        if (CodecFactory.isLollipopOrAbove()) {
            outputBuffer = codec.getOutputBuffer(status);
        } else {
            outputBuffer = codec.getOutputBuffers()[status];
        }
        if (outputBuffer == null) {
            return true;
        }
        if (outBuffer.length < bufferInfo.size) {
            outBuffer = new byte[bufferInfo.size];
        }
        outputBuffer.get(outBuffer, 0, bufferInfo.size);
        outputBuffer.clear();

        boolean foundSegment = bufferInfo.size != 0;
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            // This was a config packet (not a frame of data).
            foundSegment = false;
        }
        if (running) {
            if (foundSegment && listener != null) {
                // first case: if we don't need rate conversion, then we can just play a chunk right now.
                if (bufferInfo.size == frameSize && !resample && leftover == null) {
                    System.arraycopy(outBuffer, 0, chunkBuffer, 0, frameSize);
                    lastPts = bufferInfo.presentationTimeUs;
                    if (monoInput) {
                        byte[] fakeStereo = monoToStereo(chunkBuffer);
                        emitChunk(bufferInfo.presentationTimeUs, fakeStereo);
                    } else {
                        emitSamples(bufferInfo.presentationTimeUs, chunkBuffer, 0, frameSize);
                    }
                } else {
                    // The IllegalStateException caught here is the EOS signal thrown by the
                    // recursive readOutput in processChunk. Swallowing it lets this buffer still
                    // be released below.
                    try {
                        // process this chunk and emit exactly one frame of data.
                        // if it's a short chunk, we'll just recurse.
                        // if it has more than we need, we'll hold it over for the next read.
                        processChunk(outBuffer, bufferInfo.size, bufferInfo.presentationTimeUs);
                    } catch (IllegalStateException | ArrayIndexOutOfBoundsException e) {
                        // ignored
                    }
                }
            } else {
                bufferInfo.presentationTimeUs = -1;
            }
            try {
                codec.releaseOutputBuffer(status, false);
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            }
            if (foundSegment && listener != null) {
                listener.onSegmentEnd();
            }
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                Log.d(TAG, "Audio: End of stream");
                finished = true;
                if (listener != null) {
                    listener.onEndOfStream();
                }
                return true;
            }
        } else {
            bufferInfo.presentationTimeUs = -1;
        }
        return false;
    }

    /**
     * Expects 16-bit samples in byte pairs and an even length. Each pair is written twice, once
     * per channel, so 4096 mono bytes become 8192 stereo bytes.
     */
    private byte[] monoToStereo(byte[] monoChunk) {
        byte[] out = new byte[monoChunk.length * 2];
        int monoIdx = 0;
        int outIdx = 0;
        while (monoIdx < monoChunk.length) {
            out[outIdx++] = monoChunk[monoIdx];
            out[outIdx++] = monoChunk[monoIdx + 1];
            out[outIdx++] = monoChunk[monoIdx];
            out[outIdx++] = monoChunk[monoIdx + 1];
            monoIdx += 2;
        }
        return out;
    }

    /**
     * Resamples when needed, then either emits exactly one frameSize block or stores the data and
     * reads again. The data is copied into chunk before any recursive readOutput, because that
     * call refills the shared outBuffer. With frameSize 4096: no leftover and a 6000-byte chunk
     * emits 4096 and keeps 1904; a following 3000-byte chunk completes a block from those 1904
     * plus 2192 new bytes and keeps 808.
     */
    private void processChunk(byte[] data, int size, long pts) {
        byte[] chunk;
        if (resample) {
            chunk = ChannelResampler.resampleBytes(data, size, 16, sampleRate, 44100, monoInput);
        } else {
            chunk = new byte[size];
            System.arraycopy(data, 0, chunk, 0, size);
        }

        if (leftover == null) {
            if (chunk.length >= frameSize) {
                System.arraycopy(chunk, 0, chunkBuffer, 0, frameSize);
                leftover = new byte[chunk.length - frameSize];
                System.arraycopy(chunk, frameSize, leftover, 0, leftover.length);
                lastPts = pts;
                if (monoInput) {
                    byte[] fakeStereo = monoToStereo(chunkBuffer);
                    emitChunk(pts, fakeStereo);
                } else {
                    emitChunk(pts, chunkBuffer);
                }
            } else {
                leftover = new byte[chunk.length];
                System.arraycopy(chunk, 0, leftover, 0, chunk.length);
                // recursive, try again:
                if (readOutput()) throw new IllegalStateException("EOS");
            }
        } else if (leftover.length >= frameSize) {
            System.arraycopy(leftover, 0, chunkBuffer, 0, frameSize);
            byte[] newLeftover = new byte[(leftover.length - frameSize + chunk.length)];
            System.arraycopy(leftover, frameSize, newLeftover, 0, leftover.length - frameSize);
            try {
                System.arraycopy(chunk, 0, newLeftover, leftover.length - frameSize, chunk.length);
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                System.arraycopy(chunk, 0, newLeftover, 0, newLeftover.length);
            }
            lastPts = pts;
            if (monoInput) {
                byte[] fakeStereo = monoToStereo(chunkBuffer);
                emitChunk(pts, fakeStereo);
            } else {
                emitSamples(pts, chunkBuffer, 0, frameSize);
            }
            leftover = newLeftover;
        } else if (leftover.length + (chunk.length) >= frameSize) {
            // there is leftover and new that can be cobbled together to make a chunk
            System.arraycopy(leftover, 0, chunkBuffer, 0, leftover.length);
            System.arraycopy(chunk, 0, chunkBuffer, leftover.length, frameSize - leftover.length);
            // The new leftover is what the chunk holds beyond the bytes used to finish the block,
            // that is chunk.length minus (frameSize minus leftover.length).
            byte[] newLeftover = new byte[chunk.length - frameSize + leftover.length];
            System.arraycopy(chunk, frameSize - leftover.length, newLeftover, 0, chunk.length - frameSize + leftover.length);
            lastPts = pts;
            if (monoInput) {
                byte[] fakeStereo = monoToStereo(chunkBuffer);
                emitChunk(pts, fakeStereo);
            } else {
                emitSamples(pts, chunkBuffer, 0, frameSize);
            }
            leftover = newLeftover;
        } else {
            // we got a chunk but still didn't get the minimum size for an output block;
            // add it to leftovers
            byte[] newLeftover = new byte[leftover.length + chunk.length];
            System.arraycopy(leftover, 0, newLeftover, 0, leftover.length);
            System.arraycopy(chunk, 0, newLeftover, leftover.length, chunk.length);
            leftover = newLeftover;
            // and try again...
            if (readOutput()) throw new IllegalStateException("EOS");
        }
    }

    /**
     * Returns the index of the first track whose MIME type starts with audio/, or -1. A track
     * without a MIME string throws NullPointerException, which open handles as a failure.
     */
    private static int findAudioTrack(MediaExtractor extractor) {
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("audio/")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Also clears inputEos so input can be queued again after a seek; an IllegalStateException
     * from flush is logged and ignored.
     */
    private void flushCodec() {
        if (hasOutput) {
            hasOutput = false;
            inputEos = false;
            try {
                codec.flush();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any channel count other than 2 is treated as mono and always goes through the resampler.
     * requestSize is halved only when the input first becomes mono.
     */
    private void readFormat(MediaFormat inputFormat) {
        sampleRate = inputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        leftover = null;
        // Example: a 48000 Hz mono format sets resample and monoInput and halves requestSize from
        // 4096 to 2048.
        if (sampleRate != 44100) {
            resample = true;
        } else {
            resample = false;
        }

        int chans = inputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        if (chans != 2) {
            resample = true;
            if (!monoInput) {
                requestSize /= 2;
            }
            monoInput = true;
        } else {
            monoInput = false;
        }
    }

    /**
     * Turns a NullPointerException or IllegalStateException from creating or starting the codec
     * into an IOException, so open takes its fallback path.
     */
    private void startCodec(MediaFormat inputFormat) throws IOException {
        try {
            codec = CodecFactory.createDecoder(inputFormat);
            codec.start();
        } catch (NullPointerException | IllegalStateException e) {
            e.printStackTrace();
            throw new IOException("Couldn't create audio decoder");
        }
    }

    private void emitChunk(long pts, byte[] chunk) {
        emitSamples(pts, chunk, 0, chunk.length);
    }

    /**
     * Listener timestamps ignore pts after the first block. The first block after open or seek
     * sets the base, and each block adds a fixed 23219. A first pts of 1000000 gives 1000000, then
     * 1023219, then 1046438.
     */
    private void emitSamples(long pts, byte[] samples, int offset, int length) {
        if (outputBaseUs == -1) {
            outputBaseUs = pts;
        }
        listener.onSample(samples, offset, length, outputBaseUs, trackId);
        outputBaseUs += 23219;
    }

    /**
     * Signal thrown by extract once finished is set; its catch routes it to the end-of-stream
     * handling.
     */
    private static class EndOfStreamException extends Exception {
        EndOfStreamException(String message) {
            super(message);
        }
    }

}
