/*
 * Hosts the shared library fragment, configured from the starting intent's extras, and ends on the
 * first pick. The item's name is stored in preferences under the outro path key, and the caller
 * gets RESULT_OK with no data. Back goes to the fragment first. Only when the fragment has no step
 * of its own does the screen close with a slide-down animation, and the caller then gets the
 * default cancelled result.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.LibraryFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.library.LibraryCallbacks;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.library.LibraryOptions;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.MediaItem;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

/**
 * Picks the slideshow outro logo from the library (the caller asks for a single selection). The
 * pick is stored under the outro path key and the caller gets RESULT_OK.
 */
public class AAChooseLogoActivity extends AppCompatActivity implements LibraryCallbacks {

    private LibraryFragment mLibraryFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null stops the fragment manager from restoring earlier fragments, so the library
        // added below is the only one on screen.
        super.onCreate(null);
        setContentView(R.layout.activity_dzslideshow);
        mLibraryFragment = new LibraryFragment();
        // The intent extras decide how the library behaves, including the single selection the
        // caller asks for.
        mLibraryFragment.setConfig(LibraryOptions.fromBundle(getIntent().getExtras()));
        mLibraryFragment.setLibraryActionListener(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.slideshow_fragment_container, mLibraryFragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // When the fragment reports a back step of its own, that step runs and the screen stays
        // open.
        if (mLibraryFragment.handleBackPressed()) {
            mLibraryFragment.onBackPressed();
        } else {
            finish();
            overridePendingTransition(R.anim.do_not_move, R.anim.activity_slide_out_down);
        }
    }

    @Override
    public void onSelectingMedia(MediaItem item) {
        // apply() writes to disk in the background, but the in-memory preferences change at once,
        // so a caller reading the key after RESULT_OK sees the new name.
        GlitchStarUtils.getPreferences(getApplicationContext()).edit()
                .putString(GlitchStarUtils.outroPathKey, item.getName())
                .apply();
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.do_not_move, R.anim.activity_slide_out_down);
    }

    /**
     * A pick closes the screen at once, so deselecting and Done leave nothing to update.
     */
    @Override
    public void onDeselectingMedia(String filename, MediaItem.MediaType mediaType) {
    }

    @Override
    public void onDonePressed() {
    }

    @Override
    public void onLibraryFragmentClosed() {
        // No result is set here, so the caller gets RESULT_CANCELED, the same as for back.
        finish();
    }
}
