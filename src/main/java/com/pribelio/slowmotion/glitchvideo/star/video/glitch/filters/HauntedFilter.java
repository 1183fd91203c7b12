/*
 * Configures MultiTextureFilter as effect type 502 with haunted_tmap, passes haunted1_overlay to
 * the super constructor, then reassigns the inherited overlayResId to haunted2_overlay.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.filters;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

class HauntedFilter extends MultiTextureFilter {

	HauntedFilter(GlTextureRenderer glContext) {
		super(502, glContext, R.drawable.haunted1_overlay, R.drawable.haunted_tmap);
		overlayResId = R.drawable.haunted2_overlay;
	}
}
