/*
 * Renders an effect pass that layers a randomly rotated noise texture, a vignette, a tmap texture
 * and one image from a looping frame sequence over the source. prepare() builds the program, loads
 * the fixed textures and the first sequence frame, and starts two 5 fps timers. draw() orders the
 * source and effect passes by preDraw and, after every call but the first, runs advanceNoise(). On
 * each noise tick that method rerolls the rotation and swaps frameTexture for the next frame, so
 * frameIndex and frameTexture are state shared by draw(), advanceNoise() and loadFrame().
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.filters;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.FrameTimer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlProgramException;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer.TextureMode;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.MatrixUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.EffectResources;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.FrameSequence;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Random;

class DreamyFilter extends GlEffect {

    // uniform locations
    private int noiseTextureLoc;
    private int texture00Loc;
    private int texture0Loc;
    private int noiseMatrixLoc;
    private int tmLoc;

    private final Random random = new Random();

    // noise
    private final float[] noiseMatrix = new float[16];

    // rotates the noise and advances the frame sequence on each tick
    private final FrameTimer noiseTimer = FrameTimer.createFromFps(5);
    // polled by isReady()
    private final FrameTimer flickerTimer = FrameTimer.createFromFps(5);

    // names of the images of the frame sequence
    private ArrayList<String> frameNames;

    // texture bound to "sTexture0"; replaced on every noise tick
    private int frameTexture = -1;

    /**
     * These textures are loaded once in loadTextures() and deleted only in release().
     */
    private int noiseTexture;
    private int vignetteTexture;
    private int tmapTexture;

    /**
     * Starts at 0 so loadTextures() loads the first frame; advanceNoise() moves it before each
     * later load.
     */
    private int frameIndex = 0;

    DreamyFilter(final GlTextureRenderer renderer) {
        super(409, renderer);
    }

    @Override
    public boolean prepare() {
        // loadTextures() reads uniform locations from renderTarget.program, so it runs only after
        // super.prepare() succeeds; if it throws, the timers are never started and false is
        // returned.
        if (super.prepare()) {
            try {
                loadTextures();
                noiseTimer.start();
                flickerTimer.start();
                return true;
            } catch (final GlProgramException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void draw(final float[] mvpMatrix, final FloatBuffer vertexBuffer, final int vertexOffset, final int vertexStride, final float[] texMatrix, final FloatBuffer texBuffer, final int textureId, final int texStride, final boolean preDraw) {
        // The first call only renders the source offscreen and returns early, so no effect pass is
        // drawn and advanceNoise() is first reached on the second call.
        if (!initialized) {
            initialized = true;

            // The flag is true only for orientation 90 or 270; every offscreen and overlay setup
            // below uses the same test.
            glContext.setupOffscreenTexture(true, orientation == 90 || orientation == 270);
            renderState.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexStride, texMatrix, texBuffer, textureId, texStride);

            glContext.beginViewport();
            return;
        } else {
            // Pre-draw: the source is rendered first and the effect pass follows. The overlay
            // framebuffer, if one is set, wraps only the effect pass.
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
                // Otherwise the effect pass runs first. The overlay framebuffer wraps the
                // source pass after it instead.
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

        // Runs after both passes, so a tick's new rotation and frame show up on the next draw()
        // call.
        advanceNoise();
    }


    @Override
    public void release() {
        super.release();

        GlUtil.deleteTexture(noiseTexture);
        GlUtil.deleteTexture(vignetteTexture);
        GlUtil.deleteTexture(tmapTexture);
        // The -1 check skips a frame that failed to load, and resetting to -1 stops a repeated
        // release() from deleting the same id twice.
        if (frameTexture != -1) {
            GlUtil.deleteTexture(frameTexture);
            frameTexture = -1;
        }
    }

    /**
     * frameNames must be set before loadFrame() runs, since loadFrame() looks up index frameIndex
     * in it.
     */
    private void loadTextures() throws GlProgramException {
        // obtain texture
        tmapTexture = GlUtil.loadTextureFromAppResource(R.drawable.dreamy_tmap);
        noiseTexture = GlUtil.loadTextureFromAppResource(R.drawable.metal_dreamy_noise);
        vignetteTexture = GlUtil.loadTextureFromAppResource(R.drawable.dreamy_vignette);

        // find location
        tmLoc = GlUtil.getUniformLocation(renderTarget.program, "sTextureTM");
        noiseTextureLoc = GlUtil.getUniformLocation(renderTarget.program, "noiseTexture");
        texture00Loc = GlUtil.getUniformLocation(renderTarget.program, "sTexture00");
        noiseMatrixLoc = GlUtil.getUniformLocation(renderTarget.program, "noiseOverlayMatrix");
        texture0Loc = GlUtil.getUniformLocation(renderTarget.program, "sTexture0");

        frameNames = FrameSequence.DREAMY.getFrameNames();
        loadFrame();
    }

    /**
     * Each texture gets its own unit (noise 4, vignette 5, sequence frame 2, tmap 3) so none
     * replaces another within one pass.
     */
    private void bindUniforms() {
        GlUtil.setUniformMatrix4(noiseMatrixLoc, 1, false, noiseMatrix, 0);

        GlUtil.bindTextureWithWrap(4, noiseTextureLoc, noiseTexture, TextureMode.LINEAR);

        GlUtil.bindTextureWithWrap(5, texture00Loc, vignetteTexture, TextureMode.CLAMP_TO_EDGE);

        GlUtil.bindTextureWithWrap(2, texture0Loc, frameTexture, TextureMode.CLAMP_TO_EDGE);

        GlUtil.bindTextureWithWrap(3, tmLoc, tmapTexture, TextureMode.CLAMP_TO_EDGE);

    }

    private void advanceNoise() {
        if (noiseTimer.hasChanged()) {
            MatrixUtil.setIdentity(noiseMatrix);
            // nextInt(360) gives whole degrees 0..359, converted to radians; e.g. 90 becomes 90 *
            // π / 180 ≈ 1.5708. The identity reset first discards the previous rotation.
            MatrixUtil.setRotationMatrix((float) (((double) random.nextInt(360)) * Math.PI / 180.0), noiseMatrix);

            frameIndex++;
            // The index wraps after 124, so the sequence cycles through 125 indices: 124 goes to
            // 125, which resets to 0.
            if (frameIndex > 124) {
                frameIndex = 0;
            }
            // The old frame's texture is deleted before its replacement loads, so only one
            // sequence frame is held at a time.
            if (frameTexture != -1) {
                GlUtil.deleteTexture(frameTexture);
                frameTexture = -1;
            }

            loadFrame();
        }
    }

    private void loadFrame() {
        try {
            // Any exception, from the list lookup or the load, is logged and leaves frameTexture
            // at -1, which the delete checks treat as nothing to free.
            frameTexture = EffectResources.loadEffect(EffectResources.getThemesPath(), frameNames.get(frameIndex));
        } catch (final Exception e) {
            e.printStackTrace();
            frameTexture = -1;
        }
    }

    @Override
    public boolean isReady() {
        // Readiness follows the separate flicker timer, so polling isReady() does not touch
        // noiseTimer, which advanceNoise() reads.
        return flickerTimer.hasChanged();
    }
}
