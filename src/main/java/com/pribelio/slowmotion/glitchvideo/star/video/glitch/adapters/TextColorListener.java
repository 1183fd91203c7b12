/*
 * Callback that reports a text colour the user picked, as an int.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters;

public interface TextColorListener {
	void onTextColorSelection(int color);
}
