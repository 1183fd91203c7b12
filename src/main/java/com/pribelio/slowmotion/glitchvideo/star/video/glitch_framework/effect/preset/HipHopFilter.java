/*
 * Renders the preset with id 405. It runs a shader pass that samples a shapes texture and a tmap
 * texture, takes a small random offset and an on/off overlay flag each frame, and is combined with
 * the plain source draw from drawStage. Two throttles drive the animation: frameThrottle gates new
 * offsets, and cycleThrottle steps a six-state counter. bindTextures calls updateParams before
 * setting uniforms, so this state changes only on frames that reach a shader draw. render follows
 * the same priming and draw order as the other presets here.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effect.preset;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.render2.FrameThrottle;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlProgramException;

import java.nio.FloatBuffer;
import java.util.Random;

/* Shader uniforms:
uniform int hasOverlay;
uniform float translateX;
uniform float translateY;
uniform sampler2D sTexture0;
uniform sampler2D sTextureTM;
 */
class HipHopFilter extends BaseFilter {

    /**
     * When tryTick on this throttle returns false, the previous offsets are reused.
     */
    private final FrameThrottle frameThrottle = FrameThrottle.ofRate(20);
    /**
     * Gates each step of cycleIndex.
     */
    private final FrameThrottle cycleThrottle = FrameThrottle.ofInterval(2000L);

    /**
     * cycleIndex runs from 0 to 5 and wraps. Because it starts at 0, the overlay first shows after
     * five cycle ticks.
     */
    private int shapesTexture, tmapTexture, cycleIndex = 0;
    private int hasOverlayLocation, translateXLocation, translateYLocation, texture0Location, tmapLocation;
    /**
     * These are whole numbers stored as floats: translateX is 0, 1 or 2, and translateY is 0 or 1.
     */
    private float translateX, translateY;

    HipHopFilter(GlTextureRenderer glContext) {
        super(405, glContext);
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
        // The priming draw runs on the first call only. With effects disabled, render returns
        // before any shader pass, so updateParams does not run on that frame.
        if (!preDraw) {
            preDraw = true;
            glContext.setupOffscreenTexture(true, angle == 90 || angle == 270);
            drawStage.draw(vMatrix, vBuffer, vOffset, vStride, tMatrix, tBuffer, tOffset, tStride);
            glContext.beginViewport();
            if (!glContext.isEffectEnabled()) {
                return;
            }
        }

        // Offscreen, the source is drawn first and the shader second; otherwise the shader is
        // drawn first and the source second. In each branch, the second draw goes into
        // overlayTexture when its value is above -1.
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
        GlUtil.deleteTexture(shapesTexture);
        GlUtil.deleteTexture(tmapTexture);
    }

    private void loadTextures() throws GlProgramException {
        shapesTexture = GlUtil.loadTextureFromAppResource(R.drawable.gl_hip_hop_shapes);
        tmapTexture = GlUtil.loadTextureFromAppResource(R.drawable.hiphop_tmap);

        hasOverlayLocation = GlUtil.getUniformLocation(shaderProgram.program, "hasOverlay");
        translateXLocation = GlUtil.getUniformLocation(shaderProgram.program, "translateX");
        translateYLocation = GlUtil.getUniformLocation(shaderProgram.program, "translateY");
        tmapLocation = GlUtil.getUniformLocation(shaderProgram.program, "sTextureTM");
        texture0Location = GlUtil.getUniformLocation(shaderProgram.program, "sTexture0");
    }

    private void bindTextures() {
        updateParams();

        // The overlay flag is 1 only in the last of the six states: counter values 0 to 4 send 0,
        // and 5 sends 1.
        if (cycleIndex == 5)
            GlUtil.setUniform1i(hasOverlayLocation, 1);
        else
            GlUtil.setUniform1i(hasOverlayLocation, 0);

        GlUtil.setUniform1f(translateXLocation, translateX);
        GlUtil.setUniform1f(translateYLocation, translateY);
        // The shapes texture uses LINEAR mode on unit 2, while the tmap is clamped to edge on unit
        // 4.
        GlUtil.bindTextureWithWrap(2, texture0Location, shapesTexture, GlTextureRenderer.TextureMode.LINEAR);
        GlUtil.bindTextureWithWrap(4, tmapLocation, tmapTexture, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);
    }

    private void updateParams() {
        if (frameThrottle.tryTick()) {
            // A new Random is created on each tick rather than kept in a field.
            Random random = new Random();
            translateX = random.nextInt(3);
            translateY = random.nextInt(2);
        }
        if (cycleThrottle.tryTick()) {
            cycleIndex++;
            // After 5 the counter wraps to 0, so the sequence runs 0, 1, 2, 3, 4, 5, 0.
            if (cycleIndex > 5) {
                cycleIndex = 0;
            }
        }
    }
}
