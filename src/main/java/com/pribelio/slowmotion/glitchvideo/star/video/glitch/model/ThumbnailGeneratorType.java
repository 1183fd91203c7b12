package com.pribelio.slowmotion.glitchvideo.star.video.glitch.model;

/**
 * Kinds of thumbnail source: local video or photo files, drawable bitmaps and two downloaders.
 */
enum ThumbnailGeneratorType {
    eLocalVideoFileThumbnailGenerator,
    eLocalPhotoFileThumbnailGenerator,
    eDrawableBitmapGenerator,
    eStoreResourceDownloader,
    eServerResourceDownloader,

}
