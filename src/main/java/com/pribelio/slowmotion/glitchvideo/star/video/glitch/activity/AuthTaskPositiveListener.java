/*
 * Positive-button callback for a dialog that closes the share screen reached through the given
 * YouTubeAuthTask's activity field.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DialogUtils;

class AuthTaskPositiveListener implements DialogUtils.PositiveClickListener {
	final YouTubeAuthTask task;
	AuthTaskPositiveListener(YouTubeAuthTask task) {
		this.task = task;
	}

	@Override
	public void onPositiveClicked() {
		task.activity.finishActivity();
	}
}
