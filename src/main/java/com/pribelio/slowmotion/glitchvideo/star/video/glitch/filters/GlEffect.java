/*
 * Base for GL effects that keeps the effect type, the Effect render state, a quad from
 * FrameBuffer.create() and orientation state that subclasses read in draw. prepare() must follow
 * setRenderState, since it reads the render state's draw phase. It calls release() first, so a
 * repeated prepare deletes the old program, then builds a shader for the effect type and phase and
 * loads its extended attributes. On GlProgramException it prints the trace and returns false.
 * Subclasses implement draw and extend prepare and release.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.filters;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.FrameBuffer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlProgramException;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.TexturedShaderProgram;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.Orientation;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.ShaderFactory;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects.Effect;

import java.nio.FloatBuffer;

public abstract class GlEffect {
	private static final String TAG = "GlEffect";
	protected final int effectType;
	protected Effect renderState;
	protected final GlTextureRenderer glContext;
	protected boolean initialized;
	/**
	 * The value -1 means there is no overlay target, and subclasses redirect their output only
	 * when this is above -1.
	 */
	int overlayTexture = -1;
	/**
	 * Orientation in degrees; subclasses treat 90 and 270 as sideways when they set up the
	 * offscreen texture.
	 */
	int orientation;
	protected TexturedShaderProgram renderTarget;
	protected FrameBuffer geometry;
	protected Orientation rotation;

	public GlEffect(int effectType, GlTextureRenderer glContext) {
		this.effectType = effectType;
		this.glContext = glContext;
		geometry = FrameBuffer.create();
		rotation = Orientation.ANGLE_0;
	}

	public void setRenderState(Effect renderState) {
		this.renderState = renderState;
	}

	public void setRotation(Orientation rotation) {
		this.rotation = rotation;
	}

	public abstract void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride, boolean preDraw);
	public boolean isReady() {
		return true;
	}
	/**
	 * Only the target is kept; textureIndex and textureId are ignored.
	 */
	public void setOverlayTexture(int textureTarget, int textureIndex, @SuppressWarnings("unused") int textureId) {
		overlayTexture = textureTarget;
	}
	public void setOrientation(int newOrientation) {
		orientation = newOrientation;
	}
	public void setPassThrough(@SuppressWarnings("unused") boolean enabled) {
	}

	public boolean prepare() {
		release();
		// This is false only when the phase is not PRE_DRAW and the rotation is inverted.
		// Subclasses then spend their first draw filling the offscreen texture without running the
		// effect pass.
		initialized = renderState.getDrawPhase() == Effect.DrawPhase.PRE_DRAW || rotation.isInverted() == false;
		renderTarget = ShaderFactory.getInstance().createShader(effectType, renderState.getDrawPhase() == Effect.DrawPhase.PRE_DRAW);
		try {
			renderState.prepare(true);
			renderTarget = GlTextureRenderer.loadExtendedProgramAttributes(renderTarget);
			return true;
		} catch (GlProgramException e) {
			e.printStackTrace();
			return false;
		}
	}

	public void release() {
		if (renderTarget != null) {
			GlTextureRenderer.deleteProgram(renderTarget.program, renderTarget.vertexShader, renderTarget.fragmentShader);
			renderTarget = null;
		}
	}
}
