/*
 * Configures the multi-texture base with the cine overlay and cine tmap drawables, and on every
 * texture bind also sets an int rotation uniform chosen from the draw phase and the camera flags.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.filters;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlProgramException;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects.Effect;

/**
 * Cine overlay filter that also passes a rotation flag to its shader.
 */
class RotationOverlayFilter extends MultiTextureFilter {

    private int rotationHandle;

    RotationOverlayFilter(GlTextureRenderer glRenderer) {

        super(514, glRenderer, R.drawable.cine_overlay, R.drawable.cine_tmap);
    }

    @Override
    protected void initHandles() throws GlProgramException {
        super.initHandles();

        // look up the rotation uniform
        rotationHandle = GlUtil.getUniformLocation(renderTarget.program, "rotation");
    }

    @Override
    protected void bindTextures() {
        super.bindTextures();

        // In pre-draw, a front camera sets 1 when not reversed, then flips it when not inverted,
        // so front, not reversed and not inverted gives 0. In other phases a front camera gives 1,
        // and a non-front camera always gives 0.
        int rotationUniform = 0;

        if (renderState.getDrawPhase() == Effect.DrawPhase.PRE_DRAW) {
            if (!rotation.isReversed() && rotation.isFrontCamera()) {
                rotationUniform = 1;
            }
            if (!rotation.isInverted() && rotation.isFrontCamera()) {
                rotationUniform = 1 - rotationUniform;
            }
        } else if (rotation.isFrontCamera()) {
            rotationUniform = 1;
        }

        GlUtil.setUniform1i(rotationHandle, rotationUniform);
    }
}
