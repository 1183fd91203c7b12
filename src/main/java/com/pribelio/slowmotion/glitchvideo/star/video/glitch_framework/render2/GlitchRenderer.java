/*
 * Drives one filter stage and one effect pass, plus an optional text overlay pass, for each frame
 * drawn through a shared GlTextureRenderer. The constructor reads FLAVOUR_ID and
 * FILTER_VIDEO_EFFECT from the params map, builds the filter through StageFactory and the effect
 * through PassFactory, and hands the effect to the filter with setDrawStage. It then sets ready
 * from the filter's initProgram. changeEffect and applyConfig replace one side and repeat that
 * sequence, and draw does nothing while ready is false. After release the passes are null, and
 * draw and the overlay setters do nothing.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.render2;

import com.obnevex.multimedia.timeline.TextData;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effect.preset.BaseFilter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects.AnimatedTextureEffect;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects.RenderPass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlProgramException;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.Orientation;

import java.nio.FloatBuffer;
import java.util.HashMap;

public class GlitchRenderer {

	private static final String TAG = "GlitchRenderer";

	/**
	 * Column-major matrix that negates y and adds 1, mapping texture y to 1 - y. draw passes it as
	 * the overlay's texture matrix.
	 */
	private static final float[] FLIP_MATRIX = new float[] {
			1.0f, 0.0f, 0.0f, 0.0f,    // Column 1
			0.0f, -1.0f, 0.0f, 0.0f,    // Column 2
			0.0f, 0.0f, 1.0f, 0.0f,    // Column 3
			0.0f, 1.0f, 0.0f, 1.0f     // Column 4 (translation)
	};


	private final ReleaseListener releaseListener;

	private int effectId;
	private BaseFilter filterPass;
	private RenderPass effectPass;

	private GlTextureRenderer glContext;
	private Orientation orientation;
	private float aspectScale;
	/**
	 * volatile, so a thread calling draw sees the latest value written by another thread.
	 */
	private volatile boolean ready;

	private TextData overlay;
	private AnimatedTextureEffect overlayPass;
	/**
	 * 200 means no overlay pass is created or drawn.
	 */
	private int overlayMode;
	private int angle;
	private int flavourId;
	private  int videoEffect;
	private int textureId = -1;
	private boolean released = false;

	public interface ReleaseListener {
		void onRelease();
	}

	public GlitchRenderer(int eventId, boolean extOes, HashMap<String,Object> params, ReleaseListener releaseListener) {
		this.ready = true;
		this.overlayMode = 200;

		this.releaseListener = releaseListener;

		this.effectId = eventId;
		this.glContext = new GlTextureRenderer(extOes);

		// The Orientation constants are shared enum instances, so these resets clear the flags for
		// every holder of them, not just this renderer.
		Orientation.ANGLE_0.setFrontCamera(false);
		Orientation.ANGLE_90.setFrontCamera(false);
		Orientation.ANGLE_180.setFrontCamera(false);
		Orientation.ANGLE_270.setFrontCamera(false);
		Orientation.ANGLE_0.setRealLandscape(false);
		Orientation.ANGLE_90.setRealLandscape(false);
		Orientation.ANGLE_180.setRealLandscape(false);
		Orientation.ANGLE_270.setRealLandscape(false);
		Orientation.ANGLE_0.setInverted(false);
		Orientation.ANGLE_90.setInverted(false);
		Orientation.ANGLE_180.setInverted(false);
		Orientation.ANGLE_270.setInverted(false);
		Orientation.ANGLE_0.setRotationDelta(0.0f);
		Orientation.ANGLE_90.setRotationDelta(0.0f);
		Orientation.ANGLE_180.setRotationDelta(0.0f);
		Orientation.ANGLE_270.setRotationDelta(0.0f);
		this.orientation = Orientation.ANGLE_0;
		this.aspectScale = 0.0f;

		// The unboxing cast throws NullPointerException if the key is missing, whereas applyConfig
		// falls back to 500 for FILTER_VIDEO_EFFECT.
		flavourId = (int)params.get("FLAVOUR_ID");
		videoEffect = (int)params.get("FILTER_VIDEO_EFFECT");
		filterPass = StageFactory.createStage(flavourId, videoEffect,glContext);
		this.effectPass = PassFactory.createPass(effectId, glContext);

		this.effectPass.setListener(releaseListener);
		filterPass.setDrawStage(effectPass);
		// Pushes the ANGLE_0 default and an aspect of 0 into both passes before the program is
		// built.
		this.applyOrientation();

		// A false result turns draw into a no-op until the effect or the config changes.
		this.ready = filterPass.initProgram();
	}

	public boolean isPostDraw(){
		try {
			if (effectPass.getDrawPhase() == RenderPass.DrawPhase.POST_DRAW)
				return true;
		}catch (NullPointerException e){e.printStackTrace();}
		return false;
	}

	public boolean changeEffect(int eventId) {
		// The same id returns false and keeps the current programs.
		if( effectId != eventId ) {
			ready = true;
			effectId = eventId;
			// Both programs are freed before the new pass is made. initProgram below rebuilds the
			// filter with the new pass set as its draw stage.
			effectPass.releaseProgram();
			filterPass.releaseProgram();
			effectPass = PassFactory.createPass(effectId, glContext);
			effectPass.setListener(releaseListener);
			applyOrientation();
			filterPass.setDrawStage(effectPass);
			ready = filterPass.initProgram();
			return  true;
		}
		return  false;
	}

	public long getTimestamp() {
		if( effectPass != null )
			return effectPass.getTimestamp();
		return -1;
	}

	public void setOverlay(final TextData data) {

		if(released)
			return;

		// Runs when the text object changes or when the current one has callout enabled. Callout
		// is switched off, the new data is stored, and any existing overlay pass gets its source
		// released and the text reassigned. Passing the same object with callout off does nothing.
		if( overlay != data || (overlay != null && overlay.isCalloutEnabled() == true) ) {
			if( overlay != null && overlay.isCalloutEnabled() == true )
				overlay.setCalloutEnabled(false);

			if( data != overlay )
				overlay = data;

			if( this.overlayPass != null ) {
				overlayPass.releaseSource();
				overlayPass.setTextData(overlay);
			}
		}
	}

	public void setOverlayMode( int mode ) {

		if(released)
			return;

		if( overlayMode != mode ) {
			// A mode change drops the current text. The overlay pass is created once, on the first
			// mode other than 200, and is kept even if the mode later returns to 200.
			overlay = null;
			overlayMode = mode;
			if( this.overlayPass == null && overlayMode != 200 ) {
				// The cast throws ClassCastException if id 201 does not yield an
				// AnimatedTextureEffect.
				overlayPass = (AnimatedTextureEffect)PassFactory.createPass(201, glContext);
				overlayPass.setOrientation(orientation);
			}
		}
	}

	public void setOrientation( Orientation orientation, float aspectRatio ) {
		this.orientation = orientation;
		this.aspectScale = aspectRatio;
		applyOrientation();
	}

	private void applyOrientation() {
		// After release filterPass is null, so this does nothing.
		if( filterPass != null ) {
			filterPass.setRotation(orientation);
			effectPass.setOrientation(orientation, aspectScale);
		}
	}
	public void resize( int width, int height ) {
		glContext.setSize(width, height);
		glContext.beginViewport();
	}

	/**
	 * Differs from resize only by passing an origin and true to beginViewportAt.
	 */
	public void setViewport( int x, int y, int width, int height ) {
		glContext.setSize(width, height);
		glContext.beginViewportAt(x, y, true);
	}

	/**
	 * Each call creates a new texture; -1 signals a GlProgramException.
	 */
	public int getTextureId() {
		try {
			return glContext.createTexture();
		}catch (GlProgramException e){e.printStackTrace();}
		return -1;
	}

	public void applyConfig(HashMap<String, Object> params) {
		// Rebuilds unless the flavour id is unchanged, and flavour 400 always rebuilds. FLAVOUR_ID
		// 400 followed by 400 still creates a new stage, while 3 followed by 3 does nothing.
		if (!(flavourId == (int)params.get("FLAVOUR_ID") && flavourId != 400)) {
			flavourId = (int) params.get("FLAVOUR_ID");
			// A missing FILTER_VIDEO_EFFECT falls back to 500, but FLAVOUR_ID must be present or
			// the unboxing throws.
			videoEffect = params.get("FILTER_VIDEO_EFFECT") != null ? (int) params.get("FILTER_VIDEO_EFFECT") : 500;
			this.ready = true;
			filterPass.releaseProgram();
			effectPass.releaseProgram();
			filterPass = null;
			filterPass = StageFactory.createStage((int) params.get("FLAVOUR_ID"), videoEffect,glContext);
			// The existing effect pass is reused with only its program released, and the new stage
			// receives it through setDrawStage before initProgram.
			filterPass.setDrawStage(effectPass);
			applyOrientation();
			this.ready = filterPass.initProgram();
		}
	}

	public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexCount, float[] texMatrix, FloatBuffer texCoordsBuffer, int texCoordStride, int texCoordsCount) {
		if( !ready )
			return;
		// A GlProgramException turns drawing off until changeEffect or applyConfig sets ready again.
		try{
			// The overlay texture and the angle are sent to the filter again on every frame,
			// before rendering.
			filterPass.setOverlayTexture(textureId, -1, -1);
			filterPass.setAngle(angle);
			// The final argument tells the filter whether the effect pass is in the PRE_DRAW
			// phase.
			filterPass.render(mvpMatrix, vertexBuffer, coordsPerVertex, vertexCount, texMatrix, texCoordsBuffer, texCoordStride, texCoordsCount,effectPass.getDrawPhase() == RenderPass.DrawPhase.PRE_DRAW);

			if(!released) {
				if (overlayMode != 200 && overlayPass != null) {
					// The overlay is drawn with the identity matrix instead of mvpMatrix, and with
					// FLIP_MATRIX as its texture matrix.
					overlayPass.draw(GlUtil.IDENTITY_MATRIX, vertexBuffer, coordsPerVertex, vertexCount, FLIP_MATRIX, texCoordsBuffer, texCoordStride, texCoordsCount);
				}
			}
		}catch (GlProgramException e){
			ready = false;
			e.printStackTrace();
		}
	}

	public int getEffectId(){
		return effectId;
	}

	public int getFlavourId(){
		return flavourId;
	}

	public int getVideoEffect() {return videoEffect; }

	public void release() {
		// The null checks make a second call a no-op.
		released = true;
		ready = false;
		// The overlay's source is freed before its program.
		if (overlayPass != null) {
			overlayPass.releaseSource();
			overlayPass.releaseProgram();
			overlayPass = null;
		}
		if (effectPass != null) {
			effectPass.releaseProgram();
			effectPass = null;
		}
		if (filterPass != null) {
			filterPass.releaseProgram();
			filterPass = null;
		}
	}

}
