package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fx.model;

/**
 * The particle effects (instant effects 58 to 61 and 63), each with its own EffectDefinition in
 * EffectRegistry.
 */
public enum EffectType {
    PARTICLE_EFFECT_BUBBLE_POP,
    PARTICLE_EFFECT_COLOR_BOMB,
    PARTICLE_EFFECT_HALLOWEEN,
    PARTICLE_EFFECT_HAPPYMOJI,
    PARTICLE_EFFECT_FLUTTER
}
