/*
 * Renders the preset with id 402. It runs a shader pass over the quad that mixes two overlay
 * drawables and a tmap drawable into the frame, combined with the plain source draw from
 * drawStage. initProgram creates the three textures and reads four uniform locations, bindTextures
 * feeds them to the shader on every shader draw, and releaseProgram deletes the textures. render
 * follows the same sequence as the other presets in this package: a one-time priming draw, then
 * source before shader when offscreen and shader before source otherwise.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effect.preset;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlProgramException;

import java.nio.FloatBuffer;

/* Shader uniforms:
uniform sampler2D sTexture0;
uniform sampler2D sTexture00;
uniform sampler2D sTextureTM;
uniform float cOverlayOpacity;
 */
class HauntedFilter extends BaseFilter {

    /**
     * Both overlays and the tone map are created in loadTextures and deleted in releaseProgram.
     */
    private int overlayTexture1, overlayTexture2, tmapTexture;
    /**
     * These are read from shaderProgram.program in loadTextures, and like any GL uniform location
     * they belong to that program object only.
     */
    private int
            texture0Location, texture00Location, tmapLocation,
            overlayOpacityLocation;

    HauntedFilter(GlTextureRenderer glContext) {
        super(402, glContext);
    }

    @Override
    public boolean initProgram() {
        // Loading waits for the base initProgram because the lookups read shaderProgram.program. A
        // GlProgramException is printed and false is returned.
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
        // The first call draws the source into the offscreen target and restores the viewport. If
        // effects are disabled it stops there; otherwise it falls through and draws the effect in
        // the same frame.
        if (!preDraw) {
            preDraw = true;
            glContext.setupOffscreenTexture(true, angle == 90 || angle == 270);
            drawStage.draw(vMatrix, vBuffer, vOffset, vStride, tMatrix, tBuffer, tOffset, tStride);
            glContext.beginViewport();
            if (!glContext.isEffectEnabled()) {
                return;
            }
        }

        if (offscreen) {
            glContext.setupOffscreenTexture(true, angle == 90 || angle == 270);
            drawStage.draw(vMatrix, vBuffer, vOffset, vStride, tMatrix, tBuffer, tOffset, tStride);
            glContext.beginViewport();
            // overlayTexture is inherited; any value above -1 redirects the shader output into
            // that texture until unbindFramebuffer is called.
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
            // Here the shader pass comes first and the source draw second, the reverse of the
            // offscreen branch.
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
        // The three texture names are deleted after the base release, but the fields still hold
        // them, so a later render needs a new successful initProgram first.
        super.releaseProgram();
        GlUtil.deleteTexture(overlayTexture1);
        GlUtil.deleteTexture(overlayTexture2);
        GlUtil.deleteTexture(tmapTexture);
    }

    private void loadTextures() throws GlProgramException {
        overlayTexture1 = GlUtil.loadTextureFromAppResource(R.drawable.haunted1_overlay);
        overlayTexture2 = GlUtil.loadTextureFromAppResource(R.drawable.haunted2_overlay);
        tmapTexture = GlUtil.loadTextureFromAppResource(R.drawable.haunted_tmap);

        tmapLocation = GlUtil.getUniformLocation(shaderProgram.program, "sTextureTM");
        texture0Location = GlUtil.getUniformLocation(shaderProgram.program, "sTexture0" );
        texture00Location = GlUtil.getUniformLocation(shaderProgram.program, "sTexture00");
        overlayOpacityLocation = GlUtil.getUniformLocation(shaderProgram.program, "cOverlayOpacity");
    }

    private void bindTextures() {
        // Units 2, 3 and 4 hold the two overlays and the tmap; unit 4 is also where the other
        // presets here bind their tmap.
        GlUtil.bindTextureWithWrap(2, texture0Location, overlayTexture1, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);
        GlUtil.bindTextureWithWrap(3, texture00Location, overlayTexture2, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);
        GlUtil.bindTextureWithWrap(4, tmapLocation, tmapTexture, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);

        // The opacity is fixed at 0.25 and is sent again on every shader draw rather than stored
        // once.
        GlUtil.setUniform1f(overlayOpacityLocation, 0.25f);
    }
}
