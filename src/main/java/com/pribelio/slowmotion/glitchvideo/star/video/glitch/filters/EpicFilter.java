package com.pribelio.slowmotion.glitchvideo.star.video.glitch.filters;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

/**
 * Configures MultiTextureFilter with id 511 and the epic_overlay and epic_tmap images; it adds no
 * behavior of its own.
 */
class EpicFilter extends MultiTextureFilter {

    EpicFilter(final GlTextureRenderer renderer) {
        super(511, renderer, R.drawable.epic_overlay, R.drawable.epic_tmap);
    }

}
