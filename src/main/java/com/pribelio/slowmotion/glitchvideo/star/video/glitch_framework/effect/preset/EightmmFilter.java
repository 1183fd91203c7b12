/*
 * Configures TexturedOverlay with 516, passes -1 where NostalgiaFilter passes an overlay resource,
 * and passes R.drawable.eightmm_tmap last.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effect.preset;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

class EightmmFilter extends TexturedOverlay {
    EightmmFilter(GlTextureRenderer gl) {
        super(516, gl, -1, R.drawable.eightmm_tmap);
    }
}
