/*
 * Overlay effect for factory key 20 that follows the same load sequence as BeMineFilter but takes
 * its image from the app's bundled drawables.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;

class BoomFilter extends AbstractOverlayEffect {
    BoomFilter(GlTextureRenderer renderer) {
        super(renderer, 20, 18);
    }

    @Override public void loadProgram(boolean forceReload) {
        super.loadProgram(forceReload);
        onTeardown();
        loadTexture();
        resetZoom();
    }

    @Override protected void loadTexture() {
        // The image is bundled with the app, so this effect does not depend on downloaded theme
        // files.
        textureId = GlUtil.loadTextureFromAppResource(R.drawable.boom);
    }
}
