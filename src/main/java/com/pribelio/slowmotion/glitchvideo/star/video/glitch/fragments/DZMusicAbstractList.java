/*
 * Contract for a music list that tracks one active track. It moves that track to the previous or
 * next entry, reports whether those exist, scrolls to it, toggles its play state and returns its
 * path or settings, and it takes the audio and selection callbacks.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.BaseMusicAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ExportSettings;

public interface DZMusicAbstractList {

    void update();
    void updateActiveMusic();
    void setPreviousTrackAsActive();
    void setNextTrackAsActive();
    boolean hasPreviousTrack();
    boolean hasNextTrack();
    void scrollToActivePosition();
    void scrollList(int position);
    void requestLayout();
    void disableActiveTrack();
    void setAudioSelectionCallback(BaseMusicAdapter.MusicPlayerCallback musicPlayerCallback);
    void setMusicSelectionCallback(DZMusicGallery.MusicSelectionCallback musicSelectionCallback);
    String getActiveTrackPath();
    void onTogglePlayPause(boolean isPlaying);

    ExportSettings getActiveTrack();
}
