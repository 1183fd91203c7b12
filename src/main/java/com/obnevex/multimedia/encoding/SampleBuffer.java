/*
 * Holds one encoded sample, its BufferInfo and track index in a buffer that write reuses across
 * samples. write copies the source's remaining bytes, replacing the buffer with one of info.size
 * bytes when they don't fit, then windows it to offset through offset plus size.
 */
package com.obnevex.multimedia.encoding;

import android.media.MediaCodec;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

class SampleBuffer {
    private static final String TAG = "SampleBuffer";
    ByteBuffer buffer;
    MediaCodec.BufferInfo bufferInfo;
    int trackIndex;

    SampleBuffer(ByteBuffer buffer, int index, MediaCodec.BufferInfo info) {
        this.buffer = buffer;
        this.trackIndex = index;
        this.bufferInfo = info;
    }

    void write(ByteBuffer other, int index, MediaCodec.BufferInfo info) {
        trackIndex = index;
        // Values are copied, so the caller may reuse its BufferInfo afterwards.
        bufferInfo.set(info.offset, info.size, info.presentationTimeUs, info.flags);
        this.buffer.clear();
        try {
            this.buffer.put(other);
        } catch (BufferOverflowException e) {
            // Existing buffer is too small for this sample, replace it
            buffer = ByteBuffer.allocate(info.size);
            buffer.put(other);
        }

        try {
            // If offset or offset plus size lies beyond the buffer, the exception is only printed.
            buffer.position(info.offset);
            buffer.limit(info.size + info.offset);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
