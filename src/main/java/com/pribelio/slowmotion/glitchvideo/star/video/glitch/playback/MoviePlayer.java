/*
 * Fronts a video editor's player. Nearly every public call is passed to whatever PlaybackState the
 * PlaybackController holds at that moment, so the same request acts differently when playing,
 * pending a pause, paused or seeking. The object is also the controller's host: it hands states
 * the EffectsPlayer, the movie and the CutController. It also receives cut conflicts and
 * cut-controller events, and routes them to the current state as well. Its own PlayerListener
 * methods are empty because each state sets itself as the EffectsPlayer's listener. The
 * constructor builds the player first, then the controller, then the cut controller.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.playback;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.playback.cut.CutController;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.EffectsPlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.PlayerListener;

import java.util.ArrayList;
import java.util.HashMap;

public class MoviePlayer implements PlayerListener , CutObserver.CutConflictListener, CutController.CutControllerListener, PlaybackController.PlayerHost, ClipController {

    final static String TAG = "MoviePlayer";
    /**
     * DEBUG is a constant false, so seekWithLog never writes its log line.
     */
    private final static Boolean DEBUG = false;

    /**
     * Every delegating method reads getState() at call time, so a transition made inside one call
     * already applies to the next call.
     */
    PlaybackController stateMachine;
    EffectsPlayer timeline;
    CutController cutController;
    public boolean muted = false;

    /**
     * Main-looper handler that start and restart use to deliver willPlayerLoad on the UI thread.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Order matters. timeline is assigned before the PlaybackController is built, because the
     * controller creates its first state at once with this object as host. cutController is built
     * last, so getCutController returns null until the constructor finishes. The EffectsPlayer
     * gets this object as its fourth argument, and states later replace it through
     * setPlayerListener.
     */
    public MoviePlayer(com.obnevex.multimedia.timeline.Timeline movie, HashMap<String, Object> filterSelection, PlayerListener playerListener) {
        timeline = new EffectsPlayer(movie, filterSelection, null, this);
        stateMachine = new PlaybackController(this, playerListener);
        cutController = new CutController(this, this);
    }

    /**
     * Sets the player's preview mode the same way setPreviewMode does, but leaves muted unchanged.
     */
    public void setTimelineEnabled(boolean enabled)
    {
        timeline.setPreviewMode(enabled);
    }

    /**
     * muted is the inverse of the argument: setPreviewMode(true) leaves muted false.
     */
    public void setPreviewMode(boolean preview) {
        muted = !preview;
        timeline.setPreviewMode(preview);
    }

    @Override
    public void deleteClip(int position) {
        stateMachine.getState().deleteClip(position);
    }

    @Override
    public void repositionClip(int index, int newIndex) {
        stateMachine.getState().repositionClip(index, newIndex);
    }

    /**
     * Reads the position straight from the EffectsPlayer, without going through the current state.
     */
    public long getPosition() {
        return timeline.getPlaybackPosition(false);
    }

    public void closeVideoEffect(long position) {
        stateMachine.getState().closeVideoEffect(position);
    }

    public void closeAudioEffect(long position) {
        stateMachine.getState().closeAudioEffect(position);
    }

    public void closeTextEffect(long position, com.obnevex.multimedia.timeline.TextData cutData) {
        stateMachine.getState().closeTextEffect(position, cutData);
    }

    public void closeOpenCut(long position) {
        stateMachine.getState().closeOpenCut(position);
    }

    public ArrayList<com.obnevex.multimedia.timeline.CutSegment> getCutSegments() {
        return stateMachine.getState().getCutSegments();
    }

    public void setCutSegments(ArrayList<com.obnevex.multimedia.timeline.CutSegment> cutSegments) {
        stateMachine.getState().setCutSegments(cutSegments);
    }

    public boolean hasCutChanges(ArrayList<com.obnevex.multimedia.timeline.CutSegment> cutSegments) {
        return stateMachine.getState().hasCutChanges(cutSegments);
    }

    public void setMixFactor(int mixFactor) {
        stateMachine.getState().setMixFactor(mixFactor);
    }

    @Override
    public EffectsPlayer getEffectsPlayer() {
        return timeline;
    }

    /**
     * Returns the application-wide movie from AADazzleApplication, not the Timeline given to the
     * constructor, which went only to the EffectsPlayer.
     */
    @Override
    public com.obnevex.multimedia.timeline.Timeline getMovie() {
        return AADazzleApplication.getMovie();
    }

    @Override
    public CutController getCutController() {
        return cutController;
    }

    public void start()
    {
        // Posted rather than called, so when start runs on the main thread this fires after
        // onRestart(0) returns. The null check happens at run time, so a release() before then
        // suppresses the callback.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (stateMachine.listener != null)
                    stateMachine.listener.willPlayerLoad(true);
            }
        });
        stateMachine.getState().onRestart(0);
    }

    public void resume() {
        stateMachine.getState().resume();
    }

    public void pause() {
        stateMachine.getState().pause();
    }

    public void stop() {
        stateMachine.getState().stop();
    }

    /**
     * Unlike start, which calls onRestart(0), this sends onInitialize to the current state. The
     * posted willPlayerLoad runs later through the main looper and is skipped if release has
     * cleared the listener by then.
     */
    public void restart()
    {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (stateMachine.listener != null)
                    stateMachine.listener.willPlayerLoad(true);
            }
        });
        stateMachine.getState().onInitialize();
    }

    /**
     * Has the same effect as previewFrame, since both send onSeek to the current state; this one
     * only adds a log line, and only when DEBUG is on.
     */
    public void seekWithLog(long position) {
        if(DEBUG) {
            Log.i(TAG, "seek time stamp" + position);
        }
        stateMachine.getState().onSeek(position);
    }

    /**
     * showStatusbar is ignored and the result is always true, even when the state does not seek at
     * once; PendingState, for example, only records the request.
     */
    public boolean previewFrame(long position, boolean showStatusbar) {
        stateMachine.getState().onSeek(position);
        return true;
    }

    public void setTextEffect(int index, com.obnevex.multimedia.timeline.TextData cutSettings) {
        stateMachine.getState().setTextEffect(index, cutSettings);
    }

    public ArrayList<com.obnevex.multimedia.timeline.Track> getTextTracks() {
        return stateMachine.getState().getTextTracks();
    }

    public void playFrom(long position) {
        stateMachine.getState().playFrom(position);
    }

    public void flush() {
        stateMachine.getState().flush();
    }

    public void loadSettings(HashMap<String, Object> params) {
        stateMachine.getState().loadSettings(params);
    }

    public boolean applySettings(HashMap<String, Object> params, boolean showStatus) {
        return stateMachine.getState().applySettings(params, showStatus);
    }

    public void clearEffect(int effectType) {
        stateMachine.getState().clearEffect(effectType);
    }

    /**
     * The listener is cleared after the state's release runs. From then on, state code that reads
     * controller.listener sees null.
     */
    public void release() {
        stateMachine.getState().release();
        stateMachine.clearListener();
    }

    public void renderFrame() {
        stateMachine.getState().renderFrame();
    }

    public void attachView(GLSurfaceView surfaceView) {
        stateMachine.getState().attachView(surfaceView);
    }

    public boolean isPlaying() {
        return stateMachine.getState().isPlaying();
    }

    public boolean isPaused() {
        return stateMachine.getState().isPaused();
    }

    public void setResolution(int height, int width, int filterId) {
        stateMachine.getState().setResolution(height, width, filterId);
    }

    public int getWidth() {
        return stateMachine.getState().getFrameWidth();
    }

    public int getHeight() {
        return stateMachine.getState().getFrameHeight();
    }

    /**
     * The base state ignores both arguments and only enables the cut slider.
     */
    @Override
    public void addCutSegment(long startPosition, long duration) {
        stateMachine.getState().addCutSegment(startPosition, duration);
    }

    public void setClipsAndEffects(ArrayList<com.obnevex.multimedia.timeline.Track> videoClips, ArrayList<com.obnevex.multimedia.timeline.TextData> textClips) {
        stateMachine.getState().setClipsAndEffects(videoClips, textClips);
    }

    public void setOverlayEnabled(boolean enabled) {
        stateMachine.getState().setOverlayEnabled(enabled);
    }

    public void setRendererPaused(boolean paused) {
        stateMachine.getState().setRendererPaused(paused);
    }

    public void resetEffects() {
        stateMachine.getState().resetEffects();
    }

    public void setInverted(boolean inverted) {
        stateMachine.getState().setInverted(inverted);
    }

    public void closeSubtitleEffect(long endPosition) {
        stateMachine.getState().closeSubtitleEffect(endPosition);
    }

    @Override
    public void endOpenCutSegment(long time) {
        stateMachine.getState().endOpenCutSegment(time);
    }

    @Override
    public void removeCutSegment(long endPosition) {
        stateMachine.getState().removeCutSegment(endPosition);
    }

    public void logEvent(String bumpFilter, int OPEN) {

    }

    /**
     * The time goes to onRestart, which PausedState turns into a SeekState aimed at that time. The
     * no-argument form below restarts at 0.
     */
    @Override
    public void restartPlayer(long renderedInMs) {
        stateMachine.getState().onRestart(renderedInMs);
    }

    @Override
    public void restartPlayer(){
        stateMachine.getState().onRestart(0);
    }

    @Override
    public void selectClip(int i) {
        stateMachine.getState().selectClip(i);
    }

    public void setEffect(com.pribelio.slowmotion.glitchvideo.star.video.glitch.audio.PlaybackController.PlaybackListener effect) {
        stateMachine.getState().setEffect(effect);
    }

    public ArrayList<com.obnevex.multimedia.timeline.TextData> getTextData() {
        return stateMachine.getState().getTextData();
    }

    /**
     * Called by CutObserver. The base state forwards the conflict to the controller's listener, so
     * it reaches the UI only while a listener is set.
     */
    @Override
    public void onCutConflict() {
        Log.e(TAG, "conflict ");
        stateMachine.getState().onCutConflict();
    }

    @Override
    public void blockCutSlider() {
        stateMachine.getState().blockCutSlider();
    }

    @Override
    public void onPlayerRestart() {
        stateMachine.getState().onPlayerRestart();
    }

    public void closeOpenEffects() {
        stateMachine.getState().closeOpenEffects();
    }

    /**
     * Passes the movie through the state to EffectsPlayer.setProject; getMovie still reads the
     * application's movie.
     */
    public void setMovie(com.obnevex.multimedia.timeline.Timeline movie) {
        stateMachine.getState().setMovie(movie);
    }

    // player callbacks are handled by the current state, not here

    @Override
    public void onPlayerSetUp()
    {
    }

    @Override
    public void willPlayerLoad(boolean loadAvailable) {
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
    public void onUpdatePosition(long time) {
    }

    @Override
    public void onPlayerReleased() {
    }

    @Override
    public void onMediaPaused() {
    }

    @Override
    public void onBufferingStateChanged(boolean isBuffering) {
    }

    @Override
    public void onErrorFromDecoder(String mediaExceptionType) {
    }

    @Override
    public void onVideoResolutionChanged(int width, int height, int orientation) {
    }

    @Override
    public void onSyncFrameAvailable()
    {
    }
}
