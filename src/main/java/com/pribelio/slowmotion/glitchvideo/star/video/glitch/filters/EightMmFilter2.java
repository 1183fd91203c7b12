/*
 * Configures MultiTextureFilter as effect type 516 with the eightmm_tmap drawable, passing -1
 * where sibling filters pass an overlay drawable.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.filters;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

class EightMmFilter2 extends MultiTextureFilter {

	EightMmFilter2(GlTextureRenderer glContext) {
		super(516, glContext, -1, R.drawable.eightmm_tmap);
	}
}
