/*
 * Callbacks from a video timeline: trim start and end positions and times, touch state, drag
 * position, and play or pause requests for the GIF player.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters;

public interface VideoTimelineListener {
	void startLocation(int location);
	void endLocation(int location);
	void touchActive(boolean active);
	void onEndTimeChanged(long endTime);
	void onStartTimeChanged(long startTime);
	void playGifPlayer();
	void pauseGifPlayer();
	void onTimeLineDrag(int location);
}
