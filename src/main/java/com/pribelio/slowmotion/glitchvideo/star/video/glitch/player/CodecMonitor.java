package com.pribelio.slowmotion.glitchvideo.star.video.glitch.player;

import android.media.MediaCodec;
import android.view.Surface;

import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.toggle.ToggleHandler;

import java.io.IOException;

/**
 * Decodes a timeline's video, clip after clip and cut by cut, into a Surface, one frame per
 * decodeFrame call; timestamps reach the listener in timeline time.
 */
public class CodecMonitor {

    public interface CodecListener {
        /**
         * Whether to render this decoded frame.
         */
        boolean shouldRenderFrame(MediaCodec.BufferInfo bufferInfo);

        void onFrameRendered(MediaCodec.BufferInfo bufferInfo);

        /**
         * The last clip of the timeline has ended.
         */
        void onEndOfStream();

        void onDecoderStopped();

        void onError(String message);

        void onResolutionChanged(int width, int height, int rotation);
    }

    private final ToggleHandler bufferingHandler;
    private final FrameExtractor extractor;

    /**
     * @param bufferingHandler told when a prepare is going on, may be null
     */
    public CodecMonitor(ToggleHandler bufferingHandler, Timeline timeline, Surface surface, CodecListener listener) {
        this.bufferingHandler = bufferingHandler;
        extractor = new FrameExtractor(timeline, surface, listener);
    }

    public void prepare() throws IOException {
        if (bufferingHandler != null) bufferingHandler.dispatch(true);
        try {
            extractor.start();
        } finally {
            if (bufferingHandler != null) bufferingHandler.dispatch(false);
        }
    }

    /**
     * Returns true once decoding has stopped.
     */
    public boolean decodeFrame() {
        return extractor.extractSingleFrame();
    }

    public boolean seekTo(long positionUs) {
        return extractor.seekTo(positionUs);
    }

    public void release() {
        extractor.release();
    }
}
