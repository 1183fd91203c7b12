/*
 * Names the sound clips that can be chosen; ordinal() follows this order, so inserting a constant
 * shifts the ordinals after it.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types;

/**
 * Enumeration of the supported audio clips.
 */
public enum AudioClip {
    VZApplauseAudioClip,
    VZBoingAudioClip,
    VZBooAudioClip,
    VZClapsAudioClip,
    VZFailAudioClip,
    VZGiggleAudioClip,
    VZLaughAudioClip,
    VZTwangAudioClip,
    VZChristmasWishAudioClip,
    VZChristmasSantaAudioClip,
    VZKissAudioClip,
    VZLoveyouAudioClip,
    VZNoAudioClip,
}
