/*
 * Overlays a horror image whose alpha blinks between 1 and 0, paced by the FrameThrottle built
 * with ofRate(25). loadProgram fetches the uniform locations and loads the texture. Each draw
 * first advances the blink state in onSetup, then applies the transform and prepares the draw with
 * the pass's own mesh buffers. onPrepare refreshes mvpMatrix from glContext.applyEffect for the
 * current orientation and uploads the alpha, the texture on unit 1 and the matrix.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.render2.FrameThrottle;

import java.nio.FloatBuffer;

class HorrorEffect extends RenderPass {

    private final float[] mvpMatrix = new float[16];
    private final float[] scratchMatrix = new float[16];
    private final float[] scratchMatrixB = new float[16];

    /**
     * Phase of a two-tick cycle: 0 means the next tick flips alpha, and 1 means the next tick only
     * resets this field to 0.
     */
    private int toggleState = 0;
    private final FrameThrottle timer = FrameThrottle.ofRate(25);
    private float alpha = 1f;

    private int cValueLocation;
    private int textureLocation;
    private int mvpLocation;
    private int horrorTexture;

    HorrorEffect(GlTextureRenderer context) {
        super(context,
              26,
              18,
              DrawPhase.POST_DRAW);
    }

    @Override
    public void loadProgram(boolean force) {
        super.loadProgram(force);
        cValueLocation = GlUtil.getUniformLocation(glProgram.program, "cValue");
        textureLocation = GlUtil.getUniformLocation(glProgram.program, "sTexture0");
        mvpLocation = GlUtil.getUniformLocation(glProgram.program, "uOverlayMVPMatrix");
        horrorTexture = GlUtil.loadTextureFromAppResource(R.drawable.horror);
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
    protected void onPrepare() {
        glContext.applyEffect(1f, orientation, mvpMatrix);
        GlUtil.setUniform1f(cValueLocation, alpha);
        GlUtil.bindTextureWithWrap(1, textureLocation, horrorTexture, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);
        GlUtil.setUniformMatrix4(mvpLocation, 1, false, mvpMatrix, 0);
    }

    @Override
    protected void onSetup() {
        // flips alpha on every other tick
        if (timer.tryTick()) {
            if (toggleState == 0) {
                // Traced from alpha 1: tick 1 sets alpha to 0, tick 2 leaves it, tick 3 sets it
                // back to 1, and tick 4 leaves it, so each value holds for two ticks.
                alpha = 1f - alpha;
                toggleState = 1;
            }
            else {
                toggleState = 0;
            }
        }
    }
}
