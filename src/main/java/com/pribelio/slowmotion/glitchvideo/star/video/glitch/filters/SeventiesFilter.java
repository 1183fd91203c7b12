/*
 * Configures MultiTextureFilter as effect type 513 with the tmap_70s drawable, passing -1 where
 * sibling filters pass an overlay drawable.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.filters;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

class SeventiesFilter extends MultiTextureFilter {

	SeventiesFilter(GlTextureRenderer glContext) {
		super(513, glContext, -1, R.drawable.tmap_70s);
	}
}
