/*
 * Names the voice effects; their ordinals follow this declaration order.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types;

/**
 * Voice changing audio effects.
 */
public enum AudioEffect {
    VZBabyAudioEffect,
    VZScaryAudioEffect,
    VZEchoAudioEffect,
    VZChipmunkAudioEffect,
    VZNoAudioEffect,
}
