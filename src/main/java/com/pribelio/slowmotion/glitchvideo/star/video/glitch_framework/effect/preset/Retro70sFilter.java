/*
 * Configures TexturedOverlay with 513, passes -1 in the overlay slot, and passes
 * R.drawable.tmap_70s last.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effect.preset;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

class Retro70sFilter extends TexturedOverlay {
    Retro70sFilter(GlTextureRenderer gl) {
        super(513, gl, -1, R.drawable.tmap_70s);
    }
}
