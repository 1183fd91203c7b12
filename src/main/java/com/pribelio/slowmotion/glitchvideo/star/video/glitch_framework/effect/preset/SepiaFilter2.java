/*
 * Configures TexturedOverlay with 506 and the sepia_overlay and sepia_tmap resources, with no
 * secondary resource set.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effect.preset;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

class SepiaFilter2 extends TexturedOverlay {
    SepiaFilter2(GlTextureRenderer gl) {
        super(506, gl, R.drawable.sepia_overlay, R.drawable.sepia_tmap);
    }
}
