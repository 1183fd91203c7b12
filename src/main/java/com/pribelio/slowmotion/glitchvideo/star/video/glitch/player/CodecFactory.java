package com.pribelio.slowmotion.glitchvideo.star.video.glitch.player;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import java.io.IOException;

/**
 * Makes the decoders of the player and tells which buffer API the platform has.
 */
public class CodecFactory {

    public static boolean isLollipopOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * getInputBuffer(index)/getOutputBuffer(index) instead of the buffer arrays.
     */
    public static boolean useIndexedBuffers() {
        return isLollipopOrAbove();
    }

    public static MediaCodec createDecoder(MediaFormat format) throws IOException {
        return createDecoder(format, null);
    }

    /**
     * A configured, not yet started decoder for the format's MIME type, rendering into surface
     * when one is given.
     */
    public static MediaCodec createDecoder(MediaFormat format, Surface surface) throws IOException {
        MediaCodec codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        try {
            codec.configure(format, surface, null, 0);
        } catch (RuntimeException e) {
            codec.release();
            throw e;
        }
        return codec;
    }
}
