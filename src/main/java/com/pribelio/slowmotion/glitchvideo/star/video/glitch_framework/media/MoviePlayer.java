/*
 * Contract of the player that MediaFactory.createPlayer returns: the host embeds getFragment,
 * registers a MoviePlayerListener for loading, playback and seek stages and a TimeListener for the
 * running clock, points it at a video with setInputPath, then drives it with play, pause and
 * seekTo. The setters choose what is shown and heard, and getAssetLoader hands out the AssetLoader
 * whose saveMovie writes the movie with those current settings.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media;

import android.support.v4.app.Fragment;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.AudioClip;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.AudioEffect;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.ErrorCode;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.FilterType;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.PlaybackEffect;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.PlaybackSpeed;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.StickerType;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.ThemeType;

/**
 * The embeddable player made by MediaFactory.createPlayer: a fragment that plays one video with a
 * theme, filter, effect, sticker, speed, audio effect or audio clip, and music.
 */
public interface MoviePlayer {
    Fragment getFragment();

    void setPlayerListener(MoviePlayerListener listener);

    void setTimeListener(TimeListener listener);

    void setInputPath(String inputPath);

    long getPosition();

    boolean isPlaying();

    void play();

    void pause();

    /**
     * Position in seconds.
     */
    void seekTo(long position);

    void stop();

    void setAudioEffect(AudioEffect audioEffect);

    void release();

    void setPlaybackEffect(PlaybackEffect playbackEffect);

    void reset();

    void setAudioClip(AudioClip clip);

    /**
     * Returns an AudioClip, the same type setAudioClip takes.
     */
    AudioClip getMediaSource();

    void setStickerType(StickerType stickerType);

    void rewind();

    void setPlaybackSpeed(PlaybackSpeed speed);

    void resume();

    /**
     * Music to play with the video.
     */
    void setOutputPath(String audioPath);

    void clear();

    void setThemeType(ThemeType themeType);

    void setFilterType(FilterType filterType);

    /**
     * The save job for this player; its listener reports the start, the finish, and a failure or
     * cancellation.
     */
    AssetLoader getAssetLoader();

    void destroyPlayer();

    interface MoviePlayerListener {
        void moviePlayerWillStartLoading();

        void moviePlayerReadyToPlay();

        /**
         * The only player callback that carries a reason; the others just mark a stage.
         */
        void moviePlayerLoadFailedWithError(ErrorCode errorCode);

        void moviePlaybackDidReachEnd();

        void moviePlayerDidStartPlayback();

        void moviePlayerDidPausePlayback();

        /**
         * Seek start and finish arrive as a pair, so a host can hold its position display between
         * them.
         */
        void moviePlayerSeekDidStart();

        void moviePlayerSeekDidFinish();
    }

    interface TimeListener {
        /**
         * Position in whole seconds, about once a second.
         */
        void onTimeChanged(long seconds);
    }
}
