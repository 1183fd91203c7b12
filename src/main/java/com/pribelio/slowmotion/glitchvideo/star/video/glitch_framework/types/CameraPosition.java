package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types;

/**
 * Indicates the physical position of the recording camera.
 */
public enum CameraPosition {
    ///Front camera
    VZFrontCamera,
    ///Back camera
    VZBackCamera
}
