/*
 * Overlay effect showing a bundled smiley image from app resources. Each program load reruns
 * onTeardown, reloads the image, then resets the zoom.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;

class SmileyOverlayFilter extends AbstractOverlayEffect {

	SmileyOverlayFilter(GlTextureRenderer glContext) {
		super(glContext, 22, 18);
	}

	@Override
	public void loadProgram(boolean force) {
		super.loadProgram(force);
		onTeardown();
		loadTexture();
		resetZoom();
	}

	@Override
	protected void loadTexture() {
		// Only textureId is set; alpha stays as the base class leaves it.
		textureId = GlUtil.loadTextureFromAppResource(R.drawable.smiley);
	}
}
