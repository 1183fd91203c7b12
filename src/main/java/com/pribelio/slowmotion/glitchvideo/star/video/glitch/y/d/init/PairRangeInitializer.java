/*
 * Gives each particle random horizontal and vertical speeds, each drawn from its own range.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.y.d.init;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.effect.particle.Particle;

import java.util.Random;

public class PairRangeInitializer implements Initializer {
    private float maxX;
    private float maxY;
    private float minX;
    private float minY;

    /**
     * Bounds are divided by 1000 once here, so -500 to 500 becomes -0.5 to 0.5.
     */
    public PairRangeInitializer(float minX, float maxX, float minY, float maxY) {
        this.minX = minX / 1000.0f;
        this.maxX = maxX / 1000.0f;
        this.minY = minY / 1000.0f;
        this.maxY = maxY / 1000.0f;
    }

    @Override
    public void initialize(Particle particle, Random random) {
        // X and Y use separate draws, so they vary independently; on that example range a draw of
        // 0.75 gives 0.25.
        particle.speedX = this.minX + (random.nextFloat() * (this.maxX - this.minX));
        particle.speedY = this.minY + (random.nextFloat() * (this.maxY - this.minY));
    }
}
