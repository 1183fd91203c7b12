/*
 * Renders the preset with id 404. It runs a shader pass over the quad that samples one extra
 * texture from the funnytalks_tmap drawable, combined with the plain source draw done by
 * drawStage. initProgram loads that texture and looks up its sampler location, render binds it on
 * unit 4 for each shader draw, and releaseProgram deletes it. The first render while preDraw is
 * false primes the offscreen target. After that, the offscreen flag decides whether the source
 * draw comes before or after the shader pass.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effect.preset;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlProgramException;

import java.nio.FloatBuffer;

/* Shader uniforms:
uniform sampler2D sTextureTM;
 */
class FunnyTalksFilter extends BaseFilter {

    /**
     * Both are set only in loadTextures, so they keep their default of 0 until initProgram
     * succeeds.
     */
    private int tmapLocation, tmapTexture;

    FunnyTalksFilter(GlTextureRenderer glContext) {
        super(404, glContext);
    }

    @Override
    public boolean initProgram() {
        // Loading waits for the base initProgram because the location lookup reads shaderProgram.program.
        // On GlProgramException nothing here is loaded and false is returned.
        if (super.initProgram()) {
            try {
                loadTextures();
                return true;
            } catch (GlProgramException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void render(float[] vMatrix, FloatBuffer vBuffer, int vOffset, int vStride, float[] tMatrix, FloatBuffer tBuffer, int tOffset, int tStride, boolean offscreen) {
        // Runs only while preDraw is false: the source is drawn once, and render returns early if
        // the renderer has effects off; otherwise the same call continues into the normal pass.
        if (!preDraw) {
            preDraw = true;
            // The second argument is true only for quarter turns: angle 90 or 270 gives true,
            // while 0 or 180 gives false.
            glContext.setupOffscreenTexture(true, angle == 90 || angle == 270);
            drawStage.draw(vMatrix, vBuffer, vOffset, vStride, tMatrix, tBuffer, tOffset, tStride);
            glContext.beginViewport();
            if (!glContext.isEffectEnabled()) {
                return;
            }
        }

        // Offscreen, the source is drawn first and the shader pass second, with the pass
        // redirected into overlayTexture when one is set (any value above -1).
        if (offscreen) {
            glContext.setupOffscreenTexture(true, angle == 90 || angle == 270);
            drawStage.draw(vMatrix, vBuffer, vOffset, vStride, tMatrix, tBuffer, tOffset, tStride);
            glContext.beginViewport();
            if (overlayTexture > -1) {
                glContext.bindTextureToFramebuffer(overlayTexture, angle == 90 || angle == 270);
            }
            glContext.prepareExtendedDrawDefault(shaderProgram, quad.vertexBuffer, quad.textureBuffer, vStride, tStride);
            bindTextures();
            glContext.drawExtendedElements(shaderProgram, quad.indexBuffer, quad.indexCount);
            if (overlayTexture > -1) {
                glContext.unbindFramebuffer();
            }
        } else {
            // On screen the order is reversed: the shader pass runs first, then the source draw
            // goes into overlayTexture when one is set.
            glContext.setupOffscreenTexture(true, angle == 90 || angle == 270);
            glContext.prepareExtendedDrawDefault(shaderProgram, quad.vertexBuffer, quad.textureBuffer, vStride, tStride);
            bindTextures();
            glContext.drawExtendedElements(shaderProgram, quad.indexBuffer, quad.indexCount);
            glContext.beginViewport();
            if (overlayTexture > -1) {
                glContext.bindTextureToFramebuffer(overlayTexture, angle == 90 || angle == 270);
            }
            drawStage.draw(vMatrix, vBuffer, vOffset, vStride, tMatrix, tBuffer, tOffset, tStride);
            if (overlayTexture > -1) {
                glContext.unbindFramebuffer();
            }
        }
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        GlUtil.deleteTexture(tmapTexture);
    }

    private void loadTextures() throws GlProgramException {
        tmapTexture = GlUtil.loadTextureFromAppResource(R.drawable.funnytalks_tmap);
        tmapLocation = GlUtil.getUniformLocation(shaderProgram.program, "sTextureTM");
    }

    private void bindTextures() {
        // Runs between prepareExtendedDrawDefault and drawExtendedElements so that the sampler is
        // in place for this draw.
        GlUtil.bindTextureWithWrap(4, tmapLocation, tmapTexture, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);
    }
}
