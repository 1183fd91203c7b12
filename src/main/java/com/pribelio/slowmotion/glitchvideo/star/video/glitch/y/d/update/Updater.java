/*
 * Contract for recomputing a particle property for a given time.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.y.d.update;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.effect.particle.Particle;

public interface Updater {
    void update(Particle particle, long now);
}
