/*
 * Overlay effect for factory key 42 that shows a themed image taken from the downloaded themes
 * folder. Each program load runs the base load, the teardown hook, a texture reload and a zoom
 * reset, in that order.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.EffectResources;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.TextureId;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

class BeMineFilter extends AbstractOverlayEffect {
    BeMineFilter(GlTextureRenderer renderer) {
        super(renderer, 42, 18);
    }

    @Override public void loadProgram(boolean forceReload) {
        super.loadProgram(forceReload);
        // These steps run after super.loadProgram, so they see the program it just built, and the
        // texture is reloaded on every call, forced or not.
        onTeardown();
        loadTexture();
        resetZoom();
    }

    @Override protected void loadTexture() {
        // Reads the BE_MINE item from the themes path, unlike BoomFilter, which uses a bundled
        // drawable.
        textureId = EffectResources.loadEffectFromItem(
            EffectResources.getThemesPath(),
            TextureId.BE_MINE);
    }
}
