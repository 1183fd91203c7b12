/*
 * Draws a subclass-supplied overlay texture in the POST_DRAW phase with a zoom animation that
 * starts at 100, shrinks to 1.6, then grows until it passes 2.4 and stops. loadProgram looks up
 * the uniform handles, lets the subclass set textureId and alpha through loadTexture, and restarts
 * the zoom. Each draw prepares the program, sends alpha, builds the overlay matrix from zoom and
 * orientation, binds the texture and draws, then advances the zoom for the next frame.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.render2.FrameThrottle;

import java.nio.FloatBuffer;

// Helper class that renders an effect texture over the surface with simple alpha compositing
abstract class AbstractOverlayEffect extends RenderPass {
    AbstractOverlayEffect(GlTextureRenderer glContext, int inputFormatId, int fragmentShaderId) {
        super(glContext, inputFormatId, fragmentShaderId, DrawPhase.POST_DRAW);
    }

    /**
     * zoom is divided down in the shrinking phase and multiplied up afterwards; zoomingIn selects
     * the phase and active stops all updates once the growth phase ends.
     */
    private float zoom;
    private boolean zoomingIn;
    private float zoomStep = 1.7f;

    private boolean active;

    private int cValueHandle;

    private int sTextureHandle;
    private int sTextureHandle0;

    private final float[] matrix = new float[16];

    /**
     * Both are set by the subclass's loadTexture; alpha is sent through setEffectValue on every
     * draw and textureId is deleted in releaseProgram.
     */
    protected int textureId;
    protected float alpha = 1.0f;

    private final FrameThrottle timer = FrameThrottle.ofRate(60);

    /**
     * Handles are looked up after super.loadProgram because they belong to the newly built
     * program; every program load also restarts the zoom.
     */
    @Override
    public void loadProgram(boolean vertical) {
        super.loadProgram(vertical);
        onTeardown();
        loadTexture();
        resetZoom();
    }

    protected abstract void loadTexture();

    @Override
    public void draw(float[] texture, FloatBuffer vertex, int vertexOffset, int vertexStride, float[] normalizedTouch, final FloatBuffer texBuffer, int texOffset, int texStride) {

        applyTransform(texture);
        glContext.prepareDraw(glProgram, transform, vertex, vertexStride, normalizedTouch, texBuffer, texOffset, texStride);


        glContext.setEffectValue(alpha);
        drawZoomPass(normalizedTouch);
        glContext.clearAndDrawElements(glProgram, mesh.indexCount, mesh.indexBuffer);

        // The zoom advances after the draw, so the first frame after a reset is drawn at zoom 100.
        onSetup();
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        GlUtil.deleteTexture(textureId);
    }

    @Override
    protected void onTeardown() {
        cValueHandle = GlUtil.getUniformLocation(glProgram.program, "cValue");
        sTextureHandle0 = GlUtil.getUniformLocation(glProgram.program, "sTexture0");
        sTextureHandle = GlUtil.getUniformLocation(glProgram.program, "uOverlayMVPMatrix");
    }

    private void drawZoomPass(float[] normalizedTouch)
    {
        glContext.applyEffect(zoom, orientation, matrix);

        // cValue is fixed at 0.8 for this overlay; the overlay texture is bound on unit 1 with
        // edge clamping.
        GlUtil.setUniform1f(cValueHandle, 0.8f);

        GlUtil.bindTextureWithWrap(1, sTextureHandle0, textureId, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);

        GlUtil.setUniformMatrix4(sTextureHandle, 1, false, matrix, 0);
    }

    /**
     * No more than three steps run per call, so a long gap between frames advances the animation
     * by at most three steps. Shrinking: 100 / 1.7 ≈ 58.8, then / 1.69 ≈ 34.8, the divisor
     * dropping by 0.01 toward about 1.05, until zoom falls below 1.6 and is clamped there.
     * Growing: 1.6 × 1.05^9 ≈ 2.48 passes 2.4 on the ninth step, which clears active and freezes
     * zoom until resetZoom.
     */
    @Override
    protected void onSetup() {
        if (!active) return;
        int ticks = timer.ticksElapsed(false);
        if (ticks > 3) {
            ticks = 3;
        }
        for (int i=0; i < ticks; i++) {
            if (zoomingIn) {
                zoom /= zoomStep;
                if (zoomStep > 1.05f) {
                    zoomStep -= 0.01f;
                }

                if (zoom < 1.6f) {
                    zoom = 1.6f;
                    zoomingIn = false;
                }
            }
            else {
                zoom *= 1.05f;
                if (zoom > 2.4f) {
                    active = false;
                }
            }
        }
    }

    protected void resetZoom() {
        zoom = 100f;
        zoomStep = 1.7f;
        zoomingIn = true;
        active = true;
    }
}
