/*
 * Lists the two camera screen types as bare enum constants.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.camera;

public enum CameraScreenType {
    CAMERA_SCREEN_TYPE_VIDEO_GIF,
    CAMERA_SCREEN_TYPE_GIF
}
