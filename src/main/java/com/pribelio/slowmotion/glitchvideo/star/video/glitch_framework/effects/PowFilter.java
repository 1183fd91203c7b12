package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.gl.GlRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.gl.GlUtil;

/**
 * Overlay effect drawing the pow drawable.
 */
class PowFilter extends AbstractOverlayEffect {

	PowFilter(GlRenderer glContext) {
		super(glContext, 43, 18);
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
		// Only textureId is set; this class never assigns textureId2.
		textureId = GlUtil.loadTextureFromAppResource(R.drawable.pow);
	}

}
