package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.Orientation;

import java.nio.FloatBuffer;

class OrientationFilter extends RenderPass {

	private int orientationLocation;

	OrientationFilter(GlTextureRenderer glContext) {
		super(glContext, 16, 14, DrawPhase.PRE_DRAW);
	}

	@Override
	public void loadProgram(boolean force) {
		super.loadProgram(force);

		// onTeardown here only looks up the uniform location, so it must run after
		// super.loadProgram has created the program.
		onTeardown();
	}

	@Override
	public void draw(float[] matrixTexX, FloatBuffer posVtx, int posVtxOffset, int posCoordsPerVtx, float[] matrixTexY, FloatBuffer texVtx, int texVtxOffset, int texCoordsPerVtx) {
		applyTransform(matrixTexX);

		glContext.prepareDraw(glProgram, transform,
				posVtx, posCoordsPerVtx,
				matrixTexY, texVtx,
				texVtxOffset, texCoordsPerVtx);

		// The uniform is set after bindProgram and before the draw call.
		onPrepare();

		glContext.clearAndDrawElements(glProgram,
				mesh.indexCount,
				mesh.indexBuffer);
	}

	@Override
	protected void onTeardown() {
		orientationLocation = GlUtil.getUniformLocation(glProgram.program, "cOrientation");
	}

	@Override
	protected void onPrepare() {
		int orientation = computeOrientation();
		GlUtil.setUniform1i(orientationLocation, orientation);
	}

	// 1 or 0 for the shader; flipped when an effect is active and rotationRad is non-zero
	private int computeOrientation() {
		int rv = orientation.isRealLandscape() ? 1 : 0;
		if(glContext.isEffectEnabled()) {
			// With an effect active, real landscape is ignored and only the ANGLE_0 test counts.
			// For example, at ANGLE_0 with a nonzero rotationRad the result is 1 - 1 = 0.
			rv = (orientation.getAngle() == Orientation.ANGLE_0.getAngle()) ? 1 : 0;

			if(rotationRad != 0) {
				rv = 1 - rv;
			}
		}
		return rv;
	}
}
