package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.AudioClip;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.StickerType;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.ThemeType;

/**
 * Makes the download jobs of the on-demand assets and tells which are already downloaded.
 * setBaseUrl takes the base URL the zips are fetched from.
 */
public interface ModeResolver {
    void setBaseUrl(String baseUrl);

    Recorder createRecorderForTheme(ThemeType themeType);

    Recorder createRecorderForAudioClip(AudioClip clip);

    Recorder createRecorderForSticker(StickerType stickerType);

    boolean isThemeDownloaded(ThemeType themeType);

    boolean isAudioClipDownloaded(AudioClip clip);

    boolean isStickerDownloaded(StickerType stickerType);
}
