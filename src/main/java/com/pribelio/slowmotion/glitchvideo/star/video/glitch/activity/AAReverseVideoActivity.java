/*
 * Runs a video-reversal job over the application's current timeline and hands the result to
 * AAEditActivity. Once storage permission is held and the user confirms a dialog, startSavingVideo
 * starts a ReverseWorker that writes to a temp file, while MemoryMonitor watches for a full disk.
 * The worker reports back through onProgress, onCompletion and onError, and the flags
 * mIsProcessing, mIsForceExportStopped and mOpenReversedMovie decide whether to open the result or
 * go back. Alongside the job, an optional interstitial ad is shown after a short on-screen
 * countdown. The final open waits until no ad is playing and the countdown holder is gone.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnevex.multimedia.timeline.Clip;
import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.ProgressbarFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.gl.ReverseWorker;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.EffectsPlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DiskFullDialogs;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.MemoryMonitor;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.PermissionUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.ads.AdListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.ads.AdManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.ads.RegionManager;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Serves as its own click, progress-fragment, worker and memory listener, so every callback below
 * routes into the same shared flags.
 */
public class AAReverseVideoActivity extends FragmentActivity implements View.OnClickListener, ProgressbarFragment.DZProgressbarCallback, ReverseWorker.Listener, MemoryMonitor.MemoryListener {

    private static final String TAG = "DZReverseVideoActivity";
    private static final boolean VERBOSE = false;

    /**
     * Created fresh on each confirmed start. stopProcessing only touches it while mIsProcessing is
     * true.
     */
    private ReverseWorker mVideoReverser;
    private ProgressbarFragment mProgressFragment;
    /**
     * True only between a successful worker start and its completion, error or forced stop.
     */
    private boolean mIsProcessing = false;
    private FrameLayout mProgressbarLayout;
    private String mFilePath;
    /**
     * Set by stopProcessing so that a later onCompletion or onError leads to cancelReverse instead
     * of opening or reporting the movie.
     */
    private boolean mIsForceExportStopped;
    private String[] mStoragePermission;
    private MemoryMonitor mMemoryAnalyser;
    /**
     * Becomes true when the worker completes. The ad-close and holder-fade paths check it to
     * decide whether to run the final open.
     */
    private boolean mOpenReversedMovie = false;
    /**
     * Simulated progress from 95 to 100, shared by the two finishing loops. onProgress scales real
     * progress to at most 95, so these loops fill the rest.
     */
    private int mSimulation;
    /**
     * Both must be true for the ad countdown to run; either one false hides the timer holder.
     */
    private boolean mIsAdAvailable = false;
    private boolean mShouldShowAd = false;
    private boolean mIsAdPlaying = false;
    private CountDownTimer mCountDownTimer;
    private RelativeLayout mTimerHolder;
    private TextView mTimer;
    private TextView mAdTitle;
    /**
     * Set in onPause and cleared in onResume, so an ad is not shown from the countdown while the
     * activity is paused.
     */
    private boolean mAppInBackground;
    private int mShortAnimationDuration;
    /**
     * Null until the first onProgress that qualifies for the ad countdown. After that it acts as a
     * one-shot guard, so the fade-ins are scheduled once per activity instance.
     */
    private Handler handler;

    /**
     * Listener for the ad preloaded after a finished reversal; it only logs load results.
     */
    private AdListener mAdListener = new AdListener() {
        @Override
        public void onAdStarted() {
        }

        @Override
        public void onAdLoadSuccess() {
            Log.i(TAG, "onAdLoadSuccess: ");
        }

        @Override
        public void onAdLoadFailed(String message) {
            Log.i(TAG, "onAdLoadFailed: " + message);
        }

        @Override
        public void onAdImpression() {
        }

        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdClick() {
        }

        @Override
        public void onAdCompleted() {
        }

        @Override
        public void onRewarded(int amount) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // Restores the serialized timeline before the layout and worker can use it.
        if (savedInstanceState != null) {
            AADazzleApplication.setMovie((Timeline) savedInstanceState.getSerializable("movie"));
        }

        setContentView(R.layout.activity_video_reverse);

        mStoragePermission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        mMemoryAnalyser = new MemoryMonitor();

        // Copies the saved segment paths into the intent, because onRequestPermissionsResult
        // rebuilds the timeline from the intent extra.
        if (savedInstanceState != null)
            getIntent().putExtra("SAVE_MOVIE", savedInstanceState.getStringArray("SAVE_MOVIE"));

        // Must run before hideTimerHolderView below, which reads mTimerHolder bound here.
        setupViews();

        // Without permission, the dialog comes later from onRequestPermissionsResult after
        // onResume requests it.
        if (PermissionUtils.hasPermissions(this, mStoragePermission)) {
            showAcknowledgeDialog();
        }

        mIsAdAvailable = AdManager.getInstance().isAdLoaded();
        // An ad is wanted only when the region unlock interval has passed and the ad manager
        // allows ads. The is_ad_shown preference then vetoes it.
        mShouldShowAd = RegionManager.getInstance(this).isUnlockIntervalReached(this)
                && AdManager.getInstance().canShowAds(this);

        if (GlitchStarUtils.getPreferences(getApplicationContext()).getBoolean("is_ad_shown", false))
            mShouldShowAd = false;

        mShortAnimationDuration = getResources().getInteger(
                android.R.integer.config_shortAnimTime);

        if (!mIsAdAvailable || !mShouldShowAd) {
            hideTimerHolderView();
        }
    }

    /**
     * Binds the countdown views and applies the app's typeface; setupViews calls it.
     */
    private void setupAdSkipTimer() {
        mTimerHolder = (RelativeLayout) findViewById(R.id.timer_holder);
        mTimer = (TextView) findViewById(R.id.timer);
        mAdTitle = (TextView) findViewById(R.id.ad_title);
        mTimer.setTypeface(AADazzleApplication.getLibraryTypeface());
        mAdTitle.setTypeface(AADazzleApplication.getLibraryTypeface());
    }

    private void startAdTimer() {
        // Runs for 4000 ms and ticks every 900 ms. With integer division, 3999 ms left shows 3 and
        // 1299 shows 1, while 399 gives 0, which is skipped, so 0 is never displayed.
        mCountDownTimer = new CountDownTimer(4000, 900) {
            @Override
            public void onTick(final long millisUntilFinished) {
                final int finalVal = (int) (millisUntilFinished / 1000);
                if (finalVal > 0)
                    mTimer.setText(String.format(Locale.getDefault(), "%d", finalVal));
            }

            @Override
            public void onFinish() {
                // When the ad is shown, the holder stays up for 3000 ms before fading. Otherwise
                // it fades at once, and its fade end may resume the finish path.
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

    /**
     * Shows an interstitial whose listener tracks mIsAdPlaying and, once closed, finishes the job
     * if the worker is already done.
     */
    private void showAd() {
        AdManager adManager = AdManager.getInstance();
        adManager.setListener(new AdListener() {
            @Override
            public void onAdStarted() {
                mIsAdPlaying = true;
            }

            @Override
            public void onAdLoadSuccess() {
            }

            @Override
            public void onAdLoadFailed(String message) {
            }

            @Override
            public void onAdImpression() {
                Log.i(TAG, "onAdImpression: ");
            }

            @Override
            public void onAdClosed() {
                mIsAdPlaying = false;
                // Hidden directly, without the fade, so the holder-fade callback does not also
                // call onCompletion here.
                mTimerHolder.setVisibility(View.GONE);
                if (!mOpenReversedMovie || mIsAdPlaying) return;

                mSimulation = 95;
                final Handler handler = new Handler();
                final int delay = 500; //milliseconds

                // Every 500 ms this shows mSimulation and then increments it, so 95 through 99 are
                // shown over about 2.5 s. When it reaches 100, the movie opens and the pending
                // repost is removed.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        mProgressFragment.setProgressDirect(mSimulation);
                        mSimulation++;
                        handler.postDelayed(this, delay);
                        if (mSimulation == 100) {
                            openReversedMovie();
                            handler.removeCallbacks(this);
                        }
                    }
                }, delay);
            }

            @Override
            public void onAdClick() {
                Log.i(TAG, "onAdClick: ");
            }

            @Override
            public void onAdCompleted() {
                mIsAdPlaying = false;
            }

            @Override
            public void onRewarded(int amount) {
                Log.i(TAG, "onRewarded: " + amount);
            }
        });
        adManager.setAdFormat(AdManager.AdFormat.INTERSTITIAL);
        adManager.showAd(this);
    }

    @Override
    protected void onResume() {
        mAppInBackground = false;
        super.onResume();
        // Uses request code 14, which onRequestPermissionsResult matches.
        PermissionUtils.requestPermissionsIfNeeded(this, mStoragePermission, 14);
        AdManager.getInstance().detachActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked, and it stands for the two storage permissions
        // requested together.
        if (requestCode == 14 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Present only when the activity was recreated from saved state, so a fresh launch
            // does not rebuild the timeline here.
            String[] segmentName = getIntent().getStringArrayExtra("SAVE_MOVIE");
            if (segmentName != null) {
                AADazzleApplication.setMovie(null);
                Timeline movie = AADazzleApplication.getMovie();
                movie.reset();
                // Walks the paths from last to first and inserts each at index 0. For paths a, b,
                // c, the inserts go c, then b, then a, so the timeline ends up as a, b, c in saved
                // order.
                for (int i = segmentName.length - 1; i >= 0; i--) {
                    String aSegmentName = segmentName[i];
                    long duration = EffectsPlayer.getVideoDuration(aSegmentName);
                    Clip segment = new Clip(aSegmentName, duration);
                    movie.insertSegment(segment, 0);
                }
                showAcknowledgeDialog();
            }
        }
    }

    /**
     * Saves the timeline twice: as segment paths for the permission path, and as the serialized
     * object onCreate restores.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Timeline movie = AADazzleApplication.getMovie();
        if (movie != null) {
            String[] segmentName = new String[movie.segmentCount()];
            for (int i = 0; i < movie.segmentCount(); i++) {
                segmentName[i] = movie.segmentByIndex(i).getPath();
            }
            savedInstanceState.putStringArray("SAVE_MOVIE", segmentName);
        }

        savedInstanceState.putSerializable("movie", AADazzleApplication.getMovie());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Called repeatedly by the worker. The progress bar update runs on the calling thread, while
     * the ad countdown setup is posted to the UI thread.
     */
    @Override
    public void onProgress(int percent) {
        if (percent <= 100) {
            // Scales progress to a 95% cap. For example, 100 becomes 95, and 50 becomes 47.5,
            // which the cast truncates to 47.
            mProgressFragment.setProgressDirect((long) (percent * .95));
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no ad to show, clears ad_skip_status and hides the holder on every call.
                // hideTimerHolderView returns early once the holder is GONE.
                if (!mIsAdAvailable || !mShouldShowAd) {
                    GlitchStarUtils.getPreferences(getApplicationContext()).edit().putBoolean("ad_skip_status", false).apply();
                    hideTimerHolderView();
                    return;
                }

                if (handler != null)
                    return;

                // Created once, so later progress calls return at the null check above and the
                // countdown is not scheduled again.
                handler = new Handler();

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

                // The countdown digits fade in 1200 ms after the first qualifying progress, 1000
                // ms after the ad title does.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mTimer.setAlpha(0f);
                        mTimer.setVisibility(View.VISIBLE);
                        mTimer.animate()
                                .alpha(1f)
                                .setDuration(mShortAnimationDuration)
                                .setListener(null);

                        // Starts the countdown only if no ad has been recorded as shown. Otherwise
                        // the holder is faded out.
                        if (!GlitchStarUtils.getPreferences(getApplicationContext()).getBoolean("is_ad_shown", false)) {
                            GlitchStarUtils.getPreferences(getApplicationContext())
                                    .edit().putBoolean("ad_skip_status", false).apply();
                            startAdTimer();
                            handler.removeCallbacks(this);
                        } else {
                            hideTimerHolderView();
                        }
                    }
                }, 1200);
            }
        });
    }

    @Override
    protected void onPause() {
        // Cancels a running countdown and records ad_skip_status as true, so a countdown cut short
        // by leaving the screen is recorded as skipped.
        mAppInBackground = true;
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            GlitchStarUtils.getPreferences(getApplicationContext()).edit().putBoolean("ad_skip_status", true).apply();
            hideTimerHolderView();
        }
        AdManager.getInstance().attachActivity(this);
        super.onPause();
    }

    /**
     * Can run twice: once from the worker, and again from hideTimerHolderView's fade end if the
     * holder was still visible.
     */
    @Override
    public void onCompletion() {
        Log.d(TAG, "onCompletion() called");

        mIsProcessing = false;

        mOpenReversedMovie = true;

        // After a forced stop, the output is abandoned and the user is returned to the editor
        // without the reversed flag.
        if (mIsForceExportStopped) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cancelReverse();
                }
            });
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The finish steps are taken only when no ad is playing and the timer holder is
                // already GONE. Otherwise onAdClosed or the end of the holder fade drives the
                // final steps.
                if (mOpenReversedMovie && !mIsAdPlaying && mTimerHolder != null && mTimerHolder.getVisibility() == View.GONE) {
                    mSimulation = 95;
                    final Handler handler = new Handler();
                    final int delay = 500; //milliseconds

                    handler.postDelayed(new Runnable() {
                        public void run() {
                            try {
                                mProgressFragment.setProgressDirect(mSimulation);
                                mSimulation++;
                                if (mSimulation >= 100) {
                                    openReversedMovie();
                                    // Preloads the next interstitial only when this run was
                                    // eligible for an ad.
                                    if (mShouldShowAd)
                                        loadAd();
                                    mOpenReversedMovie = false;
                                    handler.removeCallbacks(this);
                                } else {
                                    handler.postDelayed(this, delay);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }, delay);
                }
            }
        });
    }

    /**
     * Loads an interstitial from the ADMOB network with the logging listener, for use on a later
     * screen.
     */
    private void loadAd() {
        AdManager adManager = AdManager.getInstance();
        adManager.setAdNetwork(AdManager.AdNetwork.ADMOB);
        adManager.setListener(mAdListener);
        adManager.loadAd(this, AdManager.AdFormat.INTERSTITIAL);
    }

    /**
     * Does not call super, so Back alone does not finish the activity. The force-stop flag makes a
     * later onCompletion or onError call cancelReverse.
     */
    @Override
    public void onBackPressed() {
        stopProcessing();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Stops a running job and memory monitoring before asking the ad manager to preload.
     */
    @Override
    protected void onDestroy() {
        stopProcessing();
        AdManager.getInstance().preload(this);
        super.onDestroy();
    }

    /**
     * Fades the countdown holder out, and when the fade ends sets it GONE, which is the state
     * onCompletion requires. If the worker has already completed normally, it then calls
     * onCompletion again so the finish steps run.
     */
    private void hideTimerHolderView() {
        // Already GONE means the fade already ran, and returning here stops onCompletion from
        // being triggered again.
        if (mTimerHolder.getVisibility() == View.GONE) {
            return;
        }

        mTimerHolder.animate().alpha(0f)
                .setDuration(mShortAnimationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mTimerHolder.setVisibility(View.GONE);
                        if (mOpenReversedMovie && !mIsForceExportStopped) {
                            onCompletion();
                        }
                    }
                });
    }

    /**
     * A failed run always deletes its partial output file before deciding how to leave the screen.
     */
    @Override
    public void onError(String message) {
        mIsProcessing = false;
        File file = new File(mFilePath);
        file.delete();
        if (mIsForceExportStopped) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cancelReverse();
                }
            });
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AAReverseVideoActivity.this, getString(R.string.toast_failed_to_create_movie), Toast.LENGTH_SHORT).show();
                AAReverseVideoActivity.this.finish();
            }
        });
    }

    /**
     * Called from Back, destroy, fragment close and memory error. Monitoring stops in every case,
     * but the worker is stopped only if a job is running.
     */
    private void stopProcessing() {
        mMemoryAnalyser.stopMonitoring();
        if (!mIsProcessing)
            return;

        mIsProcessing = false;
        mIsForceExportStopped = true;
        mVideoReverser.stop();
    }

    /**
     * Confirmation before reversing. Cancel, or dismissing with Back, returns to the editor, and
     * OK starts the worker.
     */
    private void showAcknowledgeDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.ReverseDialogTheme)
                .setMessage(R.string.reverse_ack_dialogue_msg)
                .setNegativeButton(R.string.cancel_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelReverse();
                    }
                })
                .setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startSavingVideo();
                        getBaseContext();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelReverse();
                    }
                })
                .create();

        // Outside touches cannot dismiss the dialog, so the user must pick a button or press Back.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void setupViews() {
        mProgressbarLayout = (FrameLayout) findViewById(R.id.reverse_progress_layout);
        // Kept hidden until startSavingVideo has a valid output file.
        mProgressbarLayout.setVisibility(View.GONE);

        mProgressFragment = new ProgressbarFragment();
        FragmentTransaction progressbarTransaction = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("message", getResources().getString(R.string.reverse_tag));
        mProgressFragment.setArguments(bundle);
        progressbarTransaction.replace(mProgressbarLayout.getId(), mProgressFragment);
        progressbarTransaction.commit();

        setupAdSkipTimer();
    }

    /**
     * Order matters: the output path must exist before the worker starts, and mIsProcessing is set
     * only after start returns. If start throws, stopProcessing will not try to stop the worker.
     */
    private void startSavingVideo() {
        mVideoReverser = new ReverseWorker(this);
        mMemoryAnalyser.startMonitoring(new Handler(), this);
        try {

            // On failure, showErrorMessage has already finished the activity.
            if (!getOutputFile())
                return;

            mProgressbarLayout.setVisibility(View.VISIBLE);

            mVideoReverser.start(AADazzleApplication.getMovie(), mFilePath);

            mIsProcessing = true;
            mIsForceExportStopped = false;
            mProgressbarLayout.setKeepScreenOn(true);

        } catch (IOException | IllegalArgumentException e) {
            // Reports the error, then also opens the editor through cancelReverse.
            e.printStackTrace();
            showErrorMessage("Couldn't reverse movie");
            cancelReverse();
        }
    }

    /**
     * Stores the temp file's path in mFilePath, which onError and openReversedMovie later read.
     * Returns false only when the file is missing and cannot be created.
     */
    private boolean getOutputFile() throws IOException {
        File video = GlitchStarUtils.createTempFile();
        mFilePath = video.getAbsolutePath();
        if (!video.exists() && !video.createNewFile()) {
            showErrorMessage("Couldn't create file");
            return false;
        }
        return true;
    }

    /**
     * Replaces the current timeline with a single clip of the reversed file and opens the editor
     * with REVERSED_MOVIE set.
     */
    private void openReversedMovie() {
        try {
            // The clip length comes from the file just written. If reading it fails, an error
            // toast finishes the activity, but the editor is still launched below.
            Clip segment = new Clip(mFilePath, EffectsPlayer.getVideoDuration(mFilePath));
            AADazzleApplication.setmActiveFlavourInfo(GlitchStarUtils.getDefaultFlavour());
            AADazzleApplication.setMovie(null);
            Timeline movie = AADazzleApplication.getMovie();
            movie.insertSegment(segment, 0);
            movie.markModified();
        } catch (Exception e) {
            showErrorMessage("Couldn't reverse movie");
            e.printStackTrace();
        }
        mProgressbarLayout.setKeepScreenOn(false);
        Intent intent = new Intent(this, AAEditActivity.class);
        intent.putExtra("REVERSED_MOVIE", true);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Returns to the editor without the REVERSED_MOVIE extra, leaving the timeline as it was.
     */
    private void cancelReverse() {
        mProgressbarLayout.setKeepScreenOn(false);
        startActivity(new Intent(this, AAEditActivity.class));
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Shows the message and finishes with the same fade transition used on the other exits.
     */
    private void showErrorMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Closing the progress fragment stops a running job the same way Back does.
     */
    @Override
    public void onFragmentClosed() {
        stopProcessing();
    }

    /**
     * Stops the job before showing the disk-full dialog. The force-stop flag set there makes the
     * worker's final callback call cancelReverse.
     */
    @Override
    public void onMemoryError() {
        stopProcessing();
        DiskFullDialogs.showDiskFullError(this);
    }
}
