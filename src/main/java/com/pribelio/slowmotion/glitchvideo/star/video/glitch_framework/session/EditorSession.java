/*
 * Adapts a MovieGenerator to the AssetLoader contract. saveMovie publishes params as the app's
 * active flavour info, starts a generation of the timeline into the output path and reports
 * onLoadStarted. The generator's completion or failure callback becomes onLoadFinished or
 * onLoadFailed on the listener from the last saveMovie. exporter holds the running generation from
 * saveMovie until either callback, and cancelSave acts on it.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.session;

import android.net.Uri;

import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.MovieGenerator;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.AssetLoader;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.MoviePlayer;

import java.util.HashMap;

/**
 * The embeddable player's save job: exports the player's timeline, with the player's theme and
 * music settings as the active flavour, through the movie export.
 */
public class EditorSession implements AssetLoader, MovieGenerator.MovieGenerationListener {
    private final Timeline timeline;
    private HashMap<String, Object> params;
    private MoviePlayer player;
    private MovieGenerator exporter;
    private AssetLoaderListener listener;

    public EditorSession(Timeline timeline) {
        this.timeline = timeline;
    }

    public void setParams(HashMap<String, Object> params) {
        this.params = params;
    }

    /**
     * The player whose movie this session saves.
     */
    public void setPlayer(MoviePlayer player) {
        this.player = player;
    }

    @Override
    public void saveMovie(String outputPath, AssetLoaderListener listener) {
        this.listener = listener;
        // With null params the active flavour info is left as it was, so earlier settings still
        // apply.
        if (params != null) {
            AADazzleApplication.setmActiveFlavourInfo(params);
        }
        // A fresh generator per save; a second saveMovie replaces the reference, so cancelSave
        // reaches only the newest one.
        exporter = new MovieGenerator(timeline, this);
        exporter.startGeneration(outputPath, false);
        if (listener != null) listener.onLoadStarted();
    }

    /**
     * Cancels a running save.
     */
    @Override
    public void cancelSave() {
        if (exporter != null) {
            exporter.cancel();
        }
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onMovieGenerationComplete(String path, Uri uri) {
        // Cleared so that a later cancelSave finds no job and does nothing.
        exporter = null;
        if (listener != null) listener.onLoadFinished();
    }

    @Override
    public void onMovieGenerationFailed(String reason, boolean needsToast) {
        exporter = null;
        // The reason and needsToast are not passed on; the listener only learns that the save
        // failed.
        if (listener != null) listener.onLoadFailed();
    }
}
