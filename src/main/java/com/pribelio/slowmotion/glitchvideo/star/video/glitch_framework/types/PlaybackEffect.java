package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types;

/**
 * The playback effects to be applied to the source.
 */
public enum PlaybackEffect {

    ///No effects applied, just the recorded source will be played.
    VZNormalPlayback,
    /**
     * Each constant after VZNormalPlayback applies one effect to the source during playback.
     */
    VZBeatsAction,
    VZFluidInstantAction,
    VZLensInstantEffect,
    VZZoomPlayback,
    VZInsetPlayback,
    VZSpinInstantEffect,
    VZRGBSplitPlayback,
    VZBlackWhiteInstantEffect,
    VZPixelatePlayback,
    VZJitterPlayback,
    VZPulseInstantEffect,
    VZColorsFlickerAction,
    VZMirrorInstantEffect,
    VZShakePlayback,
    VZLineArtInstantAction,
    VZInvertInstantAction,

}
