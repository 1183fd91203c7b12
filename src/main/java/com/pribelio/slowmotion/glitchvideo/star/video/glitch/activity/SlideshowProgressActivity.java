/*
 * Shows the progress of a slideshow export run by a bound movie-maker service, and may show an
 * interstitial ad before opening the finished movie. The activity binds in onStart and unbinds in
 * onStop. Once connected, it registers itself as the export callback and branches on the service's
 * export state. Live progress from onProgress fills the bar only up to 95. A half-second loop then
 * steps it from 95 to 99 and calls showMovie, after the export succeeds and any ad is closed. The
 * "is_ad_shown" shared preference connects the ad listener, the countdown and the back-press path,
 * and decides when that loop may open the movie.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnevex.cinema.callback.VZExportCallback;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.SlideShowProgressBarFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.notificationcentre.MovieMakerNotification;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.services.VZMovieMakerService;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.tasks.ResetTask;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DialogUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.ads.AdListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.ads.AdManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.ads.RegionManager;

import java.util.Locale;

/**
 * Acts both as the service's export callback and as the progress fragment's close callback. Every
 * UI path ends in finish(), either from showMovie or after the error toast in onCompletion.
 */
public class SlideshowProgressActivity extends AppCompatActivity implements VZExportCallback, SlideShowProgressBarFragment.DZProgressbarCallback {

    private static final String TAG = SlideshowProgressActivity.class.getSimpleName();
    private static final boolean VERBOSE = true;
    private SlideShowProgressBarFragment mProgressFragment;
    private TextView mProgressText;
    View mView;
    /**
     * Last rounded progress value applied to the bar. It is set to 0 in onCreate and is used to
     * drop repeat callbacks with the same rounded value.
     */
    private int mCurrentProgress = -1;
    private MovieMakerNotification movieMakerNotification;
    private boolean launchedFromNotification = false;
    private boolean mShowMovie = true;
    private boolean mIsRestoreState;
    private FrameLayout mRootLayout;
    /**
     * Status from the last onCompletion call. It stays -1 until the export reports, so onAdClosed
     * only starts the final loop after a successful completion has been seen.
     */
    private int movieSaveStatus = -1;
    private boolean mIsAdAvailable = false;
    private boolean mShouldShowAd = false;
    private RelativeLayout mTimerHolder;
    private CountDownTimer mCountDownTimer;
    private TextView mTimer;
    private TextView mAdTitle;
    /**
     * Counter for the simulated tail of the progress bar. Each final loop sets it to 95 and
     * advances it once per tick.
     */
    private int mSimulation;
    private int mShortAnimationDuration;
    /**
     * True between onPause and onResume. The countdown's onFinish checks it so that no ad is shown
     * while the app is in the background.
     */
    private boolean mAppInBackground = false;
    /**
     * Set only by the first onProgress that wants an ad. Its non-null value stops the title and
     * timer reveal from being scheduled again. The final loops use their own local handlers
     * instead.
     */
    private Handler handler;
    private VZMovieMakerService mService;
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            VZMovieMakerService.MovieMakerBinder movieMakeBinder =
                    (VZMovieMakerService.MovieMakerBinder) service;
            // Passes TAG to the binder, so the service receives this activity's simple class name.
            mService = movieMakeBinder.getService(TAG);
            Log.d(TAG, "onServiceConnected: " + mService.getExportState() + ", " + mIsRestoreState);
            // After a recreation, the restore path runs instead of the normal branch on export
            // state. If it finishes the activity, nothing else here should touch the views.
            if (handleRestoreService())
                return;
            try {
                mService.setExportCallback(SlideshowProgressActivity.this);
                int movieState = mService.getExportState();
                Log.i(TAG, "onServiceConnected: movieState: " + movieState);
                try {
                    mService.cancelNotifications();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                // State -1 is handled as invalid media: onCompletion(-4) shows that toast and
                // finishes.
                if (movieState == -1) {
                    onCompletion(-4);
                } else if (movieState == 0) {
                    // The final loop starts here only if the ad timer is already hidden. Otherwise
                    // the loop in onAdClosed takes over. From 95 it ticks every 500 ms, setting
                    // 95, 96, 97, 98 and 99. It reaches 100 on the fifth tick, about 2.5 s in, and
                    // then opens the movie.
                    if (mTimerHolder.getVisibility() == View.GONE && mShowMovie) {
                        mSimulation = 95;
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mProgressFragment.setProgress(mSimulation);
                                updateProgress(mSimulation);
                                mSimulation++;
                                if (mSimulation >= 100) {
                                    showMovie();
                                    mShowMovie = false;
                                    handler.removeCallbacks(this);
                                } else {
                                    handler.postDelayed(this, 500);
                                }
                            }
                        }, 500);
                    }
                } else if (movieState == 3) {
                    // State 3 only reveals the progress layout. It does not finish here, unlike
                    // the restore path.
                    mRootLayout.setVisibility(View.VISIBLE);
                } else {
                    Log.e(TAG, "onServiceConnected: movie generation stopped forcefully 2");
                    onCompletion(2);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Returns true only when the activity was recreated and the service then reports state 3.
        // In that case the activity finishes. The state check runs even if restoreState threw,
        // because only the NullPointerException is caught.
        private boolean handleRestoreService() {
            if (mIsRestoreState) {
                try {
                    mService.restoreState(SlideshowProgressActivity.this);
                    mIsRestoreState = false;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                if (mService.getExportState() == 3) {
                    Log.e(TAG, "onServiceConnected: movie generation stopped forcefully");
                    finish();
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            try {
                // Clears the callback so the service does not report to this activity after the
                // connection drops.
                mService.setExportCallback(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The restore flag is taken from the real bundle before null is passed to super. The
        // framework therefore does not bring back old fragments, and attachProgressFragment builds
        // a fresh one.
        mIsRestoreState = savedInstanceState != null;
        super.onCreate(null);
        if (savedInstanceState != null) {
            try {
                // Restores the media selection saved by onSaveInstanceState under the same key.
                AADazzleApplication.setSelectedMedia(savedInstanceState.getStringArrayList("key_selected_media"));
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        setContentView(R.layout.activity_slideshow_progress);
        setupAdSkipTimer();
        mRootLayout = findViewById(R.id.progress_bar_layout);
        mCurrentProgress = 0;
        mProgressText = findViewById(R.id.textview_progress_value);
        // Starts the label at 0 through the progress_text format string.
        mProgressText.setText(String.format(Locale.getDefault(), getResources().getString(R.string.progress_text), mCurrentProgress));
        ProgressBar mProgress = findViewById(R.id.save_progress_bar);
        mView = findViewById(R.id.layout);
        int color = GlitchStarUtils.getColorCompat(this, R.color.app_accent_pink);
        mProgress.getIndeterminateDrawable().setColorFilter(color, android.graphics.PorterDuff.Mode.MULTIPLY);
        attachProgressFragment();
        // Clears the shared "is_ad_shown" flag at the start of every export screen. onAdStarted
        // sets it, onAdClosed clears it, and onFragmentClosed sets it.
        GlitchStarUtils.getPreferences(getApplicationContext()).edit().putBoolean("is_ad_shown", false).apply();
        mIsAdAvailable = AdManager.getInstance().isAdLoaded();
        mShouldShowAd = RegionManager.getInstance(this).isUnlockIntervalReached(this) && AdManager.getInstance().canShowAds(this);
        mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        if (GlitchStarUtils.getPreferences(getApplicationContext()).getBoolean("is_ad_shown", false)) {
            mShouldShowAd = false;
        }
        setupNotification();
        // Without an ad, the timer holder fades to GONE right away. That is the state the success
        // path waits for before starting the final loop.
        if (!mIsAdAvailable || !mShouldShowAd)
            hideTimerHolderView();
    }

    private void setupAdSkipTimer() {
        mTimerHolder = findViewById(R.id.timer_holder);
        mTimer = findViewById(R.id.timer);
        mAdTitle = findViewById(R.id.ad_title);
        mTimer.setTypeface(AADazzleApplication.getLibraryTypeface());
        mAdTitle.setTypeface(AADazzleApplication.getLibraryTypeface());
    }

    private void startAdTimer() {
        // Counts down 4000 ms with ticks every 900 ms. On completion it shows the ad or hides the
        // timer.
        mCountDownTimer = new CountDownTimer(4000, 900) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The cast applies before the division, so 3999 ms left gives 3 and 400 ms gives
                // 0. Zero is never written, so the label goes 3, 2, 1.
                int currentSeconds = (int) millisUntilFinished / 1000;
                if (currentSeconds > 0) {
                    mTimer.setText(String.format(Locale.getDefault(), "%d", currentSeconds));
                }
            }

            @Override
            public void onFinish() {
                // The holder is hidden 3000 ms after showAd is called, not when the ad closes.
                // Hide errors are swallowed so a late callback cannot crash.
                if (mIsAdAvailable && !mAppInBackground) {
                    showAd();
                    try {
                        mTimer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    hideTimerHolderView();
                                } catch (Exception e) {
                                }
                            }
                        }, 3000);
                    } catch (Exception e) {
                    }
                } else {
                    hideTimerHolderView();
                }
            }
        };
        mCountDownTimer.start();
    }

    private void showAd() {
        AdManager adNetwork = AdManager.getInstance();
        // The listener keeps "is_ad_shown" up to date. It is true while the ad is up and cleared
        // when it closes, and the final loops read it.
        adNetwork.setListener(new AdListener() {
            @Override
            public void onAdStarted() {
                GlitchStarUtils.getPreferences(getApplicationContext()).edit().putBoolean("is_ad_shown", true).apply();
                Log.i(TAG, "onAdStarted: ");
            }

            @Override
            public void onAdClick() {
                Log.i(TAG, "onAdClick: ");
            }

            @Override
            public void onAdClosed() {
                Log.i(TAG, "onAdClosed: ");
                // Sets GONE directly, with no fade, so the holder is hidden at once when the ad
                // closes.
                mTimerHolder.setVisibility(View.GONE);
                GlitchStarUtils.getPreferences(getApplicationContext()).edit().putBoolean("is_ad_shown", false).apply();
                // Runs only after a successful export (status 0) and only while the movie has not
                // been opened yet.
                if (mShowMovie && movieSaveStatus == 0) {
                    mSimulation = 95;
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mProgressFragment.setProgress(mSimulation);
                            updateProgress(mSimulation);
                            mSimulation++;
                            // Unlike the other loops, reaching 100 is not enough here. While
                            // is_ad_shown is true (set again if the user discards) it keeps
                            // rescheduling every 500 ms.
                            if (mSimulation >= 100 && !GlitchStarUtils.getPreferences(getApplicationContext()).getBoolean("is_ad_shown", false)) {
                                showMovie();
                                mShowMovie = false;
                                handler.removeCallbacks(this);
                            } else {
                                handler.postDelayed(this, 500);
                            }
                        }
                    }, 500);
                }
            }

            @Override
            public void onAdCompleted() {
                Log.i(TAG, "onAdCompleted: ");
            }

            @Override
            public void onRewarded(int amount) {
                Log.i(TAG, "onRewarded: " + amount);
            }

            @Override
            public void onAdImpression() {
                Log.i(TAG, "onAdImpression: ");
            }

            @Override
            public void onAdLoadFailed(String error) {
            }

            @Override
            public void onAdLoadSuccess() {
            }
        });
        adNetwork.setAdFormat(AdManager.AdFormat.INTERSTITIAL);
        adNetwork.showAd(this);
    }

    private void hideTimerHolderView() {
        // Skips views that are already GONE. Otherwise it fades alpha to 0 over the short
        // animation time and sets GONE only when the animation ends, so visibility checks read
        // VISIBLE during the fade.
        if (mTimerHolder.getVisibility() != View.GONE) {
            mTimerHolder.animate()
                    .alpha(0f)
                    .setDuration(mShortAnimationDuration)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mTimerHolder.setVisibility(View.GONE);
                        }
                    });
        }
    }

    @Override
    public void onStarted() {
        Log.d(TAG, "onStarted: ");
    }

    @Override
    public void onProgress(final float progress) {
        // Posts to the view so that the progress handling and UI work run on the main thread,
        // whatever thread the callback comes from.
        mView.post(new Runnable() {
            @Override
            public void run() {
                int roundedProgress = Math.round(progress);
                // Rounding filters near-duplicates. For example, 40.6 and 41.4 both round to 41,
                // so the second call returns here.
                if (roundedProgress == mCurrentProgress) return;

                mCurrentProgress = roundedProgress;
                // Scales real progress so the bar stops at 95. For example, 100 × 0.95 = 95, and
                // 50 becomes 47. The last points come from the simulated loop.
                mProgressFragment.setProgress((long) (mCurrentProgress * .95));
                if (mIsAdAvailable && mShouldShowAd) {
                    if (handler != null)
                        return;
                    handler = new Handler();
                    // The ad title fades in 200 ms after the first progress event. The timer
                    // follows at 1200 ms.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mAdTitle.setAlpha(0f);
                            mAdTitle.setVisibility(View.VISIBLE);
                            mAdTitle.animate()
                                    .alpha(1f)
                                    .setDuration(mShortAnimationDuration)
                                    .setListener(null);
                        }
                    }, 200);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mTimer.setAlpha(0f);
                            mTimer.setVisibility(View.VISIBLE);
                            mTimer.animate()
                                    .alpha(1f)
                                    .setDuration(mShortAnimationDuration)
                                    .setListener(null);
                            // The countdown starts only if no ad has been shown yet. If one has,
                            // the holder is hidden instead, which unblocks the success path.
                            if (!GlitchStarUtils.getPreferences(getApplicationContext()).getBoolean("is_ad_shown", false)) {
                                // Writes false to "ad_skip_status" whenever this path runs.
                                // onPause writes true when it cancels a countdown.
                                GlitchStarUtils.getPreferences(getApplicationContext()).edit().putBoolean("ad_skip_status", false).apply();
                                startAdTimer();
                                handler.removeCallbacks(this);
                            } else {
                                hideTimerHolderView();
                            }
                        }
                    }, 1200);
                } else {
                    // With no ad to offer, the holder is hidden on every new progress value. The
                    // guard in hideTimerHolderView makes the repeated calls cheap.
                    GlitchStarUtils.getPreferences(getApplicationContext()).edit().putBoolean("ad_skip_status", false).apply();
                    hideTimerHolderView();
                }
            }
        });
    }

    @Override
    public void onCompletion(final int movieSaveStatus) {
        if (VERBOSE)
            Log.d(TAG, "onCompleted: ");

        // Saved so that onAdClosed can tell whether the export already succeeded.
        this.movieSaveStatus = movieSaveStatus;

        if (movieSaveStatus == 0) {
            mView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked once, 500 ms after completion. If the ad timer is still showing,
                    // this path does nothing and the final loop is left to onAdClosed.
                    if (mTimerHolder.getVisibility() == View.GONE && mShowMovie) {
                        mSimulation = 95;
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mProgressFragment.setProgress(mSimulation);
                                updateProgress(mSimulation);
                                mSimulation++;
                                if (mSimulation >= 100) {
                                    showMovie();
                                    mShowMovie = false;
                                    handler.removeCallbacks(this);
                                } else {
                                    handler.postDelayed(this, 500);
                                }
                            }
                        }, 500);
                    }
                }
            }, 500);
        } else {
            try {
                Log.e(TAG, "Error: " + movieSaveStatus);

                final String errorMessage;
                // Maps each status to a message. Status 1 and any unlisted code give an empty
                // message, so the activity finishes with no toast.
                if (movieSaveStatus == -2) {
                    errorMessage = getString(R.string.slideshow_audio_error);
                } else if (movieSaveStatus == -3) {
                    errorMessage = getString(R.string.slideshow_video_error);
                } else if (movieSaveStatus == 1) {
                    errorMessage = "";
                } else if (movieSaveStatus == -1) {
                    errorMessage = getString(R.string.slideshow_unknown_error);
                } else if (movieSaveStatus == -4) {
                    errorMessage = getString(R.string.slideshow_invalid_media);
                } else {
                    errorMessage = "";
                }
                // The toast and finish are delayed 500 ms. All non-zero statuses, including those
                // with no message, end the activity.
                mView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!errorMessage.equals("")) {
                            Toast.makeText(SlideshowProgressActivity.this, getString(R.string.toast_errors) + errorMessage, Toast.LENGTH_SHORT).show();
                        }
                        finish();
                    }
                }, 500);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The fragment goes into progress_bar_layout, the same container that export state 3 makes
     * visible. The maximum of 100 matches the 95 cap plus the simulated steps up to 99.
     */
    private void attachProgressFragment() {
        mProgressFragment = new SlideShowProgressBarFragment();
        mProgressFragment.setMaxProgress(100);
        final FragmentManager manager = getSupportFragmentManager();
        final FragmentTransaction transaction = manager.beginTransaction();
        Bundle args = new Bundle();
        args.putString("message", getString(R.string.saving_video));
        args.putBoolean("edit_mode", false);
        mProgressFragment.setArguments(args);
        transaction.replace(R.id.progress_bar_layout, mProgressFragment);
        transaction.commit();
    }

    @Override
    public void onFragmentClosed() {
        // Setting "is_ad_shown" to true also stops the loop in onAdClosed from opening the movie.
        // That loop keeps rescheduling while the flag stays true.
        GlitchStarUtils.getPreferences(getApplicationContext()).edit().putBoolean("is_ad_shown", true).apply();
        try {
            if (mService.getThemeMusic() != null) {

            }
            String theme = mService.getSlideshowStats().theme;
            String color = mService.getSlideshowStats().color;
            int size = mService.getSlideshowStats().photoCount + mService.getSlideshowStats().videoCount;

            int imagesSize = mService.getSlideshowStats().photoCount;
            int videosSize = mService.getSlideshowStats().videoCount;
            int duration = (int) mService.getSlideshowStats().videoDuration;

            String filterOrTransition = mService.getMovieTheme().getTitle();
        } catch (NullPointerException e) {

        }
        // Releases the keep-screen-on flag held through the progress label.
        mProgressText.setKeepScreenOn(false);
        // Picks the slide direction for AAMakeMovieActivity from the language check in
        // GlitchStarUtils.
        if (GlitchStarUtils.isLanguageFirst()) {
            AAMakeMovieActivity.slideStyle = AAMakeMovieActivity.SlideStyle.RIGHT_TO_LEFT;
        } else {
            AAMakeMovieActivity.slideStyle = AAMakeMovieActivity.SlideStyle.LEFT_TO_RIGHT;
        }
        try {
            // Passes the service to ResetTask. A missing service surfaces as a caught
            // NullPointerException only if launch throws one. This method does not finish the
            // activity itself.
            new ResetTask().launch(mService);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        try {
            // Asks the service to release memory before the state is saved. This runs before the
            // selection list is stored and super is called.
            mService.releaseMemory();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Saves the current selection so onCreate can put it back after recreation.
        bundle.putStringArrayList("key_selected_media", AADazzleApplication.getSelectedMedias());
        super.onSaveInstanceState(bundle);
    }

    private void showMovie() {
        String filePath = null;
        try {
            // If the service is not bound, the path stays null and is still passed in the intent.
            filePath = mService.getOutputFilePath();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        Intent slideShowIntent = new Intent(this, AASlideshowMovieActivity.class);
        slideShowIntent.putExtra("key_movie_path", filePath);
        slideShowIntent.putExtra("launched_from_notification", launchedFromNotification);
        // Tells the movie screen whether an ad was offered: true only when an ad was loaded and
        // allowed by region and ad checks.
        slideShowIntent.putExtra("key_is_ad_shown", mIsAdAvailable && mShouldShowAd ? true : false);
        startActivity(slideShowIntent);
        // Finishing means back from the movie screen does not return to this progress screen.
        finish();
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        // Only the notification-launch flag is read from the new intent. setIntent is not called,
        // so getIntent still returns the first intent.
        Bundle bundle = newIntent.getExtras();
        if (bundle != null) {
            launchedFromNotification = bundle.getBoolean("launched_from_notification");
            Log.d(TAG, "onNewIntent: " + launchedFromNotification);
        } else {
            Log.w(TAG, "Extras are NULL");
        }
    }

    private void setupNotification() {
        movieMakerNotification = new MovieMakerNotification();
        movieMakerNotification.setupNotification(this);
    }

    /**
     * Sends only the simulated 95 to 99 values to the notification. onProgress updates the
     * fragment only.
     */
    private void updateProgress(int progress) {
        movieMakerNotification.updateProgress(progress);
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly. Only confirming the discard dialog runs
        // onFragmentClosed.
        DialogUtils.showConfirmationDialog(this, R.string.save_discard_changes_text, new DialogUtils.PositiveClickListener() {
            @Override
            public void onPositiveClicked() {
                onFragmentClosed();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the service before binding, on every onStart. onServiceConnected then re-applies
        // the callback and the state branch each time the screen returns.
        VZMovieMakerService.launch(this);
        VZMovieMakerService.bind(this, mConnection);
    }

    @Override
    protected void onResume() {
        // Cleared before super so any countdown restarted later can show its ad.
        mAppInBackground = false;
        super.onResume();
        AdManager.getInstance().attachActivity(this);
        try {
            // Re-registers the callback that onStop cleared. On the first resume the service is
            // not bound yet, so the exception is ignored and onServiceConnected sets the callback
            // later.
            mService.setExportCallback(this);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onPause() {
        // Cancelling the countdown means onFinish never runs, so no ad shows while paused. The
        // skip flag is stored and the timer is hidden.
        mAppInBackground = true;
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            GlitchStarUtils.getPreferences(getApplicationContext()).edit().putBoolean("ad_skip_status", true).apply();
            hideTimerHolderView();
        }
        AdManager.getInstance().detachActivity(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (VERBOSE)
            Log.d(TAG, "onStop: VZMovieMakerService:set NULL");
        try {
            // Stops export callbacks to this activity while it is stopped. A null service means
            // nothing was connected yet.
            mService.setExportCallback(null);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Unbind in every case, since onStart always binds, even before a connection arrives.
        try {
            unbindService(mConnection);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, " Progress : onDestroy: ");
        // Asks the ad manager to preload as the activity is destroyed.
        AdManager.getInstance().preload(this);
        super.onDestroy();
    }


}
