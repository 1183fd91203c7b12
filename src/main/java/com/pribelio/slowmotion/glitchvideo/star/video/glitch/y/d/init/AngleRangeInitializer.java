/*
 * Gives each particle a random starting rotation drawn from a degree range, and stores it as the
 * base that RotationUpdater adds its offsets to.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.y.d.init;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.effect.particle.Particle;

import java.util.Random;

public class AngleRangeInitializer implements Initializer {
    private final int max;
    private final int min;

    public AngleRangeInitializer(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public void initialize(Particle particle, Random random) {
        // Degrees become fractions of a turn: min 0, max 360 and a draw of 0.5 give 180/360 = 0.5.
        particle.rotation = (random.nextFloat() * ((float) (this.max - this.min)) + ((float) this.min)) / 360.0f;
        particle.initialRotation = particle.rotation;
    }
}
