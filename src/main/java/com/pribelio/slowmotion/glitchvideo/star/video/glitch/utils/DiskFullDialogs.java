/*
 * Tells the user the disk is full. An activity gets a non-cancelable titled dialog whose single OK
 * button can notify an optional callback; any other context gets a long toast instead.
 * showDiskFullError is the form without a callback.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;

/**
 * Tells the user that storage is full. A dialog needs an activity; from any other context the
 * message is shown as a toast.
 */
public class DiskFullDialogs {

    public interface PositiveClickCallback {
        void onPositiveClick();
    }

    public static void showDiskFullError(Context context) {
        showDiskFullErrorWithCallback(context, null);
    }

    public static void showDiskFullErrorWithCallback(Context context, final PositiveClickCallback callback) {
        // Any context that is not an Activity, such as an application or service context, falls
        // back to the toast, and the callback never runs.
        if (!(context instanceof Activity)) {
            Toast.makeText(context, R.string.disk_full_error_msg, Toast.LENGTH_LONG).show();
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.disk_full_error_title)
                .setMessage(R.string.disk_full_error_msg)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With a null callback, OK just closes the dialog.
                        if (callback != null)
                            callback.onPositiveClick();
                    }
                })
                .show();
    }
}
