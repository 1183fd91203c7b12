/*
 * Turns a particle away from its own initial rotation by an angle that moves between two values
 * over a time window, holding the start angle before the window and the end angle after it. Angles
 * are given in degrees and kept as fractions of a turn, the same unit AngleRangeInitializer
 * stores, so the two add directly.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.y.d.update;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.effect.particle.Particle;

public class RotationUpdater implements Updater {
    private float angleDelta;
    private float duration;
    private float endAngle;
    private long endTime;
    private Interpolator interpolator;
    private float startAngle;
    private long startTime;

    public RotationUpdater(int startAngle, int endAngle, long startTime, long endTime, Interpolator interpolator) {
        this.startAngle = ((float) startAngle) / 360.0f;
        this.endAngle = ((float) endAngle) / 360.0f;
        this.startTime = startTime;
        this.endTime = endTime;
        // endTime must be after startTime; equal times make the fraction 0/0.
        this.duration = (float) (this.endTime - this.startTime);
        this.angleDelta = this.endAngle - this.startAngle;
        this.interpolator = interpolator;
    }

    public RotationUpdater(int startAngle, int endAngle, long startTime, long endTime) {
        this(startAngle, endAngle, startTime, endTime, new LinearInterpolator());
    }

    @Override
    public void update(Particle particle, long now) {
        if (now < this.startTime) {
            // The offset is added to initialRotation rather than replacing it, so particles keep
            // their random spread.
            particle.rotation = particle.initialRotation + this.startAngle;
        } else if (now > this.endTime) {
            particle.rotation = particle.initialRotation + this.endAngle;
        } else {
            // 0 to 360 degrees over 0..2000 with now 500 adds 0.25 of a turn under the linear
            // default.
            particle.rotation = particle.initialRotation + (this.startAngle + (this.interpolator.getInterpolation(((float) (now - this.startTime)) / this.duration) * this.angleDelta));
        }
    }
}
