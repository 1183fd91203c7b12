/*
 * Callbacks for cut-header moves, its drag-up time and pausing the player.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.helper;

public interface TimelineListener {

    void onCutHeaderMove(long pos);

    void pausePlayer();

    void onCutHeaderDragUp(long time);
}
