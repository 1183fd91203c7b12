/*
 * Image effect that shows a heart picture: prepare looks up uniforms, replaces the texture held in
 * textureId with the heart image and then resets.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;

class HeartOverlayEffect extends ImageEffect {

    HeartOverlayEffect(GlTextureRenderer glContext) {
        super(glContext, 21, 18);
    }

    @Override
    public void prepare(boolean sampleTexture2D) {
        super.prepare(sampleTexture2D);

        loadLocations();
        // The current handle is deleted first, so loading the heart doesn't leave the earlier
        // texture allocated.
        GlUtil.deleteTexture(textureId);
        loadTextures();
        reset();
    }

    @Override
    protected void loadTextures() {
        textureId = GlUtil.loadTextureFromAppResource(R.drawable.heart);
    }
}
