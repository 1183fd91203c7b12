package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effect.preset;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.gl.GlRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.gl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.gl.ShaderException;

import java.nio.FloatBuffer;

/**
 * Base for overlays that draw the frame through an offscreen framebuffer with up to three
 * app-resource textures. A resource id of 0 or below means that texture is absent.
 */
abstract class TexturedOverlay extends BaseFilter {
    protected final int primaryResId;
    protected int secondaryResId;
    protected final int tmapResId;
    private int primaryTexture;
    private int primaryLocation;
    private int secondaryTexture;
    private int secondaryLocation;
    private int tmapTexture;
    private int tmapLocation;

    TexturedOverlay(int depthTestFunc, GlRenderer glContext, int primaryResId, int tmapResId) {
        super(depthTestFunc, glContext);
        this.primaryResId = primaryResId;
        this.tmapResId = tmapResId;
        // -1 marks "no secondary texture". The field is not final, so a subclass can set it before
        // loadResources runs.
        this.secondaryResId = -1;
    }

    @Override
    public boolean tryTick() {
        if (super.tryTick()) {
            try {
                loadResources();
            } catch (ShaderException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void render(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexStride, int vertexCount,
                       float[] texMatrix, FloatBuffer texCoords, int texStride, int texCount,
                       boolean startFrame) {
        // The first call runs the pre-draw pass. It continues into the overlay draw only when the
        // renderer has an effect; otherwise it returns.
        if (!preDraw) {
            preDraw = true;
            glContext.setupOffscreenTexture(true, angle == 90 || angle == 270);
            drawStage.draw(mvpMatrix, vertexBuffer, vertexStride, vertexCount, texMatrix, texCoords, texStride, texCount);
            glContext.beginRender();
            if (!glContext.hasEffect()) return;
        }

        // draw the texture to the FBO, calculating the matrix as we go
        if (startFrame) {
            glContext.setupOffscreenTexture(true, angle == 90 || angle == 270);
            drawStage.draw(mvpMatrix, vertexBuffer, vertexStride, vertexCount, texMatrix, texCoords, texStride, texCount);
            glContext.beginRender();
            if (overlayTexture > -1)
                glContext.attachTexture(overlayTexture, angle == 90 || angle == 270);
            glContext.drawTexture(framebuffer, quad.vertexBuffer, quad.texCoordBuffer, vertexCount, texCount);
            bindTextures();
            glContext.clearAndDrawMultiIndexed(framebuffer, quad.indexBuffer, quad.indexCount);
            if (overlayTexture > -1) glContext.unbindFramebuffer();
        }

        // draw the FBO to the texture
        else {
            glContext.setupOffscreenTexture(true, angle == 90 || angle == 270);
            glContext.drawTexture(framebuffer, quad.vertexBuffer, quad.texCoordBuffer, vertexCount, texCount);
            bindTextures();
            glContext.clearAndDrawMultiIndexed(framebuffer, quad.indexBuffer, quad.indexCount);
            glContext.beginRender();
            if (overlayTexture > -1)
                glContext.attachTexture(overlayTexture, angle == 90 || angle == 270);
            drawStage.draw(mvpMatrix, vertexBuffer, vertexStride, vertexCount, texMatrix, texCoords, texStride, texCount);
            if (overlayTexture > -1) glContext.unbindFramebuffer();
        }
    }

    @Override
    public void fractionElapsed() {
        super.fractionElapsed();
        GlUtil.deleteTexture(primaryTexture);
        // Only textures that were actually loaded are deleted. Without a secondary,
        // secondaryTexture aliases the primary, so deleting it would free the primary twice.
        if (secondaryResId > 0) {
            GlUtil.deleteTexture(secondaryTexture);
        }
        if (tmapResId > 0) {
            GlUtil.deleteTexture(tmapTexture);
        }
    }

    protected void loadResources() throws ShaderException {
        if (primaryResId > 0) {
            primaryTexture = GlUtil.loadTextureFromAppResource(primaryResId);
        }
        if (secondaryResId > 0) {
            secondaryTexture = GlUtil.loadTextureFromAppResource(secondaryResId);
        } else {
            // Aliases the primary so secondaryTexture always holds a usable handle.
            secondaryTexture = primaryTexture;
        }
        if (tmapResId > 0) {
            tmapTexture = GlUtil.loadTextureFromAppResource(tmapResId);
        }
        // This check uses the texture handle, not the resource id, so the lookup is skipped when
        // the tmap handle is 0.
        if (tmapTexture > 0) {
            tmapLocation = GlUtil.getUniformLocation(framebuffer.programId, "sTextureTM");
        }
        if (primaryResId > 0) {
            primaryLocation = GlUtil.getUniformLocation(framebuffer.programId, "sTexture0");
        }
        if (secondaryResId > 0) {
            secondaryLocation = GlUtil.getUniformLocation(framebuffer.programId, "sTexture00");
        }
    }

    protected void bindTextures() {
        if (primaryResId > 0) {
            // Texture units 2, 3 and 4 hold the primary, secondary and tmap. Each is bound only
            // when its resource id is positive.
            GlUtil.bindTextureWithWrap(2, primaryLocation, primaryTexture, GlRenderer.FilterMode.LINEAR);
        }
        if (secondaryResId > 0) {
            GlUtil.bindTextureWithWrap(3, secondaryLocation, secondaryTexture, GlRenderer.FilterMode.LINEAR);
        }
        if (tmapResId > 0) {
            GlUtil.bindTextureWithWrap(4, tmapLocation, tmapTexture, GlRenderer.FilterMode.CLAMP_TO_EDGE);
        }
    }
}
