package com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils;

import android.app.Activity;

/**
 * The home screen's start-up dialog slot; no dialog is shown there.
 */
public class EmptyDialogs {

    public static void noop(Activity activity) {
    }
}
