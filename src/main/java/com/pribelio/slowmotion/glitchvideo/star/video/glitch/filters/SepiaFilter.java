/*
 * Sets up a multi-texture filter with effect type 515 and the sepia overlay drawable, passing -1
 * for the second drawable.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.filters;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

class SepiaFilter extends MultiTextureFilter {
	SepiaFilter(GlTextureRenderer glContext) {
		super(515, glContext, R.drawable.sepia_overlay, -1);
	}
}
