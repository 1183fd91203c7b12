/*
 * Fades a particle's alpha between two 0-255 levels over a time window, holding the start level
 * before it and the end level after it. The constructor turns both levels into 0-1 fractions and
 * computes the window length and the alpha change once, so update only blends.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.y.d.update;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.effect.particle.Particle;

public class AlphaUpdater implements Updater {
    private float alphaDelta;
    private float duration;
    private float endAlpha;
    private long endTime;
    private Interpolator interpolator;
    private float startAlpha;
    private long startTime;

    public AlphaUpdater(int startAlpha, int endAlpha, long startTime, long endTime, Interpolator interpolator) {
        this.startAlpha = ((float) startAlpha) / 255.0f;
        this.endAlpha = ((float) endAlpha) / 255.0f;
        this.startTime = startTime;
        this.endTime = endTime;
        // endTime must be after startTime; equal times make the fraction in update 0/0.
        this.duration = (float) (this.endTime - this.startTime);
        this.alphaDelta = this.endAlpha - this.startAlpha;
        this.interpolator = interpolator;
    }

    public AlphaUpdater(int startAlpha, int endAlpha, long startTime, long endTime) {
        // Defaults to a linear blend.
        this(startAlpha, endAlpha, startTime, endTime, new LinearInterpolator());
    }

    @Override
    public void update(Particle particle, long now) {
        if (now < this.startTime) {
            particle.alpha = this.startAlpha;
        } else if (now > this.endTime) {
            particle.alpha = this.endAlpha;
        } else {
            // Fraction of the window passed, shaped by the interpolator: 255 to 0 over 0..1000
            // with now 250 gives 1 - 0.25 = 0.75 under the linear default.
            particle.alpha = this.startAlpha + (this.interpolator.getInterpolation(((float) (now - this.startTime)) / this.duration) * this.alphaDelta);
        }
    }
}
