/*
 * Pushes a particle along a fixed direction, adding on each update a displacement that grows with
 * the square of its age.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.y.d.update;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.effect.particle.Particle;

public class VelocityUpdater implements Updater {
    private float accelX;
    private float accelY;

    public VelocityUpdater(float speed, float angle) {
        // Degrees to radians; angle 0 moves along +x and 90 along +y.
        float angleRads = (float) ((((double) angle) * 3.141592653589793d) / 180.0d);
        this.accelX = (float) (((double) speed) * Math.cos((double) angleRads));
        this.accelY = (float) (((double) speed) * Math.sin((double) angleRads));
    }

    @Override
    public void update(Particle particle, long now) {
        float timeDelta = ((float) (now - particle.startTime)) / 1000.0f;
        float timeSqr = timeDelta * timeDelta;
        // Adds rather than sets, so the total shift depends on how often update runs; speed 2 at
        // age 3 s adds 18 per call.
        particle.x += this.accelX * timeSqr;
        particle.y += this.accelY * timeSqr;
    }
}
