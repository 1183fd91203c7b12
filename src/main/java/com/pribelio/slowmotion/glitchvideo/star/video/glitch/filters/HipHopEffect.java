/*
 * Draws a video effect that binds a shapes image and a map image to the shader program. It also
 * feeds the shader jittering translation offsets and an on/off overlay flag, both driven by two
 * timers. prepare loads the textures, finds the uniforms and starts both timers. After a plain
 * first frame, draw runs the source pass and the effect pass in an order chosen by preDraw,
 * calling applyUniforms just before each effect draw. The timers, offsets and frame counter
 * persist across frames, and release deletes both textures.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.filters;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.FrameTimer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlProgramException;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer.TextureMode;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;

import java.nio.FloatBuffer;
import java.util.Random;

class HipHopEffect extends GlEffect {
    private int hasOverlayLocation;
    private int translateXLocation;
    private int translateYLocation;
    private int textureTmLocation;
    private int texture0Location;

    private int shapesTexture;
    private int tmapTexture;

    private float offsetX, offsetY;

    /**
     * offsetTimer, at 20 per second, paces the random jitter; frameTimer, built from a 2000 ms
     * interval, advances frameIndex, which cycles from 0 to 5.
     */
    private final FrameTimer offsetTimer = FrameTimer.createFromFps(20);
    private final FrameTimer frameTimer = FrameTimer.createFromInterval(2000L);
    private int frameIndex = 0;

    HipHopEffect(GlTextureRenderer glContext) {
        super(405, glContext);
    }

    @Override
    public boolean prepare() {
        // Timers start only after the textures and uniform locations are ready; a
        // GlProgramException leaves them unstarted and returns false.
        if (super.prepare()) {
            try {
                loadTextures();
                offsetTimer.start();
                frameTimer.start();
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
            glContext.setupOffscreenTexture(true, orientation == 90 || orientation == 270);
            renderState.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexStride, texMatrix, texBuffer, textureId, texStride);
            glContext.beginViewport();
            return;
        }
        // preDraw puts the source pass first and draws the effect afterwards, into the overlay
        // framebuffer when overlayTexture is above -1; without it the effect pass runs first and
        // the source frame is drawn afterwards into that framebuffer.
        if (preDraw) {
            glContext.setupOffscreenTexture(true, orientation == 90 || orientation == 270);
            renderState.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexStride, texMatrix, texBuffer, textureId, texStride);
            glContext.beginViewport();

            if (overlayTexture > -1) {
                glContext.bindTextureToFramebuffer(overlayTexture, orientation == 90 || orientation == 270);
            }

            glContext.prepareExtendedDrawDefault(renderTarget, geometry.vertexBuffer, geometry.textureBuffer, vertexStride, texStride);
            // Runs after prepareExtendedDrawDefault and before drawExtendedElements so the
            // uniforms and textures apply to this effect draw; it also updates the offsets and
            // frameIndex.
            applyUniforms();
            glContext.drawExtendedElements(renderTarget, geometry.indexBuffer, geometry.indexCount);

            if (overlayTexture > -1) {
                glContext.unbindFramebuffer();
            }
        } else {
            glContext.setupOffscreenTexture(true, orientation == 90 || orientation == 270);
            glContext.prepareExtendedDrawDefault(renderTarget, geometry.vertexBuffer, geometry.textureBuffer, vertexStride, texStride);
            applyUniforms();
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
        // Deletes the two textures owned by this effect after the base cleanup.
        super.release();
        GlUtil.deleteTexture(shapesTexture);
        GlUtil.deleteTexture(tmapTexture);
    }

    private void loadTextures() throws GlProgramException {
        shapesTexture = GlUtil.loadTextureFromAppResource(R.drawable.gl_hip_hop_shapes);
        tmapTexture = GlUtil.loadTextureFromAppResource(R.drawable.hiphop_tmap);

        hasOverlayLocation = GlUtil.getUniformLocation(renderTarget.program, "hasOverlay");
        translateXLocation = GlUtil.getUniformLocation(renderTarget.program, "translateX");
        translateYLocation = GlUtil.getUniformLocation(renderTarget.program, "translateY");
        textureTmLocation = GlUtil.getUniformLocation(renderTarget.program, "sTextureTM");
        texture0Location = GlUtil.getUniformLocation(renderTarget.program, "sTexture0");
    }

    /**
     * Called once per effect draw, so the random offsets and the frame counter only change while
     * the effect is being drawn.
     */
    private void applyUniforms() {
        updateRandomOffsets();

        // The overlay flag is on only when frameIndex is 5, one step of the six-step cycle; with
        // 2000 ms steps that is about 2 seconds out of every 12.
        if (frameIndex == 5) {
            GlUtil.setUniform1i(hasOverlayLocation, 1);
        } else {
            GlUtil.setUniform1i(hasOverlayLocation, 0);
        }

        GlUtil.setUniform1f(translateXLocation, offsetX);
        GlUtil.setUniform1f(translateYLocation, offsetY);
        // The shapes image is bound with LINEAR mode and the map with CLAMP_TO_EDGE, on separate
        // units 2 and 4.
        GlUtil.bindTextureWithWrap(2, texture0Location, shapesTexture, TextureMode.LINEAR);
        GlUtil.bindTextureWithWrap(4, textureTmLocation, tmapTexture, TextureMode.CLAMP_TO_EDGE);
    }

    private void updateRandomOffsets() {
        if (offsetTimer.hasChanged()) {
            // A new Random is built on each tick; nextInt(3) gives an X offset of 0, 1 or 2 and
            // nextInt(2) a Y offset of 0 or 1, stored as floats for the translate uniforms.
            Random rand = new Random();

            offsetX = rand.nextInt(3);
            offsetY = rand.nextInt(2);
        }

        if (frameTimer.hasChanged()) {
            // Wraps after 5, so the sequence runs 0, 1, 2, 3, 4, 5, 0 and so on.
            frameIndex++;
            if (frameIndex > 5) {
                frameIndex = 0;
            }
        }
    }
}
