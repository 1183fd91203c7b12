/*
 * Puts one GlitchRenderer for video and one FilterProcessor for audio behind a single object. Most
 * video calls pass straight to the renderer, and audio buffers go to the filter while the sink is
 * enabled. Once the filter has been released, setAudioMode must run before process, start or
 * pause, because those three use it without a null check. The renderer's release callback reaches
 * the listener as onStart. After destroy the renderer is null, and only getTimestamp checks for
 * that.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.playback;

import com.obnevex.multimedia.timeline.TextData;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.EffectCatalog;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.audio.FilterProcessor;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.FrameBuffer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.render2.GlitchRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.Orientation;

import java.util.HashMap;

/**
 * Pairs a GlitchRenderer for video with a FilterProcessor for audio and receives the renderer's
 * release callback.
 */
public class AudioSink implements GlitchRenderer.ReleaseListener {
    private static final String TAG = "AudioSink";
    /**
     * One geometry object supplies the vertex buffer, texture-coordinate buffer and strides for
     * every draw call.
     */
    private final FrameBuffer geometry = FrameBuffer.create();
    private final FilterProcessor.Callback callback;
    /**
     * Starts from the application's active flavour info; applyConfig replaces it.
     */
    private HashMap<String, Object> flavourInfo = AADazzleApplication.getmActiveFlavourInfo();
    private GlitchRenderer renderer;
    /**
     * volatile, so a change made on one thread is seen by the thread that calls process.
     */
    private volatile boolean enabled;
    private int filterId;
    private FilterProcessor filterEngine;
    private PlaybackListener listener;

    public AudioSink(int effectId, FilterProcessor.Callback callback, int filterId) {
        // Passing this as the release listener routes the renderer's release to onRelease.
        this.renderer = new GlitchRenderer(effectId, true, this.flavourInfo, this);
        this.filterId = filterId;
        this.filterEngine = new FilterProcessor(callback, EffectCatalog.getFilterById(this.filterId));
        this.callback = callback;
        this.enabled = true;
    }

    public void setListener(PlaybackListener cb) {
        this.listener = cb;
    }

    public void setEnabled(boolean val) {
        this.enabled = val;
    }

    public boolean isPostDraw() {
        return this.renderer.isPostDraw();
    }

    public void setViewport(int x, int y, int w, int h) {
        this.renderer.setViewport(x, y, w, h);
    }

    /**
     * The renderer is released only when isUiThread is true; otherwise the reference is just
     * dropped. The filter is released in both cases.
     */
    public void destroy(boolean isUiThread) {
        if (this.renderer != null) {
            if (isUiThread) {
                this.renderer.release();
            }
            this.renderer = null;
        }
        this.releaseFilter();
    }

    public int getTextureId() {
        return this.renderer.getTextureId();
    }

    public void setOrientation(Orientation val, float mediaRatio) {
        this.renderer.setOrientation(val, mediaRatio);
    }

    public void setOrientation(Orientation val) {
        this.renderer.setOrientation(val, 0.0f);
    }

    public void draw(int texId, float[] transform, float[] matrix) {
        // The argument order differs from the parameters: matrix goes first, then the vertices
        // with offset 0, then transform, the texture coordinates, texId and the stride.
        this.renderer.draw(matrix, this.geometry.getVertexBuffer(), 0, this.geometry.getCoordsPerVertex(), transform, this.geometry.getTexCoordBuffer(), texId, this.geometry.getTexStride());
    }

    public void resize(int surfaceWidth, int surfaceHeight) {
        this.renderer.resize(surfaceWidth, surfaceHeight);
    }

    // Effects 49 and 50 are rendered with effect 0.
    public boolean changeEffect(int val) {
        return val == 50 || val == 49 ? this.renderer.changeEffect(0) : this.renderer.changeEffect(val);
    }

    public long getTimestamp() {
        // Returns -1 after destroy has cleared the renderer.
        return this.renderer != null ? this.renderer.getTimestamp() : -1L;
    }

    /**
     * This is the only path that rebuilds the filter after releaseFilter, using the stored callback
     * and filterId.
     */
    public void setAudioMode(int val) {
        if (this.filterEngine != null) {
            this.filterEngine.setMode(val);
        } else {
            this.recreateFilter();
            this.filterEngine.setMode(val);
        }
    }

    public void setOverlay(TextData text) {
        this.renderer.setOverlay(text);
    }

    public void setOverlayMode(int val) {
        this.renderer.setOverlayMode(val);
    }

    public void applyConfig(HashMap<String, Object> cfg) {
        this.flavourInfo = cfg;
        this.renderer.applyConfig(cfg);
    }

    public void process(short[] buffer, long presentationTimeUs, short[] sideBuffer) {
        // When disabled, nothing is queued.
        if (this.enabled) {
            this.filterEngine.process(buffer, presentationTimeUs, sideBuffer);
        }
    }

    public void start() {
        // Resets the filter at the start of playback; a null filter throws here.
        this.filterEngine.reset();
    }

    public void pause() {
        // Pausing flushes the filter's pending audio rather than stopping it.
        this.filterEngine.flush();
    }

    public void updateFilter(HashMap<String, Object> cfg) {
        try {
            // Applies only when FILTER_ID differs. With 3 stored, a cfg holding 3 does nothing,
            // and one holding 5 calls setParams and then stores 5. A missing key fails when it is
            // unboxed, which throws NullPointerException and is caught; a non-Integer value throws
            // ClassCastException, which is not caught.
            if (this.filterId != (int) cfg.get("FILTER_ID")) {
                this.filterEngine.setParams(cfg);
                // Storing the id means a later recreateFilter builds the filter from the new
                // value.
                this.filterId = (int) cfg.get("FILTER_ID");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void releaseFilter() {
        if (this.filterEngine != null) {
            // The filter is stopped before the reference is cleared, so setAudioMode will build a
            // new one.
            this.filterEngine.stop();
            this.filterEngine = null;
        }
    }

    private void recreateFilter() {
        this.filterEngine = new FilterProcessor(this.callback, EffectCatalog.getFilterById(this.filterId));
    }

    @Override
    public void onRelease() {
        if (this.listener != null) {
            this.listener.onStart();
        }
    }

    public void notifyPaused() {
        if (this.listener != null) {
            this.listener.onPause();
        }
    }

    public HashMap<String, Object> getFlavourInfo() {
        return flavourInfo;
    }

    public int getFlavourId() {
        return this.renderer.getFlavourId();
    }

    public int getVideoEffect() {
        return this.renderer.getVideoEffect();
    }

    public int getEffectId() {
        return this.renderer.getEffectId();
    }

    public interface PlaybackListener {
        void onStart();

        void onPause();

        void onStop();
    }
}
