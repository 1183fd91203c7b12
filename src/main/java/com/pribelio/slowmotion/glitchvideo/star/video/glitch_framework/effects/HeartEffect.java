/*
 * A heart overlay built on AbstractOverlayEffect. After the base program loads, loadProgram calls
 * onTeardown, loads the heart texture into the inherited textureId and then resets the zoom, in
 * that order.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;

class HeartEffect extends AbstractOverlayEffect {

    HeartEffect(GlTextureRenderer context) {
        super(context,
              21,
              18);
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
        textureId = GlUtil.loadTextureFromAppResource(R.drawable.heart);
    }
}
