/*
 * Runs a PRE_DRAW pass whose shader receives a random cValue. Each draw flips the toggle,
 * transforms, prepares the program, uploads the value through onPrepare and draws.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;

import java.nio.FloatBuffer;

// Helper class that sets a new random shader value on every other frame
class RandomFlickerEffect extends RenderPass {
    RandomFlickerEffect(GlTextureRenderer glContext) {
        super(glContext, 30, 21, DrawPhase.PRE_DRAW);
    }

    private int valueHandle;

    private int randomToggle = 0;
    private float randomValue = 0.0f;

    @Override
    protected void onTeardown() {
        valueHandle = GlUtil.getUniformLocation(glProgram.program, "cValue");
    }

    @Override
    public void loadProgram(boolean vertical) {
        super.loadProgram(vertical);
        // The handle is looked up after the program is rebuilt, since it belongs to that program.
        onTeardown();
    }

    @Override
    public void draw(float[] texture, FloatBuffer vertex, int vertexOffset, int vertexStride, float[] normalizedTouch, final FloatBuffer texBuffer, int texOffset, int texStride) {
        onSetup();
        applyTransform(texture);
        glContext.prepareDraw(glProgram, transform, vertex, vertexStride, normalizedTouch, texBuffer, texOffset, texStride);
        onPrepare();
        glContext.clearAndDrawElements(glProgram, mesh.indexCount, mesh.indexBuffer);
    }

    /**
     * There is no throttle here: the value changes on every second draw call, so the flicker speed
     * follows the draw rate. Math.random is in [0, 1), giving [0.2, 0.8); a draw of 0.5 stays 0.5.
     */
    @Override
    protected void onSetup() {
        if (randomToggle == 0) {
            randomValue = (float)Math.random();
            randomValue = 0.2f + randomValue * 0.6f;

            randomToggle = 1;
        }
        else {

            randomToggle = 0;
        }
    }

    @Override
    protected void onPrepare() {
        GlUtil.setUniform1f(valueHandle, randomValue);
    }
}
