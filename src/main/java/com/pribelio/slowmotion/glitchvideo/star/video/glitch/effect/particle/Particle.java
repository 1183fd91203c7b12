package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effect.particle;

/**
 * One particle of a particle effect: where it is and how it moves, which the emitter and the
 * initializers and updaters in y/d read and write. Positions and speeds are in the emitter's units;
 * startTime is when it was born, on the emitter's clock in milliseconds.
 */
public class Particle {
    public float x;
    public float y;
    public float speedX;
    public float speedY;
    public float alpha = 1f;
    public float scale = 1f;
    public float rotation;
    public float initialRotation;
    public float level;
    public float height;
    public float time;
    public long startTime;
    public long lifetime;
    public int variant;
}
