/*
 * Writes one error-level entry to the Android log under a fixed tag.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.util.Log;

public class LogUlti {

	static void LogE() {
		Log.e("VirgoLog","");
	}

}
