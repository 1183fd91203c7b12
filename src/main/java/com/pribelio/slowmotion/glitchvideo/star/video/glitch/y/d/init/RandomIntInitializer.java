/*
 * Assigns each particle a random variant index from 0 up to bound minus one.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.y.d.init;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.effect.particle.Particle;

import java.util.Random;

public class RandomIntInitializer implements Initializer {
    private final int bound;

    public RandomIntInitializer(int bound) {
        this.bound = bound;
    }

    @Override
    public void initialize(Particle particle, Random random) {
        // bound must be positive, otherwise nextInt throws IllegalArgumentException.
        particle.variant = random.nextInt(this.bound);
    }
}
