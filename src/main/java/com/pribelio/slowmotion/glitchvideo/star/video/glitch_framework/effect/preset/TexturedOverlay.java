/*
 * Serves as the base for overlays that draw a quad sampling up to three app drawables over the
 * filter stage: a primary, an optional secondary and a tmap. A resource id counts as present only
 * when it is greater than zero. initProgram leads to loadResources, which creates the textures and
 * looks up their uniforms. render calls bindTextures on every drawing pass, and releaseProgram
 * deletes the textures. Subclasses can extend loadResources and bindTextures, but they must call
 * the super versions first.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effect.preset;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlProgramException;

import java.nio.FloatBuffer;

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

    TexturedOverlay(int target, GlTextureRenderer glContext, int primaryResId, int tmapResId) {
        super(target, glContext);
        this.primaryResId = primaryResId;
        this.tmapResId = tmapResId;
        // With -1 there is no separate secondary texture. The field is not final, so a subclass
        // may assign a real id before initProgram runs.
        this.secondaryResId = -1;
    }

    @Override
    public boolean initProgram() {
        if (super.initProgram()) {
            try {
                loadResources();
            } catch (GlProgramException e) {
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
        if (!preDraw) {
            preDraw = true;
            glContext.setupOffscreenTexture(true, angle == 90 || angle == 270);
            drawStage.draw(mvpMatrix, vertexBuffer, vertexStride, vertexCount, texMatrix, texCoords, texStride, texCount);
            glContext.beginViewport();
            // Unlike SnowfallOverlay, the first call goes on to draw the overlay in the same call
            // when the effect is enabled. Otherwise it stops after the stage pass.
            if (!glContext.isEffectEnabled()) return;
        }

        // draw the texture to the FBO, calculating the matrix as we go
        if (startFrame) {
            glContext.setupOffscreenTexture(true, angle == 90 || angle == 270);
            drawStage.draw(mvpMatrix, vertexBuffer, vertexStride, vertexCount, texMatrix, texCoords, texStride, texCount);
            glContext.beginViewport();
            if (overlayTexture > -1)
                glContext.bindTextureToFramebuffer(overlayTexture, angle == 90 || angle == 270);
            glContext.prepareExtendedDrawDefault(shaderProgram, quad.vertexBuffer, quad.textureBuffer, vertexCount, texCount);
            bindTextures();
            glContext.drawExtendedElements(shaderProgram, quad.indexBuffer, quad.indexCount);
            if (overlayTexture > -1) glContext.unbindFramebuffer();
        }

        // draw the FBO to the texture
        else {
            // Draws the quad offscreen before drawing the stage into the overlay framebuffer, the
            // reverse of the startFrame order.
            glContext.setupOffscreenTexture(true, angle == 90 || angle == 270);
            glContext.prepareExtendedDrawDefault(shaderProgram, quad.vertexBuffer, quad.textureBuffer, vertexCount, texCount);
            bindTextures();
            glContext.drawExtendedElements(shaderProgram, quad.indexBuffer, quad.indexCount);
            glContext.beginViewport();
            if (overlayTexture > -1)
                glContext.bindTextureToFramebuffer(overlayTexture, angle == 90 || angle == 270);
            drawStage.draw(mvpMatrix, vertexBuffer, vertexStride, vertexCount, texMatrix, texCoords, texStride, texCount);
            if (overlayTexture > -1) glContext.unbindFramebuffer();
        }
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        GlUtil.deleteTexture(primaryTexture);
        // Without its own id, secondaryTexture is the same handle as primaryTexture, so deleting
        // it here would delete the primary texture a second time.
        if (secondaryResId > 0) {
            GlUtil.deleteTexture(secondaryTexture);
        }
        if (tmapResId > 0) {
            GlUtil.deleteTexture(tmapTexture);
        }
    }

    protected void loadResources() throws GlProgramException {
        if (primaryResId > 0) {
            primaryTexture = GlUtil.loadTextureFromAppResource(primaryResId);
        }
        if (secondaryResId > 0) {
            secondaryTexture = GlUtil.loadTextureFromAppResource(secondaryResId);
        } else {
            // Aliases the primary handle so secondaryTexture always holds a valid value even when
            // only one drawable is configured.
            secondaryTexture = primaryTexture;
        }
        if (tmapResId > 0) {
            tmapTexture = GlUtil.loadTextureFromAppResource(tmapResId);
        }
        // The check is on the loaded handle rather than the id. A value of zero, which is what the
        // field holds before anything loads, skips the lookup.
        if (tmapTexture > 0) {
            tmapLocation = GlUtil.getUniformLocation(shaderProgram.program, "sTextureTM");
        }
        if (primaryResId > 0) {
            primaryLocation = GlUtil.getUniformLocation(shaderProgram.program, "sTexture0");
        }
        if (secondaryResId > 0) {
            secondaryLocation = GlUtil.getUniformLocation(shaderProgram.program, "sTexture00");
        }
    }

    /**
     * Binds primary to unit 2, secondary to unit 3 and tmap to unit 4, each only when its id is
     * positive. The tmap is clamped at the edges and the others use LINEAR mode.
     */
    protected void bindTextures() {
        if (primaryResId > 0) {
            GlUtil.bindTextureWithWrap(2, primaryLocation, primaryTexture, GlTextureRenderer.TextureMode.LINEAR);
        }
        if (secondaryResId > 0) {
            GlUtil.bindTextureWithWrap(3, secondaryLocation, secondaryTexture, GlTextureRenderer.TextureMode.LINEAR);
        }
        if (tmapResId > 0) {
            GlUtil.bindTextureWithWrap(4, tmapLocation, tmapTexture, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);
        }
    }
}
