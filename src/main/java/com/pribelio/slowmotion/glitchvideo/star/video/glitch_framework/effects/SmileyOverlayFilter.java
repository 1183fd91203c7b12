package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.gl.GlRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.gl.GlUtil;

/**
 * Overlay effect drawing the smiley drawable.
 */
class SmileyOverlayFilter extends AbstractOverlayEffect {

	SmileyOverlayFilter(GlRenderer glContext) {
		super(glContext, 22, 18);
	}

	@Override
	public void loadProgram(boolean force) {
		super.loadProgram(force);
		setupProgram();
		loadTexture();
		resetZoom();
	}

	@Override
	protected void loadTexture() {
		// Only textureId is set; textureId2 stays as the base class leaves it.
		textureId = GlUtil.loadTextureFromAppResource(R.drawable.smiley);
	}
}
