/*
 * Configures MultiTextureFilter as effect type 506 with the sepia_tmap drawable and the
 * sepia_overlay drawable.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.filters;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

class SepiaFilter2 extends MultiTextureFilter {

	SepiaFilter2(GlTextureRenderer glContext) {
		super(506, glContext, R.drawable.sepia_overlay, R.drawable.sepia_tmap);
	}
}
