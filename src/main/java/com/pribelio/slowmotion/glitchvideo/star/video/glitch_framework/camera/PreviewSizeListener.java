package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.camera;

/**
 * Receives the camera rotation and the device orientation relative to the screen, in degrees.
 */
public interface PreviewSizeListener {
    void onOrientationChanged(int rotation, int visualOrientation);
}
