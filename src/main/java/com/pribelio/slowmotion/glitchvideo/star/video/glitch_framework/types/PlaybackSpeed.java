package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types;

/**
 * Modes of playback speed.
 */

public enum PlaybackSpeed {
    /// Normal speed of playback.
    VZNormal,
    /// Fast forward playback.
    VZFastForward,
    /// Slow motion playback.
    VZSlowMotion
}
