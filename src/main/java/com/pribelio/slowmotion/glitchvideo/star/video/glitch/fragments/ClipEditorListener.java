/*
 * Declares the callbacks a clip editor receives: seeking, cut-slider blocking and conflicts, and
 * player load, pause and restart events.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

interface ClipEditorListener {
    void onMediaSeek();
    void onSeekVideo(long position);
    void blockCutSlider();
    void onCutConflict();
    void willPlayerLoad();
    void didPlayerLoad();
    void willPlayerPause();
    void didPlayerPause();
    void onPlayerRestart();
    void onMediaPaused();
}
