/*
 * Configures TexturedOverlay with 503 and the nostalgia_overlay and nostalgia_tmap resources, with
 * no secondary resource set.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effect.preset;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

class NostalgiaFilter extends TexturedOverlay {
    NostalgiaFilter(GlTextureRenderer gl) {
        super(503, gl, R.drawable.nostalgia_overlay, R.drawable.nostalgia_tmap);
    }
}
