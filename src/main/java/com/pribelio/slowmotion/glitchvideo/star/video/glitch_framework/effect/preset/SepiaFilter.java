/*
 * Configures a TexturedOverlay for the sepia look with a numeric target and one overlay drawable,
 * passing -1 in place of a second drawable.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effect.preset;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

class SepiaFilter extends TexturedOverlay {
   SepiaFilter(GlTextureRenderer glRenderer) {
      super(515, glRenderer, R.drawable.sepia_overlay, -1);
   }
}
