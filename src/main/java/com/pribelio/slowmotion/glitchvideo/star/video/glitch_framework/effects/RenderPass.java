/*
 * Base for one shader pass in the glitch pipeline. It holds the GL context, the input and output
 * type codes, a draw phase and a mesh. It loads its shader program through ShaderProvider and
 * builds a transform matrix from its scale, translation and rotation fields. Subclasses implement
 * draw, usually by calling applyTransform and then reading the transform field, as WarpGridPass
 * does. glProgram stays null until loadProgram runs, and GlitchRenderer calls releaseProgram
 * whenever it swaps or drops a pass.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.MatrixUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.FrameBuffer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.ShaderProgram;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.render2.GlitchRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.Orientation;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.render2.ShaderProvider;

import java.nio.FloatBuffer;

public abstract class RenderPass {

	private static final String TAG = "RenderPass";

	protected GlitchRenderer.ReleaseListener listener;

	protected final GlTextureRenderer glContext;
	protected final int inputType;
	protected final int outputType;
	protected final DrawPhase drawPhase;
	protected FrameBuffer mesh;
	protected ShaderProgram glProgram;
	/**
	 * Output of applyTransform. Subclasses hand it to the renderer instead of the caller's matrix,
	 * so it is overwritten on every draw.
	 */
	protected final float[] transform = new float[16];
	/**
	 * scale multiplies both scaleX and scaleY, so scale 2 with scaleX 0.5 gives an x factor of 1
	 * and a y factor of 2.
	 */
	protected float scale = 1.0f;
	protected float scaleX = 1.0f;
	protected float scaleY = 1.0f;

	protected float translateX = 0;
	protected float translateY = 0;
	protected float rotation = 0;
	protected Orientation orientation;
	/**
	 * GlitchRenderer's applyOrientation stores its aspectScale value here, not an angle derived
	 * from the orientation.
	 */
	protected float rotationRad;
	public RenderPass( GlTextureRenderer context, int outputType, int inputType, DrawPhase drawPhase ) {
		this.glContext = context;
		this.inputType = inputType;
		this.outputType = outputType;
		this.drawPhase = drawPhase;
		this.mesh = FrameBuffer.create();
		// rotationRad starts at 0 and is only changed by the two-argument setOrientation.
		rotationRad = 0;
	}

	public void setListener( GlitchRenderer.ReleaseListener listener ) {
		this.listener = listener;
	}

	public DrawPhase getDrawPhase() {
		return drawPhase;
	}

	public abstract void draw( float[] matrix, FloatBuffer vertices, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texCoords, int texCoordsPerVertex, int texCoordStride );

	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}

	public void setOrientation( Orientation orientation, float rotationRad ) {
		this.orientation = orientation;
		this.rotationRad = rotationRad;
	}

	public float getRotationRad() {
		return this.rotationRad;
	}

	public void loadProgram(boolean extOes) {
		// Releasing first keeps a reload from leaving the previous GL program allocated.
		if (glProgram != null) {
			releaseProgram();
		}

		// The PRE_DRAW check becomes ShaderProvider's preCamera flag, so when extOes is true only
		// POST_DRAW passes get samplerExternalOES rewritten to sampler2D.
		glProgram = ShaderProvider.getInstance().getProgram(inputType, drawPhase== DrawPhase.PRE_DRAW, extOes);
		glProgram = GlTextureRenderer.loadProgram(glProgram);
	}

	public void releaseProgram() {
		if( glProgram != null ) {
			GlTextureRenderer.deleteProgram(glProgram.program, glProgram.vertexShader, glProgram.fragmentShader);
			// Nulling the field makes further calls no-ops and lets loadProgram skip its own
			// release.
			glProgram = null;
		}
	}

	// empty hooks for subclasses
	protected void onSetup() {
	}

	protected void onPrepare() {
	}

	protected void onTeardown() {
	}

	/**
	 * Each active step multiplies into transform: the combined scale factors first, then the
	 * negated translation, then the negated rotation. A field at its neutral value (1 for scales,
	 * 0 otherwise) skips its step, and if every step is skipped transform ends up an exact copy of
	 * matrix.
	 */
	protected void applyTransform( float[] matrix ) {
		boolean applied = false;
		MatrixUtil.copyMatrix(matrix, transform);

		if( scale != 1 || scaleX != 1 || scaleY != 1 ) {
			float[] scaleMatrix = new float[16];
			MatrixUtil.setScaleMatrix(new float[]{scaleX * scale, scaleY * scale, 1.0f}, scaleMatrix);
			MatrixUtil.multiplyMatrices(scaleMatrix, matrix, transform);
			applied = true;
		}

		if( translateX != 0 || translateY != 0 ) {
			float[] translateMatrix = new float[16];
			MatrixUtil.setTranslationMatrix(new float[] {-translateX,-translateY,0}, translateMatrix);
			float[] transformCopy = new float[16];
			// The product is written into transform, so its current value is copied out first
			// rather than used as both input and output.
			MatrixUtil.copyMatrix(transform, transformCopy);
			MatrixUtil.multiplyMatrices(transformCopy, translateMatrix, transform );
			applied = true;
		}

		if( rotation != 0 ) {
			float[] rotateMatrix = new float[16];
			MatrixUtil.setRotationMatrix(-rotation, rotateMatrix);
			float[] scaledMatrix = new float[16];
			MatrixUtil.copyMatrix(transform, scaledMatrix);
			MatrixUtil.multiplyMatrices(scaledMatrix, rotateMatrix, transform);
			applied = true;
		}

		// if no transform, use original
		if( !applied )
			// copy original
			System.arraycopy(matrix, 0, transform, 0, 16);
	}

	public enum DrawPhase {
		PRE_DRAW,
		POST_DRAW
	}

	/**
	 * -1 means no timestamp, which is the same value GlitchRenderer returns when it has no pass.
	 */
	public long getTimestamp() {
		return -1;
	}

}
