/*
 * Names the two recording modes, video and GIF, as plain enum constants.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.camera;

public enum RecordMode {
    RECORD_MODE_VIDEO,
    RECORD_MODE_GIF
}
