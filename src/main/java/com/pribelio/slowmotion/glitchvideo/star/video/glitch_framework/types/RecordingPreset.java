/*
 * Names the recording resolutions, each holding a width-by-height label written with an upper-case
 * X.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types;

/**
 * Recording resolution presets.
 */

public enum RecordingPreset {

    VZRecordingPreset640X480("640X480"),

    VZRecordingPreset1280X720("1280X720"),

    VZRecordingPreset1920X1080("1920X1080");

    private String resolution;

    RecordingPreset(String resolution)
    {
        this.resolution = resolution;
    }

    /**
     * Returns the label given to the constant, such as "1280X720" for VZRecordingPreset1280X720.
     */
    public String getResolution() {
        return resolution;
    }

}
