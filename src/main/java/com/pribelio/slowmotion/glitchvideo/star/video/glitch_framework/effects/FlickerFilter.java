/*
 * Drives a cValue uniform that toggles between 0.0 and 1.0 each time flickerTrigger fires, giving
 * an on/off pattern in a PRE_DRAW pass. Each draw first runs onSetup to possibly toggle the value,
 * then prepares buffers, uploads the current value in onPrepare and draws.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.render2.FrameThrottle;

import java.nio.FloatBuffer;

class FlickerFilter extends RenderPass {

	private int flickerLocation;
	private float flickerValue = 0.0f;
	private final FrameThrottle flickerTrigger = FrameThrottle.ofRate(20);

	FlickerFilter(GlTextureRenderer glContext) {
		super(glContext, 38, 27, DrawPhase.PRE_DRAW);
	}

	@Override
	public void loadProgram(boolean force) {
		super.loadProgram(force);
		// Re-reads the uniform location after every program load, because a newly loaded program
		// can place cValue at a different location.
		onTeardown();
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
	protected void onTeardown() {
		flickerLocation = GlUtil.getUniformLocation(glProgram.program, "cValue");
	}

	@Override
	protected void onSetup() {
		if(flickerTrigger.tryTick()) {
			// Subtracting from 1 flips 0.0 to 1.0 and back. Frames where tryTick returns false
			// keep the last value.
			flickerValue = 1.0f - flickerValue;
		}
	}

	@Override
	protected void onPrepare() {
		GlUtil.setUniform1f(flickerLocation, flickerValue);
	}

}
