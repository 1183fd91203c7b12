/*
 * Toggles the frame between normal size and a 1.6 zoom in a pre-draw pass, switching each time the
 * FrameThrottle built with ofRate(10) ticks. draw updates the scale in onSetup, so the new scaleX
 * and scaleY are set before applyTransform runs. No uniforms are set.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.render2.FrameThrottle;

import java.nio.FloatBuffer;

class ZoomEffect extends RenderPass {
    private float zoomScale = 1f;
    private final FrameThrottle timer;

    ZoomEffect(GlTextureRenderer context) {
        super(context,
              29,
              15,
              DrawPhase.PRE_DRAW);
        timer = FrameThrottle.ofRate(10);
    }

    @Override
    public void draw(float[] transform, FloatBuffer vb, int vbOffset, int vbStride,
                     float[] textureTransform, FloatBuffer tb, int tbOffset,
                     int tbStride) {
        onSetup();
        applyTransform(transform);
        glContext.prepareDraw(glProgram,
                                          this.transform, vb, vbStride,
                                          textureTransform, tb, tbOffset, tbStride);
        glContext.clearAndDrawElements(glProgram, mesh.indexCount, mesh.indexBuffer);
    }

    @Override
    protected void onSetup() {
        if (timer.tryTick()) {
            // Exact float comparison works here because zoomScale is only ever assigned the
            // literals 1f and 1.6f, and any other value falls back to 1.
            if (zoomScale == 1f) {
                zoomScale = 1.6f;
            }
            else if (zoomScale == 1.6f) {
                zoomScale = 1f;
            }
            else {
                zoomScale = 1f;
            }
            scaleX = scaleY = zoomScale;
        }
    }
}
