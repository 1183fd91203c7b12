/*
 * Callback interface with one no-argument method signalling that file loading has completed.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.media.loader;

public interface FileLoadingListener {
    void onFileLoadingCompletion();
}
