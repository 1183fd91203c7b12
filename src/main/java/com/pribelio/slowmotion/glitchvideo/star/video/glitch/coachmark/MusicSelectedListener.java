/*
 * Declares a callback interface with one no-argument method, onMusicSelected, that returns
 * nothing.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark;

public interface MusicSelectedListener {
    void onMusicSelected();
}
