package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effect.preset;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.gl.GlRenderer;

class BlockbusterFilter extends TexturedOverlay {
   BlockbusterFilter(GlRenderer glRenderer) {
      // Target 510, with both an overlay drawable and a tmap drawable handed to TexturedOverlay.
      super(510, glRenderer, R.drawable.blockbuster_overlay, R.drawable.blockbuster_tmap);
   }
}
