/*
 * Pulls compressed samples of a file's first audio track through a MediaExtractor into a
 * MediaCodec decoder and hands the decoded 16-bit PCM to an ExtractorListener in chunks of
 * chunkSize bytes. Each extract call either sends one chunk left over in pendingBytes, or feeds
 * one input sample and waits up to 15 ms for one output buffer. An output buffer of exactly one
 * chunk goes straight out; any other size is resampled when the format needs it and re-cut through
 * pendingBytes. Mono output is widened to stereo after chunking, which is why the chunk size is
 * halved for mono input. prepare must come first; when no audio track exists or the codec cannot
 * be set up, later calls are forwarded to a PcmFallbackSource instead.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.encoder;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.obnevex.multimedia.audioprocessing.ChannelResampler;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.CodecFactory;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.PcmFallbackSource;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.SegmentAudioExtractor;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Decodes the first audio track of a file into fixed-size 16-bit PCM chunks for the listener. A
 * file without a usable audio track is served by a PcmFallbackSource instead.
 */
public class AudioTrackDecoder {
    private static final String TAG = "AudioTrackDecoder";
    /**
     * Holds the one chunk being sent; decodeOutput reallocates it whenever chunkSize changes, and
     * sendWholeChunk relies on its length equalling chunkSize.
     */
    private byte[] chunkBuffer = new byte[4096];
    private MediaCodec codec = null;
    private int chunkSize = 4096;
    /**
     * Size asked for through setChunkSize or onFormatChanged; it is copied into chunkSize only at
     * the start of extract, so a change never lands halfway through cutting a chunk.
     */
    private int requestedChunkSize = 4096;
    /**
     * renderOutput forwards decoded data only while this is true; stop clears it.
     */
    private boolean running = false;
    /**
     * Timestamp of the next chunk sent; -1 means unset, so the next sendToListener adopts the
     * presentation time it is given. prepare and seekTo reset it to -1.
     */
    private long outputTimeUs;
    private int sampleRate;
    private boolean inputEnded;
    /**
     * Consecutive dequeueInputBuffer attempts that yielded no buffer; set back to 0 as soon as one
     * is obtained.
     */
    private int inputStallCount = 0;
    /**
     * Set by onFormatChanged when output is not 44100 Hz stereo; it forces every output buffer
     * through queueDecodedPcm and ChannelResampler.
     */
    private boolean needsResample = false;
    private boolean monoInput = false;
    private int streamId;
    private long timestamp = 0;
    /**
     * Decoded PCM not yet sent, kept in order; null and empty both mean nothing is pending.
     * Cleared on prepare, seek and format change.
     */
    private byte[] pendingBytes = null;
    /**
     * Copy target for each codec output buffer, grown to bufferInfo.size when needed but never
     * shrunk.
     */
    private byte[] outputScratch = new byte[4096];
    private SegmentAudioExtractor.ExtractorListener listener = null;
    private MediaExtractor extractor = null;
    private PcmFallbackSource fallback = null;
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * True once dequeueOutputBuffer has been called since the last flush, so flushCodec skips a
     * codec that has produced nothing yet.
     */
    private boolean hasOutput;
    /**
     * Set when an output buffer carries the end-of-stream flag; extract then reports end of stream
     * on each call until seekTo or prepare clears it.
     */
    private boolean endOfStream = false;

    /**
     * streamId is echoed back in every onSample and onOutputBuffer call made by this decoder.
     */
    public AudioTrackDecoder(SegmentAudioExtractor.ExtractorListener listener, int streamId) {
        this.chunkSize = 4096;
        this.requestedChunkSize = this.chunkSize;
        this.listener = listener;
        this.streamId = streamId;
    }

    /**
     * Tags output with stream id 0.
     */
    AudioTrackDecoder(SegmentAudioExtractor.ExtractorListener listener) {
        this(listener, 0);
    }

    /**
     * Resets per-file state before opening. On failure the codec is released and a PcmFallbackSource
     * with the file's duration takes over, so later calls branch on codec being null.
     */
    public void prepare(File file) {
        // These resets let one instance be prepared again for another file; running is set only
        // once a codec has started.
        this.extractor = null;
        this.hasOutput = false;
        this.inputEnded = false;
        this.outputTimeUs = -1L;
        try {
            this.timestamp = 0L;
            this.pendingBytes = null;
            this.extractor = new MediaExtractor();
            // Failures from here through startCodec reach the catch below, including a track with
            // no MIME string, since findAudioTrack then calls startsWith on null.
            this.extractor.setDataSource(file.toString());
            int audioIndex = findAudioTrack(this.extractor);
            // When no track has an audio MIME type, this return skips
            // TimelineCursor.pauseBriefly and the endOfStream reset below.
            if (audioIndex < 0) {
                this.fallback = new PcmFallbackSource(EffectsPlayer.readDurationUs(file.getAbsolutePath()), this.listener);
                return;
            }
            // The track must be selected before readSampleData returns its samples.
            this.extractor.selectTrack(audioIndex);
            MediaFormat inputFormat = this.extractor.getTrackFormat(audioIndex);
            // startCodec turns codec creation failures into IOException so they also reach the
            // fallback path.
            startCodec(inputFormat);
            this.running = true;
        } catch (IOException | NullPointerException | IllegalStateException e) {
            // A codec created before the failure is released and nulled, so later calls see codec
            // == null and use the fallback.
            if (this.codec != null) {
                this.codec.release();
                this.codec = null;
            }
            e.printStackTrace();
            this.fallback = new PcmFallbackSource(EffectsPlayer.readDurationUs(file.getAbsolutePath()), this.listener);
            Log.e(TAG, "Failed to configure decoder for " + file.getAbsolutePath());
        }
        TimelineCursor.pauseBriefly();
        this.endOfStream = false;
    }

    public void setChunkSize(int size) {
        if (this.codec == null) {
            this.fallback.setRequestSize(size);
        } else if (this.monoInput) {
            this.requestedChunkSize = size / 2;
        } else {
            this.requestedChunkSize = size;
        }
    }

    public void seekTo(long timeUs) {
        if (this.codec == null) {
            this.fallback.seek(timeUs);
            return;
        }
        // Clears end-of-stream state and leftover PCM so nothing decoded before the seek is sent
        // after it; the next chunk sent re-anchors outputTimeUs.
        this.outputTimeUs = -1L;
        this.endOfStream = false;
        this.inputEnded = false;
        this.pendingBytes = null;
        // timestamp starts one step of 23219 µs before the target, the same step sendToListener
        // adds per chunk.
        this.timestamp = timeUs - 23219;
        this.pendingBytes = null;
        // The codec is flushed before the extractor moves so no input queued from the old position
        // is decoded; SEEK_TO_PREVIOUS_SYNC lands on the sync sample at or before timeUs, so
        // decoding can resume slightly earlier than asked.
        flushCodec();
        this.extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
    }

    public boolean extract() {
        // Returns false while decoding can go on, and true when the stream has ended, the fallback
        // served the call, or decoding threw; the mixer loops on this until its listener has data.
        this.running = true;
        try {
            // Once endOfStream is set, each further call repeats the onEndOfStream callback
            // instead of touching the codec.
            if (this.endOfStream) {
                throw new EndOfStreamException("already got eos");
            }
            // Picks up a chunk size set since the last call; decodeOutput then resizes chunkBuffer
            // to match.
            if (!(this.requestedChunkSize == this.chunkSize)) {
                this.chunkSize = this.requestedChunkSize;
            }
            return decodeOutput();
        } catch (EndOfStreamException e) {
            Log.e(TAG, "doExtraction: got EOS exception");
            e.printStackTrace();
            if (this.listener != null) {
                this.listener.onEndOfStream();
            }
            return true;
        } catch (IllegalStateException e2) {
            Log.e(TAG, "doExtraction: " + e2.getMessage());
            e2.printStackTrace();
            return true;
        } catch (NullPointerException e3) {
            Log.e(TAG, "doExtraction: " + e3.getMessage());
            e3.printStackTrace();
            return true;
        }
    }

    public void stop() {
        this.running = false;
        releaseCodec();
    }

    public void release() {
        stop();
        // The listener is dropped only after stop, because releaseCodec still calls onOutputBuffer
        // on it.
        this.listener = null;
    }

    private void releaseCodec() {
        try {
            // The codec is stopped before it is released, and both references are nulled so a
            // second call leaves them alone.
            if (this.codec != null) {
                this.codec.stop();
                this.codec.release();
                this.codec = null;
            }
            if (this.extractor != null) {
                this.extractor.release();
                this.extractor = null;
            }
        } catch (IllegalStateException | NullPointerException e) {
            e.printStackTrace();
        }
        TimelineCursor.waitBriefly();
        try {
            // Tells the listener this stream's decoder is gone, after the codec and extractor are
            // freed; a null listener is only logged.
            this.listener.onOutputBuffer(this.streamId);
        } catch (NullPointerException e2) {
            e2.printStackTrace();
        }
    }

    private boolean decodeOutput() {
        try {
            // Fallback path: one emitFrames(1) call on the PcmFallbackSource, and the result is
            // always true.
            if (this.codec == null) {
                this.fallback.emitFrames(1);
                return true;
            }
            if (!(this.chunkBuffer.length == this.chunkSize)) {
                this.chunkBuffer = new byte[this.chunkSize];
            }
            // A full chunk left in pendingBytes is sent before any new input is queued, so the
            // backlog drains first and this call returns false after sending it.
            if (!drainCache()) {
                // No input is queued after the end-of-stream buffer; output keeps being dequeued
                // until the codec returns that flag.
                if (!this.inputEnded) {
                    queueInput();
                }
                // Waits at most 15 ms (15000 µs) for a decoded buffer.
                int status = this.codec.dequeueOutputBuffer(this.bufferInfo, 15000L);
                this.hasOutput = true;
                if (status >= 0) {
                    return renderOutput(status);
                }
                // Negative values are MediaCodec info codes rather than buffer indices.
                return handleDequeueStatus(status);
            }
            return false;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean handleDequeueStatus(int status) {
        // Try-again and buffers-changed need no action, since the next call simply dequeues again.
        // The result is always false, so info codes never end extraction.
        if (!(status == MediaCodec.INFO_TRY_AGAIN_LATER || status == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)) {
            if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // onFormatChanged runs before the listener hears of the change, so resampling and
                // mono handling are in place before the next buffer is routed.
                MediaFormat format = this.codec.getOutputFormat();
                onFormatChanged(format);
                this.listener.onFormatChanged(format);
            } else {
                Log.e(TAG, "doSingleExtraction: decoder status" + status);
            }
        }
        return false;
    }

    private boolean queueInput() {
        int inputIndex = this.codec.dequeueInputBuffer(15000L);
        ByteBuffer inputBuffer = null;
        // CodecFactory chooses between the per-index getInputBuffer API and the older buffer-array
        // API.
        if (CodecFactory.useIndexedBuffers()) {
            if (inputIndex > -1) {
                inputBuffer = this.codec.getInputBuffer(inputIndex);
            }
        } else if (inputIndex >= 0) {
            inputBuffer = this.codec.getInputBuffers()[inputIndex];
        }
        if (inputBuffer == null) {
            // Counts consecutive misses; more than 50 in a row makes this method return true.
            this.inputStallCount++;
            Log.w(TAG, "Decoder input buffer not available 21");
            if (this.inputStallCount > 50) {
                return true;
            }
            return false;
        }
        this.inputStallCount = 0;
        // A negative size means the extractor has no samples left.
        int sampleSize = this.extractor.readSampleData(inputBuffer, 0);
        if (sampleSize >= 0) {
            long presentationTimeUs = this.extractor.getSampleTime();
            // The whole sample is queued with its container timestamp before the extractor
            // advances to the next one.
            this.codec.queueInputBuffer(inputIndex, 0, sampleSize, presentationTimeUs, 0);
            this.extractor.advance();
            return false;
        }
        // An empty buffer flagged end-of-stream tells the codec input is over; the codec later
        // emits an output buffer carrying the same flag.
        this.codec.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        this.inputEnded = true;
        return true;
    }

    /**
     * Sends only when strictly more than one chunk is pending: with chunkSize 4096 and 10000 bytes
     * pending it sends 4096 and keeps 5904, while exactly 4096 pending waits for queueDecodedPcm.
     */
    private boolean drainCache() {
        try {
            if (this.pendingBytes != null && this.pendingBytes.length > this.chunkSize) {
                System.arraycopy(this.pendingBytes, 0, this.chunkBuffer, 0, this.chunkSize);
                byte[] swap = new byte[this.pendingBytes.length - this.chunkSize];
                System.arraycopy(this.pendingBytes, this.chunkSize, swap, 0, this.pendingBytes.length - this.chunkSize);
                this.pendingBytes = swap;
                // timestamp moves by a fixed 1076 per cached chunk; sendToListener uses it only if
                // outputTimeUs is still unset.
                this.timestamp += 1076;
                // In mono mode chunkBuffer holds chunkSize mono bytes, and twice as many stereo
                // bytes are sent.
                if (this.monoInput) {
                    sendWholeChunk(this.timestamp, monoToStereo(this.chunkBuffer));
                } else {
                    sendToListener(this.timestamp, this.chunkBuffer, 0, this.chunkSize);
                }
                return true;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            Log.e(TAG, "checkCacheBuffer: error " + e.getMessage());
        }
        return false;
    }

    private boolean renderOutput(int status) {
        ByteBuffer outputBuffer;
        boolean sendSample;
        if (CodecFactory.useIndexedBuffers()) {
            outputBuffer = this.codec.getOutputBuffer(status);
        } else {
            outputBuffer = this.codec.getOutputBuffers()[status];
        }
        if (outputBuffer == null) {
            return true;
        }
        // bufferInfo.size is the byte count the codec wrote into this buffer.
        if (this.outputScratch.length < this.bufferInfo.size) {
            this.outputScratch = new byte[this.bufferInfo.size];
        }
        outputBuffer.get(this.outputScratch, 0, this.bufferInfo.size);
        ((Buffer) outputBuffer).clear();
        if (this.bufferInfo.size != 0) {
            sendSample = true;
        } else {
            sendSample = false;
        }
        // Codec-config buffers carry decoder setup data, not PCM, and are not forwarded.
        if ((this.bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            sendSample = false;
        }
        if (this.running) {
            if (!sendSample || this.listener == null) {
                this.bufferInfo.presentationTimeUs = -1L;
            } else if (this.bufferInfo.size == this.chunkSize && !this.needsResample
                    && (this.pendingBytes == null || this.pendingBytes.length == 0)) {
                // Fast path for a buffer exactly one chunk long, needing no resampling and with
                // nothing pending: it is sent as is, and its own time replaces timestamp.
                System.arraycopy(this.outputScratch, 0, this.chunkBuffer, 0, this.chunkSize);
                this.timestamp = this.bufferInfo.presentationTimeUs;
                if (this.monoInput) {
                    sendWholeChunk(this.bufferInfo.presentationTimeUs, monoToStereo(this.chunkBuffer));
                } else {
                    sendToListener(this.bufferInfo.presentationTimeUs, this.chunkBuffer, 0, this.chunkSize);
                }
            } else {
                try {
                    // Any other size goes through queueDecodedPcm; its EOS exception from a nested
                    // decodeOutput and any array index error are swallowed here, so the buffer is
                    // still handed back below.
                    queueDecodedPcm(this.outputScratch, this.bufferInfo.size, this.bufferInfo.presentationTimeUs);
                } catch (IllegalStateException | ArrayIndexOutOfBoundsException e) {
                }
            }
            try {
                // Handing the buffer back lets the codec refill it.
                this.codec.releaseOutputBuffer(status, false);
            } catch (NullPointerException e2) {
                e2.printStackTrace();
            }
            if (sendSample && this.listener != null) {
                this.listener.onSegmentEnd();
            }
            // The end-of-stream flag can arrive on a buffer that also held data, which has already
            // been forwarded above.
            if ((this.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                Log.d(TAG, "Audio: End of stream");
                this.endOfStream = true;
                if (this.listener != null) {
                    this.listener.onEndOfStream();
                }
                return true;
            }
        } else {
            this.bufferInfo.presentationTimeUs = -1L;
        }
        return false;
    }

    // Duplicates every 16-bit sample so each one lands in both channels.
    private byte[] monoToStereo(byte[] monoData) {
        byte[] stereo = new byte[monoData.length * 2];
        int stereoIndex = 0;
        // Steps one 2-byte sample at a time and writes it twice: bytes a,b,c,d become
        // a,b,a,b,c,d,c,d.
        for (int monoIndex = 0; monoIndex < monoData.length; monoIndex += 2) {
            stereo[stereoIndex++] = monoData[monoIndex];
            stereo[stereoIndex++] = monoData[monoIndex + 1];
            stereo[stereoIndex++] = monoData[monoIndex];
            stereo[stereoIndex++] = monoData[monoIndex + 1];
        }
        return stereo;
    }

    /**
     * Re-cuts a decoded buffer of any size into chunkSize pieces, sending at most one chunk per
     * call and storing the rest in pendingBytes. When too little is on hand it calls decodeOutput
     * again to pull more, and throws IllegalStateException if that nested call reports the end. A
     * chunk sent here takes presentationTimeUs of the buffer that completed it.
     */
    private void queueDecodedPcm(byte[] pcmData, int size, long presentationTimeUs) {
        byte[] scratch;
        if (this.needsResample) {
            // Converts to 16-bit 44100 Hz using the source rate and mono flag; the result can
            // differ in length from size.
            scratch = ChannelResampler.resampleBytes(pcmData, size, 16, this.sampleRate, 44100, this.monoInput);
        } else {
            // Copied because outputScratch is reused by the next output buffer.
            scratch = new byte[size];
            System.arraycopy(pcmData, 0, scratch, 0, size);
        }
        if (this.pendingBytes == null) {
            // Nothing pending and enough new data: the first chunk goes out and the remainder,
            // possibly empty, becomes pendingBytes.
            if (scratch.length >= this.chunkSize) {
                System.arraycopy(scratch, 0, this.chunkBuffer, 0, this.chunkSize);
                this.pendingBytes = new byte[scratch.length - this.chunkSize];
                System.arraycopy(scratch, this.chunkSize, this.pendingBytes, 0, this.pendingBytes.length);
                this.timestamp = presentationTimeUs;
                if (this.monoInput) {
                    sendWholeChunk(presentationTimeUs, monoToStereo(this.chunkBuffer));
                } else {
                    sendWholeChunk(presentationTimeUs, this.chunkBuffer);
                }
            } else {
                // Nothing pending and too little data: everything is kept and decoding continues
                // until a chunk can be formed.
                this.pendingBytes = new byte[scratch.length];
                System.arraycopy(scratch, 0, this.pendingBytes, 0, scratch.length);
                if (decodeOutput()) {
                    throw new IllegalStateException("EOS");
                }
            }
        } else if (this.pendingBytes.length >= this.chunkSize) {
            // Pending already holds a full chunk: that oldest chunk goes out first and the new
            // data is queued behind what remains.
            System.arraycopy(this.pendingBytes, 0, this.chunkBuffer, 0, this.chunkSize);
            byte[] pendingCopy = new byte[(this.pendingBytes.length - this.chunkSize) + scratch.length];
            System.arraycopy(this.pendingBytes, this.chunkSize, pendingCopy, 0, this.pendingBytes.length - this.chunkSize);
            try {
                System.arraycopy(scratch, 0, pendingCopy, this.pendingBytes.length - this.chunkSize, pendingCopy.length);
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                System.arraycopy(scratch, 0, pendingCopy, 0, pendingCopy.length);
            }
            this.timestamp = presentationTimeUs;
            if (this.monoInput) {
                sendWholeChunk(presentationTimeUs, monoToStereo(this.chunkBuffer));
            } else {
                sendToListener(presentationTimeUs, this.chunkBuffer, 0, this.chunkSize);
            }
            this.pendingBytes = pendingCopy;
        } else if (this.pendingBytes.length + scratch.length >= this.chunkSize) {
            // Pending plus new data reach a chunk: with 1000 pending, 5000 new and chunkSize 4096,
            // the chunk is the 1000 pending bytes plus the first 3096 new ones, and the last 1904
            // new bytes become pendingBytes.
            System.arraycopy(this.pendingBytes, 0, this.chunkBuffer, 0, this.pendingBytes.length);
            System.arraycopy(scratch, 0, this.chunkBuffer, this.pendingBytes.length, this.chunkSize - this.pendingBytes.length);
            byte[] pendingCopy = new byte[(scratch.length - this.chunkSize) + this.pendingBytes.length];
            System.arraycopy(scratch, this.chunkSize - this.pendingBytes.length, pendingCopy, 0, (scratch.length - this.chunkSize) + this.pendingBytes.length);
            this.timestamp = presentationTimeUs;
            if (this.monoInput) {
                sendWholeChunk(presentationTimeUs, monoToStereo(this.chunkBuffer));
            } else {
                sendToListener(presentationTimeUs, this.chunkBuffer, 0, this.chunkSize);
            }
            this.pendingBytes = pendingCopy;
        } else {
            // Still short of a chunk: append and decode further, as in the empty-pending case.
            int messyCacheSize = this.pendingBytes.length + scratch.length;
            byte[] pendingCopy = new byte[messyCacheSize];
            System.arraycopy(this.pendingBytes, 0, pendingCopy, 0, this.pendingBytes.length);
            System.arraycopy(scratch, 0, pendingCopy, this.pendingBytes.length, scratch.length);
            this.pendingBytes = pendingCopy;
            if (decodeOutput()) {
                throw new IllegalStateException("EOS");
            }
        }
    }

    /**
     * Returns the index of the first track whose MIME type starts with audio/, or -1; later audio
     * tracks are ignored.
     */
    private static int findAudioTrack(MediaExtractor extractor) {
        int trackCount = extractor.getTrackCount();
        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString("mime");
            if (mime.startsWith("audio/")) {
                return i;
            }
        }
        return -1;
    }

    private void flushCodec() {
        // Flushing also resets inputEnded, so queueInput resumes feeding after a seek that follows
        // end of input.
        if (this.hasOutput) {
            this.hasOutput = false;
            this.inputEnded = false;
            try {
                this.codec.flush();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    private void onFormatChanged(MediaFormat format) {
        // Uses the decoder's actual output rate and channel count, which can differ from the
        // container's; leftover PCM in the old format is discarded.
        this.sampleRate = format.getInteger("sample-rate");
        this.pendingBytes = null;
        if (this.sampleRate != 44100) {
            this.needsResample = true;
        } else {
            this.needsResample = false;
        }
        // Any channel count other than 2 is treated as mono and widened by monoToStereo.
        // requestedChunkSize is halved on each such format change, and chunkSize follows at the
        // next extract: 4096 becomes 2048.
        if (format.getInteger("channel-count") != 2) {
            this.needsResample = true;
            this.monoInput = true;
            this.requestedChunkSize /= 2;
            return;
        }
        this.monoInput = false;
    }

    private void startCodec(MediaFormat format) throws IOException {
        try {
            // Null or state errors during creation or start become IOException, which prepare
            // turns into the fallback.
            this.codec = CodecFactory.createDecoder(format);
            this.codec.start();
        } catch (NullPointerException | IllegalStateException e) {
            e.printStackTrace();
            throw new IOException("Couldn't create audio decoder");
        }
    }

    private void sendWholeChunk(long presentationTimeUs, byte[] chunk) {
        sendToListener(presentationTimeUs, chunk, 0, chunk.length);
    }

    private void sendToListener(long presentationTimeUs, byte[] chunk, int offset, int len) {
        // Only the first chunk after prepare or seekTo uses its own time. After that, outputTimeUs
        // steps by a fixed 23219 µs per chunk whatever time is passed, so chunks starting at
        // 500000 µs are stamped 500000, 523219 and 546438.
        if (this.outputTimeUs == -1) {
            this.outputTimeUs = presentationTimeUs;
        }
        this.listener.onSample(chunk, offset, len, this.outputTimeUs, this.streamId);
        this.outputTimeUs += 23219;
    }

    /**
     * Checked exception that extract throws and catches itself, routing the repeated end-of-stream
     * case to its handler.
     */
    private static class EndOfStreamException extends Exception {
        EndOfStreamException(String msg) {
            super(msg);
        }
    }
}
