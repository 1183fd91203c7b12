/*
 * Shows the user's saved videos and moves a chosen video into the editor. onCreate reads an
 * optional reveal centre and video path/id from the intent, then either plays a circular reveal
 * before building the views or builds them at once, and may show an interstitial ad or a rating
 * prompt. The list and preview fragments call back through mValidationCallback, which starts a
 * MovieLoadTask. That task reports to onStarted, onValidMovie and onInvalidMovie; when clips need
 * converting, a MediaConverterFragment runs and reports to onCompletion before startEditing opens
 * the editor. mCenterX/mCenterY are shared by the reveal, save/restore and back navigation, and
 * mOpenPlayerFragment carries a pending request to open one video once the list fragment attaches.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.ads.AdListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.ads.AdManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.ads.RegionManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.RateUsDialog;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.DZMyVideosFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.DZPermissionDenyFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.DZVideoPreviewFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.MediaConverterFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DiskFullDialogs;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DialogUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DisplayUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.MovieLoadTask;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.PermissionUtils;

import java.util.ArrayList;

/**
 * Implements the converter's completion callback and the movie loader's listener, so both report
 * their results straight to this activity.
 */
public class AAMyVideosActivity extends AppCompatActivity implements MediaConverterFragment.CompletionCallback, MovieLoadTask.MovieLoadListener
{
    /**
     * Boolean intent extra read by shouldShowRateUs; the rating prompt is considered only when it
     * is true.
     */
    public final static String KEY_IS_FROM_SAVING_SCREEN = "key_is_from_saving_screen";
    private static final String TAG = "DZMyVideosActivity";
    /**
     * Built once with the activity, so initialize, initializeOnPermissionGranted,
     * openPlayerIfNeeded and the back/preview handling all work on this same instance.
     */
    private DZMyVideosFragment mMyVideosFragment = new DZMyVideosFragment();
    private static final boolean VERBOSE = false;
    private FrameLayout mPermissionDenyView;
    private DZPermissionDenyFragment mPermissionDenyFragment;
    /**
     * Set after a permission result with a denial; onResume then stops re-requesting on every
     * resume.
     */
    private boolean mPermissionDenied = false;
    /**
     * Reveal centre in pixels, truncated from the float extras "xvalue"/"yvalue". A value below 1
     * on either axis means no reveal is played.
     */
    private int mCenterX;
    private int mCenterY;
    private Animator mCircularReveal;
    /**
     * True while the enter reveal runs and false for the exit reveal; onAnimationEnd uses it to
     * choose between building the screen and leaving it.
     */
    private boolean mRevealOpen = false;
    private View mRootLayout;
    private View mValidationProgressLayout;
    private View mMediaConverterLayout;
    private MediaConverterFragment mMediaConverterFragment;

    /**
     * Passed to the list and preview fragments so they can hand a video path back to this activity
     * for loading into the editor.
     */
    public interface DZMyVideosValidationCallback
    {
        void editVideo(String videoPath);
    }

    /**
     * Set in onCreate to the most recently created activity.
     */
    private static AAMyVideosActivity INSTANCE;

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Returns the activity recorded by onCreate, constructing and caching a new object when none
     * has been recorded yet.
     */
    public static AAMyVideosActivity getInstance()
    {
        return (INSTANCE == null) ? INSTANCE = new AAMyVideosActivity() : INSTANCE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        if(savedInstanceState != null) {
            getIntent().getExtras().putFloat("yvalue", savedInstanceState.getFloat("yvalue"));
            getIntent().getExtras().putFloat("xvalue", savedInstanceState.getFloat("xvalue"));

            Log.e(TAG, "onCreate: " + savedInstanceState.getString("key_video_id"));
            // Both the path and the id must have been saved before they are merged back into the
            // intent extras; openPlayerIfNeeded later needs both.
            if(savedInstanceState.getString("key_video_path") != null) {
                if(savedInstanceState.getString("key_video_id") != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("key_video_path", savedInstanceState.getString("key_video_path"));
                    bundle.putString("key_video_id", savedInstanceState.getString("key_video_id"));
                    getIntent().putExtras(bundle);
                }
            }
        }
        // Passing null stops the fragment manager from restoring the previous fragments, so the
        // list fragment is added again by initialize instead of appearing twice.
        super.onCreate(null);
        // With this flag set, updateFullScreenPadding adds no status-bar padding unless the flag
        // is cleared later.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must run before the reveal check below, because it fills mCenterX and mCenterY from the
        // extras.
        validateIntent();
        setContentView(R.layout.activity_my_videos);
        INSTANCE = this;

        mRootLayout = findViewById(R.id.my_videos_root_layout);

        mBackButton = (ImageButton) findViewById(R.id.toolbar_my_videos_back);
        
        // Lets the back arrow flip automatically in right-to-left layouts.
        mBackButton.getDrawable().setAutoMirrored(true);
        TextView textView = (TextView) findViewById(R.id.toolbar_my_videos_textview);
        textView.setTypeface(AADazzleApplication.getLibraryTypeface());
        mPermissionDenyView = (FrameLayout) findViewById(R.id.my_videos_permission_view);
        // Example: an xvalue of 0.6 truncates to 0, so no reveal is played and initViews and
        // initialize run straight away in the else branch.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (mCenterX >= 1 && mCenterY >= 1) ) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.white));
            // Hidden until the reveal starts, because the animator listener makes it visible in
            // onAnimationStart. The reveal waits for a layout pass so the view has a size to
            // animate.
            mRootLayout.setVisibility(View.INVISIBLE);
            final ViewTreeObserver observer = mRootLayout.getViewTreeObserver();
            if(observer.isAlive()) {
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onGlobalLayout()
                    {
                        // Removed first so the reveal starts only once, even though later layout
                        // passes call this listener again.
                        mRootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        mRootLayout.setBackgroundColor(GlitchStarUtils.getColorCompat(AAMyVideosActivity.this,R.color.white));
                        animateReveal(true);
                    }
                });
            }
        } else {
            // No-animation path: views and the list fragment are set up immediately.
            initViews();
            initialize();
        }


        boolean showRateUs = false;
        try {
            // getExtras returns null when the intent has no extras; the catch then clears
            // mOpenPlayerFragment, while mLaunchedFromNotification keeps its default of false.
            mLaunchedFromNotification = getIntent().getExtras().getBoolean("launched_from_notification", false);
            // The player opens only when both the path and the id are present; the flag is
            // consumed in onAttachFragment when the list fragment attaches.
            mOpenPlayerFragment = getIntent().getExtras().containsKey("key_video_path") && getIntent().getExtras().containsKey("key_video_id");
        } catch(NullPointerException e) {
            mOpenPlayerFragment = false;
        }

        boolean isUserSkippedAd = GlitchStarUtils.getPreferences(getApplicationContext()).getBoolean("ad_skip_status", false);
        // An ad needs at least one of the three conditions and the region interval check as well.
        // When an ad is shown, showRateUs is set so the rating dialog is skipped.
        if((mOpenPlayerFragment || isUserSkippedAd  || mLaunchedFromNotification) && RegionManager.getInstance(this).isUnlockIntervalReached(getApplicationContext())) {
            showAd();
            showRateUs = true;
        }

        // The rating prompt is only offered when no ad was shown
        if(!showRateUs && shouldShowRateUs()) {
            new RateUsDialog().show(this);
        }
    }

    /**
     * Installs a listener that only logs events, picks the interstitial format and asks the shared
     * AdManager to show it over this activity.
     */
    private void showAd() {
        AdManager adManager = AdManager.getInstance();
        adManager.setListener(new AdListener() {
            @Override
            public void onAdLoadSuccess() {}
            @Override
            public void onAdLoadFailed(String error) {}
            @Override
            public void onAdStarted() { Log.i(TAG, "onAdStarted: "); }
            @Override
            public void onAdClick() { Log.i(TAG, ""); }
            @Override
            public void onAdClosed() { Log.i(TAG, "onAdClosed: "); }
            @Override
            public void onAdCompleted() { Log.i(TAG, "onAdCompleted: "); }
            @Override
            public void onRewarded(int i) { Log.i(TAG, "onRewarded: " + i); }
            @Override
            public void onAdImpression() { Log.i(TAG, "onAdImpression: "); }
        });
        adManager.setAdFormat(AdManager.AdFormat.INTERSTITIAL);
        adManager.showAd(this);
    }

    private boolean mOpenPlayerFragment;
    private boolean mLaunchedFromNotification;
    /**
     * True only when the saving-screen extra is true and RateUsDialog agrees. Any exception, such
     * as a missing intent, counts as false.
     */
    private boolean shouldShowRateUs()
    {
        try {
            return getIntent().getBooleanExtra(KEY_IS_FROM_SAVING_SCREEN, false) && RateUsDialog.shouldPromptRating(this);
        } catch(Exception e) {
            return false;
        }
    }

    /**
     * Reads the path and id again from the extras and does nothing unless both are non-null;
     * otherwise the list fragment opens that video.
     */
    private void openPlayerIfNeeded()
    {
        Log.e(TAG, "openPlayerIfNeeded: ");
        String videoPath = getIntent().getExtras().getString("key_video_path", null);
        String videoId = getIntent().getExtras().getString("key_video_id", null);
        if(videoPath == null || videoId == null) {
            return;
        }

        mMyVideosFragment.openVideo(videoPath, videoId);
    }

    /**
     * Must run before onStarted and onValidMovie, which use the two progress layouts looked up
     * here. On the reveal path it runs only once the enter animation ends.
     */
    private void initViews()
    {
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        mValidationProgressLayout = findViewById(R.id.my_videos_progress_layout);
        mMediaConverterLayout = findViewById(R.id.my_videos_converter_progress_layout);
    }

    /**
     * Puts the list fragment in the main container. commit() throws if the activity state has
     * already been saved, and the catch then leaves the container unchanged.
     */
    private void initialize()
    {
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.my_videos_main_container, mMyVideosFragment).commit();
        } catch(Exception e) {}


    }

    /**
     * Same replacement as initialize, but commitAllowingStateLoss does not throw when the state
     * has already been saved.
     */
    private void initializeOnPermissionGranted()
    {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.my_videos_main_container, mMyVideosFragment).commitAllowingStateLoss();
    }

    /**
     * When there are no extras, both centre values keep their current value (0 on a fresh
     * activity). Float-to-int casts truncate toward zero, e.g. 412.9 becomes 412.
     */
    private void validateIntent()
    {
        try {
            Bundle bundle = getIntent().getExtras();
            if(bundle != null) {
                mCenterX = (int) bundle.getFloat("xvalue", 0);
                mCenterY = (int) bundle.getFloat("yvalue", 0);
            }
        } catch(ClassCastException e) {
            mCenterX = 0;
            mCenterY = 0;
        }
    }

    /**
     * Records the direction before starting, because onAnimationEnd reads mRevealOpen to decide
     * what follows.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void animateReveal(boolean isEnter)
    {
        mRevealOpen = isEnter;
        // Keeps the animator so the end and cancel callbacks can detach their listeners and drop
        // the reference.
        mCircularReveal = GlitchStarUtils.circularRevealAnimate(mRevealOpen, mRootLayout, mCenterX, mCenterY, mAnimatorListener, 200);
    }

    /**
     * Shared by the enter and exit reveals; mRevealOpen tells them apart when the animation ends.
     */
    private Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation)
        {
            mRootLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation)
        {
            if(mCircularReveal != null) {
                mCircularReveal.removeAllListeners();
                mCircularReveal = null;
            }

            mRootLayout.setBackgroundColor(GlitchStarUtils.getColorCompat(AAMyVideosActivity.this,R.color.white));

            // Enter reveal finished: views are wired and the list fragment is added if the
            // permission check passes. Exit reveal finished: the root is hidden and the activity
            // leaves for the home screen.
            if(mRevealOpen) {
                initViews();
                if(PermissionUtils.hasPermissions(getApplicationContext(), new String[]{
                })) {
                    initialize();
                }
            } else {
                mRootLayout.setVisibility(View.INVISIBLE);
                goToHomeScreen();
            }
        }

        // A cancelled reveal only drops the animator; it neither builds the screen nor navigates
        // away.
        @Override
        public void onAnimationCancel(Animator animation)
        {
            if(mCircularReveal != null) {
                mCircularReveal.removeAllListeners();
                mCircularReveal = null;
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation)
        {
        }
    };

    /**
     * Saves the reveal centre and, when the intent carries both a path and an id, those two values
     * too; onCreate reads them back from the restored bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putFloat("xvalue", mCenterX);
        outState.putFloat("yvalue", mCenterY);

        try {
            // Recomputed here, so this also overwrites the field that onAttachFragment checks.
            mOpenPlayerFragment = getIntent().getExtras().containsKey("key_video_path") && getIntent().getExtras().containsKey("key_video_id");
        } catch(NullPointerException e) {
            mOpenPlayerFragment = false;
        }
        if(mOpenPlayerFragment) {
            outState.putString("key_video_path", getIntent().getExtras().getString("key_video_path"));
            outState.putString("key_video_id", getIntent().getExtras().getString("key_video_id"));
        }
    }

    /**
     * Clears the app-wide movie, the selected media and the Dropbox selection, then makes the
     * given file the only selected media. MovieLoadTask runs on the thread-pool executor, so it
     * can run alongside other AsyncTasks, and reports back through the MovieLoadListener methods
     * of this activity.
     */
    private DZMyVideosValidationCallback mValidationCallback = new DZMyVideosValidationCallback() {

        @Override
        public void editVideo(String videoPath) {
            AADazzleApplication.getMovie().reset();
            AADazzleApplication.clearSelectedMedias(true);
            AADazzleApplication.clearDropboxSelection();
            AADazzleApplication.addSelectedMedia(videoPath, "My Studio", "My Studio");
            new MovieLoadTask(AAMyVideosActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        }
    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Wires mValidationCallback into each fragment as it attaches. A preview also makes the list
     * refresh its preview callback.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if(fragment instanceof DZVideoPreviewFragment) {
            ((DZVideoPreviewFragment)fragment).setValidationCallback(mValidationCallback);
            mMyVideosFragment.updatePreviewCallback();
        } else if(fragment instanceof DZMyVideosFragment) {
            ((DZMyVideosFragment)fragment).setValidationCallback(mValidationCallback);
            // The flag is cleared before opening, so attaching the list fragment again does not
            // reopen the same video.
            if(mOpenPlayerFragment) {
                mOpenPlayerFragment = false;
                openPlayerIfNeeded();
            }
        } else if(fragment instanceof DZPermissionDenyFragment) {
            ((DZPermissionDenyFragment)fragment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // Request code 10 is the same code used by onResume; the outcome arrives in
                    // onRequestPermissionsResult.
                    PermissionUtils.requestPermissionsIfNeeded(AAMyVideosActivity.this, new String[]{
                    }, 10);
                }
            });
        }
    }

    private ImageButton mBackButton;

    /**
     * Covers the return from the editor started with request code 15. The work is posted so it
     * runs after the current message: the preview closes unless a share is in progress, and the
     * list position is reset.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        mRootLayout.post(new Runnable() {
            @Override
            public void run()
            {
                if(mMyVideosFragment.isPreviewOpen()) {
                    if(!GlitchStarUtils.isShareInProgress()) {
                        mMyVideosFragment.closePreview(false);
                    }
                }
                mMyVideosFragment.resetPosition();
            }
        });
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * When the permission check passes and the deny view is showing, the deny fragment is
     * released, the view is hidden and the list is added again; if the view is not showing, the
     * existing list just refreshes. Without permission it requests again only until a denial has
     * been recorded.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if(PermissionUtils.hasPermissions(this, new String[]{
        })) {
            if(mPermissionDenyView.getVisibility() == View.VISIBLE) {
                if(mPermissionDenyFragment != null)
                    mPermissionDenyFragment.release();
                mPermissionDenyView.setVisibility(View.GONE);
                initialize();
            } else {
                if(mMyVideosFragment != null) mMyVideosFragment.update();
            }
        } else {
            if(!mPermissionDenied)
                PermissionUtils.requestPermissionsIfNeeded(this, new String[]{
                }, 10);
        }


        SharedPreferences pref = GlitchStarUtils.getPreferences(this);
        if(pref != null) {
            pref.edit().putBoolean("", false).apply();
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses a running main activity and closes anything above it, and
     * finish() then removes this screen.
     */
    private void goToHomeScreen()
    {
        Intent intent = new Intent(this, AAMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Checked in order: a running converter is stopped and the screen stays; an open preview is
     * closed and the default back action runs; otherwise the activity leaves for the home screen.
     */
    @Override
    @SuppressLint("NewApi")
    public void onBackPressed()
    {
        if(mMediaConverterFragment != null && mMediaConverterFragment.isAdded()) {
            mMediaConverterFragment.stop();
        } else if(mMyVideosFragment.isPreviewOpen()) {
            mMyVideosFragment.handlePreviewClose();
            super.onBackPressed();
        } else {
            // The saved button position is used only when both values are below 1. Example: (0,
            // 300) keeps its values, then fails the mCenterX < 1 test below and takes the
            // slide-out path.
            if (mCenterX < 1 && mCenterY < 1) {
                SharedPreferences prefs = GlitchStarUtils.getPreferences(getApplicationContext());
                mCenterX = (int) prefs.getFloat("myvideosbutton_xvalue", 0);
                mCenterY = (int) prefs.getFloat("myvideosbutton_yvalue", 0);
            }
            // Android O and later, or a missing centre, uses a slide transition. Lollipop to
            // Nougat with a valid centre plays the reverse reveal, and its end callback calls
            // goToHomeScreen. Older versions fade.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (DisplayUtils.isOreoOrLater()) {
                    goToHomeScreen();
                    overridePendingTransition(0, R.anim.slide_top_to_bottom);
                } else if (mCenterX < 1 || mCenterY < 1) {
                    goToHomeScreen();
                    overridePendingTransition(0, R.anim.slide_top_to_bottom);
                } else {
                    animateReveal(false);
                }
            } else {
                goToHomeScreen();
                overridePendingTransition(R.anim.fade_in_200, R.anim.fade_out_200);
            }
        }
    }

    /**
     * Counts granted results and initializes only if every one is granted. An empty results array,
     * as delivered for an interrupted request, gives 0 == 0 and is treated as granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        int grantedCount = 0;
        for(int result : grantResults) {
            if(result == PackageManager.PERMISSION_GRANTED) {
                grantedCount++;
            }
        }
        if(grantedCount == grantResults.length) {
            initializeOnPermissionGranted();
        } else {
            // Created and added once, then reused by later denials; CAMERA_MODE false is passed in
            // its arguments.
            if(mPermissionDenyFragment == null) {
                mPermissionDenyFragment = new DZPermissionDenyFragment();
                Bundle args = new Bundle();
                args.putBoolean("CAMERA_MODE", false);
                mPermissionDenyFragment.setArguments(args);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.my_videos_permission_view, mPermissionDenyFragment);
                ft.commitAllowingStateLoss();
            }

            mPermissionDenyView.setVisibility(View.VISIBLE);
            // Tells the deny fragment the result of checkNeverAskAgainPermission for the two
            // storage permissions.
            mPermissionDenyFragment.updateViewListener(checkNeverAskAgainPermission(new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            }));
            // Stops onResume from asking again after this denial.
            mPermissionDenied = true;
        }
    }

    /**
     * Starts at true and becomes false at the first permission that the hasPermissions check
     * reports missing and for which no rationale would be shown; an empty array returns true.
     */
    private boolean checkNeverAskAgainPermission(String[] permissions)
    {
        boolean neverAsk = true;

        for(String permission : permissions) {
            if(!PermissionUtils.hasPermissions(this, new String[]{
            }) && !ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                neverAsk = false;
                break;
            }
        }

        return neverAsk;
    }

    /**
     * Adds top padding equal to the status-bar height only when FLAG_FULLSCREEN is not set on the
     * window.
     */
    private void updateFullScreenPadding(View view)
    {
        boolean fullscreen = (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        if(!fullscreen) {
            view.setPadding(0, GlitchStarUtils.getStatusBarHeight(getApplicationContext()), 0, 0);
        }
    }

    /**
     * Shows the validation spinner when loading starts. If initViews has not run yet (the reveal
     * is still playing), the layout is null and the NullPointerException is ignored.
     */
    @Override
    public void onStarted()
    {
        try {
            updateFullScreenPadding(mValidationProgressLayout);
            mValidationProgressLayout.setVisibility(View.VISIBLE);
        } catch(NullPointerException e) {}
    }

    /**
     * With invalid assets, a converter fragment is built with the clip paths and two boolean
     * arrays matched by index to the loader's lists. Otherwise editing starts at once. The spinner
     * is hidden in both cases.
     */
    @Override
    public void onValidMovie(boolean hasInvalidAsset, ArrayList<String> invalidAssets, ArrayList<Boolean> videoAssets, ArrayList<Boolean> audioAssets)
    {
        if(hasInvalidAsset) {
            mMediaConverterFragment = new MediaConverterFragment();
            mMediaConverterFragment.setBackgroundColor(GlitchStarUtils.getColorCompat(getApplicationContext(), R.color.converter_overlay_color));
            mMediaConverterFragment.setOnCompletionCallback(this);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Bundle extras = new Bundle();
            extras.putString("message", getString(R.string.preparing_media_message));
            extras.putStringArray("INVALID_CLIPS", invalidAssets.toArray(new String[invalidAssets.size()]));

            // Unboxes each Boolean into a primitive array, because a Bundle stores boolean[] but
            // not a list of Booleans.
            boolean invalidAudio[] = new boolean[audioAssets.size()];
            for(int i=0; i < audioAssets.size(); i++) {
                invalidAudio[i] = audioAssets.get(i);
            }
            extras.putBooleanArray("INVALID_AUDIO", invalidAudio);

            boolean invalidVideo[] = new boolean[videoAssets.size()];
            for(int i=0; i < videoAssets.size(); i++) {
                invalidVideo[i] = videoAssets.get(i);
            }
            extras.putBooleanArray("INVALID_VIDEO", invalidVideo);

            mMediaConverterFragment.setArguments(extras);
            // The caller's lists are emptied only after their contents were copied into the
            // arguments bundle.
            videoAssets.clear();
            audioAssets.clear();
            invalidAssets.clear();
            // Uses the converter layout's own id as the container, so the fragment is drawn over
            // the list.
            ft.replace(mMediaConverterLayout.getId(), mMediaConverterFragment);
            ft.commit();
            updateFullScreenPadding(mMediaConverterLayout);
            mMediaConverterLayout.setVisibility(View.VISIBLE);
        } else {
            startEditing();
        }
        if(mValidationProgressLayout != null) {
            mValidationProgressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * If a preview is open it is closed with true (onActivityResult passes false). Otherwise the
     * default flavour is set and the editor starts with request code 15, which brings its result
     * back to onActivityResult.
     */
    private void startEditing()
    {
        if(mMyVideosFragment.isPreviewOpen()) {
            mMyVideosFragment.closePreview(true);
        } else {
            AADazzleApplication.setmActiveFlavourInfo(GlitchStarUtils.getDefaultFlavour());
            Intent intent = new Intent(getApplicationContext(), AAEditActivity.class);
            intent.setAction("ACTION_MY_STUDIO_EDIT");
            startActivityForResult(intent, 15);
            overridePendingTransition(R.anim.fade_in_200, R.anim.fade_out_200);
        }
    }

    /**
     * Resets the library count, then shows the video-load message for code 2 and the movie-load
     * message for any other code, and hides the spinner.
     */
    @Override
    public void onInvalidMovie(int resultCode)
    {
        AADazzleApplication.setLibraryCount(0);
        switch(resultCode) {
            default:
                if(resultCode == 2) {
                    DialogUtils.showToast(getApplicationContext(), R.string.error_load_video);
                } else {
                    DialogUtils.showToast(getApplicationContext(), R.string.error_load_movie);
                }
                mValidationProgressLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Removes the converter and clears its reference, so onBackPressed no longer routes to stop().
     * The hide is posted so it runs after the current message.
     */
    @Override
    public void onCompletion(int resultCode)
    {
        if(mMediaConverterFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(mMediaConverterFragment).commit();
            mMediaConverterFragment = null;
        }
        mMediaConverterLayout.post(new Runnable() {
            @Override
            public void run()
            {
                mMediaConverterLayout.setVisibility(View.GONE);
            }
        });
        // 0 goes on to editing; -1 shows a conversion error; -2 shows the disk-full dialog; every
        // non-zero code resets the library count. runOnUiThread runs the toast or dialog at once
        // on the UI thread and posts it from any other thread.
        switch(resultCode) {
            case 0:
                Timeline movie = AADazzleApplication.getMovie();
                for(int index = 0; index < movie.segmentCount(); index++) {
                }

                startEditing();
                break;
            case -1:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        DialogUtils.showToast(getApplicationContext(), R.string.error_converter);
                    }
                });
                AADazzleApplication.setLibraryCount(0);
                break;
            case -2:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        DiskFullDialogs.showDiskFullError(getApplicationContext());
                    }
                });
                AADazzleApplication.setLibraryCount(0);
                break;
            default:
                AADazzleApplication.setLibraryCount(0);
                break;
        }
        String errorMessage = MediaConverterFragment.getConversionErrorString(resultCode);
        if(errorMessage != null) {
        }
    }
}
