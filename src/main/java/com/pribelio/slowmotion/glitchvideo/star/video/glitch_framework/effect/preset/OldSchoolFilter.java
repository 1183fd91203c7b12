/*
 * Configures TexturedOverlay with 512, passes -1 in the overlay slot, and passes
 * R.drawable.oldschool_tmap last.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effect.preset;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

class OldSchoolFilter extends TexturedOverlay {
    OldSchoolFilter(GlTextureRenderer gl) {
        super(512, gl, -1, R.drawable.oldschool_tmap);
    }
}
