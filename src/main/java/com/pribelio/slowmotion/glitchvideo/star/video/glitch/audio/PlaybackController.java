/*
 * Connects a RenderPipeline for video effects and an AudioFilter for audio effects, so one object
 * accepts both kinds of command. The pipeline is built with this object as its RenderListener, and
 * onRender is forwarded as onEndOfVideoInstantAction. Both draw methods use one FrameBuffer's
 * vertex and texture buffers, and audio samples reach filter.feedFrame only while enabled is set.
 * The filter can be released and is rebuilt from filterId by setSpeedEffect and applyFilter. After
 * release the engine reference is null.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.audio;

import android.graphics.Rect;

import com.obnevex.multimedia.timeline.TextData;
import com.obnevex.multimedia.timeline.Track;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.audiofilter.AudioFilter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.FrameBuffer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.Orientation;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.RenderPipeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.EffectCatalog;

import java.util.HashMap;

public class PlaybackController implements RenderPipeline.RenderListener {

    private RenderPipeline engine;
    private PlaybackListener listener;
    /**
     * Volatile because setEnabled and writeAudio may run on different threads.
     */
    private volatile boolean enabled;

    /**
     * Quad geometry shared by drawFrame and drawFrameWithMatrix.
     */
    private final FrameBuffer glRect = FrameBuffer.create();
    private HashMap<String, Object> flavourInfo;

    private AudioFilter filter;
    private int filterId; // Filter id from catalog
    /**
     * Kept so createFilter can rebuild the filter with the same callback.
     */
    private final AudioFilter.Listener filterCallback; // Output listener

    private static final String logTag = "PlaybackController";

    /**
     * Uses the application's active flavour with translate set to true, and builds the filter from
     * the catalog entry for effectId.
     */
    public PlaybackController(int rendererId, AudioFilter.Listener callback, int effectId) {
        flavourInfo = AADazzleApplication.getmActiveFlavourInfo();
        this.engine = new RenderPipeline(rendererId, true, flavourInfo, this);
        this.filterId = effectId;
        this.filter = new AudioFilter(callback, EffectCatalog.getFilterById(filterId));
        this.filterCallback = callback;
        this.enabled = true;
    }

    /**
     * translate goes to the pipeline, and its negation goes to the AudioFilter's third argument.
     */
    public PlaybackController(int rendererId, AudioFilter.Listener callback, int effectId, HashMap<String, Object> flavour, boolean translate) {
        flavourInfo = flavour;
        this.engine = new RenderPipeline(rendererId, translate, flavourInfo, this);
        this.filterId = effectId;
        this.filter = new AudioFilter(callback, EffectCatalog.getFilterById(filterId), !translate);
        this.filterCallback = callback;
        this.enabled = true;
    }

    public void setListener(PlaybackListener playbackListener) {
        this.listener = playbackListener;
    }

    public void setSourceTexture(int textureId, int width, int height) {
        engine.setSourceTexture(textureId, width, height);
    }

    /**
     * A NullPointerException, for example after release, is printed rather than thrown.
     */
    public void seekVideo(int position) {
        try {
            this.engine.setInputTexture(position);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void setEnabled(boolean flag) {
        this.enabled = flag;
    }

    public boolean isPrepared() {
        return engine.isPostDraw();
    }

    /**
     * Parameters arrive as height then width and reach the engine as width then height; any
     * failure is swallowed.
     */
    public void setOutputSize(int height, int width) {
        try {
            engine.setOutputSize(width, height);
        } catch (Exception e) {
        }
    }

    /**
     * Returns null if the engine throws, for example once it has been released.
     */
    public Object captureState() {
        try {
            return engine.getFilterData();
        } catch (Exception e) {
            return null;
        }
    }

    public void setViewport(int x, int y, int width, int height) {
        engine.setViewport(x, y, width, height);
    }

    public Rect getBounds() {
        return this.engine.getCropRect();
    }

    /**
     * force only decides whether engine.release runs; the reference is dropped and the filter
     * stopped either way.
     */
    public void release(boolean force) {
        if (engine != null) {
            if (force)
                engine.release();
            engine = null;
        }
        releaseFilter();
    }

    public int getOutputTexture() {
        return engine.getOutputTexture();
    }

    public void setEffectOffset(float x, float y) {
        engine.setEffectOffset(x, y);
    }

    public void setOrientation(Orientation value, float offset) {
        engine.setOrientation(value, offset);
    }

    public void setOrientation(Orientation value) {
        engine.setOrientation(value, 0f);
    }

    public void setFrontCamera(boolean frontCamera) {
        engine.setFrontCamera(frontCamera);
    }

    public void setRotationDelta(float rotationDelta) {
        engine.setRotationDelta(rotationDelta);
    }

    /**
     * Draws with the identity matrix first and rotateTransform as the texture transform, sampling
     * texture unit unitSN.
     */
    public void drawFrame(int unitSN, float[] rotateTransform) {
        engine.draw(GlUtil.IDENTITY_MATRIX, glRect.getVertexBuffer(),
                0, glRect.getCoordsPerVertex(), rotateTransform, glRect.getTexCoordBuffer(),
                unitSN, glRect.getTexStride());
    }

    /**
     * Same as drawFrame, but timeMatrix replaces the identity and spatialMatrix is the texture
     * transform.
     */
    public void drawFrameWithMatrix(int inpSN, float[] spatialMatrix, float[] timeMatrix) {
        engine.draw(timeMatrix, this.glRect.getVertexBuffer(), 0, glRect.getCoordsPerVertex(),
                spatialMatrix, glRect.getTexCoordBuffer(), inpSN, glRect.getTexStride());
    }

    /**
     * Answers true when the engine throws, so callers carry on rather than wait.
     */
    public boolean hasFrameReady() {
        boolean rv = true;
        try {
            rv = engine.hasFrameReady();
        } catch (Exception e) {
        }
        return rv;
    }

    public void setOutputSizeAndRefresh(int width, int height) {
        engine.setOutputSizeAndRefresh(width, height);
    }

    public void setSize(int width, int height) {
        engine.setSize(width, height);
    }

    /**
     * Effect ids 49 and 50 are sent as filter 0; every other id passes through unchanged.
     */
    public boolean applyCommand(int effectId) {
        if (50 == effectId || 49 == effectId)
            return engine.changeFilter(0);
        return engine.changeFilter(effectId);
    }

    public boolean sendCommand(int effectId, Object data, long timeStamp) {
        if (50 == effectId || 49 == effectId)
            return engine.changeFilter(0);
        return engine.changeFilterWithData(effectId, data, timeStamp);
    }

    public boolean sendTrackData(int effectId, Track.TrackData data) {
        if (50 == effectId || 49 == effectId)
            return engine.changeFilter(0);
        // The track entry's value is the payload and its movieStart the timestamp; null data sends
        // a null payload at 0.
        if (data != null)
            return engine.changeFilterWithData(effectId, data.value, data.movieStart);
        return engine.changeFilterWithData(effectId, null, 0L);
    }

    public long getEffectDuration() {
        if (engine != null)
            return engine.getEffectDuration();
        // -1 signals that the engine has been released.
        return -1;
    }

    /**
     * Rebuilds the filter from filterId first if releaseFilter has cleared it.
     */
    public void setSpeedEffect(int effectId) {
        if (filter != null) {
            filter.setSpeedMode(effectId);
        } else {
            createFilter();
            filter.setSpeedMode(effectId);
        }
    }

    public void setTextData(TextData data) {
        engine.setOverlay(data);
    }

    public void setMode(int mode) {
        engine.setEffectId(mode);
    }

    public void setPaused(boolean paused) {
        engine.setPaused(paused);
    }

    /**
     * Resets the engine and loads catalog entry 100 into the filter, which must not be null here.
     */
    public void reset() {
        engine.reset();
        HashMap<String, Object> params = EffectCatalog.getFilterById(100);
        filter.setParams(params);
    }

    public void setInverted(boolean inverted) {
        engine.setInverted(inverted);
    }

    public void setFlavour(HashMap<String, Object> effectInfo) {
        flavourInfo = effectInfo;
        engine.updateFlavour(effectInfo);
    }

    /**
     * Samples are dropped while the controller is disabled.
     */
    public void writeAudio(short[] samples, long positionUs, short[] output) {
        if (enabled) {
            filter.feedFrame(samples, positionUs, output);
        }
    }

    public void startFilter() {
        filter.start();
    }

    public void stopFilter() {
        filter.clear();
    }

    public void setAudioEnabled(boolean enabled) {
        engine.applyFlag(enabled, false);
    }

    /**
     * Clears the false-keyed flag before setting the true-keyed one, so turning exclusive on also
     * turns off what setAudioEnabled turns on.
     */
    public void setExclusive(boolean exclusive) {
        engine.applyFlag(false, false);
        engine.applyFlag(exclusive, true);
    }

    public void applyFilter(HashMap<String, Object> filterData) {
        if (filter != null) {
            filter.setParams(filterData);
        } else {
            createFilter();
            filter.setParams(filterData);
        }
    }

    /**
     * Applies the parameters only when FILTER_ID differs from the current id. A missing key or a
     * released filter throws a NullPointerException, which is printed, and nothing changes.
     */
    public void updateFilterId(HashMap<String, Object> filterParams) {
        try {
            if (filterId != (int) filterParams.get("FILTER_ID")) {
                this.filter.setParams(filterParams);
                filterId = (int) filterParams.get("FILTER_ID");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the filter and drops it; setSpeedEffect and applyFilter recreate it on demand.
     */
    public void releaseFilter() {
        if (filter != null) {
            filter.stop();
            filter = null;
        }
    }

    private void createFilter() {
        this.filter = new AudioFilter(filterCallback, EffectCatalog.getFilterById(filterId));
    }

    @Override
    public void onRender() {
        if (listener != null)
            listener.onEndOfVideoInstantAction();
    }

    public void notifyAudioEnded() {
        if (listener != null)
            listener.onEndOfAudioInstantAction();
    }

    public int getFlavourId() {
        return engine.getFlavourId();
    }

    public interface PlaybackListener {
        void onEndOfVideoInstantAction();

        void onEndOfAudioInstantAction();

        void onEndOfTextInstantAction();
    }
}
