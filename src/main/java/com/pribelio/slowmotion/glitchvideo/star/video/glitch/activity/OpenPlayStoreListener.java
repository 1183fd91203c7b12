/*
 * Dialog button listener that calls RateUsDialog.openPlayStore with the given store activity and
 * then finishes it, ignoring which button was pressed.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.content.DialogInterface;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.RateUsDialog;

class OpenPlayStoreListener implements DialogInterface.OnClickListener {
    final AAStoreActivity activity;

    OpenPlayStoreListener(AAStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RateUsDialog.openPlayStore(activity);
        activity.finish();
    }
}
