package com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils;

/**
 * Switches the home screen reads: A shows the store button; B off would unlock the hip-hop theme
 * for everyone.
 */
public class FeatureFlags {
    public static boolean enabledFlagA = true;
    public static boolean enabledFlagB = true;
}
