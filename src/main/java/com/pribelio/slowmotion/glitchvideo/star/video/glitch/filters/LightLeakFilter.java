/*
 * Renders the input through an extended shader that mixes in a tmap texture and a light-leak
 * frame, with the leak switched on for one phase in five. prepare must first succeed in the
 * parent; it then loads textures and uniform locations and starts both timers, so draw relies on a
 * successful prepare. Each draw renders the input into an offscreen texture and runs the extended
 * program, in an order chosen by preDraw, targeting overlayTexture's framebuffer when one exists.
 * After each draw, advanceFrame steps the phase and, during phase 4, swaps in the next light-leak
 * frame.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.filters;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlProgramException;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.FrameTimer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.EffectResources;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.FrameSequence;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.TextureId;

import java.nio.FloatBuffer;
import java.util.ArrayList;

class LightLeakFilter extends GlEffect {

	/**
	 * Paces light-leak frame swaps while phase is 4.
	 */
	private final FrameTimer frameTimer = FrameTimer.createFromFps(25);
	/**
	 * Each change it reports advances phase by one.
	 */
	private final FrameTimer cycleTimer = FrameTimer.createFromInterval(2000L);

	private int tmapLocation;
	private int texture0Location;
	private int hasOverlayLocation;

	/**
	 * GL handle of the tmap loaded from the themes path, bound to texture unit 3.
	 */
	private int tmapTexture;
	/**
	 * Handle of the light-leak frame now loaded; -1 until loadTextures runs, then replaced, with
	 * the old one deleted, on each frame step.
	 */
	private int lightLeakTexture = -1;
	/**
	 * Index into frameNames of the loaded frame; it wraps from 81 back to 0 and is kept while the
	 * leak is hidden, so playback resumes where it stopped.
	 */
	private int overlayIndex = 0;

	// cycles 0..4; the light leak overlay is only shown and animated in phase 4
	private int phase;

	/**
	 * Light-leak frame names filled by loadTextures; advanceFrame reads indexes 0 to 81.
	 */
	protected ArrayList<String> frameNames;

	LightLeakFilter(GlTextureRenderer glContext) {
		super(407, glContext);
	}

	@Override
	public boolean prepare() {
		boolean success = super.prepare();
		if (success) {
			try {
				// A GL failure while loading makes prepare return false with neither timer
				// started.
				loadTextures();
				frameTimer.start();
				cycleTimer.start();
			} catch (GlProgramException e) {
				e.printStackTrace();
				success = false;
			}
		}
		return success;
	}

	@Override
	public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride, boolean preDraw) {
		// The first draw only renders the input into the offscreen texture and returns, so neither
		// the extended pass nor advanceFrame runs on that call.
		if (! initialized) {
			initialized = true;
			glContext.setupOffscreenTexture(true, orientation == 90 || orientation == 270);
			renderState.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexStride, texMatrix, texBuffer, textureId, texStride);
			glContext.beginViewport();
			return;
		}

		// Pre-draw order: the input goes offscreen first, then the extended shader draws, into
		// overlayTexture's framebuffer when one exists.
		if (preDraw) {
			glContext.setupOffscreenTexture(true, orientation == 90 || orientation == 270);

			// use normal opengl draw to render textures into offscreen buffer
			renderState.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexStride, texMatrix, texBuffer, textureId, texStride);
			glContext.beginViewport();

			if (overlayTexture > -1) {
				glContext.bindTextureToFramebuffer(overlayTexture, (orientation == 90 || orientation == 270));
			}

			// our shader needs extra uniforms
			glContext.prepareExtendedDrawDefault(renderTarget, geometry.vertexBuffer, geometry.textureBuffer, vertexStride, texStride);

			bindTextures();
			glContext.drawExtendedElements(renderTarget, geometry.indexBuffer, geometry.indexCount);

			if (overlayTexture > -1) {
				glContext.unbindFramebuffer();
			}
		}
		else {
			// Post-draw order is reversed: the extended pass runs first and the plain render-state
			// draw follows, into overlayTexture's framebuffer when one exists.
			glContext.setupOffscreenTexture(true, orientation == 90 || orientation == 270);
			glContext.prepareExtendedDrawDefault(renderTarget, geometry.vertexBuffer, geometry.textureBuffer, vertexStride, texStride);
			bindTextures();
			glContext.drawExtendedElements(renderTarget, geometry.indexBuffer, geometry.indexCount);

			glContext.beginViewport();

			if (overlayTexture > -1) {
				glContext.bindTextureToFramebuffer(overlayTexture, (orientation == 90 || orientation == 270));
			}

			renderState.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexStride, texMatrix, texBuffer, textureId, texStride);

			if (overlayTexture > -1) {
				glContext.unbindFramebuffer();
			}
		}

		// Runs once after either branch, so phase and frame state step at most once per draw.
		advanceFrame();
	}

	@Override
	public void release() {
		super.release();

		// Deletes the last loaded light-leak frame and the tmap after the parent's release.
		GlUtil.deleteTexture(lightLeakTexture);
		GlUtil.deleteTexture(tmapTexture);
	}

	private void loadTextures() throws GlProgramException {
		// Both textures come from the EffectResources themes path rather than app drawables; only
		// frame 0 of the sequence is loaded here.
		tmapTexture = EffectResources.loadEffectFromItem(EffectResources.getThemesPath(), TextureId.GL_LOVESTRUCK_TMAP);

		hasOverlayLocation = GlUtil.getUniformLocation(renderTarget.program, "hasOverlay");
		tmapLocation = GlUtil.getUniformLocation(renderTarget.program, "sTextureTM");
		texture0Location = GlUtil.getUniformLocation(renderTarget.program, "sTexture0");

		frameNames = FrameSequence.GL_LOVE_LIGHT_LEAK.getFrameNames();
		lightLeakTexture = EffectResources.loadEffect(EffectResources.getThemesPath(), frameNames.get(0));
	}

	private void bindTextures() {
		// hasOverlay is 1 only in phase 4; in phases 0 to 3 the last leak frame stays bound but
		// the uniform reports no overlay.
		if (phase == 4) {
			GlUtil.setUniform1i(hasOverlayLocation, 1);
		}
		else {
			GlUtil.setUniform1i(hasOverlayLocation, 0);
		}

		// The leak frame goes to texture unit 2 with edge clamping.
		GlUtil.bindTextureWithWrap(2, texture0Location, lightLeakTexture, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);

		// bind our texture to texture unit 3
		GlUtil.bindTextureWithWrap(3, tmapLocation, tmapTexture, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);
	}

	private void advanceFrame() {
		// Example: a change at phase 3 moves to 4 and shows the leak; the next change gives 5,
		// which wraps to 0.
		if (cycleTimer.hasChanged()) {
			phase++;
			if (phase>4) {
				phase = 0;
			}
		}

		// frameTimer.hasChanged() is evaluated first, so it is polled on every draw even when
		// phase is not 4.
		if (frameTimer.hasChanged() && phase == 4) {
			overlayIndex++;
			if (overlayIndex >=82) {
				overlayIndex = 0;
			}

			// The previous frame is deleted before the next is loaded, so this class holds one
			// light-leak texture at a time.
			if (lightLeakTexture != -1) {
				GlUtil.deleteTexture(lightLeakTexture);
			}

			lightLeakTexture = EffectResources.loadEffect(EffectResources.getThemesPath(), frameNames.get(overlayIndex));
		}
	}
}
