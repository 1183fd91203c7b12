/*
 * Renders the preset with id 403. It runs a shader pass over the quad that combines a noise
 * texture, one of three overlay textures, a vignette and a tmap with randomized parameters, and is
 * combined with the plain source draw from drawStage. updateRandomParams refreshes the noise
 * rotation, two offsets, the overlay index and the opacity only when timer ticks. applyUniforms
 * uploads those values together with a rotation matrix built from the inherited rotation angle.
 * initProgram loads the six textures and ten uniform locations, and releaseProgram deletes the
 * textures. render uses the same priming and draw order as the other presets in this package.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effect.preset;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.render2.FrameThrottle;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.MatrixUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlProgramException;

import java.nio.FloatBuffer;
import java.util.Random;

/* Shader uniforms:
uniform float noiseOpacity;
uniform int noiseIndex;
uniform float cValueH;
uniform float cValueV;
uniform mat4 noiseOverlayMatrix;
uniform sampler2D noiseTexture;
uniform sampler2D sTexture0;
uniform sampler2D sTexture00;
uniform sampler2D sTextureTM;
uniform mat4 uOverlay1TextureMatrix;
 */
class NoiseOverlayFilter extends BaseFilter {

    /**
     * One generator is kept for the life of the filter and reused on every tick.
     */
    private final Random random = new Random();
    private final float[] rotationMatrix = new float[16];
    /**
     * Indexed by noiseIndex, which nextInt(3) keeps within 0 to 2, matching the array length.
     */
    private final int[] overlayTextures = new int[3];
    /**
     * Scratch matrices rebuilt on every shader draw for the overlay rotation; matrixA is the one
     * that gets uploaded.
     */
    private final float[] matrixA = new float[16];
    private final float[] matrixB = new float[16];
    /**
     * Between ticks the random parameters keep their last values, so they change in steps rather
     * than on every frame.
     */
    private final FrameThrottle timer = FrameThrottle.ofRate(10);

    /**
     * These stay zero until the first tick. After it, cValueH and cValueV lie in [-1, 1) and
     * noiseOpacity lies in [0, 0.5).
     */
    private float noiseOpacity, cValueH, cValueV;
    private int noiseIndex;

    private int noiseTexture, vignetteTexture, tmapTexture;

    private int
            noiseOpacityLocation, noiseIndexLocation, cValueHLocation, cValueVLocation,
            noiseMatrixLocation, noiseTextureLocation, texture00Location, texture0Location,
            textureTMLocation, overlayMatrixLocation;

    NoiseOverlayFilter(GlTextureRenderer glContext) {
        super(403, glContext);
    }

    @Override
    public boolean initProgram() {
        // Textures and uniform locations load only after the base initProgram succeeds, because the
        // lookups read shaderProgram.program. A GlProgramException is printed and reported as false.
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

        // On the first call only, the source is drawn into the offscreen target. If effects are
        // disabled, render returns before applyUniforms, so no parameters advance on that frame.
        if (!preDraw) {
            preDraw = true;
            glContext.setupOffscreenTexture(true, angle == 90 || angle == 270);
            drawStage.draw(vMatrix, vBuffer, vOffset, vStride, tMatrix, tBuffer, tOffset, tStride);
            glContext.beginViewport();
            if (!glContext.isEffectEnabled()) {
                return;
            }
        }

        // Offscreen, the source is drawn first, then the shader pass goes into overlayTexture when
        // one is set. Otherwise the shader pass runs first, and the source draw goes into
        // overlayTexture when one is set.
        if (offscreen) {
            glContext.setupOffscreenTexture(true, angle == 90 || angle == 270);
            drawStage.draw(vMatrix, vBuffer, vOffset, vStride, tMatrix, tBuffer, tOffset, tStride);
            glContext.beginViewport();
            if (overlayTexture > -1) {
                glContext.bindTextureToFramebuffer(overlayTexture, angle == 90 || angle == 270);
            }
            glContext.prepareExtendedDrawDefault(shaderProgram, quad.vertexBuffer, quad.textureBuffer, vStride, tStride);
            applyUniforms();
            glContext.drawExtendedElements(shaderProgram, quad.indexBuffer, quad.indexCount);
            if (overlayTexture > -1) {
                glContext.unbindFramebuffer();
            }
        } else {
            glContext.setupOffscreenTexture(true, angle == 90 || angle == 270);
            glContext.prepareExtendedDrawDefault(shaderProgram, quad.vertexBuffer, quad.textureBuffer, vStride, tStride);
            applyUniforms();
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
        GlUtil.deleteTexture(noiseTexture);
        // All three overlay names are deleted in one call that covers the whole array.
        GlUtil.deleteTextures(overlayTextures, 0, overlayTextures.length);
        GlUtil.deleteTexture(vignetteTexture);
        GlUtil.deleteTexture(tmapTexture);
    }

    private void loadTextures() throws GlProgramException {
        noiseTexture = GlUtil.loadTextureFromAppResource(R.drawable.metal_chaplin_noise);
        overlayTextures[0] = GlUtil.loadTextureFromAppResource(R.drawable.metal_8mm_overlay1);
        overlayTextures[1] = GlUtil.loadTextureFromAppResource(R.drawable.metal_8mm_overlay2);
        overlayTextures[2] = GlUtil.loadTextureFromAppResource(R.drawable.metal_8mm_overlay3);
        vignetteTexture = GlUtil.loadTextureFromAppResource(R.drawable.metal_8mm_vignette);
        tmapTexture = GlUtil.loadTextureFromAppResource(R.drawable.eightmm_tmap);

        textureTMLocation = GlUtil.getUniformLocation(shaderProgram.program, "sTextureTM");
        noiseTextureLocation = GlUtil.getUniformLocation(shaderProgram.program, "noiseTexture");
        noiseOpacityLocation = GlUtil.getUniformLocation(shaderProgram.program, "noiseOpacity");
        noiseMatrixLocation = GlUtil.getUniformLocation(shaderProgram.program, "noiseOverlayMatrix");
        noiseIndexLocation = GlUtil.getUniformLocation(shaderProgram.program, "noiseIndex");
        cValueHLocation =  GlUtil.getUniformLocation(shaderProgram.program, "cValueH");
        cValueVLocation = GlUtil.getUniformLocation(shaderProgram.program, "cValueV" );
        texture0Location = GlUtil.getUniformLocation(shaderProgram.program, "sTexture0");
        texture00Location = GlUtil.getUniformLocation(shaderProgram.program, "sTexture00");
        overlayMatrixLocation = GlUtil.getUniformLocation(shaderProgram.program, "uOverlay1TextureMatrix");
    }

    private void applyUniforms() {
        updateRandomParams();

        GlUtil.setUniformMatrix4(noiseMatrixLocation, 1, false, rotationMatrix, 0);
        GlUtil.bindTextureWithWrap(5, noiseTextureLocation, noiseTexture, GlTextureRenderer.TextureMode.LINEAR);
        // The overlay on unit 2 repeats rather than clamps, unlike the vignette and tmap on units
        // 3 and 4; the noise sits on unit 5.
        GlUtil.bindTextureWithWrap(2, texture0Location, overlayTextures[noiseIndex], GlTextureRenderer.TextureMode.REPEAT);
        GlUtil.bindTextureWithWrap(3, texture00Location, vignetteTexture, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);
        GlUtil.bindTextureWithWrap(4, textureTMLocation, tmapTexture, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);

        GlUtil.setUniform1f(noiseOpacityLocation, noiseOpacity);
        // noiseIndex is used twice: it picks the overlay texture and is also sent as an int
        // uniform.
        GlUtil.setUniform1i(noiseIndexLocation, noiseIndex);
        GlUtil.setUniform1f(cValueHLocation, cValueH);
        GlUtil.setUniform1f(cValueVLocation, cValueV);

        // Both matrices are reset to identity on each draw, so the uploaded matrix depends only on
        // the current rotation angle and not on earlier frames.
        MatrixUtil.setIdentity(matrixB);
        MatrixUtil.setIdentity(matrixA);
        MatrixUtil.rotate(matrixB, matrixA, rotation.getAngle());
        GlUtil.setUniformMatrix4(overlayMatrixLocation, 1, false, matrixA, 0);
    }

    private void updateRandomParams() {
        if (timer.tryTick()) {
            MatrixUtil.setIdentity(rotationMatrix);
            // A whole-degree angle from 0 to 359 is turned into radians; for example, 90 becomes
            // 90 * PI / 180, about 1.5708.
            MatrixUtil.setRotationMatrix((float) (random.nextInt(360) * Math.PI / 180), rotationMatrix);
            // nextFloat gives a value in [0, 1), and * 2 - 1 maps it to [-1, 1); for example, 0.75
            // becomes 0.5.
            cValueH = random.nextFloat() * 2 - 1;
            cValueV = random.nextFloat() * 2 - 1;
            noiseIndex = random.nextInt(3);
            // Halving keeps the opacity below 0.5; for example, 0.6 becomes 0.3.
            noiseOpacity = random.nextFloat() / 2;
        }
    }
}
