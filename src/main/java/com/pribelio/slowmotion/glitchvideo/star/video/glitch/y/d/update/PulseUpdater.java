/*
 * Moves a particle's y in repeated, shrinking bounces over its lifetime, with amplitude and offset
 * picked from the view's aspect ratio. onSizeChanged must run before update, because scale and
 * peak start at 0 and spike divides by peak.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.y.d.update;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.effect.particle.Particle;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.y.d.listener.SizeListener;

public class PulseUpdater implements SizeListener, Updater {
    private float  offset;
    private float  peak;
    private float  scale;

    @Override
    public void onSizeChanged(int w, int h) {
        // Landscape views wider than 1.4:1 get 0.8 (1920x1080 is 1.78:1), near-square landscape
        // gets 1.05, and portrait or square views get 1.5 plus a 0.08 offset.
        if (w > h) {
            if (((float) w) / ((float) h) > 1.4f) {
                this.scale = 0.8f;
            } else {
                this.scale = 1.05f;
            }
            this.offset = 0.0f;
        } else {
            this.scale = 1.5f;
            this.offset = 0.08f;
        }
        this.peak = this.scale * 2.0f;
    }

    @Override
    public void update(Particle particle, long now) {
        float t = ((float) now) / particle.lifetime;
        float angleVerlet = (long) (Math.pow((double) t, 1.5d) * ((double) now)) / 140.0f;
        // Once t passes about 2.22 the base goes negative, and Math.pow then yields NaN.
        float decay = (float) Math.pow((double) (1.0f - (0.45f * t)), 8.800000190734863d);
        float spike = (particle.height + this.scale) / this.peak;
        // Peak cancels out, so y is |cos| * decay * (height + scale) - scale; at now 0 this equals
        // height, and near t = 1 decay is about 0.005, so y sits near -scale.
        particle.y = (((((float) Math.abs(Math.cos(angleVerlet))) * spike) * decay) * this.peak) - this.scale;
        particle.y += this.offset;
    }
}
