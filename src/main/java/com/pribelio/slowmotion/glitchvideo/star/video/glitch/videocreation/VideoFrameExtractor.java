package com.pribelio.slowmotion.glitchvideo.star.video.glitch.videocreation;

import android.graphics.Bitmap;

/**
 * Frame extraction for the thumbnail strips. Only its listener type is used: ThumbnailCache,
 * ThumbnailFragment and DZGifTimeControllerFragment receive extracted frames through it.
 */
public class VideoFrameExtractor {

    public interface FrameListener {
        /**
         * A frame for the marker at index; pts is the frame's timestamp (or cache key) as text.
         * A null frame means extraction failed for that marker.
         */
        void onFrameReceived(Bitmap frame, String pts, int index);

        void onFrameGenerationError();

        void releaseExtractor();

        /**
         * Whether the marker at this timestamp is on screen, so that its frame is still wanted.
         */
        boolean checkForFrameVisibility(long pts);
    }
}
