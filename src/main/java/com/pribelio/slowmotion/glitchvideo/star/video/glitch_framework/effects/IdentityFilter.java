package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.gl.GlRenderer;

import java.nio.FloatBuffer;

/**
 * Pass for the PRE_DRAW phase that draws the caller's buffers with the transform applied. It
 * uploads no extra uniforms.
 */
class IdentityFilter extends RenderPass {

	IdentityFilter(GlRenderer glContext) {
		super(glContext, 0, 1, DrawPhase.PRE_DRAW);
	}

	@Override
	public void draw(float[] matrixTexX, FloatBuffer posVtx,
			int posVtxOffset, int posCoordsPerVtx, float[] matrixTexY,
			FloatBuffer texVtx, int texVtxOffset, int texCoordsPerVtx) {
		applyTransform(matrixTexX);

		glContext.bindProgram(glProgram, transform,
				posVtx, posCoordsPerVtx,
				matrixTexY, texVtx,
				texVtxOffset, texCoordsPerVtx);

		glContext.clearAndDrawIndexed(glProgram,
				mesh.indexBuffer,
				mesh.indexCount);
	}

}
