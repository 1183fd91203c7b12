/*
 * Sets a particle's level to a random whole number, stored as a float.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.y.d.init;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.effect.particle.Particle;

import java.util.Random;

public class IntRangeInitializer implements Initializer {
    private int max;
    private int min;

    public IntRangeInitializer(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public void initialize(Particle particle, Random random) {
        // nextInt excludes its bound, so the result runs from min to max - 1; equal bounds skip
        // the draw, and max below min makes nextInt throw IllegalArgumentException.
        particle.level = min == max ? (float) min : (float) (random.nextInt(max - min) + min);
    }
}
