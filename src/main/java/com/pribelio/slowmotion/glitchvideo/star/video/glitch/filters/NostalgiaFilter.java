/*
 * Configures MultiTextureFilter as effect type 503 with the nostalgia_tmap drawable and the
 * nostalgia_overlay drawable.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.filters;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

class NostalgiaFilter extends MultiTextureFilter {

	NostalgiaFilter(GlTextureRenderer glContext) {
		super(503, glContext, R.drawable.nostalgia_overlay, R.drawable.nostalgia_tmap);
	}
}
