/*
 * Dialog button listener that finishes the given store activity no matter which button was
 * pressed, since the button argument is ignored.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
    final AAStoreActivity activity;

    FinishOnClickListener(AAStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
