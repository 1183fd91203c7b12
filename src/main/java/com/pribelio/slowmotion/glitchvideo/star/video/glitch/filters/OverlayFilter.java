/*
 * Draws the input with the plain render state, sending output into overlayTexture's framebuffer
 * when that id is non-negative. Unlike the other GlEffect subclasses here, prepare builds its own
 * shader from ShaderFactory instead of calling the parent's prepare, and draw ignores preDraw.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.filters;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlProgramException;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.ShaderFactory;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects.Effect;

import java.nio.FloatBuffer;

public class OverlayFilter extends GlEffect {

	public OverlayFilter(GlTextureRenderer glContext) {
		super(500, glContext);
	}

	@Override
	public boolean prepare() {
		boolean success = false;
		if (renderTarget != null) {
			// A repeat prepare releases the current program before renderTarget is overwritten
			// below.
			release();
		}
		// The shader variant depends on whether renderState's draw phase is PRE_DRAW.
		renderTarget = ShaderFactory.getInstance().createShader(effectType, renderState.getDrawPhase() == Effect.DrawPhase.PRE_DRAW);

		try {
			renderState.prepare(false);
			// renderTarget is replaced by the returned object, so later draws use the one with
			// extended attributes loaded.
			renderTarget = GlTextureRenderer.loadExtendedProgramAttributes(renderTarget);

			success = true;
		} catch (NullPointerException | GlProgramException e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}

	@Override
	public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride, boolean preDraw) {
		// use the base method to initialise our offscreen texture
		glContext.setupOffscreenTexture(false, orientation == 90 || orientation == 270);

		// The framebuffer is bound only around the single draw and unbound right after, so the
		// binding does not outlive this call.
		if (overlayTexture > -1) {
			glContext.bindTextureToFramebuffer(overlayTexture, (orientation == 90 || orientation == 270));
		}

		renderState.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexStride, texMatrix, texBuffer, textureId, texStride);

		if (overlayTexture > -1) {
			glContext.unbindFramebuffer();
		}
	}
}
