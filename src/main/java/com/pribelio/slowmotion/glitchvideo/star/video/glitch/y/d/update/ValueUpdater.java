/*
 * Animates a particle's scale between two values over a time window, holding the start value
 * before it and the end value after it. The constructor computes the window length and the change
 * once; update picks a branch by time and blends with the interpolator, which is linear by
 * default. It writes the same scale field that FloatRangeInitializer sets, replacing that value.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.y.d.update;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.effect.particle.Particle;

public class ValueUpdater implements Updater {
    private long duration;
    private long endTime;
    private float endValue;
    private Interpolator interpolator;
    private long startTime;
    private float startValue;
    private float valueDelta;

    public ValueUpdater(float startValue, float endValue, long startTime, long endTime, Interpolator interpolator) {
        this.startValue = startValue;
        this.endValue = endValue;
        this.startTime = startTime;
        this.endTime = endTime;
        // endTime must exceed startTime; equal times make the fraction 0/0 in update.
        this.duration = this.endTime - this.startTime;
        this.valueDelta = this.endValue - this.startValue;
        this.interpolator = interpolator;
    }

    public ValueUpdater(float startValue, float endValue, long startTime, long endTime) {
        this(startValue, endValue, startTime, endTime, new LinearInterpolator());
    }

    @Override
    public void update(Particle particle, long now) {
        if (now < this.startTime) {
            particle.scale = this.startValue;
        } else if (now > this.endTime) {
            particle.scale = this.endValue;
        } else {
            // Scale 1 to 2 over 100..600 with now 350 gives a fraction of 0.5 and, linearly, 1.5.
            particle.scale = this.startValue + (this.interpolator.getInterpolation(((float) (now - this.startTime)) / ((float) this.duration)) * this.valueDelta);
        }
    }
}
