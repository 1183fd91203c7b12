/*
 * Exports the edited timeline kept in AADazzleApplication to an MP4 through MovieGenerator on a
 * worker thread, or to a GIF through GifExporter. Progress from either exporter is scaled to 95%
 * and shown both in a fullscreen ProgressbarFragment and in a system notification. While the
 * export runs, an interstitial-ad countdown may be scheduled. After the export finishes, the last
 * few percent are stepped through on a timer before handing the file to a share intent, to the
 * Facebook share dialog or to the my-videos screen. If the activity is in the background at that
 * point, a completion notification is posted instead, and onResume finishes the handoff later. The
 * boolean fields mShowMyVideos, mIsAdPlaying, mAppInBackground and mIsForceExportStopped
 * coordinate these paths, and stopSaving and cancelSave are the two exits.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.obnevex.multimedia.timeline.TextData;
import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.TextStyleManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.ads.AdListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.ads.AdManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.ads.RegionManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.export.GifExporter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.ProgressbarFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.MovieGenerator;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.AssetExtractor;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DiskFullDialogs;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.EffectCatalog;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.MediaSource;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.MemoryMonitor;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.NotificationChannels;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.ShareUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.threads.BackgroundWorkerThread;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Both exporters report back through the listener interfaces declared here, so the movie path and
 * the GIF path end in the same completion, progress and failure handling.
 */
public class AASavingVideoActivity extends AppCompatActivity implements View.OnClickListener, GifExporter.GifExporterListener, ProgressbarFragment.DZProgressbarCallback, MovieGenerator.MovieGenerationListener {

    /**
     * Must be supplied together with KEY_ACTIVITY_NAME; getShareComponentInfo builds an explicit
     * share target only when both extras are present.
     */
    public static final String KEY_PACKAGE_NAME = "key_package_name";
    public static final String KEY_ACTIVITY_NAME = "key_activity_name";
    /**
     * Optional target path read in onCreate; saveAsVideo writes there instead of creating a new
     * file, but saveAsGIFVideo always replaces it with a fresh GIF file.
     */
    public static final String KEY_OUPUT_FILE_PATH = "key_output_file_path";
    /**
     * When true, cancelSave opens AAEditActivity before finishing, so the user returns to the
     * editor.
     */
    public static final String KEY_IS_PARENT_FINISHED = "key_is_parent_finished";
    public static final String KEY_SAVE_AS_GIF = "SaveAsGIF";

    /**
     * These five counts are optional extras read in sendMessageAnalytics; the audio FX count is
     * added onto the video FX total rather than kept separately.
     */
    public static final String KEY_THEME_APPLIED_COUNT = "key_theme_applied_count";
    public static final String KEY_FILTER_APPLIED_COUNT = "key_filter_applied_count";
    public static final String KEY_VIDEO_FX_APPLIED_COUNT = "key_video_fx_applied_count";
    public static final String KEY_AUDIO_FX_APPLIED_COUNT = "key_audio_fx_applied_count";
    public static final String KEY_MUSIC_APPLIED_COUNT = "key_music_applied_count";

    /**
     * When false, setupShareIntent discards the share intent, so completion opens the my-videos
     * screen; the same false value also makes launches consume the one-time watermark license.
     */
    public static final String KEY_ADD_TO_BACK_STACK = "addToBackStack";

    /**
     * Onboarding suppresses the whole ad countdown, and in startNextActivity it forces
     * key_is_from_saving_screen to false.
     */
    public static final String KEY_IS_ON_BOARDING = "key_is_on_boarding";

    private static final String TAG = "DZSavingVideoActivity";
    private static final boolean VERBOSE = false;
    /**
     * Both notification ids are 2, so the completion notification takes the same slot as the
     * progress notification and replaces it.
     */
    private static final int VIDEO_CREATION_NOTIFICATION_ID = 2;
    private static final int VIDEO_COMPLETE_NOTIFICATION_ID = 2;
    /**
     * A result carrying this code means the external share app returned, and onActivityResult ends
     * the screen through cancelSave.
     */
    private static final int SHARE_REQUEST_CODE = 2;
    /**
     * Countdown length in milliseconds; with the 900 ms tick interval in startAdTimer the visible
     * count runs 4, 3, 2, 1.
     */
    private static final int AD_COUNTDOWN_TIME = 4000;
    /**
     * Keeps the timer holder on screen for 3 s after the ad is requested before it fades out.
     */
    private static final int COUNTDOWN_TIMER_HIDE_DELAY = 3000;
    /**
     * Carries the last path segment of the media Uri in the notification target built by
     * getNotificationTarget.
     */
    public static final String KEY_VIDEO_ID = "key_video_id";
    public static final String KEY_VIDEO_PATH = "key_video_path";
    private ProgressbarFragment mProgressFragment;
    private Timeline mMovie;
    private MovieGenerator mMovieExporter;

    private Uri mUri;
    /**
     * Set only in onMovieGenerationComplete; onAdClosed checks it for null to know whether the
     * export has already finished.
     */
    private String mPath;
    /**
     * Null means completion goes to the my-videos screen instead of an external share target.
     */
    private Intent mShareIntent;
    private MemoryMonitor mMemoryAnalyser;
    private long mVideoCreateStartTime;
    /**
     * Set when the completion notification is posted while the activity is in the background;
     * onResume then performs the share handoff once and clears it.
     */
    private boolean mIsSavingComplete;
    /**
     * Becomes true once an existing exporter is cancelled; later progress is ignored, completion
     * is treated as failure, and further stopSaving calls do nothing.
     */
    private boolean mIsForceExportStopped;

    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mProgressNotificationBuilder;
    private String mProgressNotificationText;
    /**
     * Last percentage pushed to the notification, so onProgress reposts only when the whole-number
     * value changes.
     */
    private int mCurrentProgress;

    private GifExporter mGIFExporter;
    private boolean mSaveAsGIF = false;
    /**
     * True once GifExporter has finished, which sends onMovieGenerationComplete to the share step
     * instead of starting another GIF export.
     */
    private boolean mIsGifSavingComplete;

    private String editSource = null;
    private String videoSource = null;
    private boolean mIsGifEditing = false;
    /**
     * Path of the file being written; failure handlers delete it, and it may be null if no export
     * has started.
     */
    private String mFilePath;
    private boolean mAddToBackStack = false;
    /**
     * Lets the failure branch of onMovieGenerationComplete skip cancelSave, because the disk-full
     * dialog's button calls it instead.
     */
    private boolean mGotLowMemoryError = false;

    private boolean mIsOnBoardingActive = false;

    private boolean mIsParentFinished = false;
    /**
     * True when no ad is pending or the ad has closed; completion then proceeds at once instead of
     * waiting 4 s for a possible ad.
     */
    private  boolean mShowMyVideos = false;

    /**
     * Guard that lets startNextActivity act only on its first call.
     */
    private boolean mStartNextActivity;
    /**
     * Shared counter for the three simulate methods, which each reset it to 95 and stop at 100.
     */
    private int mSimulation;
    private CallbackManager callbackManager;

    private ShareDialog shareDialog;

    private String mThemeName;
    private ArrayList<String> vfxName = new ArrayList<>();
    private ArrayList<String> sfxName = new ArrayList<>();
    private String mMusicName;

    private RelativeLayout mTimerHolder;
    private TextView mTimer;
    private boolean mIsAdAvailable = false;
    /**
     * Eligibility decided in onCreate from the region unlock interval and AdManager;
     * mIsAdAvailable separately records whether an ad is loaded.
     */
    private boolean mShouldShowAd = false;
    /**
     * True between onAdStarted and onAdClosed; completion handling holds back while it is set and
     * leaves the handoff to onAdClosed.
     */
    private boolean mIsAdPlaying = false;
    private FrameLayout mProgressbarLayout;
    private CountDownTimer mCountDownTimer;
    private TextView mAdTitle;
    /**
     * Set in onPause and cleared in onResume; decides whether completion shows UI or a
     * notification, and whether the ad may be shown.
     */
    private boolean mAppInBackground;
    private int mShortAnimationDuration;
    /**
     * Becomes non-null the first time the ad countdown UI is scheduled; both progress callbacks
     * return early once it is set, so the schedule happens at most once.
     */
    private Handler handler;


    /**
     * Restores or reads the movie, reads launch options, builds views and notifications, then
     * either reuses an existing output or starts a new export, and finally decides whether the ad
     * countdown should appear.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "onCreate: "+(savedInstanceState!=null));
        // A recreated activity takes the movie from its saved state and puts it back into the
        // application, because mMovie is read from there further down.
        if (savedInstanceState != null) {
            Timeline movie = (Timeline) savedInstanceState.getSerializable("movie");
            AADazzleApplication.setMovie(movie);

        }

        mStartNextActivity = false;
        mGotLowMemoryError = false;
        mCurrentProgress = 0;
        // Fullscreen flags are set before setContentView so the saving layout is drawn without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_saving_video);

        try {
            mIsOnBoardingActive = getIntent().getBooleanExtra(KEY_IS_ON_BOARDING, false);
        } catch (Exception e) {
            mIsOnBoardingActive = false;
        }

        try {
            mIsParentFinished = getIntent().getBooleanExtra(KEY_IS_PARENT_FINISHED, false);
        } catch (Exception e) {
            mIsParentFinished = false;
        }

        // getExtras() returns null when the intent has no extras; the resulting
        // NullPointerException is caught and mFilePath stays null, which makes saveAsVideo create
        // a new file.
        try{
            if(getIntent().getExtras().containsKey(KEY_OUPUT_FILE_PATH))
                mFilePath = getIntent().getStringExtra(KEY_OUPUT_FILE_PATH);
        } catch (Exception e) {
            mFilePath = null;
        }

        // Must run before startSavingVideo, because showProgressNotification uses the builder and
        // the NotificationManager created here.
        setupNotification();
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);

        mSaveAsGIF = getIntent().getBooleanExtra(KEY_SAVE_AS_GIF, false);
        mIsGifEditing = getIntent().getBooleanExtra("gif_mode", false);

        mProgressbarLayout = (FrameLayout) findViewById(R.id.progress_bar);

        mMovie = AADazzleApplication.getMovie();

        // setupAdSkipTimer has to run before hideTimerHolderView is called at the end of onCreate,
        // and setupViews must create the progress fragment before any export reports progress.
        getEffectDetails();
        setupAdSkipTimer();
        setupViews();
        mMemoryAnalyser = new MemoryMonitor();

        try {
            mAddToBackStack = getIntent().getBooleanExtra(KEY_ADD_TO_BACK_STACK, false);
        } catch (Exception e) {
            mAddToBackStack = false;
        }

        setupShareIntent();

        // With an empty timeline nothing is exported: a toast is shown, the screen exits through
        // cancelSave, and the ad setup below is skipped.
        if (!mMovie.hasContent()) {
            Toast.makeText(this, "couldn't save", Toast.LENGTH_SHORT).show();
            cancelSave();
            return;
        }

        MediaSource source = MediaSource.getInstance();
        // An already exported file is reused when it matches the request: an ordinary edit with a
        // valid source, a GIF edit saved as video with a valid source, or a GIF edit saved as GIF
        // with a secondary file present. Otherwise a new export starts.
        if ((!mIsGifEditing && source.isValid()) || (!mSaveAsGIF && source.isValid() && mIsGifEditing) || (mSaveAsGIF && source.hasSecondaryFile() && mIsGifEditing)) {
            launchShareActivity(source.getPath(), source.getUri());
        } else {
            try {
                if (mIsGifEditing)
                    sendGifMesageAnalytics();
                startSavingVideo();
                 // Keeps the display on while exporting; every completion or failure path switches
                 // it off again.
                 mProgressbarLayout.setKeepScreenOn(true);
            } catch (InvalidParameterException e) {
                Toast.makeText(this, getString(R.string.toast_invalid_movie), Toast.LENGTH_SHORT).show();
                finishActivity();
                AADazzleApplication.setMovie(null);
            }
        }

        invokeMediaScanner();

        // Clears the ad-shown flag on each entry; onAdStarted sets it, and the countdown is
        // skipped while it is true.
        GlitchStarUtils.getPreferences(getApplicationContext()).edit().putBoolean("is_ad_shown", false).apply();
        mIsAdAvailable = AdManager.getInstance().isAdLoaded();
        mShouldShowAd = RegionManager.getInstance(this).isUnlockIntervalReached(this) && AdManager.getInstance().canShowAds(this);
        if (GlitchStarUtils.getPreferences(getApplicationContext()).getBoolean("is_ad_shown", false)) {
            mShouldShowAd = false;
        }

        mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // The timer area is hidden unless an ad is loaded, the user is not onboarding and the
        // region allows an ad.
        if (!mIsAdAvailable || mIsOnBoardingActive || !mShouldShowAd) {
            hideTimerHolderView();
        }
    }

    /**
     * Collects display names of the timeline's overlay and FX ids, a theme name from the active
     * flavour's FILTER_VIDEO_EFFECT entry, and the timeline title. Any exception, such as unboxing
     * a missing map entry, stops collection and keeps whatever was gathered.
     */
    private void getEffectDetails() {
        try {
            for (int sfx : mMovie.collectOverlayIds()) {
                sfxName.add(EffectCatalog.getFilterDisplayName(sfx));
            }
            for (int vfx : mMovie.collectFxIds()) {
                vfxName.add(EffectCatalog.getFilterNameById(vfx));
            }
            mThemeName = EffectCatalog.getThemeNameByEffect((int) AADazzleApplication.getmActiveFlavourInfo().get("FILTER_VIDEO_EFFECT"));
            mMusicName = mMovie.getTitle();
        } catch (Exception e) {

        }
    }

    /**
     * Looks up the countdown views and applies the library typeface; later timer code and
     * hideTimerHolderView depend on these fields being set.
     */
    private void setupAdSkipTimer() {
        mTimerHolder = (RelativeLayout) findViewById(R.id.timer_holder);
        mTimer = (TextView)findViewById(R.id.timer);
        mAdTitle = (TextView)findViewById(R.id.ad_title);
        mTimer.setTypeface(AADazzleApplication.getLibraryTypeface());
        mAdTitle.setTypeface(AADazzleApplication.getLibraryTypeface());
    }

    /**
     * Counts down 4000 ms in 900 ms ticks. Ticks arrive at about 4000, 3100, 2200, 1300 and 400 ms
     * remaining, giving seconds 4, 3, 2, 1 and 0, and 0 is never shown. When it ends, the ad is
     * requested or the timer is hidden.
     */
    private void startAdTimer() {

         mCountDownTimer = new CountDownTimer(AD_COUNTDOWN_TIME, 900) {

            public void onTick(long millisUntilFinished) {
                int seconds = (int) (millisUntilFinished / 1000);

                if(seconds > 0) {
                    mTimer.setText(String.format(Locale.getDefault(), "%d", seconds));
                }
            }

            public void onFinish() {
                // The ad is shown only if one is loaded and the app is in the foreground;
                // otherwise the countdown area just fades away.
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
                        }, COUNTDOWN_TIMER_HIDE_DELAY);
                    } catch (Exception e) {

                    }
                } else {
                    hideTimerHolderView();
                }
                 // Clearing the reference stops onPause from cancelling an already finished
                 // countdown and marking the ad as skipped.
                 mCountDownTimer = null;
            }
        };
        mCountDownTimer.start();
    }
    /**
     * Installs a listener for the ad's lifecycle, then shows an interstitial. onAdStarted records
     * that an ad was shown, and onAdClosed releases the handoff that completion held back while
     * the ad played.
     */
    private void showAd() {
        AdManager adManager = AdManager.getInstance();

        adManager.setListener(new AdListener() {
            @Override
            public void onAdLoadSuccess() {

            }

            @Override
            public void onAdLoadFailed(String err) {

            }

            @Override
            public void onAdStarted() {
                Log.i(TAG, "onAdStarted: ");
                GlitchStarUtils.getPreferences(getApplicationContext()).edit().putBoolean("is_ad_shown", true).apply();
                mIsAdPlaying = true;
            }

            @Override
            public void onAdClick() {
                Log.i(TAG, "onAdClick: ");
            }

            @Override
            public void onAdClosed() {
                Log.i(TAG, "onAdClosed: ");
                mTimerHolder.setVisibility(View.GONE);
                mShowMyVideos = true;
                mIsAdPlaying = false;
                // If the export already finished during the ad, the share sequence starts here;
                // otherwise mShowMyVideos lets the later completion proceed without waiting.
                if(mPath != null) {
                    simulateLaunchShare();
                }
            }

            @Override
            public void onAdCompleted() {
                Log.i(TAG, "onAdCompleted: ");
            }

            @Override
            public void onRewarded(int reward) {
                Log.i(TAG, "onRewarded: "+reward);

            }

            @Override
            public void onAdImpression() {
                Log.i(TAG, "onAdImpression: ");
            }
        });
        adManager.setAdFormat(AdManager.AdFormat.INTERSTITIAL);
        adManager.showAd(this);
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Reads the first caption of segment 0 (its text, its colour as hex and its font type) plus
     * the edit and video sources; videoSource is fetched only once per activity. For example,
     * colour 0xFF00FF00 formats as "#ff00ff00".
     */
    private void sendGifMesageAnalytics() {

        Timeline movie = AADazzleApplication.getMovie();
        editSource = AADazzleApplication.getmEditSource();
        if (videoSource == null)
            videoSource = AADazzleApplication.getMovie().categoryOf("StarGlitch");
        String captionText = "";
        String textColor = "";
        String captionFont = "";
        if (movie.segmentByIndex(0).getTextTrack().getSegments().size() > 0 && movie.segmentByIndex(0).getTextTrack().getSegments().size() != 0) {
            TextData textdata = (TextData) movie.segmentByIndex(0).getTextTrack().getSegments().get(0);

            if (textdata != null) {
                captionText = textdata.getText();
                int characterCount = captionText.length();
                textColor = String.format("#%x", textdata.getColor());
                int fontId = textdata.getFont();
                captionFont = new TextStyleManager(this).getStyle(fontId).getFontType().toString();
            }
        }
        if (mSaveAsGIF) {
        }
      }

    /**
     * Requests a media scan of the public Pictures directory; any exception is printed and does
     * not interrupt onCreate.
     */
    private void invokeMediaScanner() {
        try {
            Intent mediaScan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File f = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            mediaScan.setData(Uri.fromFile(f));
            sendBroadcast(mediaScan);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the background flag before super.onResume and detaches from AdManager, the reverse of
     * what onPause sets up.
     */
    @Override
    protected void onResume() {
        mAppInBackground = false;
        super.onResume();
        AdManager.getInstance().detachActivity(this);
        // A completion that happened while in the background is acted on here, but only once the
        // timer holder is GONE, which happens after its fade animation ends.
        if (mIsSavingComplete && mTimerHolder.getVisibility()==View.GONE) {
            launchShareActivity();
            mIsSavingComplete = false;
            mIsGifSavingComplete  = false;
        }
    }

    /**
     * Leaving the screen during the countdown cancels it, records ad_skip_status as true and hides
     * the timer, so no ad appears after the user returns.
     */
    @Override
    protected void onPause() {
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
     * Results from the share app end the screen; all other results go to the Facebook
     * CallbackManager so the share dialog's registered callback can run.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != SHARE_REQUEST_CODE) {
            if (callbackManager != null && shareDialog != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            cancelSave();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    /**
     * Back never finishes the activity directly; it only asks the progress fragment to cancel, and
     * that flow ends in onFragmentClosed.
     */
    @Override
    public void onBackPressed() {
        if (mProgressFragment != null) {
            mProgressFragment.cancel();
        }
    }

    /**
     * Called when the progress fragment is closed; in GIF edit mode it passes 2 to
     * sendGifAnalytics (success passes 1), then cancels the export.
     */
    @Override
    public void onFragmentClosed() {
        if (mIsGifEditing) {
            sendGifAnalytics(2);
        }
        stopSaving();
    }

    /**
     * Runs MovieGenerator.startGeneration off the UI thread with the output path and watermark
     * choice fixed when the thread is created.
     */
    private static class MovieExportThread extends Thread {
        private MovieGenerator mExporter;
        private String mOutputFile;
        private boolean mHasWaterMark;

        MovieExportThread(MovieGenerator exporter, String outFile, boolean hasWaterMark) {
            mExporter = exporter;
            mOutputFile = outFile;
            mHasWaterMark = hasWaterMark;
        }

        @Override
        public void run() {
            try {
                // A 50 ms pause before generation starts; if it is interrupted, the interruption
                // is printed and generation starts anyway.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mExporter.startGeneration(mOutputFile, mHasWaterMark);
        }
    }

    /**
     * Cancels any running export and the progress notification, and asks AdManager to preload an
     * ad before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        stopSaving();
        cancelNotification();
        AdManager.getInstance().preload(this);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        // The timeline is stored as a Serializable under "movie", the key onCreate reads back
        // after recreation.
        outstate.putSerializable("movie", AADazzleApplication.getMovie());
        super.onSaveInstanceState(outstate);
    }

    /**
     * Gathers timeline FX and overlay counts, the active flavour's id and audio path, and the
     * optional counts passed in the launch intent. Exceptions while reading the intent bundle are
     * swallowed.
     */
    private void sendMessageAnalytics() {

        Timeline movie = AADazzleApplication.getMovie();
        int countVFX = 0;
        int countAudioFX = 0;
        countVFX = movie.countFxEntries();
        countAudioFX = movie.countOverlayEntries();
        if (((int)AADazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID")) == 400 ||
                ((int)AADazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID")) == 0) {
        }

        if ((AADazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_AUDIO_PATH") instanceof Integer) == false) {
            if (AADazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_AUDIO_PATH").toString().contains(AssetExtractor.themesDir)) {
            }
        }

        Bundle data = getIntent().getExtras();

        if (data != null) {
            try {
                int themesUsed = 0;
                int filterRewards = 0;
                int additionalFXcount = 0;
                int musicCount = 0;
                if (data.containsKey(KEY_THEME_APPLIED_COUNT))
                    themesUsed = data.getInt(KEY_THEME_APPLIED_COUNT);
                if (data.containsKey(KEY_FILTER_APPLIED_COUNT))
                    filterRewards = data.getInt(KEY_FILTER_APPLIED_COUNT);
                if (data.containsKey(KEY_VIDEO_FX_APPLIED_COUNT))
                    additionalFXcount = data.getInt(KEY_VIDEO_FX_APPLIED_COUNT);
                if (data.containsKey(KEY_AUDIO_FX_APPLIED_COUNT))
                    additionalFXcount += data.getInt(KEY_AUDIO_FX_APPLIED_COUNT);
                if (data.containsKey(KEY_MUSIC_APPLIED_COUNT))
                    musicCount = data.getInt(KEY_MUSIC_APPLIED_COUNT);
            } catch (Exception e) {
            }
        }
        long duration = movie.getDuration();
        // Timeline duration divided by 1,000,000, truncated; for example 15,400,000 gives 15.
        int exportDuration = (int) (duration / 1000000);
    }

    /**
     * Shared completion point for both exporters; the GIF path reaches it through
     * onGIFExporterComplete with mIsGifSavingComplete already set. It consumes watermark licenses,
     * records the output, and then moves on to sharing, to the my-videos screen or to a
     * notification.
     */
    @Override
    public void onMovieGenerationComplete(String path, Uri uri) {
         mPath = path;
        mUri = uri;

        //consume one time watermark license
        if (GateKeepClass.getInstance(this).isOneTimeWaterMarkPurchased()) {
            GateKeepClass.getInstance(this).consumeOneTimeWaterMark();
        }

        // Export work has ended, so the screen-on flag, memory monitoring and the progress
        // notification are released before either branch runs.
        mProgressbarLayout.setKeepScreenOn(false);
        mMemoryAnalyser.stopMonitoring();
        cancelNotification();
        // Success needs an export that was not cancelled, a path, and for video output a media
        // Uri; GIF output is accepted without a Uri.
        if (!mIsForceExportStopped && path!=null && (mSaveAsGIF || uri != null)) {
            if (!mAddToBackStack) {
                consumeOneTimeWaterMark();
            }
            SharedPreferences sharedPreferences = GlitchStarUtils.getPreferences(this);
             if (GateKeepClass.getInstance(this).isOneTimeWaterMarkPurchased()) {
                sharedPreferences.edit().putBoolean("vssrwmo", true).apply();
            }
            // Only the video is recorded as the primary source; the GIF was already stored as
            // secondary, and onCreate checks both to reuse an earlier export.
            if (!mSaveAsGIF) {
                MediaSource.getInstance().setPrimary(path, uri);
            }

            if (!mIsGifEditing) {
                sendMessageAnalytics();
            }
            else {
                if (!mSaveAsGIF)
                    sendGifAnalytics(1);

            }
            // In the foreground the handoff starts at once when no ad is pending; otherwise it
            // waits 4 s, and if an ad is playing by then, onAdClosed takes over.
            if (!mAppInBackground) {
                if (mShowMyVideos) {
                    if (mSaveAsGIF && !mIsGifSavingComplete) {
                        simulateSavingGif();

                    } else {
                        simulateLaunchShare();
                    }
                } else {
                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mIsAdPlaying) {
                                return;
                            }
                            if (mSaveAsGIF && !mIsGifSavingComplete) {
                                simulateSavingGif();

                            } else {
                                simulateLaunchShare();
                            }
                        }
                    }, 4000);

                }
             } else {
                PendingIntent intent = null;
                if (!mIsAdPlaying) {
                    if (mShareIntent == null) {
                        mShowMyVideos = true;
                        // Setting mShowMyVideos here means the next completion path will not wait
                        // for an ad.
                        intent = getNotificationTarget(this, path, uri);
                    } else {
                        Intent outputIntent = new Intent(getApplicationContext(), AASavingVideoActivity.class);
                        outputIntent.setAction(Intent.ACTION_MAIN);
                        outputIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent = PendingIntent.getActivity(getApplicationContext(), 0, outputIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                }
                if (!mIsAdPlaying) {
                    simulateVideoCompletionNotification(intent);
                }
            }

            // Runs only after a successful export: recently rewarded products are locked and
            // unlocked ones cleared, and any exception is printed.
            lockAdRewardedInAppsAfterOneSession();

        } else {
            try {
                // On failure or cancellation the partial file is deleted; a null mFilePath throws
                // the caught NullPointerException.
                new File(mFilePath).delete();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // After a low-memory error the disk-full dialog's button performs cancelSave, so it is
            // not called here as well.
            if(!mGotLowMemoryError) {
                cancelSave();
            }
        }
    }

    /**
     * Advances the shown progress from 95 to 99 once every 500 ms, about 2.5 s in total, then
     * starts the GIF export; the first step runs 500 ms after the call.
     */
    private void simulateSavingGif() {
         mSimulation = 95;
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mProgressFragment.setProgress(mSimulation);
                showProgressNotification(mSimulation);
                mSimulation++;
                if (mSimulation >= 100) {
                 saveAsGIFVideo();
                    mShowMyVideos =false;
                    handler.removeCallbacks(this);
                } else {
                    handler.postDelayed(this, 500);
                }
            }
        }, 500); //the time is in miliseconds
    }

    /**
     * Same 95-to-99 stepping as simulateSavingGif, but it finishes by handing mPath and mUri to
     * launchShareActivity.
     */
    private void simulateLaunchShare() {
         mSimulation = 95;
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mProgressFragment.setProgress(mSimulation);
                showProgressNotification(mSimulation);
                mSimulation++;
                if (mSimulation >= 100) {
                    launchShareActivity(mPath, mUri);
                    mShowMyVideos = false;
                    handler.removeCallbacks(this);
                } else {
                    handler.postDelayed(this, 500);
                }
            }
        }, 500); //the time is in miliseconds
    }

    /**
     * Same stepping, used while in the background. At 100 it marks saving complete for onResume
     * and posts the completion notification with the given target.
     */
    private void simulateVideoCompletionNotification(final PendingIntent intent) {
         mSimulation = 95;
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mProgressFragment.setProgress(mSimulation);
                showProgressNotification(mSimulation);
                mSimulation++;
                if (mSimulation >= 100) {
                    mIsSavingComplete = true;
                    showVideoCompletionNotification(AASavingVideoActivity.this,intent);
                    mShowMyVideos = false;
                    handler.removeCallbacks(this);
                } else {
                    handler.postDelayed(this, 500);
                }
            }
        }, 500); //the time is in miliseconds
    }

    /**
     * Locks products unlocked by rewarded ads and clears the unlocked set, so such rewards last
     * one save session.
     */
    private void lockAdRewardedInAppsAfterOneSession(){
        try {
            RegionManager regionManager = RegionManager.getInstance(this);
            regionManager.getRewardManager().lockRecentlyRewardedProducts();
            regionManager.getRewardManager().clearUnlockedProducts();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the one-time watermark preference false and consumes the license; failures are
     * swallowed so saving continues.
     */
    private void consumeOneTimeWaterMark(){
        try {
            GateKeepClass.getInstance(this).updateOneTimeWaterMarkPreferences(false);
            GateKeepClass.getInstance(this).consumeOneTimeWaterMark();
        } catch (Exception e) {

        }
    }

    /**
     * Reads the caption text, colour and font from the first text segment of segment 0, and
     * fetches the edit source and the video source. The video source is fetched only if still
     * null. The argument is 1 after a successful save and 2 when the progress fragment is closed.
     */
    private void sendGifAnalytics(int value) {

        Timeline movie =AADazzleApplication.getMovie();

        String captionText = "";
        String textColor = "";
        String captionFont = "";
        if (movie.segmentByIndex(0).getTextTrack().getSegments().size() != 0) {
            TextData textdata = (TextData) movie.segmentByIndex(0).getTextTrack().getSegments().get(0);
            captionText = textdata.getText();
            int characterCount = captionText.length();
            textColor = String.format("#%x", textdata.getColor());
            int fontId = textdata.getFont();
            captionFont = new TextStyleManager(this).getStyle(fontId).getFontType().toString();
        }
        editSource =AADazzleApplication.getmEditSource();
        if (videoSource == null)
            videoSource = AADazzleApplication.getMovie().categoryOf("StarGlitch");

        if (mSaveAsGIF) {
        }
    }


    /**
     * Deletes the output file on the calling thread, then on the UI thread releases the screen-on
     * flag, shows a failure toast and cancels the movie exporter. The activity stays open.
     */
    @Override
    public void onMovieGenerationFailed(String path, boolean hasWaterMark) {
        new File(mFilePath).delete();
         runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressbarLayout.setKeepScreenOn(false);
                Toast.makeText(AASavingVideoActivity.this, getString(R.string.toast_failed_to_create_movie), Toast.LENGTH_SHORT).show();
                try {
                    // In GIF mode mMovieExporter is null; the resulting exception is caught and
                    // printed.
                    mMovieExporter.cancel();
                }catch(Exception e){e.printStackTrace();}
            }
        });
    }

    /**
     * Maps exporter progress into the fragment and the notification. On the first changed value,
     * if an ad applies, it schedules the countdown UI; otherwise it hides the timer and lets
     * completion skip the ad wait.
     */
    @Override
    public void onProgress(int value) {

        try {
            if (mIsForceExportStopped) {
                cancelNotification();
            } else {
                // Export progress is scaled to 95% so the simulate methods can fill in 95 to 100;
                // for example 50 becomes 47.5, passed as 47.
                int progress = mProgressFragment.setProgress((long) (value * 0.95));
                if (mCurrentProgress != progress) {
                    mCurrentProgress = progress;
                    showProgressNotification(progress);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // With an ad eligible, the title fades in after 200 ms and the timer
                            // after 1200 ms, when the countdown starts unless an ad was already
                            // shown.
                            if(mIsAdAvailable && !mIsOnBoardingActive && mShouldShowAd) {
                                if (handler != null) {
                                    return;
                                }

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
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        mTimer.setAlpha(0f);
                                        mTimer.setVisibility(View.VISIBLE);
                                        mTimer.animate()
                                                .alpha(1f)
                                                .setDuration(mShortAnimationDuration)
                                                .setListener(null);
                                        if (!GlitchStarUtils.getPreferences(getApplicationContext()).getBoolean("is_ad_shown", false)) {
                                            GlitchStarUtils.getPreferences(getApplicationContext()).edit().putBoolean("ad_skip_status", false).apply();
                                            startAdTimer();
                                            handler.removeCallbacks(this);
                                        } else {
                                            hideTimerHolderView();
                                        }
                                    }
                                }, 1200);

                            } else {
                                // Without an ad, ad_skip_status is set false, the timer is hidden,
                                // and mShowMyVideos makes completion proceed immediately.
                                GlitchStarUtils.getPreferences(getApplicationContext()).edit().putBoolean("ad_skip_status", false).apply();
                                hideTimerHolderView();
                                mShowMyVideos = true;
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fades the countdown area to transparent and sets it GONE only when the animation ends; a
     * holder that is already GONE is left alone.
     */
    private void hideTimerHolderView() {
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

    /**
     * Sets the GIF-done flag first so the completion handler goes to sharing, consumes any
     * one-time watermark license and asks the media scanner to index the file. After 200 ms it
     * stores the GIF as the secondary source and runs the shared completion.
     */
    @Override
    public void onGIFExporterComplete(final String path, final Uri uri) {
        mIsGifSavingComplete = true;
        // To consume one time watermark licence
        if (GateKeepClass.getInstance(this).isOneTimeWaterMarkPurchased()) {
            GateKeepClass.getInstance(this).consumeOneTimeWaterMark();
        }
         addVideoToMediaStore(path);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MediaSource.getInstance().setSecondary(path, uri);
                onMovieGenerationComplete(path, uri);
                // GIF analytics are sent with 1 only if the export was not cancelled.
                if (!mIsForceExportStopped) {
                    sendGifAnalytics(1);
                }
            }
        }, 200);
    }

    /**
     * GIF failure reuses the movie failure handling; the false argument is not used there.
     */
    @Override
    public void onGIFExporterFailed(String path) {
        onMovieGenerationFailed(path, false);
    }

    /**
     * Applies the same 95% scaling as onProgress, for example 80 becoming 76, but without the
     * change check, so the notification is reposted on every callback. The countdown scheduling
     * matches onProgress and also happens at most once.
     */
    @Override
    public void onGIFExporterProgress(long progress) {
        double progressValue = progress * 0.95;
        mProgressFragment.setProgress((long) progressValue);
        showProgressNotification((int) progressValue);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(mIsAdAvailable && !mIsOnBoardingActive && mShouldShowAd) {
                    if (handler != null) {
                        return;
                    }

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
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            boolean isAdAlreadyShown = GlitchStarUtils.getPreferences(getApplicationContext()).getBoolean("is_ad_shown", false);
                            mTimer.setAlpha(0f);
                            mTimer.setVisibility(View.VISIBLE);
                            mTimer.animate()
                                    .alpha(1f)
                                    .setDuration(mShortAnimationDuration)
                                    .setListener(null);

                            if (!isAdAlreadyShown && !GlitchStarUtils.getPreferences(getApplicationContext()).getBoolean("is_ad_shown", false)) {
                                GlitchStarUtils.getPreferences(getApplicationContext()).edit().putBoolean("ad_skip_status", false).apply();
                                startAdTimer();
                                handler.removeCallbacks(this);
                            } else {
                                hideTimerHolderView();
                            }


                        }
                    }, 1200);

                } else {
                    GlitchStarUtils.getPreferences(getApplicationContext()).edit().putBoolean("ad_skip_status", false).apply();
                    hideTimerHolderView();
                    mShowMyVideos = true;
                }
            }
        });
    }

    /**
     * Creates the progress fragment with the saving message, edit mode and GIF flag, and puts it
     * into the progress_bar container; commit() schedules the transaction rather than running it
     * at once.
     */
    private void setupViews() {
        mProgressFragment = new ProgressbarFragment();
        mProgressFragment.setmCloseSuggestionString(getString(R.string.save_discard_changes_text));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Bundle bundles = new Bundle();
        bundles.putString("message", getString(R.string.saving_your_creation));
        bundles.putBoolean("edit_mode", mIsGifEditing);
        bundles.putBoolean(KEY_SAVE_AS_GIF, mSaveAsGIF);
        mProgressFragment.setArguments(bundles);
        transaction.replace(R.id.progress_bar, mProgressFragment);
        transaction.commit();
    }

    /**
     * Starts memory monitoring with a listener that routes errors to handleLowMemory. If
     * monitoring cannot start, the user is told storage is insufficient and the screen exits.
     * Otherwise the chosen exporter starts and a 0% notification is posted.
     */
    private void startSavingVideo() {

        if(!mMemoryAnalyser.startMonitoring(new Handler(), new MemoryMonitor.MemoryListener() {
            @Override
            public void onMemoryError() {
                handleLowMemory();
            }
        })) {
            Toast.makeText(this, getString(R.string.toast_insufficient_storage), Toast.LENGTH_SHORT).show();
            cancelSave();
            return;
        }

                if (mSaveAsGIF) {
                    saveAsGIFVideo();
                } else {
                    saveAsVideo();
                }

                showProgressNotification(0);
    }

    /**
     * The watermark is applied unless watermark removal is owned or a one-time license is held.
     * Output always goes to a new GIF file, which replaces any path passed in the intent.
     */
    private void saveAsGIFVideo() {
        mGIFExporter = new GifExporter(mMovie, this, !GateKeepClass.getInstance(this).shouldRemoveWaterMark() && !GateKeepClass.getInstance(this).isOneTimeWaterMarkPurchased(), 1.0f);
        mFilePath = GlitchStarUtils.newGifFile(this).getAbsolutePath();
        mProgressFragment.setMaxProgress(100);
        mGIFExporter.export(mFilePath);
    }

    /**
     * A path from the intent is kept; otherwise a new video file is created, or a temporary file
     * when saving as GIF. The export then runs on MovieExportThread with the same watermark rule
     * as the GIF path.
     */
    private void saveAsVideo() {
        mMovieExporter = new MovieGenerator(mMovie, this);
        if(mFilePath == null) {
            File outFile = GlitchStarUtils.newVideoFile(this);
            File tempFile = mSaveAsGIF ? GlitchStarUtils.createTempFile() : outFile;
            mFilePath = tempFile.getAbsolutePath();
        }
        mProgressFragment.setMaxProgress(100);
        mVideoCreateStartTime = System.currentTimeMillis();

        MovieExportThread thread = new MovieExportThread(mMovieExporter, mFilePath, !GateKeepClass.getInstance(this).shouldRemoveWaterMark() && !GateKeepClass.getInstance(this).isOneTimeWaterMarkPurchased());
        thread.start();
    }

    /**
     * Records the low-memory state, shows the disk-full dialog whose positive button exits through
     * cancelSave, and stops the export at once.
     */
    private void handleLowMemory() {
        Log.e(TAG, "onMemoryError: ");
        mGotLowMemoryError = true;
        DiskFullDialogs.showDiskFullErrorWithCallback(AASavingVideoActivity.this, new DiskFullDialogs.PositiveClickCallback() {
            @Override
            public void onPositiveClick() {
                cancelSave();
            }
        });

        stopSaving();
    }

    /**
     * Synchronized, and effectively runs once: after an existing exporter is cancelled,
     * mIsForceExportStopped blocks later calls. If neither exporter exists yet, the flag stays
     * false and a later call can still act. A NullPointerException anywhere inside is caught and
     * printed.
     */
    private synchronized void stopSaving()
    {
        try {
                if(!mIsForceExportStopped)
                {
                     mMemoryAnalyser.stopMonitoring();
                    if (mMovieExporter != null)
                    {
                        try {

                            mMovieExporter.cancel();
                        }catch(Exception e)
                        {
                           e.printStackTrace();
                        }
                        mIsForceExportStopped = true;
                    }
                    if (mGIFExporter != null)
                    {
                        mGIFExporter.cancel();
                        mIsForceExportStopped = true;
                    }
                cancelNotification();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an ACTION_SEND intent for video, with title, text and subject chosen by the target
     * package; for the YouTube package the title comes from getYoutubeShareTitle. The intent is
     * thrown away unless KEY_ADD_TO_BACK_STACK was passed as true.
     */
    private void setupShareIntent() {
        ComponentName component = getShareComponentInfo();
        mShareIntent = new Intent(android.content.Intent.ACTION_SEND);
        mShareIntent.setType("video/*");
        mShareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_description));

        if (component != null) {
            mShareIntent.putExtra(Intent.EXTRA_TITLE, ShareUtils.getShareText(this, component.getPackageName()));
            if (!ShareUtils.isYoutubePackage(component.getPackageName())) {
                mShareIntent.putExtra(Intent.EXTRA_TEXT, ShareUtils.getShareText(this, component.getPackageName()));
            } else {
                mShareIntent.putExtra(Intent.EXTRA_TITLE, ShareUtils.getYoutubeShareTitle(this));
                mShareIntent.putExtra(Intent.EXTRA_SUBJECT, ShareUtils.getShareText(this, component.getPackageName()));
            }
        } else {
            mShareIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.share_title));
        }

            // Older platforms get FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET; Lollipop and newer use
            // FLAG_ACTIVITY_NEW_DOCUMENT, which opens the share target as its own document.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mShareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        } else {
            mShareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        }

        mShareIntent.setComponent(component);
        if (!getIntent().getBooleanExtra(KEY_ADD_TO_BACK_STACK, false)) {
            mShareIntent = null;
        }
    }

    /**
     * Asks the media scanner to index one file using the application context, so it can be called
     * without an activity; the completion callback does nothing.
     */
    public static void addVideoToMediaStore(final String filePath) {

        Context context = AADazzleApplication.getAppContext();
        MediaScannerConnection.scanFile(context, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }

    /**
     * Returns an explicit component only when both the package and activity extras exist;
     * otherwise it returns null, and the share intent then has no fixed target.
     */
    private ComponentName getShareComponentInfo() {
        ComponentName componentName = null;
        try {
            Bundle data = getIntent().getExtras();
            if (data != null) {
                if (data.containsKey(KEY_PACKAGE_NAME) && data.containsKey(KEY_ACTIVITY_NAME)) {
                    componentName = new ComponentName(getIntent().getStringExtra(KEY_PACKAGE_NAME), getIntent().getStringExtra(KEY_ACTIVITY_NAME));
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return componentName;
    }

    /**
     * Finishes with a fade-in and fade-out transition instead of the default animation.
     */
    private void finishActivity() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Used after a background completion. It hides the progress UI and marks the library status,
     * then scans mFilePath and passes the Uri from the scan result to startNextActivity.
     */
    private void launchShareActivity() {
        mProgressbarLayout.setVisibility(View.GONE);
        AADazzleApplication.setLibraryStatus(true);

        MediaScannerConnection.scanFile(this, new String[]{mFilePath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        startNextActivity(uri);
                    }
                });
    }

    /**
     * Used when the Uri is already known. It consumes the one-time watermark license unless the
     * screen was opened for sharing, hides the progress UI and goes straight to startNextActivity.
     */
    private void launchShareActivity(String path, Uri uri) {
        if (!mAddToBackStack) {
            consumeOneTimeWaterMark();
        }
        mProgressbarLayout.setVisibility(View.GONE);
        AADazzleApplication.setLibraryStatus(true);
        startNextActivity(uri);
    }

    /**
     * Runs at most once. With a share intent, the Uri is attached and sent to the Facebook dialog
     * or the chosen app, or the screen exits when there is no component. Without one, it updates
     * counters, resets the flavour and opens the my-videos screen. Any exception is swallowed, and
     * since the guard is already set, there is no retry.
     */
    private void startNextActivity(Uri uri) {
        if(mStartNextActivity){
            return;
        }
        mStartNextActivity = true;
        try {
            if (mShareIntent != null) {
                mShareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                if (mShareIntent.getComponent() != null) {
                    if (ShareUtils.isFacebookPackage(mShareIntent.getComponent().getPackageName()) && ShareUtils.canShowShareDialog()) {
                        startFacebookSharing(uri);
                    } else {
                        startActivityForResult(mShareIntent, SHARE_REQUEST_CODE);
                    }
                } else {
                    cancelSave();
                }
            } else {
                GlitchStarUtils.incrementVideosSaved(getApplicationContext());
                GlitchStarUtils.clearMoviePlaylists(AASavingVideoActivity.this);
                BackgroundWorkerThread.runInBackground();
                AADazzleApplication.setmActiveFlavourInfo(GlitchStarUtils.getDefaultFlavour());
                Intent mainActivityIntent = new Intent(this, AAMyVideosActivity.class);
                // Onboarding always gives false; otherwise true when no ad is loaded or none
                // should be shown. For example, with an ad loaded and eligible it is false.
                mainActivityIntent.putExtra("key_is_from_saving_screen", (mIsOnBoardingActive) ? false : ((!mIsAdAvailable || (mIsAdAvailable && !mShouldShowAd)) ? true : false));
                mainActivityIntent.putExtra("xvalue", 0.0f);
                mainActivityIntent.putExtra("yvalue", 0.0f);
                startActivity(mainActivityIntent);
                finish();
            }
            // The ad-shown flag is cleared after each handoff so the next save starts with no ad
            // recorded.
            GlitchStarUtils.getPreferences(getApplicationContext()).edit().putBoolean("is_ad_shown", false).apply();
            overridePendingTransition(0, 0);
        } catch (Exception e) {

        }
    }

    /**
     * Builds video share content from the local Uri with a fixed title, description and hashtag,
     * and registers a callback whose success, cancel and error outcomes all end the screen through
     * cancelSave. Exceptions are swallowed.
     */
    private void startFacebookSharing(Uri uri) {
        try {
            ShareVideo video = new ShareVideo.Builder().setLocalUrl(uri).build();
            ShareVideoContent content = new ShareVideoContent.Builder()
                    .setContentTitle("Made with Star Glitch")
                    .setContentDescription("Desc :Made with Star Glitch")
                    .setShareHashtag(new ShareHashtag.Builder().setHashtag("#StarGlitch").build())
                    .setVideo(video).build();

            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    cancelSave();
                }

                @Override
                public void onCancel() {

                    cancelSave();
                }

                @Override
                public void onError(FacebookException error) {

                    cancelSave();
                }
            });
            ShareDialog.show(this, content);
        } catch (Exception e) {
        }

    }

    /**
     * If the launching screen had finished, the editor is reopened with player mode 4 for a
     * repeating movie and 3 otherwise; this activity then finishes either way.
     */
    private void cancelSave() {
        if ( mIsParentFinished) {
            Intent  intent = new Intent(AASavingVideoActivity.this, AAEditActivity.class);
            intent.putExtra("key_player_mode", mMovie.isRepeating() ? 4 : 3);
            startActivity(intent);
        }
        finishActivity();
    }

    /**
     * Creates the saving channel before building the progress notification. Tapping the
     * notification opens SavingsNotificationActivity. The text prefix ends in a space so progress
     * reads like the prefix followed by "42%".
     */
    private void setupNotification() {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mProgressNotificationText = getResources().getString(R.string.notification_video_saving_progress) + " ";

        Intent outputIntent = new Intent(getApplicationContext(), SavingsNotificationActivity.class);
        outputIntent.setAction(Intent.ACTION_MAIN);
        outputIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        outputIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 0, outputIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationChannels.createSavingChannel(this);

        mProgressNotificationBuilder =
                new NotificationCompat.Builder(this, "com.obnevex.vizmato.saving_video")
                        .setSmallIcon(R.drawable.notif_icon)
                        .setContentTitle(getResources().getString(R.string.notification_title))
                        .setContentIntent(intent)
                        .setAutoCancel(true)
                        .setColor(getResources().getColor(R.color.app_accent_pink))
                        .setTicker(mProgressNotificationText)
                        .setProgress(100, 0, false)
                        .setContentText(mProgressNotificationText + "0%");
    }

    /**
     * Reposts the same notification id with the percentage in the text and as a bar out of 100;
     * each call replaces the previous one.
     */
    private void showProgressNotification(int progress) {
        mProgressNotificationBuilder.setContentText(mProgressNotificationText + progress + "%");
        mProgressNotificationBuilder.setProgress(100, progress, false);
        mNotificationManager.notify(VIDEO_CREATION_NOTIFICATION_ID, mProgressNotificationBuilder.build());
    }

    /**
     * Creates the saved channel and posts an auto-cancelling notification with the default
     * notification sound and the given tap target, under the same id the progress notification
     * uses.
     */
    private void showVideoCompletionNotification(Context context, PendingIntent contentIntent) {
        String title = getResources().getString(R.string.notification_title);
        String description = getResources().getString(R.string.notification_video_saving_done);
        Uri RingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationChannels.createSavedChannel(this);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, "com.obnevex.vizmato.saved_video")
                        .setSmallIcon(R.drawable.notif_icon)
                        .setContentTitle(title)
                        .setSound(RingtoneUri)
                        .setColor(getResources().getColor(R.color.app_accent_pink))
                        .setContentText(description);

        notificationBuilder.setContentIntent(contentIntent);

        notificationBuilder.setAutoCancel(true);
        mNotificationManager.notify(VIDEO_COMPLETE_NOTIFICATION_ID, notificationBuilder.build());
    }

    /**
     * Builds a back stack of AAMyVideosActivity's parents followed by the activity itself, with
     * the file path and launch flags as extras. The video id is added only when a Uri exists.
     * FLAG_UPDATE_CURRENT with request code 0 updates the extras of an existing matching
     * PendingIntent.
     */
    private PendingIntent getNotificationTarget(Context context, String filePath, Uri uri) {

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(AAMyVideosActivity.class);
            Intent resultIntent = new Intent(context, AAMyVideosActivity.class);
            resultIntent.putExtra("parent_context", "main_screen");
            resultIntent.putExtra(KEY_VIDEO_PATH, filePath);
            resultIntent.putExtra("launched_from_notification", true);
            if(uri != null) {
                resultIntent.putExtra(KEY_VIDEO_ID, uri.getLastPathSegment());
            }
            stackBuilder.addNextIntent(resultIntent);
            return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Removes whatever notification is posted under id 2, which is shared by the progress and
     * completion notifications.
     */
    private void cancelNotification() {
        mNotificationManager.cancel(VIDEO_CREATION_NOTIFICATION_ID);
    }
}
