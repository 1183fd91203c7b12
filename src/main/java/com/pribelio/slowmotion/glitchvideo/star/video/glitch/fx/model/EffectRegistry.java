package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fx.model;

/**
 * The definition of each particle effect. Directions are in radians with y growing downwards, so
 * -pi/2 points up the view.
 */
public class EffectRegistry {
    private static final float UP = (float) (-Math.PI / 2);
    private static final float DOWN = (float) (Math.PI / 2);

    public static EffectDefinition getDefinition(EffectType type) {
        switch (type) {
            case PARTICLE_EFFECT_BUBBLE_POP:
                // slow bubbles rising from the touch point
                return new EffectDefinition(2, 1500L, 0.25f, UP, 0.6f, -0.05f);
            case PARTICLE_EFFECT_COLOR_BOMB:
                // a fast burst in every direction that falls back
                return new EffectDefinition(12, 800L, 0.9f, UP, (float) Math.PI, 1.2f);
            case PARTICLE_EFFECT_HALLOWEEN:
                return new EffectDefinition(3, 1200L, 0.35f, UP, 1.0f, 0.2f);
            case PARTICLE_EFFECT_HAPPYMOJI:
                return new EffectDefinition(2, 1000L, 0.5f, UP, 0.8f, 0.6f);
            case PARTICLE_EFFECT_FLUTTER:
            default:
                // petals drifting down
                return new EffectDefinition(1, 2000L, 0.15f, DOWN, 1.2f, 0.1f);
        }
    }
}
