/*
 * Draws three snow layers and a tmap over the filter stage, moving each layer by its own phase on
 * a timed tick. initProgram loads the textures and uniform locations that bindTextures later uses,
 * and releaseProgram deletes those textures. On each frame render builds one matrix per layer,
 * either forward or inverse depending on startFrame, and then draws the overlay quad. The phases
 * advance inside bindTextures, so snow moves only while frames are drawn. The offsets, phases and
 * matrices are shared state between the matrix builders and bindTextures.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effect.preset;

import android.graphics.Rect;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.EffectResources;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.TextureId;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.render2.FrameThrottle;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.MatrixUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlProgramException;

import java.nio.FloatBuffer;
import java.util.Random;

/**
 * Draws three scrolling snow layers and a tmap texture over the frame through the offscreen
 * framebuffer. The snow textures are loaded on each successful initProgram and deleted in
 * releaseProgram.
 */
class SnowfallOverlay extends BaseFilter {
    private int tmapTexture;
    private int snowTexture1;
    private int snowTexture2;
    private int snowTexture3;
    private int tmapLocation;
    private int texture1Location;
    private int texture2Location;
    private int texture3Location;
    private final Random random = new Random();

    // horizontal offsets and vertical phases of the three snow layers
    private final float[] offsets = new float[3];
    private final float[] phases = new float[3];
    /**
     * Phase added to each layer per timer tick. Layer 1 moves half as fast as layer 0, and layer 2
     * a quarter as fast, which sets the layers apart in depth. After 10 ticks layer 0 goes from -1
     * to 0.44.
     */
    private final float[] speeds = {0.144f, 0.072f, 0.036f};

    // matrix transforms for overlays
    private final float[] transformMatrix = new float[16];
    private final float[] scaleMatrix = new float[16];
    private final float[] tempMatrix = new float[16];
    /**
     * One 4x4 matrix per snow layer, written by the matrix builders and uploaded in bindTextures
     * to the matching uOverlayMatrix uniform.
     */
    private final float[][] overlayMatrices;
    private int[] overlayMatrixLocations = new int[3];

    // timer for advancing the phases
    private final FrameThrottle frameTimer = FrameThrottle.ofRate(30);

    SnowfallOverlay(GlTextureRenderer glContext) {
        super(518, glContext);
        this.overlayMatrices = new float[3][16];
        // Gives every layer phase -1 and a horizontal offset of either -1 or 0 before any frame is
        // drawn.
        randomizeOffsets();
    }

    @Override
    public boolean initProgram() {
        // Resources load only when the base initProgram succeeds. A GlProgramException reports false, so the
        // caller sees the filter as not ready.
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
        // The first call only renders the stage into the offscreen texture and returns, so no snow
        // is drawn on that call.
        if (!preDraw) {
            preDraw = true;
            glContext.setupOffscreenTexture(true, angle == 90 || angle == 270);
            drawStage.draw(mvpMatrix, vertexBuffer, vertexStride, vertexCount, texMatrix, texCoords, texStride, texCount);
            glContext.beginViewport();
            return;
        }

        // draw the texture to the FBO, calculating the matrix as we go
        if (startFrame) {
            // Forward matrices are built here. The stage is drawn offscreen first, then the quad
            // is drawn on top, into overlayTexture's framebuffer when one is set.
            updateMatrices();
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
            // The order is the reverse of the startFrame branch: the quad is drawn offscreen
            // first, and the stage is then drawn into the overlay framebuffer, using the inverse
            // matrices.
            updateInverseMatrices();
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
        // All four texture handles come from loadResources, so this releases what the last
        // successful initProgram created.
        super.releaseProgram();
        GlUtil.deleteTexture(snowTexture1);
        GlUtil.deleteTexture(snowTexture2);
        GlUtil.deleteTexture(snowTexture3);
        GlUtil.deleteTexture(tmapTexture);
    }

    /**
     * Every texture comes from the themes path. A GlProgramException thrown here ends initProgram
     * with false.
     */
    private void loadResources() throws GlProgramException {
        snowTexture1 = EffectResources.loadEffectFromItem(EffectResources.getThemesPath(), TextureId.GL_SNOWFALL1);
        snowTexture2 = EffectResources.loadEffectFromItem(EffectResources.getThemesPath(), TextureId.GL_SNOWFALL2);
        snowTexture3 = EffectResources.loadEffectFromItem(EffectResources.getThemesPath(), TextureId.GL_SNOWFALL3);
        tmapTexture = EffectResources.loadEffectFromItem(EffectResources.getThemesPath(), TextureId.GL_CHRISTMAS_TMAP);
        tmapLocation = GlUtil.getUniformLocation(shaderProgram.program, "sTextureTM");
        texture1Location = GlUtil.getUniformLocation(shaderProgram.program, "sTexture1");
        texture2Location = GlUtil.getUniformLocation(shaderProgram.program, "sTexture2");
        texture3Location = GlUtil.getUniformLocation(shaderProgram.program, "sTexture3");
        overlayMatrixLocations[0] = GlUtil.getUniformLocation(shaderProgram.program, "uOverlayMatrix1");
        overlayMatrixLocations[1] = GlUtil.getUniformLocation(shaderProgram.program, "uOverlayMatrix2");
        overlayMatrixLocations[2] = GlUtil.getUniformLocation(shaderProgram.program, "uOverlayMatrix3");
    }

    private void bindTextures() {
        // Advances phases at most once per throttle tick before the matrices are uploaded. Because
        // it is reached only while drawing, the movement follows the tick rate rather than the
        // number of calls.
        advanceIfDue();
        // The snow layers use REPEAT wrapping, so translations that push coordinates past 0..1, as
        // the phases grow, tile the texture. The tmap on unit 5 is clamped instead.
        GlUtil.bindTextureWithWrap(2, texture1Location, snowTexture1, GlTextureRenderer.TextureMode.REPEAT);
        GlUtil.bindTextureWithWrap(3, texture2Location, snowTexture2, GlTextureRenderer.TextureMode.REPEAT);
        GlUtil.bindTextureWithWrap(4, texture3Location, snowTexture3, GlTextureRenderer.TextureMode.REPEAT);
        GlUtil.bindTextureWithWrap(5, tmapLocation, tmapTexture, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);
        for (int i=0; i<overlayMatrices.length; i++) {
            GlUtil.setUniformMatrix4(overlayMatrixLocations[i], 1, false, overlayMatrices[i], 0);
        }
    }

    private void randomizeOffsets() {
        for (int i=0; i<3; i++) {
            phases[i] = -1;
            // nextInt(2) returns 0 or 1, so each offset becomes -1 or 0.
            offsets[i] = random.nextInt(2) - 1;
        }
    }

    private void advanceIfDue() {
        if (frameTimer.tryTick()) {
            advancePhases();
        }
    }

    private void updateMatrices() {
        // When the effect is enabled, the layout comes from the bounds without offsets or
        // rotation. Otherwise it comes from the rotation state and the effect offsets.
        if (glContext.isEffectEnabled()) computeFixedMatrices();
        else computeMatrices();
    }

    private void computeMatrices() {
        MatrixUtil.setIdentity(transformMatrix);
        // Halves one axis and divides the other by the aspect ratio. For example, an aspect ratio
        // of 2 in landscape gives scale (0.5, 0.25), and in portrait the two values swap.
        if (rotation.isRealLandscape()) {
            MatrixUtil.scale(transformMatrix, scaleMatrix, 0.5f, 0.5f / glContext.getAspectRatio());
        } else {
            MatrixUtil.scale(transformMatrix, scaleMatrix, 0.5f / glContext.getAspectRatio(), 0.5f);
        }
        // Each layer starts again from the same scaleMatrix, so one layer's translation never
        // carries into the next.
        for (int i=0; i<3; i++) {
            if (rotation.isRealLandscape()) {
                // In portrait the effect offsets swap axes, so X scales the phase and Y scales the
                // offset.
                MatrixUtil.translate(scaleMatrix, transformMatrix, -offsets[i] * glContext.getEffectOffsetX(), -phases[i] * glContext.getEffectOffsetY());
            } else {
                MatrixUtil.translate(scaleMatrix, transformMatrix, -offsets[i] * glContext.getEffectOffsetY(), -phases[i] * glContext.getEffectOffsetX());
            }
            // The result is rotated by the current rotation angle into tempMatrix and then copied,
            // leaving transformMatrix free for the next layer.
            MatrixUtil.rotate(transformMatrix, tempMatrix, rotation.getAngle());
            MatrixUtil.copyMatrix(tempMatrix, overlayMatrices[i]);
        }
    }

    private void computeFixedMatrices() {
        MatrixUtil.setIdentity(transformMatrix);
        Rect bounds = glContext.getBounds();
        int width = bounds.width();
        int height = bounds.height();
        // Landscape is decided by the bounds rather than the rotation state. For bounds of
        // 1920x1080 with an aspect ratio of 2, the scale is (0.5, 0.25, 1).
        float[] scale = width > height
                ? new float[] {0.5f, 0.5f / glContext.getAspectRatio(), 1f}
                : new float[] {0.5f / glContext.getAspectRatio(), 0.5f, 1f};
        MatrixUtil.setScaleMatrix(scale, scaleMatrix);
        for (int i=0; i<3; i++) {
            // Only offsets and phases move the layer here: effect offsets and rotation are not
            // applied in this case.
            MatrixUtil.translate(scaleMatrix, transformMatrix, -offsets[i], -phases[i]);
            MatrixUtil.copyMatrix(transformMatrix, overlayMatrices[i]);
        }
    }

    private void updateInverseMatrices() {
        if (glContext.isEffectEnabled()) computeFixedInverseMatrices();
        else computeInverseMatrices();
    }

    private void computeInverseMatrices() {
        MatrixUtil.setIdentity(tempMatrix);
        if (rotation.isRealLandscape()) {
            MatrixUtil.scale(tempMatrix, scaleMatrix, 0.5f, 0.5f / glContext.getAspectRatio());
        } else {
            MatrixUtil.scale(tempMatrix, scaleMatrix, 0.5f / glContext.getAspectRatio(), 0.5f);
        }
        for (int i=0; i<3; i++) {
            if (rotation.isRealLandscape()) {
                MatrixUtil.translate(scaleMatrix, transformMatrix, -offsets[i] * glContext.getEffectOffsetX(), -phases[i] * glContext.getEffectOffsetY());
            } else {
                MatrixUtil.translate(scaleMatrix, transformMatrix, -offsets[i] * glContext.getEffectOffsetY(), -phases[i] * glContext.getEffectOffsetX());
            }
            // Rotates by the current angle minus about half a turn, which turns the layer around
            // for the inverse pass.
            MatrixUtil.rotate(transformMatrix, tempMatrix, rotation.getAngle() - 3.14159f);
            MatrixUtil.copyMatrix(tempMatrix, overlayMatrices[i]);
        }
    }

    private void computeFixedInverseMatrices() {
        MatrixUtil.setIdentity(transformMatrix);
        Rect bounds = glContext.getBounds();
        int width = bounds.width();
        int height = bounds.height();
        float[] scale = width > height
                ? new float[] {0.5f, 0.5f / glContext.getAspectRatio(), 1f}
                : new float[] {0.5f / glContext.getAspectRatio(), 0.5f, 1f};
        MatrixUtil.setScaleMatrix(scale, scaleMatrix);
        for (int i=0; i<3; i++) {
            // The translation has the opposite sign from computeFixedMatrices, so the offset and
            // phase move the other way.
            MatrixUtil.translate(scaleMatrix, transformMatrix, offsets[i], phases[i]);
            MatrixUtil.copyMatrix(transformMatrix, overlayMatrices[i]);
            // A mirrored rotation is applied first. A nonzero rotationRad then adds a quarter turn
            // (1.570795) on top.
            if (rotation.isPortrait()) {
                MatrixUtil.rotate(overlayMatrices[i], transformMatrix, rotation.getAngle());
                MatrixUtil.copyMatrix(transformMatrix, overlayMatrices[i]);
            }
            if (drawStage.getRotationRad() != 0f) {
                MatrixUtil.rotate(overlayMatrices[i], transformMatrix, 1.570795f);
                MatrixUtil.copyMatrix(transformMatrix, overlayMatrices[i]);
            }
        }
    }

    private void advancePhases() {
        for (int i=0; i<3; i++) {
            // The phases only grow and are never wrapped back. REPEAT sampling keeps large values
            // drawable.
            phases[i] += speeds[i];
        }
    }
}
