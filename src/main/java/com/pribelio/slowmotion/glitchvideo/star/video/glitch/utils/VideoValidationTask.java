/*
 * Checks on a background thread whether a media item can be used by the effects player, then gives
 * the item and a yes/no result to a listener. validate asks EffectsPlayer.checkFileValidity for
 * codes on the item's name against the app's unsupported features, and any exception counts as
 * incompatible.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils;

import android.os.AsyncTask;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.MediaItem;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.EffectsPlayer;

public class VideoValidationTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "VideoValidationTask";
    private MediaItem video;
    private VideoValidationListener listener;

    @Override
    protected Boolean doInBackground(Void... params) {
        return validate(params);
    }

    protected Boolean validate(Void... params) {
        try {
            // A null item, or any failure inside the check, lands in the catch and yields false.
            return isCompatible(video.getName());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    protected void notifyResult(Boolean result) {
        if (listener != null) {
            listener.onVideoValidated(video, result);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        notifyResult(result);
    }


    public VideoValidationTask(MediaItem video, VideoValidationListener listener) {
        this.video = video;
        this.listener = listener;
    }

    private boolean isCompatible(String videoName) {
        // Codes other than those two, or an empty result, leave the video accepted.
        for (int i : EffectsPlayer.checkFileValidity(videoName, AADazzleApplication.getUnSupportedFeatures())) {
            // codes 1 and 3 make the video unusable
            if (i == 1 || i == 3) {
                return false;
            }
        }
        return true;
    }


    public interface VideoValidationListener {
        void onVideoValidated(MediaItem video, boolean result);
    }
}
