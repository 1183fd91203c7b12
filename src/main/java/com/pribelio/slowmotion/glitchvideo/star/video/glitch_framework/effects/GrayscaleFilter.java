/*
 * Runs a PRE_DRAW pass that uploads a fixed 4x4 colorMatrix uniform before drawing, but only when
 * the loaded program exposes that uniform. loadProgram decides once per load whether the uniform
 * is available, and draw checks that flag on every frame.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import android.opengl.GLException;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;

import java.nio.FloatBuffer;

class GrayscaleFilter extends RenderPass {

	/**
	 * Sixteen floats uploaded as a single 4x4 matrix with transpose set to false.
	 */
	private static final float[] GRAYSCALE_MATRIX =
			{0.3588f, 0.7044f, 0.1368f, 0.0f,
					0.2990f, 0.5870f, 0.1140f, 0.0f,
					0.2392f, 0.4696f, 0.0912f ,0.0f,
					0,        0,        0,      1.0f};


	private int matrixLocation;
	private boolean matrixSupported;

	GrayscaleFilter(GlTextureRenderer glContext) {
		super(glContext, 9, 7, DrawPhase.PRE_DRAW);
	}

	@Override
	public void loadProgram(boolean force) {
		super.loadProgram(force);
		try {
			matrixLocation = GlUtil.getUniformLocation(glProgram.program, "colorMatrix");
			matrixSupported = true;
		} catch(GLException ex) {
			matrixSupported = false;
		}
	}

	@Override
	public void draw(float[] matrixTexX, FloatBuffer posVtx, int posVtxOffset,
			int posCoordsPerVtx, float[] matrixTexY, FloatBuffer texVtx,
			int texVtxOffset, int texCoordsPerVtx) {
		applyTransform(matrixTexX);

		glContext.prepareDraw(glProgram, transform,
				posVtx, posCoordsPerVtx,
				matrixTexY, texVtx,
				texVtxOffset, texCoordsPerVtx);

		// The upload comes after prepareDraw and before the draw call, so the matrix is set when
		// the mesh is drawn.
		if(matrixSupported)
			GlUtil.setUniformMatrix4(matrixLocation, 1, false, GRAYSCALE_MATRIX, 0);

		glContext.clearAndDrawElements(glProgram,
				mesh.indexCount,
				mesh.indexBuffer);
	}

}
