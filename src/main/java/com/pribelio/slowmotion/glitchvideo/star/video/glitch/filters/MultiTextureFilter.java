/*
 * Base for shader effects that combine the input with up to three textures loaded from app
 * resources: a main texture, an optional overlay and a tm texture. Any texture whose resource id
 * is not positive is skipped. prepare loads the textures and looks up their sampler uniforms
 * through initHandles, and draw binds them on each shader pass, drawing the input either before or
 * after that pass depending on preDraw. Subclasses extend initHandles and bindTextures, calling
 * super first, to add their own uniforms.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.filters;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlProgramException;

import java.nio.FloatBuffer;

abstract class MultiTextureFilter extends GlEffect {

    protected final int textureResId;
    protected final int tmResId;
    /**
     * Starts at -1, so no overlay is loaded unless a subclass sets a positive id before prepare
     * runs initHandles.
     */
    protected int overlayResId;

    private int sTexture0Location;
    private int sTexture00Location;
    private int sTextureTMLocation;
    private int tmTexture;
    /**
     * Without an overlay, texture00 holds the same handle as texture0.
     */
    private int texture0;
    private int texture00;

    MultiTextureFilter(int shaderId, GlTextureRenderer glRenderer, int textureResId, int tmResId) {
        super(shaderId, glRenderer);
        this.textureResId = textureResId;
        this.tmResId = tmResId;
        this.overlayResId = -1;
    }

    @Override
    public boolean prepare() {
        if (super.prepare()) {
            try {
                initHandles();
                return true;
            } catch (GlProgramException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    @Override
    public void draw(final float[] mvpMatrix, final FloatBuffer vertexBuffer, final int vertexOffset, final int vertexStride, final float[] texMatrix, final FloatBuffer texBuffer, final int textureId, final int texStride, final boolean preDraw) {

        // The first call only draws the input offscreen; textures are bound from the second call
        // on.
        if (!initialized) {
            initialized = true;
            glContext.setupOffscreenTexture(true, orientation == 90 || orientation == 270);
            renderState.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexStride, texMatrix, texBuffer, textureId, texStride);
            glContext.beginViewport();
        } else {
            // With preDraw, the input is drawn first and the textured pass goes on top, into the
            // overlay framebuffer when overlayTexture is -1 or more. Otherwise the pass runs first
            // and the input is drawn over it.
            if (preDraw) {
                glContext.setupOffscreenTexture(true, orientation == 90 || orientation == 270);
                renderState.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexStride, texMatrix, texBuffer, textureId, texStride);
                glContext.beginViewport();
                if (overlayTexture > -1)
                    glContext.bindTextureToFramebuffer(overlayTexture, orientation == 90 || orientation == 270);
                glContext.prepareExtendedDrawDefault(renderTarget, geometry.vertexBuffer, geometry.textureBuffer, vertexStride, texStride);
                bindTextures();
                glContext.drawExtendedElements(renderTarget, geometry.indexBuffer, geometry.indexCount);
                if (overlayTexture > -1) glContext.unbindFramebuffer();
            } else {
                glContext.setupOffscreenTexture(true, orientation == 90 || orientation == 270);
                glContext.prepareExtendedDrawDefault(renderTarget, geometry.vertexBuffer, geometry.textureBuffer, vertexStride, texStride);
                bindTextures();
                glContext.drawExtendedElements(renderTarget, geometry.indexBuffer, geometry.indexCount);
                glContext.beginViewport();
                if (overlayTexture > -1)
                    glContext.bindTextureToFramebuffer(overlayTexture, orientation == 90 || orientation == 270);
                renderState.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexStride, texMatrix, texBuffer, textureId, texStride);
                if (overlayTexture > -1) glContext.unbindFramebuffer();
            }
        }
    }

    @Override
    public void release() {
        super.release();
        GlUtil.deleteTexture(texture0);
        // texture00 is deleted only when it was loaded separately; otherwise it is texture0, which
        // was already deleted above.
        if (overlayResId > 0) GlUtil.deleteTexture(texture00);
        if (tmResId > 0) GlUtil.deleteTexture(tmTexture);
    }

    protected void initHandles() throws GlProgramException {
        if (textureResId > 0) texture0 = GlUtil.loadTextureFromAppResource(textureResId);
        if (overlayResId > 0) {
            texture00 = GlUtil.loadTextureFromAppResource(overlayResId);
        } else {
            texture00 = texture0;
        }
        if (tmResId > 0) tmTexture = GlUtil.loadTextureFromAppResource(tmResId);

        // Each sampler location is looked up only when its texture is configured.
        if (tmTexture > 0)
            sTextureTMLocation = GlUtil.getUniformLocation(renderTarget.program, "sTextureTM");
        if (textureResId > 0) sTexture0Location = GlUtil.getUniformLocation(renderTarget.program, "sTexture0");
        if (overlayResId > 0) sTexture00Location = GlUtil.getUniformLocation(renderTarget.program, "sTexture00");
    }

    protected void bindTextures() {
        // Units 2, 3 and 4 carry the main, overlay and tm textures; main and overlay use LINEAR
        // mode, and tm clamps to edge.
        if (textureResId > 0)
            GlUtil.bindTextureWithWrap(2, sTexture0Location, texture0, GlTextureRenderer.TextureMode.LINEAR);
        if (overlayResId > 0)
            GlUtil.bindTextureWithWrap(3, sTexture00Location, texture00, GlTextureRenderer.TextureMode.LINEAR);
        if (tmResId > 0)
            GlUtil.bindTextureWithWrap(4, sTextureTMLocation, tmTexture, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);
    }
}
