/*
 * Configures a TexturedOverlay for the blockbuster look with a numeric target, the renderer, and
 * an overlay and a tmap drawable.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effect.preset;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

class BlockbusterFilter extends TexturedOverlay {
   BlockbusterFilter(GlTextureRenderer glRenderer) {
      super(510, glRenderer, R.drawable.blockbuster_overlay, R.drawable.blockbuster_tmap);
   }
}
