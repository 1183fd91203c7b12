/*
 * Hosts the slideshow media-picking screen: it resets slideshow preference flags, clears or
 * restores the app-wide media selection, plays a circular reveal from the launching touch point,
 * and attaches the library fragment after a short delay. While permissions are held it binds to
 * the movie maker service, and on a fresh launch it runs a setup task against that service once
 * the connection arrives. Media the fragment selects or deselects is forwarded to the service, and
 * a map from file path to descriptor item lets a removal find the item that was added. Back either
 * goes to the fragment or stops the service, clears flags and exits with a reverse reveal or slide
 * animation.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.animation.Animator;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Toast;

import com.obnevex.cinema.mediaDescriptor.VZMediaDescriptorBuilder;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.DZPermissionDenyFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.LibraryFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.ProgressbarFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.SlideshowProTrialFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.library.LibraryCallbacks;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.library.LibraryOptions;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.MediaItem;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.tasks.SetupTask;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.services.VZMovieMakerService;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DiskFullDialogs;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DisplayUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.MemoryMonitor;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.PermissionUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.TrialTimer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AASlideshowActivity extends AppCompatActivity
        implements  ProgressbarFragment.DZProgressbarCallback,SlideshowProTrialFragment.IButtonActionListener,LibraryCallbacks,
        SetupTask.SetupListener, DiskFullDialogs.PositiveClickCallback {
    /**
     * Also passed to binder.getService to identify this client to the service.
     */
    private static final String TAG = "DZSlideshowActivity";
    private static final boolean VERBOSE = false;
    private View mRootLayout;
    VZMovieMakerService mService;
    /**
     * True from a bind call until the unbind in onStop, so onStop only unbinds a connection that
     * was actually bound.
     */
    private boolean mBound;
    /**
     * Holds the running reveal or unreveal animator; the listener clears it when it ends or is
     * cancelled so no finished animator is kept.
     */
    private Animator mCircularReveal;
    /**
     * Reveal origin in pixels, read from the intent floats "xvalue" and "yvalue" and truncated to
     * int; it stays 0 without extras, which onBackPressed treats as no origin.
     */
    private int revealX;
    private int revealY;
    private SetupTask mMakeMovieSetupTask;
    /**
     * True only when created without saved state; the service connection uses it so setup runs on
     * a fresh launch and not after recreation.
     */
    private boolean mIsFirstLaunch;

    private LibraryFragment mLibraryFragment;

    /**
     * Attached only in unRevealActivity, so it drives the closing animation rather than the
     * opening one.
     */
    private Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (mCircularReveal != null) {
                mCircularReveal.removeAllListeners();
                mCircularReveal = null;
            }

            // The shrinking circle has already hidden the content, so the view is kept invisible
            // while the activity finishes.
            mRootLayout.setVisibility(View.INVISIBLE);
            finish();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // A cancelled unreveal only drops the animator; the activity is not finished.
            if (mCircularReveal != null) {
                mCircularReveal.removeAllListeners();
                mCircularReveal = null;
            }
        }

        @Override
        public void onAnimationStart(Animator animation) {
            mRootLayout.setVisibility(View.VISIBLE);
        }
    };
    private LibraryOptions mLibraryConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState stops the framework from restoring saved
        // fragments, so the library fragment is attached fresh by the delayed runnable.
        super.onCreate(null);
        // Reads the reveal coordinates before layout, so they are set when the global layout
        // listener fires.
        validateIntent();
        setContentView(R.layout.activity_dzslideshow);

        // Runs on every create, including recreation, resetting outro defaults and marking
        // slideshow mode.
        resetProSharedPreference();

        mRootLayout = findViewById(R.id.rootLayout);
        mIsFirstLaunch = savedInstanceState == null;

        mMakeMovieSetupTask = new SetupTask();

        // A fresh launch clears the shared selection state; on recreation the paths saved in
        // onSaveInstanceState are put back, and any failure there is only logged.
        if (savedInstanceState == null) {
            AADazzleApplication.clearOutro();
            AADazzleApplication.clearSelectedMedias(true);
            AADazzleApplication.clearDropboxSelection();
            AADazzleApplication.setLibraryCount(0);
        } else {
            try {
                ArrayList<String> selectedFiles = savedInstanceState.getStringArrayList("key_selected_media");
                AADazzleApplication.setSelectedMedia(selectedFiles);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The root is hidden until its first layout so the reveal gets real width and height; the
        // listener removes itself after one call, so the reveal plays once.
        if (savedInstanceState == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mRootLayout.setVisibility(View.INVISIBLE);
            ViewTreeObserver viewTreeObserver = mRootLayout.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        revealActivity(revealX, revealY);
                        mRootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        } else {
            mRootLayout.setVisibility(View.VISIBLE);
        }

        // Builds the fragment and its options from the intent before the delayed attach uses them.
        initialize();

        // Request code 16 is the one handled in onRequestPermissionsResult; with permissions
        // already held the disk check runs now, otherwise after a full grant.
        if (!PermissionUtils.hasPermissions(this, new String[]{})) {
            PermissionUtils.requestPermissionsIfNeeded(AASlideshowActivity.this, new String[]{}, 16);
        } else {
            checkDeviceMemory();
        }

        // Attaching is deferred 100 ms; if the intent produced no options the screen closes
        // instead of showing an unconfigured fragment.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mLibraryConfig == null) {
                        finish();
                        return;
                    }
                    attachLibraryFragment();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        },100);

        // Launch the movie making service and start Trial timer
        VZMovieMakerService.launch(this);
        TrialTimer.getInstance().refreshTrial(getApplicationContext(), false);
        TrialTimer.restartTrial(getApplicationContext());

        // update store data if required
        GateKeepClass.getInstance(this).updateStoreDataIfRequired();
    }

    /**
     * Trial screen callbacks go straight to the library fragment, which initialize has already
     * created.
     */
    @Override
    public void onFragmentClosed() {
        mLibraryFragment.onFragmentClosed();
    }

    @Override
    public void onTrialCancel() {
        mLibraryFragment.onTrialCancel();
    }

    @Override
    public void onStartTrial() {
        mLibraryFragment.onStartTrial();
    }

    /**
     * Written with apply(), so the values are saved asynchronously; the outro URI is reset to an
     * empty string.
     */
    private void resetProSharedPreference() {
        GlitchStarUtils.getPreferences(getApplicationContext()).edit()
                .putString(GlitchStarUtils.outroTextKey, DisplayUtils.getDefaultOutroName(this))
                .putString(GlitchStarUtils.outroPathKey, DisplayUtils.getDefaultOutroPath())
                .putString(GlitchStarUtils.PREF_OUTRO_URI, "")
                .putBoolean("show_library_from_pro", false)
                .putBoolean(GlitchStarUtils.PREF_OUTRO_LOGO, false)
                .putBoolean("is_edited", false)
                .putBoolean("added_new_media", false)
                .putBoolean("change_actionmode_color", false)
                .putBoolean("isSlideshow", true)
                .apply();
    }

    /**
     * Called from onCreate and onNewIntent; each call builds a new fragment instance with options
     * from the current intent and makes this activity its library listener.
     */
    private void initialize() {
        mLibraryFragment = new LibraryFragment();
        mLibraryConfig = LibraryOptions.fromBundle(getIntent().getExtras());
        mLibraryFragment.setConfig(mLibraryConfig);
        mLibraryFragment.setLibraryActionListener(this);
    }
    /**
     * replace swaps out whatever the container holds, so repeated calls leave a single library
     * fragment.
     */
    private void attachLibraryFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.slideshow_fragment_container, mLibraryFragment);
        transaction.commit();
    }
    
    /**
     * Example: an xvalue extra of 540.7 gives revealX 540.
     */
    private void validateIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            revealX = (int) bundle.getFloat("xvalue", 0);
            revealY = (int) bundle.getFloat("yvalue", 0);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // The deny screen's button re-requests with the same code 16, so its result comes back
        // through onRequestPermissionsResult.
        if (fragment instanceof DZPermissionDenyFragment) {
            ((DZPermissionDenyFragment) fragment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionUtils.requestPermissionsIfNeeded(AASlideshowActivity.this, new String[]{}, 16);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean result = false;
        // The store helper gets the first look; only results it does not handle reach super and so
        // the fragments.
        result =  GateKeepClass.getInstance(this).handleActivityResult(requestCode,resultCode,data);
        if(!result){
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Example: a 1080x1920 root gives finalRadius 1920 * 1.15 = 2208, so the circle grows from
     * radius 0 at the touch point past the farthest corner in 200 ms.
     */
    protected void revealActivity(float x, float y) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            float finalRadius = Math.max(mRootLayout.getWidth(), mRootLayout.getHeight()) * 1.15F;
            mCircularReveal = ViewAnimationUtils.createCircularReveal(mRootLayout, (int) x, (int) y, 0, finalRadius);
            mCircularReveal.setDuration(200);
            mCircularReveal.setInterpolator(new AccelerateDecelerateInterpolator());
            mRootLayout.setVisibility(View.VISIBLE);
            mCircularReveal.start();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // When the fragment reports it will consume back, it handles it and the activity stays
        // open.
        if (mLibraryFragment.handleBackPressed()) {
            mLibraryFragment.onBackPressed();
        } else {
            try {
                mService.stopMovieService();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // Clears the slideshow flag set in resetProSharedPreference.
            GlitchStarUtils.getPreferences(this).edit()
                    .putBoolean("isSlideshow", false)
                    .putBoolean("change_actionmode_color", false)
                    .apply();

            // The reverse reveal needs both coordinates nonzero; from Oreo a slide-down exit
            // replaces it, and without an origin the bottom-down pair is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && revealX != 0 && revealY != 0) {
                if (DisplayUtils.isOreoOrLater()) {
                    finish();
                    overridePendingTransition(0, R.anim.slide_top_to_bottom);
                } else {
                    unRevealActivity();
                }
            } else {
                finish();
                overridePendingTransition(R.anim.activity_bottom_up, R.anim.activity_bottom_down);
            }
        }
    }

    /**
     * Example: a 1080x1920 root gives 1920 * 1.1 = 2112, shrinking to 0 at the reveal point;
     * finish happens in the listener, so it is delayed by the 200 ms animation.
     */
    protected void unRevealActivity() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            finish();
        } else {
            final float finalRadius = (float) (Math.max(mRootLayout.getWidth(), mRootLayout.getHeight()) * 1.1);
            mCircularReveal = ViewAnimationUtils.createCircularReveal(mRootLayout, revealX, revealY, finalRadius, 0);
            mCircularReveal.setDuration(200);
            mCircularReveal.addListener(mAnimatorListener);
            // make the view invisible when the animation is done
            mCircularReveal.start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 16:
                // Binding, trial restart and the disk check run only when every entry is granted;
                // an empty grantResults also passes, since 0 equals 0.
                int numOfRequest = grantResults.length;
                int isGranted = 0;
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        isGranted++;
                    }
                }
                if (isGranted == numOfRequest) {
                    VZMovieMakerService.bind(this, mConnection);
                    mBound = true;
                    TrialTimer.restartTrial(getApplicationContext());
                    checkDeviceMemory();
                }
                // The fragment gets the result whatever the outcome, but only while it is
                // attached.
                if (mLibraryFragment != null && mLibraryFragment.isAdded()) {
                    mLibraryFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
        }
    }

    /**
     * If space is short a dialog is shown whose positive click, onPositiveClick, finishes the
     * activity.
     */
    private void checkDeviceMemory() {
        MemoryMonitor memoryMonitor = new MemoryMonitor();
        if (!memoryMonitor.hasEnoughSpace()) {
            DiskFullDialogs.showDiskFullErrorWithCallback(this, this /*clickCallback*/);
        }
    }

    @Override
    public void onSetUpDone() {
    }

    @Override
    public void onSetUpFailed(String reason) {
        // A failed setup closes the screen.
        finish();
    }



    @Override
    public void onSelectingMedia(MediaItem item) {
        // Images map to PHOTO and every other type to VIDEO; the item name doubles as the file
        // path.
        VZMediaDescriptorBuilder.MediaType type = item.getType() == MediaItem.MediaType.IMAGE ? VZMediaDescriptorBuilder.MediaType.PHOTO : VZMediaDescriptorBuilder.MediaType.VIDEO;
        VZMediaDescriptorBuilder.MediaItem mItem = VZMediaDescriptorBuilder.createMediaItem(item.getName(), type, item.getIndex());
        try {
            File file = new File(item.getName());
            // A missing file shows a toast and nothing is sent to the service or recorded.
            if (!file.exists()) {
                Toast.makeText(this, getString(R.string.toast_invalid_file), Toast.LENGTH_SHORT).show();
                return;
            }
            // Before the service is bound mService is null, so this throws NullPointerException,
            // caught below as a failed add with the item not recorded.
            mService.addMediaItem(mItem);
            // Recorded under its path so a later deselect can pass the same descriptor back to the
            // service.
            mProcessingMediaList.put(item.getName(), mItem);
        } catch (NullPointerException e) {
            Toast.makeText(this, getString(R.string.toast_couldnt_add_file), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onDeselectingMedia(String path, MediaItem.MediaType type) {
        try {
            // Only paths recorded on selection can be removed; an unknown path or an unbound
            // service does nothing.
            VZMediaDescriptorBuilder.MediaItem item = mProcessingMediaList.get(path);
            if(item != null && mService != null)
                mService.removeMediaItem(item);
        } catch (Exception e) {
            Toast.makeText(this, R.string.toast_couldnt_remove_file, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Keyed by file path, so selecting the same path again overwrites the earlier descriptor.
     */
    HashMap<String, VZMediaDescriptorBuilder.MediaItem> mProcessingMediaList = new HashMap<>();

    public void onPositiveActionSelected() {

    }

    public void onNegativeActionSelected() {

    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Assumes the service's binder is a MovieMakerBinder; another binder type would throw
            // ClassCastException here.
            VZMovieMakerService.MovieMakerBinder binder = (VZMovieMakerService.MovieMakerBinder) service;
            mService = binder.getService(TAG);
            // An exporting service forces setup to run again, even after recreation.
            if (mService.isExporting()) {
                mIsFirstLaunch = true;
            }
            // The flag is cleared before setup launches, so later reconnects in onStart skip it.
            if (!mIsFirstLaunch) {
                return;
            }
            mIsFirstLaunch = false;
            try {
                mMakeMovieSetupTask.setContext(AASlideshowActivity.this);
                mMakeMovieSetupTask.setIncludeAudio(true);
                mMakeMovieSetupTask.setListener(AASlideshowActivity.this);
                mMakeMovieSetupTask.launch(mService);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Cleared so the media callbacks see no service while disconnected.
            mService = null;
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Replaces mLibraryFragment with a new, unattached instance built from the new intent.
        initialize();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key onCreate reads back on recreation.
        outState.putStringArrayList("key_selected_media", AADazzleApplication.getSelectedMedias());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binds on every start while permissions are held; otherwise binding waits for the grant
        // in onRequestPermissionsResult.
        if (PermissionUtils.hasPermissions(getApplicationContext(), new String[]{})) {
            VZMovieMakerService.bind(this, mConnection);
            mBound = true;
        } else {
            Log.e(TAG, "onStart: didn't get permission");
        }
    }

    @Override
    protected void onStop() {
        // Unbinds before super.onStop, and only if bound, then resets the flag for the next
        // onStart.
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
        super.onStop();
    }

    @Override
    public void onPositiveClick() {
        // The disk-full dialog's positive action closes the screen.
        finish();
    }

    @Override
    public void onDonePressed() {

    }

    @Override
    public void onLibraryFragmentClosed() {

    }
}
