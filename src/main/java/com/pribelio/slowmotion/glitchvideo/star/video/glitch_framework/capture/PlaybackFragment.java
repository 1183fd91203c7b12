/*
 * Wraps the inherited embedded player as a MoviePlayer. setInputPath stores a video path as a
 * fragment argument, and onAttach reads it back to build a one-clip Timeline before the base class
 * connects the player controller. The effect, speed, sticker, theme and filter setters turn the
 * enum into an integer code with EnumCodeMapper and check it against the controller's current code
 * through FilterValidator. They then push either that code or a matching filter map onto the
 * controller. The loadFailed flag is shared state: once set, most public calls throw
 * AssetException(0), and a listener registered later is told of the failure at once. After
 * onReadyToPlay, a Timer posts the position to the TimeListener once a second until stop() cancels
 * it.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.capture;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnevex.multimedia.timeline.Clip;
import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.AssetLoader;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.MoviePlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.EffectCatalog;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.common.MediaDuration;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.encoder.CodecSupport;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.exceptions.AssetException;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.mapping.EnumCodeMapper;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.AudioClip;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.AudioEffect;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.ErrorCode;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.FilterType;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.PlaybackEffect;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.PlaybackSpeed;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.StickerType;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.ThemeType;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.session.EditorSession;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.validation.FilterValidator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PlaybackFragment extends BasePlayerFragment implements MoviePlayer {
    private static final String TAG = "PlaybackFragment";
    /**
     * Catalog filter maps whose FILTER_TYPE is 0, filled in onCreateView. The audio effect, clip,
     * speed and theme setters search it for an entry whose FILTER_ID equals the mapped code.
     * onDestroy empties it and sets it to null.
     */
    private ArrayList<HashMap<String, Object>> filterItems = new ArrayList<>();
    /**
     * Records the last resource passed to applyMusic under CURRENT_MUSIC.
     */
    private HashMap<String, Object> musicParams = new HashMap<>();
    private MoviePlayerListener playerListener;
    private TimeListener timeListener;
    /**
     * At most one Timer is held at a time. Both scheduling paths cancel and purge the old one
     * before creating a new one, and stop() does the same.
     */
    private Timer timer;
    private boolean hasExternalMusic = false;
    /**
     * Set by onReadyToPlay. It lets setTimeListener start ticking immediately when the listener
     * arrives after the player is ready.
     */
    private boolean timerReady = false;
    /**
     * True from seekTo until onSeekFinished. While set, the onReadyToPlay timer skips ticks, and
     * onPlaybackPaused carries out the pending seek.
     */
    private boolean seeking = false;
    /**
     * Target already multiplied by 1000 in seekTo, stored when a seek is requested during
     * playback; -1 until the first such request.
     */
    private long pendingSeekMs = -1;
    private EnumCodeMapper filterMapper = new EnumCodeMapper();
    private FilterValidator filterValidator = new FilterValidator();

    public PlaybackFragment() {
        // Sets the embeddedPlayer flag inherited from the base class.
        embeddedPlayer = true;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer first means no further ticks are scheduled against a fragment being
        // torn down.
        stop();
        super.onDestroy();
        if (filterItems != null) {
            filterItems.clear();
            filterItems = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        // If an earlier step has already failed, only the base attach runs, so the fragment still
        // attaches without building a timeline.
        if (loadFailed) {
            super.onAttach(context);
            return;
        }
        // Reads the key written by setInputPath, so setInputPath must run before the fragment is
        // attached. A missing path marks failure and throws AssetException(3).
        moviePath = getArguments().getString("MOVIE_LIST");
        if (moviePath == null) {
            loadFailed = true;
            throw new AssetException(3);
        }
        // Builds a timeline with one clip at index 0, whose length comes from MediaDuration for
        // the same path.
        timeline = new Timeline();
        final long vDuration = MediaDuration.getDuration(moviePath);
        Clip videoClip = new Clip(moviePath, vDuration);
        try {
            timeline.insertSegment(videoClip, 0);
        } catch (Exception e) {
            // A failed insert only marks loadFailed, and attaching continues so that listeners can
            // still be told about the failure.
            loadFailed = true;
        }
        // Any exception from the base attach or from connecting the controller is dropped, so
        // onAttach itself never fails at this step.
        try {
            super.onAttach(context);
            playerController.setConnected(true);
        } catch (Exception ignore) {
        }
    }


    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inf, container, savedInstanceState);
        // Each catalog entry must hold an Integer under FILTER_TYPE, because unboxing a missing
        // value throws a NullPointerException.
        List<HashMap<String, Object>> filterCollection = EffectCatalog.getFilterList();
        for (HashMap<String, Object> entry : filterCollection) {
            int type = (int) entry.get("FILTER_TYPE");
            if (type == 0) {
                filterItems.add(entry);
            }
        }
        return view;
    }

    @Override
    public void setPlayerListener(MoviePlayerListener listener) {
        // Replays an earlier failure. If loading has already failed, the new listener is told at
        // once with loadErrorCode, or VZUnknownError when no code was stored.
        playerListener = listener;
        if (loadFailed && playerListener != null) {
            if (loadErrorCode != null)
                playerListener.moviePlayerLoadFailedWithError(loadErrorCode);
            else playerListener.moviePlayerLoadFailedWithError(ErrorCode.VZUnknownError);
        }
    }

    public boolean isLoadFailed() {
        return loadFailed;
    }

    /**
     * The slideshow editor's pane keeps the clip paused until it is played.
     */
    public void setPreviewMode(boolean previewMode) {
        setAutoPlay(!previewMode);
    }

    /**
     * Shows the frame at position, given in microseconds like the slideshow clip times.
     */
    public void setPosition(long position) {
        seekPlayback(position / 1000);
    }

    /**
     * Draws the frame at the current position again.
     */
    public void refresh() {
        // Passes getPositionMs() straight to seekPlayback, whereas setPosition divides its
        // argument by 1000 first.
        seekPlayback(getPositionMs());
    }

    /**
     * True once the player has been let go of (or was never set up).
     */
    public boolean isReleased() {
        return playerController == null;
    }

    @Override
    public void setInputPath(String inputPath) {
        // A null path or a path to a file that does not exist sets loadFailed and throws
        // AssetException(3) before anything is stored.
        if (inputPath == null) {
            loadFailed = true;
            throw new AssetException(3);
        }
        File file = new File(inputPath);
        if (!(file.exists())) {
            loadFailed = true;
            throw new AssetException(3);
        }

        // Checks the file's codecs against the application's list of unsupported features before
        // the path is accepted.
        CodecSupport.checkCodecSupport(inputPath, AADazzleApplication.getUnSupportedFeatures());

        // Replaces the fragment arguments with a Bundle holding only the path under MOVIE_LIST,
        // the key onAttach reads.
        Bundle config = new Bundle();
        config.putString("MOVIE_LIST", inputPath);
        setArguments(config);
    }

    public void closePlayer() {
        // Cancels the time ticks first, then lets the base class stop and release the player.
        stop();
        stopAndRelease();
    }

    @Override
    public void onPositionUpdate(long position) {
        super.onPositionUpdate(position);
    }

    @Override
    public void onBufferingChanged(boolean buffering) {
        super.onBufferingChanged(buffering);
    }

    @Override
    public void onPlayerStarted() {
        super.onPlayerStarted();
    }

    @Override
    public void onPlayerReleased() {
        Log.i(TAG, "onPlayerReleased: ");
        super.onPlayerReleased();
    }

    @Override
    public void onPlaybackPaused() {
        super.onPlaybackPaused();
        // A seek requested during playback is carried out once the player has paused
        if (seeking) {
            seekPlayback(pendingSeekMs);
        }
        // The listener hears about the pause after any pending seek has been started.
        if (playerListener != null) {
            playerListener.moviePlayerDidPausePlayback();
        }
    }

    @Override
    public void onSourceChanged(String source) {
        super.onSourceChanged(source);
    }

    @Override
    public void onPlaybackEnded() {
        try {
            // After the base class handles the end, startPlayback is called. A failure is only
            // printed, and the listener is still told that the end was reached.
            super.onPlaybackEnded();
            startPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (playerListener != null) {
            playerListener.moviePlaybackDidReachEnd();
        }
    }

    @Override
    public void onSeekFinished() {
        super.onSeekFinished();
        // Clearing the flag lets the timer ticks from onReadyToPlay resume.
        seeking = false;
        if (playerListener != null) {
            playerListener.moviePlayerSeekDidFinish();
        } else {
            Log.e(TAG, "onMediaSeek: mPlayerCallback is NULL");
        }
    }

    @Override
    public void onLoadingStarted(boolean started) {
        super.onLoadingStarted(started);
        if (playerListener != null) {
            playerListener.moviePlayerWillStartLoading();
        }
    }

    @Override
    public void onReadyToPlay() {
        super.onReadyToPlay();
        // Recorded so that a TimeListener set later can start its own timer without waiting for
        // another ready callback.
        timerReady = true;
        if (timeListener != null) {
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Copies the field into a local first, because stop() can null it from another
                    // thread between the null check and the call.
                    TimeListener listener = timeListener;
                    if (!seeking && listener != null) {
                        listener.onTimeChanged(getPositionMillis());
                    }
                }
            };
            timer = new Timer();
            // No initial delay and a 1000 ms period, so the listener gets one tick right away and
            // then one per second.
            timer.scheduleAtFixedRate(task, 0, 1000);
        }
        if (playerListener != null) {
            playerListener.moviePlayerReadyToPlay();
        }
    }

    private long getPositionMillis() {
        // Divides getPositionMs() by 1000; for example, 7,000,000 gives 7,000.
        return getPositionMs() / 1000;
    }

    @Override
    public void onLoadError() {
        // Marks failure before notifying anyone. From here on, most public calls throw
        // AssetException(0).
        loadFailed = true;
        Log.e(TAG, "Player Load Error");
        super.onLoadError();
        if (playerListener != null) {
            playerListener.moviePlayerLoadFailedWithError(ErrorCode.VZUnknownError);
        }
    }

    @Override
    public long getPosition() {
        // Throws AssetException(0) after a load failure and AssetException(2) when no timeline
        // exists. Otherwise it returns the timeline's total duration divided by 1000, e.g.
        // 12,000,000 gives 12,000.
        if (loadFailed) {
            throw new AssetException(0);
        }
        if (timeline == null)
            throw new AssetException(2);
        return timeline.getDuration() / 1000;
    }

    @Override
    public boolean isPlaying() {
        if (loadFailed) {
            throw new AssetException(0);
        }
        // Reports false when there is no controller, instead of throwing.
        return playerController != null && playerController.isActive();
    }

    @Override
    public void play() {
        if (loadFailed) {
            throw new AssetException(0);
        }
        // The listener is told playback started only if resumePlayback returns normally. Any
        // exception is printed and not rethrown.
        try {
            resumePlayback();
            if (playerListener != null) {
                playerListener.moviePlayerDidStartPlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pause() {
        if (loadFailed) {
            throw new AssetException(0);
        }
        try {
            // Calls startPlayback and prints any failure instead of throwing it.
            startPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void seekTo(long position) {
        if (loadFailed) {
            throw new AssetException(0);
        }
        try {
            timeline.resetTracks();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // seeking is set before the seek begins, so the ready timer stops ticking. The position is
        // then multiplied by 1000, e.g. 2,500 becomes 2,500,000.
        seeking = true;
        position *= 1000;
        // Tracks 0 and 1 are selected again after the timeline tracks are reset and before the
        // seek starts.
        selectTrack(0);
        selectTrack(1);
        if (playerListener != null) {
            playerListener.moviePlayerSeekDidStart();
        }
        try {
            // When playing, the target is stored and startPlayback is called; onPlaybackPaused
            // later performs the seek. When not playing, the seek runs immediately.
            if (isPlaying()) {
                pendingSeekMs = position;
                startPlayback();
            } else {
                seekPlayback(position);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setTimeListener(TimeListener listener) {
        if (loadFailed) {
            throw new AssetException(0);
        }
        this.timeListener = listener;
        // Starts a new timer only once the player is ready. Otherwise onReadyToPlay starts one for
        // the listener stored here. Unlike that task, this one does not skip ticks while seeking,
        // and it catches exceptions from the listener.
        if (timerReady && timeListener != null) {
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    try {
                        if (timeListener != null) {
                            timeListener.onTimeChanged(getPositionMillis());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };
            timer = new Timer();
            timer.scheduleAtFixedRate(task, 0, 1000);
        }
    }

    @Override
    public void stop() {
        try {
            // Drops the listener and cancels the timer without touching the player, so onDestroy,
            // closePlayer and destroyPlayer can all call it in turn.
            timeListener = null;
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    public void setAudioEffect(AudioEffect audioEffect) {
        if (loadFailed) {
            throw new AssetException(0);
        }

        // Validates the requested code against the effect mapped from the controller's current
        // audio code.
        int code = filterMapper.audioEffectToCode(audioEffect);
        AudioEffect current = filterMapper.codeToAudioEffect(getAudioCode());
        if (filterValidator.validate(audioEffect, current, code)) {
            // Code 100, the same value getAudioCode falls back to without a controller, selects
            // track 0. Any other code applies the first filter entry with a matching FILTER_ID and
            // resumes playback; if no entry matches, nothing changes.
            if (code == 100) {
                selectTrack(0);
            } else {
                for (HashMap<String, Object> item : filterItems) {
                    int filterId = (int) item.get("FILTER_ID");
                    if (filterId == code) {
                        playerController.setFilterParams(item);
                        play();
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void release() {
        if (loadFailed) {
            throw new AssetException(0);
        }
        // Lets the validator release the current audio effect, then selects track 0.
        AudioEffect effect = filterMapper.codeToAudioEffect(getAudioCode());
        filterValidator.release(effect);
        selectTrack(0);
    }

    @Override
    public void setPlaybackEffect(PlaybackEffect playbackEffect) {
        if (loadFailed) {
            throw new AssetException(0);
        }
        // Playback effects go to the controller as a bare code, not as a catalog map.
        int code = filterMapper.playbackToCode(playbackEffect);
        PlaybackEffect current = filterMapper.codeToPlayback(getEffectCode());
        if (filterValidator.validate(playbackEffect, current, code)) {
            playerController.setFilterCode(code);
            play();
        }
    }

    public void resetTimeline() {
        // Unlike seekTo, this checks for a missing timeline and does nothing in that case.
        if (timeline != null) {
            timeline.resetTracks();
        }
    }

    /**
     * True while a playback effect or sticker is applied.
     */
    public boolean hasPlaybackEffect() {
        return getEffectCode() != 0;
    }

    @Override
    public void reset() {
        if (loadFailed) {
            throw new AssetException(0);
        }
        // Releases the current effect in the validator, then sets the effect code to 0, which
        // hasPlaybackEffect treats as no effect.
        PlaybackEffect effect = filterMapper.codeToPlayback(getEffectCode());
        filterValidator.release(effect);
        playerController.setFilterCode(0);
    }

    @Override
    public void setAudioClip(AudioClip clip) {
        if (loadFailed) {
            throw new AssetException(0);
        }

        // Audio clips use the same audio code slot and the same code-100 and FILTER_ID lookup as
        // setAudioEffect.
        int code = filterMapper.audioClipToCode(clip);
        int checkCode = filterMapper.audioClipToCode(clip);
        AudioClip current = filterMapper.codeToAudioClip(getAudioCode());
        if (filterValidator.validate(clip, current, checkCode)) {
            if (code == 100) {
                selectTrack(0);
            } else {
                for (HashMap<String, Object> item : filterItems) {
                    int filterId = (int) item.get("FILTER_ID");
                    if (filterId == code) {
                        playerController.setFilterParams(item);
                        play();
                        return;
                    }
                }
            }
        }
    }

    @Override
    public AudioClip getMediaSource() {
        if (loadFailed) {
            throw new AssetException(0);
        }
        int code = getAudioCode();
        // A code with no mapped clip is reported as VZNoAudioClip rather than null.
        AudioClip clip = filterMapper.codeToAudioClip(code);
        return clip == null ? AudioClip.VZNoAudioClip : clip;
    }

    @Override
    public void setStickerType(StickerType stickerType) {
        if (loadFailed) {
            throw new AssetException(0);
        }

        // Stickers read getEffectCode and write setFilterCode, just like playback effects, so
        // applying one replaces the other.
        int code = filterMapper.stickerToCode(stickerType);
        StickerType current = filterMapper.codeToSticker(getEffectCode());
        if (filterValidator.validate(stickerType, current, code)) {
            playerController.setFilterCode(code);
            play();
        }
    }

    @Override
    public void rewind() {
        if (loadFailed) {
            throw new AssetException(0);
        }
        // Releases the current sticker in the validator, then sets the effect code to 0.
        StickerType type = filterMapper.codeToSticker(getEffectCode());
        filterValidator.release(type);
        playerController.setFilterCode(0);
    }

    @Override
    public void setPlaybackSpeed(PlaybackSpeed speed) {
        if (loadFailed) {
            throw new AssetException(0);
        }

        int code = filterMapper.speedToCode(speed);
        // Speeds share the audio code slot, so choosing a speed replaces an audio effect or clip,
        // and the reverse.
        PlaybackSpeed current = filterMapper.codeToSpeed(getAudioCode());
        if (filterValidator.validate(speed, current, code)) {
            if (code == 100) {
                selectTrack(0);
            } else {
                for (HashMap<String, Object> item : filterItems) {
                    int filterId = (int) item.get("FILTER_ID");
                    if (filterId == code) {
                        playerController.setFilterParams(item);
                        play();
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void resume() {
        if (loadFailed) {
            throw new AssetException(0);
        }
        // Releases the current speed in the validator, then selects track 0.
        PlaybackSpeed speed = filterMapper.codeToSpeed(getAudioCode());
        filterValidator.release(speed);
        selectTrack(0);
    }

    @Override
    public void setOutputPath(String audioPath) {
        if (loadFailed) {
            throw new AssetException(0);
        }
        Object resource = audioPath;
        // A null path clears hasExternalMusic and throws AssetException(1) without setting
        // loadFailed, so the player stays usable.
        if (audioPath == null) {
            hasExternalMusic = false;
            throw new AssetException(1);
        } else {
            File file = new File(audioPath);
            // An android.resource URI skips the file check. Any other path must exist, or
            // loadFailed is set and AssetException(3) is thrown.
            if (!audioPath.startsWith("android.resource://") && !(file.exists())) {
                loadFailed = true;
                throw new AssetException(3);
            }
            // Resource URIs carry the raw resource id as their last path segment
            if (audioPath.startsWith("android.resource://")) {
                // The text after the last slash must parse as an int; for example, a URI ending in
                // /7 becomes Integer 7. Otherwise NumberFormatException propagates before any
                // music is applied.
                resource = Integer.parseInt(audioPath.substring(audioPath.lastIndexOf("/") + 1));
            }
        }
        // Applies the resource with seek value 100; clear() uses 50 with a null resource.
        applyMusic(resource, 100);
        hasExternalMusic = true;
    }

    private void applyMusic(Object resource, int seek) {
        if (loadFailed) {
            throw new AssetException(0);
        }
        musicParams.put("CURRENT_MUSIC", resource);
        // Takes the controller's music map, adds the resource and seek value to it, and hands it
        // back through applyParams.
        HashMap<String, Object> params = getMusicMap();
        params.put("EXTERNAL_MUSIC", resource);
        params.put("SEEK_VALUE", seek);
        applyParams(params);
    }

    @Override
    public void clear() {
        if (loadFailed) {
            throw new AssetException(0);
        }
        // Passing null as the resource removes the external music from the controller's map.
        applyMusic(null, 50);
        hasExternalMusic = false;
    }

    @Override
    public void setThemeType(ThemeType themeType) {
        if (loadFailed) {
            throw new AssetException(0);
        }

        // Searches the catalog themes for the first one whose FLAVOUR_ID matches the code, applies
        // it, and returns after that first match.
        int code = filterMapper.themeToCode(themeType);
        ThemeType current = filterMapper.codeToTheme(getThemeCode());
        if (filterValidator.validate(themeType, current, code)) {
            for (HashMap<String, Object> transition : EffectCatalog.getThemes()) {
                if ((int) transition.get("FLAVOUR_ID") == code) {
                    applyParams(transition);
                    // Three themes also carry a speed or audio filter, found in filterItems by its
                    // mapped code. These extra filters are set without calling play().
                    Object effect = effectForTheme(themeType);
                    if (effect != null) {
                        if (effect instanceof PlaybackSpeed) {
                            int effectCode = filterMapper.speedToCode((PlaybackSpeed) effect);
                            for (HashMap<String, Object> item : filterItems) {
                                if ((int) item.get("FILTER_ID") == effectCode) {
                                    playerController.setFilterParams(item);
                                    return;
                                }
                            }
                        } else if (effect instanceof AudioEffect) {
                            int effectCode = filterMapper.audioEffectToCode((AudioEffect) effect);
                            for (HashMap<String, Object> item : filterItems) {
                                if ((int) item.get("FILTER_ID") == effectCode) {
                                    playerController.setFilterParams(item);
                                    return;
                                }
                            }
                        }
                    }
                    return;
                }
            }
        }
    }

    private Object effectForTheme(ThemeType type) {
        Object effect = null;

        // Any other theme gets null, so only its theme parameters are applied.
        switch (type) {
            case VZHauntedTheme:
                effect = PlaybackSpeed.VZSlowMotion;
                break;
            case VZChaplinTheme:
                effect = PlaybackSpeed.VZFastForward;
                break;
            case VZFunnyTalkTheme:
                effect = AudioEffect.VZChipmunkAudioEffect;
                break;
        }

        return effect;
    }

    @Override
    public void setFilterType(FilterType filterType) {
        if (loadFailed) {
            throw new AssetException(0);
        }

        int code = filterMapper.filterToCode(filterType);
        FilterType current = filterMapper.codeToFilter(getFilterCode());
        if (filterValidator.validate(filterType, current, code)) {
            // Copies FILTER_VIDEO_EFFECT from the visual theme found for the code into the theme
            // map with id 400, then applies that map.
            HashMap<String, Object> item = EffectCatalog.findVisualThemeByEffect(code);
            HashMap<String, Object> params = EffectCatalog.getThemeById(400);
            params.put("FILTER_VIDEO_EFFECT", item.get("FILTER_VIDEO_EFFECT"));
            applyParams(params);
        }
    }

    @Override
    public AssetLoader getAssetLoader() {
        if (loadFailed) {
            throw new AssetException(0);
        }
        if (timeline == null) {
            throw new AssetException(2);
        }
        // Each call builds a new EditorSession over the shared timeline, with the current music
        // parameters and this player.
        EditorSession session = new EditorSession(timeline);
        session.setParams(getMusicMap());
        session.setPlayer(this);
        return session;
    }

    @Override
    public void destroyPlayer() {
        // Cancels the ticks, then lets the base class clear its state.
        stop();
        super.clearState();
    }

    private HashMap<String, Object> getMusicMap() {
        return playerController.getMusicParams();
    }

    /**
     * Before a controller exists, the code lookups return fixed fallbacks: 0 here and for effects,
     * 500 for filters and 100 for audio. The setters validate new codes against these fallbacks.
     */
    private int getThemeCode() {
        if (playerController == null)
            return 0;
        return playerController.getThemeCode();
    }

    private int getFilterCode() {
        if (playerController == null)
            return 500;
        return playerController.getFilterCode();
    }

    private int getEffectCode() {
        if (playerController == null)
            return 0;
        return playerController.getEffectCode();
    }

    private int getAudioCode() {
        if (playerController == null)
            return 100;
        return playerController.getAudioCode();
    }
}
