/*
 * Draws a flare image as an overlay pass that slides across the frame and wraps around, paced by a
 * FrameThrottle. loadProgram looks up the three uniforms and loads the flare texture. Each draw
 * then advances the offset in onSetup, applies the transform, and prepares the draw with the
 * pass's own mesh buffers. onPrepare then builds the overlay matrix and uploads the fixed 0.8
 * cValue, the texture on unit 1 and the matrix before the indexed mesh is drawn.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.MatrixUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.render2.FrameThrottle;

import java.nio.FloatBuffer;

class FlareEffect extends RenderPass {

    private final float[] overlayMatrix = new float[16];
    private final float[] tempMatrix = new float[16];

    /**
     * Starting at 0 and growing by 0.05 per tick, it passes 1.5 after about 30 ticks and then
     * jumps to -1.5, so each later sweep takes about 60 ticks.
     */
    private float offset = 0f;
    private final FrameThrottle timer = FrameThrottle.ofRate(20);

    private int cValueLocation;
    private int textureLocation;
    private int mvpLocation;
    private int flareTexture;

    FlareEffect(GlTextureRenderer context) {
        super(context,
              40,
              29,
              DrawPhase.POST_DRAW);
    }

    @Override
    public void loadProgram(boolean force) {
        // The lookups below read glProgram.program, so they must run after super.loadProgram.
        super.loadProgram(force);
        cValueLocation = GlUtil.getUniformLocation(glProgram.program, "cValue");
        textureLocation = GlUtil.getUniformLocation(glProgram.program, "sTexture0");
        mvpLocation = GlUtil.getUniformLocation(glProgram.program, "uOverlayMVPMatrix");
        flareTexture = GlUtil.loadTextureFromAppResource(R.drawable.flare);
    }

    @Override
    public void draw(float[] transform, FloatBuffer vb, int vbOffset, int vbStride,
                     float[] textureTransform, FloatBuffer tb, int tbOffset,
                     int tbStride) {
        onSetup();
        applyTransform(transform);
        glContext.prepareDraw(glProgram,
                                          transform, mesh.vertexBuffer, vbStride,
                                          textureTransform, mesh.textureBuffer, tbOffset, tbStride);
        onPrepare();
        glContext.clearAndDrawElements(glProgram, mesh.indexCount, mesh.indexBuffer);
    }

    @Override
    protected void onSetup() {
        // slides the flare across the frame and wraps around
        if (timer.tryTick()) {
            offset += 0.05f;
            if (offset > 1.5f) {
                offset = -1.5f;
            }
        }
    }

    @Override
    protected void onPrepare() {
        // The matrix is rebuilt on every frame so that the current offset and orientation both
        // apply.
        computeMatrix();
        GlUtil.setUniform1f(cValueLocation, 0.8f);
        GlUtil.bindTextureWithWrap(1, textureLocation, flareTexture, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);
        GlUtil.setUniformMatrix4(mvpLocation, 1, false, overlayMatrix, 0);
    }

    private void computeMatrix() {
        float[] screen = new float[16];
        float[] oi = new float[16];
        glContext.applyEffect(1f, orientation, screen);
        if (orientation.isPortrait()) {
            // Portrait shifts by +offset at y = -1 and landscape by -offset at y = 1, so in
            // landscape the flare travels the other way along the opposite edge.
            MatrixUtil.setTranslationMatrix(new float[] { offset, -1f, 0f }, oi);
        }
        else {
            MatrixUtil.setTranslationMatrix(new float[] { -offset, 1f, 0f }, oi);
        }
        MatrixUtil.multiplyMatrices(screen, oi, overlayMatrix);
    }
}
