/*
 * Embeds an effects player in a fragment. onAttach builds a PlayerController around the timeline.
 * onCreateView supplies a GLSurfaceView that draws only on request, and once the GL surface exists
 * the player is sized to fit the view and attached to it. The player reports back through the
 * PlayerListener methods, which pass events to the hooks only while the controller is marked
 * connected. onReadyToPlay sets the ready flag that gates pause, resume and seek. onDestroy stops
 * the player, closes its effects, and clears the controller, timeline and ready flag.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.capture;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.playback.MoviePlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.PlayerListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.common.MediaDuration;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.ErrorCode;

import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The player view of the embeddable player: a GLSurfaceView that plays the subclass's timeline
 * through the effects player, and turns the player's callbacks into the on... hooks below. The
 * subclass sets timeline before calling onAttach.
 */
public class BasePlayerFragment extends Fragment implements GLSurfaceView.Renderer, PlayerListener {

    /**
     * Implemented by a host activity that waits for the player to let go of its decoders.
     */
    public interface DecoderReleaseListener {
        void onReleaseDecoder();
    }

    protected boolean embeddedPlayer;
    protected boolean autoPlay;
    protected String moviePath;
    /**
     * When true, onSurfaceCreated skips attaching the player to the surface.
     */
    protected boolean loadFailed;
    /**
     * didPlayerLoadWithError sets it to VZUnknownError before onLoadError runs, for decoder errors
     * too.
     */
    protected ErrorCode loadErrorCode;
    protected Timeline timeline;
    /**
     * Null until onAttach runs with a timeline, and null again after clearState. Every player
     * method below checks it first.
     */
    protected PlayerController playerController;

    private GLSurfaceView surfaceView;
    private DecoderReleaseListener releaseListener;
    /**
     * Set by onReadyToPlay and cleared by clearState or onPlayerReleased. It is volatile so a
     * change made on one thread is seen on others.
     */
    private volatile boolean ready;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host activity that implements DecoderReleaseListener is told each time the player
        // releases its decoders.
        if (context instanceof DecoderReleaseListener) {
            releaseListener = (DecoderReleaseListener) context;
        }
        // Without a timeline no controller is made, and the player methods below then do nothing.
        if (timeline != null) {
            playerController = new PlayerController(timeline, this);
            onSourceChanged(moviePath);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        surfaceView = new GLSurfaceView(getContext());
        surfaceView.setEGLContextClientVersion(2);
        // The fragment itself is the renderer, so onSurfaceCreated and onDrawFrame run on the GL
        // thread.
        surfaceView.setRenderer(this);
        // Frames are drawn only when requestRender is called, and onSyncFrameAvailable calls it
        // for each frame the player has ready.
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        return surfaceView;
    }

    @Override
    public void onPause() {
        // A playing player is paused when the fragment pauses. startPlayback pauses rather than
        // starts, and only once the player is ready.
        if (playerController != null && playerController.isActive()) {
            startPlayback();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stop and release must come before clearState, because clearState drops the controller
        // they act on.
        stopAndRelease();
        clearState();
        surfaceView = null;
        releaseListener = null;
        super.onDestroy();
    }

    // ---------------------------------------------------------------- GL

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Nothing is attached when there is no player or the load has already failed.
        if (playerController == null || loadFailed) return;
        // Posted to the view's UI thread because this callback runs on the GL thread, and the
        // view's size and the player setup are read and done there.
        surfaceView.post(new Runnable() {
            @Override
            public void run() {
                if (playerController == null || surfaceView == null) return;
                MoviePlayer player = playerController.player;
                int width = surfaceView.getWidth();
                int height = surfaceView.getHeight();
                float aspect = (float) player.getWidth() / player.getHeight();
                // Fits the video inside the view and keeps its aspect. A 1920x1080 video in a
                // 1080x1920 view has aspect 1.78, which is wider than 1080/1920 = 0.5625. Height
                // therefore becomes 1080 / 1.78 = 607 and width stays 1080.
                if (aspect > (float) width / height) {
                    height = (int) (width / aspect);
                } else {
                    width = (int) (height * aspect);
                }
                player.setResolution(height, width, 100);
                player.attachView(surfaceView);
                player.restart();
                player.setPreviewMode(true);
            }
        });
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        try {
            // Any exception while drawing is swallowed so that one failed frame does not end the
            // GL thread.
            if (playerController != null) {
                // renders the latest decoded frame with the current effects
                playerController.player.renderFrame();
            }
        } catch (Exception ignored) {
        }
    }

    // ---------------------------------------------------------------- playback

    /**
     * Stops the playback at the current frame; onPlaybackPaused follows.
     */
    protected void startPlayback() {
        // Does nothing until onReadyToPlay has set ready.
        if (playerController != null && ready) {
            playerController.player.pause();
        }
    }

    /**
     * Plays from the current position.
     */
    protected void resumePlayback() {
        if (playerController != null && ready) {
            playerController.player.resume();
        }
    }

    protected void seekPlayback(long positionMs) {
        if (playerController != null && ready) {
            // The player counts in thousandths of a millisecond, so 2500 ms is passed as
            // 2,500,000. getPositionMs divides back by the same factor.
            playerController.player.seekWithLog(positionMs * 1000);
        }
    }

    protected long getPositionMs() {
        if (playerController == null) return 0;
        return playerController.player.getPosition() / 1000;
    }

    /**
     * 0 drops the audio effect, speed or clip, 1 the video effect or sticker.
     */
    protected void selectTrack(int track) {
        if (playerController != null) {
            // Clears that track's effect in the player and resets the matching stored code.
            playerController.selectTrack(track);
        }
    }

    /**
     * Applies a theme, filter or music map.
     */
    protected void applyParams(HashMap<String, Object> params) {
        if (playerController != null) {
            playerController.applyParams(params);
        }
    }

    /**
     * Stops the player and lets go of its decoders; onPlayerReleased follows.
     */
    protected void stopAndRelease() {
        if (playerController != null) {
            playerController.player.stop();
            playerController.player.closeOpenEffects();
        }
    }

    protected void clearState() {
        if (playerController != null) {
            // Disconnecting first makes any callback that still arrives from the player skip the
            // subclass hooks.
            playerController.setConnected(false);
        }
        playerController = null;
        timeline = null;
        ready = false;
    }

    // ---------------------------------------------------------------- hooks for the subclass

    public void onPositionUpdate(long position) {
    }

    public void onBufferingChanged(boolean buffering) {
    }

    public void onPlayerStarted() {
    }

    public void onPlaybackPaused() {
    }

    public void onSourceChanged(String source) {
    }

    public void onPlaybackEnded() {
    }

    public void onSeekFinished() {
    }

    public void onLoadingStarted(boolean started) {
    }

    public void onReadyToPlay() {
        ready = true;
        // With autoPlay the player resumes as soon as it is ready. Without it, the subclass
        // decides when to play.
        if (autoPlay) {
            resumePlayback();
        }
    }

    public void onLoadError() {
    }

    // ---------------------------------------------------------------- PlayerListener

    @Override
    public void willPlayerLoad(boolean showStatusBar) {
        // This and most callbacks below pass through only while connected, so events that arrive
        // after clearState are dropped.
        if (connected()) onLoadingStarted(showStatusBar);
    }

    @Override
    public void didPlayerLoad() {
        if (connected()) onPlayerStarted();
    }

    @Override
    public void didPlayerLoadWithError() {
        if (!connected()) return;
        // Every load failure is reported with the same generic code.
        loadErrorCode = ErrorCode.VZUnknownError;
        onLoadError();
    }

    @Override
    public void onPlayerSetUp() {
        if (connected()) onReadyToPlay();
    }

    @Override
    public void onPlayerRestart() {
    }

    @Override
    public void willPlayerPause() {
    }

    @Override
    public void didPlayerPause() {
    }

    @Override
    public void onMediaPaused() {
        if (connected()) onPlaybackPaused();
    }

    @Override
    public void onMediaSeek() {
        if (connected()) onSeekFinished();
    }

    @Override
    public void onEosReached() {
        if (connected()) onPlaybackEnded();
    }

    @Override
    public void onUpdatePosition(long time) {
        if (connected()) onPositionUpdate(time);
    }

    @Override
    public void onPlayerReleased() {
        // Not gated on connected. A release after clearState still reaches the host activity that
        // waits for the decoders to be freed.
        ready = false;
        if (releaseListener != null) {
            releaseListener.onReleaseDecoder();
        }
    }

    @Override
    public void onBufferingStateChanged(boolean isBuffering) {
        if (connected()) onBufferingChanged(isBuffering);
    }

    @Override
    public void onSyncFrameAvailable() {
        // Schedules one onDrawFrame, since the view draws only when requested.
        if (surfaceView != null) surfaceView.requestRender();
    }

    @Override
    public void onErrorFromDecoder(String mediaExceptionType) {
        // A decoder error is handled as a load error, and the exception type passed in is not
        // used.
        didPlayerLoadWithError();
    }

    @Override
    public void onVideoResolutionChanged(int width, int height, int rotation) {
    }

    @Override
    public void onCutConflict() {
    }

    @Override
    public void blockCutSlider() {
    }

    private boolean connected() {
        return playerController != null && playerController.connected;
    }

    /**
     * The effects player of the fragment and the codes of what is applied to it: the theme map
     * (theme and filter codes), the effect or sticker code and the audio effect, speed or clip
     * code.
     */
    protected static class PlayerController {
        final MoviePlayer player;
        private HashMap<String, Object> musicParams;
        private boolean connected;
        /**
         * 0 means no video effect, which is also what selectTrack resets it to.
         */
        private int effectCode = 0;
        /**
         * selectTrack puts it back to 100 when it clears track 0.
         */
        private int audioCode = 100;

        PlayerController(Timeline timeline, PlayerListener listener) {
            // Starts from the default map. The player is built with this map, and getThemeCode and
            // getFilterCode read it until applyParams replaces it.
            musicParams = MediaDuration.defaultParams();
            player = new MoviePlayer(timeline, musicParams, listener);
        }

        public void setConnected(boolean connected) {
            this.connected = connected;
        }

        public boolean isActive() {
            return player.isPlaying();
        }

        /**
         * An audio effect, speed or audio clip from the filter list.
         */
        public void setFilterParams(HashMap<String, Object> item) {
            // The item must hold an Integer under FILTER_ID; a missing key makes the unboxing
            // throw.
            audioCode = (int) item.get("FILTER_ID");
            player.loadSettings(item);
        }

        /**
         * A video effect or sticker; 0 for none.
         */
        public void setFilterCode(int code) {
            effectCode = code;
            player.getEffectsPlayer().setVideoFx(code);
        }

        public HashMap<String, Object> getMusicParams() {
            return musicParams;
        }

        public int getThemeCode() {
            Object id = musicParams.get("FLAVOUR_ID");
            // Falls back to 0 when the map has no Integer under FLAVOUR_ID.
            return id instanceof Integer ? (int) id : 0;
        }

        public int getFilterCode() {
            Object id = musicParams.get("FILTER_VIDEO_EFFECT");
            // Falls back to 500 when the map has no Integer under FILTER_VIDEO_EFFECT.
            return id instanceof Integer ? (int) id : 500;
        }

        public int getEffectCode() {
            return effectCode;
        }

        public int getAudioCode() {
            return audioCode;
        }

        void selectTrack(int track) {
            // Track 0 resets the audio code to 100, and any other track resets the effect code to
            // 0.
            player.clearEffect(track);
            if (track == 0) {
                audioCode = 100;
            } else {
                effectCode = 0;
            }
        }

        void applyParams(HashMap<String, Object> params) {
            // The new map replaces the old one whole, so the theme and filter codes are read from
            // it from now on.
            musicParams = params;
            player.applySettings(params, true);
        }
    }
}
