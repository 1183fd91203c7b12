/*
 * Wraps an Android MediaCodec so callers can drive a decoder or encoder without handling
 * exceptions. The two static factories create the underlying codec, and each instance method
 * forwards to it inside a try block. Failures are mostly printed and swallowed, and
 * value-returning methods fall back to -1 or null, so callers must check results rather than catch
 * exceptions. The usual MediaCodec order still applies: create, configure, createInputSurface for
 * a surface-fed encoder, start, exchange buffers, then stop and release.
 */
package com.obnevex.cinema.media;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(21)
public class C_MediaCodec {

    /**
     * These constants re-export MediaCodec's values under this class, so dequeue results and
     * buffer flags can be compared through it.
     */
    public static final int INFO_OUTPUT_BUFFERS_CHANGED = MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED;

    public static final int INFO_OUTPUT_FORMAT_CHANGED = MediaCodec.INFO_OUTPUT_FORMAT_CHANGED;

    public static final int INFO_TRY_AGAIN_LATER = MediaCodec.INFO_TRY_AGAIN_LATER;

    private static final boolean VERBOSE = true;

    public static final int CONFIGURE_FLAG_ENCODE = MediaCodec.CONFIGURE_FLAG_ENCODE;
    public static final int BUFFER_FLAG_CODEC_CONFIG = MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
    public static final int BUFFER_FLAG_END_OF_STREAM = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
    public static final int BUFFER_FLAG_SYNC_FRAME = MediaCodec.BUFFER_FLAG_SYNC_FRAME;
    /**
     * KEY_FRAME is an alias of SYNC_FRAME, so either name tests the same bit.
     */
    public static final int BUFFER_FLAG_KEY_FRAME = BUFFER_FLAG_SYNC_FRAME;


    private static final String TAG = C_MediaCodec.class.getSimpleName();
    /**
     * Set only by the factories, and every method below dereferences it, so instances should come
     * from createDecoderByType or createEncoderByType.
     */
    private MediaCodec mMediaCodec;

//==================================================================================================
// Decoder

//--------------------------------------------------------------------------------------------------
    public static C_MediaCodec createDecoderByType(String mime) {
        // An IOException is logged, not thrown. Returns null if creation failed.
        C_MediaCodec mediaCodec = new C_MediaCodec();
        try {
            mediaCodec.mMediaCodec = MediaCodec.createDecoderByType(mime);
        } catch (IOException ex) {
            Log.e(TAG, "createDecoderByType, Not created!");
            ex.printStackTrace();
            return null;
        }
        return mediaCodec;
    }

//--------------------------------------------------------------------------------------------------
    public void configure(MediaFormat mediaFormat, Surface surface, MediaCrypto crypto, int flags) {
        try {
            // Only CodecException is caught and logged; other exceptions thrown by configure reach
            // the caller. Because nothing is returned, a logged failure shows only in the log.
            mMediaCodec.configure(mediaFormat, surface, crypto, flags);
        } catch (MediaCodec.CodecException ex) {
            ex.printStackTrace();
            Log.e(TAG, "Cannot configure!");
        }
    }

//--------------------------------------------------------------------------------------------------
    public void start() {
        try {
            // Every exception is printed and swallowed, so start returns normally even if the
            // codec was never configured; later dequeue calls then yield -1.
            mMediaCodec.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

//--------------------------------------------------------------------------------------------------
    public final void flush() {
        try {
            // flush, stop and release share one pattern: any exception is printed and dropped, so
            // calling them in the wrong state, or twice, does not throw.
            mMediaCodec.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

//--------------------------------------------------------------------------------------------------
    public final void stop() {
        try {
            mMediaCodec.stop();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

//--------------------------------------------------------------------------------------------------
    public final void release() {
        try {
            mMediaCodec.release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

//--------------------------------------------------------------------------------------------------
    public int dequeueInputBuffer(long timeoutUs) {
        try {
            // Unlike the other wrappers, this one prints nothing. On an exception it returns -1,
            // the same value as INFO_TRY_AGAIN_LATER, so a polling caller sees the failure as "no
            // buffer yet" and keeps waiting.
            return mMediaCodec.dequeueInputBuffer(timeoutUs);
        } catch (Exception ex) {
            return -1;
        }
    }

//--------------------------------------------------------------------------------------------------
    public ByteBuffer[] getInputBuffers() {
        try {
            // Returns null instead of throwing, so callers indexing the array must check for null
            // first.
            return mMediaCodec.getInputBuffers();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

//--------------------------------------------------------------------------------------------------
    public ByteBuffer[] getOutputBuffers() {
        try {
            return mMediaCodec.getOutputBuffers();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

//--------------------------------------------------------------------------------------------------
    public int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
        try {
            // Returns -1 on an exception, identical to INFO_TRY_AGAIN_LATER, so a failure looks
            // like an empty poll; the printed stack trace is the only sign.
            return mMediaCodec.dequeueOutputBuffer(info, timeoutUs);
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
    }

//--------------------------------------------------------------------------------------------------
    public MediaFormat getOutputFormat() {
        try {
            return mMediaCodec.getOutputFormat();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

//--------------------------------------------------------------------------------------------------
    public final void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
        try {
            // Errors are swallowed, so a rejected buffer, such as one queued after end of stream,
            // is dropped without the caller being told.
            mMediaCodec.queueInputBuffer(index, offset, size, presentationTimeUs, flags);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

//==================================================================================================
// Encoder

//--------------------------------------------------------------------------------------------------
    public static C_MediaCodec createEncoderByType(String outputMimeType) {
        // Mirrors createDecoderByType: it builds an empty wrapper first, then fills in its codec,
        // and returns null if no encoder for outputMimeType can be created.
        C_MediaCodec mediaCodec = new C_MediaCodec();
        try {
            // An IOException is logged, not thrown. Returns null if creation failed.
            mediaCodec.mMediaCodec = MediaCodec.createEncoderByType(outputMimeType);
        } catch (IOException ex) {
            Log.e(TAG, "createEncoderByType, Not created!");
            ex.printStackTrace();
            return null;
        }

        return mediaCodec;

    }

//--------------------------------------------------------------------------------------------------
    public final Surface createInputSurface() {
        try {
            // Must be called after configure with CONFIGURE_FLAG_ENCODE and before start;
            // otherwise the exception is printed and null is returned.
            return mMediaCodec.createInputSurface();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

//--------------------------------------------------------------------------------------------------
    public final void signalEndOfInputStream() {
        try {
            // Applies only to an encoder fed through createInputSurface; in any other case the
            // exception is printed and ignored.
            mMediaCodec.signalEndOfInputStream();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
