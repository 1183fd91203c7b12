/*
 * Renders an effect pass whose only extra input is one tmap texture bound to the sTextureTM
 * uniform, together with the usual source pass. prepare() builds the program, then loads that
 * texture and its location. On the first call draw() renders only the source; after that it runs
 * the source and effect passes in the order set by preDraw, with the optional overlay framebuffer
 * around the later pass. release() deletes the texture after the base class releases.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.filters;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlProgramException;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer.TextureMode;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;

import java.nio.FloatBuffer;

class FunnyTalksFilter extends GlEffect {

    // uniform location
    private int tmLoc;

    // filter image
    private int tmapTexture;

    FunnyTalksFilter(final GlTextureRenderer renderer) {
        super(404, renderer);
    }

    @Override
    public boolean prepare() {
        // loadTextures() looks up the uniform in renderTarget.program, so it runs only after
        // super.prepare() returns true; a GlProgramException is logged and turns into false.
        if (super.prepare()) {
            try {
                loadTextures();
                return true;
            } catch (final GlProgramException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void draw(final float[] mvpMatrix, final FloatBuffer vertexBuffer, final int vertexOffset, final int vertexStride, final float[] texMatrix, final FloatBuffer texBuffer, final int textureId, final int texStride, final boolean preDraw) {
        // No effect pass or uniform binding happens on the first call, only the source render into
        // the offscreen texture.
        if (!initialized) {
            initialized = true;

            // The flag is true only for orientation 90 or 270, and the same test is repeated for
            // every offscreen or overlay setup below.
            glContext.setupOffscreenTexture(true, orientation == 90 || orientation == 270);
            renderState.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexStride, texMatrix, texBuffer, textureId, texStride);

            glContext.beginViewport();
        } else {
            // Pre-draw: the source is rendered first, then the effect pass. The overlay
            // framebuffer, if one is set, wraps the effect pass.
            if (preDraw) {
                glContext.setupOffscreenTexture(true, orientation == 90 || orientation == 270);
                renderState.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexStride, texMatrix, texBuffer, textureId, texStride);
                glContext.beginViewport();

                // Values of -1 or below skip the overlay framebuffer. The unbind below uses the
                // same test, so every bind is paired with an unbind.
                if (overlayTexture > -1) {
                    glContext.bindTextureToFramebuffer(overlayTexture, orientation == 90 || orientation == 270);
                }
                glContext.prepareExtendedDrawDefault(renderTarget, geometry.vertexBuffer, geometry.textureBuffer, vertexStride, texStride);
                bindUniforms();

                //draw
                glContext.drawExtendedElements(renderTarget, geometry.indexBuffer, geometry.indexCount);

                if (overlayTexture > -1) {
                    glContext.unbindFramebuffer();
                }
            } else {
                // Otherwise the effect pass runs first. The overlay framebuffer then wraps
                // the source pass.
                glContext.setupOffscreenTexture(true, orientation == 90 || orientation == 270);

                glContext.prepareExtendedDrawDefault(renderTarget, geometry.vertexBuffer, geometry.textureBuffer, vertexStride, texStride);
                bindUniforms();

                //draw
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
    }

    @Override
    public void release() {
        super.release();

        // Runs after super.release() and frees only the texture this class loaded.
        GlUtil.deleteTexture(tmapTexture);
    }

    private void loadTextures() throws GlProgramException {
        // obtain texture
        tmapTexture = GlUtil.loadTextureFromAppResource(R.drawable.funnytalks_tmap);

        // find location
        tmLoc = GlUtil.getUniformLocation(renderTarget.program, "sTextureTM");
    }

    private void bindUniforms() {
        // Uses unit 4 with clamp-to-edge, so coordinates beyond the texture edge take its border
        // texels instead of wrapping.
        GlUtil.bindTextureWithWrap(4, tmLoc, tmapTexture, TextureMode.CLAMP_TO_EDGE);
    }

}
