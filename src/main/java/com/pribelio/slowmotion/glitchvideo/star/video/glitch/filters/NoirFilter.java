/*
 * Configures MultiTextureFilter as effect type 509 with the noir_tmap drawable, passing -1 where
 * sibling filters pass an overlay drawable.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.filters;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

class NoirFilter extends MultiTextureFilter {

	NoirFilter(GlTextureRenderer glContext) {
		super(509, glContext, -1, R.drawable.noir_tmap);
	}
}
