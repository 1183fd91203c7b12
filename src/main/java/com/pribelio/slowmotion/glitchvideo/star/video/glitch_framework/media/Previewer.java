package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.ErrorCode;

/**
 * Renders one input video into an output file (MediaFactory.createPreviewer). cancelPreview cancels
 * a running job; the outcome, success included, arrives as an ErrorCode.
 */
public interface Previewer {
    void configure(String inputPath, String outputPath);

    void cancelPreview();

    void setPreviewerListener(PreviewerListener listener);

    interface PreviewerListener {
        void onFrameReady(int progress);

        void onPreviewError(ErrorCode error);
    }
}
