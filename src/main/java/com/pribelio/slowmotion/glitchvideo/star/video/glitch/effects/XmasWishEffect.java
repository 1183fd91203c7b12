/*
 * Shows the XMAS_WISH texture as an ImageEffect, taking both the texture id and alpha from the
 * array EffectResources returns.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.EffectResources;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.TextureId;

class XmasWishEffect extends ImageEffect {

    XmasWishEffect(GlTextureRenderer glContext) {
        super(glContext, 47, 18);
    }

    @Override
    public void prepare(boolean sampleTexture2D) {
        super.prepare(sampleTexture2D);

        // super.prepare already ran these steps; deleting textureId before loading again frees the
        // texture from that first pass.
        loadLocations();
        GlUtil.deleteTexture(textureId);
        loadTextures();
        reset();
    }

    @Override
    protected void loadTextures() {

        int[] textureInfo = EffectResources.loadEffectWithAspect(EffectResources.getThemesPath(), TextureId.XMAS_WISH);

        textureId = textureInfo[0];
        // The array's second element, an int, becomes alpha for the renderer's effect value.
        alpha = textureInfo[1];
    }

}
