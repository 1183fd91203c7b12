/*
 * Animates one float uniform, cValue, frame by frame. The value starts at 6.0, grows on every draw
 * by an amount taken from decayTrigger, and drops back to 1.0 whenever resetTrigger fires. The
 * uniform location is looked up after each program load. Each draw runs onSetup first to update
 * the value, then prepareDraw, then onPrepare to upload it, then the draw call.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.render2.FrameThrottle;

import java.nio.FloatBuffer;

class FadeFilter extends RenderPass {

	private int fadeLocation;
	private float fadeValue = 6.0f;

	private final FrameThrottle decayTrigger = FrameThrottle.ofRate(30);
	private final FrameThrottle resetTrigger = FrameThrottle.ofRate(1);

	FadeFilter(GlTextureRenderer glContext) {
		super(glContext, 11, 9, DrawPhase.PRE_DRAW);
	}

	@Override
	public void loadProgram(boolean force) {
		super.loadProgram(force);
		// Runs after super.loadProgram so the uniform lookup targets the program that was just
		// loaded.
		onTeardown();
	}

	@Override
	protected void onTeardown() {
		fadeLocation = GlUtil.getUniformLocation(glProgram.program, "cValue");
	}

	@Override
	public void draw(float[] matrixTexX, FloatBuffer posVtx, int posVtxOffset,
			int posCoordsPerVtx, float[] matrixTexY, FloatBuffer texVtx,
			int texVtxOffset, int texCoordsPerVtx) {
		onSetup();

		applyTransform(matrixTexX);

		glContext.prepareDraw(glProgram, transform,
				posVtx, posCoordsPerVtx,
				matrixTexY, texVtx,
				texVtxOffset, texCoordsPerVtx);

		onPrepare();

		glContext.clearAndDrawElements(glProgram,
				mesh.indexCount,
				mesh.indexBuffer);
	}

	@Override
	protected void onPrepare() {
		GlUtil.setUniform1f(fadeLocation, fadeValue);
	}

	@Override
	protected void onSetup() {
		// Growth scales with decayTrigger.fractionElapsed(), so a fraction of 0.5 adds 0.05. The
		// reset check comes after the growth step, so on a reset frame exactly 1.0 is uploaded.
		fadeValue += decayTrigger.fractionElapsed() * 0.1f;
		if(resetTrigger.tryTick()) {
			fadeValue = 1.0f;
		}
	}

}
