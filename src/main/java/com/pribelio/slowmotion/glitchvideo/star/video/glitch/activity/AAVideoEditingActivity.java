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
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.camera.CameraBase;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.capture.CaptureController;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.RecordingPreset;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Toast;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.obnevex.multimedia.timeline.Clip;
import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreProduct;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.camera.CameraScreenType;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkPreferences;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.Keys;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.SwipeTouchListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.MediaItem;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.TaskQueue.TaskQueueListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ThumbnailLoader2.OnThumbnailListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.EffectsPlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.AppPreferences;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.AssetExtractor;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DiskFullDialogs;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DisplayUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.EffectCatalog;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.MediaSource;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.PermissionUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.StateDrawables;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.exceptions.AssetException;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.features.PlaybackSizes;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.CameraHost.CameraEventListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.Recorder;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.CameraPosition;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

/**
 * Camera screen with recording and settings options.
 */
public class AAVideoEditingActivity extends AppCompatActivity implements View.OnClickListener, StoreHelper.IUIStoreCallback, FilterListener,
        CoachMarkDismissListener, CustomFrameLayout.PaneListener, InstantActionSelectionView.SelectionModeCallback, ProgressbarFragment.DZProgressbarCallback, LibraryCallbacks, ThumbnailLoader2.OnThumbnailListener, TaskQueue.TaskQueueListener,
        com.pribelio.slowmotion.glitchvideo.star.video.glitch.listeners.FilterListener {

    private static final boolean VERBOSE = false;
    /**
     * Log tag used by the record-state and coach-mark debug messages.
     */
    private static String TAG = "DZVideoEditingActivity";

    private static final int ANIMATION_DURATION = 150;
    private static final int FADE_DURATION = 200;
    private static final String PROGRESSIVE_INDICATION = "p";

    /**
     * Created when the activity is constructed, so it posts to the main thread; the recording
     * timer reschedules itself on it every 500 ms until stopTimer removes the callback.
     */
    private final Handler mRecordTimerHandler = new Handler();
    /**
     * Non-null only while the timer is running; stopTimer removes it from the handler and clears
     * it, so a second stopTimer call does nothing.
     */
    private Runnable mRecordTimerRunnable;
    /**
     * Recording length in whole seconds, set by sendAnalyticInfo when a recording stops and passed
     * to the intermediate player as RECORDED_VIDEO_LENGTH.
     */
    private int mRecordedVideoLength;
    private TextView mResolution;
    /**
     * Whether the portrait instant-action bar counts as open. The popup and hide animations and
     * hideInstantEffectBar keep it current, and orientation or record-mode changes read it to
     * decide whether the portrait filter parent is shown again or left invisible.
     */
    private boolean mInstantActionOpen;
    private ImageButton mGridIcon;
    private ImageButton mFlashPortrait;
    private ImageButton mThemeFilterIcon;
    private ImageButton mFlipCam;
    private ImageButton mMusicButton;
    /**
     * Filled from the controller's preview sizes in onCameraOpened; togglePreset cycles through it
     * with mPresetIndex.
     */
    private ArrayList<RecordingPreset> mSupportedPresets;
    private RelativeLayout mToolbarLandscape;
    /**
     * Last angle applied by updateOrientation, in degrees, with 180 folded to 0. Integer.MAX_VALUE
     * matches no real angle, so setting it forces the next updateOrientation call to rebuild the
     * layout; the record-mode listener does exactly that.
     */
    private int mCurrentOrientation = Integer.MAX_VALUE;
    private ImageButton mPauseResumeRecording;
    private GifRecordButton mGifRecordButton;
    private ImageButton mRecordButton;
    private View mRecordBlinkView;
    private View mRecordTimeLayout;
    /**
     * Container that receives the store pop-up fragment when the purchase call-to-action is
     * tapped.
     */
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
    /**
     * Output path of the last recording, read from the controller at stop time;
     * onCompletionOfVideoSaving deletes this file for clips that are too short, and launchPlayer
     * opens it.
     */
    private String mLastVideoPath;
    private StorePopUpFragment mStorePopUpFragment;
    /**
     * Caller context from the launching intent; onCompletionOfVideoSaving compares it with
     * "library_screen" to decide between finishing back to the caller and opening the preview.
     */
    private String mParentContext;
    private LibraryFragment mLibraryFragment;
    private FrameLayout mProgressLayout;
    /**
     * The running circular-reveal animator. Its listeners are removed and the field cleared when
     * it ends or is cancelled, in onPause and in onDestroy, so a finished or abandoned reveal
     * cannot call back into a torn-down screen.
     */
    private Animator circularReveal;
    String mCameraMode;
    Button mPurchaseCTA;

    /**
     * Elapsed recording time in milliseconds: reset to 0 by startTimer, refreshed from the
     * controller on each timer tick, and compared with MINIMUM_SAVE_DURATION once saving
     * completes.
     */
    private long mTimeInMilliSecond = 0L;
    /**
     * Instant-action ids for analytics; onRemoveFilter resets both to 0 and setDataForAnalytics
     * counts each one that is non-zero at the start of a recording.
     */
    int mCurrentFilterId = 0;
    int mCurrentAudioFilter = 0;
    /**
     * Music volume from 0 to 100; sent to the music screen and overwritten by the SEEK_VALUE it
     * returns.
     */
    private int mCurrentVolume = 100;
    /**
     * -1 means no music is chosen; onDestroy resets these values to -1.
     * -1 and null mean no music is selected. GIF mode always resets to these values.
     */
    private int mCurrentMusicResourceId = -1;
    /**
     * User-chosen music as a file path; set only when the music screen returns a non-resource
     * path, and checked by setDataForAnalytics to count applied music.
     */
    private String mCurrentMusicPath = null;
    /**
     * Volume and start offset of the user music, copied into the active flavour by
     * updateActiveFlavourAudio; -1 when no music is chosen.
     */
    private int mCurrentMusicVolumeValue = -1;
    private int mCurrentMusicStartPosition = -1;
    /**
     * Watches free space while recording; startMonitoring reports whether recording may begin and
     * its listener stops the recording when space runs out.
     */
    private MemoryMonitor mMemoryAnalyser;
    private boolean mIsRecordingPaused;
    private boolean mUsingExposure = false;
    /**
     * Timer that hides the focus ring and exposure arc after 2000 ms. Its tasks run on the timer's
     * own thread, which is why every view change inside them goes through runOnUiThread; a new tap
     * or an exposure drag cancels it.
     */
    private Timer mFocusTimer = null;
    /**
     * Set while a side pane is open or after a pinch; the next finger release on the preview only
     * clears it, so closing a pane or ending a zoom does not also trigger tap-to-focus.
     */
    private boolean mBlockTouch = false;
    /* Constants */
    private static final int DURATION_TIMER_DELAY = 500;
    /**
     * Index of the current preset in mSupportedPresets; togglePreset advances it modulo the list
     * size.
     */
    private int mPresetIndex = 0;
    private int mMusicApplied;
    /**
     * Text shown in the toolbar timer before the first tick, loaded from resources in onCreate.
     */
    private String mInitialTime;

    private FrameLayout mAnimLayout;
    /**
     * Set when the screen is closed while the controller is still recording; onCameraClosed then
     * tears down the preview and finishes, clearing the flag.
     */
    private boolean mWaitingForRelease = false;
    /**
     * Distinguishes the first onResume from later ones; only later resumes reset the left and
     * right panes.
     */
    private boolean mFirstOnResume = true;
    /**
     * Set when back is pressed during a recording; onCompletionOfVideoSaving then skips the
     * preview and continues the back handling instead.
     */
    private boolean mOnBackPressed = false;
    /**
     * Set once the denial layout has been shown, so onResume stops requesting permissions again on
     * every resume.
     */
    private boolean mPermissionDenied = false;
    /**
     * Download progress keyed by item id; the same map is handed to the TaskQueue, which fills it,
     * and the queue callbacks read values from it when refreshing the grid and the adapter.
     */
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
    /**
     * Whether an instant action was the most recent choice; updatePurchaseDialog offers an unowned
     * filter instead of the theme only while this is true.
     */
    private boolean mRecentIA = false;
    private SharedPreferences mSharedPreferences;
    private LivePreviewFragment mThemeFilterGrid;
    /**
     * Pane page last seen by onPageChanged, 0, 1 or 2; coach marks only chain while it is 1.
     */
    private int currentPage = 1;
    /**
     * Set once the right-pane peek runnable has run; clearCoachMarkHandler then leaves the pending
     * hide-and-start runnable alone so the peek always closes again.
     */
    private boolean mRightPanePeekStarted = false;
    private LibraryOptions mLibraryConfig;
    private CaptureController mLiveVideoCaptureFragment;
    /**
     * From the "gif_mode" intent extra; when set, switching to GIF keeps the current theme and
     * stopping a recording leaves the theme icon hidden.
     */
    private boolean mIsGIFMode = false;
    /**
     * The indefinite camera error message, kept so onPause can dismiss it.
     */
    private Snackbar mCameraErrorSnackbar = null;
    private RecordModeSwitch mRecordModeSwitch;
    /**
     * Vertical position for the purchase call-to-action, computed once in onCreate from the screen
     * height and the bar dimensions beneath it.
     */
    float mPurchaseY;
    /**
     * Set by changeTheme and consumed by the next updateOnModeChanged, which skips its mode
     * handling for changes caused by a theme selection.
     */
    boolean mSelectingFlavour;
    /**
     * Facebook callback manager; onActivityResult forwards every result to it so share dialog
     * outcomes reach the callback registered in onCreate.
     */
    private CallbackManager callbackManager;
    /**
     * Horizontal stretch for the drawer toggle icon when the bar is open: screen width divided by
     * the drawer width dimension; the icon uses 1 plus this value.
     */
    float mMaxScaleProperty;
    float mMaxScaleYProperty;
    /**
     * Loops the selected theme's audio as a preview while not recording; released before
     * recording, on pause and when a plain filter is chosen.
     */
    private MediaPlayer mThemeAudioPlayer;
    private ImageView mFilterFlavourIndicator;
    private FilterAdapter mIAAdapter;
    private CustomFrameLayout mRootView;
    private View mFilterFlavourIndicatorClick;
    /**
     * Set when onResume reapplies the default flavour to the adapter; cleared again when the
     * selection view reports mode 0.
     */
    boolean mUpdateInstantAdapter;
    /**
     * True while the library fragment is hidden but kept; the next back press restores it instead
     * of closing the screen.
     */
    private boolean mIsLibraryInBackStack;
    /**
     * True between onResume and onPause; onCompletionOfVideoSaving unregisters itself when it runs
     * while the screen is hidden.
     */
    private boolean mIsActivityVisible;

    /**
     * Camera event listener built in onAttachFragment and set on the controller again in
     * onPostResume.
     */
    private CameraEventListener mCameraViewCallback;
    private FrameLayout mFocusLayout;
    float initialY;
    private View mTopRootLayout;

    /**
     * Static reference to the activity, assigned in onCreate and returned by getINSTANCE.
     */
    public static AAVideoEditingActivity INSTANCE = null;

    /* Properties */
    private boolean isRecording;
    /**
     * The two handler and runnable pairs drive the first-launch coach-mark sequence (peek, then
     * hide and start); clearCoachMarkHandler cancels them before they run.
     */
    private Handler coachMarkHandler;
    private Runnable coachMarkRunnable;
    private Handler coachMarkHandler1;
    private Runnable coachMarkRunnable1;
    /**
     * Full-screen clickable overlay added on launches that show coach marks; it absorbs touches
     * until removeCoachMarkOverlay detaches it.
     */
    private FrameLayout coachMarkOverlaylayout;
    /**
     * Recordings must last longer than 1000 ms to be kept; anything shorter is deleted with an
     * error toast.
     */
    private static final int MINIMUM_SAVE_DURATION = 1000;
    private static final String PERMISSION = "Permission";
    /**
     * True while the library overlay is in front; orientation is then pinned to 0 and orientation
     * notifications are ignored.
     */
    private boolean mHasLibraryOverlay;
    /**
     * Whether the library fragment holds its permissions; the denial fragment's button requests
     * with code 12 when true and 11 otherwise.
     */
    private boolean mLibraryFragmentReceivedPermission = true;
    /**
     * Analytics counters reset at the start of each recording by setDataForAnalytics and passed to
     * the intermediate player as extras.
     */
    int mCountVideoFilter;
    int mCountAudioFilterCount;
    int mFilterApplied = 0;
    int mThemeApplied = 0;
    int mCurrentPage = 1;
    /**
     * Origin of the right-pane opening: "ThemeIcon" when the theme button opens it, "Scroll" when
     * the pane is swiped to.
     */
    String mSource = "Scroll";
    /**
     * Download queue shared by the theme grid and instant-action adapter through the
     * LibraryCallbacks methods; cancelled in onDestroy.
     */
    private TaskQueue mDownloadHandler;
    /**
     * Purchase-update receiver registered in onResume and unregistered in onPause.
     */
    private PurchaseUpdateListener mRecevier;
    /**
     * Denial fragment, created once by loadPermissionDeniedLayout and reused on later denials.
     */
    private DZPermissionDenyFragment mPermissionDenyFragment;
    private FrameLayout mPermissionDenyView;

    // Hides the portrait filter bar once its fade-out animation ends
    private Runnable mParentPortraitGone = new Runnable() {
        @Override
        public void run() {
            try {
                // INVISIBLE keeps the portrait bar's layout space, so later slide animations start
                // from the same position; exceptions are swallowed because this can run after the
                // views are torn down.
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
                // The landscape root becomes GONE rather than INVISIBLE, so the landscape column
                // takes no space while portrait is active.
                AAVideoEditingActivity.this.mFilterRootLayout.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Returns the instance assigned in onCreate; when no activity has run onCreate yet, it
     * constructs one with new and caches it.
     */
    public static AAVideoEditingActivity getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new AAVideoEditingActivity();
        }
        return INSTANCE;
    }

    /**
     * Reached through the "saving complete" observer registered in onResume. It stops the disk
     * monitor, keeps or deletes the clip depending on its length, then either returns to the
     * library caller or opens the preview.
     */
    public void onCompletionOfVideoSaving() {
        mMemoryAnalyser.stopMonitoring();
        // onPause keeps this observer while a recording is in progress so the result still
        // arrives; once it has arrived in the background the observer is removed here.
        if (!mIsActivityVisible)
            NotificationCenter.getInstance().removeObserverForKey("saving complete", this);
        // When the caller is the library screen, the library is marked for refresh and the
        // activity finishes instead of opening a preview. Example: a 2400 ms recording finishes
        // back to the library, while an 800 ms one is deleted and only a toast appears.
        if (mParentContext.equals("library_screen")) {
            AADazzleApplication.setLibraryStatus(true);
            DialogUtils.dismissProgress();
            if (mTimeInMilliSecond > MINIMUM_SAVE_DURATION) {
                finish();
                overridePendingTransition(0, 0);
            } else {
                // Delete the temp videoFile
                new File(mLastVideoPath).delete();
                DialogUtils.showToast(getApplicationContext(), R.string.error_video_short);
            }
        } else {
            DialogUtils.dismissProgress();
            if (mTimeInMilliSecond > MINIMUM_SAVE_DURATION) {
                // With a pending back press the preview is skipped; handleBackPressed below
                // finishes the exit instead.
                if (!mOnBackPressed)
                    startPreviewActivity();
            } else {
                new File(mLastVideoPath).delete();

                DialogUtils.showToast(getApplicationContext(), R.string.error_video_short);
                DialogUtils.dismissProgress();
            }
        }
        // Continue the back navigation postponed by onBackPressed while the recording was
        // stopping.
        if (mOnBackPressed) {
            mOnBackPressed = false;
            handleBackPressed();
        }
        // startResumeRecording leaves the button disabled while the file is being saved; this is
        // where it becomes usable again.
        mRecordButton.setEnabled(true);
    }

    private void startPreviewActivity() {
        launchPlayer();
    }

    /**
     * Back handling in priority order: close the right pane, else collapse the left pane, else
     * restore a library kept in the back stack, else close the camera. Only the last case hides
     * the library and starts teardown.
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
                // Restoring the library makes it the overlay again, so orientation is pinned to 0
                // until it closes.
                mHasLibraryOverlay = true;
                mLibraryFragment.unHideFragment();
                updateOrientation(0);
                handled = true;
            }
            if (!handled) {
                if (!mRootView.getRightPaneOpened()) {
                    // Cover the preview with the progress layout during teardown unless the right
                    // pane is still showing.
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
     * Reads the caller context and the reveal centre. The x and y values become the centre of the
     * circular reveal when the screen opens and when it closes.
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
     * Observer for the "orientation" notification, called by method name. The argument is only
     * type-checked; the angle itself comes from the application, and nothing changes while
     * recording or while the library overlay is in front.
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
     * Rebuilds the layout only when the angle changes. Landscape is decided before 180 is folded
     * to 0, so 180 is laid out as portrait. Example: 90 gives a landscape layout and stores 90; a
     * following 180 stores 0 and lays out portrait; a later 0 then matches and does nothing.
     */
    private void updateOrientation(int angle) {
        if (mCurrentOrientation != angle) {
            mCurrentOrientation = angle;
            boolean isLandscape = (mCurrentOrientation == 90 || mCurrentOrientation == 270);
            if (mCurrentOrientation == 180) {
                mCurrentOrientation = 0;
            }

            // Only video mode owns a filter bar and toolbar; in GIF mode only the record controls
            // are rotated.
            if ((mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_VIDEO)) {
                // Tablets use the filter wheel and phones the instant-action bar; each helper
                // moves its view to the side matching the new orientation.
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
     * Moves the single instant-action adapter's listener to the recycler that will be visible and
     * fades the other bar out; the end-action runnables hide the faded parent only after the 150
     * ms fade, so the switch does not flash.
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
            mFilterLandscapeParent.animate().alpha(1f).setDuration(150).start();
            // Detaching the hidden recycler keeps the two bars from both driving the shared
            // adapter.
            mRecyclerView.setInstantActionListener(null);
            mFilterPortraitParent.animate().alpha(0f).setDuration(150).withEndAction(mParentPortraitGone).start();
            // The root view intercepts gestures for the visible recycler only, so it has to follow
            // the orientation.
            mRootView.setInterceptIAView(mRecyclerViewLandscape);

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
        // The adapter rotates its item views by the same angle so labels stay upright.
        mIAAdapter.setRotation(angle);

    }

    /**
     * Moves the one WheelView between the landscape and portrait holders. At 270 the wheel is also
     * flipped vertically (scaleY −1) in addition to the 90° rotation, so it faces the same way as
     * at 90.
     */
    private void updateWheel() {
        WheelView wheel = mWheel.getWheelView();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        ViewGroup parent = (ViewGroup) wheel.getParent();
        if (mCurrentOrientation == 90 || mCurrentOrientation == 270) {
            if (mCurrentOrientation == 270) {
                wheel.setScaleY(-1.0f);
                wheel.setRotationAngle(270);
            } else {
                wheel.setScaleY(1.0f);
                wheel.setRotationAngle(90);
            }
            wheel.setRotation(90f);
            if (parent != null) {
                // A view can have only one parent; adding it to the other holder without removing
                // it first would throw IllegalStateException. The old holder is hidden because it
                // is left empty.
                parent.removeView(wheel);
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


    @SuppressLint({"SourceLockedOrientationActivity", "ClickableViewAccessibility"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Restore the app-wide flavour and filter maps from the saved bundle, or start from the
        // default flavour on a fresh launch, before any view reads them.
        if (savedInstanceState != null) {
            //Restore the active flavour and filters saved in the bundle
            getIntent().putExtra("MUSIC_OPENED", savedInstanceState.getBoolean("MUSIC_OPENED"));
            HashMap<String, Object> flavourHash = (HashMap<String, Object>) savedInstanceState.getSerializable("default_flavour");
            HashMap<String, Object> videoHash = (HashMap<String, Object>) savedInstanceState.getSerializable("default_video_filter");
            HashMap<String, Object> audioHash = (HashMap<String, Object>) savedInstanceState.getSerializable("default_audio_filter");
            AADazzleApplication.setmActiveFlavourInfo(flavourHash);
            AADazzleApplication.setActiveVideoFilter(videoHash);
            AADazzleApplication.setActiveAudioFilter(audioHash);
        } else {
            //Start with the default flavour
            HashMap<String, Object> defaultFlavour = GlitchStarUtils.getDefaultFlavour();
            AADazzleApplication.setmActiveFlavourInfo(defaultFlavour);
        }
        // Passing null to super.onCreate stops the fragment manager from restoring old fragments,
        // since this method always commits fresh capture, theme-grid and library fragments.
        savedInstanceState = null;
        super.onCreate(savedInstanceState);
        validateIntent();

        //Create a library configuration object to be based around intent data
        mLibraryConfig = com.pribelio.slowmotion.glitchvideo.star.video.glitch.library.LibraryOptions.fromBundle(getIntent().getExtras());

        callbackManager = CallbackManager.Factory.create();
        ShareDialog shareDialog = new ShareDialog(this);
        mIsGIFMode = getIntent().getBooleanExtra("gif_mode", false);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d("facebook test", "onSuccess: " + result.getPostId());
                // A successful share sets "hiphopstatus", which updatePurchaseDialog accepts as
                // ownership of flavour 405, then the purchase state, adapter and grid are
                // refreshed.
                GlitchStarUtils.getPreferences(AAVideoEditingActivity.this).edit()
                        .putBoolean("hiphopstatus", true).apply();
                updateActiveFlavourPurchase();
                mIAAdapter.notifyDataSetChanged();
                mThemeFilterGrid.update();
            }

            @Override
            public void onCancel() {
                Log.d("facebook test", "onCancel: ");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("facebook test", "onError: ");
            }
        });
        //Listens for in-app purchase updates
        mRecevier = new PurchaseUpdateListener(this);
        // The fullscreen flag is set again in onWindowFocusChanged, because the window can lose it
        // when focus returns.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        setContentView(R.layout.activity_camera_live_editing);
        // Set after setContentView so getINSTANCE returns an activity whose views exist.
        INSTANCE = this;
        mSharedPreferences = GlitchStarUtils.getPreferences(getApplicationContext());

        // The queue reports progress through this activity's TaskQueueListener methods and writes
        // values into mProgressList.
        mDownloadHandler = new TaskQueue(this);
        mDownloadHandler.setProgress(mProgressList);

        // The flip button must be bound before setupViews, because setupActionBar sets its image.
        mFlipCam = (ImageButton) findViewById(R.id.flip_cam);
        mFlipCam.setOnClickListener(this);

        mFlashPortrait = (ImageButton) findViewById(R.id.camera_flash);
        mFlashPortrait.setOnClickListener(this);
        mFlashPortrait.setImageDrawable(StateDrawables.createStateDrawable(this, R.drawable.icon_flashoff, R.drawable.icon_flashoff, R.drawable.icon_flashon));

        mGifRecordButton = (GifRecordButton) findViewById(R.id.gif_record_button);
        // A GIF record button state change dismisses the recording coach marks and runs the same
        // start/stop path as the video record button.
        mGifRecordButton.setRecordingStateChangeListener(new GifRecordButton.RecordingStateChangeListener() {
            @Override
            public void onRecordStateChanged(boolean recording) {
                Log.d(TAG, "onRecordStateChanged: " + recording);
                clearCoachMarkHandler();
                if (!mLibraryConfig.isShowLibrary()) {
                    CoachMarkManager.getInstance().dismissMark(Keys.startRecordingIdentifier);
                    CoachMarkManager.getInstance().dismissMark(Keys.stopRecordingIdentifier);
                }
                startResumeRecording();
            }
        });

        mRecordModeSwitch = (RecordModeSwitch) findViewById(R.id.record_mode_switch);

        mRecordModeSwitch.setRecordModeListener(new RecordModeSwitch.RecordModeListener() {
            @Override
            public void onRecordModeChanged(RecordMode recordMode) {
                // Resetting to the MAX_VALUE sentinel guarantees that changeRecordType's
                // updateOrientation rebuilds the layout for the new mode.
                mCurrentOrientation = Integer.MAX_VALUE;
                changeRecordType(recordMode, false);

                if (recordMode == RecordMode.RECORD_MODE_GIF && !mLibraryConfig.isShowLibrary()) {
                }
            }
        });

        mMemoryAnalyser = new MemoryMonitor();
        mInstantActionOpen = true;

        mFocusLayout = (FrameLayout) findViewById(R.id.focus);
        mFocusOutline = (ImageButton) findViewById(R.id.focus_outline);
        mFocusOutlineGreen = (ImageButton) findViewById(R.id.focus_outline_green);
        mFocusInnerOutline = (ImageButton) findViewById(R.id.focus_inner_outline);
        // Tap-to-focus: on finger release the focus ring is centred on the touch point, plays a
        // short pop animation, and a focus request goes to the controller.
        findViewById(R.id.video_preview).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    // The release that ends a pane interaction or pinch only clears the flag and
                    // is consumed.
                    if (mBlockTouch) {
                        mBlockTouch = false;
                        return true;
                    }

                    final int x = (int) event.getX();
                    final int y = (int) event.getY();
                    // Centre the ring on the tap. Example: a tap at (500, 800) with a 200 × 200
                    // ring places its top-left at (400, 700).
                    mFocusLayout.setX(x - mFocusLayout.getWidth() / 2);
                    mFocusLayout.setY(y - mFocusLayout.getHeight() / 2);

                    // A hide task left from an earlier tap would otherwise hide the new ring
                    // part-way through.
                    if (mFocusTimer != null) {
                        mFocusTimer.cancel();
                        mFocusTimer = null;
                    }

                    mFocusLayout.setVisibility(View.VISIBLE);

                    mFocusOutline.setAlpha(1.f);
                    mFocusOutlineGreen.setAlpha(0.f);
                    mFocusInnerOutline.setAlpha(1.f);
                    mExposureArc.setAlpha(0.f);
                    // The exposure arc stays hidden until focusFinished fades it in after a
                    // successful focus.
                    mExposureArc.setVisibility(View.INVISIBLE);

                    mFocusOutline.animate().cancel();
                    mFocusOutlineGreen.animate().cancel();
                    mFocusInnerOutline.animate().cancel();
                    mExposureArc.animate().cancel();

                    mFocusLayout.setScaleX(0.8f);
                    mFocusLayout.setScaleY(0.8f);
                    // The ring grows from 0.8 to 1.2 in 250 ms, then settles back to 1.0 in
                    // another 250 ms.
                    mFocusLayout.animate().scaleX(1.2f).scaleY(1.2f).setDuration(250).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mFocusLayout.animate().scaleX(1.0f).scaleY(1.0f).setDuration(250).start();
                            } catch (Exception exception) {

                            }

                        }
                    }).start();
                    mRootView.invalidate();

                    // When the controller's isAntiShakeSupported check fails, no focus request is
                    // sent and the success animation plays at once through focusFinished(true);
                    // otherwise the camera's onFocusFinished callback ends it.
                    if (mLiveVideoCaptureFragment.isAntiShakeSupported()) {
                        mLiveVideoCaptureFragment.requestFocus((float) x, (float) y);
                    } else {
                        focusFinished(true);
                    }
                }

                return true;
            }
        });

        mExposureArc = (SeekArc) findViewById(R.id.exposure_arc);
        // The arc's value goes to requestZoom; the arc is then set from getZoomRatio, so it shows
        // the value the controller actually applied rather than the raw finger position.
        mExposureArc.setOnSeekArcChangeListener(new SeekArc.SeekArcChangeListener() {
            @Override
            public void onSeekChanged(int progress) {
                if (mLiveVideoCaptureFragment != null) {
                    mLiveVideoCaptureFragment.requestZoom(progress);
                    float exposure = mLiveVideoCaptureFragment.getZoomRatio();
                    mExposureArc.setProgress(exposure);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {
                // While the arc is being dragged, the pending hide timer is cancelled and timer
                // tasks skip hiding.
                mUsingExposure = true;
                if (mFocusTimer != null) {
                    mFocusTimer.cancel();
                    mFocusTimer = null;
                }
            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {

                mUsingExposure = false;

                // After the drag ends, the ring and arc fade out 2000 ms later unless another drag
                // has started. TimerTask runs on a background thread, so the fade is posted to the
                // UI thread.
                mFocusTimer = new java.util.Timer();
                mFocusTimer.schedule(new java.util.TimerTask() {
                    @Override
                    public void run() {
                        try {
                            if (!mUsingExposure) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        try {
                                            mExposureArc.animate().alpha(0.f).setDuration(150).withEndAction(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mFocusLayout != null && mExposureArc != null) {
                                                        mExposureArc.setVisibility(View.INVISIBLE);
                                                        mFocusLayout.setVisibility(View.GONE);
                                                    }
                                                }
                                            });
                                        } catch (Exception exception) {

                                        }
                                    }
                                });
                            }
                        } catch (Exception exception) {

                        }
                    }
                }, 2000);
            }

            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
            }
        });
        mAnimLayout = (FrameLayout) findViewById(R.id.anim_layout);
        mProgressLayout = (FrameLayout) findViewById(R.id.progress_recording_layout);
        // The animation and progress layouts cover the preview until onFirstFrameRendered hides
        // them.
        mAnimLayout.setVisibility(View.VISIBLE);
        mProgressLayout.setVisibility(View.VISIBLE);
        overridePendingTransition(0, 0);

        mDrawerIcon = findViewById(R.id.toggleIcon);
        mDrawerIconLandscape = findViewById(R.id.toggle_icon_landscape);
        findViewById(R.id.toggle_parent).setOnClickListener(this);

        // This screen starts with no active audio or video filter.
        AADazzleApplication.setActiveAudioFilter(null);
        AADazzleApplication.setActiveVideoFilter(null);
        setupViews();

        mPermissionDenyView = (FrameLayout) findViewById(R.id.recording_permission_view);
        mInitialTime = getResources().getString(R.string.initial_record_time);
        parent = (DrawerLayout) findViewById(R.id.drawer_layout);
        // No layout transitions on the drawer, so the many visibility changes made while switching
        // modes or orientations happen instantly.
        parent.setLayoutTransition(null);

        // On Lollipop and later the screen opens with a circular reveal once the root view has its
        // size; the listener removes itself so the reveal runs only on the first layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewTreeObserver viewTreeObserver = mRootView.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        circularRevealActivity(true);
                        mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }

        }


        isRecording = false;

        setThemeGridLayout();

        nobActive = findViewById(R.id.nob_active);
        nobHidden = findViewById(R.id.nob_hidden);
        mNobHiddenLandscape = findViewById(R.id.nob_hidden_landscape);
        mNobActiveLandscape = findViewById(R.id.nob_active_landscape);

        // The purchase call-to-action sits above the stacked bottom bars. Example: a 1920 px
        // screen with a 120 px bar, 2 px borders, 200 px record layout, 16 px margin and 48 px
        // button gives 1920 − (120 + 4 + 200 + 16 + 48) = 1532.
        mPurchaseY = metrics.heightPixels;
        mPurchaseY = mPurchaseY - (getResources().getDimension(R.dimen.instant_action_bar_height) +
                getResources().getDimension(R.dimen.instant_action_bar_border_height) * 2
                + getResources().getDimension(R.dimen.record_layout_height) + getResources().getDimension(R.dimen.store_menu_item_margin_video_record) + getResources().getDimension(R.dimen.store_purchase_cta_height));
        initialY = mFilterPortraitParent.getY();
        changeViewConfigToLandscape(AADazzleApplication.getDeviceAngle());
        // Example: a 1080 px wide screen and a 60 px drawer give 18, so the open-bar icon is
        // stretched to 19 times its width.
        mMaxScaleProperty = width / getResources().getDimension(R.dimen.drawer_width);
        // Difference between the full and minimum drawer heights.
        mMaxScaleYProperty = (getResources().getDimension(R.dimen.drawer_height) - getResources().getDimension(R.dimen.drawer_height_min));
        // The swipe listeners and initial drawer state must be set before
        // decideInstantActionVisibility places the bar open or closed.
        setonTouchlistenerForRecordlayout();
        setupDrawerInitialProperty();
        decideInstantActionVisibility();
        createLibraryFragment();


        // A GIF-only screen hides the mode switch and forces GIF mode, so the record layout gets a
        // transparent background.
        if (mLibraryConfig.getScreenType() == CameraScreenType.CAMERA_SCREEN_TYPE_GIF) {
            mRecordLayout.setBackgroundColor(GlitchStarUtils.getColorCompat(this, R.color.transparent));
            mRecordModeSwitch.setVisibility(View.GONE);
            mRecordModeSwitch.switchToGif();

        }

        // On launches that show coach marks, a clickable full-screen overlay is laid over the
        // drawer layout to absorb touches until removeCoachMarkOverlay is called.
        if (CoachMarkPreferences.shouldShowForLaunch(mSharedPreferences)) {
            coachMarkOverlaylayout = new FrameLayout(getApplicationContext());
            coachMarkOverlaylayout.setClickable(true);
            coachMarkOverlaylayout.setVisibility(View.VISIBLE);
            parent.addView(coachMarkOverlaylayout, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

    }

    /**
     * Removes the clickable overlay that blocks touches while coach marks are shown
     */
    public void removeCoachMarkOverlay() {
        if (parent != null) {
            if (coachMarkOverlaylayout != null) {
                parent.removeView(coachMarkOverlaylayout);
                coachMarkOverlaylayout = null;
            }
        }
    }


    /**
     * Creates the library fragment and, when the library is shown, attaches it after a short delay
     */
    private void createLibraryFragment() {

        // The fragment and its listener are created in every case so back handling can always call
        // it, but it is only added when the library is enabled.
        mLibraryFragment = new LibraryFragment();
        mLibraryFragment.setLibraryActionListener(this);
        mLibraryFragment.setConfig(mLibraryConfig);
        mIsLibraryInBackStack = false;
        if (mLibraryConfig.isShowLibrary()) {

            Handler handler = new Handler();
            // The transaction runs 500 ms later; failures are logged rather than allowed to crash
            // the screen.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    try {
                        FragmentManager manager = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = manager.beginTransaction();
                        fragmentTransaction.replace(R.id.library_holder, mLibraryFragment);
                        fragmentTransaction.commit();

                        mHasLibraryOverlay = true;
                        // With the library in front, the layout is pinned to portrait (angle 0).
                        updateOrientation(0);
                    } catch (Exception exp) {

                        exp.printStackTrace();
                    }

                }
            }, 500);
        } else {
            findViewById(R.id.library_holder).setVisibility(View.GONE);
            mHasLibraryOverlay = false;

        }
    }


    @Override
    protected void onStart() {
        super.onStart();

    }


    /**
     * Starts the drawer toggle icons in their open-bar shape (half height, stretched width);
     * hideInstantEffectBar later resets them to 1 if the bar starts closed.
     */
    private void setupDrawerInitialProperty() {

        mDrawerIcon.setScaleY(0.5f);
        mDrawerIcon.setScaleX(mMaxScaleProperty + 1f);
        mDrawerIconLandscape.setScaleY(0.5f);
        mDrawerIconLandscape.setScaleX(mMaxScaleProperty + 1f);
    }


    /**
     * Only heights 480, 720 and 1080 map to a preset. Any other height returns null, and that null
     * is what isThemeDownloaded receives.
     */
    private RecordingPreset getPreset(int recordingHeight) {

        switch (recordingHeight) {
            case 480:
                return RecordingPreset.VZRecordingPreset640X480;
            case 720:
                return RecordingPreset.VZRecordingPreset1280X720;

            case 1080:
                return RecordingPreset.VZRecordingPreset1920X1080;
        }

        return null;
    }


    /**
     * Finds the tallest playback height the camera supports and stores it under a front- or
     * back-camera key. Example: heights 480, 720 and 1080 with 1080 unsupported store 720. Heights
     * without a preset give null to supportsMode.
     */
    private void getCameraMaxPreset() {
        int max = 0;

        for (CameraBase.PreviewSize size : PlaybackSizes.getPlaybackSizes()) {
            if (mLiveVideoCaptureFragment.supportsMode(getPreset(size.height))) {
                if (max < size.height) {
                    max = size.height;
                }
            }
        }
        // If no size is supported, max stays 0 and nothing is saved.
        if (max != 0) {
            SharedPreferences preferences = GlitchStarUtils.getPreferences(this);
            if (mLiveVideoCaptureFragment.isMirrored()) {
                preferences.edit().putInt("vizmato_front_camera_max_preset", max).apply();
            } else {
                preferences.edit().putInt("vizmato_back_camera_max_preset", max).apply();
            }
        }


    }



	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);

		// The capture fragment attaches after the transaction committed in setupViews runs, which
		// is after setupAdapter and the grid icon binding; that is why mIAAdapter, mWheel and
		// mGridIcon can be used here.
		if (fragment instanceof CaptureController) {

			// Without loaded preferences no camera choice can be read, so configuration is
			// skipped.
			if (mSharedPreferences == null) {
				return;
			}

			CameraPosition cameraPosition = CameraPosition.VZBackCamera;
			int cameraSelectedWidth;
			// The saved camera facing and one of four preset keys (front or back, video or GIF)
			// decide how the controller starts; each key holds a camera height, −1 when unset.
			if (mSharedPreferences.getBoolean("VIZMATO_FRONT_CAMERA_KEY", false)) {
				cameraPosition = CameraPosition.VZFrontCamera;
				if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_VIDEO) {
					cameraSelectedWidth = mSharedPreferences.getInt("VIZMATO_PRESET_FRONT_KEY", -1);
				} else {
					cameraSelectedWidth = mSharedPreferences.getInt("VIZMATO_GIF_PRESET_FRONT_KEY", -1);
				}
			} else {
				if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF) {
					cameraSelectedWidth = mSharedPreferences.getInt("VIZMATO_GIF_PRESET_BACK_KEY", -1);
				} else {
					cameraSelectedWidth = mSharedPreferences.getInt("VIZMATO_PRESET_BACK_KEY", -1);
				}
			}

			try {
				mLiveVideoCaptureFragment.setRecordingOptions(cameraPosition);
			} catch (AssetException assetException) {
				assetException.printStackTrace();
			}
			RecordingPreset cameraSelectedPreset = null;
			// Only the heights 480, 720 and 1080 map to a preset; any other saved value leaves the
			// controller's default mode.
			if (cameraSelectedWidth > -1) {
				switch (cameraSelectedWidth) {
					case 480:
						cameraSelectedPreset = RecordingPreset.VZRecordingPreset640X480;
						break;
					case 720:
						cameraSelectedPreset = RecordingPreset.VZRecordingPreset1280X720;
						break;
					case 1080:
						cameraSelectedPreset = RecordingPreset.VZRecordingPreset1920X1080;
						break;
				}
				if (cameraSelectedPreset != null) {
					mLiveVideoCaptureFragment.setCameraMode(cameraSelectedPreset);
				}
			}

			// Camera callback
			mCameraViewCallback = new CameraEventListener() {

				@Override
				public void onCameraInitialized() {

				}

				@Override
				public void onCameraOpened() {
					// Remember the facing that actually opened, so the next launch opens the same
					// camera.
					mSharedPreferences.edit().putBoolean("VIZMATO_FRONT_CAMERA_KEY", mLiveVideoCaptureFragment.isMirrored()).apply();

					mSupportedPresets = mLiveVideoCaptureFragment.getPreviewSizes();

					// mPresetIndex becomes the position of the current preset in the supported
					// list, found by a linear scan; with a null preset it stays 0.
					mPresetIndex = 0;

					initCameraMode();

					RecordingPreset preset = mLiveVideoCaptureFragment.getPreset();

					if (preset != null) {
						for (RecordingPreset recordingPreset : mSupportedPresets) {
							if (preset == recordingPreset) {
								break;
							}
							mPresetIndex++;
						}
					}

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								checkForFlashCam();
								supportInvalidateOptionsMenu();
								mFlipCam.setSelected(mLiveVideoCaptureFragment.isMirrored());
							} catch (Exception e) {
							}
						}
					});

					getCameraMaxPreset();
				}

				@Override
				public void onCameraClosed() {
					// Only a close requested during recording (closeCameraOpenMainScreen) waits
					// for this event before finishing.
					if (mWaitingForRelease) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									//Release the camera
									mLiveVideoCaptureFragment.hidePreview();
									mLiveVideoCaptureFragment.shutdown();

									// On Oreo and later the screen slides out; earlier versions
									// play the reverse reveal, whose end listener finishes the
									// activity.
									if (DisplayUtils.isOreoOrLater()) {
										finish();
										overridePendingTransition(0, R.anim.slide_top_to_bottom);
									} else {
										circularRevealActivity(false);
									}
								} catch (Exception e) {
								}
							}
						});
						mWaitingForRelease = false;
					}
				}

				@Override
				public void onFirstFrameRendered() {
					final View fragmentLayout = findViewById(R.id.video_preview);
					// Layout and redraw requests are posted so they run after the preview's first
					// frame is in place.
					fragmentLayout.post(new Runnable() {
						@Override
						public void run() {
							try {
								fragmentLayout.requestLayout();
							} catch (Exception e) {
							}
						}
					});

					mRootView.post(new Runnable() {
						@Override
						public void run() {
							try {
								mRootView.invalidate();
							} catch (Exception e) {
							}
						}
					});
					final View drawerLayout = findViewById(R.id.drawer_layout);
					drawerLayout.post(new Runnable() {
						@Override
						public void run() {
							try {
								drawerLayout.invalidate();
								drawerLayout.requestLayout();
							} catch (Exception e) {
							}
						}
					});
					// The coach-mark tour runs only on the plain camera screen in video mode.
					if (!mLibraryConfig.isShowLibrary() && mRecordModeSwitch.getCurrentRecordMode() != RecordMode.RECORD_MODE_GIF) {
						setUpCoachMark();
					}

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								mAnimLayout.setVisibility(View.GONE);
								mProgressLayout.setVisibility(View.GONE);
								// Black background so later showings of the progress layout during
								// teardown cover the preview.
								mProgressLayout.setBackgroundColor(Color.BLACK);
							} catch (Exception e) {
							}
						}
					});
				}

				@Override
				public void onCameraFlipped() {
					// After a flip the new facing is saved and the flip button, disabled in
					// flipCam, is re-enabled.
					mSharedPreferences.edit().putBoolean("VIZMATO_FRONT_CAMERA_KEY", mLiveVideoCaptureFragment.isMirrored()).apply();

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								mFlipCam.setEnabled(true);
							} catch (Exception e) {
							}
						}
					});

				}

				@Override
				public void onFirstFrameAfterFlip() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								// The swap overlay faded in by flipCamera stays up until the new
								// camera draws its first frame.
								mSwapFadeLayout.clearAnimation();
								mSwapFadeLayout.setVisibility(View.GONE);
							} catch (Exception e) {
							}
						}
					});

				}

				@Override
				public void onCameraFlashToggled() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								supportInvalidateOptionsMenu();
							} catch (Exception e) {
							}
						}
					});

				}

				@Override
				public void onFocusFinished(final boolean isSuccess) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								focusFinished(isSuccess);
							} catch (Exception e) {
							}
						}
					});
				}

				@Override
				public void onCameraError() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								if (mRootView != null) {
									// The error stays until the user taps OK, which finishes the
									// screen; onPause dismisses it if the screen leaves first.
									mCameraErrorSnackbar = Snackbar.make(mRootView, R.string.camera_error, Snackbar.LENGTH_INDEFINITE).setAction(R.string.Ok, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											finish();
										}
									});
									mCameraErrorSnackbar.show();
								}
							} catch (Exception e) {
							}
						}
					});
				}

				@Override
				public void didStartRecording() {

				}

				@Override
				public void didStopRecording() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								Toast.makeText(AAVideoEditingActivity.this, getString(R.string.toast_recording_error), Toast.LENGTH_SHORT).show();
								// The controller stopped on its own; pauseResumeRecording pauses
								// when recording is running and otherwise resumes, keeping the
								// timer and button in step with that state.
								pauseResumeRecording();
							} catch (Exception e) {
							}
						}
					});
				}

				@Override
				public void didSwitchCameraToMode(RecordingPreset recordingPreset) {

					// The new camera height is saved under the key for the current facing and
					// mode; onAttachFragment, flipCamera and changePresetOnModeChange read these
					// keys back.
					if (mLiveVideoCaptureFragment.isMirrored()) {
						if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF) {
							mSharedPreferences.edit().putInt("VIZMATO_GIF_PRESET_FRONT_KEY", mLiveVideoCaptureFragment.getCameraHeight()).apply();
						} else {
							mSharedPreferences.edit().putInt("VIZMATO_PRESET_FRONT_KEY", mLiveVideoCaptureFragment.getCameraHeight()).apply();
						}
					} else {
						if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF) {
							mSharedPreferences.edit().putInt("VIZMATO_GIF_PRESET_BACK_KEY", mLiveVideoCaptureFragment.getCameraHeight()).apply();
						} else {
							mSharedPreferences.edit().putInt("VIZMATO_PRESET_BACK_KEY", mLiveVideoCaptureFragment.getCameraHeight()).apply();
						}
					}


					// The theme grid renders previews at the camera's new size.
					mThemeFilterGrid.setCameraSize(mLiveVideoCaptureFragment.getCameraWidth(), mLiveVideoCaptureFragment.getCameraHeight());

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								String text = "";
								// The resolution label shows the camera height, for example "720",
								// and is blank until the controller is ready.
								if (mLiveVideoCaptureFragment.isReady()) {
									text = mLiveVideoCaptureFragment.getCameraHeight() + "";
								}
								mResolution.setText(text);
							} catch (Exception e) {
							}
						}
					});
				}
			};
			// Set before onResume starts the camera: its first events come from the camera thread.
			mLiveVideoCaptureFragment.setCameraEventListener(mCameraViewCallback);

			mLiveVideoCaptureFragment.setPreviewBackground(ContextCompat.getColor(getApplicationContext(), R.color.video_empty_preview_color));

			// The grid toggle is persisted, so its saved state is restored each time the
			// controller attaches.
			boolean gridValue = mSharedPreferences.getBoolean("VIZMATO_GRID_KEY", false);
			mLiveVideoCaptureFragment.setGridVisible(gridValue);
			mGridIcon.setSelected(mLiveVideoCaptureFragment.isGridVisible());

			//Configure IA
			if (GlitchStarUtils.isTablet(getApplicationContext())) {
				mLiveVideoCaptureFragment.setPlaybackListener(mWheel);
			} else {
				mLiveVideoCaptureFragment.setPlaybackListener(mIAAdapter);
			}

		} else if (fragment instanceof DZPermissionDenyFragment) {
			//Set click listener on the deny fragment
			((DZPermissionDenyFragment) fragment).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Request code 12 is handled by this activity's camera path; 11 is forwarded
					// to the library fragment by onRequestPermissionsResult.
					if (mLibraryFragmentReceivedPermission) {
						PermissionUtils.requestPermissionsIfNeeded(AAVideoEditingActivity.this, new String[]{}, 12);
					} else {
						PermissionUtils.requestPermissionsIfNeeded(AAVideoEditingActivity.this, new String[]{}, 11);
					}
				}
			});

		} else if (fragment instanceof LivePreviewFragment) {
			((LivePreviewFragment) fragment).setOnDemandResourceDownloadCallback(this);
		}
	}

	/**
	 * On the first launch the right pane peeks in after 2500 ms and is hidden again at 3500 ms,
	 * when the coach marks start and "CoachMarkThemeAnimation" is saved; later launches start the
	 * coach marks at once.
	 */
	private void setUpCoachMark() {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (mSharedPreferences.getBoolean("CoachMarkThemeAnimation", false)) {
						startCoachMark();
					} else {
						mAnimLayout.setVisibility(View.GONE);
						mProgressLayout.setVisibility(View.GONE);
						// Peek in the right pane, then hide it again
						coachMarkHandler = new Handler();
						coachMarkRunnable = new Runnable() {
							@Override
							public void run() {
								try {
									mRightPanePeekStarted = true;
									if (mRootView != null) {
										mRootView.peekRightPane();
									}
									coachMarkHandler = null;
								} catch (Exception e) {
								}
							}
						};
						coachMarkHandler.postDelayed(coachMarkRunnable, 2500);

						coachMarkHandler1 = new Handler();
						coachMarkRunnable1 = new Runnable() {
							@Override
							public void run() {
								try {
									if (mRootView != null) {
										mRootView.hideRightPane();
									}
									startCoachMark();
									mSharedPreferences.edit().putBoolean("CoachMarkThemeAnimation", true).apply();
									coachMarkHandler1 = null;
								} catch (Exception e) {
								}
							}
						};
						coachMarkHandler1.postDelayed(coachMarkRunnable1, 3500);
					}
				} catch (Exception e) {

				}
			}
		});
	}

	/**
	 * Shows the first coach mark not seen yet, in the order filter indicator, music button, start
	 * recording; a mark counts as unseen while the preference under its identifier is 0. The
	 * filter indicator mark waits 1000 ms.
	 */
	private void startCoachMark() {
		if (mSharedPreferences.getInt(Keys.filterFlavourIndicatorIdentifier, 0) == 0) {
			coachMarkHandler = new Handler();
			coachMarkRunnable = new Runnable() {
				@Override
				public void run() {
					try {
						CoachMarkManager.getInstance().show(Keys.filterFlavourIndicatorIdentifier, AAVideoEditingActivity.this);
						coachMarkHandler = null;
					} catch (Exception e) {

					}
				}
			};
			coachMarkHandler.postDelayed(coachMarkRunnable, 1000);
		} else if (mSharedPreferences.getInt(Keys.musicButtonIdentifier, 0) == 0) {
			CoachMarkManager.getInstance().show(Keys.musicButtonIdentifier, this);
		} else {
			CoachMarkManager.getInstance().show(Keys.startRecordingIdentifier, this);
		}
		// Registered as listener so coachMarkDidDisappeared can chain to the next mark.
		CoachMarkManager.getInstance().setListener(this);

		// The resolution coach mark appears only after the stop-recording mark has been shown at
		// least once.
		if (mSharedPreferences.getInt(Keys.stopRecordingIdentifier, 0) > 0 && mSharedPreferences.getInt(Keys.stopRecordingIdentifier, 0) > 0) {
			CoachMarkManager.getInstance().show(Keys.screenResolutionIdentifier, this);
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		try {
			// The listener is set again on every resume; exceptions are logged in case the
			// controller is missing.
			mLiveVideoCaptureFragment.setCameraEventListener(mCameraViewCallback);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The theme grid needs the controller to render its live thumbnails.
		mThemeFilterGrid.setLiveVideoCaptureFragment(mLiveVideoCaptureFragment, mRootView);
		mRootView.setPaneChangesListener(this);
	}


    /**
     * Detaches click and selection listeners, releases the adapter and root view, drops view
     * references, resets music to the no-music values and cancels queued downloads before the base
     * class destroys the activity.
     */
    @Override
    protected void onDestroy() {
        if (circularReveal != null) {
            circularReveal.removeAllListeners();
            circularReveal = null;
        }

        if (GlitchStarUtils.isTablet(getApplicationContext())) {
            mWheel.setFilterSelectionCallback(null);
        } else {
            mRecyclerViewLandscape.setInstantActionListener(null);
            // The cast picks the FilterListener overload of setListener for a null argument.
            mIAAdapter.setListener((FilterListener) null);
            mIAAdapter.release();
        }
        mRootView.releaseViews();
        mFilterFlavourIndicatorClick.setOnClickListener(null);
        mPauseResumeRecording.setOnClickListener(null);
        mFlipCam.setOnClickListener(null);
        mRecordButton.setOnClickListener(null);
        mMusicButton.setOnClickListener(null);
        mRootView = null;
        mLiveVideoCaptureFragment = null;
        mSelectionView = null;
        mIAAdapter = null;
        mThemeFilterGrid = null;
        mAnimLayout = null;
        mCurrentMusicPath = null;
        mCurrentMusicResourceId = -1;
        mCurrentMusicVolumeValue = -1;
        mCurrentMusicStartPosition = -1;
        mFilterFlavourIndicator = null;
        mFlashPortrait = null;
        mGridIcon = null;
        mFilterFlavourIndicatorClick = null;
        // Records that the music selection is closed and that video editing was used.
        SharedPreferences.Editor editor = GlitchStarUtils.getPreferences(getApplicationContext()).edit();
        editor.putBoolean(Keys.musicSelection, false);
        editor.putBoolean(Keys.videoEditing, true);
        editor.apply();
        if (mDownloadHandler != null) {
            mDownloadHandler.cancelAll();
            mDownloadHandler = null;
        }
        super.onDestroy();
    }

    /**
     * Dismisses all five coach marks of the camera tour; used when paging away and when leaving
     * the screen.
     */
    private void clearCoachMark() {
        CoachMarkManager.getInstance().dismissMark(Keys.filterFlavourIndicatorIdentifier);
        CoachMarkManager.getInstance().dismissMark(Keys.screenResolutionIdentifier);
        CoachMarkManager.getInstance().dismissMark(Keys.startRecordingIdentifier);
        CoachMarkManager.getInstance().dismissMark(Keys.musicButtonIdentifier);
        CoachMarkManager.getInstance().dismissMark(Keys.stopRecordingIdentifier);

    }

    /**
     * Saves the same four values that onCreate reads back: whether the music screen is open and
     * the active video filter, audio filter and flavour maps.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("MUSIC_OPENED", getIntent().getBooleanExtra("MUSIC_OPENED", false));
        savedInstanceState.putSerializable("default_video_filter", AADazzleApplication.getActiveVideoFilter());
        savedInstanceState.putSerializable("default_audio_filter", AADazzleApplication.getActiveAudioFilter());
        savedInstanceState.putSerializable("default_flavour", AADazzleApplication.getmActiveFlavourInfo());
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Applies the chosen instant action to the live preview; mRecentIA makes the purchase
     * call-to-action offer this filter if it is not owned.
     */
    @Override
    public void onSelectingFilter(HashMap<String, Object> filterSettings) {
        applyAnalytics(filterSettings);
        mLiveVideoCaptureFragment.applyFilterMap(filterSettings);
        mRecentIA = true;
        updatePurchaseDialog(AADazzleApplication.getmActiveFlavourInfo(), filterSettings);
    }

    /**
     * Removing an instant action clears both analytics ids and re-evaluates the call-to-action for
     * the theme alone.
     */
    @Override
    public void onRemoveFilter(int id) {
        mLiveVideoCaptureFragment.removeFilter(id);
        mCurrentAudioFilter = 0;
        mCurrentFilterId = 0;
        mRecentIA = false;
        updatePurchaseDialog(AADazzleApplication.getmActiveFlavourInfo(), null);
    }

    /**
     * Keeps the portrait and landscape selection views on the same mode.
     */
    @Override
    public void changeMode(int position) {
        mSelectionView.selectMode(position);
        mSelectionViewLandscape.selectMode(position);
    }

    @Override
    public void updateOnModeChanged(int position) {
        // A mode change caused by selecting a flavour is ignored here; the flag is cleared either
        // way.
        if (!mSelectingFlavour) {
            switch (position) {
                case 0:
                    if (!mUpdateInstantAdapter) {
                    }
                    mUpdateInstantAdapter = false;
                    break;
                default:
                    break;
            }
        }
        mSelectingFlavour = false;
    }

    @Override
    public void onSelectingFlavour(HashMap<String, Object> settings) {
        changeTheme(settings, true);
    }

    /**
     * Applies a theme: updates the wheel or adapter, the history mark and the shared flavour,
     * reconciles music, evaluates the call-to-action twice, sends the filter to the preview,
     * closes the right pane in video mode and starts the theme audio preview.
     */
    private void changeTheme(HashMap<String, Object> settings, boolean update) {

        mSelectingFlavour = true;
        if (GlitchStarUtils.isTablet(getApplicationContext())) {
            mWheel.setFilterSettings(settings);
        } else {
            mIAAdapter.applyFlavour(settings);
            mRecyclerView.resetPage();
            mRecyclerViewLandscape.resetPage();
        }
        // A non-zero FLAVOUR_ID shows the theme history mark.
        if (((Integer) settings.get("FLAVOUR_ID")) != 0) {
            mThemeHistoryMark.setVisibility(View.VISIBLE);
        } else {
            mThemeHistoryMark.setVisibility(View.GONE);
        }
        supportInvalidateOptionsMenu();

        // The flavour is stored before updateActiveFlavourAudio, which reads and edits the shared
        // map.
        AADazzleApplication.setmActiveFlavourInfo(settings);
        updateActiveFlavourAudio();
        HashMap<String, Object> currentFlavour = AADazzleApplication.getmActiveFlavourInfo();
        HashMap<String, Object> activeVideoFilter = AADazzleApplication.getActiveVideoFilter();
        // With no active video filter the audio filter is checked for ownership instead.
        if (activeVideoFilter == null) {
            activeVideoFilter = AADazzleApplication.getActiveAudioFilter();
        }
        // The first call offers the theme (mRecentIA false) and the second may offer the filter;
        // each posts its change to the button, so the second call's state is what shows.
        mRecentIA = false;
        updatePurchaseDialog(currentFlavour, activeVideoFilter);
        mLiveVideoCaptureFragment.requestFilter(AADazzleApplication.getmActiveFlavourInfo());
        if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_VIDEO) {
            mRootView.hideRightPane();
        }
        createThemeAudioPlayer(settings);
        HashMap<String, Object> activeVideoFilterFlavour = AADazzleApplication.getActiveVideoFilter();
        if (activeVideoFilterFlavour == null) {
            activeVideoFilterFlavour = AADazzleApplication.getActiveAudioFilter();
        }
        mRecentIA = true;
        updatePurchaseDialog(currentFlavour, activeVideoFilterFlavour);
    }

    /**
     * Builds the custom flavour from theme 400 carrying the chosen effect, unless there is no
     * filter or its effect is 500, in which case the default flavour is used. Example:
     * FILTER_VIDEO_EFFECT 12 gives flavour 400 with effect 12.
     */
    @Override
    public void onFilterSelected(HashMap<String, Object> filterSettings) {
        releaseThemeAudioPlayer();
        HashMap<String, Object> defaultFlavour = EffectCatalog.getThemeById(400);

        if (filterSettings != null && (int) (filterSettings.get("FILTER_VIDEO_EFFECT")) != 500) {
            defaultFlavour.put("FILTER_VIDEO_EFFECT", filterSettings.get("FILTER_VIDEO_EFFECT"));
            AADazzleApplication.setmActiveFlavourInfo(defaultFlavour);
        } else {
            AADazzleApplication.setmActiveFlavourInfo(GlitchStarUtils.getDefaultFlavour());
        }
        if (((Integer) AADazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID")) != 0) {
            mThemeHistoryMark.setVisibility(View.VISIBLE);
        } else {
            mThemeHistoryMark.setVisibility(View.GONE);
        }
        supportInvalidateOptionsMenu();
        // The wheel or adapter receives the catalog theme at full strength (SEEK_VALUE 100).
        defaultFlavour.put("SEEK_VALUE", 100);
        if (GlitchStarUtils.isTablet(getApplicationContext())) {
            mWheel.setFilterSettings(defaultFlavour);
        } else {
            mIAAdapter.applyFlavour(defaultFlavour);
            mRecyclerView.resetPage();
            mRecyclerViewLandscape.resetPage();
        }
        updateActiveFlavourAudio();
        HashMap<String, Object> activeVideoFilter = AADazzleApplication.getActiveVideoFilter();
        if (activeVideoFilter == null) {
            activeVideoFilter = AADazzleApplication.getActiveAudioFilter();
        }
        mRecentIA = false;
        // A copy, so putting the filter's FLAVOUR_NAME in for the call-to-action label does not
        // rename the shared flavour.
        HashMap<String, Object> settings = new HashMap<>(AADazzleApplication.getmActiveFlavourInfo());
        if (filterSettings != null) {
            settings.put("FLAVOUR_NAME", filterSettings.get("FLAVOUR_NAME"));
        }
        updatePurchaseDialog(settings, activeVideoFilter);
        mLiveVideoCaptureFragment.requestFilter(AADazzleApplication.getmActiveFlavourInfo());
        mRootView.hideRightPane();
    }

    // The theme audio is either a file path or a raw resource id
    private void createThemeAudioPlayer(HashMap<String, Object> settings) {
        releaseThemeAudioPlayer();
        Object audioTrack = settings.get("FLAVOUR_AUDIO_PATH");
        if (audioTrack instanceof String) {
            String path = (String) audioTrack;
            mThemeAudioPlayer = MediaPlayer.create(this, Uri.parse(path));
        } else if (audioTrack instanceof Integer) {
            Integer resourceId = (Integer) audioTrack;
            if (resourceId.intValue() < 1) {
                return;
            }
            mThemeAudioPlayer = MediaPlayer.create(this, resourceId.intValue());
        } else {
            return;
        }
        if (mThemeAudioPlayer != null) {
            mThemeAudioPlayer.setLooping(true);
            mThemeAudioPlayer.start();
        }
    }

    /**
     * Re-evaluates the call-to-action after a purchase or share, using the same two passes as
     * changeTheme so a remaining unowned filter is offered last.
     */
    private void updateActiveFlavourPurchase() {
        HashMap<String, Object> settings = AADazzleApplication.getmActiveFlavourInfo();
        HashMap<String, Object> activeVideoFilter = AADazzleApplication.getActiveVideoFilter();
        if (activeVideoFilter == null) {
            activeVideoFilter = AADazzleApplication.getActiveAudioFilter();
        }
        mRecentIA = false;
        updatePurchaseDialog(settings, activeVideoFilter);
        HashMap<String, Object> activeVideoFilterFlavour = AADazzleApplication.getActiveVideoFilter();
        if (activeVideoFilterFlavour == null) {
            activeVideoFilterFlavour = AADazzleApplication.getActiveAudioFilter();
        }
        mRecentIA = true;
        updatePurchaseDialog(settings, activeVideoFilterFlavour);
    }

    /**
     * Flipping is refused while recording; the button stays disabled until onCameraFlipped and the
     * flash indicator is reset to off.
     */
    private void flipCam() {
        if (!isRecording) {
            mFlipCam.setEnabled(false);
            flipCamera();
            mFlashPortrait.setSelected(false);
        }
    }

    private void flipCamera() {
        int preset;
        // Read the saved preset of the camera being switched to
        if (!mLiveVideoCaptureFragment.isMirrored()) {
            mCameraMode = "Selfie";
            if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF) {
                preset = mSharedPreferences.getInt("VIZMATO_GIF_PRESET_FRONT_KEY", -1);
            } else {
                preset = mSharedPreferences.getInt("VIZMATO_PRESET_FRONT_KEY", -1);
            }
        } else {
            mCameraMode = "Regular";
            if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF) {
                preset = mSharedPreferences.getInt("VIZMATO_GIF_PRESET_BACK_KEY", -1);
            } else {
                preset = mSharedPreferences.getInt("VIZMATO_PRESET_BACK_KEY", -1);
            }
        }
        RecordingPreset vzPreset = null;
        if (preset > -1) {
            switch (preset) {
                case 1080:
                    vzPreset = RecordingPreset.VZRecordingPreset1920X1080;
                    break;
                case 720:
                    vzPreset = RecordingPreset.VZRecordingPreset1280X720;
                    break;
                case 480:
                    vzPreset = RecordingPreset.VZRecordingPreset640X480;
                    break;
            }
            if (vzPreset != null) {
                // The preview size is set before flipping, so the new camera opens at its saved
                // preset; the swap overlay then fades in over 200 ms and stays until
                // onFirstFrameAfterFlip.
                int size[] = mLiveVideoCaptureFragment.presetToSize(vzPreset);
                mLiveVideoCaptureFragment.setPreviewSize(size[0], size[1]);
            }
        }
        mSwapFadeLayout.setAlpha(0.0f);
        mSwapFadeLayout.setVisibility(View.VISIBLE);
        mSwapFadeLayout.animate().alpha(1f).setDuration(200).start();
        mLiveVideoCaptureFragment.flipCamera();
    }

    /**
     * The indicator takes the inverse of the current flash state before requestAutoFocus is
     * called; onCameraFlashToggled later refreshes the options menu.
     */
    private void toggleFlash() {
        mFlashPortrait.setSelected(!mLiveVideoCaptureFragment.isFlashOn());
        mLiveVideoCaptureFragment.requestAutoFocus();
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toggle_parent_potrait:
                closeOrOpenFilteRLayout();
                break;
            case R.id.toggle_parent:
                closeOrOpenFilterLayoutLandscape();
                break;
            case R.id.resolution:
                togglePreset();
                break;
            case R.id.music_button:
                // The button stays disabled until the music screen returns to onActivityResult;
                // its centre on screen is passed as the music screen's reveal point.
                mMusicButton.setEnabled(false);
                int[] location = new int[2];
                mMusicButton.getLocationInWindow(location);
                showMusicFragment(location[0] + mMusicButton.getWidth() / 2, location[1] + mMusicButton.getHeight() / 2);
                if (!mLibraryConfig.isShowLibrary() && mRecordModeSwitch.getCurrentRecordMode() != RecordMode.RECORD_MODE_GIF) {
                    CoachMarkManager.getInstance().dismissMark(Keys.musicButtonIdentifier);
                }
                break;
            case R.id.close_button:
                onBackPressed();
                break;
            case R.id.gif_record_button:
                clearCoachMarkHandler();
                if (!mLibraryConfig.isShowLibrary()) {
                    CoachMarkManager.getInstance().dismissMark(Keys.musicButtonIdentifier);
                    CoachMarkManager.getInstance().dismissMark(Keys.startRecordingIdentifier);
                }
                startResumeRecording();
                break;
            case R.id.record_button:
                clearCoachMarkHandler();
                if (!mLibraryConfig.isShowLibrary()) {
                    CoachMarkManager.getInstance().dismissMark(Keys.musicButtonIdentifier);
                    CoachMarkManager.getInstance().dismissMark(Keys.startRecordingIdentifier);
                }
                startResumeRecording();
                break;
            case R.id.preview:
                launchPlayer();
                break;
            case R.id.flip_cam:
                flipCam();
                break;
            case R.id.camera_flash:
                toggleFlash();
                break;
            case R.id.grid_icon:
                toggleGrid();
                break;
            case R.id.pause_resume_record:
                pauseResumeRecording();
                if (!mLibraryConfig.isShowLibrary()) {
                    CoachMarkManager.getInstance().dismissMark(Keys.stopRecordingIdentifier);
                }
                break;
            case R.id.theme_icon:
                // Marks the theme icon as the reason the right pane opened, as opposed to a swipe.
                mSource = "ThemeIcon";
                mRootView.openRightPane();
                break;
        }
    }

    private void closeOrOpenFilterLayoutLandscape() {
        if (mFilterLandscapeParent.getVisibility() == View.VISIBLE) {
            hideInstantEffectLayoutLandscape();
        } else {
            popupInstantEffectLayoutLandscape();
        }
    }


    /**
     * Slides the landscape instant-action bar to y = 0 while moving its toggle down by one bar
     * height, restoring the open drawer icon and cross-fading the handles; all seven animators run
     * together for 150 ms. The preference records the bar as open.
     */
    private void popupInstantEffectLayoutLandscape() {
        AnimatorSet effectLayoutAnimatorSet = new AnimatorSet();
        ArrayList<Animator> animatorArrayList = new ArrayList<>();
        AppPreferences.getInstance(this).setDrawerPreference(true);

        if (mFilterLandscapeParent.getVisibility() != View.VISIBLE) {
            final FrameLayout landscapeFilterToggle = (FrameLayout) findViewById(R.id.toggle_parent);
            ObjectAnimator animatorSlide = ObjectAnimator.ofFloat(mFilterLandscapeParent, "y", 0f);
            animatorSlide.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mFilterLandscapeParent.setVisibility(View.VISIBLE);
                    mFilterLandscapeParent.setAlpha(0f);
                    mNobHiddenLandscape.setVisibility(View.VISIBLE);
                    mNobHiddenLandscape.setAlpha(0f);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mNobActiveLandscape.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorArrayList.add(animatorSlide);
            float yPosition = landscapeFilterToggle.getY() + getResources().getDimension(R.dimen.instant_action_bar_height);
            // Pivot at the top so the icon shrinks toward the bar edge.
            mDrawerIconLandscape.setPivotY(0);
            ObjectAnimator toggleAnimationPosition = ObjectAnimator.ofFloat(landscapeFilterToggle, "y", yPosition);
            ObjectAnimator toggleAnimationScaleY = ObjectAnimator.ofFloat(mDrawerIconLandscape, "scaleY", mDrawerIconLandscape.getScaleY(), 0.5f);
            ObjectAnimator toggleAnimationScaleX = ObjectAnimator.ofFloat(mDrawerIconLandscape, "scaleX", mDrawerIconLandscape.getScaleX(), 1 + mMaxScaleProperty);
            ObjectAnimator nobAnimatorActive = ObjectAnimator.ofFloat(mNobActiveLandscape, View.ALPHA, mNobActiveLandscape.getAlpha(), 0);
            ObjectAnimator nobAnimatorHidden = ObjectAnimator.ofFloat(mNobHiddenLandscape, View.ALPHA, mNobHiddenLandscape.getAlpha(), 1);
            ObjectAnimator effectLayoutAnimator = ObjectAnimator.ofFloat(mFilterLandscapeParent, View.ALPHA, mFilterLandscapeParent.getAlpha(), 1);
            toggleAnimationScaleY.setDuration(150L);
            toggleAnimationScaleX.setDuration(150L);
            toggleAnimationPosition.setDuration(150L);
            nobAnimatorActive.setDuration(150L);
            nobAnimatorHidden.setDuration(150L);
            animatorSlide.setDuration(150L);
            effectLayoutAnimator.setDuration(150L);
            animatorArrayList.add(toggleAnimationPosition);
            animatorArrayList.add(toggleAnimationScaleX);
            animatorArrayList.add(nobAnimatorActive);
            animatorArrayList.add(nobAnimatorHidden);
            animatorArrayList.add(effectLayoutAnimator);
            animatorArrayList.add(toggleAnimationScaleY);
            effectLayoutAnimatorSet.playTogether(animatorArrayList);
            effectLayoutAnimatorSet.start();
        }
    }



    /**
     * Flips the grid and saves the result, which onAttachFragment and setGridOnModeChange read
     * back.
     */
    private void toggleGrid() {
        mLiveVideoCaptureFragment
                .setGridVisible(!mLiveVideoCaptureFragment.isGridVisible());
        mSharedPreferences.edit().putBoolean("VIZMATO_GRID_KEY",
                mLiveVideoCaptureFragment.isGridVisible()).apply();
        mGridIcon.setSelected(mLiveVideoCaptureFragment.isGridVisible());
    }

    /**
     * Opens the portrait bar with a 150 ms slide to drawer height plus bottom padding; it runs
     * only when the application's device angle value is 2 or 3 and the bar is not already visible.
     */
    private void popupInstantEffectLayout() {
        AppPreferences.getInstance(this).setDrawerPreference(true);
        if (AADazzleApplication.getDeviceAngle() == 2
                || AADazzleApplication.getDeviceAngle() == 3) {

            if (mFilterPortraitParent.getVisibility() != View.VISIBLE) {

                AnimatorSet animatorSet = new AnimatorSet();
                List<Animator> arrayAnimator = new ArrayList<>();

                float targetToogleY = getResources().getDimension(R.dimen.drawer_height)
                        + getResources().getDimension(R.dimen.drawer_padding_bottom);
                ObjectAnimator filterActionHolderY = ObjectAnimator.ofFloat(
                        mFilterPortraitParent, "y", targetToogleY);
                filterActionHolderY
                        .addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(final Animator animation) {
                                mFilterPortraitParent.setVisibility(View.VISIBLE);
                                mFilterPortraitParent.setAlpha(0f);
                                nobHidden.setVisibility(View.VISIBLE);
                                nobHidden.setAlpha(0.0f);
                                // Marked open when the animation starts, so layout changes during
                                // the slide already treat the bar as open.
                                mInstantActionOpen = true;
                                findViewById(R.id.border2).setBackgroundColor(
                                        GlitchStarUtils.getColorCompat( getBaseContext(), R.color.color_background_nob));
                            }

                            @Override
                            public void onAnimationEnd(final Animator animation) {
                                nobActive.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationCancel(final Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(final Animator animation) {
                            }
                        });
                arrayAnimator.add(filterActionHolderY);

                FrameLayout instantActionToggleParent = (FrameLayout) findViewById(R.id.toggle_parent_potrait);
                // Pivot at the bottom, so the icon changes size toward the record layout.
                mDrawerIcon.setPivotY(mDrawerIcon.getMeasuredHeight());
                ObjectAnimator toogleLayoutAnimator = ObjectAnimator.ofFloat(
                        instantActionToggleParent, "y", 0f);

                ObjectAnimator drawer_toggle_y = ObjectAnimator.ofFloat(mDrawerIcon, "scaleY",
                        new float[]{mDrawerIcon.getScaleY(), 0.5f});
                ObjectAnimator drawer_toggle_x = ObjectAnimator.ofFloat(mDrawerIcon, "scaleX",
                        new float[]{mDrawerIcon.getScaleX(), mMaxScaleProperty + 1.0f});


                ObjectAnimator scrollResultAnimator1 = ObjectAnimator.ofFloat(nobActive,
                        View.ALPHA,
                        new float[]{nobActive.getAlpha(), 0.0f});
                ObjectAnimator scrollResultAnimator2 = ObjectAnimator.ofFloat(nobHidden,
                        View.ALPHA,
                        new float[]{nobHidden.getAlpha(), 1.0f});
                ObjectAnimator scrollResultAnimator3 = ObjectAnimator.ofFloat(
                        mFilterPortraitParent,
                        View.ALPHA,
                        new float[]{mFilterPortraitParent.getAlpha(), 1.0f});


                filterActionHolderY.setDuration(150);
                toogleLayoutAnimator.setDuration(150);
                drawer_toggle_y.setDuration(150);
                drawer_toggle_x.setDuration(150);
                scrollResultAnimator3.setDuration(150);
                scrollResultAnimator1.setDuration(150);
                scrollResultAnimator2.setDuration(150);

                arrayAnimator.add(toogleLayoutAnimator);
                arrayAnimator.add(drawer_toggle_x);
                arrayAnimator.add(scrollResultAnimator1);
                arrayAnimator.add(scrollResultAnimator2);
                arrayAnimator.add(scrollResultAnimator3);
                arrayAnimator.add(drawer_toggle_y);

                animatorSet.playTogether(arrayAnimator);
                animatorSet.start();
            }
        }
    }

    /**
     * Mirror of popupInstantEffectLayout: slides the bar one bar height further down, restores the
     * closed icon shape and swaps the handles, then hides the bar and recolours the border at the
     * end.
     */
    private void hideInstantEffectLayout() {
        AppPreferences.getInstance(this).setDrawerPreference(false);
        if (AADazzleApplication.getDeviceAngle() == 2
                || AADazzleApplication.getDeviceAngle() == 3) {
            if (mFilterPortraitParent.getVisibility() == View.VISIBLE) {
                float targetToogleY = getResources().getDimension(R.dimen.drawer_height)
                        + getResources().getDimension(R.dimen.instant_action_bar_height)
                        + getResources().getDimension(R.dimen.drawer_padding_bottom);
                AnimatorSet animatorSet = new AnimatorSet();
                List<Animator> arrayAnimator = new ArrayList<>();
                ObjectAnimator filterActionHolderY = ObjectAnimator.ofFloat(
                        mFilterPortraitParent, "y", targetToogleY);
                filterActionHolderY
                        .addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(final Animator animation) {
                                mInstantActionOpen = false;
                                nobActive.setVisibility(View.VISIBLE);
                                nobActive.setAlpha(0.0f);

                            }

                            @Override
                            public void onAnimationEnd(final Animator animation) {
                                // The bar is hidden only once it has slid off, so it stays visible
                                // during the animation.
                                mFilterPortraitParent.setVisibility(View.INVISIBLE);
                                findViewById(R.id.border2).setBackgroundColor(
                                        GlitchStarUtils.getColorCompat( getBaseContext(), R.color.color_drawer_record));
                                nobHidden.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationCancel(final Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(final Animator animation) {
                            }
                        });
                FrameLayout instantActionToggleLayoutHolder =
                        (FrameLayout) findViewById(R.id.toggle_parent_potrait);
                arrayAnimator.add(filterActionHolderY);
                float height = getResources().getDimension(R.dimen.instant_action_bar_height);
                mDrawerIcon.setPivotY(mDrawerIcon.getMeasuredHeight());
                ObjectAnimator drawer_toggle_y = ObjectAnimator.ofFloat(
                        mDrawerIcon, "scaleY", mDrawerIcon.getScaleY(), 1.0f);

                ObjectAnimator drawer_toggle_x = ObjectAnimator.ofFloat(
                        mDrawerIcon, "scaleX", mDrawerIcon.getScaleX(), 1.0f);

                ObjectAnimator toogleLayoutUpAnimator = ObjectAnimator.ofFloat(
                        instantActionToggleLayoutHolder, "y", height);
                ObjectAnimator scrollResultAnimator1 = ObjectAnimator.ofFloat(
                        nobActive, View.ALPHA, 0.0f, 1f);
                ObjectAnimator scrollResultAnimator2 = ObjectAnimator.ofFloat(
                        nobHidden, View.ALPHA, 1.0f, 0f);
                ObjectAnimator scrollResultAnimator3 = ObjectAnimator.ofFloat(
                        mFilterPortraitParent, View.ALPHA, mFilterPortraitParent.getAlpha(), 0f);

                filterActionHolderY.setDuration(150);
                drawer_toggle_y.setDuration(150);
                toogleLayoutUpAnimator.setDuration(150);
                drawer_toggle_x.setDuration(150);
                scrollResultAnimator3.setDuration(150);
                scrollResultAnimator1.setDuration(150);
                scrollResultAnimator2.setDuration(150);


                arrayAnimator.add(scrollResultAnimator1);
                arrayAnimator.add(scrollResultAnimator3);
                arrayAnimator.add(drawer_toggle_x);
                arrayAnimator.add(drawer_toggle_y);
                arrayAnimator.add(scrollResultAnimator2);
                arrayAnimator.add(toogleLayoutUpAnimator);

                animatorSet.playTogether(arrayAnimator);
                animatorSet.start();
            }
        }
    }

    /**
     * Slides the landscape bar up to minus one bar height and moves its toggle up by the same
     * amount, then hides the bar and its handle when done.
     */
    private void hideInstantEffectLayoutLandscape() {
        float height = -getResources().getDimension(R.dimen.instant_action_bar_height);
        AppPreferences.getInstance(this).setDrawerPreference(false);
        if (mFilterLandscapeParent.getVisibility() == View.VISIBLE) {
            AnimatorSet animatorSet = new AnimatorSet();
            List<Animator> arrayAnimator = new ArrayList<>();

            FrameLayout instantActionToogleLayoutHolder = (FrameLayout) findViewById(R.id.toggle_parent);
            ObjectAnimator filterActionHolderY = ObjectAnimator.ofFloat(mFilterLandscapeParent, "y",
                    height);
            filterActionHolderY
                    .addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(final Animator animation) {
                            mNobActiveLandscape.setVisibility(View.VISIBLE);
                            mNobActiveLandscape.setAlpha(0.0f);

                        }

                        @Override
                        public void onAnimationEnd(final Animator animation) {
                            mFilterLandscapeParent.setVisibility(View.INVISIBLE);
                            mNobHiddenLandscape.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(final Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(final Animator animation) {
                        }
                    });
            arrayAnimator.add(filterActionHolderY);
            // The toggle target is relative to its current position.
            float toggleHolderY = instantActionToogleLayoutHolder.getY() -
                    getResources().getDimension(R.dimen.instant_action_bar_height);

            mDrawerIconLandscape.setPivotY(0f);
            ObjectAnimator drawer_toggle_y = ObjectAnimator.ofFloat(mDrawerIconLandscape, "scaleY",
                    mDrawerIconLandscape.getScaleY(), 1.0f);
            ObjectAnimator drawer_toggle_x = ObjectAnimator.ofFloat(mDrawerIconLandscape, "scaleX",
                    mDrawerIconLandscape.getScaleX(), 1.0f);

            ObjectAnimator scrollResultAnimator1 = ObjectAnimator.ofFloat(mNobActiveLandscape,
                    View.ALPHA,
                    0.0f, 1f);
            ObjectAnimator scrollResultAnimator2 = ObjectAnimator.ofFloat(mNobHiddenLandscape,
                    View.ALPHA,
                    1.0f,
                    0f);
            ObjectAnimator scrollResultAnimator3 = ObjectAnimator.ofFloat(mFilterLandscapeParent,
                    View.ALPHA,
                    mFilterLandscapeParent.getAlpha(), 0f);
            ObjectAnimator instantActionToogleLayoutHolderY = ObjectAnimator.ofFloat(
                    instantActionToogleLayoutHolder, "y", toggleHolderY);

            filterActionHolderY.setDuration(150);
            drawer_toggle_y.setDuration(150);
            instantActionToogleLayoutHolderY.setDuration(150);
            drawer_toggle_x.setDuration(150);
            scrollResultAnimator3.setDuration(150);
            scrollResultAnimator1.setDuration(150);
            scrollResultAnimator2.setDuration(150);


            arrayAnimator.add(scrollResultAnimator1);
            arrayAnimator.add(scrollResultAnimator3);
            arrayAnimator.add(drawer_toggle_x);
            arrayAnimator.add(drawer_toggle_y);
            arrayAnimator.add(scrollResultAnimator2);
            arrayAnimator.add(instantActionToogleLayoutHolderY);

            animatorSet.playTogether(arrayAnimator);
            animatorSet.start();
        }
    }

    private void closeOrOpenFilteRLayout() {
        if (mFilterPortraitParent.getVisibility() == View.VISIBLE) {
            hideInstantEffectLayout();
        } else {
            popupInstantEffectLayout();
        }
    }

    /**
     * Pauses when recording is running and not paused; in every other state it starts the timer
     * and resumes the controller. Analytics are taken before the pause flag is set, so
     * setDataForAnalytics sees a running recording.
     */
    private void pauseResumeRecording() {

        if (isRecording && !mIsRecordingPaused) {
            //Pause recording
            setDataForAnalytics();

            mIsRecordingPaused = true;
            mLiveVideoCaptureFragment.pauseRecording();
            mPauseResumeRecording.setImageResource(R.drawable.record_pause_play);
            stopTimer();
        } else {
            // startTimer resets the elapsed value to 0, but each tick reads the controller's total
            // recording time, so the clock continues from where it paused.
            startTimer();
            mIsRecordingPaused = false;
            mLiveVideoCaptureFragment.resumeRecording();
            mPauseResumeRecording.setImageResource(R.drawable.record_pause);
        }
    }

    private void sendAnalyticInfo() {
        // Milliseconds to whole seconds; 12750 ms becomes 12.
        mRecordedVideoLength = (int) (mLiveVideoCaptureFragment.getRecordingTime() / 1000);
    }


    /**
     * Start or stop entry point for both record buttons. The button is disabled first so repeated
     * taps cannot overlap; a visible purchase call-to-action blocks recording and returns with the
     * button enabled again.
     */
    private void startResumeRecording() {
        mRecordButton.setEnabled(false);
        if (mPurchaseCTA.getVisibility() == View.VISIBLE) {

            HashMap<String, Object> lIAHashmap = (HashMap<String, Object>) mPurchaseCTA.getTag();

            String lCTAText = null;
            if (lIAHashmap.containsKey("FILTER_NAME")) {
                lCTAText = (String) lIAHashmap.get("FILTER_NAME") + " " + getString(R.string.type_effect);
                lCTAText = String.format(Locale.getDefault(), getString(R.string.record_purchase_desc), lCTAText);

            } else {

                lCTAText = (String) lIAHashmap.get("FLAVOUR_NAME") + " " + getString(R.string.type_theme);
                lCTAText = String.format(Locale.getDefault(), getString(R.string.record_purchase_desc), lCTAText);
            }

            mRecordButton.setEnabled(true);
            return;
        }

        releaseThemeAudioPlayer();
        // Stopping: the saving dialog appears only when the controller was really stopped, and the
        // button then stays disabled until onCompletionOfVideoSaving; otherwise it is enabled
        // again here.
        if (mIsRecordingPaused || isRecording) {
            if (stopRecording()) {
                DialogUtils.showProgress(this, R.string.saving_video);
            } else {
                mRecordButton.setEnabled(true);
            }
        } else {
            setDataForAnalytics();
            // Free space is checked before recording starts; running out of space later stops the
            // recording and shows the disk-full dialog.
            boolean canRecord = mMemoryAnalyser.startMonitoring(new Handler(),
                    new MemoryMonitor.MemoryListener() {
                        @Override
                        public void onMemoryError() {
                            AAVideoEditingActivity.this.stopRecording();
                            DiskFullDialogs.showDiskFullError(
                                    AAVideoEditingActivity.this);
                        }
                    });
            if (!canRecord) {
                DiskFullDialogs.showDiskFullError(this);
                mRecordButton.setEnabled(true);
                return;
            }
            startRecording();
            // startRecording leaves isRecording false when it fails, so nothing else is started.
            if (!isRecording) {
                mRecordButton.setEnabled(true);
                return;
            }
            startTimer();
            mRecordButton.setSelected(true);
            mRootView.setLockLayout(true);
            mRecordButton.setEnabled(true);
        }
    }

    /**
     * Resets the recording UI, increments the saved created-video count and stops the controller;
     * returns whether a stop was actually issued. The count goes up on every call, including calls
     * where nothing was recording.
     */
    private boolean stopRecording() {
        CoachMarkManager.getInstance().dismissMark(Keys.stopRecordingIdentifier);
        SharedPreferences preferences = GlitchStarUtils
                .getPreferences(getApplicationContext());
        int numOfVidCreated = preferences.getInt(Keys.numOfVideoCreated, 0) + 1;
        preferences.edit().putInt(Keys.numOfVideoCreated, numOfVidCreated).apply();

        mMemoryAnalyser.stopMonitoring();
        // The theme icon comes back only in video mode and only when the screen was not opened in
        // GIF mode.
        if (!mIsGIFMode && mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_VIDEO) {
            mThemeFilterIcon.setVisibility(View.VISIBLE);
        }

        if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF)
            mGifRecordButton.stopRecordAnimation();

        // On the combined video and GIF screen, the mode switch hidden by startRecording becomes
        // visible again.
        if (mLibraryConfig
                .getScreenType()
                == CameraScreenType.CAMERA_SCREEN_TYPE_VIDEO_GIF) {
            mRecordModeSwitch.setVisibility(View.VISIBLE);
        }

        isRecording = false;
        // The output path is read before the controller stops, so onCompletionOfVideoSaving and
        // launchPlayer know which file to use.
        mLastVideoPath = mLiveVideoCaptureFragment.getOutputPath();

        mPauseResumeRecording.setVisibility(View.GONE);
        boolean flag = stopRecordingVideo();
        mToolbarText.setVisibility(View.GONE);
        // The toolbar timer goes back to its initial text for the next recording.
        mToolbarText.setText(mInitialTime);
        mRecordTimeLayout.setVisibility(View.GONE);
        mRecordBlinkView.setVisibility(View.INVISIBLE);
        mMusicButton.setVisibility(View.VISIBLE);
        updateMusicHistoryMark();
        mRecordButton.setSelected(false);
        mRootView.setLockLayout(false);
        sendAnalyticInfo();
        stopTimer();
        mPauseResumeRecording.setImageResource(R.drawable.record_pause);
        supportInvalidateOptionsMenu();

        if (!GlitchStarUtils.isTablet(this)) {
            // Unlocks the phone instant-action adapter that startRecording locked.
            mIAAdapter.setLockedMode(false);
        }
        return flag;
    }

    /**
     * Locks panes, swaps the controls into recording mode, shows the stop coach mark on the plain
     * video screen and starts the controller. If anything throws, stopRecording rolls the UI back
     * and a toast is shown.
     */
    private void startRecording() {
        try {
            mRootView.setLockLayout(true);

            mRecordButton.setSelected(true);
            mThemeFilterIcon.setVisibility(View.GONE);
            mRecordTimeLayout.setVisibility(View.VISIBLE);
            if (mLibraryConfig.getScreenType() == CameraScreenType.CAMERA_SCREEN_TYPE_VIDEO_GIF) {
                mRecordModeSwitch.setVisibility(View.INVISIBLE);
            }

            if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_VIDEO) {
                mToolbarText.setText(mInitialTime);
                mToolbarText.setVisibility(View.VISIBLE);
                mPauseResumeRecording.setVisibility(View.VISIBLE);
                mRecordBlinkView.setVisibility(View.VISIBLE);
            } else {
                mGifRecordButton.startRecordAnimation();
            }
            mFlipCam.setVisibility(View.GONE);
            if (!mLibraryConfig.isShowLibrary()
                    && mRecordModeSwitch.getCurrentRecordMode() != RecordMode.RECORD_MODE_GIF) {
                CoachMarkManager.getInstance().show(Keys.stopRecordingIdentifier,
                        this);
            }

            // isRecording becomes true before the controller starts, so a failure in
            // startRecordingVideo is undone by stopRecording in the catch block.
            isRecording = true;
            mMusicButton.setVisibility(View.GONE);
            mMusicHistoryMark.setVisibility(View.GONE);
            mThemeHistoryMark.setVisibility(View.GONE);
            startRecordingVideo();

            supportInvalidateOptionsMenu();

            if (!GlitchStarUtils.isTablet(this)) {
                // Instant-action choices are locked on phones while recording.
                mIAAdapter.setLockedMode(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            stopRecording();
            Toast.makeText(this, getString(R.string.toast_recording_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * At the start of a recording this snapshots what is applied: one count each for a non-zero
     * audio and video filter, theme 1 for any non-zero FLAVOUR_ID (400 included), and music 1 when
     * a music path is set. While recording it reads the elapsed time.
     */
    private void setDataForAnalytics() {
        if (!mIsRecordingPaused && !isRecording) {
            mCountVideoFilter = 0;
            mCountAudioFilterCount = 0;
            mThemeApplied = 0;
            mFilterApplied = 0;
            if (mCurrentAudioFilter != 0) {
                mCountAudioFilterCount++;
            }
            if (mCurrentFilterId != 0) {
                mCountVideoFilter++;
            }

            int flavourId = (Integer) AADazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID");

            if (flavourId == 400) {
                mThemeApplied = 1;
            } else if (flavourId != 0) {
                mThemeApplied = 1;
            } else {
                mThemeApplied = 0;
            }

            if (mCurrentMusicPath != null) {
                mMusicApplied = 1;
            } else {
                mMusicApplied = 0;
            }
        } else if (isRecording && !mIsRecordingPaused) {
            int video_length = (int) (mLiveVideoCaptureFragment.getRecordingTime() / 1000);
            if (mCountAudioFilterCount > 0) {

            }
            if (mCountVideoFilter > 0) {

            }
        }
    }



    @Override
    public void onBackPressed() {
        // Back presses only take effect once the coach-mark overlay preference is true. Priority:
        // close the store pop-up, let the library handle the back press, or leave the screen.
        if (mSharedPreferences.getBoolean(Keys.coachMarkOverlayIdentifier, false)) {
            if (mStorePopUpFragment.isAdded()) {
                mStorePopUpFragment.dismissPopUp();
            } else if (mLibraryFragment.handleBackPressed()) {
                mLibraryFragment.onBackPressed();
            } else {
                CoachMarkManager.getInstance().setListener(null);
                clearCoachMark();
                if (isRecording) {
                    // When recording, the exit waits for saving: the flag makes
                    // onCompletionOfVideoSaving call handleBackPressed afterwards.
                    mOnBackPressed = true;
                    stopRecording();
                } else {
                    if (mLibraryConfig.getScreenType() == CameraScreenType.CAMERA_SCREEN_TYPE_VIDEO_GIF) {
                        // White covering background on the combined video and GIF screen.
                        mProgressLayout.setBackgroundColor(Color.WHITE);

                    }
                    // Posted so the back handling runs after the current event.
                    mProgressLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                handleBackPressed();
                            } catch (Exception c) {
                            }
                        }
                    });

                }
            }
        }
    }

    /**
     * Saves store state, stops the theme audio and pending coach marks, hides the preview, stops
     * any recording, shuts the camera down and unregisters orientation, purchase and coach-mark
     * listeners.
     */
    @Override
    protected void onPause() {

        // write all the store objects
        GateKeepClass.getInstance(this).writeStoreObjects();

        releaseThemeAudioPlayer();
        clearCoachMarkHandler();
        mIsActivityVisible = false;
        mRootView.setKeepScreenOn(false);
        // When the pause is caused by opening the music screen, the progress layout stays hidden
        // so the preview is not covered.
        if (!getIntent().getBooleanExtra("MUSIC_OPENED", false)) {
            mProgressLayout.setVisibility(View.VISIBLE);
        }

        mLiveVideoCaptureFragment.hidePreview();
        NotificationCenter.getInstance().removeObserverForKey("orientation", this);
        // During a recording the "saving complete" observer stays registered, because stopping
        // below triggers that notification.
        if (!isRecording) {
            NotificationCenter.getInstance().removeObserverForKey("saving complete", this);
        }
        if (isRecording) {
            // Pause first, then stop; stopRecordingVideo resumes a paused recording before
            // stopping it.
            pauseResumeRecording();
            stopRecording();
            mPauseResumeRecording.setImageResource(R.drawable.record_pause);
        }
        mLiveVideoCaptureFragment.shutdown();
        if (circularReveal != null) {
            circularReveal.removeAllListeners();
            circularReveal = null;
        }
        AADazzleApplication.unregisterOrientationListener();

        CoachMarkManager.getInstance().setListener(null);
        mRecevier.unregister();

        if (mCameraErrorSnackbar != null) {
            mCameraErrorSnackbar.dismiss();
            mCameraErrorSnackbar = null;
        }

        super.onPause();
    }

    private void releaseThemeAudioPlayer() {
        if (mThemeAudioPlayer != null) {
            mThemeAudioPlayer.stop();
            mThemeAudioPlayer.release();
            mThemeAudioPlayer = null;
        }
    }

    /**
     * Clears the media source, takes audio focus, refreshes theme state and history marks, then
     * initializes the camera or handles permissions, registers observers and reapplies orientation
     * and record mode.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mIsActivityVisible = true;
        MediaSource mediaSourceInstance = MediaSource.getInstance();
        mediaSourceInstance.clear();

        GlitchStarUtils.requestAudioFocus(this);

        mRootView.setKeepScreenOn(true);

        mRootView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mIAAdapter.notifyDataSetChanged();
                } catch (Exception c) {
                }
            }
        });

        // With no theme active (FLAVOUR_ID 0), the theme icon, grid and phone adapter are reset to
        // the default selection.
        if (((int) AADazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID")) == 0) {
            mThemeFilterIcon.setSelected(false);
            supportInvalidateOptionsMenu();
            if (mThemeFilterGrid != null) {
                mThemeFilterGrid.reset(AADazzleApplication.getmActiveFlavourInfo());
            }
            mUpdateInstantAdapter = true;
            if (!GlitchStarUtils.isTablet(this)) {
                mIAAdapter.applyFlavour(AADazzleApplication.getmActiveFlavourInfo());
            }
        }

        if (mThemeFilterGrid != null) {
            mThemeFilterGrid.reset(AADazzleApplication.getmActiveFlavourInfo());
        }

        updateMusicHistoryMark();
        // With a controller that is not ready, a leftover progress dialog is dismissed.
        if (!mLiveVideoCaptureFragment.isReady()) {
            DialogUtils.dismissProgress();
        }


        // If PermissionUtils reports the permissions as present, the denial fragment is released
        // and the preview starts; otherwise, unless the music screen is open or the denial layout
        // is already shown, a request is made.
        if (PermissionUtils.hasPermissions(this, new String[]{})) {
            if (mPermissionDenyFragment != null) {
                mPermissionDenyFragment.release();
            }
            mPermissionDenyView.setVisibility(View.GONE);
            mLiveVideoCaptureFragment.initialize();
            mLiveVideoCaptureFragment.showPreview();
        } else if (!getIntent().getBooleanExtra("MUSIC_OPENED", false) && !mPermissionDenied) {
            // "Permission" is saved after the first code-12 result. Later resumes request again
            // while checkNeverAskAgainPermission returns true; when it returns false, a denied
            // result is passed straight to onRequestPermissionsResult so the denial layout appears
            // without a system dialog.
            if (mSharedPreferences.getBoolean("Permission", false)) {
                if (checkNeverAskAgainPermission(new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"})) {
                    PermissionUtils.requestPermissionsIfNeeded(this, new String[]{}, 12);
                } else {
                    onRequestPermissionsResult(12,
                            new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"},
                            new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
                }
            } else {
                PermissionUtils.requestPermissionsIfNeeded(this, new String[]{}, 12);
            }
        }

        // The observers are registered by method name and removed in onPause, so each resume
        // registers them again.
        NotificationCenter.getInstance().addObserverForKey("orientation", this, "changeViewConfigToLandscape");
        NotificationCenter.getInstance().addObserverForKey("saving complete", this, "onCompletionOfVideoSaving");

        AADazzleApplication.registerOrientationListener();
        supportInvalidateOptionsMenu();


        changeViewConfigToLandscape(AADazzleApplication.getDeviceAngle());

        // Pane positions are reset only on later resumes, after a layout pass, once they may have
        // been moved.
        if (mFirstOnResume) {
            mFirstOnResume = false;
        } else {
            mRootView.requestLayout();
            mRootView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mRootView.resetLeftPane();
                        mRootView.resetRightPane();
                    } catch (Exception c) {
                    }
                }
            });
        }

        mRecevier.register();

        supportInvalidateOptionsMenu();

        mFlashPortrait.setSelected(mLiveVideoCaptureFragment.isFlashOn());

        try {
            // restore = true reapplies the mode's layout without unlocking panes or changing the
            // preset.
            changeRecordType(mRecordModeSwitch.getCurrentRecordMode(), true);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        // Reapplied last, because the calls above may have laid out for the device angle while the
        // library is still in front.
        if (mHasLibraryOverlay) {
            updateOrientation(0);
        }
    }

    /**
     * init the camera mode
     */
    private void initCameraMode() {
        try {
            if (mLiveVideoCaptureFragment != null && (!mLiveVideoCaptureFragment.isMirrored())) {
                mCameraMode = "Regular";
            } else {
                mCameraMode = "Selfie";
            }
        } catch (Exception c) {
            c.printStackTrace();
        }
    }

    /**
     * Records whether the library fragment holds its permissions; when it does and the denial
     * fragment exists, the fragment's button is refreshed with the never-ask-again state.
     */
    public void setLibraryFragmentPermissionStatus(boolean isPermissionGranted) {
        mLibraryFragmentReceivedPermission = isPermissionGranted;
        if (mLibraryFragmentReceivedPermission && mPermissionDenyFragment != null) {
            boolean neverasked = checkNeverAskAgainPermission(new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"});
            mPermissionDenyFragment.updateViewListener(neverasked);
        }
    }


    /**
     * Code 11 belongs to the library and is forwarded. Code 12 is the camera path: the preview
     * starts only when the granted count equals the result count. Example: three results with two
     * granted fails (2 ≠ 3) and shows the denial layout; an empty result array passes (0 = 0).
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case 11:
                checkPermissionLayoutVisibilty();
                mLibraryFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            case 12:
                mSharedPreferences.edit().putBoolean("Permission", true).apply();
                int result = 0;
                for (int i : grantResults) {
                    if (i == PackageManager.PERMISSION_GRANTED) {
                        result++;
                    }
                }
                if (result == grantResults.length) {
                    getBaseContext();
                    mLiveVideoCaptureFragment.initialize();
                    mLiveVideoCaptureFragment.showPreview();
                } else {
                    loadPermissionDeniedLayout(permissions);
                }
                break;
        }
    }

    /**
     * Creates the denial fragment once and places it over the preview. commitAllowingStateLoss
     * keeps the commit from throwing when the activity state has already been saved.
     */
    private void loadPermissionDeniedLayout(String[] permissions) {
        if (mPermissionDenyFragment == null) {
            mPermissionDenyFragment = new DZPermissionDenyFragment();
            Bundle mBundle = new Bundle();
            mBundle.putBoolean("CAMERA_MODE", true);
            mPermissionDenyFragment.setArguments(mBundle);

            FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
            mFragmentTransaction.replace(R.id.recording_permission_view, mPermissionDenyFragment);
            mFragmentTransaction.commitAllowingStateLoss();
        }

        boolean neverasked = checkNeverAskAgainPermission(permissions);
        mPermissionDenyFragment.updateViewListener(neverasked);
        getBaseContext();
        checkPermissionLayoutVisibilty();
        // Once denied, onResume stops re-requesting permissions.
        mPermissionDenied = true;
    }

    /**
     * With the library enabled, the denial view is visible when PermissionUtils reports the
     * permissions as present and hidden otherwise; without the library it is always visible.
     */
    private void checkPermissionLayoutVisibilty() {
        if (mLibraryConfig.isShowLibrary()) {
            if (PermissionUtils.hasPermissions(this, new String[]{})) {
                mPermissionDenyView.setVisibility(View.VISIBLE);
            } else {
                mPermissionDenyView.setVisibility(View.GONE);
            }
        } else {
            mPermissionDenyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns false for the first permission that is not granted and for which no rationale should
     * be shown, and true when every permission passes. Example: a missing camera permission whose
     * rationale check returns false gives false.
     */
    private boolean checkNeverAskAgainPermission(String[] permissions) {
        for (String permission : permissions) {
            boolean granted = PermissionUtils.hasPermissions(this, new String[]{});
            if (!granted && !ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                return false;
            }
        }
        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the Facebook callback manager first, so share outcomes reach the
        // callback registered in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // Code 12 is the music screen started by showMusicFragment; the music button is enabled
        // again and the music-open flag cleared.
        if (requestCode == 12) {
            mMusicButton.setEnabled(true);
            getIntent().putExtra("MUSIC_OPENED", false);
            mProgressLayout.setVisibility(View.VISIBLE);
            if (data != null) {
                Bundle bundle = data.getExtras();
                HashMap<String, Object> activeFlavourInfo = AADazzleApplication.getmActiveFlavourInfo();

                if (bundle != null) {
                    mCurrentVolume = bundle.getInt("SEEK_VALUE");
                    String audioName = bundle.getString("FLAVOUR_AUDIO_PATH");
                    // When "music_old" is true, the current music is kept unchanged.
                    boolean resolutionChanged = data.getExtras().getBoolean("music_old");
                    if (!mLibraryConfig.isShowLibrary() && mRecordModeSwitch.getCurrentRecordMode() != RecordMode.RECORD_MODE_GIF) {
                        CoachMarkManager.getInstance().show(Keys.startRecordingIdentifier, this);
                    }

                    if (!resolutionChanged) {
                        if (audioName != null) {

                            if (audioName.startsWith("android.resource://")) {
                                int audioID = Integer.parseInt(audioName.substring(audioName.lastIndexOf("/") + 1));

                                activeFlavourInfo.put("FLAVOUR_AUDIO_PATH", audioID);
                                mCurrentMusicResourceId = audioID;
                                mCurrentMusicPath = null;
                            } else {
                                activeFlavourInfo.put("FLAVOUR_AUDIO_PATH", audioName);
                                mCurrentMusicPath = audioName;
                                mCurrentMusicResourceId = -1;

                            }
                            mCurrentMusicVolumeValue = mCurrentVolume;
                            activeFlavourInfo.put("SEEK_VALUE", mCurrentVolume);

                            mCurrentMusicStartPosition = bundle.getInt("track_start_position");
                            activeFlavourInfo.put("track_start_position", bundle.getInt("track_start_position"));
                        } else {
                            // No audio returned means music was removed: the flavour gets −1 at
                            // volume 50 and all four music fields are reset.
                            activeFlavourInfo.put("FLAVOUR_AUDIO_PATH", -1);
                            activeFlavourInfo.put("SEEK_VALUE", 50);

                            mCurrentMusicPath = null;
                            mCurrentMusicResourceId = -1;
                            mCurrentMusicVolumeValue = -1;
                            mCurrentMusicStartPosition = -1;
                        }
                    }
                }


                // The instant-action selection is cleared and the changed flavour sent to the
                // preview.
                mIAAdapter.clearSelection();


                AADazzleApplication.setmActiveFlavourInfo(activeFlavourInfo);
                mLiveVideoCaptureFragment.requestFilter(AADazzleApplication.getmActiveFlavourInfo());
            }
            updateMusicHistoryMark();
        }

        //update store configs

        GateKeepClass.getInstance(this).handleActivityResult(requestCode, resultCode, data);

        // The store wrapper handles its own results and then has its helper set up again with this
        // activity.
        GateKeepClass.getInstance(this).setUpStoreHelper(this);
    }


    /**
     * Hides the music mark when the flavour's audio is a resource id (including −1) or a file
     * inside the extracted themes folder, and shows it for any other path, which is user-chosen
     * music.
     */
    private void updateMusicHistoryMark() {
        Object current = AADazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_AUDIO_PATH");
        if (current instanceof Integer || current.toString().contains(AssetExtractor.themesDir)) {
            mMusicHistoryMark.setVisibility(View.GONE);
        } else {
            mMusicHistoryMark.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For the custom flavour 400 and the no-theme flavour 0, the user's music, volume and start
     * offset are put back into the flavour, or the audio is cleared when none is chosen. Any other
     * theme drops the user's music and keeps its own audio, because resetAudioActiveFlavour only
     * changes 400 and 0.
     */
    private void updateActiveFlavourAudio() {
        HashMap<String, Object> activeFlavourInfo = AADazzleApplication.getmActiveFlavourInfo();
        try {
            if (((int) activeFlavourInfo.get("FLAVOUR_ID")) == 400 || ((int) activeFlavourInfo.get("FLAVOUR_ID")) == 0) {
                if (mCurrentMusicPath != null || mCurrentMusicResourceId != -1) {
                    if (mCurrentMusicPath != null) {
                        activeFlavourInfo.put("FLAVOUR_AUDIO_PATH", mCurrentMusicPath);
                    } else {
                        activeFlavourInfo.put("FLAVOUR_AUDIO_PATH", mCurrentMusicResourceId);
                    }
                    activeFlavourInfo.put("SEEK_VALUE", mCurrentMusicVolumeValue);
                    activeFlavourInfo.put("track_start_position", mCurrentMusicStartPosition);
                } else {
                    resetAudioActiveFlavour();
                }
            } else {
                mCurrentMusicPath = null;
                mCurrentMusicResourceId = -1;
                mCurrentMusicVolumeValue = -1;
                mCurrentMusicStartPosition = -1;
                resetAudioActiveFlavour();
            }
        } catch (NullPointerException e) {

        }

        AADazzleApplication.setmActiveFlavourInfo(activeFlavourInfo);
        updateMusicHistoryMark();
    }

    /**
     * Sets the no-music values (−1 at volume 50) on the custom and no-theme flavours only; other
     * themes are left as they are.
     */
    private void resetAudioActiveFlavour() {
        HashMap<String, Object> activeFlavourInfo = AADazzleApplication.getmActiveFlavourInfo();
        if (((int) activeFlavourInfo.get("FLAVOUR_ID")) == 400 || ((int) activeFlavourInfo.get("FLAVOUR_ID")) == 0) {
            activeFlavourInfo.put("FLAVOUR_AUDIO_PATH", -1);
            activeFlavourInfo.put("SEEK_VALUE", 50);
            AADazzleApplication.setmActiveFlavourInfo(activeFlavourInfo);
        }
    }


    /**
     * stop the video recording
     */
    private boolean stopRecordingVideo() {

        // resume a paused recording first
        if (mIsRecordingPaused) {
            mLiveVideoCaptureFragment.resumeRecording();
            mIsRecordingPaused = false;
        }

        boolean isStopded = false;
        // A stop is issued only when the controller is both recording and ready; the return value
        // tells the caller whether to show the saving dialog.
        if (mLiveVideoCaptureFragment.isRecording() && mLiveVideoCaptureFragment.isReady()) {
            isStopded = true;
        }

        if (isStopded) {
            mLiveVideoCaptureFragment.stopRecordingChecked();
        }

        // Brings back the flip button that startRecording hid.
        mFlipCam.setVisibility(View.VISIBLE);
        return isStopded;
    }

    /**
     * Hides the preview surface and opens the music screen with code 12, passing the button centre
     * for its reveal and the current volume. MUSIC_OPENED tells onPause and onResume that the
     * camera is paused because of the music screen.
     */
    private void showMusicFragment(float x, float y) {
        if (mLiveVideoCaptureFragment != null) {
            mLiveVideoCaptureFragment.hideSurface();
        }
        Intent intent = new Intent(AAVideoEditingActivity.this, AAMusicSelectionActivity.class);
        intent.putExtra("xvalue", x);
        intent.putExtra("yvalue", y);
        intent.putExtra("parentx", x);
        intent.putExtra("parenty", y);
        intent.putExtra("key_show_volume_controller", false);
        intent.putExtra("SEEK_VALUE", mCurrentVolume);
        intent.putExtra("OWNER_ACTIVITY", "record");
        startActivityForResult(intent, 12);
        getIntent().putExtra("MUSIC_OPENED", true);
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (mLiveVideoCaptureFragment != null) {
                        handler.removeCallbacks(this);
                    }
                } catch (Exception e) {
                }
            }
        };

        handler.postDelayed(runnable, 100);
    }



    /**
     * Opens the last recording. In GIF mode it becomes the only clip of the shared timeline and
     * the edit activity opens in GIF preview; in video mode the intermediate player receives the
     * path and the analytics counts. Nothing happens before a recording exists.
     */
    private void launchPlayer() {
        // launch player

        if (mLastVideoPath != null) {
            if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF) {
                Intent intent = new Intent(this, AAEditActivity.class);
                intent.putExtra("key_player_mode", 2);
                AADazzleApplication.setGifEditMode(AAEditActivity.GIF_EDIT_MODE.GIF_PREVIEW);
                Clip mSel_clip = new Clip(mLastVideoPath, EffectsPlayer.getVideoDuration(mLastVideoPath));
                Timeline mMovie = AADazzleApplication.getMovie();
                // The shared timeline is reset and made exclusive, so only this clip is inserted
                // at 0.
                mMovie.reset();
                mMovie.setExclusive(true);
                mMovie.insertSegment(mSel_clip, 0);
                startActivity(intent);

                if (mLibraryConfig.isShowLibrary() && !mLibraryConfig.isShowRecommendedTab()) {
                } else {
                    ArrayList<String> selected = new ArrayList<String>();
                    selected.add("Record");
                }
            } else {
                Intent intent;
                intent = new Intent(this, IntermediatePlayer.class);
                intent.putExtra("media_path", mLastVideoPath);
                intent.putExtra("gif_mode", (mRecordModeSwitch.getCurrentRecordMode() ==
                        RecordMode.RECORD_MODE_GIF));
                intent.putExtra("APPLIED_THEME_COUNT", mThemeApplied);
                intent.putExtra("APPLIED_FILTER_COUNT", mFilterApplied);
                intent.putExtra("APPLIED_VIDEO_FX_COUNT", mCountVideoFilter);
                intent.putExtra("APPLIED_AUDIO_FX_COUNT", mCountAudioFilterCount);
                intent.putExtra("APPLIED_MUSIC_COUNT", mMusicApplied);
                intent.putExtra("RECORDED_VIDEO_LENGTH", mRecordedVideoLength);

                if (AADazzleApplication.getDeviceAngle() == 1 || AADazzleApplication.getDeviceAngle() == 0) {
                    startActivity(intent);
                } else {
                    startActivity(intent);
                }
            }
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }


    /**
     * Cycles through the supported presets; with three presets, index 2 wraps to 0. The preset is
     * only sent while the camera is running; the index advances either way.
     */
    private void togglePreset() {
        mPresetIndex = (mPresetIndex + 1) % mSupportedPresets.size();
        if (mLiveVideoCaptureFragment.isRunning()) {
            try {
                mLiveVideoCaptureFragment.setPreset(mSupportedPresets.get(mPresetIndex));
            } catch (AssetException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The capture fragment is committed here, but it is configured in onAttachFragment once the
     * transaction runs.
     */
    private void createLiveVideoEditing() {
        mLiveVideoCaptureFragment = new CaptureController();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.video_preview, mLiveVideoCaptureFragment);
        fragmentTransaction.commit();
    }

    /**
     * The theme grid is placed in the right pane; onPostResume gives it the capture controller.
     */
    private void setThemeGridLayout() {
        mThemeFilterGrid = new LivePreviewFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.right_pane, mThemeFilterGrid);
        fragmentTransaction.commit();
    }

    /**
     * mRecordBlinkView and mToolbarText are rebound to the views of the visible toolbar, so the
     * timer and record indicator always write to the one on screen.
     */
    private void setupToolbar(boolean isLandscapeMode) {
        /**
         * Switches between the landscape and the portrait toolbar of the record screen
         */
        if (isLandscapeMode) {
            mToolbar.setVisibility(View.GONE);
            mToolbarLandscape.setVisibility(View.VISIBLE);
            mRecordBlinkView = findViewById(R.id.record_blink_land);
            mToolbarText = (TextView) findViewById(R.id.toolbar_title_land);
            setLandscapeRotation();
        } else {
            mToolbar.setVisibility(View.VISIBLE);
            mToolbarLandscape.setVisibility(View.GONE);
            mRecordBlinkView = findViewById(R.id.record_blink);
            mToolbarText = (TextView) findViewById(R.id.toolbar_title);
        }

    }

    /**
     * Application device angle 0 turns the landscape title 270°, any other value 90°.
     */
    private void setLandscapeRotation() {
        /**
         *To rotate the landscape toolbar text
         */
        if (AADazzleApplication.getDeviceAngle() == 0) {
            findViewById(R.id.toolbar_title_land).setRotation(270);
        } else {
            findViewById(R.id.toolbar_title_land).setRotation(90);
        }
    }

    /**
     * Rotates the record controls to the device angle, animating the top buttons on Lollipop and
     * later. In GIF mode it stops after rotating; in video mode it also sets the drawer icon,
     * borders and portrait bar for the orientation.
     */
    private void setRecordLayoutOrientation(boolean isLandscapeMode) {
        final int deviceAngle = AADazzleApplication.getDeviceAngleIndegree();
        mRecordButton.setRotation(deviceAngle);
        mFilterFlavourIndicator.setRotation(deviceAngle);
        mPauseResumeRecording.setRotation(deviceAngle);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mFlipCam.animate().rotation(deviceAngle).start();
            mMusicButton.animate().rotation(deviceAngle).start();
            mFlashPortrait.animate().rotation(deviceAngle).start();
            mThemeFilterIcon.animate().rotation(deviceAngle).start();

        } else {
            mFlipCam.setRotation(deviceAngle);
            mMusicButton.setRotation(deviceAngle);
            mFlashPortrait.setRotation(deviceAngle);
            mThemeFilterIcon.setRotation(deviceAngle);
        }

        View border1 = findViewById(R.id.border1);
        View border2 = findViewById(R.id.border2);
        mGifRecordButton.setRotation(deviceAngle);

        if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF)
            return;
        if (border1 != null && border2 != null) {
            if (isLandscapeMode) {
                mDrawerIcon.setVisibility(View.GONE);
                border1.setVisibility(View.GONE);
                border2.setVisibility(View.GONE);
            } else {
                mDrawerIcon.setVisibility(View.VISIBLE);
                border1.setVisibility(View.GONE);
                // The portrait bar comes back only if it was open before.
                if (mInstantActionOpen) {
                    mFilterPortraitParent.setVisibility(View.VISIBLE);
                }
                mRecordLayout.setBackgroundColor(GlitchStarUtils.getColorCompat(this, R.color.record_layout_color));
            }
        }
    }

    /**
     * Restores the saved open or closed state of the instant-action bar without animation:
     * landscape handling for application angle values 1 and 0, portrait handling otherwise.
     */
    private void decideInstantActionVisibility() {
        boolean isDrawerPreferenceSet = AppPreferences.getInstance(this).isDrawerPreferenceSet();
        if (AADazzleApplication.getDeviceAngle() == 1 || AADazzleApplication.getDeviceAngle() == 0) {
            if (isDrawerPreferenceSet) {
                popupInstantEffectLayoutLandscape();
            } else {
                hideInstantEffectBarLandscape();
            }
        } else {
            if (isDrawerPreferenceSet) {
                popupInstantEffectLayout();
            } else {
                hideInstantEffectBar();
            }
        }
    }

    /**
     * Places the portrait bar directly in its closed position, one bar height below the open
     * position, with the closed icon shape and handles; it is the end state of
     * hideInstantEffectLayout without animation.
     */
    public void hideInstantEffectBar() {
        /**
         * Hides the Instant Action bar in portrait
         */
        float distancetobeAnimated = getResources().getDimension(R.dimen.drawer_height) + getResources().getDimension(R.dimen.instant_action_bar_height) + getResources().getDimension(R.dimen.drawer_padding_bottom);
        mFilterPortraitParent.setY(distancetobeAnimated);

        float distancetobeAnimatedDrawer = getResources().getDimension(R.dimen.instant_action_bar_height);
        mDrawerIcon.setPivotY(mDrawerIcon.getMeasuredHeight());
        FrameLayout togglePanel = (FrameLayout) findViewById(R.id.toggle_parent_potrait);
        togglePanel.setY(distancetobeAnimatedDrawer);

        mFilterPortraitParent.setAlpha(0);

        mDrawerIcon.setScaleX(1f);
        mDrawerIcon.setScaleY(1f);
        nobActive.setAlpha(1f);
        nobHidden.setAlpha(0f);

        mInstantActionOpen = false;

        mFilterPortraitParent.setVisibility(View.INVISIBLE);

        View border = findViewById(R.id.border2);
        border.setBackgroundColor(GlitchStarUtils.getColorCompat(getBaseContext(), R.color.color_drawer_record));

        nobHidden.setVisibility(View.INVISIBLE);
        nobActive.setVisibility(View.VISIBLE);
    }

    /**
     * Places the landscape bar directly in its closed position at minus one bar height and moves
     * its toggle up by one bar height from where it is now.
     */
    private void hideInstantEffectBarLandscape() {
        float distancetobeAnimated = -(getResources().getDimension(R.dimen.instant_action_bar_height));

        mNobActiveLandscape.setVisibility(View.VISIBLE);
        mNobActiveLandscape.setAlpha(0f);

        mFilterLandscapeParent.setY(distancetobeAnimated);
        FrameLayout togglePanel = (FrameLayout) findViewById(R.id.toggle_parent);
        float translationY = togglePanel.getY();
        translationY -= getResources().getDimension(R.dimen.instant_action_bar_height);
        togglePanel.setY(translationY);
        mDrawerIconLandscape.setPivotY(0);
        mDrawerIconLandscape.setScaleY(1f);
        mDrawerIconLandscape.setScaleX(1f);
        mNobHiddenLandscape.setAlpha(0f);
        mNobActiveLandscape.setAlpha(1f);
        mFilterLandscapeParent.setAlpha(0f);

        mFilterLandscapeParent.setVisibility(View.INVISIBLE);

        mNobHiddenLandscape.setVisibility(View.INVISIBLE);
    }

    private void setResolutionGridOptionLayout() {
        //To update the resolution,grid option rotation
        final int deviceAngle = AADazzleApplication.getDeviceAngleIndegree();
        mResolution.setRotation(deviceAngle);
        mGridIcon.setRotation(deviceAngle);
    }

    /**
     * Binds the record screen views, commits the capture fragment and builds the instant-action
     * adapter, then wires the purchase call-to-action. setupActionBar runs first because it binds
     * the theme icon and the toolbar.
     */
    private void setupViews() {
        mTopRootLayout = findViewById(R.id.top_root_layout);
        setupActionBar();
        try {
            mResolution = (TextView) findViewById(R.id.resolution);
            mResolution.setTypeface(AADazzleApplication.getAppTypeface());
            mResolution.setOnClickListener(this);
        } catch (Exception e) {
        }
        mGridIcon = (ImageButton) findViewById(R.id.grid_icon);
        mRecordTimeLayout = findViewById(R.id.record_time_layout);
        mSwapFadeLayout = findViewById(R.id.swap_fade_layout);
        mGridIcon.setImageDrawable(StateDrawables.createStateDrawable(this, R.drawable.grid_off, R.drawable.grid_off,  R.drawable.grid_on));
        mGridIcon.setOnClickListener(this);

        mRecordButton = (ImageButton) findViewById(R.id.record_button);
        mRecordButton.setImageDrawable(StateDrawables.createStateDrawable(this, R.drawable.record_play, R.drawable.record_play,  R.drawable.record_stop));
        mRecordLayout = (RelativeLayout) findViewById(R.id.record_root_layout);
        mMusicButton = (ImageButton) findViewById(R.id.music_button);
        mMusicHistoryMark = findViewById(R.id.recording_music_history_mark);
        mThemeHistoryMark = findViewById(R.id.theme_history_mark);
        mPauseResumeRecording = (ImageButton) findViewById(R.id.pause_resume_record);

        mFilterFlavourIndicator = (ImageView) findViewById(R.id.filterFlavourIndicator);
        mFilterFlavourIndicator.setImageDrawable(StateDrawables.createStateDrawable(this, R.drawable.filterfeedback_deactive,
                R.drawable.filterfeedback_deactive, R.drawable.filterfeedback_active));
        mFilterFlavourIndicatorClick = findViewById(R.id.filter_flavour_indicator_click);
        mFilterFlavourIndicatorClick.setOnClickListener(this);


        mPauseResumeRecording.setOnClickListener(this);
        mRecordButton.setOnClickListener(this);
        mMusicButton.setOnClickListener(this);
        mRootView = (CustomFrameLayout) findViewById(R.id.root_view);
        // Pinch gestures on the root view go to ScaleListener for zoom.
        mRootView.setScaleDetector(new ScaleListener());



        mFilterPortraitParent = (FrameLayout) findViewById(R.id.filter_parent_portrait);
        mFilterPortraitParent.setAlpha(0);
        mFilterPortraitParent.setVisibility(View.INVISIBLE);

        mFilterLandscapeParent = (FrameLayout) findViewById(R.id.filter_parent_landscape);
        mFilterRootLayout = (LinearLayout) findViewById(R.id.filter_root_landscape);
        mFilterLandscapeParent.setAlpha(0);
        mFilterRootLayout.setVisibility(View.INVISIBLE);

        // The capture fragment is committed before the adapter exists; the commit is asynchronous,
        // so onAttachFragment still finds the adapter or wheel.
        createLiveVideoEditing();
        setupAdapter();
        mTopRootLayout.post(new Runnable() {

            @Override
            public void run() {
                try {
                    mTopRootLayout.animate().alpha(1f).setDuration(150).start();
                } catch (Exception e) {
                }
            }
        });
        try {
            TextView successText = (TextView) findViewById(R.id.record_success_text);
            successText.setTypeface(AADazzleApplication.getLibraryTypeface());
        } catch (Exception e) {
        }

        //Init for the store pop-up
        mPurchaseCTA = (Button) findViewById(R.id.record_purchase_cta);
        mPurchaseCTA.setTypeface(AADazzleApplication.getLibraryTypeface());
        mStoreHolder = findViewById(R.id.record_store_holder);

        mStorePopUpFragment = new StorePopUpFragment();

        // Opens the store pop-up for what the call-to-action offers: for flavour 400 the purchase
        // id is its FILTER_VIDEO_EFFECT, for other flavours its FLAVOUR_ID (category "theme"), and
        // for an instant action its FILTER_ID (category "Effect").
        mPurchaseCTA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPurchaseCTA.getTag() != null) {
                    HashMap<String,Object>map = (HashMap)mPurchaseCTA.getTag();
                    Bundle bundle = new Bundle();
                    int id = 0;
                    if(map.containsKey("FLAVOUR_ID")){
                        if(((Integer)map.get("FLAVOUR_ID"))== 400){
                            id = (Integer)map.get("FILTER_VIDEO_EFFECT");
                        }else{
                            id = (Integer)map.get("FLAVOUR_ID");
                        }
                        bundle.putString("CATEGORY_NAME",map.get("FLAVOUR_NAME").toString());
                        bundle.putString("CATEGORY_TYPE","theme");
                    }else{
                        bundle.putString("CATEGORY_NAME",map.get("FILTER_NAME").toString());
                        bundle.putString("CATEGORY_TYPE","Effect");
                        id = (Integer)map.get("FILTER_ID");
                    }
                    mStoreHolder.setVisibility(View.VISIBLE);
                    bundle.putInt("PURCHASE_ID",id);
                    bundle.putString("pop_up_source", "Camera");
                    mStorePopUpFragment.setArguments(bundle);
                    // This activity is registered as the store callback so the popup can report
                    // back.
                    mStorePopUpFragment.setStoreCallback(AAVideoEditingActivity.this);
                    FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
                    mFragmentTransaction.replace(mStoreHolder.getId(), mStorePopUpFragment);
                    mFragmentTransaction.commit();
                }

            }
        });


    }



    /**
     * Swipes on the portrait toggle open or close the bar and a tap toggles it; the top area
     * responds only to vertical swipes.
     */
    private void setonTouchlistenerForRecordlayout() {
        findViewById(R.id.toggle_parent_potrait).setOnTouchListener(new SwipeTouchListener(this) {
            public void onSwipeRight() {
            }

            public void onSwipeTop() {
                popupInstantEffectLayout();
            }

            public void onSwipeBottom() {
                hideInstantEffectLayout();

            }

            @Override
            public void singleTap() {
                closeOrOpenFilteRLayout();
            }

            public void onSwipeLeft() {

            }

        });
        mTopRootLayout.setOnTouchListener(new SwipeTouchListener(this) {


            public void onSwipeTop() {
                popupInstantEffectLayout();
            }

            public void onSwipeBottom() {
                hideInstantEffectLayout();

            }

            public void onSwipeLeft() {
            }

            public void onSwipeRight() {
            }

            @Override
            public void singleTap() {
            }

        });
    }
    /**
     * After a purchase, the call-to-action is re-evaluated and the adapter and grid redraw their
     * locked or unlocked items; the adapter is also told whether an ad was watched.
     */
    @Override
    public void onPurchase(StoreProduct storeProduct) {
        boolean watchedAd = GlitchStarUtils.getPreferences(getApplicationContext()).getBoolean("did_watch_ad", false);
        updateActiveFlavourPurchase();
        mIAAdapter.onProductStateChanged(storeProduct, watchedAd);
        mIAAdapter.notifyDataSetChanged();
        mThemeFilterGrid.update();
    }

    @Override
    public void onConsumed(StoreProduct storeProduct) {
        mIAAdapter.notifyDataSetChanged();
        mThemeFilterGrid.update();
    }



    /**
     * Tablets inflate one filter wheel; phones share one FilterAdapter between a portrait and a
     * landscape recycler, each with its own layout manager and selection view.
     */
    private void setupAdapter() {
        ArrayList<HashMap<String, Object>> filterList = EffectCatalog.getFilterList();
        if (GlitchStarUtils.isTablet(getApplicationContext())) {
            mWheel = (WheelFilterView) getLayoutInflater().inflate(R.layout.wheel_filter_view, null, false);
            mWheel.setFilterSelectionCallback(this);
            // Measuring with unspecified sizes gives the wheel its size before it is added to a
            // holder.
            mWheel.measure(0, 0);
            mRecordLayout.setClickable(true);
        } else {
            mIAAdapter = new FilterAdapter(getApplicationContext(), filterList, false);
            mIAAdapter.setListener(this);
            LinearLayoutManager landscapeManager;
            LinearLayoutManager portraitManager;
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
            // Without item animators, progress and selection updates redraw without change
            // animations.
            mRecyclerView.setItemAnimator(null);
            mRecyclerViewLandscape.setItemAnimator(null);
            mSelectionView.setRecyclerView(mRecyclerView);
            mSelectionView.addModeListener(mRecyclerView);
            mSelectionViewLandscape.setRecyclerView(mRecyclerViewLandscape);
            mSelectionViewLandscape.addModeListener(mRecyclerViewLandscape);

        }
    }

    /**
     * The flash button is shown only when the controller reports scene modes as supported.
     */
    private void checkForFlashCam() {
        if (mLiveVideoCaptureFragment != null) {
            if (mLiveVideoCaptureFragment.isSceneModeSupported()) {
                mFlashPortrait.setVisibility(View.VISIBLE);
            } else {
                mFlashPortrait.setVisibility(View.GONE);
            }
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Closes the camera with an exit animation. During a recording it stops the controller and
     * lets onCameraClosed finish the screen; otherwise it pauses and shuts the camera down and
     * either slides out (Oreo and later) or plays the reverse reveal. Before Lollipop it finishes
     * at once.
     */
    private void closeCameraOpenMainScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mAnimLayout.setVisibility(View.VISIBLE);
            mProgressLayout.setVisibility(View.VISIBLE);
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
            mAnimLayout.setVisibility(View.VISIBLE);
            mProgressLayout.setVisibility(View.VISIBLE);
            finish();
        }
    }

    /**
     * Binds both toolbars, sets the theme and flip icons, and makes the navigation icon behave
     * like back.
     */
    private void setupActionBar() {
        mToolbarLandscape = (RelativeLayout) findViewById(R.id.toolbar_land);
        TextView toolbarTextLand = (TextView) findViewById(R.id.toolbar_title_land);
        mThemeFilterIcon = (ImageButton) findViewById(R.id.theme_icon);
        mThemeFilterIcon.setImageDrawable(StateDrawables.createStateDrawable(this, R.drawable.filterfeedback_deactive,
                R.drawable.filterfeedback_deactive, R.drawable.filterfeedback_active));
        mFlipCam.setImageDrawable(StateDrawables.
                createStateDrawable(this,R.drawable.icon_camerarear,R.drawable.icon_camerafront));

        mThemeFilterIcon.setOnClickListener(this);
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

    /**
     * Starts the toolbar clock: the first tick runs at once and then every 500 ms. Example: 3 725
     * 000 ms is 3725 s, 62 min, so it shows 1 h 2 min 5 s.
     */
    private void startTimer() {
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
                            return;
                        }
                    }
                    mRecordTimerHandler.postDelayed(this, 500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mRecordTimerHandler.postDelayed(mRecordTimerRunnable, 0);
    }

    /**
     * Records into a new temp file; the second argument is true only in video mode.
     */
    private void startRecordingVideo() {
        mIsRecordingPaused = false;
        File mediaFile = GlitchStarUtils.createTempFile();
        mLiveVideoCaptureFragment.startRecording(mediaFile.getPath(),
                mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_VIDEO);
    }

    /**
     * true opens the screen with the reveal growing from 0 to 1.3 times the longer side around the
     * intent's point, false shrinks it back to 0 and finishes. Example: a 1080 × 1920 view gives a
     * 2496 px radius.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void circularRevealActivity(final boolean direction) {
        int x = (int) mXvalue;
        int y = (int) mYvalue;
        float endRadius = Math.max(mRootView.getWidth(), mRootView.getHeight()) * 1.3F;

        if (direction) {
            mLiveVideoCaptureFragment.hideSurface();
            circularReveal = ViewAnimationUtils.
                    createCircularReveal(mRootView, x, y, 0, endRadius);
        } else {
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
                if (circularReveal != null) {
                    circularReveal.removeAllListeners();
                    circularReveal = null;
                }
                // After an opening reveal the preview is shown; after a closing one the root view
                // is hidden and the activity finishes without a transition.
                if (direction) {
                    mLiveVideoCaptureFragment.showPreview();
                } else {
                    mRootView.setVisibility(View.INVISIBLE);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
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
        // While a pane is open the next preview touch release does not focus.
        mBlockTouch = opened;
    }

    /**
     * Tracks pane pages 0, 1 and 2. Returning to page 1 from page 2 resumes the coach-mark tour
     * with the music or start mark; leaving for 0 or 2 clears marks and pending runnables.
     */
    @Override
    public void onPageChanged(int curPage) {
        if (mCurrentPage != curPage) {
            if (curPage == 1) {
                clearCoachMark();
                if (!mLibraryConfig.isShowLibrary() && mRecordModeSwitch.getCurrentRecordMode() != RecordMode.RECORD_MODE_GIF && currentPage == 2 && mSharedPreferences.getBoolean("CoachMarkThemeAnimation", false)) {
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
                if (!mLibraryConfig.isShowLibrary() && currentPage == 1)
                    CoachMarkManager.getInstance().dismissMark(Keys.filterFlavourIndicatorIdentifier);

                currentPage = 2;
            }
            mCurrentPage = curPage;
        }
    }

    private void clearCoachMarkHandler() {
        // When mRightPanePeekStarted is true, pending hint runnables are kept.
        if (!mRightPanePeekStarted) {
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
                // Cancelling the hide step still saves "CoachMarkThemeAnimation", so the peek
                // sequence is not replayed on the next launch.
                mSharedPreferences.edit().putBoolean("CoachMarkThemeAnimation", true).apply();
            }
        }
    }

    /**
     * The download callbacks delegate to the shared TaskQueue by item id.
     */
    @Override
    public boolean isDownloading(int id) {
        return mDownloadHandler.isQueued(id);
    }

    @Override
    public boolean isActiveDownload(int id) {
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
        // The grid updates directly, while the adapter update is posted to the main thread with
        // progress 0.
        mThemeFilterGrid.updateItem(identifier);
        try {
            mTopRootLayout.post(new Runnable() {
                @Override
                public void run() {
                    try {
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
        // Progress is read from mProgressList, which the queue fills for this key.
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
        // Every failure resets the item's progress to 0; the failure toast appears for any code
        // except −4.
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
        // 500 ms after a coach mark closes, the next one is shown: filter indicator leads to music
        // button, music button to start recording. Nothing is shown off page 1, while recording or
        // in GIF mode.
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
        // The library is hidden but kept, so back can restore it; the layout follows the device
        // angle again.
        mHasLibraryOverlay = false;
        mIsLibraryInBackStack = true;
        mLibraryFragment.hideFragment();
        updateOrientation();
    }

    @Override
    public void onFragmentClosed() {
        mLibraryFragment.onFragmentClosed();
    }



    /**
     * On success the ring turns green and fades; if the controller's isWhiteBalanceSupported check
     * passes, the exposure arc fades in over 500 ms and everything hides 2000 ms later unless the
     * arc is in use. On failure ring and arc fade straight away.
     */
    private void focusFinished(boolean succeed) {
        if (succeed) {
            if (mFocusOutline != null && mFocusInnerOutline != null && mFocusOutlineGreen != null) {
                mFocusInnerOutline.animate().alpha(0).setDuration(150);
                mFocusOutlineGreen.setAlpha(1f);
                mFocusOutline.animate().setDuration(150).alpha(0).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mExposureArc != null && mLiveVideoCaptureFragment != null) {
                                if (mLiveVideoCaptureFragment.isWhiteBalanceSupported()) {
                                    mExposureArc.setVisibility(View.VISIBLE);
                                    mExposureArc.animate().setDuration(500).alpha(1f).withEndAction(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mFocusOutlineGreen != null) {
                                                mFocusOutlineGreen.setAlpha(0f);
                                                mFocusTimer = new Timer();
                                                mFocusTimer.schedule(new TimerTask() {
                                                    @Override
                                                    public void run() {
                                                        if (!mUsingExposure) {
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (mFocusOutline != null && mExposureArc != null && mFocusInnerOutline != null && mFocusOutlineGreen != null) {
                                                                        mFocusOutline.animate().alpha(0).setDuration(150);
                                                                        mExposureArc.animate().alpha(0f).setDuration(150).withEndAction(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                if (mExposureArc != null) {
                                                                                    mExposureArc.setVisibility(View.INVISIBLE);
                                                                                }
                                                                            }
                                                                        });
                                                                        mFocusInnerOutline.animate().alpha(0).setDuration(150);
                                                                        mFocusOutlineGreen.animate().alpha(0).setDuration(150).withEndAction(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                if (mFocusLayout != null)
                                                                                    mFocusLayout.setVisibility(View.GONE);
                                                                            }
                                                                        });
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    }
                                                }, 2000);
                                            }
                                        }
                                    });
                                } else {
                                    if (mFocusOutline != null && mFocusInnerOutline != null && mFocusOutlineGreen != null) {
                                        mFocusOutline.animate().alpha(0).setDuration(150);
                                        mFocusInnerOutline.animate().alpha(0).setDuration(150);
                                        mFocusOutlineGreen.animate().alpha(0).setDuration(150).withEndAction(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mFocusLayout != null)
                                                    mFocusLayout.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                }
                            }
                        } catch (Exception ex) {
                        }
                    }
                });
            }
        } else {
            if (mExposureArc != null && mFocusOutline != null && mFocusInnerOutline != null && mFocusOutlineGreen != null) {
                mExposureArc.setAlpha(0f);
                mExposureArc.setVisibility(View.INVISIBLE);
                mFocusOutlineGreen.setAlpha(0f);
                mFocusOutline.animate().alpha(0).setDuration(150);
                mFocusInnerOutline.animate().alpha(0).setDuration(150).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mFocusLayout.setVisibility(View.GONE);
                        } catch (Exception ex) {
                        }
                    }
                });
            }
        }
    }

    /**
     * GIF mode hides the grid without changing the saved preference; video mode shows it again
     * only if the preference is set.
     */
    private void setGridOnModeChange(boolean isGifMode) {
        if (isGifMode) {
            mLiveVideoCaptureFragment.setGridVisible(false);
        } else {
            if (mSharedPreferences.getBoolean("VIZMATO_GRID_KEY", false)) {
                mLiveVideoCaptureFragment.setGridVisible(true);
                mGridIcon.setSelected(true);
            }
        }
    }

    /**
     * Picks the saved preset for the current facing and mode, falling back to the height of the
     * last playback size. Example: no saved back-camera GIF value and a last size of 720 gives
     * 1280 × 720. The preview size is set, a 200 ms swap fade plays, and the preset is applied if
     * the camera is running.
     */
    private void changePresetOnModeChange() {
        int saved = -1;

        if (mLiveVideoCaptureFragment.isMirrored()) {
            if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF) {
                saved = mSharedPreferences.getInt("VIZMATO_GIF_PRESET_FRONT_KEY", -1);
            } else {
                saved = mSharedPreferences.getInt("VIZMATO_PRESET_FRONT_KEY", -1);
            }
        } else {
            mCameraMode = "Regular";
            if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF) {
                saved = mSharedPreferences.getInt("VIZMATO_GIF_PRESET_BACK_KEY", -1);
            } else {
                saved = mSharedPreferences.getInt("VIZMATO_PRESET_BACK_KEY", -1);
            }
        }

        // No saved preset: fall back to the last supported size
        if (saved == -1) {
            // The last entry of the playback size list is the fallback.
            saved = ((CameraBase.PreviewSize) PlaybackSizes.getPlaybackSizes().get((PlaybackSizes.getPlaybackSizes().size()) - 1)).height;
        }
        RecordingPreset selectedPreset = null;
        if (saved > -1) {
            switch (saved) {
                case 480:
                    selectedPreset = RecordingPreset.VZRecordingPreset640X480;
                    break;
                case 720:
                    selectedPreset = RecordingPreset.VZRecordingPreset1280X720;
                    break;
                case 1080:
                    selectedPreset = RecordingPreset.VZRecordingPreset1920X1080;
                    break;
                default:
                    break;
            }
            if (selectedPreset != null) {
                int[] preview = mLiveVideoCaptureFragment.presetToSize(selectedPreset);
                mLiveVideoCaptureFragment.setPreviewSize(preview[0], preview[1]);
            }
        }

        // Fade the swap overlay in and out while the preset changes
        mSwapFadeLayout.setAlpha(0.0f);
        mSwapFadeLayout.setVisibility(View.VISIBLE);
        mSwapFadeLayout.animate().alpha(1.0f).setDuration(200).
                withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mSwapFadeLayout.animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        mSwapFadeLayout.setVisibility(View.GONE);
                                    } catch (Exception ex) {
                                    }
                                }
                            }).start();
                        } catch (Exception ex) {
                        }
                    }
                }).start();
        if (mLiveVideoCaptureFragment.isRunning()) {
            try {
                mLiveVideoCaptureFragment.setPreset(selectedPreset);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void applyAnalytics(final HashMap<String, Object> map) {
    }

    private void showBlockingDialog(String message) {
    }

    /**
     * Shows the purchase call-to-action while the flavour (a custom video flavour, 400, by its
     * effect) or the given filter is not owned, offering the filter after a recent instant action
     * and the flavour otherwise; hides it when both are owned.
     */
    private void updatePurchaseDialog(HashMap<String, Object> map, HashMap<String, Object> otherMap) {
        GateKeepClass gate = GateKeepClass.getInstance(this);
        // With flavour 400 ownership is judged by its effect, 405 by the "hiphopstatus" flag or
        // the gate's subscription check, and any other id by theme ownership.
        int flavourId = (Integer) map.get("FLAVOUR_ID");
        boolean purchased;
        if (flavourId == 400) {
            purchased = gate.isFilterOwned((Integer) map.get("FILTER_VIDEO_EFFECT"));
        } else if (flavourId == 405) {
            purchased = mSharedPreferences.getBoolean("hiphopstatus", false) || gate.isSubscribedToVizmato();
        } else {
            purchased = gate.isThemeOwned(flavourId);
        }
        if (otherMap != null) {
            int filterId = (Integer) otherMap.get("FILTER_ID");
            // FILTER_TYPE 1 checks video instant-action ownership, any other type audio; an owned
            // filter is dropped from the check, an unowned one forces the call-to-action to show.
            if ((Integer) otherMap.get("FILTER_TYPE") == 1 ? gate.isVideoIAOwned(filterId) : gate.isAudioIAOwned(filterId)) {
                otherMap = null;
            } else {
                purchased = false;
            }
        }
        if (purchased) {
            mPurchaseCTA.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mPurchaseCTA.setVisibility(View.GONE);
                    } catch(Exception ignored) {}

                }
            });
            return;
        }
        // The tag stores the map the store pop-up will sell; the text says whether a filter effect
        // or a theme is offered.
        final boolean isFilter = mRecentIA && otherMap != null;
        mPurchaseCTA.setTag(isFilter ? otherMap : map);
        mPurchaseCTA.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mPurchaseCTA.setText(isFilter ? R.string.store_purchase_cta_text_effect : R.string.store_purchase_cta_text_theme);
                    mPurchaseCTA.setY(mPurchaseY);
                    mPurchaseCTA.setVisibility(View.VISIBLE);
                } catch(Exception ignored) {}

            }
        });
    }

    /**
     * Switches the screen between GIF and video recording. GIF clears music and coach marks, hides
     * video-only controls and locks the panes; video restores them and reapplies orientation.
     * restore = true returns before unlocking and before changePresetOnModeChange.
     */
    private void changeRecordType(RecordMode type, boolean restore) {
        if (type == RecordMode.RECORD_MODE_GIF) {
            clearCoachMark();
            clearCoachMarkHandler();
            mCurrentMusicPath = null;
            mCurrentMusicResourceId = -1;
            // The combined screen resets to the default theme on entering GIF; a screen opened in
            // GIF mode keeps its theme.
            if (!mIsGIFMode) {
                changeTheme(GlitchStarUtils.getDefaultFlavour(), false);
                mThemeFilterGrid.reset(GlitchStarUtils.getDefaultFlavour());
                mIAAdapter.applyFlavour(GlitchStarUtils.getDefaultFlavour());
            }
            mGifRecordButton.setVisibility(View.VISIBLE);
            mRecordButton.setVisibility(View.INVISIBLE);
            mThemeFilterIcon.setVisibility(View.INVISIBLE);
            mMusicButton.setVisibility(View.GONE);
            mMusicHistoryMark.setVisibility(View.GONE);
            mThemeHistoryMark.setVisibility(View.GONE);
            findViewById(R.id.music_button_holder).setVisibility(View.GONE);
            findViewById(R.id.toggle_parent_potrait).setVisibility(View.GONE);
            findViewById(R.id.border1).setVisibility(View.GONE);
            findViewById(R.id.border2).setVisibility(View.GONE);
            if (mFilterLandscapeParent.getVisibility() == View.VISIBLE) {
                mFilterPortraitParent.setVisibility(View.GONE);
            }
            mFilterRootLayout.setVisibility(View.GONE);
            mRootView.setLockLayout(true);
            mTopRootLayout.setEnabled(false);
            setGridOnModeChange(true);
        } else {
            mTopRootLayout.setEnabled(true);
            findViewById(R.id.toggle_parent_potrait).setVisibility(View.VISIBLE);
            mFilterPortraitParent.setVisibility(View.VISIBLE);
            findViewById(R.id.toggle_parent_potrait).setVisibility(View.VISIBLE);
            if (mInstantActionOpen) {
                mFilterPortraitParent.setVisibility(View.VISIBLE);
            } else mFilterPortraitParent.setVisibility(View.INVISIBLE);

            if (mFilterLandscapeParent.getVisibility() == View.GONE) {
                mFilterLandscapeParent.setVisibility(View.VISIBLE);
            }

            mThemeFilterIcon.setVisibility(View.VISIBLE);
            mMusicButton.setVisibility(View.VISIBLE);
            updateMusicHistoryMark();
            mGifRecordButton.setVisibility(View.GONE);
            mRecordButton.setVisibility(View.VISIBLE);
            findViewById(R.id.music_button_holder).setVisibility(View.VISIBLE);
            // Landscape (90 or 270) shows the landscape filter root; portrait shows the toggle,
            // border and bar according to mInstantActionOpen.
            int deviceDegrees = AADazzleApplication.getDeviceAngleIndegree();
            if (deviceDegrees == 90 || deviceDegrees == 270)
            {
                mFilterRootLayout.setVisibility(View.VISIBLE);
            }
            else {
                findViewById(R.id.toggle_parent_potrait).setVisibility(View.VISIBLE);
                mFilterPortraitParent.setVisibility(View.VISIBLE);
                findViewById(R.id.toggle_parent_potrait).setVisibility(View.VISIBLE);
                findViewById(R.id.border2).setVisibility(View.VISIBLE);
                if (mInstantActionOpen) {
                    mFilterPortraitParent.setVisibility(View.VISIBLE);
                } else mFilterPortraitParent.setVisibility(View.INVISIBLE);
            }

            updateOrientation();
            if (restore){
                return;
            }
            mRootView.setLockLayout(false);
            setGridOnModeChange(false);
        }
        // Reached on every GIF switch and on video switches that are not a restore; the preset
        // then follows the mode's saved keys.
        changePresetOnModeChange();
    }

    /**
     * The library callbacks use this activity as their context.
     */
    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onSelectingMedia(final MediaItem item) {

    }

    @Override
    public void onDeselectingMedia(String filePath, MediaItem.MediaType mediaType) {

    }

    @Override
    public void onDonePressed() {

    }

    public void onSelectingHiphop() {

    }

    @Override
    public void onStoreInfoFetchComplete(boolean isSuccess) {

    }

    @Override
    public void onError(StoreProduct product) {

    }

    @Override
    public void onFailed(StoreProduct product, int billingResult) {

    }

    /**
     * Pinch-to-zoom: the pinch factor scales the zoom ratio of the current step, and the result
     * snaps to a supported zoom step. Panes stay locked while pinching.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {


        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float value = detector.getScaleFactor();

            mRootView.setScale(true);
            mRootView.setLockLayout(true);
            mBlockTouch = true;
            if (mLiveVideoCaptureFragment.isZoomSupported()) {
                ArrayList<Integer> zoomLevels = mLiveVideoCaptureFragment.getSupportedZoomSteps();
                if (zoomLevels != null) {
                    // getCameraOrientation and getFacing return CameraBase.getZoom and getMaxZoom.
                    int currentIndex = mLiveVideoCaptureFragment.getCameraOrientation();
                    // Zoom steps are percentages. Example: steps [100, 150, 200, 300] at index 1
                    // with a factor of 1.2 give 1.8; the upward search picks 200, index 2. A
                    // factor of 0.6 gives 0.9, at most 1.0, so index 0.
                    float currentZoom = ((float) zoomLevels.get(currentIndex)) / 100.0f;
                    currentZoom *= value;
                    int maxIndex = mLiveVideoCaptureFragment.getFacing();
                    int newIndex = currentIndex;
                    if (currentZoom <= 1.0f) {
                        newIndex = 0;
                    } else if (currentZoom >= ((float) zoomLevels.get(maxIndex)) / 100.0f) {
                        newIndex = maxIndex;
                    } else {
                        if (value > 1) {
                            //Going up
                            for (int i = currentIndex; i < zoomLevels.size(); i++) {
                                float val = ((float) zoomLevels.get(i)) / 100.0f;
                                if (val >= currentZoom) {
                                    newIndex = i;
                                    break;
                                }
                            }

                        } else {
                            //Going down
                            for (int i = currentIndex; i >= 0; i--) {
                                float val = ((float) zoomLevels.get(i)) / 100.0f;
                                if (val <= currentZoom) {
                                    newIndex = i;
                                    break;
                                }
                            }
                        }
                    }
                    // requestExposure is the call that reaches CameraBase.setZoom with this index;
                    // requestZoom drives the exposure (the exposure arc's call).
                    mLiveVideoCaptureFragment.requestExposure(newIndex);
                }
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Touch is locked as the pinch begins so pane gestures do not start.
            mRootView.lockTouch();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            mRootView.setScale(false);
            // Panes unlock only when not recording and in video mode, because recording and GIF
            // mode keep them locked.
            if (!isRecording && mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_VIDEO) {
                mRootView.setLockLayout(false);
            }
        }
    }

    @Override
    public void onThumbnailReceived(final Bitmap bitmap, final String path, final int ratio) {

    }


    public void toggleMenuOpened(boolean opened) {

    }

    public void onNegativeActionSelected() {

    }

    public void onPositiveActionSelected() {

    }

}
