/*
 * Bends the frame with a ripple that starts where a touch source points, then grows and fades over
 * up to 45 touchThrottle frames. Input comes live from OrientationManager, with each start
 * recorded into an ArrayList kept in tag. Input can also come from a TrackCursor replaying that
 * list. Each draw updates aspect scales from the texture matrix, may start a ripple, draws, and
 * uploads the RippleState values.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import android.graphics.Rect;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.FrameTimer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.OrientationManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.orientation.OrientationSource;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.y.d.track.PointTrack;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.y.d.track.TrackCursor;

import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * 웨이브 이펙트
 */
class WaveEffect extends Effect {
    private static final String EMPTY_TEXT = "";
    private RippleState rippleState = new RippleState();
    private OrientationSource touchSource;
    private PointTrack gestureRecorder;
    /**
     * touchThrottle counts frames for ripple timing, frameThrottle gives the time passed to the
     * touch source and recorder, and periodThrottle paces radius growth.
     */
    private final FrameTimer touchThrottle = FrameTimer.createFromFps(20);
    private final FrameTimer frameThrottle = FrameTimer.createFromFps(20);
    private final FrameTimer periodThrottle = FrameTimer.createFromFps(25);
    private int amplitudeLocation;
    private int waveLengthLocation;
    private int phaseLocation;
    private int aspectRatioXLocation;
    private int aspectRatioYLocation;
    private int originXLocation;
    private int originYLocation;
    /**
     * Width over height of the renderer's size rect, set in prepare; 1920 by 1080 gives about
     * 1.78.
     */
    private float aspectRatio;
    private float aspectScaleX;
    private float aspectScaleY;
    private float fitScaleX;
    private float fitScaleY;
    private float lastRatio;

    WaveEffect(GlTextureRenderer glContext) {
        super(glContext, 57, 32, DrawPhase.PRE_DRAW);
    }

    @Override
    public void prepare(boolean sampleTexture2D) {
        super.prepare(sampleTexture2D);
        amplitudeLocation = GlUtil.getUniformLocation(glProgram.program, "uAmplitude");
        waveLengthLocation = GlUtil.getUniformLocation(glProgram.program, "uWaveLength");
        phaseLocation = GlUtil.getUniformLocation(glProgram.program, "uPhase");
        aspectRatioXLocation = GlUtil.getUniformLocation(glProgram.program, "uAspectRatioX");
        aspectRatioYLocation = GlUtil.getUniformLocation(glProgram.program, "uAspectRatioY");
        originXLocation = GlUtil.getUniformLocation(glProgram.program, "uOriginX");
        originYLocation = GlUtil.getUniformLocation(glProgram.program, "uOriginY");
        touchThrottle.setStartTime(startTime);
        periodThrottle.setStartTime(startTime);
        Rect rect = glContext.getSizeRect();
        aspectRatio = (float)rect.right / (float)rect.bottom;
        // Anything in tag that is not an ArrayList is dropped, so the casts below never see
        // another type.
        if (!(tag instanceof ArrayList)) {
            tag = null;
        }
        // With no earlier list, input is read live and recorded into a fresh list. With a list
        // from an earlier run, that list is replayed and nothing is recorded.
        if (tag == null) {
            touchSource = OrientationManager.getInstance();
            tag = new ArrayList<>();
            gestureRecorder = new PointTrack((ArrayList)tag);
        } else {
            gestureRecorder = null;
            touchSource = new TrackCursor(new PointTrack((ArrayList)tag));
        }
    }

    @Override
    public void onActivated(boolean restart) {
        if (restart) {
            // A restart clears the current ripple and replays the recorded list from its start.
            rippleState.reset(-500);
            touchSource = new TrackCursor(new PointTrack((ArrayList)tag));
            gestureRecorder = null;
        }
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertices, int vertexOffset, int vertexStride, float[] texMatrix, FloatBuffer texCoords, int textureId, int texStride) {
        // Must run first, because updateRipple divides the touch offset by the fitScaleX and
        // fitScaleY computed here.
        updateAspect(texMatrix);
        updateRipple();
        computeMatrix(mvpMatrix);
        glContext.prepareDraw(
                glProgram,
                this.mvpMatrix,
                vertices,
                vertexStride,
                texMatrix,
                texCoords,
                textureId,
                texStride
        );
        applyUniforms();
        glContext.clearAndDrawElements(glProgram, frameBuffer.indexCount, frameBuffer.indexBuffer);
    }

    @Override
    protected void applyUniforms() {
        // update returns true only on the frame a ripple ends, and that is when the listener is
        // told to render.
        if (rippleState.update(touchThrottle.getFrameCount())) {
            if (listener != null) {
                listener.onRender();
            }
        }
        // Uniforms are fed as written: uAmplitude gets waveWidth, uWaveLength gets waveStrength
        // and uPhase gets radius.
        GlUtil.setUniform1f(amplitudeLocation, rippleState.waveWidth);
        GlUtil.setUniform1f(waveLengthLocation, rippleState.waveStrength);
        GlUtil.setUniform1f(phaseLocation, rippleState.radius);
        GlUtil.setUniform1f(aspectRatioXLocation, aspectScaleX);
        GlUtil.setUniform1f(aspectRatioYLocation, aspectScaleY);
        GlUtil.setUniform1f(originXLocation, rippleState.centerX);
        GlUtil.setUniform1f(originYLocation, rippleState.centerY);
        // Growth comes after the upload, so it shows on the next frame. Radius also grows while no
        // ripple is active; start sets it back to 0.
        if (periodThrottle.hasChanged()) {
            rippleState.expand();
        }
    }

    private void updateRipple() {
        int state = touchSource.getState();
        long time = frameThrottle.getElapsedTime();
        touchSource.onTick(time);
        // 상태 1이고 이전 리플이 사라지는 중일 때만 새 리플을 시작한다
        if (state == 1) {
            if (rippleState.fading) {
                if (gestureRecorder != null) {
                    // Each start records two points at the same position: one with the current
                    // state at time, and one with state 2 at time + 100.
                    gestureRecorder.addPoint(
                            touchSource.getPitch(), touchSource.getRoll(), state, time);
                    gestureRecorder.addPoint(
                            touchSource.getPitch(), touchSource.getRoll(), 2, time + 100);
                }
                // Centers the position: pitch 0.7 and roll 0.2 give (0.2, 0.3), and portrait turns
                // that into (0.3, -0.2).
                float offsetX = touchSource.getPitch() - 0.5f;
                float offsetY = 0.5f + -touchSource.getRoll();
                if (orientation.isPortrait()) {
                    float swap = offsetY;
                    offsetY = -offsetX;
                    offsetX = swap;
                }
                rippleState.start(touchThrottle.getFrameCount(), offsetX / fitScaleX, offsetY / fitScaleY);
            }
        }
    }

    private void updateAspect(float[] texMatrix) {
        float ratio;
        if (orientation.isPortrait()) {
            // The ratio is read from texture matrix entries chosen by orientation; if it matches
            // the last one, the rest is skipped.
            ratio = texMatrix[1] / texMatrix[4];
        } else {
            ratio = -texMatrix[5] / texMatrix[0];
        }
        if (lastRatio == ratio) {
            return;
        }
        lastRatio = ratio;
        if (orientation.isPortrait()) {
            aspectScaleX = ratio / aspectRatio;
        } else {
            aspectScaleX = ratio * aspectRatio;
        }
        // Makes the smaller aspect scale 1. Example: landscape with aspectRatio 1.5 and ratio 2
        // gives aspectScaleX 3, aspectScaleY 1, fitScaleY 1 and fitScaleX 2.
        if (aspectScaleX < 1.f) {
            aspectScaleY = 1.f / aspectScaleX;
            aspectScaleX = 1.f;
            fitScaleX = 1.f;
            fitScaleY = aspectScaleY * aspectRatio;
        } else {
            aspectScaleY = 1.f;
            fitScaleY = 1.f;
            fitScaleX = aspectScaleX / aspectRatio;
        }
        // Within 0.1 of 1, only portrait's fitScaleX changes. Larger ratios multiply both scales
        // by ratio/2, and smaller ones divide them by ratio*2. In the example, ratio 2 becomes 1,
        // the scales stay 3 and 1, and fitScaleX becomes 3.
        if (Math.abs(ratio - 1.0) < 0.1f) {
            if (orientation.isPortrait()) {
                fitScaleX = aspectRatio * aspectScaleX;
            }
        } else if (ratio > 1.f) {
            ratio /= 2.f;
            fitScaleY = aspectScaleY;
            aspectScaleY *= ratio;
            aspectScaleX *= ratio;
            fitScaleX = aspectScaleX;
        } else {
            ratio *= 2.f;
            fitScaleX = aspectScaleX;
            aspectScaleY /= ratio;
            aspectScaleX /= ratio;
            fitScaleY = aspectScaleY;
        }
    }

    /**
     * Timing and shape of one ripple; fading also acts as the permission for a new ripple to
     * start.
     */
    private static class RippleState {
        private float waveWidth;
        private float waveStrength;
        private float centerX, centerY;
        private float radius;
        private boolean active;
        private boolean fading;
        private long startTime;

        RippleState() {
            this.waveWidth = 0.f;
            this.waveStrength = 1.f;
            this.active = false;
            this.fading = true;
        }

        void start(long frameCount, float offsetX, float offsetY) {
            startTime = frameCount;
            centerX = offsetX;
            centerY = offsetY;
            waveWidth = 0.02f;
            waveStrength = 50.f;
            radius = 0.f;
            active = true;
            fading = false;
        }

        void expand() {
            radius += 0.5f;
        }

        boolean update(long frames) {
            if (!active) {
                return false;
            }
            long elapse = frames - startTime;
            // A ripple lasts up to 45 frames; a frame count below its start also ends it.
            if (elapse > 45 || elapse < 0) {
                reset(elapse);
                return true;
            }
            // After 25 frames a new touch may replace the ripple. waveWidth falls from 0.02 to 0
            // at 40 frames, and waveStrength falls from 50 to 5 at 45.
            fading = (elapse > 25);
            waveWidth = 0.02f - 0.0005f * elapse;
            waveStrength = 50.f - elapse;
            return false;
        }

        /**
         * Restores the constructor's values; center and radius are left as they were.
         */
        private void reset(long elapse) {
            waveWidth = 0.f;
            waveStrength = 1.f;
            active = false;
            fading = true;
        }
    }
}
