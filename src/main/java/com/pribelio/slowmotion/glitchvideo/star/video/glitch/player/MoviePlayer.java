/*
 * Plays a Timeline for preview. prepare builds an AvSynchronizer and a DecoderEventRelay, then,
 * for non-repeating timelines, an AudioPlayer and AudioExtractionThread, and last a VideoRenderer
 * that draws onto a Surface made from the given SurfaceTexture. Decoded audio returns through
 * onData and is written to the AudioPlayer only while playing and when the synchronizer accepts
 * its time. Repeating timelines run video only, and most audio calls check requiresDecoder and do
 * nothing for them. prepare must come before the other calls, and release ends the session.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.player;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;

import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.audio.AudioPlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.audio.PlaybackController;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.audiofilter.AudioFilter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.toggle.ToggleHandler;

import java.io.File;
import java.util.HashMap;

final class MoviePlayer implements AudioFilter.Listener, ToggleHandler.ToggleCallback,
        AvSynchronizer.SyncListener
{
    /**
     * Gates onData: audio buffers that arrive while paused are dropped.
     */
    private boolean playing = false;
    private boolean active = false;
    private final Timeline movie;
    private final PlayerListener listener;

    private VideoRenderer videoRenderer;
    private AudioPlayer audioPlayer;
    private AudioExtractionThread decoder;

    private AvSynchronizer clock;
    private DecoderEventRelay syncController;

    private static String tag = "MoviePlayer";
    private ToggleHandler eventDispatcher;

    MoviePlayer(Timeline movie, PlayerListener listener){
        this.listener = listener;
        this.movie = movie;
        this.eventDispatcher = new ToggleHandler(this);
    }

    /**
     * Prepares video playback.
     *
     * @param frame   SurfaceTexture for the renderer
     *            to dispatch decoded frames to.
     * */

    void prepare(HashMap<String, Object> audioConfig, PlaybackController timeConverter,
                 HashMap<String, Object> flavour, SurfaceTexture frame) {
        // The clock comes first because the relay, the decoder and the renderer all take it.
        clock = new AvSynchronizer(this);
        clock.setFixedClock(requiresDecoder());
        syncController = new DecoderEventRelay(listener, clock);
        active = true;
        // The decoder comes before the renderer because initRenderer calls decoder.applySpeedEffect(0)
        // on the audio path.
        initDecoder(audioConfig, timeConverter, flavour);
        initRenderer(frame);
    }

    private boolean requiresDecoder() {
        return !movie.isRepeating();
    }

    /**
     * Calls decoder.start(), when audio is used, then videoRenderer.stop(); an exception from the
     * first skips the second, and all exceptions are ignored.
     */
    void stop(){
        try {
            if (requiresDecoder()) {
                decoder.start();
            }
            videoRenderer.stop();
        } catch (Exception e){
        }
    }

    /**
     * Seek to the given playbackTimeline position.
     *
     * @param position The position to seek to.
     *
     * @return True if seek completed, false otherwise.
     */

    boolean seek(long position){
        // Any exception, such as before prepare or after release when the renderer or clock is
        // null, makes this return false.
        try {
            clock.stopped = true;
            videoRenderer.seekTo(position);
            if (requiresDecoder()) {
                decoder.seekTo(position);
            }
        } catch (Exception e){
            Log.w(tag,"Seek failed since videoExtractor is not initialised");
            return false;
        }
        return true;
    }

    long getPosition(){
        if (clock != null) {
            return clock.getCurrentTime();
        }
        return 0;
    }

    void syncTo(long time) {
        try {
            clock.setCurrentTime(time);
        } catch (Exception e){
        }
    }

    void setMixFactor(int mixFactor) {
        if (requiresDecoder()) {
            decoder.setSeekValue(mixFactor);
        }
    }

    void pauseIfPlaying(){
        if(!playing)
            return;
        pause();
    }

    /**
     * playing is set first, so onData accepts buffers that arrive as soon as the decoder resumes.
     * The video resumes last: a clip that ends at once (one frame) pauses the player from the
     * video thread, and a decoder resumed after that pause would play on alone.
     */
    void resume(){
        playing = true;
        active = false;
        try {
            if (requiresDecoder()) {
                audioPlayer.play();
                decoder.resume();
            }
        } catch (Exception e){
            Log.e(tag, "Resuming movie failed, resources already released");
        }
        try {
            videoRenderer.resume();
        } catch (Exception e){
            Log.e(tag, "Resuming movie failed, resources already released");
        }
        // Clears the flushing flag set by seekFrame.
        syncController.markFlushing(false);
        syncController.configureSilent(true);
    }

    /**
     * Audio is torn down before video. With clock and relay nulled, getPosition returns 0 and
     * setSpeed is a no-op.
     */
    void release(){
        stopAudio();
        stopVideo();
        syncController = null;
        clock = null;

    }

    /**
     * Works only while paused; marks the relay as flushing until resume clears it, then steps the
     * renderer to the position.
     */
    boolean seekFrame(long position){
        if(playing)
            return false;
        syncController.markFlushing(true);
        return videoRenderer.seekFrame(position);
    }

    void setSpeed(int speedMode){
        if (clock != null) {
            clock.setSpeed(speedMode);
        }
    }

    /**
     * These two require the audio decoder: for a repeating timeline, or when the decoder could not
     * be built, decoder is null and they throw NullPointerException.
     */
    void setOutputFile(File dest) {
        decoder.setSourceFile(dest);
    }

    void finishRecording(){
        decoder.requestRelease();
    }

    void setFlavourInfo(HashMap<String, Object> flavour) {
        if (requiresDecoder()) {
            if (decoder != null) {
                decoder.updateParams(flavour);
            }
        }
    }

    void setSpeedEffect(int effectId) {
        if (requiresDecoder()) {
            if (decoder != null) {
                decoder.applySpeedEffect(effectId);
            }
        }
    }

    /**
     * Unlike setFlavourInfo, this checks only the timeline, so it needs the decoder that prepare
     * created.
     */
    public void setDecoderOptions(HashMap<String, Object> options) {
        if (requiresDecoder()) {
            decoder.queueParams(options);
        }
    }

    /**
     * Video pauses before audio, and the AudioPlayer is flushed before the decoder pauses. An
     * exception skips the remaining steps and is only logged.
     */
    void pause(){
        playing = false;
        try {
            videoRenderer.pause();
            if (requiresDecoder()) {
                audioPlayer.flushAndPause();
                decoder.pause();
            }
        } catch (Exception e){
            Log.e(tag, "Pausing movie failed, resources already released");
        }
        active = false;
    }

    /**
     * Any failure, including one from AudioPlayer, disables playback in the relay, drops the audio
     * track from the clock and reports the message; a repeating timeline drops the audio track
     * too. The AudioPlayer may exist even when the decoder failed, and stopAudio releases it.
     */
    private void initDecoder(HashMap<String, Object> audioConfig, PlaybackController timeConverter,
                             HashMap<String, Object> flavour) {
        if (requiresDecoder()) {
            try {
                audioPlayer = new AudioPlayer();
                audioPlayer.play();
                decoder = new AudioExtractionThread(syncController, timeConverter, clock, audioConfig, movie);
                decoder.updateParams(flavour);
                decoder.applySpeedEffect(0);
                syncController.setPlaybackActive(true);
            } catch (Exception e) {
                syncController.setPlaybackActive(false);
                clock.removeAudioTrack();
                listener.onErrorFromDecoder(e.getMessage());
            }
        } else {
            syncController.setPlaybackActive(false);
            clock.removeAudioTrack();
        }
    }

    /**
     * On failure the relay is marked not ready and the clock ends video, leaving the player
     * without a renderer.
     */
    private void initRenderer(SurfaceTexture frame) {
        try {
            videoRenderer = new VideoRenderer(eventDispatcher, movie, new Surface(frame), clock, syncController);
            syncController.setPlaybackReady(true);
            if (requiresDecoder() && decoder != null) {
                decoder.applySpeedEffect(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            syncController.setPlaybackReady(false);
            clock.endVideo();
        }
    }

    void setVideoEnabled(boolean active) {
        if (videoRenderer != null) {
            videoRenderer.setEnabled(active);
        }
    }

    /**
     * A missing renderer makes release throw; the exception is logged and the field stays null.
     */
    private void stopVideo(){
        try {
            videoRenderer.release();
            videoRenderer = null;
        } catch (Exception e){
            Log.e(tag, "Stopping video failed, resources already released");
        }
    }

    /**
     * The fields are cleared only if every step before them succeeds.
     */
    private void stopAudio() {
        try {
            if (requiresDecoder()) {
                if (decoder != null) {
                    decoder.stop();
                }
            }
            if (audioPlayer != null) {
                audioPlayer.stopPlayback();
                audioPlayer.releaseTrack();
            }
            decoder = null;
            audioPlayer = null;
        } catch (Exception e) {
            Log.e(tag, "Stopping audio failed, resources already released");
        }
    }

    /**
     * Toggle callbacks map to buffering: enabled reports buffering on, disabled reports it off.
     */
    @Override
    public void onEnabled() {
        listener.onBufferingStateChanged(true);
    }

    @Override
    public void onDisabled() {
        listener.onBufferingStateChanged(false);
    }

    /**
     * Writes decoded audio to the audio player while playing.
     *
     * @param pcmBuffer the decoded audio data.
     * @param presentationTimeUs the presentation time of the buffer.
     */
    @Override
    public void onData(byte[] pcmBuffer, long presentationTimeUs, long duration) {
        // After release, when the clock is null, buffers skip the sync check and are written
        // whenever an AudioPlayer still exists.
        if (!playing) {
            return;
        }
        if (clock == null || clock.syncVideoFrame(presentationTimeUs, duration)) {
            if (audioPlayer != null) {
                audioPlayer.write(pcmBuffer, 0, pcmBuffer.length);
            }
        }
    }

    /**
     * Stalls and resumes are reported as buffering only when the timeline uses audio.
     */
    @Override
    public void onStall(long percent) {
        if (requiresDecoder()) {
            listener.onBufferingStateChanged(true);
        }
    }

    @Override
    public void onResume() {
        if (requiresDecoder()) {
            listener.onBufferingStateChanged(false);
        }
    }

    @Override
    public void onFinished() {

    }
}
