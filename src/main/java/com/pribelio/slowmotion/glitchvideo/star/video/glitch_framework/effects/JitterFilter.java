/*
 * Nudges the inherited rotation and translation by small random steps each time the trigger fires
 * and keeps each within a fixed bound, then draws with scale fixed at 1.35.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.render2.FrameThrottle;

import java.nio.FloatBuffer;

class JitterFilter extends RenderPass {

	private final FrameThrottle trigger = FrameThrottle.ofRate(25);

	JitterFilter(GlTextureRenderer glContext) {
		super(glContext, 18, 16, DrawPhase.PRE_DRAW);
		scale = 1.35f;
	}

	@Override
	public void draw(float[] matrixTexX, FloatBuffer posVtx, int posVtxOffset,
					 int posCoordsPerVtx, float[] matrixTexY, FloatBuffer texVtx,
					 int texVtxOffset, int texCoordsPerVtx) {

		// Runs before applyTransform, so the inherited rotation and translation are already
		// updated when the transform is built.
		onSetup();

		applyTransform(matrixTexX);

		glContext.prepareDraw(glProgram, transform,
				posVtx, posCoordsPerVtx,
				matrixTexY, texVtx,
				texVtxOffset, texCoordsPerVtx);

		glContext.clearAndDrawElements(glProgram,
				mesh.indexCount,
				mesh.indexBuffer);
	}

	@Override
	protected void onSetup() {
		if (trigger.tryTick()) {
			float maxRadian = 0.10472f;

			// Each step is uniform in [-2.5, 2.5) divided by 300, so the rotation moves by less
			// than 0.0084 per tick before being clamped to plus or minus maxRadian.
			rotation += ((float) (Math.random() * 5.0) - 2.5f) / 300.0f;
			if (rotation > maxRadian)
				rotation = maxRadian;
			if (rotation < -maxRadian)
				rotation = -maxRadian;

			// A step of [-2.5, 2.5) divided by 100 moves by at most 0.025 per tick. For example, a
			// random value of 0.9 gives 4.5 - 2.5 = 2.0, which becomes +0.02. The result is
			// clamped to plus or minus 0.2, and translateY below follows the same rule.
			translateX += ((float) (Math.random() * 5.0) - 2.5f) * 1.0f / 100.0f;
			if (translateX > 0.2f)
				translateX = 0.2f;
			if (translateX < -0.2f)
				translateX = -0.2f;

			translateY += ((float) (Math.random() * 5.0) - 2.5f) * 1.0f / 100.0f;
			if (translateY > 0.2f)
				translateY = 0.2f;
			if (translateY < -0.2f)
				translateY = -0.2f;
		}
	}

}
