package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.gl.GlRenderer;

import java.nio.FloatBuffer;

/**
 * Pass for the PRE_DRAW phase that draws the caller's buffers with the transform applied and sets
 * no uniforms.
 */
class CopyFilter extends RenderPass {

	CopyFilter(GlRenderer glContext) {
		super(glContext, 14, 12, DrawPhase.PRE_DRAW);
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
