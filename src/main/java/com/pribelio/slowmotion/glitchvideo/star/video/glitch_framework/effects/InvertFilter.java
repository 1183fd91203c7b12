/*
 * A POST_DRAW pass that sets an int uniform, invert, to 1 for the front camera and 0 otherwise
 * before drawing. The location is fetched after each program load. draw builds the transform,
 * prepares buffers, calls onPrepare, then draws.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;

import java.nio.FloatBuffer;

class InvertFilter extends RenderPass {

	private int invertLocation;

	InvertFilter(GlTextureRenderer glContext) {
		super(glContext, 8, 6, DrawPhase.POST_DRAW);
	}

	@Override
	public void loadProgram(boolean force) {
		super.loadProgram(force);
		invertLocation = GlUtil.getUniformLocation(glProgram.program, "invert");
	}

	@Override
	protected void onPrepare() {
		// The base class's setup runs first, and the invert flag is written after it.
		super.onPrepare();

		int invertValue = 0;
		if(orientation.isFrontCamera())
			invertValue = 1;

		GlUtil.setUniform1i(invertLocation, invertValue);
	}

	@Override
	public void draw(float[] matrixTexX, FloatBuffer posVtx, int posVtxOffset, int posCoordsPerVtx,
		float[] matrixTexY, FloatBuffer texVtx, int texVtxOffset, int texCoordsPerVtx) {

		applyTransform(matrixTexX);

		glContext.prepareDraw(glProgram, transform,
				posVtx, posCoordsPerVtx,
				matrixTexY, texVtx,
				texVtxOffset, texCoordsPerVtx);

		// Called after prepareDraw so the flag is set just before the draw call.
		onPrepare();

		glContext.clearAndDrawElements(glProgram,
				mesh.indexCount,
				mesh.indexBuffer);
	}

}
