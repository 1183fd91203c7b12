/*
 * Contract for setting one randomly chosen property of a new particle from the supplied Random.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.y.d.init;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.effect.particle.Particle;

import java.util.Random;

public interface Initializer {
    void initialize(Particle particle, Random random);
}
