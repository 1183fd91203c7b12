/*
 * Configures TexturedOverlay with 502 and the haunted1_overlay and haunted_tmap resources.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effect.preset;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

class HauntedFilter2 extends TexturedOverlay {
    HauntedFilter2(GlTextureRenderer gl) {
        super(502, gl, R.drawable.haunted1_overlay, R.drawable.haunted_tmap);

        // Assigned after super returns, so this value replaces anything the base constructor
        // stored.
        secondaryResId = R.drawable.haunted2_overlay;
    }
}
