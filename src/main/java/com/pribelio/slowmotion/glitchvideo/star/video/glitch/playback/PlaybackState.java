package com.pribelio.slowmotion.glitchvideo.star.video.glitch.playback;

import android.opengl.GLSurfaceView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.PlayerListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base state. Editing calls go straight to the host's timeline or cut controller. Transport calls
 * (onSeek, resume, pause, stop, onRestart, onInitialize) do nothing here, so a state acts only on
 * the calls it overrides.
 */
public class PlaybackState implements PlayerListener, ClipController {
    static final String TAG = "PlaybackState";
    PlaybackController controller;

    /**
     * Static, so it is shared by all state instances and survives transitions. PausedState.onSeek
     * stores its argument divided by 1000 (2,500,000 becomes 2500). PlayingState.onSeek stores it
     * undivided, and PlayingState's handler reports it as stored.
     */
    static long position;

    public PlaybackState(PlaybackController controller) {
        this.controller = controller;
    }


    // called on the current state before it is replaced by the given state
    public void onEnter(PlaybackState next) {

    }

    // called on the new state with the state it replaced
    public void onLeave(PlaybackState previous) {

    }

    public void onSeek(long position) {

    }

    /**
     * Closes the video effect at the position, without a state change.
     */
    public void seekTo(long position) {
        controller.cutObserver.getTimeline().closeVideoEffect(position);
    }

    /**
     * Closes the audio effect at the position; the state does not change.
     */
    public void setPosition(long position) {
        controller.cutObserver.getTimeline().closeAudioEffect(position);
    }

    public void insertClip(long position, com.obnevex.multimedia.timeline.TextData cutData) {
        controller.cutObserver.getTimeline().setSegment(position, cutData);
    }

    public void openCut(long position) {
        controller.cutObserver.getTimeline().syncCutPosition(position);
    }

    public ArrayList<com.obnevex.multimedia.timeline.CutSegment> getClips() {
        return controller.cutObserver.getTimeline().getAudioSegments();
    }

    public void setClips(ArrayList<com.obnevex.multimedia.timeline.CutSegment> audioClips) {
        controller.cutObserver.getTimeline().updateCutTracks(audioClips);
    }

    public boolean appendClips(ArrayList<com.obnevex.multimedia.timeline.CutSegment> audioClips) {
        return controller.cutObserver.getTimeline().setAudioSegments(audioClips);
    }

    public void setMixFactor(int mixFactor) {
        controller.cutObserver.getTimeline().setMixFactor(mixFactor);
    }

    public void resume() {
        String traceTagAndMethod = "resume illigal state ";
        logState(traceTagAndMethod + "resume", true);
    }

    public void pause() {
    }

    public void stop() {
        String traceTagAndMethod = "stop illigal state ";
        logState(traceTagAndMethod, true);
    }

    public void onRestart(long position) {

    }

    public void onInitialize() {

    }

    public void setMovie(com.obnevex.multimedia.timeline.Timeline movie) {
        controller.cutObserver.getTimeline().setProject(movie);
    }

    public void setSegment(int index, com.obnevex.multimedia.timeline.TextData mediaSettings) {
        controller.cutObserver.getTimeline().setCutRange(index, mediaSettings);
    }

    public ArrayList<com.obnevex.multimedia.timeline.Track> getSegments() {
        return controller.cutObserver.getTimeline().getVideoTracks();
    }

    public void playFrom(long timeStamp) {
        controller.cutObserver.getTimeline().updateSeekPosition(timeStamp);
    }

    public void flush() {
        controller.cutObserver.getTimeline().notifyPositionChange();
    }

    /**
     * The default does nothing and returns false. PendingState overrides it to queue the request.
     */
    public boolean previewVideoFrame(long timeStamp, boolean showStatusBar) {
        return false;
    }

    public void loadSettings(HashMap<String, Object> params) {
        controller.cutObserver.getTimeline().applyFilterMap(params);
    }

    public boolean applySettings(HashMap<String, Object> params, boolean showStatusBar) {
        return controller.cutObserver.getTimeline().loadFlavour(params, showStatusBar);
    }

    public void setCursor(int index) {
        controller.cutObserver.getTimeline().setAudioEffect(index);
    }

    /**
     * Releases the timeline. MoviePlayer.release clears the listener right after this.
     */
    public void release() {
        controller.cutObserver.getTimeline().release();
    }

    public void renderFrame() {
        controller.cutObserver.getTimeline().renderFrame();
    }

    public void attachView(GLSurfaceView surfaceView) {
        controller.cutObserver.getTimeline().setGlView(surfaceView);
    }

    public boolean isPlaying() {
        return controller.cutObserver.getTimeline().isPlaying();
    }

    public boolean isPaused() {
        return controller.cutObserver.getTimeline().isPaused();
    }

    public void setResolution(int height, int width, int filterId) {
        controller.cutObserver.getTimeline().initRenderer(height, width, filterId);
    }

    public int getFrameWidth() {
        return controller.cutObserver.getTimeline().getFrameWidth();
    }

    public int getFrameHeight() {
        return controller.cutObserver.getTimeline().getFrameHeight();
    }

    /**
     * The start position and duration are ignored; only the cut slider is enabled.
     */
    @Override
    public void addCutSegment(long startPosition, long duration) {
        controller.cutObserver.getTimeline().enableCutSlider();
    }

    public void setClipsAndEffects(ArrayList<com.obnevex.multimedia.timeline.Track> videoClips, ArrayList<com.obnevex.multimedia.timeline.TextData> textClips) {
        controller.cutObserver.getTimeline().applyTrackEdits(videoClips, textClips);
    }

    public void setOverlayEnabled(boolean enabled) {
        controller.cutObserver.getTimeline().setOverlayEnabled(enabled);
    }

    public void setRendererPaused(boolean paused) {
        controller.cutObserver.getTimeline().setRendererPaused(paused);
    }

    public void refresh() {
        controller.cutObserver.getTimeline().reset();
    }

    @Override
    public void deleteClip(int lastIndex) {

    }

    @Override
    public void repositionClip(int index, int newIndex) {

    }

    public void setInverted(boolean inverted) {
        controller.cutObserver.getTimeline().setInverted(inverted);
    }

    public void setClipDuration(long endPosition) {
        controller.cutObserver.getTimeline().setAudioPosition(endPosition);
    }

    /**
     * The time is ignored; only the cut slider is disabled.
     */
    @Override
    public void endOpenCutSegment(long time) {
        controller.cutObserver.getTimeline().disableCutSlider();
    }

    @Override
    public void removeCutSegment(long endPosition) {
        controller.cutObserver.getCutController().removeCutSegment(endPosition);
    }

    /**
     * Both logging hooks are empty, so the messages subclasses build are discarded.
     */
    public void logState(String s, boolean debug) {
    }

    public void logTrace(String msg) {
    }

    @Override
    public void selectClip(int i) {
        controller.cutObserver.getCutController().selectClip(i);
    }

    public void setEffect(com.pribelio.slowmotion.glitchvideo.star.video.glitch.audio.PlaybackController.PlaybackListener effect) {
        controller.cutObserver.getTimeline().setRenderListener(effect);
    }

    public ArrayList<com.obnevex.multimedia.timeline.TextData> getEffects() {
        return controller.cutObserver.getTimeline().getAudioTracks();
    }

    /**
     * These use controller.listener without a null check. Once clearListener has run they throw
     * NullPointerException.
     */
    @Override
    public void onCutConflict() {
        controller.listener.onCutConflict();
    }

    @Override
    public void blockCutSlider() {
        controller.listener.blockCutSlider();
    }

    @Override
    public void onPlayerRestart() {
        controller.listener.onPlayerRestart();
    }

    public void finish() {
        controller.cutObserver.getTimeline().refreshSeekState();
    }

    //Listener
    @Override
    public void onPlayerSetUp() {
    }

    @Override
    public void willPlayerLoad(boolean showStatusBar) {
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

    @Override
    public void onEosReached() {

    }

    @Override
    public void onMediaSeek() {

    }

    @Override
    public void onUpdatePosition(long timeInMicroSeconds) {
    }

    @Override
    public void onPlayerReleased() {

    }

    @Override
    public void onMediaPaused() {

    }

    /**
     * Only these four player callbacks are forwarded by the base class; the others need an
     * override to do anything.
     */
    @Override
    public void onBufferingStateChanged(boolean isBuffering) {
        controller.listener.onBufferingStateChanged(isBuffering);
    }

    @Override
    public void onSyncFrameAvailable() {
        controller.listener.onSyncFrameAvailable();
    }

    @Override
    public void onErrorFromDecoder(String mediaExceptionType) {
        controller.listener.onErrorFromDecoder(mediaExceptionType);
    }

    @Override
    public void onVideoResolutionChanged(int width, int height, int rotation) {
        controller.listener.onVideoResolutionChanged(width, height, rotation);
    }
}
