/*
 * Draws the incoming frame through this pass's own shader as a PRE_DRAW pass, with no extra
 * uniforms or per-frame state.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

import java.nio.FloatBuffer;

class PassThroughFilter extends RenderPass {

	PassThroughFilter(GlTextureRenderer glContext) {
		super(glContext, 35, 24, DrawPhase.PRE_DRAW);
	}

	/**
	 * Builds the transform from matrixTexX, passes the caller's vertex and texture buffers to
	 * prepareDraw, then clears and draws the mesh's indices.
	 */
	@Override
	public void draw(float[] matrixTexX, FloatBuffer posVtx,
			int posVtxOffset, int posCoordsPerVtx, float[] matrixTexY,
			FloatBuffer texVtx, int texVtxOffset, int texCoordsPerVtx) {
		applyTransform(matrixTexX);

		glContext.prepareDraw(glProgram, transform,
				posVtx, posCoordsPerVtx,
				matrixTexY, texVtx,
				texVtxOffset, texCoordsPerVtx);

		glContext.clearAndDrawElements(glProgram,
				mesh.indexCount,
				mesh.indexBuffer);
	}

}
