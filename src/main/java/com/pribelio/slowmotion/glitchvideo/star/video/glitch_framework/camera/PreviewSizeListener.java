package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.camera;

/**
 * Receives a new preview width and height.
 */
public interface PreviewSizeListener {
    void onPreviewSizeChanged(int width, int height);
}
