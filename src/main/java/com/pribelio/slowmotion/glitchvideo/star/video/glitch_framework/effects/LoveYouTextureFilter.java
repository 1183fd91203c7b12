package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.EffectResources;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.TextureId;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.gl.GlRenderer;

/**
 * Overlay effect whose two textures come from the LOVE_YOU range under the themes path.
 */
class LoveYouTextureFilter extends AbstractOverlayEffect {

	LoveYouTextureFilter(GlRenderer glContext) {
		super(glContext, 41, 18);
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
		// The returned array must hold at least two ids. A shorter one throws
		// ArrayIndexOutOfBoundsException.
		int[] textureIds = EffectResources.loadEffectRange(EffectResources.getThemesPath(), TextureId.LOVE_YOU);
		textureId = textureIds[0];
		textureId2 = textureIds[1];
	}

}
