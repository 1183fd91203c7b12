/*
 * Image effect that shows the smiley drawable, with drawing and state handled by ImageEffect.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;

/**
 * 스마일 이펙트
 */
class SmileyEffect extends ImageEffect {
    SmileyEffect(GlTextureRenderer glContext) {
        super(glContext, 22, 18);
    }

    @Override
    public void prepare(boolean sampleTexture2D) {
        super.prepare(sampleTexture2D);
        loadLocations();
        // Frees the texture from an earlier prepare before loading the smiley; reset then runs
        // once the new texture is in place.
        GlUtil.deleteTexture(textureId);
        loadTextures();
        reset();
    }

    @Override
    protected void loadTextures() {
        textureId = GlUtil.loadTextureFromAppResource(R.drawable.smiley);
    }
}
