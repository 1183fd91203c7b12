package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.content.Intent;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;

/**
 * Base class for Activities that need to handle recovery from player initialization failures.
 */
public abstract class YouTubeFailureRecoveryActivity extends YouTubeBaseActivity
        implements YouTubePlayer.OnInitializedListener {

    /**
     * This request code ties the recovery dialog to the check in onActivityResult.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 1;

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // Recoverable errors open a dialog that returns through onActivityResult. Other errors
        // show only a toast and are not retried.
        if (result.isUserRecoverableError()) {
            result.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            Toast.makeText(this, String.format(getString(R.string.error_player), result.toString()),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Initialization is retried whatever the result code is. Other request codes are not
        // passed to super.
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            // Retry initialization once the recovery dialog returns
            getYouTubePlayerProvider().initialize("YOUR_YOUTUBE_API_KEY", this);
        }
    }

    /**
     * Subclasses should return the {@link com.google.android.youtube.player.YouTubePlayer.Provider} to use to
     * initialize the player.
     */
    protected abstract YouTubePlayer.Provider getYouTubePlayerProvider();
}
