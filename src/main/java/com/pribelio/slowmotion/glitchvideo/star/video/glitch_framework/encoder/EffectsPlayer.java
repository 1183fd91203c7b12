/*
 * Drives playback of a Timeline through a ShaderProgram chain and draws frames through an
 * AudioSink fed by a SurfaceTexture. It keeps video effects, audio filters, text overlays and cuts
 * in step with the playback position. computePosition reads the chain position, clamps it to no
 * less than the last seek target and, when asked, re-evaluates effects through updateFrame. A 33
 * ms Timer posts to frameHandler on the main thread, which reports the position and runs conflict
 * checks in the EffectObserver and CutObserver. Callers must run initRenderer or
 * initRendererWithCrop first, then prepare, then resume or seekTo. Player events are re-posted
 * through MessageDispatcher.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.encoder;

import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.obnevex.multimedia.EffectObserver;
import com.obnevex.multimedia.timeline.TextData;
import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.EffectCatalog;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.playback.CutObserver;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.PlayerListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.playback.AudioSink;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.Orientation;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * the core video player manages playback, seeking and the audio/video effects
 */
public final class EffectsPlayer implements EffectObserver.EffectConflictListener, PlayerListener, CutObserver.CutConflictListener {
    private static String TAG = "EffectsPlayer";

    private final ShaderProgram filterChain;
    private final EffectObserver effectObserver;
    private final CutObserver cutObserver;
    private final MessageDispatcher eventDispatcher;
    /**
     * Handles the ticks posted by startTimer. Each tick re-evaluates effects at the current
     * position, reports it divided by 1000, and checks for effect and cut conflicts. All of this
     * is skipped once the position is past the movie duration, and a missing listener is caught.
     */
    public Handler frameHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {


            long pos = computePosition(true);
            if (getCurrentPosition() <= movieInfo.getDuration()) {
                try {

                    listener.onUpdatePosition(pos / 1000);

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                effectObserver.checkEffectConflicts(pos);
                cutObserver.checkCutConflict(pos);

            }

        }
    };
    /**
     * Receives the 4x4 transform from the SurfaceTexture. The next two arrays are scratch outputs
     * for the glPipeline transforms.
     */
    private final float[] textureMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];
    private final float[] outputMatrix = new float[16];
    private AudioSink renderer;
    private SurfaceTexture surfaceTexture;
    private Timeline movieInfo;
    private PlayerListener listener;
    private boolean hasAudio;
    private int rotation;
    private int glTexture;

    private HashMap<String, Object> filterMap;
    /**
     * Video effect chosen by the caller. 0 means none, and it is reset to 0 on filter-mode
     * changes, EOS and refreshEffects.
     */
    private int videoEffectId;
    /**
     * Audio filter chosen by the caller. 100 is the value it falls back to when a filter cannot be
     * applied.
     */
    private int audioFilterId;
    /**
     * Overlay mode pushed to the renderer each frame. Its default is 200, restored by
     * resetAdjustments.
     */
    private int overlayMode = 200;
    private int textEffectId = 200;
    /**
     * Effect id taken from the timeline. updateVideoFrame applies it to the renderer whenever
     * videoEffectId is not applied.
     */
    private int renderTarget;
    /**
     * Transition length passed to the cut observer. Every shown setter restores it to 300.
     */
    private int transitionMs = 300;
    /**
     * Lower bound for the reported position. It is changed only by seekTo and prepare.
     */
    private long seekTarget = 0;

    private boolean renderEnabled = true;
    private TextData sourceInfo;
    private boolean conflicted = false;
    private boolean playbackEnabled = false; // chooses between the effect path and the overlay path
    private VideoSizeResolver sizeResolver;
    private HashMap<String, Object> currentParams;
    private EglRenderer glPipeline;
    private int currentAudioId;
    private AudioSink.PlaybackListener renderListener;
    private Timer progressTimer;
    private GLSurfaceView glView;


    public EffectsPlayer(Timeline movieModel, HashMap<String, Object> initialEffectParams, GLSurfaceView gLView, PlayerListener listener, boolean setLooping) {

        movieInfo = movieModel;
        this.glView = gLView;
        this.currentParams = initialEffectParams;
        this.effectObserver = new EffectObserver(movieInfo, this);
        this.cutObserver = new CutObserver(movieInfo, this);

        filterChain = new ShaderProgram(movieInfo, this, setLooping);

        this.listener = listener;

        try {
            // If the rotation cannot be read, it stays 0.
            readVideoRotation();
        } catch (IllegalArgumentException ignored) {
            ignored.printStackTrace();
        }

        this.sizeResolver = new VideoSizeResolver();
        // new Handler() binds to the Looper of the thread running this constructor, so dispatched
        // events are delivered on that thread.
        eventDispatcher = new MessageDispatcher(new Handler(), listener);

        sizeResolver.resolveSize(movieInfo);
        // Height is passed first and width second.
        glPipeline = new EglRenderer(sizeResolver.getHeight(), sizeResolver.getWidth());

        // A timestamp of -1 on the shared clock marks that no frame time has been recorded yet.
        SharedClock.getInstance().setTimestamp(-1);
    }

    public static long readDurationUs(String path) {
        String duration;
        long ms = -1;

        // Returns microseconds. The metadata duration is in milliseconds, so "2500" becomes
        // 2_500_000. A missing, unreadable or non-numeric duration returns 0.
        try {
            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();

            try {
                metadataRetriever.setDataSource(path);
                duration = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            } finally {
                metadataRetriever.release();
            }
            try {
                ms = Long.parseLong(duration);
            } catch (NumberFormatException e) {
                return 0;
            }
        } catch (Exception e) {
            return 0;
        }
        ms *= 1000;

        return ms;
    }

    public int getWidth() {
        return sizeResolver.getWidth();
    }

    public int getHeight() {
        return sizeResolver.getHeight();
    }

    /**
     * Reports whether the chain is playing, and false if that check hits a null.
     */
    public boolean isReady() {
        try {
            return filterChain.isPlaying();
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * FILTER_ID and FILTER_TYPE must both be present, because unboxing a missing value throws.
     */
    public void applyFilter(HashMap<String, Object> params) {
        int filterId = (Integer) params.get("FILTER_ID");

        switch ((Integer) params.get("FILTER_TYPE")) {
            case 0:
                // Type 0 clears the video effect through setFilterMode(1) and then records
                // FILTER_ID as the audio filter.
                setFilterMode(1);
                setFilterId(params);

                break;

            case 1:
                // Type 1 records FILTER_ID as the video effect. setFilterMode(0) then only
                // re-evaluates effects.
                setEffectType(filterId);
                setFilterMode(0);

                break;
            default:
                break;
        }

        // Every type, including unknown ones, ends with a full re-evaluation at the current
        // position.
        computePosition(true);

    }

    /**
     * Mode 1 clears the video effect. Every mode re-runs updateFrame through
     * computePosition(true).
     */
    public void setFilterMode(int mode) {
        if (mode == 1) {
            setEffectType(0);
        }

        computePosition(true);
    }

    /**
     * Re-evaluates effects at once without touching the audio filter, so the new text shows
     * without waiting for a timer tick.
     */
    public void setVideoSource(int textEffectId, TextData source) {
        this.textEffectId = textEffectId;

        this.sourceInfo = source;

        long pos = getCurrentPosition();

        updateFrame(pos, false);

    }

    public void setTimelineEnabled(boolean enabled) {
        playbackEnabled = enabled;
    }

    /**
     * Must run on the GL thread that owns glTexture. updateTexImage latches the newest frame
     * before the effect and overlay state are applied and the transform is read.
     */
    public void renderFrame() {
        try {

            surfaceTexture.updateTexImage();
            updateVideoFrame();
            applyAdjustments();

            surfaceTexture.getTransformMatrix(textureMatrix);


            // In post-draw mode the renderer gets the texture matrix unchanged and a transformed
            // MVP. Otherwise rotation is folded into the texture matrix.
            if (renderer.isPostDraw()) {

                glPipeline.transform(GlUtil.IDENTITY_MATRIX, outputMatrix);

                glPipeline.transform(outputMatrix, mvpMatrix, true);

                renderer.draw(glTexture, textureMatrix, mvpMatrix);
            } else {

                glPipeline.transform(GlUtil.IDENTITY_MATRIX, outputMatrix);

                glPipeline.applyRotation(textureMatrix, mvpMatrix);

                renderer.draw(glTexture, mvpMatrix, outputMatrix);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    public void initRenderer(int width, int height, int quality) {

        // Needs filterChain's input surface, and must run before prepare(), which calls
        // renderer.start() and hands surfaceTexture on.
        renderer = new AudioSink(renderTarget, filterChain.getPlayer(), quality);
        renderer.setListener(renderListener);

        renderer.setOrientation(Orientation.fromDegrees(rotation));
        glTexture = renderer.getTextureId();
        // Height and width are passed to resize in swapped order.
        renderer.resize(height, width);
        surfaceTexture = new SurfaceTexture(glTexture);

    }

    /**
     * Same as initRenderer, except the viewport is set from the width, height, blur and mask
     * arguments instead of calling resize.
     */
    public void initRendererWithCrop(int width, int height, int is_mask, int is_blur, int quality) {

        renderer = new AudioSink(renderTarget, filterChain.getPlayer(), quality);
        renderer.setListener(renderListener);

        renderer.setOrientation(Orientation.fromDegrees(rotation));
        glTexture = renderer.getTextureId();
        // Width and height keep their order here, unlike the resize call in initRenderer.
        renderer.setViewport(width, height, is_blur, is_mask);
        surfaceTexture = new SurfaceTexture(glTexture);

    }

    public void setGlView(GLSurfaceView glView) {
        this.glView = glView;
    }

    /*prepares the actual filterChain and the renderer for playback*/
    public void prepare() {

        // An empty timeline throws InvalidParameterException before any state changes.
        if (!movieInfo.hasContent()) {
            Log.e(TAG, "DZEffectsPlayer: invalid movie");
            throw new InvalidParameterException("Unsupported movie");
        }

        // Each prepare starts on the overlay path with no seek target.
        playbackEnabled = false;
        seekTarget = 0;
        // Builds filterMap and audioFilterId from currentParams' "default_filter_id", so
        // filterChain.start below receives that map.
        setDefaultFilter(currentParams);

        switchFilterView(currentParams, glView);

        resetAdjustments();
        // The renderer is started before the chain, which receives it together with the
        // SurfaceTexture.
        renderer.start();

        filterChain.start(currentParams, renderer, filterMap, surfaceTexture);

    }

    public boolean seekTo(long position) {

        // If the chain cannot suspend, listeners get a seek message and nothing moves.
        if (!filterChain.beginSuspend()) {
            eventDispatcher.post(eventDispatcher.seekMessage, null, null);
            Log.w(TAG, "seekTo: failed");
            return false;
        }

        // The target is clamped to the movie range. With a duration of 10_000, a request of 12_000
        // becomes 10_000 and -5 becomes 0.
        if (position > movieInfo.getDuration()) {
            position = movieInfo.getDuration();
        }

        if (position < 0) {
            position = 0;
        }

        // Positions reported later never fall below this target until the next seek or prepare.
        seekTarget = position;
        filterChain.seekVideo(seekTarget);

        // While suspended, effects are re-evaluated and the frame prepared at the target before
        // the chain seeks.
        if (filterChain.isSuspended()) {
            updateFrame(position, false);
            filterChain.prepareSeek(position);
        }

        return filterChain.seek(position);
    }

    /**
     * Stops the progress timer before pausing the chain, so no ticks arrive while paused.
     */
    public boolean pausePlayback() {

        cancelTimer();

        return filterChain.pause();
    }

    /**
     * Restarts the timer and re-evaluates effects before the chain resumes.
     */
    public boolean resume() {

        startTimer();
        computePosition(true);

        return filterChain.resume();
    }

    public boolean releasePlayback() {

        cancelTimer();

        return filterChain.release();
    }

    /**
     * The effects path handles the audio filter (only when updateAudio is set), the video effect,
     * text and effect conflicts. The overlay path selects the cut track, starts the cut and checks
     * cut conflicts.
     */
    private void updateFrame(long pos, boolean updateAudio) {

        if (playbackEnabled) {
            if (updateAudio) updateAudioFilter(pos);
            updateVideoEffect(pos);
            updateEffects(pos);
            effectObserver.checkEffectConflicts(pos);
        } else {
            cutObserver.selectTrack(pos, transitionMs);
            updateOverlay(pos);
            cutObserver.checkCutConflict(pos);
        }

    }

    private void updateOverlay(long pos) {
        cutObserver.beginCut(pos, transitionMs);
    }


    public void release() {
        // The timer is cancelled first so frameHandler gets no new ticks while parts are torn
        // down.
        cancelTimer();
        try {
            renderListener = null;

            if (eventDispatcher != null) eventDispatcher.release();

            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }
        } catch (Exception e) {
        }
        // The renderer teardown has its own try, so a failure releasing the dispatcher or texture
        // does not skip it. Errors in both blocks are swallowed.
        try {
            if (renderer != null) {
                renderer.setListener(null);
                renderer.destroy(false);
                renderer.setEnabled(false);
                renderer = null;
            }
        } catch (Exception e) {
        }

        glView = null;
        filterMap = null;
        surfaceTexture = null;
        currentParams = null;
        sourceInfo = null;
    }

    /*
    Switches to the given effect flavour and hands it to the renderer
    */
    public boolean changeEffect(final HashMap<String, Object> params, boolean updateAudio) {

        // Switching to mode 1 and then 0 clears the video effect and re-evaluates effects twice.
        // The timeline offset is then set from FLAVOUR_ID.
        setFilterMode(1);
        setFilterMode(0);
        movieInfo.setOffset((Integer) params.get("FLAVOUR_ID"));

        // The effect observer is reset only for FLAVOUR_ID values other than 400 and 0, and only when
        // updateAudio is set.
        if ((Integer) params.get("FLAVOUR_ID") != 400 && (Integer) params.get("FLAVOUR_ID") != 0) {
            if (updateAudio) effectObserver.reset();
        }

        currentParams = params;

        // applyConfig runs on the GL thread through queueEvent; renderer must exist by the time it
        // runs.
        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.applyConfig(params);
            }
        });
        // The result reflects only the chain. The renderer config is applied later on the GL
        // thread.
        return filterChain.applyVideoParams(params);
    }

    public void updateEffects(long pos) {

        // Uses the chain position rather than pos, so text and transitions follow the chain's own
        // clock.
        long timestamp = filterChain.getPosition();

        effectObserver.startTransitionEffect(timestamp, textEffectId, sourceInfo);

        if (playbackEnabled) {
            // While the timeline is enabled, overlayMode and text follow the timeline at the chain
            // time, replacing values set by setVideoSource.
            overlayMode = movieInfo.getTextEffectAt(timestamp);
            sourceInfo = movieInfo.getItemAt(timestamp);
        }
    }

    /**
     * Clears the video effect and closes the active video effect at pos. updateVideoFrame uses it
     * to end a fallback effect.
     */
    public void updateAudioPosition(long pos) {
        videoEffectId = 0;
        effectObserver.closeActiveVideoEffect(pos);
    }

    /**
     * Resets the audio filter to 100 and closes the subtitle effect at pos. applyAudioFilter uses
     * it to end an owned audio clip.
     */
    public void updateVideoPosition(long pos) {
        audioFilterId = 100;

        effectObserver.closeSubtitleEffect(pos);
    }

    /**
     * The dispatcher's copy serves dispatched events, and the field copy serves frameHandler's
     * position reports.
     */
    public void setListener(PlayerListener listener) {

        eventDispatcher.setListener(listener);

        this.listener = listener;
    }

    public long computePosition(boolean sendUpdate) {

        long timestamp = filterChain.getPosition();

        // Example: with the chain at 1200 and seekTarget 1500, the result is 1500 until the chain
        // passes the target.
        if (timestamp < seekTarget) {
            timestamp = seekTarget;
        }

        // updateFrame runs with audio enabled, so any call with sendUpdate can change the audio
        // filter or pause playback.
        if (sendUpdate) updateFrame(timestamp, true);

        return timestamp;
    }

    /**
     * This and the following callbacks re-post chain events through the dispatcher so the listener
     * gets them on the dispatcher's thread.
     */
    @Override
    public void onBufferingStateChanged(boolean enable) {

        eventDispatcher.post(eventDispatcher.bufferingStateMessage, enable, null);
    }

    @Override
    public void onSyncFrameAvailable() {
        glView.requestRender();
    }

    @Override
    public void onPlayerReleased() {
        // Release and setup messages are delayed by 20 ms and 10 ms.
        eventDispatcher.postDelayed(eventDispatcher.releaseMessage, null, null, 20);
    }

    @Override
    public void onPlayerSetUp() {
        eventDispatcher.postDelayed(eventDispatcher.setupMessage, null, null, 10);

    }

    @Override
    public void onMediaPaused() {

        eventDispatcher.post(eventDispatcher.pauseMessage, null, null);
    }

    @Override
    public void onErrorFromDecoder(String message) {

        eventDispatcher.post(eventDispatcher.errorMessage, message, null);
    }

    @Override
    public void willPlayerLoad(boolean buffering) {
    }

    /**
     * Synchronized with startTimer, so a start and a cancel cannot interleave and leave an
     * untracked timer running.
     */
    private synchronized void cancelTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

    }

    /**
     * Creates at most one timer. It fires at once and then every 33 ms, roughly 30 times a second.
     */
    public synchronized void startTimer() {
        if (progressTimer == null) {
            progressTimer = new Timer();

            // Each tick only posts message 1, so all the work runs on the main thread. Errors
            // while posting are ignored.
            progressTimer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {
                    try {
                        frameHandler.obtainMessage(1).sendToTarget();

                    } catch (Exception e) {
                    }
                }

            }, 0, 33);
        }
    }

    @Override
    public void onEosReached() {
        // Resets to defaults: no video effect, catalog filter 100, text effect 200 with no source,
        // and the default transition.
        setEffectType(0);
        setFilterId(EffectCatalog.getFilterById(100));
        setVideoSource(200, null);
        resetTransition();
        // Effects are evaluated once more at the full duration, following the same two paths as
        // updateFrame with audio.
        long position = movieInfo.getDuration();
        if (playbackEnabled) {
            updateAudioFilter(position);
            updateVideoEffect(position);
            updateEffects(position);
            effectObserver.checkEffectConflicts(position);
        } else {
            cutObserver.selectTrack(position, transitionMs);
            updateOverlay(position);
            cutObserver.checkCutConflict(position);
        }
        // onCutConflict recomputes the position and posts a cut-conflict message before the timer
        // is stopped.
        onCutConflict();
        cancelTimer();
        // The render listener gets start, pause and stop in that order.
        if (renderListener != null) {
            renderListener.onStart();
            renderListener.onPause();
            renderListener.onStop();
        }
        eventDispatcher.post(eventDispatcher.eosMessage, null, null);

    }

    @Override
    public void onMediaSeek() {

        eventDispatcher.post(eventDispatcher.seekMessage, null, null);
    }

    /**
     * Restores the default transition and re-evaluates effects before telling listeners the cut
     * slider is blocked.
     */
    @Override
    public void blockCutSlider() {

        transitionMs = 300;

        computePosition(true);

        eventDispatcher.post(eventDispatcher.blockCutMessage, null, null);
    }

    @Override
    public void onVideoResolutionChanged(int width, int height, int rotation) {
        glPipeline.setViewport(width, height, rotation);
        // setRotation's return value is turned into the Orientation given to the renderer. The
        // renderer must already exist.
        Orientation orientation = Orientation.fromDegrees(glPipeline.setRotation(rotation));
        renderer.setOrientation(orientation, glPipeline.getRotation());
        eventDispatcher.post(eventDispatcher.resolutionChangeMessage, width, height);
    }

    /**
     * State 1 maps to onStart, 0 to onPause and 3 to onStop. Other states only pause.
     */
    @Override
    public void onEffectConflict(int state) {
        // The conflict also halts playback through pausePlayback(), which stops the timer and
        // pauses the chain.
        conflicted = true;

        pausePlayback();

        if (state == 1) {
            if (renderListener != null) {
                renderListener.onStart();
            }
        } else if (state == 0) {
            if (renderListener != null) {
                renderListener.onPause();
            }
        } else if (state == 3) {
            if (renderListener != null) {
                renderListener.onStop();
            }
        }

    }

    private void readVideoRotation() {
        try {

            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
            try {
                // Reads rotation from the segment at time 0. Missing or non-numeric metadata
                // leaves rotation unchanged.
                metadataRetriever.setDataSource(movieInfo.segmentContaining(0).getPath());
                rotation = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            } catch (NumberFormatException | NullPointerException e) {
                e.printStackTrace();
            } finally {
                metadataRetriever.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateAudioFilter(long position) {
        boolean skip = false;

        // The check runs only when the filter is not owned and the effects path is on. The filter
        // is then kept only where the timeline has an open overlay entry or overlay effect 100 at
        // this position.
        if (!GateKeepClass.getInstance(AADazzleApplication.getAppContext())
                .isAudioIAOwned(audioFilterId) && playbackEnabled) {

            // An open entry first closes the running subtitle effect and then applies the filter
            // to the chain.
            boolean hasSource = movieInfo.findOpenOverlayEntry(position) != null;

            boolean hasSubtitle = movieInfo.getOverlayEffectAt(position) == 100;

            if (hasSubtitle || hasSource) {
                if (hasSource) {
                    effectObserver.closeSubtitleEffect(position);
                }
                HashMap<String, Object> audioEffect = EffectCatalog.getFilterById(audioFilterId);
                currentAudioId = audioFilterId;
                filterChain.applyAudioParams(audioEffect);
            } else {
                // Otherwise the filter reverts to 100 and the chain pauses. The timer stops only
                // if the pause succeeded.
                audioFilterId = 100;
                currentAudioId = 100;

                if (filterChain.pause()) {
                    cancelTimer();
                }

                if (renderListener != null) {
                    renderListener.onPause();
                }

                skip = true;

            }

        } else skip = true;

        // Reached when the filter is owned, when the overlay path is on, or after the revert
        // above.
        if (skip) {

            // The subtitle effect is labelled with the secondary label of a random audio color.
            String prevString = EffectCatalog.getSecondaryLabel(AADazzleApplication.getRandomAudioColor());

            effectObserver.startSubtitleEffect(position, audioFilterId, prevString);

            // The timeline's overlay filter at this position is applied only when it differs from
            // the active one, and only on the effects path.
            if (currentAudioId != movieInfo.getOverlayEffectAt(position)) {

                HashMap<String, Object> audioEffect = EffectCatalog
                        .getFilterById(movieInfo.getOverlayEffectAt(position));

                if (playbackEnabled) {

                    applyAudioFilter(audioEffect, movieInfo.getOverlayEffectAt(position));

                    currentAudioId = movieInfo.getOverlayEffectAt(position);

                    filterMap = EffectCatalog.getFilterById(currentAudioId);
                }
            }
        }

    }

    /**
     * Sets the timeline offset from FLAVOUR_ID and clears the video effect and render target.
     */
    private void switchFilterView(HashMap<String, Object> params, GLSurfaceView surfaceView) {

        movieInfo.setOffset((Integer) params.get("FLAVOUR_ID"));

        videoEffectId = 0;

        renderTarget = 0;

        // The theme is looked up from movieInfo.getOffset() when the GL thread runs the task, not
        // when it is queued.
        surfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {

                renderer.applyConfig(EffectCatalog.getThemeById(movieInfo.getOffset()));
            }
        });
    }

    /**
     * "default_filter_id" must be present. The active audio id returns to 100 and filterMap is
     * rebuilt from that id.
     */
    private void setDefaultFilter(HashMap<String, Object> defaultTheme) {
        currentAudioId = 100;
        filterMap = EffectCatalog.getFilterById((Integer) defaultTheme.get("default_filter_id"));
        audioFilterId = (Integer) defaultTheme.get("default_filter_id");

    }

    private void resetAdjustments() {
        textEffectId = 200;
        overlayMode = 200;
    }

    /**
     * Scans GlitchStarUtils.AUDIO_FILTER_IDS in order. Example: with ids [A, B, C], current B and
     * dsc C, both flags end true. With current C and dsc B, the scan stops at B, so hasPrevios
     * stays false.
     */
    private boolean applyAudioFilter(HashMap<String, Object> params, int dsc) {

        boolean forceRefresh = false;
        boolean hasPrevios = false;

        // stops at the new filter; only the entries before it count for the previous one
        for (int code : GlitchStarUtils.AUDIO_FILTER_IDS) {
            if (dsc == code) {
                forceRefresh = true;
                break;
            }
            if (currentAudioId == code) {
                hasPrevios = true;
            }
        }

        // A previous filter found in the list has its audio clip removed before anything new is
        // set.
        if (hasPrevios) {
            filterChain.removeAudioClip();
        }

        if (forceRefresh) {

            try {

                File audioFile = new File((String) params.get("FLAVOUR_AUDIO_PATH"));

                // A missing FLAVOUR_AUDIO_PATH file is logged, and no output file is set.
                if (!audioFile.exists()) {
                    throw new IOException(audioFile.getAbsolutePath() + " not exists");
                }

                long position = computePosition(false);

                // For an owned filter, the clip's span runs from the current position for the
                // clip's length. It is clamped to the duration and cut at an earlier timeline
                // boundary if prevBoundary finds one.
                if (GateKeepClass.getInstance(AADazzleApplication.getAppContext()).isAudioIAOwned(dsc)) {

                    long length = readDurationUs(audioFile.getAbsolutePath());

                    // Example: position 2_000_000, length 3_000_000 and duration 4_000_000 give
                    // end 4_000_000, unless prevBoundary returns a value above -1.
                    long end = length + position;

                    if (end >= movieInfo.getDuration()) {
                        end = movieInfo.getDuration();
                    }

                    long insertion = movieInfo.prevBoundary(position, end);

                    end = insertion > -1 ? insertion : end;

                    updateVideoPosition(end);

                    if (renderListener != null) {
                        renderListener.onPause();
                    }

                    effectObserver.checkEffectConflicts(end);
                }

                filterChain.setOutputFile(audioFile);

                hasAudio = true;

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The renderer is paused whether or not a new audio file was set. The return value is the
        // chain's result.
        if (renderer != null) {
            renderer.pause();
        }

        boolean isApplied = filterChain.applyAudioParams(params);

        return isApplied;

    }

    private void setFilterId(HashMap<String, Object> params) {
        audioFilterId = (Integer) params.get("FILTER_ID");
    }

    public void setEffectType(int effectId) {
        videoEffectId = effectId;
    }

    /**
     * Runs on every rendered frame and mirrors updateAudioFilter for the video effect.
     */
    private void updateVideoFrame() {

        if (renderer != null) {
            boolean success = true;

            // An effect that is not owned is applied only where the timeline has an open fx entry
            // or fx effect 0 at this position. Otherwise the chain pauses and listeners get
            // onStart.
            if (!GateKeepClass.getInstance(AADazzleApplication.getAppContext())
                    .isVideoIAOwned(videoEffectId)) {

                long position = getCurrentPosition();

                boolean hasSource = movieInfo.findOpenFxEntry(position) != null;

                boolean hasOwner = movieInfo.getFxEffectAt(position) == 0;

                // An open fx entry closes the active video effect and resets renderTarget to 0
                // before applying videoEffectId.
                if (hasOwner || hasSource) {

                    if (hasSource) {
                        effectObserver.closeActiveVideoEffect(position);
                        renderTarget = 0;
                    }

                    renderer.changeEffect(videoEffectId);
                    renderer.setAudioMode(videoEffectId);

                } else {

                    if (filterChain.pause()) {
                        cancelTimer();
                    }

                    if (renderListener != null) {
                        renderListener.onStart();
                    }

                    success = false;

                }
            } else {
                success = false;
            }

            // When videoEffectId is not applied, the timeline's renderTarget is applied instead.
            if (!success) {

                boolean processed = renderer.changeEffect(renderTarget);

                renderer.setAudioMode(renderTarget);

                if (processed) {

                    long start = renderer.getTimestamp();

                    // A positive renderer timestamp sets how long the fallback effect lasts. Its
                    // end is clamped to the duration and cut at the next timeline boundary if one
                    // exists.
                    if (start > 0) {

                        long position = computePosition(false);

                        // Example: timestamp 500, position 9_800 and duration 10_000 give end
                        // 10_000, unless nextBoundary returns a value above -1.
                        long end = start + position;

                        if (end >= movieInfo.getDuration()) {
                            end = movieInfo.getDuration();
                        }

                        // The fallback effect is closed at that end, listeners get onStart, and
                        // conflicts are checked there.
                        long insertion = movieInfo.nextBoundary(position, end);

                        end = insertion > -1 ? insertion : end;

                        updateAudioPosition(end);

                        if (renderListener != null) {
                            renderListener.onStart();
                        }

                        effectObserver.checkEffectConflicts(end);

                    }
                }
            }
        }
    }

    /**
     * An effect that is not owned is sent straight to the chain. Effect 50 maps to speed 0, 49 to
     * speed 2, and any other value to speed 1.
     */
    private void updateVideoEffect(long position) {

        if (!GateKeepClass.getInstance(AADazzleApplication.getAppContext())
                .isVideoIAOwned(videoEffectId)) {

            filterChain.setAudioIndex(videoEffectId);

            if (videoEffectId == 50) {
                filterChain.setVideoSpeed(0);
            } else if (videoEffectId == 49) {
                filterChain.setVideoSpeed(2);

            } else {

                filterChain.setVideoSpeed(1);

            }
        } else {

            // An owned effect starts a video effect labelled with a random color's secondary
            // label.
            String prevString = EffectCatalog.getSecondaryLabel(AADazzleApplication.getRandomColor());

            effectObserver.startVideoEffectWithoutOwner(position, videoEffectId, prevString);

            // On the effects path the timeline's fx effect at this position replaces renderTarget
            // only when it changes, with the same speed mapping.
            if (playbackEnabled) {
                int dsc = movieInfo.getFxEffectAt(position);

                if (dsc != renderTarget) {

                    renderTarget = dsc;

                    if (renderTarget == 50) {
                        filterChain.setVideoSpeed(0);
                    } else if (renderTarget == 49) {
                        filterChain.setVideoSpeed(2);
                    } else {
                        filterChain.setVideoSpeed(1);
                    }

                    filterChain.setAudioIndex(renderTarget);
                }
            }
        }

    }

    /**
     * Pushes the overlay mode and text source to the renderer on every frame.
     */
    private void applyAdjustments() {

        if (renderer != null && renderEnabled) {
            renderer.setOverlayMode(overlayMode);
            renderer.setOverlay(sourceInfo);
        }
    }

    /**
     * Restores the default transition, re-evaluates effects and notifies listeners of the cut
     * conflict.
     */
    @Override
    public void onCutConflict() {
        transitionMs = 300;

        computePosition(true);

        eventDispatcher.post(eventDispatcher.cutConflictMessage, null, null);
    }

    /**
     * Only replaces movieInfo. The observers and filter chain keep the Timeline given to the
     * constructor.
     */
    public void setMovie(Timeline movie) {
        this.movieInfo = movie;
    }

    @Override
    public void onPlayerRestart() {

        eventDispatcher.post(eventDispatcher.seekCompleteMessage, null, null);

    }

    @Override
    public void onUpdatePosition(long time) {

    }

    @Override
    public void didPlayerLoad() {

    }

    @Override
    public void didPlayerLoadWithError() {

    }

    @Override
    public void willPlayerPause() {

    }

    @Override
    public void didPlayerPause() {
    }

    /**
     * Reads the clamped position without re-evaluating effects.
     */
    public long getCurrentPosition() {
        return computePosition(false);
    }

    public void resetTransition() {
        transitionMs = 300;
    }

    /**
     * Clears both the video effect and the audio filter, closing each at the chain position.
     */
    public void refreshEffects() {
        long timestamp = filterChain.getPosition();
        updateAudioPosition(timestamp);
        updateVideoPosition(timestamp);
    }

    /**
     * These getters read the renderer directly and need initRenderer to have run.
     */
    public HashMap<String, Object> getFilterParams() {

        return renderer.getFlavourInfo();

    }

    public int getFlavourId() {

        return renderer.getFlavourId();
    }

    public int getVideoEffect() {

        return renderer.getVideoEffect();
    }

    /**
     * Returns 0 before the renderer exists or after release.
     */
    public int getEffectId() {
        if (renderer == null) {
            return 0;
        }
        return renderer.getEffectId();
    }

    /**
     * Holds 100 until a different audio filter has been applied.
     */
    public int getAudioEffectId() {
        return currentAudioId;
    }

}
