package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.session;

import android.net.Uri;

import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.encoder.VideoExporter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.AssetLoader;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.MoviePlayer;

import java.util.HashMap;

/**
 * The embeddable player's save job: exports the player's timeline with its current theme and
 * music settings to a file.
 */
public class EditorSession implements AssetLoader, VideoExporter.ExportListener {
    private final Timeline timeline;
    private HashMap<String, Object> params;
    private MoviePlayer player;
    private VideoExporter exporter;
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
    public void loadAsset(String outputPath, AssetLoaderListener listener) {
        this.listener = listener;
        exporter = new VideoExporter(timeline, this);
        if (params != null) {
            exporter.setOptions(params);
        }
        exporter.startEncoding(outputPath, false);
        if (listener != null) listener.onLoadSucceeded();
    }

    /**
     * Cancels a running save.
     */
    @Override
    public void prepare() {
        if (exporter != null) {
            exporter.pause();
        }
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onSaved(String path, Uri uri) {
        exporter = null;
        if (listener != null) listener.onLoadCancelled();
    }

    @Override
    public void onError(String errorFile, boolean showDialog) {
        exporter = null;
        if (listener != null) listener.onLoadFailed();
    }
}
