/*
 * Shows one video full screen: it reads a media path, a transition name and a slideshow flag from
 * the intent, passes them unchanged as arguments to a preview fragment added to the container, and
 * closes with a fade.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.DZVideoPreviewFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DisplayUtils;

public class AASlideshowVideoPreviewActivity extends AppCompatActivity {
    private String mVideoPath;
    private String mTransitionName;
    private FrameLayout mContainer;
    private boolean isSlideshowPreview = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dzslideshow_video_preview);

        // Orientation is locked to portrait only below Oreo.
        if (!DisplayUtils.isOreoOrLater()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mContainer = (FrameLayout) findViewById(R.id.container);
        validateIntent();
        loadFragment();
    }

    private void validateIntent() {
        Intent intent = getIntent();
        // Without extras the path and transition name stay null and the flag false, and the
        // fragment receives those values.
        if (intent.getExtras() != null) {
            mVideoPath = intent.getStringExtra("media_path");
            mTransitionName = intent.getStringExtra("TRANSITION_NAME");
            isSlideshowPreview = intent.getBooleanExtra("is_slideshow_preview", false);

        }
    }

    private void loadFragment() {
        DZVideoPreviewFragment preview = new DZVideoPreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("media_path", mVideoPath);
        bundle.putString("TRANSITION_NAME", mTransitionName);
        bundle.putBoolean("is_slideshow_preview",isSlideshowPreview);
        preview.setArguments(bundle);

        // commitNow adds the fragment synchronously, so it exists before onCreate returns.
        getSupportFragmentManager()
                .beginTransaction()
                .add(mContainer.getId(), preview)
                .commitNow();
    }

    @Override
    public void onBackPressed() {
        finish();
        // A 200 ms fade pair replaces the default closing transition.
        overridePendingTransition(R.anim.fade_in_200, R.anim.fade_out_200);
    }
}
