/*
 * Renders a film-style effect pass that combines the source with a randomly rotated noise texture,
 * one of three overlay images, a vignette and a tmap texture. prepare() builds the program, loads
 * those textures with their uniform locations and starts a 10 fps timer. Each effect pass goes
 * through bindUniforms(), which first calls advanceNoise(). On a timer tick that call rerolls the
 * noise rotation, both offsets, the overlay choice and the noise opacity before they are uploaded.
 * draw() orders the source and effect passes by preDraw, and release() deletes all six textures.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.filters;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.FrameTimer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlProgramException;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer.TextureMode;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.MatrixUtil;

import java.nio.FloatBuffer;
import java.util.Random;

class EightMmFilter extends GlEffect {

    // uniform locations
    private int overlay1MatrixLoc;
    private int tmLoc;
    private int texture00Loc;
    private int texture0Loc;
    private int noiseTextureLoc;
    private int offsetVLoc;
    private int offsetHLoc;
    private int noiseIndexLoc;
    private int noiseMatrixLoc;
    private int noiseOpacityLoc;

    private final Random random = new Random();
    // noise
    private final float[] noiseMatrix = new float[16];
    // overlay
    private final int[] overlayTextures = new int[3];
    /**
     * Filled by MatrixUtil.rotate() from baseMatrix in bindUniforms(); both are reset to identity
     * on every pass.
     */
    private final float[] overlayMatrix = new float[16];
    // transform
    private final float[] baseMatrix = new float[16];
    /**
     * The random values in advanceNoise() are rerolled only when this timer reports a change.
     */
    private final FrameTimer frameTimer = FrameTimer.createFromFps(10);

    // textures
    private int noiseTexture;
    private int vignetteTexture;
    private int tmapTexture;

    /**
     * These values are kept between ticks so every pass until the next tick uploads the same ones;
     * they hold 0 until the first tick.
     */
    private float offsetH;
    private float offsetV;
    private int overlayIndex;
    private float noiseOpacity;

    EightMmFilter(final GlTextureRenderer renderer) {
        super(403, renderer);
    }

    @Override
    public boolean prepare() {
        // loadTextures() reads uniform locations from renderTarget.program, so it runs only after
        // super.prepare() succeeds; a GlProgramException is logged, the timer is not started, and
        // false is returned.
        if (super.prepare()) {
            try {
                loadTextures();
                frameTimer.start();
                return true;
            } catch (final GlProgramException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void draw(final float[] mvpMatrix, final FloatBuffer vertexBuffer, final int vertexOffset, final int vertexStride, final float[] texMatrix, final FloatBuffer texBuffer, final int textureId, final int texStride, final boolean preDraw) {
        // The first call draws only the source and never reaches bindUniforms(), so no random
        // values are rolled or uploaded on it.
        if (!initialized) {
            initialized = true;

            glContext.setupOffscreenTexture(true, orientation == 90 || orientation == 270);
            renderState.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexStride, texMatrix, texBuffer, textureId, texStride);

            glContext.beginViewport();
        } else {
            // Pre-draw: the source is rendered before the effect pass, and the overlay
            // framebuffer wraps the effect pass. Otherwise the order is reversed and the
            // framebuffer wraps the source pass.
            if (preDraw) {
                glContext.setupOffscreenTexture(true, orientation == 90 || orientation == 270);
                renderState.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexStride, texMatrix, texBuffer, textureId, texStride);
                glContext.beginViewport();

                if (overlayTexture > -1) {
                    glContext.bindTextureToFramebuffer(overlayTexture, orientation == 90 || orientation == 270);
                }

                glContext.prepareExtendedDrawDefault(renderTarget, geometry.vertexBuffer, geometry.textureBuffer, vertexStride, texStride);
                bindUniforms();

                // draw
                glContext.drawExtendedElements(renderTarget, geometry.indexBuffer, geometry.indexCount);

                if (overlayTexture > -1) {
                    glContext.unbindFramebuffer();
                }
            } else {
                glContext.setupOffscreenTexture(true, orientation == 90 || orientation == 270);

                glContext.prepareExtendedDrawDefault(renderTarget, geometry.vertexBuffer, geometry.textureBuffer, vertexStride, texStride);
                bindUniforms();

                // draw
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

        GlUtil.deleteTexture(noiseTexture);
        // Frees all three overlay textures, indices 0 to 2, in one call.
        GlUtil.deleteTextures(overlayTextures, 0, 3);
        GlUtil.deleteTexture(vignetteTexture);
        GlUtil.deleteTexture(tmapTexture);
    }

    private void loadTextures() throws GlProgramException {
        // obtain textures
        noiseTexture = GlUtil.loadTextureFromAppResource(R.drawable.metal_chaplin_noise);
        overlayTextures[0] = GlUtil.loadTextureFromAppResource(R.drawable.metal_8mm_overlay1);
        overlayTextures[1] = GlUtil.loadTextureFromAppResource(R.drawable.metal_8mm_overlay2);
        overlayTextures[2] = GlUtil.loadTextureFromAppResource(R.drawable.metal_8mm_overlay3);
        vignetteTexture = GlUtil.loadTextureFromAppResource(R.drawable.metal_8mm_vignette);
        tmapTexture = GlUtil.loadTextureFromAppResource(R.drawable.eightmm_tmap);

        // find location
        tmLoc = GlUtil.getUniformLocation(renderTarget.program, "sTextureTM");
        noiseTextureLoc = GlUtil.getUniformLocation(renderTarget.program, "noiseTexture");
        noiseOpacityLoc = GlUtil.getUniformLocation(renderTarget.program, "noiseOpacity");
        noiseMatrixLoc = GlUtil.getUniformLocation(renderTarget.program, "noiseOverlayMatrix");
        noiseIndexLoc = GlUtil.getUniformLocation(renderTarget.program, "noiseIndex");
        offsetHLoc = GlUtil.getUniformLocation(renderTarget.program, "cValueH");
        offsetVLoc = GlUtil.getUniformLocation(renderTarget.program, "cValueV");
        texture0Loc = GlUtil.getUniformLocation(renderTarget.program, "sTexture0");
        texture00Loc = GlUtil.getUniformLocation(renderTarget.program, "sTexture00");
        overlay1MatrixLoc = GlUtil.getUniformLocation(renderTarget.program, "uOverlay1TextureMatrix");
    }

    private void bindUniforms() {
        // Rolling before the uploads lets a tick's new values reach this same pass.
        advanceNoise();
        GlUtil.setUniformMatrix4(noiseMatrixLoc, 1, false, noiseMatrix, 0);

        // Units are noise 5, overlay 2, vignette 3 and tmap 4. Only the overlay uses REPEAT, so
        // coordinates past its edge tile instead of clamping.
        GlUtil.bindTextureWithWrap(5, noiseTextureLoc, noiseTexture, TextureMode.LINEAR);

        // overlayIndex picks which of the three overlays is bound, and the same index is sent as
        // noiseIndex below.
        GlUtil.bindTextureWithWrap(2, texture0Loc, overlayTextures[overlayIndex], TextureMode.REPEAT);

        GlUtil.bindTextureWithWrap(3, texture00Loc, vignetteTexture, TextureMode.CLAMP_TO_EDGE);

        GlUtil.bindTextureWithWrap(4, tmLoc, tmapTexture, TextureMode.CLAMP_TO_EDGE);

        GlUtil.setUniform1f(noiseOpacityLoc, noiseOpacity);
        GlUtil.setUniform1i(noiseIndexLoc, overlayIndex);
        GlUtil.setUniform1f(offsetHLoc, offsetH);
        GlUtil.setUniform1f(offsetVLoc, offsetV);

        // Both matrices restart from identity each pass, so the rotation is set anew rather than
        // added to the last pass's.
        MatrixUtil.setIdentity(baseMatrix);
        MatrixUtil.setIdentity(overlayMatrix);
        // A quarter turn is added only when the rotation is portrait and not real landscape. E.g.
        // angle 0 in portrait gives 0 + 1.570795 ≈ π/2, while angle 0 in landscape stays 0.
        if (rotation.isRealLandscape() || !rotation.isPortrait()) {
            MatrixUtil.rotate(baseMatrix, overlayMatrix, rotation.getAngle());
        } else {
            // add a quarter turn (radians)
            MatrixUtil.rotate(baseMatrix, overlayMatrix, rotation.getAngle() + 1.570795F);
        }
        GlUtil.setUniformMatrix4(overlay1MatrixLoc, 1, false, overlayMatrix, 0);
    }

    private void advanceNoise() {
        if (frameTimer.hasChanged()) {
            MatrixUtil.setIdentity(noiseMatrix);
            MatrixUtil.setRotationMatrix((float) (((double) random.nextInt(360)) * Math.PI / 180.0), noiseMatrix);

            // nextFloat() is in [0, 1); times 2 minus 1 maps it to [-1, 1), e.g. 0.75 gives 0.5.
            offsetH = (random.nextFloat() * 2.0f) - 1.0f;
            offsetV = (random.nextFloat() * 2.0f) - 1.0f;
            // nextInt(3) yields 0, 1 or 2, always a valid index into overlayTextures.
            overlayIndex = random.nextInt(3);
            // Opacity falls in [0, 0.5), e.g. 0.6 gives 0.3.
            noiseOpacity = random.nextFloat() / 2.0f;
        }
    }

}
