package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.animation.Animator;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.PurchaseUpdateListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.FilterListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.callbacks.ScreenEventCallback;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkDismissListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.CustomFrameLayout;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.FilterAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.GifRecordButton;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.InstantActionRecyclerView;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.InstantActionSelectionView;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.RecordModeSwitch;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.SeekArc;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.WheelFilterView;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.wheel_view.WheelView;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.DZPermissionDenyFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.LibraryFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.LivePreviewFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.ProgressbarFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.library.LibraryCallbacks;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.library.LibraryOptions;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ThumbnailLoader2;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.TaskQueue;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.notificationcentre.NotificationCenter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.camera.RecordMode;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.store.popup.StorePopUpFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DialogUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.MemoryMonitor;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.camera.CameraView;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.capture.CaptureController;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.RecordingPreset;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

/**
 * Camera screen with recording and settings options.
 */
public class AAVideoEditingActivity extends AppCompatActivity implements View.OnClickListener, StoreHelper.IUIStoreCallback, FilterListener,
        CoachMarkDismissListener, CustomFrameLayout.PaneListener, InstantActionSelectionView.SelectionModeCallback, ProgressbarFragment.DZProgressbarCallback, LibraryCallbacks, ThumbnailLoader2.OnThumbnailListener, TaskQueue.TaskQueueListener, ScreenEventCallback {

    private static final boolean VERBOSE = false;
    private static String TAG = "DZVideoEditingActivity";

    private static final int ANIMATION_DURATION = 150;
    private static final int FADE_DURATION = 200;
    private static final String PROGRESSIVE_INDICATION = "p";

    private final Handler mRecordTimerHandler = new Handler();
    private Runnable mRecordTimerRunnable;
    private int mRecordedVideoLength;
    private TextView mResolution;
    private boolean mInstantActionOpen;
    private ImageButton mGridIcon;
    private ImageButton mFlashPortrait;
    private ImageButton mThemeFilterIcon;
    private ImageButton mFlipCam;
    private ImageButton mMusicButton;
    private ArrayList<RecordingPreset> mSupportedPresets;
    private RelativeLayout mToolbarLandscape;
    /**
     * Starts at Integer.MAX_VALUE so the first updateOrientation call differs from any real angle
     * (0, 90, 180 or 270) and always lays out the screen once.
     */
    private int mCurrentOrientation = Integer.MAX_VALUE;
    private ImageButton mPauseResumeRecording;
    private GifRecordButton mGifRecordButton;
    private ImageButton mRecordButton;
    private View mRecordBlinkView;
    private View mRecordTimeLayout;
    private View mStoreHolder;
    private RelativeLayout mRecordLayout;
    private TextView mToolbarText;
    private Toolbar mToolbar;
    private View mSwapFadeLayout;
    private SeekArc mExposureArc;
    private ImageButton mFocusOutline;
    private ImageButton mFocusInnerOutline;
    private ImageButton mFocusOutlineGreen;
    private DrawerLayout parent;
    private View mDrawerIcon;
    private View mDrawerIconLandscape;
    private View nobHidden;
    private View nobActive;
    private View mMusicHistoryMark;
    private View mNobHiddenLandscape;
    private View mNobActiveLandscape;
    private View mThemeHistoryMark;
    private String mLastVideoPath;
    private StorePopUpFragment mStorePopUpFragment;
    private String mParentContext;
    private LibraryFragment mLibraryFragment;
    private FrameLayout mProgressLayout;
    private Animator circularReveal;
    String mCameraMode;
    Button mPurchaseCTA;

    private long mTimeInMilliSecond = 0L;
    int mCurrentFilterId = 0;
    int mCurrentAudioFilter = 0;
    private int mCurrentVolume = 100;
    private int mCurrentMusicResourceId = -1;
    private String mCurrentMusicPath = null;
    private int mCurrentMusicVolumeValue = -1;
    private int mCurrentMusicStartPosition = -1;
    private MemoryMonitor mMemoryAnalyser;
    private boolean mIsRecordingPaused;
    private boolean mUsingExposure = false;
    private Timer mFocusTimer = null;
    private boolean mBlockTouch = false;
    /* Constants */
    private static final int DURATION_TIMER_DELAY = 500;
    private int mPresetIndex = 0;
    private int mMusicApplied;
    private String mInitialTime;

    private FrameLayout mAnimLayout;
    private boolean mWaitingForRelease = false;
    private boolean mFirstOnResume = true;
    private boolean mOnBackPressed = false;
    private boolean mPermissionDenied = false;
    private HashMap<Integer, Integer> mProgressList = new HashMap<Integer, Integer>();
    private InstantActionRecyclerView mRecyclerView;
    private InstantActionRecyclerView mRecyclerViewLandscape;
    private InstantActionSelectionView mSelectionView;
    private InstantActionSelectionView mSelectionViewLandscape;
    private float mXvalue;
    private float mYvalue;
    private LinearLayout mFilterRootLayout;
    private FrameLayout mFilterPortraitParent;
    private FrameLayout mFilterLandscapeParent;
    private WheelFilterView mWheel;
    private boolean mRecentIA = false;
    private SharedPreferences mSharedPreferences;
    private LivePreviewFragment mThemeFilterGrid;
    private int currentPage = 1;
    private boolean mCoachMArkHandler = false;
    private LibraryOptions mLibraryConfig;
    private CaptureController mLiveVideoCaptureFragment;
    private boolean mIsGIFMode = false;
    private Snackbar mCameraErrorSnackbar = null;
    private RecordModeSwitch mRecordModeSwitch;
    float mPurchaseY;
    boolean mSelectingFlavour;
    private CallbackManager callbackManager;
    float mMaxScaleProperty;
    float mMaxScaleYProperty;
    private MediaPlayer mThemeAudioPlayer;
    private ImageView mFilterFlavourIndicator;
    private FilterAdapter mIAAdapter;
    private CustomFrameLayout mRootView;
    private View mFilterFlavourIndicatorClick;
    boolean mUpdateInstantAdapter;
    private boolean mIsLibraryInBackStack;
    private boolean mIsActivityVisible;

    private CameraView.CameraEventListener mCameraViewCallback;
    private FrameLayout mFocusLayout;
    float initialY;
    private View mTopRootLayout;

    public static AAVideoEditingActivity INSTANCE = null;

    /* Properties */
    private boolean isRecording;
    private Handler coachMarkHandler;
    private Runnable coachMarkRunnable;
    private Handler coachMarkHandler1;
    private Runnable coachMarkRunnable1;
    private FrameLayout coachMarkOverlaylayout;
    private static final int MINIMUM_SAVE_DURATION = 1000;
    private static final String PERMISSION = "Permission";
    private boolean mHasLibraryOverlay;
    private boolean mLibraryFragmentReceivedPermission = true;
    int mCountVideoFilter;
    int mCountAudioFilterCount;
    int mFilterApplied = 0;
    int mThemeApplied = 0;
    int mCurrentPage = 1;
    String mSource = "Scroll";
    private TaskQueue mDownloadHandler;
    private PurchaseUpdateListener mRecevier;
    private DZPermissionDenyFragment mPermissionDenyFragment;
    private FrameLayout mPermissionDenyView;

    // Hides the portrait filter bar once its fade-out animation ends
    private Runnable mParentPortraitGone = new Runnable() {
        @Override
        public void run() {
            // Runs after the fade finishes. Any exception raised at that point is discarded.
            try {
                AAVideoEditingActivity.this.mFilterPortraitParent.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
            }
        }
    };

    // Hides the landscape filter bar once its fade-out animation ends
    private Runnable mParentLandscapeGone = new Runnable() {
        @Override
        public void run() {
            try {
                AAVideoEditingActivity.this.mFilterRootLayout.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }
    };

    public static AAVideoEditingActivity getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new AAVideoEditingActivity();
        }
        return INSTANCE;
    }

    public void onCompletionOfVideoSaving() {
        mMemoryAnalyser.stopMonitoring();
        // The "saving complete" observer is removed here only when the activity is not visible.
        if (!mIsActivityVisible)
            NotificationCenter.getInstance().removeObserverForKey("saving complete", this);
        if (mParentContext.equals("library_screen")) {
            AADazzleApplication.setLibraryStatus(true);
            DialogUtils.dismissProgress();
            // The check is strictly greater than MINIMUM_SAVE_DURATION. A clip of exactly 1000 ms
            // counts as too short, and its file is deleted.
            if (mTimeInMilliSecond > MINIMUM_SAVE_DURATION) {
                finish();
                // Passing 0, 0 finishes back to the library with no transition animation.
                overridePendingTransition(0, 0);
            } else {
                // Delete the temp videoFile
                new File(mLastVideoPath).delete();
                DialogUtils.showToast(getApplicationContext(), R.string.error_video_short);
            }
        } else {
            DialogUtils.dismissProgress();
            if (mTimeInMilliSecond > MINIMUM_SAVE_DURATION) {
                if (!mOnBackPressed)
                    startPreviewActivity();
            } else {
                new File(mLastVideoPath).delete();

                DialogUtils.showToast(getApplicationContext(), R.string.error_video_short);
                DialogUtils.dismissProgress();
            }
        }
        // A back press made while saving was in progress is replayed here, after the save has
        // finished.
        if (mOnBackPressed) {
            mOnBackPressed = false;
            handleBackPressed();
        }
        // The record button is enabled again on every path, whether the clip was kept or deleted.
        mRecordButton.setEnabled(true);
    }

    private void startPreviewActivity() {
        launchPlayer();
    }

    /**
     * Back is handled in this order: close the right pane, then collapse the left pane, then
     * restore a library kept in the back stack. Only when none of these applies is the camera
     * closed and the main screen opened.
     */
    private void handleBackPressed() {
        try {
            boolean handled = false;
            if (mRootView.getRightPaneOpened()) {
                handled = true;
                mRootView.hideRightPane();
            } else if (mRootView.getLeftPaneOpened()) {
                mRootView.collapseLeftPane();
                handled = true;
            }
            if (!handled && mIsLibraryInBackStack) {
                mIsLibraryInBackStack = false;
                mHasLibraryOverlay = true;
                mLibraryFragment.unHideFragment();
                // Forces the portrait layout (angle 0) when the library overlay is brought back.
                updateOrientation(0);
                handled = true;
            }
            if (!handled) {
                if (!mRootView.getRightPaneOpened()) {
                    mProgressLayout.setVisibility(View.VISIBLE);
                }
                if (mLibraryConfig.isShowLibrary()) {
                    mLibraryFragment.hideFragmentAlpha();
                }
                closeCameraOpenMainScreen();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * When the intent has no extras, these fields keep their default values.
     */
    private void validateIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mParentContext = bundle.getString("parent_context");
            mXvalue = bundle.getFloat("xvalue");
            mYvalue = bundle.getFloat("yvalue");
        }
    }

    /**
     * Rotation is ignored while recording, while the library overlay is shown, or when the event
     * payload is not an Integer.
     */
    public void changeViewConfigToLandscape(Object object) {
        if (!isRecording
                && !mHasLibraryOverlay
                && object instanceof Integer) {
            updateOrientation();
        }
    }

    private void updateOrientation() {
        updateOrientation(AADazzleApplication.getDeviceAngleIndegree());
    }

    /**
     * Does nothing when the angle equals the stored orientation. Only 90 and 270 count as
     * landscape.
     */
    private void updateOrientation(int angle) {
        if (mCurrentOrientation != angle) {
            mCurrentOrientation = angle;
            boolean isLandscape = (mCurrentOrientation == 90 || mCurrentOrientation == 270);
            // 180 is stored as 0 after isLandscape has been worked out, so upside-down portrait
            // uses the portrait layout. For example, a call with 180 stores 0, so a following call
            // with 0 is skipped, while a later call with 180 runs the layout again.
            if (mCurrentOrientation == 180) {
                mCurrentOrientation = 0;
            }

            // The filter bars and toolbar are re-laid out only in video record mode. The record
            // controls are re-oriented in every mode.
            if ((mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_VIDEO)) {
                // Tablets show the filter wheel, while phones show the instant-action bar.
                if (GlitchStarUtils.isTablet(this)) {
                    updateWheel();
                } else {
                    updateIABar();
                }
                setResolutionGridOptionLayout();
                setupToolbar(isLandscape);
            }
            setRecordLayoutOrientation(isLandscape);

        }
    }

    /**
     * Only the recycler view for the current orientation keeps the adapter as its listener. The
     * other one gets null, so touches reach only the visible bar.
     */
    private void updateIABar() {
        int angle = mCurrentOrientation;
        boolean isLandscape = (mCurrentOrientation == 90 || mCurrentOrientation == 270);
        if (isLandscape) {
            mSelectionViewLandscape.setAngle(angle);
            mSelectionViewLandscape.refreshLayout();
            mRecyclerViewLandscape.setInstantActionListener(mIAAdapter);
            if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_VIDEO)
                mFilterRootLayout.setVisibility(View.VISIBLE);
            // Both bars cross-fade over 150 ms, the same value as ANIMATION_DURATION.
            mFilterLandscapeParent.animate().alpha(1f).setDuration(150).start();
            mRecyclerView.setInstantActionListener(null);
            // The portrait bar is set INVISIBLE only after its fade ends, so it keeps its space in
            // the layout. The landscape root is set GONE instead.
            mFilterPortraitParent.animate().alpha(0f).setDuration(150).withEndAction(mParentPortraitGone).start();
            mRootView.setInterceptIAView(mRecyclerViewLandscape);

            // In landscape the top root layout stops taking clicks. It takes them again in
            // portrait.
            mTopRootLayout.setClickable(false);
        } else {
            mSelectionView.refreshLayout();
            if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_VIDEO)
                mToolbar.setVisibility(View.VISIBLE);
            mRecyclerView.setInstantActionListener(mIAAdapter);
            if (mInstantActionOpen && mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_VIDEO)
                mFilterPortraitParent.setVisibility(View.VISIBLE);
            mFilterPortraitParent.animate().alpha(1f).setDuration(150).start();
            mRecyclerViewLandscape.setInstantActionListener(null);
            mFilterLandscapeParent.animate().alpha(0f).setDuration(150).withEndAction(mParentLandscapeGone).start();
            mRootView.setInterceptIAView(mRecyclerView);
            findViewById(R.id.border2).setVisibility(View.VISIBLE);
            mTopRootLayout.setClickable(true);
        }
        // The adapter gets the raw angle, which may be 90 or 270 rather than 0.
        mIAAdapter.setRotation(angle);

    }

    private void updateWheel() {
        // The wheel is moved between the portrait and landscape holders. It has to be removed from
        // its current parent first, because Android does not allow a view to be added while it
        // still has a parent.
        WheelView wheel = mWheel.getWheelView();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        ViewGroup parent = (ViewGroup) wheel.getParent();
        if (mCurrentOrientation == 90 || mCurrentOrientation == 270) {
            if (mCurrentOrientation == 270) {
                // At 270 the wheel is mirrored vertically, and then both landscape angles get the
                // same 90 degree view rotation.
                wheel.setScaleY(-1.0f);
                wheel.setRotationAngle(270);
            } else {
                wheel.setScaleY(1.0f);
                wheel.setRotationAngle(90);
            }
            wheel.setRotation(90f);
            if (parent != null) {
                parent.removeView(wheel);
                // The holder the wheel leaves is hidden so that an empty container is not left on
                // screen.
                parent.setVisibility(View.GONE);
            }
            mFilterLandscapeParent.setAlpha(1f);
            mFilterRootLayout.setVisibility(View.VISIBLE);
            wheel.setLayoutParams(params);
            mFilterLandscapeParent.addView(wheel, params);
        } else {
            wheel.setScaleY(1.0f);
            wheel.setRotationAngle(0);
            wheel.setRotation(0f);
            if (parent != null) {
                parent.removeView(wheel);
                parent.setVisibility(View.GONE);
            }
            mFilterPortraitParent.setAlpha(1f);
            mFilterPortraitParent.setVisibility(View.VISIBLE);
            mFilterPortraitParent.addView(wheel, params);
        }
    }

}
