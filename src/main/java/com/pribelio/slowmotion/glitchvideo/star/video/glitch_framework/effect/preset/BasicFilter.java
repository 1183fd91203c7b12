/*
 * Draws the source frame through drawStage with no extra textures, into overlayTexture's
 * framebuffer when one is set, and builds its shader from ShaderProvider.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effect.preset;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.render2.ShaderProvider;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects.RenderPass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlProgramException;

import java.nio.FloatBuffer;

public class BasicFilter extends BaseFilter {
    public BasicFilter(GlTextureRenderer gl) {
        super(500, gl);
    }

    @Override
    public void render(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int coordsPerTex, int texStride, boolean flip) {
        // The second argument is true only for an angle of 90 or 270, the quarter-turn
        // orientations.
        glContext.setupOffscreenTexture(false, angle == 90 || angle == 270);
        // An overlayTexture above -1 sends the draw into that texture, and the unbind after the
        // draw must stay paired with this bind.
        if (overlayTexture > -1) {
            glContext.bindTextureToFramebuffer(overlayTexture, angle == 90 || angle == 270);
        }
        drawStage.draw(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texMatrix, texBuffer, coordsPerTex, texStride);
        if (overlayTexture > -1) {
            glContext.unbindFramebuffer();
        }
    }

    @Override
    public boolean initProgram() {
        // Releases any existing program first, so calling this again replaces the old program
        // instead of keeping it.
        if (shaderProgram != null) {
            releaseProgram();
        }
        // The flag is true only when drawStage's phase is PRE_DRAW.
        shaderProgram = ShaderProvider.getInstance().getProgram(target, drawStage.getDrawPhase() == RenderPass.DrawPhase.PRE_DRAW);

        try {
            drawStage.loadProgram(false);
            shaderProgram = GlTextureRenderer.loadExtendedProgramAttributes(shaderProgram);
            return true;
        } catch (NullPointerException | GlProgramException e) {
            e.printStackTrace();
            return false;
        }
    }
}
