/*
 * Declares the events a media library screen reports to its host: media picked, media unpicked by
 * file name and type, done, and closed.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.library;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.MediaItem;

public interface LibraryCallbacks {
    void onSelectingMedia(MediaItem item);
    void onDeselectingMedia(String filename, MediaItem.MediaType mediaType);
    void onDonePressed();
    void onLibraryFragmentClosed();
}
