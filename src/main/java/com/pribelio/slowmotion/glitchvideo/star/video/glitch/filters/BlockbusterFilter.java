/*
 * Sets up a multi-texture filter with effect type 510, using the blockbuster overlay and tmap
 * drawables for its textures.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.filters;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

class BlockbusterFilter extends MultiTextureFilter {
	BlockbusterFilter(GlTextureRenderer glContext) {
		super(510, glContext, R.drawable.blockbuster_overlay, R.drawable.blockbuster_tmap);
	}
}
