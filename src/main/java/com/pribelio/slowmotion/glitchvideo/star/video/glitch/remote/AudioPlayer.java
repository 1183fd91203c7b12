/*
 * Plays one audio file at a time through a single shared MediaPlayer. prepare loads the file from
 * the export settings, play and stop control it, and completion goes to an optional callback. The
 * singleton keeps the first Context it is given.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.remote;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ExportSettings;

import java.io.File;

public class AudioPlayer implements MediaPlayer.OnCompletionListener {
    private static final String TAG = "AudioPlayer";
    private static AudioPlayer instance;
    private Context context;
    private MediaPlayer player;
    public PlaybackCallback callback;

    public void setCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    /**
     * Later calls ignore their context argument.
     */
    public static AudioPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new AudioPlayer(context);
        }
        return instance;
    }

    private AudioPlayer(Context context) {
        this.context = context;
    }

    /**
     * Releases any earlier player first. MediaPlayer.create returns null if the file can't be
     * opened; play and stop then only print a stack trace, but isPlaying throws.
     */
    public void prepare(ExportSettings settings) {
        Log.d(TAG, "createPlayer: before " + player);
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        player = MediaPlayer.create(context, Uri.fromFile(new File(settings.getPath())));
        Log.d(TAG, "createPlayer: after " + player);

        if (player != null) {
            player.setOnCompletionListener(this);
        }
    }

    public void play() {
        try {
            player.start();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * reset returns the player to idle, so prepare must run again before play.
     */
    public void stop() {
        try {
            player.stop();
            player.reset();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "onCompletion: mp = " + mp);
        if (callback != null)
            callback.onPlaybackComplete();
        mp.stop();
    }

    public interface PlaybackCallback {
        void onPlaybackComplete();
    }
}
