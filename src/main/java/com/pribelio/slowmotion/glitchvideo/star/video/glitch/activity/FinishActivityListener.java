/*
 * Positive-button callback for a dialog that closes the given ExploreShareActivity through
 * finishActivity, so no transition animation plays.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DialogUtils;

class FinishActivityListener implements DialogUtils.PositiveClickListener {
	final ExploreShareActivity activity;
	FinishActivityListener(ExploreShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPositiveClicked() {
		activity.finishActivity();
	}
}
