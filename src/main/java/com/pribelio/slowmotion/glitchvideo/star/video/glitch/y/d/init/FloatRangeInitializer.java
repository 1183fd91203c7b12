/*
 * Sets a particle's scale to a uniform random value between the two bounds.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.y.d.init;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.effect.particle.Particle;

import java.util.Random;

public class FloatRangeInitializer implements Initializer {
    private float max;
    private float min;

    public FloatRangeInitializer(float min, float max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public void initialize(Particle particle, Random random) {
        // nextFloat lies in [0,1), so the result runs from min up to but not including max; min 1,
        // max 3 and a draw of 0.25 give 1.5.
        particle.scale = this.min + (random.nextFloat() * (this.max - this.min));
    }
}
