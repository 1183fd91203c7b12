/*
 * Overlay effect that shows a bundled image loaded from app resources. Each program load reruns
 * onTeardown, reloads the image, then resets the zoom.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;

class PowFilter extends AbstractOverlayEffect {

	PowFilter(GlTextureRenderer glContext) {
		super(glContext, 43, 18);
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
		// Only textureId is set; this class never assigns alpha.
		textureId = GlUtil.loadTextureFromAppResource(R.drawable.pow);
	}

}
