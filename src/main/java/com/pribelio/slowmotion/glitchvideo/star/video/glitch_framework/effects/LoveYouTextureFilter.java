/*
 * Overlay effect whose texture and alpha come from EffectResources for TextureId.LOVE_YOU under
 * the themes path.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.EffectResources;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.TextureId;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

class LoveYouTextureFilter extends AbstractOverlayEffect {

	LoveYouTextureFilter(GlTextureRenderer glContext) {
		super(glContext, 41, 18);
	}

	@Override
	public void loadProgram(boolean force) {
		super.loadProgram(force);
		onTeardown();
		// Each program load reruns onTeardown, reloads the texture, then resets the zoom, in that
		// order.
		loadTexture();
		resetZoom();
	}

	@Override
	protected void loadTexture() {
		int[] textureIds = EffectResources.loadEffectWithAspect(EffectResources.getThemesPath(), TextureId.LOVE_YOU);
		// The returned array must hold at least two entries. Index 0 becomes textureId and index 1
		// is stored as alpha.
		textureId = textureIds[0];
		alpha = textureIds[1];
	}

}
