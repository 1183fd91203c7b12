/*
 * An image effect whose texture is loaded from the themes path for the LOVE_YOU texture id.
 * prepare runs the base setup, looks up locations, frees the current texture, loads the new one
 * and resets.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.EffectResources;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.TextureId;

class TextureArrayEffect extends ImageEffect
{
    TextureArrayEffect(GlTextureRenderer renderer)
    {
        super(renderer, 41, 18);
    }

    @Override
    public void prepare(boolean sampleTexture2D)
    {
        super.prepare(sampleTexture2D);
        loadLocations();
        GlUtil.deleteTexture(textureId);
        loadTextures();
        reset();
    }

    @Override
    protected void loadTextures()
    {
        // The loader returns an array: element 0 becomes textureId, and element 1 is stored in
        // alpha.
        int[] textures = EffectResources.loadEffectWithAspect(EffectResources.getThemesPath(), TextureId.LOVE_YOU);
        textureId = textures[0];
        alpha = textures[1];
    }
}
