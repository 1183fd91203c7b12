package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media;

import android.content.Context;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.capture.PlaybackFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.common.AppEngine;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.AssetDownloaderFactory;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.processing.VideoEffectProcessor;

/**
 * Entry point of the media framework: init once from the Application, then make players, download
 * factories and previewers.
 */
public class MediaFactory {

    /**
     * Sets the framework's files folder and preferences (which assets are downloaded).
     */
    public static void init(Context context) {
        new AppEngine().init(context);
    }

    public static MoviePlayer createPlayer() {
        return new PlaybackFragment();
    }

    public static ModeResolver createModeResolver() {
        return new AssetDownloaderFactory();
    }

    public static Previewer createPreviewer() {
        return new VideoEffectProcessor();
    }
}
