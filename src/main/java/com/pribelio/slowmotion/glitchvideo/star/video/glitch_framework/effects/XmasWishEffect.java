/*
 * Supplies the overlay for AbstractOverlayEffect with arguments 47 and 18, loading the XMAS_WISH
 * texture from the themes path.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.EffectResources;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.TextureId;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

class XmasWishEffect extends AbstractOverlayEffect {
    XmasWishEffect(GlTextureRenderer glContext) {
        super(glContext, 47, 18);
    }

    @Override
    public void loadProgram(boolean vertical) {
        super.loadProgram(vertical);
        onTeardown();
        loadTexture();
        resetZoom();
    }

    @Override
    protected void loadTexture() {
        int[] textureInfo = EffectResources.loadEffectWithAspect(EffectResources.getThemesPath(), TextureId.XMAS_WISH);
        textureId = textureInfo[0];
        // The first element becomes the texture handle and the second becomes alpha as a float, so
        // a returned 1 gives alpha 1.0, which is sent through setEffectValue on every draw.
        alpha = textureInfo[1];
    }
}
