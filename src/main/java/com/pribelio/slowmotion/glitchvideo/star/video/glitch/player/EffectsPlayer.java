/*
 * Plays a Timeline through a decoder (PlayerController), a GL renderer (PlaybackController) and
 * two range trackers, EffectObserver for effects and CutObserver for cuts, and keeps their effect,
 * speed and cut state in step with the playback position. A Timer on its own thread sends a
 * message every 33 ms to uiHandler on the main looper, which reads the position, reports it to the
 * listener and checks effect and cut conflicts, while renderFrame does the drawing work. Decoder
 * callbacks arrive through the PlayerListener methods and are forwarded as messages by
 * PlayerMessenger. initRenderer must run before prepare, because prepare uses the renderer and the
 * SurfaceTexture that initRenderer creates. previewMode picks between the effect-updating path and
 * the cut path in updatePosition and onEosReached.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.player;

import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.obnevex.multimedia.EffectObserver;
import com.obnevex.multimedia.timeline.CutSegment;
import com.obnevex.multimedia.timeline.Clip;
import com.obnevex.multimedia.timeline.TextData;
import com.obnevex.multimedia.timeline.TextMarker;
import com.obnevex.multimedia.timeline.Timeline;
import com.obnevex.multimedia.timeline.Track;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.audio.PlaybackController;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.playback.CutObserver;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.Orientation;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DisplayUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.EffectCatalog;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public final class EffectsPlayer implements EffectObserver.EffectConflictListener, PlayerListener, CutObserver.CutConflictListener {
    /**
     * 4x4 matrices reused on every renderFrame call: texMatrix receives the SurfaceTexture
     * transform, tempMatrix the rotation result and transformedMatrix the combined or scaled
     * result.
     */
    private final float[] texMatrix = new float[16];
    private final float[] transformedMatrix = new float[16];
    private final float[] tempMatrix = new float[16];
    private static String TAG = "EffectsPlayer";
    /**
     * currentVideoFx is the video effect id taken from the timeline in preview and reset to 0 by
     * the clear paths; textureId is the renderer's output texture that surfaceTexture is built on.
     */
    private int currentVideoFx, textureId;
    private boolean audioAdded;
    private Object currentFxObject;
    private final PlayerController decoderController;
    private PlayerListener listener;
    /**
     * Catalog entry for the current audio filter, handed to the decoder in prepare and replaced by
     * updateAudioFx when the timeline's filter changes.
     */
    private HashMap<String, Object> filterParams;
    private VideoSizer displayConfig;
    private GLSurfaceView glView;
    private Timeline project;
    private PlaybackController.PlaybackListener instantActionListener;
    private PlaybackController renderer;
    private final EffectObserver audioEngine;
    private final CutObserver timelinePlayer;
    private SurfaceTexture surfaceTexture;
    /**
     * Map from the constructor or the last loadFlavour; prepare reads its FLAVOUR_ID and
     * default_filter_id keys, so it must hold both as integers.
     */
    private HashMap<String, Object> flavourParams;
    /**
     * filterId is the audio filter id and videoFilterId the requested video effect id. 100, 0, 200
     * and 300 are the reset values that the clear, close and reset methods write back, and
     * enableCutSlider alone sets sliderState to 301. rotation is filled from the first segment's
     * metadata by initRetriever.
     */
    private int videoFilterId, overlayEffect = 200, filterId, currentAudioFlavour, rotation, effectLevel = 200, sliderState = 300;
    private final PlayerMessenger eventDispatcher;
    /**
     * Floor applied by getPlaybackPosition so the reported position does not fall behind the last
     * seek target; prepare resets it to 0 and each seekTo replaces it.
     */
    private long lastSeekPosition = 0;
    /**
     * previewMode starts true but the constructor sets it to false; setPreviewMode switches
     * between the effect path and the cut path.
     */
    private boolean overlayEnabled = true, effectConflict = false, previewMode = true;
    private TextData cutInfo;
    /**
     * Created by startTimer and dropped by stopTimer; a cancelled java.util.Timer cannot be
     * rescheduled, so it is set to null and rebuilt on the next start.
     */
    private Timer positionTimer;
    private VideoTransform glRenderer;
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // getPlaybackPosition(true) pushes the position through updatePosition before it is
            // reported. Positions are microseconds, as getVideoDuration builds them from
            // millisecond metadata times 1000, so dividing by 1000 gives milliseconds: 2,500,000
            // is reported as 2500. Ticks past the timeline's duration report nothing and check
            // nothing.
            long position = getPlaybackPosition(true);
            if (getCurrentPosition() <= project.getDuration()) {
                try {
                    listener.onUpdatePosition(position / 1000);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                audioEngine.checkEffectConflicts(position);
                timelinePlayer.checkCutConflict(position);
            }
        }


    };

    /**
     * Builds the observers and the decoder controller around the timeline, reads the first
     * segment's rotation and sizes the transform from VideoSizer. The content check comes after
     * those objects exist, so an empty timeline still throws InvalidParameterException out of the
     * constructor. No renderer exists yet; initRenderer creates it.
     */
    public EffectsPlayer(Timeline movie, HashMap<String, Object> filterMap, GLSurfaceView view, PlayerListener listener) {
        previewMode = false;
        project = movie;
        glView = view;
        flavourParams = filterMap;
        audioEngine = new EffectObserver(project, this);
        timelinePlayer = new CutObserver(project, this);
        decoderController = new PlayerController(project, this);
        this.listener = listener;
        try {
            // A failed metadata read leaves rotation at 0 instead of stopping construction.
            initRetriever();
        } catch (Exception e) {
            e.printStackTrace();
        }
        displayConfig = new VideoSizer();
        eventDispatcher = new PlayerMessenger(new Handler(), listener);
        displayConfig.calculate(project);
        glRenderer = new VideoTransform(displayConfig.getWidth(), displayConfig.getHeight());
        if (!project.hasContent()) {
            throw new InvalidParameterException("Unsupported format");
        }
        // Starts the shared clock at zero for the new timeline.
        PlaybackClock.getInstance().setPositionUs(0);


    }

    public void setVideoEnabled(boolean enabled) {
        decoderController.setVideoEnabled(enabled);
    }

    /**
     * Stores the listener so initRenderer can attach it later, and attaches it now when a renderer
     * already exists.
     */
    public void setRenderListener(PlaybackController.PlaybackListener listener) {
        instantActionListener = listener;
        if (renderer != null) {
            renderer.setListener(this.instantActionListener);
        }
    }

    /**
     * Returns the length in microseconds: the millisecond metadata string is multiplied by 1000,
     * so "4500" becomes 4,500,000. A missing tag makes Long.parseLong throw NumberFormatException,
     * and that, like any failure to open the source, returns 0.
     */
    public static long getVideoDuration(String path) {
        long duration;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            try {
                duration = Long.parseLong(durationText);
            } catch (NumberFormatException e) {
                return 0L;
            }
        } catch (Exception e) {
            return 0L;
        } finally {
            releaseRetriever(retriever);
        }
        return duration * 1000;
    }

    public static long getVideoWidth(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String widthText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String heightText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String rotationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);


            try {
                int rotation = rotationText == null ? 0 : Integer.parseInt(rotationText);
                // A 90, -90 or 270 degree tag means the stored frame is sideways. Width and height
                // are swapped to give the displayed size, so 1920x1080 tagged 90 gives width 1080.
                // An absent rotation tag is treated as 0.
                if (rotation == 90 || rotation == -90 || rotation == 270) {

                    return Long.parseLong(heightText);
                } else {

                    return Long.parseLong(widthText);
                }
            } catch (NumberFormatException e) {
                return 0L;
            }
        } catch (Exception e) {
            return 0L;
        } finally {
            releaseRetriever(retriever);
        }
    }

    /**
     * Mirror of getVideoWidth: a 90, -90 or 270 tag returns the stored width, so 1920x1080 tagged
     * 270 gives height 1920. A rotation tag or size that is not a number returns 0.
     */
    public static long getVideoHeight(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String widthText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String heightText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String rotationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);


            try {
                int rotation = rotationText == null ? 0 : Integer.parseInt(rotationText);
                if (rotation == 90 || rotation == -90 || rotation == 270) {

                    return Long.parseLong(widthText);
                } else {

                    return Long.parseLong(heightText);
                }
            } catch (NumberFormatException e) {
                return 0L;
            }
        } catch (Exception e) {
            return 0L;
        } finally {
            releaseRetriever(retriever);
        }
    }

    /**
     * Errors from release are swallowed, because an exception thrown in a finally block would
     * replace the value the getters are returning.
     */
    private static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception ignored) {
        }
    }

    /**
     * Delegates to MediaValidator with the same arguments.
     */
    public static ArrayList<Integer> checkFileValidity(String path, ArrayList<Integer> types) {
        return MediaValidator.checkFileValidity(path, types);
    }

    public int getFrameHeight() {
        return displayConfig.getHeight();
    }

    public int getFrameWidth() {
        return displayConfig.getWidth();
    }

    /**
     * A NullPointerException from the controller is reported as not playing.
     */
    public boolean isPlaying() {
        try {
            return decoderController.isPlaying();
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isPaused() {
        return decoderController.isPaused();
    }

    /**
     * FILTER_TYPE 0 sets the audio filter id from FILTER_ID after clearing the video effect; type
     * 1 sets the video effect id and resets the audio filter to catalog entry 100. Other types
     * change nothing but still sync. Both keys must be present as integers, since unboxing a
     * missing value throws NullPointerException. The final sync sends the new ids through
     * updatePosition at once instead of waiting for the next timer tick.
     */
    public void applyFilterMap(HashMap<String, Object> values) {
        int value = (int) values.get("FILTER_ID");
        int effectType = (int) values.get("FILTER_TYPE");
        switch (effectType) {
            case 0:
                clearEffect(1);
                setFilterId(values);
                break;
            case 1:
                setVideoFx(value);
                clearEffect(0);
                break;
            default:
                break;
        }
        getPlaybackPosition(true);
    }

    /**
     * Type 1 clears the video effect id to 0; any other value resets the audio filter id to the
     * FILTER_ID of catalog entry 100. Each call also syncs the position, so applyFilterMap syncs
     * twice.
     */
    public void clearEffect(int effectType) {
        if (effectType == 1) {
            setVideoFx(0);
        } else {
            setFilterId(EffectCatalog.getFilterById(100));
        }
        getPlaybackPosition(true);
    }

    /**
     * Stores the text effect and its segment and updates at the current position with play false,
     * so the audio filter step in updatePosition is skipped.
     */
    public void setTextEffect(int textEffectId, TextData textSegment) {
        effectLevel = textEffectId;
        cutInfo = textSegment;
        updatePosition(getCurrentPosition(), false);
    }

    public void setPreviewMode(boolean preview) {
        previewMode = preview;
    }

    /**
     * While the decoder is not playing the image is latched on every call, so a seek shows its
     * frame; during playback it is latched only when the renderer reports a frame ready. Effect
     * and overlay state are refreshed after latching and before drawing, so the drawn frame uses
     * them.
     */
    public void renderFrame() {
        try {

            if (!decoderController.isPlaying() || renderer.hasFrameReady()) {
                surfaceTexture.updateTexImage();
            }
            updateVideoFx();
            applyRendererState();
            surfaceTexture.getTransformMatrix(texMatrix);
            // A prepared renderer gets the raw texture matrix plus a scaled rotation; otherwise
            // the texture matrix is combined with the transform and the plain rotation goes
            // second.
            if (renderer.isPrepared()) {
                glRenderer.rotate(GlUtil.IDENTITY_MATRIX, tempMatrix);
                glRenderer.transformScaled(tempMatrix, transformedMatrix, true);
                renderer.drawFrameWithMatrix(textureId, texMatrix, transformedMatrix);
            } else {
                glRenderer.rotate(GlUtil.IDENTITY_MATRIX, tempMatrix);
                glRenderer.transform(texMatrix, transformedMatrix);
                renderer.drawFrameWithMatrix(textureId, transformedMatrix, tempMatrix);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parameters arrive as height then width and are passed on as width then height. The renderer
     * takes the rotation read in the constructor, and the SurfaceTexture is built on the
     * renderer's output texture, which is the texture renderFrame draws. The listener stored by
     * setRenderListener is attached here.
     */
    public void initRenderer(int height, int width, int filterId) {
        renderer = new PlaybackController(currentVideoFx, decoderController.getStateHolder(), filterId);
        renderer.setListener(instantActionListener);
        renderer.setOrientation(Orientation.fromDegrees(rotation));
        textureId = renderer.getOutputTexture();
        renderer.setOutputSizeAndRefresh(width, height);
        renderer.setSize(displayConfig.getWidth(), displayConfig.getHeight());
        surfaceTexture = new SurfaceTexture(textureId);
    }

    public void setGlView(GLSurfaceView glView) {
        this.glView = glView;
    }

    /**
     * Needs initRenderer first, since startFilter and setupPlayer use renderer and surfaceTexture.
     * applyDefaultFilter must come before setupPlayer because it fills filterParams, which
     * setupPlayer receives. The theme change is queued on the GL thread by applyFlavourGl and runs
     * later.
     */
    public void prepare() {
        if (!project.hasContent()) {
            Log.e(TAG, "DZEffectsPlayer: invalid movie");
            throw new InvalidParameterException("Unsupported movie");
        }
        previewMode = false;
        lastSeekPosition = 0;
        applyDefaultFilter(flavourParams);
        applyFlavourGl(flavourParams, glView);
        resetSeekValues();
        renderer.startFilter();
        decoderController.setupPlayer(flavourParams, renderer, filterParams, surfaceTexture);
    }

    /**
     * A false result from decoderController.resume aborts the seek and posts the seek message. The
     * target is clamped to the timeline: with a 10,000,000 duration, 12,000,000 becomes 10,000,000
     * and -5 becomes 0. The clamped value also becomes the floor for getPlaybackPosition.
     */
    public boolean seekTo(long positionUs) {
        if (!decoderController.resume()) {
            eventDispatcher.postMessage(eventDispatcher.seekMessage, null, null);
            Log.w(TAG, "seekTo: failed");
            return false;
        }
        if (positionUs > project.getDuration()) {
            positionUs = project.getDuration();
        }
        if (positionUs < 0x0) {
            positionUs = 0x0;
        }

        lastSeekPosition = positionUs;
        decoderController.setPosition(lastSeekPosition);
        // While paused, effect and cut state are updated for the target here and the paused
        // decoder is moved before the general seek runs.
        if (decoderController.isPaused()) {
            updatePosition(positionUs, false);
            decoderController.seekWhilePaused(positionUs);
        }
        return decoderController.seek(positionUs);
    }

    public void setMixFactor(int mixFactor) {
        decoderController.setMixFactor(mixFactor);
    }

    public boolean pause() {
        // The timer stops first so no further tick syncs state after the decoder pauses.
        stopTimer();
        return decoderController.pause();
    }

    /**
     * Unpauses the renderer, restarts the ticks and syncs state before starting playback. Any
     * exception, such as a null renderer before initRenderer, gives false.
     */
    public boolean resume() {
        try {
            renderer.setPaused(false);
            startTimer();
            getPlaybackPosition(true);
            return decoderController.startPlayback();
        } catch (Exception ignored) {
            return false;
        }
    }

    public boolean stop() {
        stopTimer();
        return decoderController.release();
    }

    /**
     * Preview mode refreshes the audio filter (only when play is true), the video speed and
     * effect, the text overlay and the effect conflicts; otherwise only the cut tracker is driven,
     * with sliderState.
     */
    private void updatePosition(long pos, boolean play) {
        if (previewMode) {
            if (play) {
                updateAudioFx(pos);
            }
            updateVideoFxState(pos);
            updateSeekPosition(pos);
            audioEngine.checkEffectConflicts(pos);
        } else {
            timelinePlayer.selectTrack(pos, sliderState);
            updateAudioPosition(pos);
            timelinePlayer.checkCutConflict(pos);


        }
    }

    private void updateAudioPosition(long position) {
        // Passes the position and the current sliderState to CutObserver.beginCut.
        timelinePlayer.beginCut(position, sliderState);
    }

    /**
     * The two try blocks are separate so the renderer is still released if releasing the
     * dispatcher or the texture throws.
     */
    public void release() {
        try {
            instantActionListener = null;
            if (eventDispatcher != null) {
                eventDispatcher.release();
            }
            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }
        } catch (Exception ignored) {
        }
        try {
            if (renderer != null) {
                renderer.setListener(null);
                renderer.releaseFilter();
                renderer.release(false);
                renderer = null;
            }
        } catch (Exception ignored) {
        }
        glView = null;
        filterParams = null;
        surfaceTexture = null;
        flavourParams = null;
        cutInfo = null;


    }

    /**
     * Clears both effects, sets the timeline offset from FLAVOUR_ID and, when asked, closes
     * effects using the SUPPORTED_VIDEO_FX and SUPPORTED_AUDIO_FX arrays. The renderer change is
     * queued on the GL thread; Oreo and later wait 16 ms and then also request a render, older
     * versions only queue it. Returns the decoder's applySettings result, or false if anything
     * before it throws, such as a missing FLAVOUR_ID.
     */
    public boolean loadFlavour(HashMap<String, Object> map, boolean removeConflictingEffects) {
        try {
            clearEffect(1);
            clearEffect(0);
            project.setOffset((int) map.get("FLAVOUR_ID"));
            if (removeConflictingEffects) {
                try {
                    int supportedVideoFx[] = (int[]) map.get("SUPPORTED_VIDEO_FX");
                    int supportedAudioFx[] = (int[]) map.get("SUPPORTED_AUDIO_FX");
                    // A NullPointerException here is logged and the flavour still loads.
                    audioEngine.closeEffectsInRange(supportedVideoFx, supportedAudioFx);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            flavourParams = map;
            if (DisplayUtils.isOreoOrLater()) {
                glView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            glView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Resets the shared clock to 0 before the renderer takes
                                        // the new flavour.
                                        notifyTimeUpdate(0);
                                        renderer.setFlavour(map);
                                        glView.requestRender();
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                        } catch (Exception ignored) {
                        }
                    }
                }, 16L);
            } else {
                glView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            notifyTimeUpdate(0);
                            renderer.setFlavour(map);
                        } catch (Exception ignored) {
                        }
                    }
                });
            }

            return decoderController.applySettings(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setRendererPaused(boolean paused) {
        renderer.setPaused(paused);
    }

    /**
     * Restores default ids and clears the text overlay, then runs the preview-path steps directly,
     * without the previewMode check in updatePosition, at the decoder's raw position, which is not
     * floored by lastSeekPosition.
     */
    public void reset() {
        long time = decoderController.getPosition();
        currentVideoFx = 0;
        currentAudioFlavour = 100;
        currentFxObject = null;
        overlayEffect = 200;
        cutInfo = null;
        renderer.reset();
        updateAudioFx(time);
        updateVideoFxState(time);
        updateSeekPosition(time);
        audioEngine.checkEffectConflicts(time);
    }

    public void setInverted(boolean inverted) {
        renderer.setInverted(inverted);

    }

    /**
     * Controls whether applyRendererState pushes the overlay mode and text to the renderer.
     */
    public void setOverlayEnabled(boolean enabled) {
        overlayEnabled = enabled;
    }

    public ArrayList<TextData> getTextData() {
        return project.getAllItems();
    }

    public ArrayList<Track> getTextTracks() {
        return project.getAllEntries();
    }

    /**
     * Rebuilds the text tracks: each track must be a TextMarker, gets the TextData at the same
     * index and joins the text track of the clip that segmentAt returns for its start. A shorter
     * list or a wrong type throws inside the loop; the exception is logged, and the tracks already
     * cleared and those already added stay as they are.
     */
    public void applyTrackEdits(ArrayList<Track> videoTracks, ArrayList<TextData> audioTracks) {
        try {
            project.clearTextTracks();
            int index = 0x0;
            for (Track entry : videoTracks) {
                long startTime = entry.getClipStart();
                Clip clip = project.segmentAt(startTime);
                TextMarker videoEntry1 = (TextMarker) (entry);
                videoEntry1.setText(audioTracks.get(index));
                clip.getTextTrack().appendTrack(entry);
                index++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces all cuts; each segment is added to the clip that segmentAt returns for its start.
     * Unlike applyTrackEdits, an exception here propagates to the caller.
     */
    public void updateCutTracks(ArrayList<CutSegment> cutSegments) {
        project.clearCuts();
        for (CutSegment entry : cutSegments) {
            long pos = entry.getStart();
            project.segmentAt(pos).addCut(entry);
            Log.e(TAG, "updateCutTrack: invalid cutSegment handle this");
        }
    }

    public void updateSeekPosition(long cutPos) {
        // The argument is not used; the decoder position is read instead. In preview mode, overlayEffect
        // and cutInfo are refreshed here and pushed to the renderer each frame by
        // applyRendererState.
        long position = decoderController.getPosition();
        // The text effect id and segment set by setTextEffect go to the observer before the
        // preview refresh below replaces cutInfo.
        audioEngine.startTransitionEffect(position, effectLevel, cutInfo);
        if (previewMode) {
            overlayEffect = project.getTextEffectAt(position);
            cutInfo = project.getItemAt(position);
        }
    }

    public void closeSubtitleEffect(long audioStartPos) {
        audioEngine.closeSubtitleEffect(audioStartPos);
    }

    /**
     * Resets the requested video effect to 0 before closing; exceptions, such as a null renderer,
     * are ignored.
     */
    public void closeVideoEffect(long position) {
        try {
            videoFilterId = 0;
            audioEngine.closeVideoEffect(position, renderer.captureState());
        } catch (Exception ignored) {
        }
    }

    /**
     * Resets the audio filter id to 100 and closes through closeSubtitleEffect at the given
     * position.
     */
    public void closeAudioEffect(long position) {
        filterId = 100;
        audioEngine.closeSubtitleEffect(position);
    }

    public void closeTextEffect(long position, TextData entry) {
        try {
            effectLevel = 200;
            audioEngine.closeTransitionEffect(position, entry);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closeOpenCut(long cutPos) {
        // Closes the open cut at the decoder's current position and returns sliderState to 300.
        long pos = decoderController.getPosition();
        sliderState = 300;
        timelinePlayer.closeOpenCut(pos);
    }

    /**
     * Both must be set: the dispatcher posts decoder events to its listener, while uiHandler calls
     * the direct field for position updates.
     */
    public void setPlayerListener(PlayerListener listener) {
        eventDispatcher.setListener(listener);
        this.listener = listener;
    }

    /**
     * Returns the decoder position, but never less than the last seek target: after seeking to
     * 5,000,000, a decoder still reporting 4,960,000 gives 5,000,000. With sync true the value is
     * also pushed through updatePosition with play true.
     */
    public long getPlaybackPosition(boolean sync) {
        long pos = decoderController.getPosition();
        if (pos < lastSeekPosition) pos = lastSeekPosition;
        if (sync) {
            updatePosition(pos, true);
        }
        return pos;
    }

    @Override
    public void onPlayerSetUp() {
        // The setup message is posted 10 ms later instead of at once.
        eventDispatcher.postMessageDelayed(eventDispatcher.setupMessage, null, null, 10L);
    }

    private void stopTimer() {
        if (positionTimer != null) {
            positionTimer.cancel();
            positionTimer = null;
        }
    }

    /**
     * Does nothing if a timer is already running, so repeated resume calls add no second timer.
     * The task runs on the Timer thread with no delay and a 33 ms period and only posts message 1,
     * so handleMessage does the work on the main thread.
     */
    public void startTimer() {
        if (positionTimer == null) {
            positionTimer = new Timer();
            positionTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    try {
                        uiHandler.obtainMessage(1).sendToTarget();
                    } catch (Exception ignored) {
                    }
                }
            }, 0, 0x21);
        }
    }

    @Override
    public void onBufferingStateChanged(boolean enable) {
        eventDispatcher.postMessage(eventDispatcher.bufferingMessage, enable, null);
    }

    @Override
    public void onSyncFrameAvailable() {
        // Publishes the position to the shared clock, then asks glView for a render.
        notifyTimeUpdate(getCurrentPosition());
        glView.requestRender();
    }

    private void notifyTimeUpdate(long pos) {
        try {
            PlaybackClock.getInstance().setPositionUs(pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlayerReleased() {
        // The release message is posted 20 ms later.
        eventDispatcher.postMessageDelayed(eventDispatcher.releaseMessage, null, null, 20L);
    }

    @Override
    public void didPlayerLoad() {

    }

    @Override
    public void onMediaPaused() {
        eventDispatcher.postMessage(eventDispatcher.pauseMessage, null, null);
    }

    @Override
    public void onErrorFromDecoder(String message) {
        eventDispatcher.postMessage(eventDispatcher.errorMessage, message, null);
    }

    /**
     * Resets the video effect, audio filter, text effect and cut slider, pauses the renderer and
     * resets the clock to 0. It then runs the same branch as updatePosition at the full duration,
     * with the audio step included in preview mode, so state matches the end of the timeline.
     * onCutConflict syncs again and posts its message before the timer stops and the three end
     * callbacks and the end message go out.
     */
    @Override
    public void onEosReached() {
        setVideoFx(0);
        setFilterId(EffectCatalog.getFilterById(100));
        setTextEffect(200, null);
        disableCutSlider();

        renderer.setPaused(true);
        notifyTimeUpdate(0);
        long duration = project.getDuration();
        if (previewMode) {
            updateAudioFx(duration);
            updateVideoFxState(duration);
            updateSeekPosition(duration);
            audioEngine.checkEffectConflicts(duration);
        } else {
            timelinePlayer.selectTrack(duration, sliderState);
            updateAudioPosition(duration);
            timelinePlayer.checkCutConflict(duration);


        }
        onCutConflict();
        stopTimer();
        if (instantActionListener != null) {
            instantActionListener.onEndOfVideoInstantAction();
            instantActionListener.onEndOfAudioInstantAction();
            instantActionListener.onEndOfTextInstantAction();
        }
        eventDispatcher.postMessage(eventDispatcher.eosMessage, null, null);

    }

    @Override
    public void didPlayerLoadWithError() {

    }

    @Override
    public void onMediaSeek() {
        eventDispatcher.postMessage(eventDispatcher.seekMessage, null, null);
    }

    @Override
    public void onVideoResolutionChanged(int width, int height, int rotation) {
        // The transform is reconfigured first; its adjusted rotation is written to the local
        // parameter, not to the field, and goes with the transform's own rotation to the renderer
        // before listeners hear of the new size.
        glRenderer.configure(width, height, rotation);
        rotation = glRenderer.applyRotation(rotation);
        renderer.setOrientation(Orientation.fromDegrees(rotation), glRenderer.getRotation());
        eventDispatcher.postMessage(eventDispatcher.resolutionMessage, width, height);
    }

    @Override
    public void willPlayerLoad(boolean load) {

    }

    @Override
    public void onEffectConflict(int type) {
        effectConflict = true;
        // pause() stops the position timer and calls decoderController.pause() before the matching
        // end callback. Type 1 is video, 0 audio, 3 text; other types only pause.
        pause();
        if (type == 1) {
            if (instantActionListener != null) {
                instantActionListener.onEndOfVideoInstantAction();
            }
        } else if (type == 0) {
            if (instantActionListener != null) {
                instantActionListener.onEndOfAudioInstantAction();
            }
        } else if (type == 3) {
            if (instantActionListener != null) {
                instantActionListener.onEndOfTextInstantAction();
            }
        }
    }

    @Override
    public void onUpdatePosition(long position) {

    }

    @Override
    public void onPlayerRestart() {
        eventDispatcher.postMessage(eventDispatcher.restartMessage, null, null);
    }

    @Override
    public void willPlayerPause() {

    }

    @Override
    public void didPlayerPause() {

    }

    public long getCurrentPosition() {
        return getPlaybackPosition(false);
    }

    /**
     * Sets sliderState to 301 and syncs at once, so the cut tracker sees the new state before the
     * next tick.
     */
    public void enableCutSlider() {
        sliderState = 301;
        getPlaybackPosition(true);
    }

    public void disableCutSlider() {
        sliderState = 300;
    }

    public void closeOpenEffects() {
        // Both effects close at the same decoder position, read once.
        long position = decoderController.getPosition();
        closeVideoEffect(position);
        closeAudioEffect(position);
    }

    public ArrayList<CutSegment> getCutSegments() {
        return project.getAllRanges();
    }

    public boolean hasCutChanges(ArrayList<CutSegment> cutSegments) {
        boolean status = project.hasChanges(cutSegments);
        return status;
    }


    /**
     * Reads rotation from the segment at position 0. A missing tag makes parseInt throw
     * NumberFormatException, which is caught, so rotation keeps its previous value, 0 on a new
     * player. The retriever is released in both cases.
     */
    private void initRetriever() {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(project.segmentContaining(0).getPath());
                rotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            } catch (NumberFormatException | NullPointerException e) {
                e.printStackTrace();
            } finally {
                retriever.release();
            }
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * This and blockCutSlider both reset sliderState to 300 and sync the position before posting;
     * only the posted message differs.
     */
    @Override
    public void onCutConflict() {
        sliderState = 300;
        getPlaybackPosition(true);
        eventDispatcher.postMessage(eventDispatcher.cutConflictMessage, null, null);
    }

    @Override
    public void blockCutSlider() {
        sliderState = 300;
        getPlaybackPosition(true);
        eventDispatcher.postMessage(eventDispatcher.blockCutMessage, null, null);
    }

    /**
     * Replaces only this field; nothing is passed to the observers or the decoder controller built
     * in the constructor.
     */
    public void setProject(Timeline project) {
        this.project = project;
    }

    /**
     * If the GateKeepClass check fails in preview mode and the timeline has filter 100 or an open
     * overlay entry here, any open entry is closed, the current filter's catalog settings go back
     * to the decoder and nothing more happens. If the check fails and neither holds, the filter
     * resets to 100, the decoder pauses and the end-of-audio callback fires. In that case, and
     * whenever the check passes or preview is off, a subtitle effect starts with the current
     * filter and the timeline's filter may be applied below.
     */
    private void updateAudioFx(long position) {
        boolean availablePremium = GateKeepClass.getInstance(AADazzleApplication.getAppContext()).isAudioIAOwned(filterId);
        boolean proceed = true;
        if (!availablePremium && previewMode) {
            boolean hasEntry = project.findOpenOverlayEntry(position) != null;
            if (project.getOverlayEffectAt(position) == 100 || hasEntry) {
                if (hasEntry) {
                    audioEngine.closeSubtitleEffect(position);
                }
                //restore flavour
                HashMap<String, Object> map = EffectCatalog.getFilterById(filterId);
                currentAudioFlavour = filterId;
                decoderController.updateSettings(map);
            } else {
                filterId = 100;
                currentAudioFlavour = 100;
                if (decoderController.pause()) {
                    stopTimer();
                }
                if (instantActionListener != null) {
                    instantActionListener.onEndOfAudioInstantAction();
                }
                proceed = false;
            }
        } else {
            proceed = false;
        }

        if (!proceed) {
            int randomColorKey = AADazzleApplication.getRandomAudioColor();
            String textColor = EffectCatalog.getSecondaryLabel(randomColorKey);
            audioEngine.startSubtitleEffect(position, filterId, textColor);
            // Comparing with currentAudioFlavour means the flavour is applied only when the
            // timeline's value at this position differs from the one last applied, not on every
            // tick.
            if (currentAudioFlavour != project.getOverlayEffectAt(position)) {
                HashMap<String, Object> map = EffectCatalog.getFilterById(project.getOverlayEffectAt(position));
                if (previewMode) {
                    applyAudioFlavour(map, project.getOverlayEffectAt(position));
                    currentAudioFlavour = project.getOverlayEffectAt(position);
                    filterParams = EffectCatalog.getFilterById(currentAudioFlavour);
                }
            }
        }
    }

    /**
     * Sets the offset from FLAVOUR_ID and clears the video effect now; the renderer theme is set
     * later on the GL thread, from project.getOffset() as it stands when the task runs.
     */
    private void applyFlavourGl(HashMap<String, Object> flavourKey, GLSurfaceView view) {
        project.setOffset((int) flavourKey.get("FLAVOUR_ID"));
        videoFilterId = 0;
        currentVideoFx = 0;
        currentFxObject = null;
        view.queueEvent(new Runnable() {
            @Override
            public void run() {
                try {
                    renderer.setFlavour(EffectCatalog.getThemeById(project.getOffset()));
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * The default_filter_id value must be an Integer; it becomes both the audio filter id and
     * filterParams, and currentAudioFlavour goes back to 100.
     */
    private void applyDefaultFilter(HashMap<String, Object> flavourKey) {
        currentAudioFlavour = 100;
        filterParams = EffectCatalog.getFilterById((Integer) flavourKey.get("default_filter_id"));
        filterId = (int) flavourKey.get("default_filter_id");
    }

    private void resetSeekValues() {
        effectLevel = 200;
        overlayEffect = 200;
    }

    /**
     * The filterId parameter hides the field of the same name here. containsFlavor is set when
     * filterId appears in the list; when the current flavour appears earlier, the decoder's added
     * clip is removed first. A listed flavour loads the file at FLAVOUR_AUDIO_PATH, and a missing
     * file is logged with no clip added. The renderer filter stops and the decoder's
     * updateSettings result is returned in every case.
     */
    private boolean applyAudioFlavour(HashMap<String, Object> filters, int filterId) {
        boolean containsFlavor = false;
        boolean addMode = false;
        int premiumAudioFilterId[] = GlitchStarUtils.emptyIntArray;
        // the current flavour only counts if it comes before the requested one in the list
        for (int entry : premiumAudioFilterId) {
            if (filterId == entry) {
                containsFlavor = true;
                break;
            }
            if (currentAudioFlavour == entry) {
                addMode = true;
            }
        }
        if (addMode) {
            decoderController.removeAudioClip();
        }
        if (containsFlavor) {
            try {
                File audioClip = new File((String) filters.get("FLAVOUR_AUDIO_PATH"));
                if (audioClip.exists()) {
                    long seekValue = getPlaybackPosition(false);
                    // With the check passing, the audio effect is closed ahead at the clip's end
                    // or the next boundary. At 2,000,000 with a 3,000,000 clip in a 4,000,000
                    // timeline, the end clamps to 4,000,000, and if nextBoundary returns -1 that
                    // end is used. A clip whose duration cannot be read counts as 0 long, so the
                    // end equals the current position.
                    boolean availablePremium = GateKeepClass.getInstance(AADazzleApplication.getAppContext()).isAudioIAOwned(filterId);
                    if (availablePremium) {
                        long segmentDuration = getVideoDuration(audioClip.getAbsolutePath());
                        long segmentEnd = seekValue + segmentDuration;
                        if (segmentEnd >= project.getDuration()) segmentEnd = project.getDuration();
                        long nextCutPosition = project.nextBoundary(seekValue, segmentEnd);
                        if (nextCutPosition <= -1) {
                            nextCutPosition = segmentEnd;
                        }
                        // closeAudioEffect also resets the field filterId to 100.
                        closeAudioEffect(nextCutPosition);
                        if (instantActionListener != null) {
                            instantActionListener.onEndOfAudioInstantAction();
                        }
                        audioEngine.checkEffectConflicts(nextCutPosition);
                    }
                    decoderController.addAudioClip(audioClip);
                    audioAdded = true;
                } else {
                    throw new IOException(audioClip.getAbsolutePath() + " not exists");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (renderer != null) {
            renderer.stopFilter();
        }
        return decoderController.updateSettings(filters);
    }

    /**
     * FILTER_ID must be present as an Integer, since unboxing null throws NullPointerException.
     */
    private void setFilterId(HashMap<String, Object> filterMap) {
        filterId = (Integer) filterMap.get("FILTER_ID");
    }

    public void setVideoFx(int fxId) {
        // Only stores the id; updateVideoFx and updateVideoFxState read it on later frames and
        // syncs.
        videoFilterId = fxId;
    }

    /**
     * Called from renderFrame and shaped like updateAudioFx for video. If the GateKeepClass check
     * fails and the timeline has effect 0 or an open entry here, any open entry is closed and the
     * requested effect goes to the renderer. If it fails otherwise, the decoder pauses and the
     * end-of-video callback fires. In that case and when the check passes, currentVideoFx is sent
     * instead and, if the renderer accepts it, closed ahead at its end.
     */
    private void updateVideoFx() {
        if (renderer != null) {
            boolean proceed = true;
            boolean allowPremiumEffect = GateKeepClass.getInstance(AADazzleApplication.getAppContext()).isVideoIAOwned(videoFilterId);
            if (!allowPremiumEffect) {
                long position = this.getCurrentPosition();
                boolean hasEntry = project.findOpenFxEntry(position) != null;
                if (project.getFxEffectAt(position) == 0 || hasEntry) {
                    if (hasEntry) {
                        audioEngine.closeVideoEffect(position, renderer.captureState());
                        currentVideoFx = 0;
                        currentFxObject = null;
                    }
                    renderer.sendTrackData(videoFilterId, project.getFxDataHolderAt(position));
                    renderer.setSpeedEffect(videoFilterId);
                } else {
                    if (decoderController.pause()) {
                        stopTimer();
                    }
                    if (instantActionListener != null) {
                        instantActionListener.onEndOfVideoInstantAction();
                    }
                    proceed = false;
                }
            } else {
                proceed = false;
            }

            if (!proceed) {
                boolean applyVideoFx = false;
                try {
                    applyVideoFx = renderer.sendTrackData(this.currentVideoFx, project.getFxDataHolderAt(getCurrentPosition()));
                    renderer.setSpeedEffect(this.currentVideoFx);
                } catch (Exception ignored) {
                }
                if (!applyVideoFx) {
                    return;
                }
                // A positive effect duration closes the effect ahead. At 1,000,000 with a 500,000
                // effect in a 1,200,000 timeline, the end clamps to 1,200,000; when prevBoundary
                // returns -1 or less, that end is the close position.
                long framesResult = renderer.getEffectDuration();
                if (framesResult > 0) {
                    long seekValue = getPlaybackPosition(false);
                    long segmentEnd = seekValue + framesResult;
                    if (segmentEnd >= project.getDuration()) segmentEnd = project.getDuration();
                    long prevCutPosition = project.prevBoundary(seekValue, segmentEnd);
                    if (prevCutPosition <= -1) {
                        prevCutPosition = segmentEnd;
                    }
                    this.closeVideoEffect(prevCutPosition);
                    if (instantActionListener != null) {
                        instantActionListener.onEndOfVideoInstantAction();
                    }
                    audioEngine.checkEffectConflicts(prevCutPosition);
                }
            }
        }
    }

    /**
     * Syncs effect and cut state with the current position outside the timer ticks.
     */
    public void notifyPositionChange() {
        getPlaybackPosition(true);
    }

    /**
     * If the GateKeepClass check fails, the requested video id sets the decoder's speed effect and
     * speed directly. Otherwise a video effect starts at the position and, in preview, the
     * timeline's effect there replaces currentVideoFx, with speed set only when that value
     * changes. Any exception is swallowed, so a null renderer in that branch leaves the state as
     * it was.
     */
    private void updateVideoFxState(long position) {
        try {
            if (!(GateKeepClass.getInstance(AADazzleApplication.getAppContext()).isVideoIAOwned(videoFilterId))) {
                decoderController.setSpeedEffect(videoFilterId);
                // The id to speed mode mapping is 50 to 0, 49 to 2, anything else to 1. The same
                // mapping appears below; change both together.
                if (videoFilterId == 50) {
                    decoderController.setSpeed(0);
                } else if (videoFilterId == 49) {
                    decoderController.setSpeed(2);
                } else {
                    decoderController.setSpeed(1);
                }
            } else {
                int randomColorKey = AADazzleApplication.getRandomColor();
                String textColor = EffectCatalog.getSecondaryLabel(randomColorKey);
                audioEngine.startVideoEffect(position, videoFilterId, textColor, renderer.captureState());
                if (previewMode) {
                    int videoFlavour = project.getFxEffectAt(position);
                    if (videoFlavour != currentVideoFx) {
                        currentVideoFx = videoFlavour;
                        currentFxObject = project.getFxDataAt(position);

                        if (currentVideoFx == 50) {
                            decoderController.setSpeed(0);
                        } else if (currentVideoFx == 49) {
                            decoderController.setSpeed(2);
                        } else {
                            decoderController.setSpeed(1);
                        }
                        decoderController.setSpeedEffect(currentVideoFx);
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * When overlays are disabled, the renderer keeps whatever mode and text it last received.
     */
    private void applyRendererState() {
        if (renderer != null && overlayEnabled) {
            renderer.setMode(overlayEffect);
            renderer.setTextData(cutInfo);
        }
    }

}
