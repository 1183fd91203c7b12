/*
 * Callback for choosing a flavour, pausing playback, or removing the flavour.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

import java.util.HashMap;

public interface FlavourSelectionCallback {
    void onSelectingFlavour(HashMap<String, Object> flavour);
    void onPlaybackPaused();
    void onRemoveFlavour();
}
