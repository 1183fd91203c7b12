/*
 * Base state: it holds the controller and gives defaults for every request and player callback.
 * Editing and query calls go straight to the host's EffectsPlayer or CutController whatever the
 * state. Subclasses therefore override only what depends on playback, such as pause, seek and the
 * callbacks that drive transitions. Transport calls such as resume, stop, onSeek and onRestart do
 * nothing here, and several player callbacks are forwarded to the controller's listener.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.playback;

import android.opengl.GLSurfaceView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.PlayerListener;

import java.util.ArrayList;
import java.util.HashMap;

public class PlaybackState implements PlayerListener, ClipController {
    static final String TAG = "PlaybackState";
    PlaybackController controller;

    /**
     * Static, so every state shares one value that survives each transition. PlayingState's
     * handler reports it, and end of stream resets it to 0.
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
    public void closeVideoEffect(long position) {
        controller.host.getEffectsPlayer().closeVideoEffect(position);
    }

    /**
     * Closes the audio effect at the position; the state does not change.
     */
    public void closeAudioEffect(long position) {
        controller.host.getEffectsPlayer().closeAudioEffect(position);
    }

    public void closeTextEffect(long position, com.obnevex.multimedia.timeline.TextData cutData) {
        controller.host.getEffectsPlayer().closeTextEffect(position, cutData);
    }

    public void closeOpenCut(long position) {
        controller.host.getEffectsPlayer().closeOpenCut(position);
    }

    public ArrayList<com.obnevex.multimedia.timeline.CutSegment> getCutSegments() {
        return controller.host.getEffectsPlayer().getCutSegments();
    }

    public void setCutSegments(ArrayList<com.obnevex.multimedia.timeline.CutSegment> cutSegments) {
        controller.host.getEffectsPlayer().updateCutTracks(cutSegments);
    }

    public boolean hasCutChanges(ArrayList<com.obnevex.multimedia.timeline.CutSegment> cutSegments) {
        return controller.host.getEffectsPlayer().hasCutChanges(cutSegments);
    }

    public void setMixFactor(int mixFactor) {
        controller.host.getEffectsPlayer().setMixFactor(mixFactor);
    }

    /**
     * Only calls logState, which is empty, so resume and stop do nothing in states that do not
     * override them.
     */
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
        controller.host.getEffectsPlayer().setProject(movie);
    }

    public void setTextEffect(int index, com.obnevex.multimedia.timeline.TextData mediaSettings) {
        controller.host.getEffectsPlayer().setTextEffect(index, mediaSettings);
    }

    public ArrayList<com.obnevex.multimedia.timeline.Track> getTextTracks() {
        return controller.host.getEffectsPlayer().getTextTracks();
    }

    public void playFrom(long timeStamp) {
        // Changes the player's seek position directly, with no state change.
        controller.host.getEffectsPlayer().updateSeekPosition(timeStamp);
    }

    public void flush() {
        controller.host.getEffectsPlayer().notifyPositionChange();
    }

    /**
     * Defaults to false; PendingState overrides it to record a preview request instead.
     */
    public boolean previewVideoFrame(long timeStamp, boolean showStatusBar) {
        return false;
    }

    public void loadSettings(HashMap<String, Object> params) {
        controller.host.getEffectsPlayer().applyFilterMap(params);
    }

    public boolean applySettings(HashMap<String, Object> params, boolean showStatusBar) {
        return controller.host.getEffectsPlayer().loadFlavour(params, showStatusBar);
    }

    public void clearEffect(int effectType) {
        controller.host.getEffectsPlayer().clearEffect(effectType);
    }

    /**
     * Releases the timeline. MoviePlayer.release clears the listener right after this.
     */
    public void release() {
        controller.host.getEffectsPlayer().release();
    }

    public void renderFrame() {
        controller.host.getEffectsPlayer().renderFrame();
    }

    public void attachView(GLSurfaceView surfaceView) {
        controller.host.getEffectsPlayer().setGlView(surfaceView);
    }

    public boolean isPlaying() {
        return controller.host.getEffectsPlayer().isPlaying();
    }

    public boolean isPaused() {
        return controller.host.getEffectsPlayer().isPaused();
    }

    public void setResolution(int height, int width, int filterId) {
        controller.host.getEffectsPlayer().initRenderer(height, width, filterId);
    }

    public int getFrameWidth() {
        return controller.host.getEffectsPlayer().getFrameWidth();
    }

    public int getFrameHeight() {
        return controller.host.getEffectsPlayer().getFrameHeight();
    }

    @Override
    public void addCutSegment(long startPosition, long duration) {
        // Both arguments are ignored; adding a cut here only enables the player's cut slider.
        controller.host.getEffectsPlayer().enableCutSlider();
    }

    public void setClipsAndEffects(ArrayList<com.obnevex.multimedia.timeline.Track> videoClips, ArrayList<com.obnevex.multimedia.timeline.TextData> textClips) {
        controller.host.getEffectsPlayer().applyTrackEdits(videoClips, textClips);
    }

    public void setOverlayEnabled(boolean enabled) {
        controller.host.getEffectsPlayer().setOverlayEnabled(enabled);
    }

    public void setRendererPaused(boolean paused) {
        controller.host.getEffectsPlayer().setRendererPaused(paused);
    }

    public void resetEffects() {
        controller.host.getEffectsPlayer().reset();
    }

    @Override
    public void deleteClip(int lastIndex) {

    }

    @Override
    public void repositionClip(int index, int newIndex) {

    }

    public void setInverted(boolean inverted) {
        controller.host.getEffectsPlayer().setInverted(inverted);
    }

    public void closeSubtitleEffect(long endPosition) {
        controller.host.getEffectsPlayer().closeSubtitleEffect(endPosition);
    }

    @Override
    public void endOpenCutSegment(long time) {
        // time is ignored; ending the open cut only disables the cut slider.
        controller.host.getEffectsPlayer().disableCutSlider();
    }

    @Override
    public void removeCutSegment(long endPosition) {
        // Unlike adding or ending a cut, removal goes to the CutController and passes the position
        // on.
        controller.host.getCutController().removeCutSegment(endPosition);
    }

    /**
     * Empty, as is logTrace below, so the trace strings that subclasses build are discarded even
     * when debug is true.
     */
    public void logState(String s, boolean debug) {
    }

    public void logTrace(String msg) {
    }

    @Override
    public void selectClip(int i) {
        controller.host.getCutController().selectClip(i);
    }

    public void setEffect(com.pribelio.slowmotion.glitchvideo.star.video.glitch.audio.PlaybackController.PlaybackListener effect) {
        controller.host.getEffectsPlayer().setRenderListener(effect);
    }

    public ArrayList<com.obnevex.multimedia.timeline.TextData> getTextData() {
        return controller.host.getEffectsPlayer().getTextData();
    }

    @Override
    public void onCutConflict() {
        // Needs controller.listener to be set; MoviePlayer.release nulls it, and the same holds
        // for the other forwarding callbacks below.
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

    public void closeOpenEffects() {
        controller.host.getEffectsPlayer().closeOpenEffects();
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

    @Override
    public void onBufferingStateChanged(boolean isBuffering) {
        // Forwarded to the UI listener in every state that does not override it.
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
