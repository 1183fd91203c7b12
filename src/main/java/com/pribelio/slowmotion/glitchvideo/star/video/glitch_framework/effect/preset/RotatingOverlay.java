/*
 * Adds an integer "rotation" uniform, sent as 0 or 1, to the textured overlay built from the cine
 * overlay and cine tmap drawables. loadResources must run before bindTextures so the uniform
 * location is known when the value is set.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effect.preset;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects.RenderPass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlProgramException;

class RotatingOverlay extends TexturedOverlay {
    private int rotationLocation;

    RotatingOverlay(GlTextureRenderer glContext) {
        super(514, glContext, R.drawable.cine_overlay, R.drawable.cine_tmap);
    }

    @Override
    protected void loadResources() throws GlProgramException {
        super.loadResources();
        rotationLocation = GlUtil.getUniformLocation(shaderProgram.program, "rotation");
    }

    @Override
    protected void bindTextures() {
        super.bindTextures();
        // In the pre-draw phase the flag is 1 only for a front camera that is not reversed. In
        // every other phase it follows isFrontCamera alone, so a reversed front camera gives 0 in
        // pre-draw but 1 afterwards.
        boolean mirrored = drawStage.getDrawPhase() == RenderPass.DrawPhase.PRE_DRAW
                ? !rotation.isReversed() && rotation.isFrontCamera()
                : rotation.isReversed() ? rotation.isFrontCamera() : rotation.isFrontCamera();
        GlUtil.setUniform1i(rotationLocation, mirrored ? 1 : 0);

    }
}
