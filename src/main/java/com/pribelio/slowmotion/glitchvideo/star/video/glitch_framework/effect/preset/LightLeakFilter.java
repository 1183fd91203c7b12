/*
 * Draws a light-leak effect over the source frame: drawStage renders the source, and a quad drawn
 * with the BaseFilter shader samples a fixed themes texture and one frame of an image sequence.
 * render picks one of two pass orders by flip, then calls advanceAnimation. That method moves
 * cycleStep through 0 to 4 whenever cycleTimer ticks. In step 4 it swaps the leak texture for the
 * next sequence frame on each frameTimer tick. bindTextures sets the shader's hasOverlay flag to 1
 * only in that step.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effect.preset;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.EffectResources;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.FrameSequence;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.TextureId;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.render2.FrameThrottle;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlProgramException;

import java.nio.FloatBuffer;
import java.util.ArrayList;

class LightLeakFilter extends BaseFilter {
    /**
     * Filled in loadTextures and indexed by leakIndex when advanceAnimation loads the next frame.
     */
    protected ArrayList<String> lightLeakFrames;
    private final FrameThrottle frameTimer = FrameThrottle.ofRate(25);
    /**
     * Drives cycleStep, while frameTimer drives leakIndex.
     */
    private final FrameThrottle cycleTimer = FrameThrottle.ofInterval(2000L);
    private int texture1Loc;
    private int texture2Loc;
    private int overlayTexture5;
    private int hasOverlayLoc;
    /**
     * Holds one sequence frame at a time; advanceAnimation deletes it before loading the next.
     */
    private int leakTexture = -1;

    private int leakIndex = 0;
    /**
     * Runs from 0 to 4 and starts at 0, so the leak frames first play after four cycleTimer ticks.
     */
    private int cycleStep;

    LightLeakFilter(GlTextureRenderer gl) {
        super(407, gl);
    }

    /**
     * Textures load only after super.initProgram succeeds, because loadTextures reads uniform
     * locations from shaderProgram's program. A shader failure returns false.
     */
    @Override
    public boolean initProgram() {
        if (super.initProgram()) {
            try {
                loadTextures();
                return true;
            } catch (GlProgramException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void render(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int coordsPerTex, int texStride, boolean flip) {
        // Only the first call draws the source offscreen and returns to the viewport; if the
        // effect is disabled it stops there for this frame.
        if (!preDraw) {
            preDraw = true;
            glContext.setupOffscreenTexture(true, angle == 90 || angle == 270);
            drawStage.draw(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texMatrix, texBuffer, coordsPerTex, texStride);
            glContext.beginViewport();
            if (!glContext.isEffectEnabled()) {
                return;
            }
        }
        // Flip order: the source goes offscreen first, then the effect quad is drawn to the
        // viewport or the overlay framebuffer.
        if (flip) {
            glContext.setupOffscreenTexture(true, angle == 90 || angle == 270);
            drawStage.draw(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texMatrix, texBuffer, coordsPerTex, texStride);
            glContext.beginViewport();
            if (overlayTexture > -1) {
                glContext.bindTextureToFramebuffer(overlayTexture, angle == 90 || angle == 270);
            }
            glContext.prepareExtendedDrawDefault(shaderProgram, quad.vertexBuffer, quad.textureBuffer, vertexStride, texStride);

            bindTextures();
            glContext.drawExtendedElements(shaderProgram, quad.indexBuffer, quad.indexCount);

            if (overlayTexture > -1) {
                glContext.unbindFramebuffer();
            }
        } else {
            glContext.setupOffscreenTexture(true, angle == 90 || angle == 270);
            glContext.prepareExtendedDrawDefault(shaderProgram, quad.vertexBuffer, quad.textureBuffer, vertexStride, texStride);

            bindTextures();
            glContext.drawExtendedElements(shaderProgram, quad.indexBuffer, quad.indexCount);

            glContext.beginViewport();
            if (overlayTexture > -1) {
                glContext.bindTextureToFramebuffer(overlayTexture, angle == 90 || angle == 270);
            }
            drawStage.draw(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texMatrix, texBuffer, coordsPerTex, texStride);
            if (overlayTexture > -1) {
                glContext.unbindFramebuffer();
            }
        }
        // Runs after drawing, so a new frame is first bound on the next call; the early return
        // above skips it.
        advanceAnimation();
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();

        // Both textures come from loadTextures; the shader program itself is released by super.
        GlUtil.deleteTexture(leakTexture);
        GlUtil.deleteTexture(overlayTexture5);

    }

    /**
     * A GlProgramException here makes initProgram return false; frame 0 is loaded at once so
     * bindTextures has a leak texture before step 4.
     */
    private void loadTextures() throws GlProgramException {
        overlayTexture5 = EffectResources.loadEffectFromItem(EffectResources.getThemesPath(), TextureId.GL_LOVESTRUCK_TMAP);
        hasOverlayLoc = GlUtil.getUniformLocation(shaderProgram.program, "hasOverlay");

        texture1Loc = GlUtil.getUniformLocation(shaderProgram.program, "sTextureTM");
        texture2Loc = GlUtil.getUniformLocation(shaderProgram.program, "sTexture0");

        lightLeakFrames = FrameSequence.GL_LOVE_LIGHT_LEAK.getFrameNames();
        leakTexture = EffectResources.loadEffect(EffectResources.getThemesPath(), lightLeakFrames.get(0));

    }

    private void bindTextures() {
        // hasOverlay is 1 in step 4 only, the same step in which advanceAnimation swaps frames.
        if (cycleStep == 4) {
            GlUtil.setUniform1i(hasOverlayLoc, 1);
        } else {
            GlUtil.setUniform1i(hasOverlayLoc, 0);
        }

        // Texture units 2 and 3 each feed one sampler; both use CLAMP_TO_EDGE.
        GlUtil.bindTextureWithWrap(2, texture2Loc, leakTexture, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);
        GlUtil.bindTextureWithWrap(3, texture1Loc, overlayTexture5, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);
    }

    /**
     * Example: with cycleStep at 4, the next cycleTimer tick makes it 5 and it wraps to 0, so
     * frame swaps stop until four more ticks.
     */
    private void advanceAnimation() {
        if (cycleTimer.tryTick()) {
            cycleStep++;
            if (cycleStep > 4) {
                cycleStep = 0;
            }
        }
        // the light leak frames only play during the last step of the cycle
        if (frameTimer.tryTick()) {
            if (cycleStep == 4) {
                leakIndex++;
                // The index wraps after 81: 81 becomes 82, which resets it to 0.
                if (leakIndex >= 82) {
                    leakIndex = 0;
                }

                // Deleting before loading keeps only one leak frame texture alive.
                if (leakTexture != -1) {
                    GlUtil.deleteTexture(leakTexture);
                }

                leakTexture = EffectResources.loadEffect(EffectResources.getThemesPath(), lightLeakFrames.get(leakIndex));
            }
        }
    }
}
