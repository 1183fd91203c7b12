package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.FilterListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.camera.RecordMode;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkDismissListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.Keys;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.CustomFrameLayout;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.FilterAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.GifRecordButton;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.InstantActionRecyclerView;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.InstantActionSelectionView;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.RecordModeSwitch;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.WheelFilterView;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.LibraryFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.LivePreviewFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.ProgressbarFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.library.LibraryCallbacks;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.library.LibraryOptions;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.listeners.EditorCallback;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.TaskQueue;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ThumbnailLoader2;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DisplayUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.EffectCatalog;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.StateDrawables;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.Recorder;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.capture.CaptureController;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class AAVideoEditingActivity extends AppCompatActivity implements View.OnClickListener, StoreHelper.IUIStoreCallback, FilterListener, CoachMarkDismissListener, CustomFrameLayout.PaneListener, InstantActionSelectionView.SelectionModeCallback, ProgressbarFragment.DZProgressbarCallback, LibraryCallbacks, ThumbnailLoader2.OnThumbnailListener, TaskQueue.TaskQueueListener, EditorCallback {

    private static String TAG = "DZVideoEditingActivity";

    private View mTopRootLayout;

    private CustomFrameLayout mRootView;

    private Handler coachMarkHandler, coachMarkHandler1;

    private Runnable coachMarkRunnable, coachMarkRunnable1;

    private Animator circularReveal;

    private Toolbar mToolbar;

    private RelativeLayout mToolbarLandscape;

    private boolean isRecording, mIsRecordingPaused;

    private RelativeLayout mRecordLayout;

    private TextView mToolbarText;

    private ImageButton mFlipCam;

    private ImageButton mThemeFilterIcon;

    private ImageButton mFlashPortrait;

    private InstantActionRecyclerView mRecyclerView, mRecyclerViewLandscape;

    private InstantActionSelectionView mSelectionView, mSelectionViewLandscape;

    private FrameLayout mProgressLayout;

    private WheelFilterView mWheel;

    private LivePreviewFragment mThemeFilterGrid;

    private GifRecordButton mGifRecordButton;

    private FrameLayout mAnimLayout;

    private RecordModeSwitch mRecordModeSwitch;

    private CaptureController mLiveVideoCaptureFragment;

    private final Handler mRecordTimerHandler = new Handler();

    private Runnable mRecordTimerRunnable;

    private long mTimeInMilliSecond = 0;

    private SharedPreferences mSharedPreferences;

    private FilterAdapter mIAAdapter;

    private boolean mBlockTouch = false;

    private float mXvalue, mYvalue;

    private TaskQueue mDownloadHandler;

    private boolean mWaitingForRelease = false;

    private HashMap<Integer, Integer> mProgressList = new HashMap<>();

    /**
     * Library related
     */

    private boolean mIsLibraryInBackStack;

    private LibraryOptions mLibraryConfig;

    private boolean mHasLibraryOverlay;

    private LibraryFragment mLibraryFragment;

    private int currentPage = 1;

    private View mRecordBlinkView;

    private boolean mCoachMArkHandler = false;

    private String mInitialTime;

    private void setupAdapter() {
        ArrayList<HashMap<String, Object>> filterList = EffectCatalog.getFilterList();
        if (GlitchStarUtils.isTablet(getApplicationContext())) {
            // Tablets use the wheel instead of the recycler rows, so no adapter or selection views
            // are set up there.
            mWheel = (WheelFilterView) getLayoutInflater().inflate(R.layout.wheel_filter_view, null, false);
            mWheel.setFilterSelectionCallback(this);
            // Measuring with unspecified specs gives the wheel a size before it is attached.
            mWheel.measure(0, 0);
            mRecordLayout.setClickable(true);
        } else {
            // One adapter serves both orientations, so selection and download progress stay in
            // sync between them.
            mIAAdapter = new FilterAdapter(getApplicationContext(), filterList, false);
            mIAAdapter.setListener(this);
            LinearLayoutManager landscapeManager;
            LinearLayoutManager portraitManager;
            // Each RecyclerView needs its own LayoutManager, because a LayoutManager can be
            // attached to only one at a time.
            portraitManager = new LinearLayoutManager(getApplicationContext(),
                    LinearLayoutManager.HORIZONTAL, false);
            landscapeManager = new LinearLayoutManager(getApplicationContext(),
                    LinearLayoutManager.HORIZONTAL, false);

            mRecyclerView = (InstantActionRecyclerView) findViewById(R.id.video_filter_options);
            mRecyclerViewLandscape = (InstantActionRecyclerView) findViewById(R.id.video_filter_options_landscape);
            mRecyclerView.setIAAdapter(mIAAdapter);
            mRecyclerViewLandscape.setIAAdapter(mIAAdapter);

            mSelectionView = (InstantActionSelectionView) findViewById(R.id.ia_selection_view);
            mSelectionView.setSelectionModeCallback(this);

            mSelectionViewLandscape = (InstantActionSelectionView) findViewById(R.id.ia_selection_view_landscape);
            mSelectionViewLandscape.setSelectionModeCallback(this);

            mRecyclerView.setLayoutManager(portraitManager);
            mRecyclerViewLandscape.setLayoutManager(landscapeManager);
            // With the item animator off, frequent progress updates don't trigger change
            // animations.
            mRecyclerView.setItemAnimator(null);
            mRecyclerViewLandscape.setItemAnimator(null);
            mSelectionView.setRecyclerView(mRecyclerView);
            mSelectionView.addModeListener(mRecyclerView);
            mSelectionViewLandscape.setRecyclerView(mRecyclerViewLandscape);
            mSelectionViewLandscape.bindRecyclerView(mRecyclerViewLandscape);

        }
    }

    private void checkForFlashCam() {
        if (mLiveVideoCaptureFragment != null) {
            if (mLiveVideoCaptureFragment.isSceneModeSupported()) {
                mFlashPortrait.setVisibility(View.VISIBLE);
            } else {
                mFlashPortrait.setVisibility(View.GONE);
            }
            // Rebuilds the options menu so it matches the flash support just checked.
            supportInvalidateOptionsMenu();
        }
    }

    private void closeCameraOpenMainScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mAnimLayout.setVisibility(View.VISIBLE);
            mProgressLayout.setVisibility(View.VISIBLE);
            // While capture is running, stopCapture is called and the camera is neither paused nor
            // released here. mWaitingForRelease records that a close is pending.
            if (mLiveVideoCaptureFragment.isRecording()) {
                mWaitingForRelease = true;
                mLiveVideoCaptureFragment.stopRecordingChecked();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mLiveVideoCaptureFragment.pauseCamera();
                            mLiveVideoCaptureFragment.shutdown();
                            // From Oreo on, the activity finishes with a slide-down and skips the
                            // circular collapse.
                            if (DisplayUtils.isOreoOrLater()) {
                                finish();
                                overridePendingTransition(0, R.anim.slide_top_to_bottom);
                            }else{
                                circularRevealActivity(false);
                            }
                        }catch (Exception e){
                        }
                    }
                });
            }
        }else {
            // Below Lollipop, ViewAnimationUtils.createCircularReveal is unavailable, so the
            // activity finishes directly.
            mAnimLayout.setVisibility(View.VISIBLE);
            mProgressLayout.setVisibility(View.VISIBLE);
            finish();
        }
    }

    private void setupActionBar() {
        mToolbarLandscape = (RelativeLayout) findViewById(R.id.toolbar_land);
        TextView toolbarTextLand = (TextView) findViewById(R.id.toolbar_title_land);
        mThemeFilterIcon = (ImageButton) findViewById(R.id.theme_icon);
        mThemeFilterIcon.setImageDrawable(StateDrawables.createStateDrawable(this, R.drawable.filterfeedback_deactive,
                R.drawable.filterfeedback_deactive, R.drawable.filterfeedback_active));
        // mFlipCam must already be assigned before this method runs.
        mFlipCam.setImageDrawable(StateDrawables.
                createStateDrawable(this,R.drawable.icon_camerarear,R.drawable.icon_camerafront));

        mThemeFilterIcon.setOnClickListener(this);
        // The landscape title is rotated to read along the side toolbar.
        toolbarTextLand.setRotation(90);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(GlitchStarUtils.getDrawableCompat(this, R.drawable.back_icon_record,getResources()));
        if (mToolbar.getNavigationIcon() != null)
            mToolbar.getNavigationIcon().setAutoMirrored(true);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mToolbarText = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        mRecordBlinkView = mToolbar.findViewById(R.id.record_blink);
        mToolbarText.setTypeface(AADazzleApplication.getAppTypeface());
        toolbarTextLand.setTypeface(AADazzleApplication.getAppTypeface());
        mToolbarText.setVisibility(View.GONE);
        mToolbarText.setText(mInitialTime);
    }

    private void stopTimer() {
        if (mRecordTimerRunnable != null) {
            mRecordTimerHandler.removeCallbacks(mRecordTimerRunnable);
            mRecordTimerRunnable = null;
        }
    }

    private void startTimer() {
        // Reset before the first tick, so a stale value never shows when a new recording starts.
        mTimeInMilliSecond = 0;
        if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF) {
            mToolbarText.setVisibility(View.GONE);
            mRecordBlinkView.setVisibility(View.GONE);
        } else {
            mToolbarText.setVisibility(View.VISIBLE);
        }
        mRecordTimerRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    mTimeInMilliSecond = mLiveVideoCaptureFragment.getRecordingTime();
                    // Polled every 500 ms, so the label can lag by up to half a second. Worked
                    // example: 3725000 ms gives sec 3725, min 62, secO 5, hourO 1, minO 2, shown
                    // as 1, 2 and 5 in the duration format.
                    int sec = (int) (mTimeInMilliSecond / 1000);
                    int min = sec / 60;
                    int secO = sec % 60;
                    int hourO = min / 60;
                    int minO = min % 60;
                    int secOnly = secO % 60;
                    if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_VIDEO) {
                        mToolbarText.setText(String.format(Locale.getDefault(),
                                getString(R.string.recording_duration_format), hourO, minO, secOnly));
                    } else {
                        // GIF mode: stop once the button reports the maximum length is reached
                        if (mGifRecordButton.hasReachedMaxDuration(mTimeInMilliSecond)) {
                            mGifRecordButton.post(new Runnable() {
                                @Override
                                public void run() {
                                    stopRecording();
                                }
                            });
                            // Returning without reposting ends the polling, so the GIF stop runs
                            // only once. The stop is posted through the button rather than called
                            // from inside this tick.
                            return;
                        }
                    }
                    // Only reposted on a normal pass. An exception thrown in this tick also stops
                    // the polling.
                    mRecordTimerHandler.postDelayed(this, 500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // A zero delay makes the first tick run on the next loop pass, not half a second later.
        mRecordTimerHandler.postDelayed(mRecordTimerRunnable, 0);
    }

    private void startRecordingVideo() {
        mIsRecordingPaused = false;
        File mediaFile = GlitchStarUtils.createTempFile();
        // The flag is true only in video mode. GIF mode passes false.
        mLiveVideoCaptureFragment.startRecording(mediaFile.getPath(),
                mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_VIDEO);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void circularRevealActivity(final boolean direction) {
        int x = (int) mXvalue;
        int y = (int) mYvalue;
        // The end radius is 1.3 times the larger side so the circle covers the corners from any
        // touch point. For a 1080x1920 root it is 2496.
        float endRadius = Math.max(mRootView.getWidth(), mRootView.getHeight()) * 1.3F;

        // direction true grows the circle from the touch point, opening the screen. false shrinks
        // it, closing the screen.
        if (direction) {
            mLiveVideoCaptureFragment.hideSurface();
            circularReveal = ViewAnimationUtils.
                    createCircularReveal(mRootView, x, y, 0, endRadius);
        } else {
            // On close, the camera is paused before the animation, and release is tied to the
            // animation start.
            mLiveVideoCaptureFragment.pauseCamera();
            mLiveVideoCaptureFragment.hideSurface();
            circularReveal = ViewAnimationUtils.
                    createCircularReveal(mRootView, x, y, endRadius, 0);
        }
        circularReveal.setInterpolator(new AccelerateDecelerateInterpolator());
        circularReveal.setDuration(200);
        mRootView.setVisibility(View.VISIBLE);

        circularReveal.start();

        circularReveal.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (!direction) {
                    mLiveVideoCaptureFragment.shutdown();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the field on end or cancel lets a later call build a new animator
                // without old listeners firing.
                if (circularReveal != null) {
                    circularReveal.removeAllListeners();
                    circularReveal = null;
                }
                if (direction) {
                    mLiveVideoCaptureFragment.showPreview();
                } else {
                    mRootView.setVisibility(View.INVISIBLE);
                    // finish uses no transition, so the collapsing circle is the only exit
                    // animation.
                    finish();
                    overridePendingTransition(0, 0);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled collapse does not finish the activity.
                if (circularReveal != null) {
                    circularReveal.removeAllListeners();
                    circularReveal = null;
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    @Override
    public void onPaneOpened(boolean opened) {
        // While the pane is open, mBlockTouch is true.
        mBlockTouch = opened;
    }

    @Override
    public void onPageChanged(int curPage) {
        // mCurrentPage drops repeated reports of the same page. currentPage still holds the
        // previous page, so the checks below can tell which page was left.
        if (mCurrentPage != curPage) {
            if (curPage == 1) {
                clearCoachMark();
                // The hint chain resumes only when returning from page 2 to page 1 outside library
                // mode and GIF mode. It also needs CoachMarkThemeAnimation, which
                // clearCoachMarkHandler sets.
                if (!mLibraryConfig.isLibraryMode() && mRecordModeSwitch.getCurrentRecordMode() != RecordMode.RECORD_MODE_GIF && currentPage == 2 && mSharedPreferences.getBoolean("CoachMarkThemeAnimation", false)) {
                    // The music hint shows until its stored count reaches 1. After that the
                    // start-recording hint shows.
                    if (mSharedPreferences.getInt(Keys.musicButtonIdentifier, 0) < 1) {
                        CoachMarkManager.getInstance().show(Keys.musicButtonIdentifier, this);
                    }else{
                        CoachMarkManager.getInstance().show(Keys.startRecordingIdentifier,this);
                    }
                }
                currentPage = 1;
            } else  if (curPage == 0){
                clearCoachMark();
                clearCoachMarkHandler();
                currentPage = 0;
            }else {
                if (mSharedPreferences.getBoolean("CoachMarkThemeAnimation", false)) {
                }
                mSource = "Scroll";
                clearCoachMark();
                clearCoachMarkHandler();
                // Leaving page 1 dismisses the filter flavour hint.
                if (!mLibraryConfig.isLibraryMode() && currentPage == 1)
                    CoachMarkManager.getInstance().dismissMark(Keys.filterFlavourIndicatorIdentifier);

                currentPage = 2;
            }
            mCurrentPage = curPage;
        }
    }

    private void clearCoachMarkHandler() {
        // When mCoachMArkHandler is true, pending hint runnables are kept.
        if (!mCoachMArkHandler) {
            Log.d(TAG, "clearCoachMarkHandler: ");
            if (coachMarkHandler != null && coachMarkRunnable != null) {
                coachMarkHandler.removeCallbacks(coachMarkRunnable);
                coachMarkHandler = null;
                coachMarkRunnable = null;
            }
            if (coachMarkHandler1 != null && coachMarkRunnable1 != null) {
                coachMarkHandler1.removeCallbacks(coachMarkRunnable1);
                coachMarkHandler1 = null;
                coachMarkRunnable1 = null;
                // Cancelling the second pending hint marks the theme animation as done. This
                // unlocks the hint chain in onPageChanged.
                mSharedPreferences.edit().putBoolean("CoachMarkThemeAnimation", true).apply();
            }
        }
    }

    int mCurrentPage = 1;
    String mSource = "Scroll";

    @Override
    public boolean isDownloading(int id) {
        return mDownloadHandler.isQueued(id);
    }

    @Override
    public boolean isActiveDownload(int id) {
        // True only for the id at the head of the queue, the one being fetched now. isDownloading
        // covers any queued id.
        return mDownloadHandler.isFirstQueued(id);
    }

    @Override
    public void onStartDownload(Recorder data, int position) {
        mDownloadHandler.enqueue(data, position);
    }

    @Override
    public void cancelDownload(int id) {
        mDownloadHandler.stop(id);
    }

    //Queue listener

    @Override
    public void onStarted(final int identifier) {
        mThemeFilterGrid.updateItem(identifier);
        try {
            // The adapter reset is posted to the view's queue so it runs on the UI thread. The
            // grid update above runs on the calling thread.
            mTopRootLayout.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // mIAAdapter is set only in setupAdapter's phone branch, so every adapter
                        // call sits in a try block.
                        mIAAdapter.updateDownloadProgress(0, identifier);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onUpdated(int recorderKey) {
        // Progress comes from mProgressList, keyed by recorder id.
        mThemeFilterGrid.updateItem(recorderKey, mProgressList.get(recorderKey));
        try {
            mIAAdapter.updateDownloadProgress(mProgressList.get(recorderKey), recorderKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCompleted(int recorderKey) {
        mThemeFilterGrid.updateItem(recorderKey);
        try {
            mIAAdapter.updateDownloadProgress(mProgressList.get(recorderKey), recorderKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailed(int converter, int id) {
        // A converter code of -4 skips the failure toast. Progress is still reset to 0 and the
        // grid item refreshed.
        if (converter != -4) {
            Toast.makeText(getApplicationContext(), getString(R.string.download_failure), Toast.LENGTH_SHORT).show();
        }
        try {
            mIAAdapter.updateDownloadProgress(0, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mThemeFilterGrid.updateItem(id);
    }

    @Override
    public void coachMarkDidDisappeared(Context context, final String story, String action) {
        // Waits 500 ms before showing the next hint. The checks run when the delay ends, so a page
        // change or recording start in that time stops the chain.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if ((currentPage != 1) || (story == null) || isRecording) {
                        return;
                    }
                    if(mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF){
                        return;
                    }
                    // Order of hints: filter flavour, then music button, then start recording.
                    if (story.equals(Keys.filterFlavourIndicatorIdentifier)) {
                        CoachMarkManager.getInstance().show(Keys.musicButtonIdentifier, AAVideoEditingActivity.this);
                    } else {
                        if (story.equals(Keys.musicButtonIdentifier)) {
                            if (!isRecording) {
                                CoachMarkManager.getInstance().show(Keys.startRecordingIdentifier, AAVideoEditingActivity.this);
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }, 500);
    }

    @Override
    public void onLibraryFragmentClosed() {
        mHasLibraryOverlay = false;
        // The library stays in the back stack after the overlay closes, so it is hidden rather
        // than removed.
        mIsLibraryInBackStack = true;
        mLibraryFragment.hideFragment();
        updateOrientation();
    }

    @Override
    public void onFragmentClosed() {
        mLibraryFragment.onFragmentClosed();
    }
}
