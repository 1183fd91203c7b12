/*
 * Runs once at launch without a layout of its own. It starts unpacking the bundled assets into the
 * app's files directory on a new thread, marks unsupported features, and starts StartupService
 * with each of its start-up extras set to true. It then opens the next screen and finishes, so
 * back does not return here. A static field exposes the running instance, and only that same
 * instance clears it when destroyed.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.services.StartupService;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.AssetExtractor;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

/**
 * The app's start after the shell: sets up the bundled assets, the unsupported-feature list and
 * the start-up service, then opens the onboarding slides on the first run ("welcomeScreen" not yet
 * set) or the home screen.
 */
public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Holds this instance for getMainActivity(). It is null before the first onCreate and after
     * that instance's onDestroy.
     */
    private static SplashScreenActivity sMainActivity;

    public static Activity getMainActivity() {
        return sMainActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sMainActivity = this;
        final AssetExtractor extractor = AssetExtractor.getInstance(getFilesDir().getAbsolutePath());
        // Extraction runs off the main thread, so the next screen can open before the assets are
        // all in place.
        new Thread(new Runnable() {
            @Override
            public void run() {
                extractor.extractAssets();
            }
        }).start();
        AADazzleApplication.setUnSupportedFeatures();

        Intent startup = new Intent(this, StartupService.class);
        startup.putExtra("key_update_system_time", true);
        startup.putExtra("key_init_server_update", true);
        startup.putExtra("key_init_recomdded_video_update", true);
        startup.putExtra("key_thumbnail_download", true);
        startup.putExtra("key_init_freebies_reward_config", true);
        startService(startup);

        boolean onboarded = GlitchStarUtils.getPreferences(this).getBoolean("welcomeScreen", false);
        startActivity(new Intent(this, onboarded ? AAMainActivity.class : WelcomeScreen.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have replaced the field, so only the instance the field
        // still holds clears it.
        if (sMainActivity == this) {
            sMainActivity = null;
        }
        super.onDestroy();
    }
}
