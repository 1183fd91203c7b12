/*
 * Configures MultiTextureFilter as effect type 512 with the oldschool_tmap drawable, passing -1
 * where sibling filters pass an overlay drawable.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.filters;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

class OldSchoolFilter extends MultiTextureFilter {

	OldSchoolFilter(GlTextureRenderer glContext) {
		super(512, glContext, -1, R.drawable.oldschool_tmap);
	}
}
