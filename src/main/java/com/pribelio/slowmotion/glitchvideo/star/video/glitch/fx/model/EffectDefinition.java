package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fx.model;

/**
 * How one particle effect emits and moves its particles. Speeds are in view sizes per second, so
 * 0.5 crosses half the view in a second; gravity adds to the vertical speed each second (positive
 * falls towards larger y); spread is the half angle of the emission cone in radians around
 * direction.
 */
public class EffectDefinition {
    final int burst;
    final long lifetimeMs;
    final float speed;
    final float direction;
    final float spread;
    final float gravity;

    EffectDefinition(int burst, long lifetimeMs, float speed, float direction, float spread, float gravity) {
        this.burst = burst;
        this.lifetimeMs = lifetimeMs;
        this.speed = speed;
        this.direction = direction;
        this.spread = spread;
        this.gravity = gravity;
    }

    /**
     * Particles emitted at each emission step.
     */
    public int getBurst() {
        return burst;
    }

    public long getLifetimeMs() {
        return lifetimeMs;
    }

    public float getSpeed() {
        return speed;
    }

    public float getDirection() {
        return direction;
    }

    public float getSpread() {
        return spread;
    }

    public float getGravity() {
        return gravity;
    }
}
