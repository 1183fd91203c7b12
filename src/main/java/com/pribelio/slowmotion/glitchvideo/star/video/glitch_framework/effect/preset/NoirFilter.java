/*
 * Configures TexturedOverlay with 509, passes -1 in the overlay slot, and passes
 * R.drawable.noir_tmap last.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effect.preset;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

class NoirFilter extends TexturedOverlay {
    NoirFilter(GlTextureRenderer gl) {
        super(509, gl, -1, R.drawable.noir_tmap);
    }
}
