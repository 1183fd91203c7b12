/*
 * Sets a particle's time to a random value from the given range, divided by 1000.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.y.d.init;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.effect.particle.Particle;

import java.util.Random;

public class TimeRangeInitializer implements Initializer {
    private float max;
    private float min;

    public TimeRangeInitializer(float min, float max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public void initialize(Particle particle, Random random) {
        // The division comes after the draw: min 2000, max 4000 and a draw of 0.5 give 3000 / 1000
        // = 3.
        particle.time = ((this.min + (random.nextFloat() * (this.max - this.min))) / 1000.0f);
    }
}
