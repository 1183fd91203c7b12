/*
 * Configures the TexturedOverlay base with id 511, which FilterFactory maps to this class, plus
 * the epic_overlay and epic_tmap drawables.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effect.preset;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

class EpicFilter extends TexturedOverlay {

    EpicFilter(GlTextureRenderer glContext) {
        super(511, glContext, R.drawable.epic_overlay, R.drawable.epic_tmap);
    }
}
