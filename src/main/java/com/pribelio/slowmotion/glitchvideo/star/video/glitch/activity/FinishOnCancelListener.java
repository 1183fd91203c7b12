/*
 * Dialog cancel listener that finishes the given store activity whenever the dialog is cancelled,
 * such as by the back key.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.content.DialogInterface;

class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    final AAStoreActivity activity;

    FinishOnCancelListener(AAStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
