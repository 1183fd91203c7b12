/*
 * Binds three bundled images (two overlays and a map texture) to the shader program that GlEffect
 * prepares, and sets a fixed overlay opacity. prepare loads these images and looks up their
 * sampler and opacity uniforms, so it must succeed before draw, and release frees them. Each draw
 * after the first runs two passes: the plain source frame through renderState and the effect
 * geometry through renderTarget. preDraw decides which pass runs first and which one goes into the
 * overlay framebuffer.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.filters;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlProgramException;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer.TextureMode;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;

import java.nio.FloatBuffer;

class HauntedEffect extends GlEffect {
    private int textureTmLocation;
    private int texture0Location;
    private int texture00Location;
    private int overlayOpacityLocation;

    private int overlay1Texture;
    private int overlay2Texture;
    private int tmapTexture;

    HauntedEffect(GlTextureRenderer glContext) {
        super(402, glContext);
    }

    @Override
    public boolean prepare() {
        // Textures load only after the base program is ready, because the uniform lookups in
        // loadTextures read renderTarget.program; a GlProgramException during loading makes
        // prepare return false instead of propagating.
        if (super.prepare()) {
            try {
                loadTextures();
                return true;
            } catch (GlProgramException e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexStride,
                     float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride,
                     boolean preDraw) {
        if (!initialized) {
            // the first frame is drawn without the effect
            initialized = true;
            // The boolean passed to every setupOffscreenTexture and bindTextureToFramebuffer call
            // is true only for orientation 90 or 270.
            glContext.setupOffscreenTexture(true, orientation == 90 || orientation == 270);
            renderState.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexStride, texMatrix, texBuffer, textureId, texStride);
            glContext.beginViewport();
            return;
        }
        // With preDraw the source frame is rendered first and the effect geometry afterwards, into
        // the overlay framebuffer when overlayTexture is above -1; without it the effect pass
        // comes first and the source frame is drawn second, into that framebuffer if present.
        if (preDraw) {
            glContext.setupOffscreenTexture(true, orientation == 90 || orientation == 270);
            renderState.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexStride, texMatrix, texBuffer, textureId, texStride);
            glContext.beginViewport();

            if (overlayTexture > -1) {
                glContext.bindTextureToFramebuffer(overlayTexture, orientation == 90 || orientation == 270);
            }

            glContext.prepareExtendedDrawDefault(renderTarget, geometry.vertexBuffer, geometry.textureBuffer, vertexStride, texStride);
            // bindTextures must run between prepareExtendedDrawDefault and drawExtendedElements so
            // the samplers and opacity are set for this draw call.
            bindTextures();
            glContext.drawExtendedElements(renderTarget, geometry.indexBuffer, geometry.indexCount);

            // Unbinds only when the matching bind above happened, keeping the framebuffer binding
            // balanced.
            if (overlayTexture > -1) {
                glContext.unbindFramebuffer();
            }
        } else {
            glContext.setupOffscreenTexture(true, orientation == 90 || orientation == 270);
            glContext.prepareExtendedDrawDefault(renderTarget, geometry.vertexBuffer, geometry.textureBuffer, vertexStride, texStride);
            bindTextures();
            glContext.drawExtendedElements(renderTarget, geometry.indexBuffer, geometry.indexCount);

            glContext.beginViewport();

            if (overlayTexture > -1) {
                glContext.bindTextureToFramebuffer(overlayTexture, orientation == 90 || orientation == 270);
            }

            renderState.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexStride, texMatrix, texBuffer, textureId, texStride);

            if (overlayTexture > -1) {
                glContext.unbindFramebuffer();
            }
        }
    }

    @Override
    public void release() {
        super.release();
        // The three image textures are owned by this effect and are deleted after the base
        // release.
        GlUtil.deleteTexture(overlay1Texture);
        GlUtil.deleteTexture(overlay2Texture);
        GlUtil.deleteTexture(tmapTexture);
    }

    private void loadTextures() throws GlProgramException {
        // If any load throws GlProgramException, the later loads and all uniform lookups are
        // skipped and prepare returns false.
        overlay1Texture = GlUtil.loadTextureFromAppResource(R.drawable.haunted1_overlay);
        overlay2Texture = GlUtil.loadTextureFromAppResource(R.drawable.haunted2_overlay);
        tmapTexture = GlUtil.loadTextureFromAppResource(R.drawable.haunted_tmap);

        textureTmLocation = GlUtil.getUniformLocation(renderTarget.program, "sTextureTM");
        texture0Location = GlUtil.getUniformLocation(renderTarget.program, "sTexture0");
        texture00Location = GlUtil.getUniformLocation(renderTarget.program, "sTexture00");
        overlayOpacityLocation = GlUtil.getUniformLocation(renderTarget.program, "cOverlayOpacity");
    }

    private void bindTextures() {
        // Units 2, 3 and 4 give each sampler its own texture unit; the opacity uniform is fixed at
        // 0.25 on every draw.
        GlUtil.bindTextureWithWrap(2, texture0Location, overlay1Texture, TextureMode.CLAMP_TO_EDGE);
        GlUtil.bindTextureWithWrap(3, texture00Location, overlay2Texture, TextureMode.CLAMP_TO_EDGE);
        GlUtil.bindTextureWithWrap(4, textureTmLocation, tmapTexture, TextureMode.CLAMP_TO_EDGE);
        GlUtil.setUniform1f(overlayOpacityLocation, 0.25f);
    }
}
