/*
 * Runs the video editing screen. It hosts an effects player fragment, a thumbnail timeline
 * fragment and one mode-helper fragment at a time, and switches between player, text, clip, export
 * and two GIF modes. Player events such as pause, seek, end of stream, restart and decoder release
 * are routed to the helper for the current mode. The app-wide Timeline and active flavour map are
 * shared state that this code reads and writes throughout. Mode switches wait for onStart, swap
 * the helper fragment, animate the bottom bar once the new fragment reports creation, and release
 * the previous helper afterwards. Leaving the screen stores an intent and stops rendering; the
 * decoder-release callback then starts that intent or clears the movie, and finishes the activity.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.obnevex.multimedia.timeline.Clip;
import com.obnevex.multimedia.timeline.CutSegment;
import com.obnevex.multimedia.timeline.TextData;
import com.obnevex.multimedia.timeline.Timeline;
import com.obnevex.multimedia.timeline.Track;
import com.obnevex.multimedia.timeline.TrackList;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.PurchaseUpdateListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreConstants;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreProduct;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.action.ActionMainV2;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.VideoTimelineListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.ads.AdListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.ads.AdManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.ads.RegionManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.audio.PlaybackController;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkCloseListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkOverlay;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkPreferences;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkSkipListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkView;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.FloatingMenuListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.FragmentDestroyListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.Keys;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.SaveClickListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.TipTracker;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.HorizontalList;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.InstantActionSelectionView;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.display.OrientationUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.floatingactionmenu.FloatingActionButton;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.floatingactionmenu.FloatingActionMenu;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.DZClipFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.DZClipModeHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.DZEditModeHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.DZEffectsPlayerFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.DZExportFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.DZExportModeHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.DZGifTextFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.DZGifTimeControllerFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.DZPermissionDenyFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.DZPlayerCallback;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.DZPlayerFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.DZPlayerModeHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.DZTextFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.DZTextModeHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.EffectsPlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.store.popup.StorePopUpFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.thumbnail.ThumbnailFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.AssetExtractor;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DiskFullDialogs;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DurationTextUpdater;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.EffectCatalog;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.MediaSource;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.MemoryMonitor;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.PermissionUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.StateDrawables;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.trim.TimeRangeManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The activity implements many callback interfaces so that the store, the timeline, the player
 * fragment and every mode helper report to one object. Most callbacks forward to mPlayerFragment,
 * or cast mCurrentFragmentHelper to the helper type of the active mode. Those casts are guarded
 * only by mCurrentMode checks, so mCurrentMode and the helper fragment must always change
 * together.
 */
public class AAEditActivity extends AppCompatActivity implements View.OnClickListener, StoreHelper.IUIStoreCallback, VideoTimelineListener, CoachMarkCloseListener
        , FragmentDestroyListener, SaveClickListener, FloatingMenuListener, CoachMarkSkipListener, HorizontalList.ScrollListener, DZEffectsPlayerFragment.IReleaseDecoder, DZPlayerCallback, PlaybackController.PlaybackListener {
    /**
     * Intent extra read in onCreate. Value 2 opens the GIF player with a repeating movie, 3 opens
     * the normal player straight into export, and 4 opens the GIF player straight into export. Any
     * other value keeps the normal player as both default and initial mode.
     */
    public static final String KEY_PLAYER_MODE = "key_player_mode";
    /**
     * Purchase id placed in the store pop-up bundle when the export fragment asks to remove the
     * watermark.
     */
    private static final int REMOVE_WATER_MARK_PURCHASE_ID = 1;
    private static final String SCREEN_NAME = "edit";
    /**
     * Both permissions are requested together under request code 14. The paths in
     * onAttachFragment, onResume, onFragmentCreated and onActivityResult require both of them
     * before they set up the player.
     */
    private static final String[] STORAGE_PERMISSION = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final boolean VERBOSE = false;
    /**
     * Compared in setupViews with the movie duration, which is in microseconds, so this is seven
     * seconds. Only movies longer than that show the timeline zoom button.
     */
    private static final int MINIMUM_MOVIE_LENGTH = 7000000;
    private static String TAG = "DZEditActivity";
    /**
     * onCreate sets this to the running activity; getInstace reads it.
     */
    public static AAEditActivity INSTANCE;
    /**
     * One second in microseconds. Player timestamps and movie durations are divided by it to get
     * whole seconds, for example 12,400,000 / SEC = 12.
     */
    private static final int SEC = 1000000;
    /**
     * Number of upcoming refreshTimeline calls to ignore. removeFilter sets it to 4, each skipped
     * call decrements it, and a flavour change applied in onMediaPaused resets it to 0.
     */
    int skipRemoveButtonUpdate;
    /**
     * Registered in onResume and unregistered in onPause, so purchase updates are only received
     * while the screen is in the foreground.
     */
    PurchaseUpdateListener mReceiver;
    DZTextFragment textFragment;
    private CallbackManager callbackManager;
    /**
     * Helper fragment for the active mode. The create*Fragment methods set it at once, and
     * onAttachFragment sets it again when any DZEditModeHelper attaches.
     */
    private DZEditModeHelper mCurrentFragmentHelper = null;
    /**
     * Helper of the mode being left. It is kept so its end animators can run with the new helper's
     * start animators, and is released in onAnimationFinished or onStart.
     */
    private DZEditModeHelper mPreviousFragmentHelper = null;
    /**
     * Intent to start once the player has released its decoder. null means the screen simply
     * closes and the shared movie is cleared in onReleaseDecoder.
     */
    private Intent mActionOnPlayerRelease;
    /**
     * null until the first mode is entered. changeMode and onFragmentCreated treat null as a first
     * entry.
     */
    private EditMode mCurrentMode = null;
    /**
     * Mode entered when the player reports setup in onPlayerSetup. Without permissions, an
     * attaching text or clip helper can overwrite it.
     */
    private EditMode mInitialMode = null;
    /**
     * Mode returned to by finishCurrentMode. A GIFPLAYER value is what makes isGIFEditing true,
     * and pausePlayer does nothing unless this is PLAYER.
     */
    private EditMode mDefaultMode = EditMode.PLAYER;
    private ThumbnailFragment mTimelineController;
    private FrameLayout mParentLayout;
    private View mResizeablePreview;
    private View mVideoPreview;
    /**
     * Current playhead in microseconds. Timeline callbacks pass milliseconds and multiply by 1000,
     * so 2,500 ms becomes 2,500,000.
     */
    private long mCurrentTimeStamp;
    /**
     * Wall-clock time in milliseconds at which the pending onboarding runnable is due. onPause
     * subtracts the current time from it to store the time left in handlerTime.
     */
    private long handlerEndTime;
    /**
     * Milliseconds still left on a cancelled onboarding runnable. onResume reposts the runnable
     * with this delay.
     */
    private long handlerTime;
    /**
     * Handler and runnable for the first step of an onboarding animation. The runnable sets
     * handler to null when it runs, which tells onPause that nothing is pending.
     */
    private Handler handler;
    private Runnable runnable;
    /**
     * Handler and runnable for the delayed second step of an onboarding animation. They take
     * priority over the first pair in onPause and onResume.
     */
    private Handler handler1;
    private Runnable runnable1;
    private DurationTextUpdater mVideoTimeUpdater;
    private TextView mSuccessMessage;
    private Button mPurchaseCTA;
    private View mStoreHolder;
    private StorePopUpFragment mStorePopUpFragment;
    private TextView mVideoCurrentLocationText;
    private TextView mDurationText;
    private ImageButton mTextIndicator;
    private ImageButton mRemoveFilter;
    private ImageButton mTextRemoveFilter;
    private int mTextDeleteScrubberColor;
    private int mTextScrubberColor;
    private RelativeLayout mBottomBar;
    private RelativeLayout mAddTextLayout;
    private TextView mGifAddText;
    private int mDisplayWidth;
    private int mDisplayHeight;
    private FloatingActionMenu mFloatingActionMenu;
    private FloatingActionButton mMusicFab;
    private FloatingActionButton mTextFab;
    private FloatingActionButton mReverseFab;
    private FloatingActionButton mClipEditorFab;
    private Track mCurrentSegment = null;
    /**
     * Player surface size reported by onSizeUpdated. -1 means not yet known, and onFragmentCreated
     * then skips forwarding the size to the new helper.
     */
    private int mPlayerWidth = -1;
    private int mPlayerHeight = -1;
    /**
     * Scratch array and rectangle reused by isTouchInsideView, so that move events do not
     * allocate.
     */
    private int[] mViewLocation = new int[2];
    private RectF mViewLocationRect = new RectF();
    private FrameLayout mPermissionDenyView;
    private DZPermissionDenyFragment mPermissionDenyFragment;
    private View mClipCutOverlay;
    private TextView mClipHintText;
    private View mBottomBarLayout;
    private FrameLayout mExpandLayout;
    private ImageView mExpandButton;
    /**
     * Mode requested while the activity was stopped. onStart applies it once mPlayerActive is true
     * again.
     */
    private EditMode mWaitingForMode = null;
    /**
     * Shared animators that scale the play/pause button in (start) or out (end). Every AnimatorSet
     * that plays them reuses these instances.
     */
    private ArrayList<Animator> mStartAnimatorsClip = new ArrayList<>();
    private ArrayList<Animator> mEndAnimatorsClip = new ArrayList<>();
    /**
     * Flavour waiting to be applied. changeFlavour stores it with the flag, and onMediaPaused
     * applies it once playback has actually paused in PLAYER mode.
     */
    private HashMap<String, Object> mAsyncNewFlavour;
    private boolean mAsyncChangeFlavour = false;
    private DZEffectsPlayerFragment mPlayerFragment;
    private DZPlayerFragment playerFragment;
    private DZGifTimeControllerFragment mGifSelector;
    private ImageButton mPlayPauseButton;
    private View mBlockTouch;
    /**
     * Set when the flavour change came from the music screen. onMediaPaused then passes false as
     * the second changeFlavour argument and clears the flag.
     */
    private boolean mMusicUpdate = false;

    private Animation mShowAnimation;
    private Animation mHideAnimation;

    private CoachMarkOverlay coachMarkOverlay;
    /**
     * True only for the first mode entered, when mCurrentMode was null. createPlayerFragment
     * passes it to the player fragment as ANIMATE_TOOLBAR.
     */
    private boolean mAnimateToolbar = false;
    /**
     * Makes the next onMediaPaused restart the player instead of its normal handling.
     * onGifPreviewEntered sets it.
     */
    private boolean mGifPreview = false;
    /**
     * True from changeMode until onAnimationFinished. While it is set, preview touches,
     * refreshFrame, the back key (once the coach-mark key is set) and most onMediaPaused handling
     * are ignored.
     */
    private boolean mInAnimation = false;

    /**
     * True between onStart and onStop. changeMode defers itself through mWaitingForMode while this
     * is false.
     */
    private boolean mPlayerActive = false;
    /**
     * Set after a refused permission request, so onResume does not ask again by itself.
     */
    private boolean mPermissionDenied = false;

    private SharedPreferences sharedPreferences;

    /**
     * Onboarding progress flags. They are set and read by coachMarkAnimation, removeFilter,
     * onPause and onResume to decide which step to show or resume.
     */
    private boolean coachMarkFirstAnimation = false;
    private boolean isPlayerPlaying = false;
    private boolean handlerPaused = false;
    private boolean coachMarkLastAnimation = false;

    /**
     * Set by pausePlayback to keep the instant-action overlay enabled. updateOverlay returns early
     * until seekToFrame or disableRecyclerView clears it.
     */
    private boolean mHideIaBar = false;

    /**
     * True when the screen opened directly in GIF preview. finishCurrentMode then closes the
     * player rather than going back to the range selector.
     */
    private boolean mGIFCreationFromRecord;

    /**
     * Whether GIF editing is selecting a range or previewing it. It is copied from the application
     * in onCreate and changed by the changeToGif*Mode methods.
     */
    private GIF_EDIT_MODE mGifEditMode;
    /**
     * Preview y position saved when GIF text mode opens. getGifTextCloseAnimator animates back to
     * it.
     */
    private float mGifTextTransition = 0;
    /**
     * GIF range bounds in microseconds. They are updated by the range selector callbacks and
     * checked against the playhead in onSeekVideo.
     */
    private long mGifStartTime = 0, mGifEndTIme = 0;

    // Toggles text recording from the text indicator button in text mode.
    private Runnable mTextStartRunnable = new Runnable() {
        @Override
        public void run() {
            // A selected indicator means a text segment is open. The segment is closed by
            // selecting no text filter after 200 ms, and the player's text effect is resynced at
            // the playhead.
            if (mTextIndicator.isSelected()) {
                selectTextFilter(200, null);
                mPlayerFragment.updateTimeManagerTextEffectAtTime(mCurrentTimeStamp);
                if (textFragment != null) {
                }
                CoachMarkManager.getInstance().dismissMark(Keys.textIndicatorStopIdentifier);
            } else {
                // Starting a new text: the indicator stays disabled until onKeyboardToggled
                // enables it again in text mode, and playback is paused first.
                mTextIndicator.setEnabled(false);
                if (mPlayerFragment.isPlaying()) {
                    pausePlayer();
                }
                getBaseContext();
            }
            ((DZTextModeHelper) mCurrentFragmentHelper).selectedText(mTextIndicator.isSelected());
        }
    };

    /**
     * Returns the instance that onCreate registered. If none is registered, a new object is
     * constructed and stored.
     */
    public static AAEditActivity getInstace() {
        if (INSTANCE == null) {
            INSTANCE = new AAEditActivity();
        }
        return INSTANCE;
    }

    @Override
    public void onStoreInfoFetchComplete(boolean isSuccessfull) {
        // Runs once store data arrives: when the one-time watermark has not been purchased, it is
        // consumed.
        if (!GateKeepClass.getInstance(this).isOneTimeWaterMarkPurchased())
            GateKeepClass.getInstance(this).consumeOneTimeWaterMark();
    }

    @Override
    public void onFloatingMenuStart() {
        // Onboarding step: when the menu opens with an overlay present, the overlay points at the
        // music button above it.
        if (coachMarkOverlay != null) {
            coachMarkOverlay.show(500L, mMusicFab, true,
                    getString(R.string.onboarding_music_audio_select_text),
                    CoachMarkOverlay.TextPosition.TOP, CoachMarkOverlay.ArrowPosition.BOTTOM_LEFT1,
                    1.38f, CoachMarkOverlay.TextAlignment.ABOVE_ARROW);
        }
        // The fab coach mark is shown 50 ms later, and never while GIF editing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isGIFEditing()) {
                    CoachMarkManager.getInstance().show(Keys.fabIdentifier, AAEditActivity.this);
                }
            }
        }, 50);
    }

    @Override
    public void onFloatingMenuClose() {
        CoachMarkManager.getInstance().dismissMark(Keys.fabIdentifier);
    }

    @Override
    public void fragmentDestroyed(String tag) {
        // When a fragment goes away and onboarding still applies for this launch, an overlay
        // anchored on the fab menu is added to the root layout.
        if (CoachMarkPreferences.shouldShowForLaunch(GlitchStarUtils.getPreferences(getApplicationContext()))) {
            coachMarkOverlay = new CoachMarkOverlay(AAEditActivity.this, findViewById(R.id.fab_menu_id), true,
                    getString(R.string.onboarding_edit_add_audio), CoachMarkOverlay.TextPosition.CENTER, 1.38f, CoachMarkOverlay.ArrowPosition.TOP_LEFT);
            coachMarkOverlay.setSkipListener(AAEditActivity.this);
            mParentLayout.addView(coachMarkOverlay);
        }
    }

    @Override
    public void skipCoachMarkOverlay() {
        // Leaving onboarding early removes the overlay and cancels both pending steps. The handler
        // fields are set to null so onResume cannot repost them.
        if (coachMarkOverlay != null && mParentLayout != null) {
            mParentLayout.removeView(coachMarkOverlay);
            coachMarkOverlay = null;
            if (handler1 != null && runnable1 != null)
                handler1.removeCallbacks(runnable1);
            if (handler != null && runnable != null)
                handler.removeCallbacks(runnable);
            handler = null;
            handler1 = null;
            // Restores tap-to-toggle on the video surface, replacing the listener that onboarding
            // installs to show a "hang on" toast.
            View surfaceView = mPlayerFragment.getSurfaceView();
            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePlayer();
                }
            });
        }


    }

    @Override
    public void closeMark() {
        // Called by the export fragment to take the onboarding overlay off the root layout.
        mParentLayout.removeView(coachMarkOverlay);
    }

    @Override
    public void onClick(final View v) {
        // Central click handler for the fab buttons, play/pause, filter and text delete buttons,
        // the text indicator and the GIF add-text bar.
        int id = v.getId();
        int delay;
        switch (id) {
            case R.id.music_fab:
                // Open effects are closed first. The music button is disabled until
                // onActivityResult for request 12 enables it again.
                closeOpenEffects();
                mMusicFab.setEnabled(false);
                int[] location = new int[2];
                int[] parentLocation = new int[2];
                View bottomSheet = findViewById(R.id.fab_menu_id);
                bottomSheet.getLocationOnScreen(parentLocation);
                // Centre of the fab menu on screen. For a menu at (0, 1500) that is 1080 by 300,
                // the centre is (540, 1650). Width and height are halved as integers.
                float parentX = parentLocation[0] + bottomSheet.getWidth() / 2;
                float parentY = parentLocation[1] + bottomSheet.getHeight() / 2;
                mMusicFab.getLocationInWindow(location);
                showMusic(location[0] + mMusicFab.getWidth() / 2, location[1] + mMusicFab.getHeight() / 2, parentX, parentY);
                // The overlay is removed 300 ms later, leaving the music screen time to open over
                // it.
                if (coachMarkOverlay != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mParentLayout.removeView(coachMarkOverlay);
                        }
                    }, 300);
                }
                CoachMarkManager.getInstance().dismissMark(Keys.fabIdentifier);
                break;
            case R.id.text_fab:
                closeOpenEffects();
                // While the timeline is still scrolling, the switch waits 110 ms; otherwise it
                // runs at once. The same pattern is used for the clip button, the text indicator
                // and finishCurrentMode.
                delay = mTimelineController.isTimelineScrolling() ? 110 : 0;
                if (delay > 0) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            changeMode(EditMode.TEXT);
                        }
                    }, delay);
                } else {
                    changeMode(EditMode.TEXT);
                }
                CoachMarkManager.getInstance().dismissMark(Keys.fabIdentifier);
                break;
            case R.id.reverse_fab:
                // Reversing writes a new file, so nothing starts when MemoryMonitor reports too
                // little space.
                if (!new MemoryMonitor().hasEnoughSpace()) {
                    DiskFullDialogs.showDiskFullError(AAEditActivity.this);

                    break;
                }
                reverseMovie();
                CoachMarkManager.getInstance().dismissMark(Keys.fabIdentifier);
                break;
            case R.id.clip_fab:
                // The fab hides and touches are blocked before clip mode is entered.
                closeOpenEffects();
                showFab(false, true);
                mBlockTouch.setVisibility(View.VISIBLE);
                delay = mTimelineController.isTimelineScrolling() ? 110 : 0;
                if (delay > 0) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Clip mode is reached through a player restart. A playing player is
                            // paused with mEnterClip set, so onMediaPaused restarts it; a stopped
                            // player restarts directly. The restart then reaches onPlayerRestart,
                            // which calls changeMode(CLIP).
                            getMovie().recalculateStarts();
                            mTimelineController.tearDown();
                            if (isPlaying()) {
                                mEnterClip = true;
                                mPlayerFragment.pausePlayer();
                            } else {
                                mPlayerFragment.restartPlayer();
                            }
                        }
                    }, delay);
                } else {
                    getMovie().recalculateStarts();
                    mTimelineController.tearDown();
                    if (isPlaying()) {
                        mEnterClip = true;
                        mPlayerFragment.pausePlayer();
                    } else {
                        mPlayerFragment.restartPlayer();
                    }
                }
                CoachMarkManager.getInstance().dismissMark(Keys.fabIdentifier);
                break;
            case R.id.play_pause:
                togglePlayer();
                break;
            case R.id.remove_filter_button:
                removeFilterAt(v);
                break;
            case R.id.thumbnail_text_indicator_delete:
                // The delete button's tag holds the timestamp of the text track under the
                // playhead, set by updateSeek.
                if (mCurrentMode == EditMode.TEXT) {
                    removeFilterAt(v);
                    ((DZTextModeHelper) mCurrentFragmentHelper).deletedText();
                }
                break;
            case R.id.thumbnail_text_indicator:
                if (mCurrentMode == EditMode.TEXT) {
                    // The text runnable is always posted, never run inline, and is delayed 110 ms
                    // while the timeline scrolls.
                    delay = mTimelineController.isTimelineScrolling() ? 110 : 0;
                    if (delay > 0) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(mTextStartRunnable, delay);
                    } else {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(mTextStartRunnable);
                    }
                }
                break;
            case R.id.add_text_layout:
                // Ignored while the GIF text fragment is already the current helper.
                if (mCurrentFragmentHelper instanceof DZGifTextFragment) {
                    return;
                }
                AADazzleApplication.getmEditSource();
                AADazzleApplication.getMovie().categoryOf("Vizmato");
                if (getTextDataArray().size() == 0) {
                }
                // GIF text editing starts from the beginning of the preview: after the mode switch
                // the player is paused and seeked to 0.
                changeMode(EditMode.GIFTEXT);
                if (mPlayerFragment != null) {
                    mPlayerFragment.pausePlayer();
                    mPlayerFragment.seekTo(0);
                }
                break;
        }
    }

    /**
     * The target intent is stored before rendering stops, so onReleaseDecoder can open the reverse
     * screen once the decoder is released.
     */
    private void reverseMovie() {
        mFloatingActionMenu.close(true);
        mActionOnPlayerRelease = new Intent(this, AAReverseVideoActivity.class);
        mPlayerFragment.stopRenderingVideo();
    }

    /**
     * Opens music selection with the tapped button centre and the menu centre as extras, plus the
     * current volume value and the owner screen name.
     */
    private void showMusic(float x, float y, float parentX, float parentY) {
        mFloatingActionMenu.close(true);
        Intent intent = new Intent(this, AAMusicSelectionActivity.class);
        intent.putExtra("xvalue", x);
        intent.putExtra("yvalue", y);
        intent.putExtra("parentx", parentX);
        intent.putExtra("parenty", parentY);
        intent.putExtra("key_show_volume_controller", true);
        intent.putExtra("SEEK_VALUE", mMusicControllerValue);
        intent.putExtra("OWNER_ACTIVITY", SCREEN_NAME);
        // Marks the music screen as open. onResume skips the permission request while this is
        // true, onActivityResult clears it, and onSaveInstanceState carries it across recreation.
        getIntent().putExtra("MUSIC_OPENED", true);
        if (GlitchStarUtils.getPreferences(AAEditActivity.this).getBoolean(Keys.coachMarkOverlayIdentifier, false)) {
        }
        // Request code 12 is handled in onActivityResult.
        startActivityForResult(intent, 12);
    }

    /**
     * Last volume value returned by the music screen. It is sent back as SEEK_VALUE the next time
     * that screen opens.
     */
    private int mMusicControllerValue = 100;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to the callback manager first, whatever the request code.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Music screen result. The button is enabled again, and the choice is written into the
        // active flavour map and the mCurrentMusic* fields, which updateActiveFlavourAudio later
        // restores.
        if (requestCode == 12) {
            mMusicFab.setEnabled(true);
            getIntent().putExtra("MUSIC_OPENED", false);
            if (data != null) {
                Bundle extras = data.getExtras();
                HashMap<String, Object> flavourMap = AADazzleApplication.getmActiveFlavourInfo();
                if (extras != null) {
                    int musicControllerValue = extras.getInt("SEEK_VALUE");
                    mMusicControllerValue = musicControllerValue;
                    String audioPath = extras.getString("FLAVOUR_AUDIO_PATH");
                    // music_old set means the choice did not change. Only the volume value is
                    // kept, but the flavour is still reapplied below.
                    if (!extras.getBoolean("music_old")) {
                        if (audioPath != null) {
                            // For a resource URI, the number after the last slash is the resource
                            // id; for example ".../42" stores 42 as an Integer. Any other path is
                            // stored as a String. A non-numeric tail throws NumberFormatException.
                            if (audioPath.startsWith("android.resource://")) {
                                int musicPosition = Integer.parseInt(audioPath.substring(audioPath.lastIndexOf("/") + 1));
                                flavourMap.put("FLAVOUR_AUDIO_PATH", musicPosition);
                                mCurrentMusicResourceId = musicPosition;
                                mCurrentMusicPath = null;
                            } else {
                                flavourMap.put("FLAVOUR_AUDIO_PATH", audioPath);
                                mCurrentMusicPath = audioPath;
                                mCurrentMusicResourceId = -1;
                            }
                            mCurrentMusicVolumeValue = musicControllerValue;
                            flavourMap.put("SEEK_VALUE", musicControllerValue);
                            mCurrentMusicStartPosition = extras.getInt("track_start_position");
                            flavourMap.put("track_start_position", extras.getInt("track_start_position"));
                        } else {
                            flavourMap.put("FLAVOUR_AUDIO_PATH", -1);
                            flavourMap.put("SEEK_VALUE", 50);
                            mCurrentMusicPath = null;
                            mCurrentMusicResourceId = -1;
                            mCurrentMusicVolumeValue = -1;
                            mCurrentMusicStartPosition = -1;
                        }
                        getMovie().setTitle(extras.getString(GlitchStarUtils.emptyString));
                        // First onboarding step after music is chosen. Surface taps show a toast,
                        // playback toggles, a full-surface overlay appears, and after a delay that
                        // depends on the onboarding video id the overlay points at an effect in
                        // the player list. That effect is item 1 after scrolling to 13 for video
                        // 0, and item 2 otherwise.
                        if (!sharedPreferences.getBoolean(Keys.coachMarkOverlayIdentifier, false) && coachMarkOverlay != null) {
                            View surfaceView = mPlayerFragment.getSurfaceView();
                            surfaceView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Toast.makeText(getBaseContext(), getString(R.string.toast_hang_on), Toast.LENGTH_SHORT).show();
                                }
                            });
                            togglePlayer();
                            coachMarkOverlay = new CoachMarkOverlay(AAEditActivity.this, surfaceView, false, " ", CoachMarkOverlay.TextPosition.TOP, 1.0f, null);
                            coachMarkOverlay.setSkipListener(this);
                            mParentLayout.addView(coachMarkOverlay);
                            int onboardingVideoId = AADazzleApplication.getOnboardingVideoId();
                            int position;
                            if (onboardingVideoId == 0) {
                                playerFragment.scrollRecyclerView(13);
                                position = 1;
                            } else {
                                position = 2;
                            }
                            int delayMillis = onboardingVideoId == 0 ? 5300 : onboardingVideoId == 1 ? 8090 : 8070;

                            final int handlerPosition = position;
                            handler = new Handler();
                            runnable = new Runnable() {
                                @Override
                                public void run() {
                                    handler = null;
                                    togglePlayer();
                                    coachMarkOverlay.show(300L, playerFragment.getViewAtIndex(handlerPosition), true,
                                            getString(R.string.onboarding_edit_add_pulse_effects_text),
                                            CoachMarkOverlay.ArrowPosition.BOTTOM_DOWN, 1.2f, CoachMarkOverlay.TextAlignment.CENTER);
                                }
                            };
                            // Due time recorded so onPause can compute how much delay is left.
                            handlerEndTime = System.currentTimeMillis() + delayMillis;
                            handler.postDelayed(runnable, delayMillis);
                        }
                    }
                }

                updateFab();
                AADazzleApplication.setmActiveFlavourInfo(flavourMap);
                // An initialized player takes the new flavour at once, marked as a music update.
                // Otherwise the change is deferred through mNeedChangeFlavour, which
                // onAttachFragment honours when the player fragment attaches. If permissions are
                // already held, setup is run now.
                if (mPlayerFragment.isPlayerInitialized()) {
                    mMusicUpdate = true;
                    changeFlavour(AADazzleApplication.getmActiveFlavourInfo());
                } else {
                    mNeedChangeFlavour = true;
                    if (PermissionUtils.hasPermissions(this, STORAGE_PERMISSION)) {
                        mPlayerFragment.onPermissionsGranted();
                        mTimelineController.reloadTimeline();
                        onPermissionsGranted();
                    }
                }
            }
        } else if (requestCode == 14 && mCurrentFragmentHelper instanceof DZClipModeHelper) {
            ((DZClipModeHelper) mCurrentFragmentHelper).onMovieUpdated();
            // Clip library result: the clip helper is told the movie changed, and an OK result
            // marks the movie modified.
            if (resultCode == RESULT_OK) {
                getMovie().markModified();
            }
        }
        // Store results are handled by GateKeepClass. Only results it does not claim reach the
        // superclass.
        if (!GateKeepClass.getInstance(this).handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Flavour change requested before the player was initialized. Checked when the player fragment
     * attaches.
     */
    private boolean mNeedChangeFlavour = false;

    /**
     * Schedules one two-part onboarding step. A full-surface overlay shows at once and playback
     * toggles; after duration ms playback toggles again and the overlay points at list item
     * position with text. Position 1 uses a centred downward arrow; other positions use a left
     * arrow with offset scales -10 and 1. It does nothing unless an overlay exists and onboarding
     * applies for this launch.
     */
    private void coachMarkAnimation(final int position, int duration, final String text) {
        if (coachMarkOverlay != null) {
            if (CoachMarkPreferences.shouldShowForLaunch(sharedPreferences)) {
                // Counts shown steps. selectFilter and removeFilter read the counter to pick the
                // next step.
                numOfCoachFilterApplied += 1;
                int delayMillis = duration;
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        handler = null;
                        if (coachMarkOverlay != null) {
                            View surfaceView = mPlayerFragment.getSurfaceView();
                            surfaceView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Toast.makeText(getBaseContext(), getString(R.string.toast_hang_on), Toast.LENGTH_SHORT).show();
                                }
                            });
                            togglePlayer();
                            coachMarkOverlay.show(500L, surfaceView, false, " ", CoachMarkOverlay.TextPosition.TOP, null, 1.0f);
                        }
                    }
                };
                // An existing handler is reused. The first part is posted with no delay, and the
                // second part with duration.
                if (handler == null) handler = new Handler();
                handler.post(runnable);
                if (handler1 == null) handler1 = new Handler();
                // Due time of the second part, which onPause uses to store the time left.
                handlerEndTime = System.currentTimeMillis() + duration;
                final CoachMarkOverlay.ArrowPosition arrowPosition;
                final CoachMarkOverlay.TextAlignment textViewAlignment;
                if (position == 1) {
                    arrowPosition = CoachMarkOverlay.ArrowPosition.BOTTOM_DOWN;
                    textViewAlignment = CoachMarkOverlay.TextAlignment.CENTER;
                } else {
                    arrowPosition = CoachMarkOverlay.ArrowPosition.BOTTOM_LEFT2;
                    textViewAlignment = CoachMarkOverlay.TextAlignment.ARROW_CENTER;
                }
                runnable1 = new Runnable() {
                    @Override
                    public void run() {
                        handler1 = null;
                        isPlayerPlaying = false;
                        if (coachMarkOverlay != null) {
                            togglePlayer();
                            coachMarkOverlay.show(500L, playerFragment.getViewAtIndex(position), true, text, arrowPosition, 1.2f, textViewAlignment);
                            if (position != 1)
                                coachMarkOverlay.setOffsetScales(-10.0f, 1.0f);
                        }
                    }
                };
                handler1.postDelayed(runnable1, delayMillis);
            }
            // Set whenever an overlay exists, even if no step was scheduled. removeFilter only
            // advances onboarding after this.
            coachMarkFirstAnimation = true;
        }
    }

    /**
     * Tip view for interactive effects. It is given to the player fragment and TipTracker, and
     * hidden on pause and back.
     */
    private CoachMarkView mIaTip;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A fresh start clears both active filters. A restore also reloads the movie and flavour
        // map saved by onSaveInstanceState before anything reads them.
        if (savedInstanceState == null) {
            AADazzleApplication.setActiveAudioFilter(null);
            AADazzleApplication.setActiveVideoFilter(null);
        } else {
            AADazzleApplication.setMovie((Timeline) savedInstanceState.getSerializable("movie"));
            AADazzleApplication.setmActiveFlavourInfo((HashMap<String, Object>) savedInstanceState.getSerializable("default_flavour"));
            AADazzleApplication.setActiveVideoFilter(null);
            AADazzleApplication.setActiveAudioFilter(null);
        }
        // Opening directly in GIF preview counts as creating the GIF from a recording, which
        // changes how finishCurrentMode exits.
        mGifEditMode = AADazzleApplication.getGifEditMode();
        mGIFCreationFromRecord = mGifEditMode == GIF_EDIT_MODE.GIF_PREVIEW;
        resetGifTime();
        mReceiver = new PurchaseUpdateListener(this);
        // Saved clip paths and the music flag are copied into the intent, where
        // onRequestPermissionsResult, onResume and onSaveInstanceState read them.
        if (savedInstanceState != null) {
            getIntent().putExtra("SAVE_MOVIE", savedInstanceState.getStringArray("SAVE_MOVIE"));
            getIntent().putExtra("MUSIC_OPENED", savedInstanceState.getBoolean("MUSIC_OPENED"));
        }
        // null is passed so the fragment manager does not recreate saved fragments; every fragment
        // is created fresh below.
        super.onCreate(null);
        // The screen closes with an error toast when there is no movie, it has no segments, or it
        // has no content.
        if (AADazzleApplication.getMovie() == null || AADazzleApplication.getMovie().segmentCount() == 0) {
            Toast.makeText(this, R.string.error_load_movie, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (!AADazzleApplication.getMovie().hasContent()) {
            Toast.makeText(this, R.string.error_load_movie, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Mode selection from KEY_PLAYER_MODE; see that constant for the values.
        if (getIntent().hasExtra(KEY_PLAYER_MODE)) {
            switch (getIntent().getIntExtra(KEY_PLAYER_MODE, 0)) {
                case 2:
                    mDefaultMode = EditMode.GIFPLAYER;
                    AADazzleApplication.getMovie().setRepeating(true);
                    break;
                case 3:
                    mDefaultMode = EditMode.PLAYER;
                    mInitialMode = EditMode.EXPORT;
                    break;
                case 4:
                    mDefaultMode = EditMode.GIFPLAYER;
                    mInitialMode = EditMode.EXPORT;
                    break;
                default:
                    break;
            }
        } else {
            // With no mode extra, the shared MediaSource is cleared.
            MediaSource.getInstance().clear();
        }
        // Unless a mode extra chose export, the screen opens in its default mode.
        if (mInitialMode == null) {
            mInitialMode = mDefaultMode;
        }
        callbackManager = CallbackManager.Factory.create();
        mPlayerActive = false;
        setContentView(R.layout.activity_player_main);
        // Registered after setContentView so getInstace returns a fully set-up activity.
        INSTANCE = this;
        SharedPreferences preferences = GlitchStarUtils.getPreferences(getApplicationContext());

        // The text style preferences are reset to fixed indexes every time the editor is created.
        preferences.edit().putInt("VIZMATO_TEXT_COLOR_INDEX", 9).apply();
        preferences.edit().putInt("VIZMATO_TEXT_FONT_INDEX", 1).apply();
        preferences.edit().putInt("VIZMATO_TEXT_ALIGNMENT_INDEX", 1).apply();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mCurrentTimeStamp = 0;
        // Screen size in pixels. The bottom-bar and fab y positions computed in later methods
        // depend on it.
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        mDisplayWidth = dm.widthPixels;
        mDisplayHeight = dm.heightPixels;

        mPermissionDenyView = (FrameLayout) findViewById(R.id.player_permission_view);
        mVideoPreview = findViewById(R.id.video_preview);
        mResizeablePreview = findViewById(R.id.resizeable_preview);
        // GIF editing reserves the height of the add-text bar below the preview.
        if (isGIFEditing()) {
            FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) mResizeablePreview.getLayoutParams();
            params1.bottomMargin = (int) getResources().getDimension(R.dimen.gif_editor_add_text_height);
            mResizeablePreview.setLayoutParams(params1);
        }
        mBlockTouch = findViewById(R.id.block_touch);
        // Fragments must exist before setupViews. setupViews also assigns sharedPreferences, which
        // the onboarding check on the next lines reads, so this order must stay.
        createThumbnailFragment();
        createVideoFragment();
        setupViews();

        mIsOnBoardingActive = CoachMarkPreferences.shouldShowForLaunch(sharedPreferences);

        mShowAnimation = AnimationUtils.loadAnimation(this, R.anim.fab_scale_up);
        mShowAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The menu is only set to GONE when the scale-down animation ends, so the hide stays
        // visible until then.
        mHideAnimation = AnimationUtils.loadAnimation(this, R.anim.fab_scale_down);
        mHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mFloatingActionMenu.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Refreshes store data and consumes an unpurchased one-time watermark, as
        // onStoreInfoFetchComplete does.
        GateKeepClass.getInstance(this).updateStoreDataIfRequired();
        if (!GateKeepClass.getInstance(this).isOneTimeWaterMarkPurchased())
            GateKeepClass.getInstance(this).consumeOneTimeWaterMark();
        mAdManager = AdManager.getInstance();
        mAdStoreHelper = RegionManager.getInstance(this);
        mIaTip = new CoachMarkView(AAEditActivity.this);
        mPlayerFragment.setTipsHandler(mIaTip);

        // Five seconds after creation, an interstitial is loaded if RegionManager reports the
        // unlock interval reached. Any exception from the check or the load is ignored.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isUnlockIntervalReached = RegionManager.getInstance(AAEditActivity.this).isUnlockIntervalReached(AAEditActivity.this);
                    if (isUnlockIntervalReached)
                        loadAd();
                } catch (Exception ignored) {

                }


            }
        }, 5000L);

        // Lets showPurchaseCTA bring the fab back when a purchase prompt hides.
        GlitchStarUtils.getPreferences(getContext()).edit().putBoolean("show_edit_fab", true).apply();

    }


    /**
     * Uses the AdManager singleton, sets the ADMOB network and attaches mInterstitialAdListener
     * before loading an interstitial.
     */
    private void loadAd() {
        AdManager mAdManager = AdManager.getInstance();
        mAdManager.setAdNetwork(AdManager.AdNetwork.ADMOB);
        mAdManager.setListener(mInterstitialAdListener);
        mAdManager.loadAd(this, AdManager.AdFormat.INTERSTITIAL);

    }

    /**
     * Only load success and failure are logged; the other ad events are ignored.
     */
    private AdListener mInterstitialAdListener = new AdListener() {
        @Override
        public void onAdLoadSuccess() {
            Log.i(TAG, "onAdLoadSuccess: ");
        }

        @Override
        public void onAdLoadFailed(String reason) {
            Log.i(TAG, "onAdLoadFailed: " + reason);
        }

        @Override
        public void onAdClick() {

        }

        @Override
        public void onAdStarted() {

        }

        @Override
        public void onAdImpression() {

        }

        @Override
        public void onAdClosed() {

        }

        @Override
        public void onAdCompleted() {

        }

        @Override
        public void onRewarded(int amount) {

        }
    };

    /**
     * The icon reflects the selector's thumbnail type before it expands: type 0 shows the minimize
     * icon, any other type shows maximize. Then the selector toggles its expansion.
     */
    private void expandThumbnail() {

        int duration = (int) (getMovie().getDuration() / SEC);
        getMovie().categoryOf("StarGlitch");
        if (mGifSelector.getThumbnailType() == 0) {
            mExpandButton.setImageResource(R.drawable.icon_manimize);
        } else {
            mExpandButton.setImageResource(R.drawable.icon_maximize);
        }
        mGifSelector.expandThumbnail();

    }

    /**
     * True for movies longer than MINIMUM_MOVIE_LENGTH. onTimeLineDrag and the GIF mode switches
     * show or hide the zoom control only when it is set.
     */
    private boolean mShowZoomButton = false;

    /**
     * Finds and wires every view, builds the play/pause animators and the purchase button handler,
     * and assigns sharedPreferences.
     */
    private void setupViews() {
        mGifSelectorContainer = (RelativeLayout) findViewById(R.id.gif_selector);
        mExpandButton = (ImageView) findViewById(R.id.expand);
        mExpandLayout = (FrameLayout) findViewById(R.id.expand_layout);
        if (AADazzleApplication.getMovie().getDuration() > MINIMUM_MOVIE_LENGTH) {
            mShowZoomButton = true;
        } else {
            mShowZoomButton = false;
        }
        mExpandLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandThumbnail();
            }
        });
        mFloatingActionMenu = (FloatingActionMenu) findViewById(R.id.main_fab);
        mFloatingActionMenu.setFloatingActionMenuInterface(AAEditActivity.this);
        mTextFab = (FloatingActionButton) findViewById(R.id.text_fab);
        mTextFab.setOnClickListener(this);
        mReverseFab = (FloatingActionButton) findViewById(R.id.reverse_fab);
        mReverseFab.setOnClickListener(this);
        mClipEditorFab = (FloatingActionButton) findViewById(R.id.clip_fab);
        mClipEditorFab.setOnClickListener(this);
        mMusicFab = (FloatingActionButton) findViewById(R.id.music_fab);
        mMusicFab.setOnClickListener(this);
        // The menu and all four buttons take the same Y rotation from OrientationUtils, so they
        // stay mirrored together.
        mFloatingActionMenu.setRotationY(OrientationUtils.getRotationDegrees());
        mTextFab.setRotationY(OrientationUtils.getRotationDegrees());
        mReverseFab.setRotationY(OrientationUtils.getRotationDegrees());
        mClipEditorFab.setRotationY(OrientationUtils.getRotationDegrees());
        mMusicFab.setRotationY(OrientationUtils.getRotationDegrees());
        mBottomBarLayout = findViewById(R.id.bottom_bar_layout);
        mRemoveFilter = (ImageButton) findViewById(R.id.remove_filter_button);
        mRemoveFilter.setOnClickListener(this);
        mTextRemoveFilter = (ImageButton) findViewById(R.id.thumbnail_text_indicator_delete);
        mTextRemoveFilter.setOnClickListener(this);
        // The timeline is tinted with the delete colour while a finger is down on the text delete
        // button, and the tint is cleared when it lifts or slides off.
        mTextRemoveFilter.setOnTouchListener(new View.OnTouchListener() {
            private boolean isInside = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    isInside = false;
                    updateDeleteSelected(isInside);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isInside = true;
                    updateDeleteSelected(isInside);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE && isInside && !v.isSelected() && !v.isPressed()) {
                    if (!isTouchInsideView(v, event.getRawX(), event.getRawY())) {
                        isInside = false;
                        updateDeleteSelected(isInside);
                    }
                }
                // Returning false leaves the event to the button, so its click still reaches
                // onClick.
                return false;
            }
        });
        mTextIndicator = (ImageButton) findViewById(R.id.thumbnail_text_indicator);
        mTextIndicator.setOnClickListener(this);

        // Scrubber tints: the delete colour while deleting, the secondary colour while a text is
        // being recorded.
        mTextDeleteScrubberColor = GlitchStarUtils.getColorCompat(this, R.color.text_primary_color);
        mTextScrubberColor = GlitchStarUtils.getColorCompat(this, R.color.text_secondary_color);

        mBottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
        mAddTextLayout = (RelativeLayout) findViewById(R.id.add_text_layout);
        mGifAddText = (TextView) findViewById(R.id.add_text);
        mGifAddText.setTypeface(AADazzleApplication.getLibraryTypeface());
        mParentLayout = (FrameLayout) findViewById(R.id.player_main_layout);

        mVideoCurrentLocationText = (TextView) findViewById(R.id.current_position);
        mVideoCurrentLocationText.setTypeface(AADazzleApplication.getAppTypeface());
        mDurationText = (TextView) findViewById(R.id.video_duration);
        mDurationText.setTypeface(AADazzleApplication.getAppTypeface());
        mDurationText.setText(GlitchStarUtils.formatDurationRounded(getMovie().getDuration() / 1000));
        if (PermissionUtils.hasPermissions(this, STORAGE_PERMISSION))
            mDurationText.setText(GlitchStarUtils.formatDurationRounded(getMovie().getDuration() / 1000));

        // GIF editing hides the normal bottom bar and time labels and shows the add-text bar
        // instead.
        if (mDefaultMode == EditMode.GIFPLAYER) {
            mBottomBar.setVisibility(View.GONE);
            mVideoCurrentLocationText.setVisibility(View.GONE);
            mDurationText.setVisibility(View.GONE);
            mAddTextLayout.setVisibility(View.VISIBLE);
        }


        mVideoTimeUpdater = new DurationTextUpdater(mVideoCurrentLocationText);
        // Posted so the bar's height is measured before use. The bar sits flush with the bottom:
        // with a 1920 px screen and a 200 px bar, y is 1720.
        mBottomBarLayout.post(new Runnable() {
            @Override
            public void run() {
                mBottomBarLayout.setAlpha(1.0f);
                float y = mDisplayHeight - mBottomBarLayout.getHeight();
                mBottomBarLayout.setY(y);
            }
        });

        mPlayPauseButton = (ImageButton) findViewById(R.id.play_pause);
        mPlayPauseButton.setImageDrawable(StateDrawables.createStateDrawable(getApplicationContext(),
                R.drawable.pause_button, R.drawable.pause_button,
                R.drawable.play_button));

        mPlayPauseButton.setOnClickListener(this);
        // The button starts scaled to 0 and appears through mStartAnimatorsClip.
        mPlayPauseButton.setScaleX(0.0F);
        mPlayPauseButton.setScaleY(0.0F);

        mClipCutOverlay = findViewById(R.id.clip_cut_overlay);
        mClipHintText = (TextView) findViewById(R.id.clip_text);
        mClipHintText.setTypeface(AADazzleApplication.getLibraryTypeface());

        // End animators shrink the button to 0 over 200 ms and make it INVISIBLE when the Y
        // animation ends.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mPlayPauseButton, "scaleX", 0.0f);
        scaleX.setDuration(200);
        mEndAnimatorsClip.add(scaleX);

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mPlayPauseButton, "scaleY", 0.0f);
        scaleY.setDuration(200);
        scaleY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mPlayPauseButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        mEndAnimatorsClip.add(scaleY);

        // Start animators make the button VISIBLE as soon as they begin and grow it back to full
        // size over 200 ms.
        scaleX = ObjectAnimator.ofFloat(mPlayPauseButton, "scaleX", 1.0f);
        scaleX.setDuration(200);
        mStartAnimatorsClip.add(scaleX);

        scaleY = ObjectAnimator.ofFloat(mPlayPauseButton, "scaleY", 1.0f);
        scaleY.setDuration(200);
        scaleY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mPlayPauseButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        mStartAnimatorsClip.add(scaleY);

        mSuccessMessage = (TextView) findViewById(R.id.edit_success_text);
        mSuccessMessage.setTypeface(AADazzleApplication.getLibraryTypeface());
        // First assignment of sharedPreferences. Code that runs before setupViews must not read
        // it.
        sharedPreferences = GlitchStarUtils.getPreferences(getApplicationContext());
        mPurchaseCTA = (Button) findViewById(R.id.edit_purchase_cta);
        mPurchaseCTA.setTypeface(AADazzleApplication.getLibraryTypeface());
        mStoreHolder = findViewById(R.id.edit_store_holder);
        mStorePopUpFragment = new StorePopUpFragment();
        // The purchase button reads the filter or flavour map that showPurchaseCTA stored in its
        // tag. A null tag does nothing.
        mPurchaseCTA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPurchaseCTA.getTag() != null) {
                    pausePlayer();
                    HashMap<String, Object> data = (HashMap<String, Object>) mPurchaseCTA.getTag();
                    try {
                        Bundle bundle = new Bundle();
                        int purchaseId;
                        String categoryName, categoryType;
                        // A map without FLAVOUR_ID describes an effect, taking its purchase id and
                        // name from FILTER_ID and FILTER_NAME.
                        if (!data.containsKey("FLAVOUR_ID")) {
                            purchaseId = (Integer) data.get("FILTER_ID");
                            categoryName = data.get("FILTER_NAME").toString();
                            categoryType = "Effect";

                            bundle.putString("CATEGORY_NAME", categoryName);
                            bundle.putString("CATEGORY_TYPE", categoryType);
                        } else {
                            // Flavour 400 takes its purchase id from FILTER_VIDEO_EFFECT and its
                            // name from the visual theme that EffectCatalog finds for that effect.
                            // Other flavours use their own id and name.
                            if (((Integer) data.get("FLAVOUR_ID")) == 400) {
                                purchaseId = (Integer) data.get("FILTER_VIDEO_EFFECT");
                                categoryName = EffectCatalog.findVisualThemeByEffect((Integer) data.get("FILTER_VIDEO_EFFECT")).get("FLAVOUR_NAME").toString();
                            } else {
                                purchaseId = (Integer) data.get("FLAVOUR_ID");
                                categoryName = data.get("FLAVOUR_NAME").toString();
                            }
                            categoryType = "theme";

                            bundle.putString("CATEGORY_NAME", categoryName);
                            bundle.putString("CATEGORY_TYPE", categoryType);
                        }

                        // The pop-up is placed in the store holder, and the id is remembered in
                        // mPurchaseIdentifier.
                        mStoreHolder.setVisibility(View.VISIBLE);
                        mPurchaseIdentifier = purchaseId;
                        bundle.putInt("PURCHASE_ID", purchaseId);
                        bundle.putString("pop_up_source", "Edit Pop up");
                        mStorePopUpFragment.setArguments(bundle);
                        mStorePopUpFragment.setStoreCallback(AAEditActivity.this);
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(mStoreHolder.getId(), mStorePopUpFragment);
                        transaction.commit();

                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private AdManager mAdManager;
    private RegionManager mAdStoreHelper;

    @Override
    public void onPurchase(@NonNull StoreProduct product) {
        // In player mode the helper updates its purchase UI. After a watched ad, a success banner
        // shows for 5 s and then the fab returns. Otherwise the purchase button hides after 500 ms
        // and the product is handed to the reward manager as pending.
        if (mCurrentMode == EditMode.PLAYER) {
            ((DZPlayerModeHelper) mCurrentFragmentHelper).updatePurchaseUI(product);

            if (GlitchStarUtils.getPreferences(getApplicationContext()).getBoolean("did_watch_ad", false)) {
                mSuccessMessage.setVisibility(View.VISIBLE);
                mSuccessMessage.setBackground(getResources().getDrawable(R.drawable.rounded_rect_green));
                mSuccessMessage.setText(AADazzleApplication.getAppContext().getString(R.string.unlock_success_text, product.getProductName()));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSuccessMessage.setVisibility(View.GONE);
                        mFloatingActionMenu.setVisibility(View.VISIBLE);
                    }
                }, 5000);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPurchaseCTA.setVisibility(View.GONE);
                    }
                }, 500);
                mAdStoreHelper.getRewardManager().setPendingProduct(product);
            }

        } else if (mCurrentMode == EditMode.EXPORT) {
            DZExportModeHelper helper = (DZExportModeHelper) mCurrentFragmentHelper;
            // Buying the one-time watermark removal updates store info, marks and consumes the
            // one-time watermark, and clears "vssrwmo", so closePlayer and openMyStudio do not
            // consume it again.
            if (product.getProductId().equals(StoreConstants.REMOVE_WATERMARK_ONCE)) {
                GateKeepClass.getInstance(AAEditActivity.this).updateStoreInfo();
                GateKeepClass.getInstance(AAEditActivity.this).updateOneTimeWaterMarkPreferences(true);
                GateKeepClass.getInstance(AAEditActivity.this).consumeOneTimeWaterMark();
                if (sharedPreferences != null) {
                    sharedPreferences.edit().putBoolean("vssrwmo",
                            false).apply();
                }
            }
            helper.onRefreshStoreItems();
        }
    }

    @Override
    public void onConsumed(StoreProduct product) {
        // Consumed products refresh the purchase UI, but only in player mode.
        if (mCurrentMode == EditMode.PLAYER) {
            ((DZPlayerModeHelper) mCurrentFragmentHelper).updatePurchaseUI(product);
        }
    }

    @Override
    public void onError(StoreProduct product) {

    }


    /**
     * -1 is the tint value meaning no tint, matching updateTextSelected.
     */
    private void updateDeleteSelected(boolean selected) {
        if (selected) {
            mTimelineController.setTint(mTextDeleteScrubberColor);
        } else {
            mTimelineController.setTint(-1);
        }
    }

    /**
     * Compares raw touch coordinates with the view's screen rectangle. A view at (100, 200) sized
     * 50 by 40 gives [100, 200, 150, 240], so (120, 230) is inside.
     */
    private boolean isTouchInsideView(View view, float rawX, float rawY) {
        view.getLocationOnScreen(mViewLocation);
        mViewLocationRect.set(mViewLocation[0], mViewLocation[1], mViewLocation[0] + view.getWidth(), mViewLocation[1] + view.getHeight());
        return mViewLocationRect.contains(rawX, rawY);
    }


    /**
     * Set before pausing so that onMediaPaused restarts the player. The restart then leads to clip
     * mode or back to the GIF selector.
     */
    private boolean mEnterClip = false;

    /**
     * Switches editing modes. It first undoes the current mode's state, then creates the new
     * mode's helper fragment and records the mode. The bottom-bar animation follows in
     * onFragmentCreated, and cleanup follows in onAnimationFinished.
     */
    private void changeMode(final EditMode mode) {
        // While stopped, the request is kept and onStart replays it.
        if (!mPlayerActive) {
            mWaitingForMode = mode;
            return;
        }
        // An empty movie stops rendering with no follow-up intent, so onReleaseDecoder clears the
        // movie and finishes.
        if (!getMovie().hasContent()) {
            Toast.makeText(this, R.string.error_load_movie, Toast.LENGTH_SHORT).show();
            mActionOnPlayerRelease = null;
            mPlayerFragment.stopRenderingVideo();
            return;
        }
        try {
            // Touches stay blocked and mInAnimation stays set until onAnimationFinished.
            mBlockTouch.setVisibility(View.VISIBLE);
            mInAnimation = true;
            pausePlayer();

            EditMode oldMode = mCurrentMode;

            // Leaving text mode hides the text overlay, swaps the indicator views back, resyncs
            // the text effect, clears the recording state and brings the play/pause button back.
            if (mCurrentMode == EditMode.TEXT || mCurrentMode == EditMode.GIFTEXT) {
                updateTextOverlay(false, -1);
                updateTextViews(1.0f, 0.0f);
                updateCurrentTextEffect();
                updateTextSelected(false);
                AnimatorSet set = new AnimatorSet();
                set.playTogether(mStartAnimatorsClip);
                set.start();
            } else if (mCurrentMode == EditMode.CLIP) {
                mTimelineController.stopTimeline();
                mDurationText.setText(GlitchStarUtils.formatDurationRounded(getMovie().getDuration() / 1000));
                setClipMode(false);
                mTimelineController.syncScrollPosition(0);
            }

            if (mCurrentMode == null) {
                mAnimateToolbar = true;
            } else {
                mAnimateToolbar = false;
            }
            // Text flags are cleared for every mode; the TEXT and GIFTEXT cases turn them back on.
            mPlayerFragment.setTextMode(false);
            mTimelineController.enableTextMode(false);
            // The outgoing helper is kept so its end animators and release can happen after the
            // new fragment appears.
            mPreviousFragmentHelper = mCurrentFragmentHelper;

            switch (mode) {
                // Player mode refreshes the fab marks and time label, recreates the player helper,
                // and shows filter mode 0 on the timeline.
                case PLAYER:
                    updateFab();
                    updateCurrentDurationOfPlayer();
                    createPlayerFragment();
                    mTimelineController.applyFilterMode(0);
                    break;
                // Text mode drops interactive effects, hides the fab and play/pause button, and
                // shows the text start hint when the hiding animation ends, except while GIF
                // editing.
                case TEXT:
                    mPlayerFragment.resetInteractiveEffect();
                    showFab(false, true);
                    mPlayerFragment.setTextMode(true);
                    mTimelineController.enableTextMode(true);

                    AnimatorSet set = new AnimatorSet();
                    set.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (!isGIFEditing()) {
                                CoachMarkManager.getInstance().show(Keys.textIndicatorStartIdentifier, AAEditActivity.this);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    set.playTogether(mEndAnimatorsClip);
                    set.start();
                    mRemoveFilter.setVisibility(View.GONE);
                    createTextFragment();
                    mTimelineController.refreshTimeline();
                    break;

                // GIF text mode is set up like text mode but with no hint, and uses the GIF text
                // fragment.
                case GIFTEXT:
                    showFab(false, true);
                    mPlayerFragment.setTextMode(true);
                    mTimelineController.enableTextMode(true);

                    set = new AnimatorSet();
                    set.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    set.playTogether(mEndAnimatorsClip);
                    set.start();
                    mRemoveFilter.setVisibility(View.GONE);
                    createGifTextFragment();
                    mTimelineController.refreshTimeline();
                    break;
                // Clip mode switches the player to the default flavour without instant actions,
                // and hides every remove and indicator button.
                case CLIP:
                    mPlayerFragment.resetInteractiveEffect();
                    showFab(false, true);
                    setClipMode(true);
                    mRemoveFilter.setVisibility(View.GONE);
                    mTextRemoveFilter.setVisibility(View.GONE);
                    mTextIndicator.setVisibility(View.GONE);
                    createClipFragment();
                    break;
                // Export mode reads the onboarding state again; the export listener passes it on
                // to the saving screen.
                case EXPORT:
                    mPlayerFragment.resetInteractiveEffect();
                    mIsOnBoardingActive = CoachMarkPreferences.shouldShowForLaunch(sharedPreferences);
                    showFab(false, true);
                    mRemoveFilter.setVisibility(View.GONE);
                    mTextRemoveFilter.setVisibility(View.GONE);
                    mTextIndicator.setVisibility(View.GONE);
                    createExportFragment();
                    break;
                // GIF player mode uses the player helper without a timeline. The range selector is
                // shown while selecting; in preview the add-text bar is shown and clickable.
                case GIFPLAYER:
                    updateFab();
                    showFab(false, false);
                    createPlayerFragment();
                    mTimelineController.tearDown();
                    if (mGifEditMode == GIF_EDIT_MODE.GIF_SELECTOR) {
                        createGifSelectorFragment();
                        mGifAddText.setVisibility(View.GONE);
                        mAddTextLayout.setVisibility(View.GONE);
                    } else {
                        mAddTextLayout.setVisibility(View.VISIBLE);
                        mGifAddText.setVisibility(View.VISIBLE);
                        mAddTextLayout.setOnClickListener(AAEditActivity.this);
                    }
                    break;
            }
            // Recorded after the fragment transaction is queued. Callbacks from the new fragment,
            // which arrive later, therefore see the new mode.
            mCurrentMode = mode;


        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set when the GIF selector pauses at a range edge. onMediaPaused then seeks back to the range
     * start.
     */
    private boolean gifPaused = false;

    /**
     * The GIF range starts from TimeRangeManager's defaults on each creation.
     */
    private void resetGifTime() {
        // initDefaultRange must run before the getters so both copies match the manager's new
        // range.
        TimeRangeManager.getInstance().initDefaultRange();
        mGifStartTime = TimeRangeManager.getInstance().getStartTime();
        mGifEndTIme = TimeRangeManager.getInstance().getEndTime();
    }

    /**
     * Sets the history dot on each fab: text entries, cuts, a user-chosen music path, and a
     * reversed movie.
     */
    private void updateFab() {
        Timeline movie = getMovie();
        mTextFab.setShowHistoryMark(movie.hasTextEntries());
        mClipEditorFab.setShowHistoryMark(movie.hasCuts());
        Object audioPath = AADazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_AUDIO_PATH");
        // Music counts as user-chosen only when the path is a String outside the extracted themes
        // directory. FLAVOUR_AUDIO_PATH must be present in the active flavour map.
        mMusicFab.setShowHistoryMark(!(audioPath instanceof Integer) && !audioPath.toString().contains(AssetExtractor.themesDir));
        mReverseFab.setShowHistoryMark(getIntent().getBooleanExtra("REVERSED_MOVIE", false));
    }

    @Override
    public void onEndOfVideoInstantAction() {
        // The end of an instant video effect is forwarded to the player helper, but only in player
        // mode.
        if (mCurrentMode == EditMode.PLAYER) {
            ((DZPlayerModeHelper) mCurrentFragmentHelper).onEndOfVideoInstantAction();
        }
        // Onboarding step after the effect ends: surface taps toggle playback again, and the
        // overlay points at the save button. A wider text scale of 2.0 is used when
        // GlitchStarUtils reports the second language, otherwise 1.38.
        if (coachMarkOverlay != null) {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    View surfaceView = AAEditActivity.this.mPlayerFragment.getSurfaceView();
                    surfaceView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            togglePlayer();
                        }
                    });
                    coachMarkOverlay.setOffsetScales(1.0f, 1.0f);
                    float scale = GlitchStarUtils.isLanguageSecond() ? 2.0f : 1.38f;
                    coachMarkOverlay.show(300L, findViewById(R.id.save_button), true,
                            getString(R.string.onboarding_edit_save_button_text),
                            CoachMarkOverlay.TextPosition.BOTTOM,
                            CoachMarkOverlay.ArrowPosition.BOTTOM_STRAIGHT, scale, CoachMarkOverlay.TextAlignment.ARROW_START);
                }
            });
        }
    }

    @Override
    public void onEndOfAudioInstantAction() {
        if (mCurrentMode == EditMode.PLAYER) {
            ((DZPlayerModeHelper) mCurrentFragmentHelper).onEndOfAudioInstantAction();
        }
    }

    @Override
    public void onEndOfTextInstantAction() {
        // Runs on the UI thread because the player may report from another thread. Text modes
        // clear the helper's text and recording state, and then the text filter is cleared in
        // every mode.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCurrentMode == EditMode.TEXT || mCurrentMode == EditMode.GIFTEXT) {
                    ((DZTextModeHelper) mCurrentFragmentHelper).setTextData(null);
                    updateTextSelected(false);
                }
                selectTextFilter(200, null);
                mPlayerFragment.updateTimeManagerTextEffectAtTime(mCurrentTimeStamp);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Timeline t = getMovie();
        if (t != null) {
            int n = t.segmentCount();
            if (n > 0) {
                String[] saveMovie = new String[n];
                for (int i = 0; i < n; ++i) {
                    saveMovie[i] = t.segmentByIndex(i).getPath();
                }
                outState.putStringArray("SAVE_MOVIE", saveMovie);
            } else {
                outState.putStringArray("SAVE_MOVIE", null);
            }
        }
        outState.putBoolean("MUSIC_OPENED", getIntent().getBooleanExtra("MUSIC_OPENED", false));
        outState.putSerializable("movie", getMovie());
        outState.putSerializable("default_video_filter", AADazzleApplication.getActiveVideoFilter());
        outState.putSerializable("default_audio_filter", AADazzleApplication.getActiveAudioFilter());
        outState.putSerializable("default_flavour", AADazzleApplication.getmActiveFlavourInfo());
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof DZEffectsPlayerFragment) {
            mPlayerFragment = (DZEffectsPlayerFragment) fragment;
        } else if (fragment instanceof ThumbnailFragment) {
            mTimelineController = (ThumbnailFragment) fragment;
        } else if (fragment instanceof DZPlayerFragment) {
            playerFragment = (DZPlayerFragment) fragment;
        }

        // The deny screen's button asks for storage permissions again under request code 14.
        if (fragment instanceof DZPermissionDenyFragment) {
            DZPermissionDenyFragment pf = (DZPermissionDenyFragment) fragment;
            pf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionUtils.requestPermissionsIfNeeded(AAEditActivity.this, STORAGE_PERMISSION, 14);
                }
            });
        }
        // Any attaching helper becomes the current helper and receives this activity as its player
        // callback.
        boolean isHelperFragment = fragment instanceof DZEditModeHelper;
        if (isHelperFragment) {
            mCurrentFragmentHelper = (DZEditModeHelper) fragment;
            mCurrentFragmentHelper.setPlayerCallback(this);
        }
        // With permissions, a new helper runs the granted setup. A pending flavour is applied once
        // the player fragment attaches, and player mode lets its helper react to other fragments
        // attaching.
        if (PermissionUtils.hasPermissions(this, STORAGE_PERMISSION)) {
            if (isHelperFragment) {
                onPermissionsGranted();
            }

            if (fragment.equals(mPlayerFragment)) {
                if (mNeedChangeFlavour)
                    changeFlavour(AADazzleApplication.getmActiveFlavourInfo());
            }
            if (mCurrentMode == EditMode.PLAYER) {
                ((DZPlayerModeHelper) mCurrentFragmentHelper).attachedFragment(fragment);
            }
        } else if (isHelperFragment) {
            // Without permissions, an attaching text or clip helper makes that mode the one
            // entered after setup.
            if (fragment instanceof DZTextModeHelper) {
                mInitialMode = EditMode.TEXT;
            } else if (fragment instanceof DZClipFragment) {
                mInitialMode = EditMode.CLIP;
            }
        }
    }

    /**
     * Setup that needs storage access. A movie with no segments closes the screen. Otherwise the
     * player draws no text when the movie has no items, reports instant actions here, and the
     * current helper is told permissions exist.
     */
    private void onPermissionsGranted() {
        if (getMovie().segmentCount() < 1) {
            finish();
            return;
        }

        if (mPlayerFragment != null) {
            if (getMovie().getAllItems().size() == 0) {
                mPlayerFragment.setDrawText(false);
            }
            mPlayerFragment.setInstantActionListener(AAEditActivity.this);
        }

        if (mDurationText != null) {
            mDurationText.setText(GlitchStarUtils.formatDurationRounded(getMovie().getDuration() / 1000));
        }
        updateCurrentTextEffect();

        // Requires a current helper; callers reach here from onAttachFragment or after the player
        // fragment exists.
        mCurrentFragmentHelper.setPlayerCallback(AAEditActivity.this);
        mCurrentFragmentHelper.onPermissionsGranted();
    }

    /**
     * Request code 14 succeeds only when every result is PERMISSION_GRANTED. An empty result array,
     * from an interrupted request, counts as a refusal.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 14) {
            // Counts grants. {GRANTED, DENIED} gives 1 of 2, so the deny screen is shown.
            int permissionCount = 0;
            for (int gr : grantResults) {
                if (gr == PackageManager.PERMISSION_GRANTED) {
                    ++permissionCount;
                }
            }
            if (grantResults.length > 0 && permissionCount == grantResults.length) {
                Intent intent = getIntent();
                // SAVE_MOVIE holds the clip paths stored by onSaveInstanceState. Each path is
                // appended in saved order with its duration read again from the file.
                String[] names = intent.getStringArrayExtra("SAVE_MOVIE");
                if (names != null) {
                    AADazzleApplication.setMovie(null);
                    Timeline t = getMovie();
                    t.reset();
                    for (String path : names) {
                        long dur = EffectsPlayer.getVideoDuration(path);
                        t.insertSegment(new Clip(path, dur), t.segmentCount());
                    }
                }
                // After granting, the deny view hides, and then the player, the timeline and the
                // helper set up in that order.
                mPermissionDenyView.setVisibility(View.GONE);

                mPlayerFragment.onPermissionsGranted();
                mTimelineController.reloadTimeline();
                onPermissionsGranted();
            } else {
                // The deny fragment is created once and committed allowing state loss, since the
                // result can arrive around state saving.
                if (mPermissionDenyFragment == null) {
                    mPermissionDenyFragment = new DZPermissionDenyFragment();
                    Bundle b = new Bundle();
                    b.putBoolean("CAMERA_MODE", false);
                    mPermissionDenyFragment.setArguments(b);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.player_permission_view, mPermissionDenyFragment);
                    transaction.commitAllowingStateLoss();
                }
                mPermissionDenyView.setVisibility(View.VISIBLE);
                // Stops onResume from asking again by itself.
                mPermissionDenied = true;
            }
        }
    }


    /**
     * True between willPlayerPause and didPlayerPause. togglePlayer ignores taps while it is set.
     */
    private boolean mStatePausing = false;

    @Override
    protected void onPause() {
        // Store objects are written, onboarding timers are cancelled, and purchase updates stop.
        GateKeepClass.getInstance(this).writeStoreObjects();
        // Stores the time left on the pending onboarding step. Paused 2,000 ms into a 5,300 ms
        // delay, handlerTime is 3,300. The second-step handler is checked first and only one of
        // the two is cancelled.
        if (coachMarkOverlay != null) {
            isPlayerPlaying = mPlayerFragment.isPlaying();
            if (handler1 != null && runnable1 != null) {
                handlerTime = handlerEndTime - System.currentTimeMillis();
                handler1.removeCallbacks(runnable1);
            } else if (handler != null && runnable != null) {
                handlerPaused = true;
                handlerTime = handlerEndTime - System.currentTimeMillis();
                handler.removeCallbacks(runnable);
            }
        }
        mReceiver.unregister();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Regains audio focus, finishes permission setup, resumes onboarding timers, restarts GIF
        // playback and listens for purchases again.
        super.onResume();
        GlitchStarUtils.requestAudioFocus(this);
        // A stale deny fragment is released once permissions are held.
        if (PermissionUtils.hasPermissions(this, STORAGE_PERMISSION)) {
            if (mPermissionDenyFragment != null) {
                mPermissionDenyFragment.release();
            }
            // A visible deny view means permissions were refused earlier and are held now. The
            // movie is rebuilt from the saved paths, and setup runs as in
            // onRequestPermissionsResult.
            if (mPermissionDenyView.getVisibility() == View.VISIBLE) {
                Intent intent = getIntent();
                String[] names = intent.getStringArrayExtra("SAVE_MOVIE");
                if (names != null) {
                    AADazzleApplication.setMovie(null);
                    Timeline t = getMovie();
                    t.reset();
                    for (String path : names) {
                        long dur = EffectsPlayer.getVideoDuration(path);
                        t.insertSegment(new Clip(path, dur), t.segmentCount());
                    }
                }
                mPermissionDenyView.setVisibility(View.GONE);

                mPlayerFragment.onPermissionsGranted();
                mTimelineController.reloadTimeline();
                onPermissionsGranted();
            }
        } else if (!getIntent().getBooleanExtra("MUSIC_OPENED", false) && !mPermissionDenied) {
            PermissionUtils.requestPermissionsIfNeeded(this, STORAGE_PERMISSION, 14);
        }

        if (coachMarkOverlay != null) {
            // On the last onboarding step, resuming only restarts playback that was running before
            // the pause.
            if (coachMarkLastAnimation) {
                if (isPlayerPlaying)
                    togglePlayer();
            } else {
                // A cancelled second step is reposted with the delay that was left, and playback
                // resumes if it was running.
                if (handler1 != null) {
                    handler1.postDelayed(runnable1, handlerTime);
                    if (isPlayerPlaying) {
                        togglePlayer();
                    }
                }
            }
        }
        // A cancelled first step is reposted only when onPause marked it paused.
        if (handlerPaused && handler != null) {
            handler.postDelayed(runnable, handlerTime);
            if (isPlayerPlaying) {
                togglePlayer();
            }
        }

        // GIF editing always resumes playback once a mode is active.
        if (mCurrentMode != null && mDefaultMode == EditMode.GIFPLAYER) {
            playPlayer();
        }
        mReceiver.register();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The flag is set before replaying a deferred mode so that changeMode does not defer it
        // again.
        mPlayerActive = true;
        if (mWaitingForMode != null) {
            changeMode(mWaitingForMode);
            mWaitingForMode = null;
        }
        // A helper left over from a switch made while stopped is released here.
        if (mPreviousFragmentHelper != null) {
            mPreviousFragmentHelper.release();
            mPreviousFragmentHelper = null;
        }
    }

    @Override
    protected void onStop() {
        // Later changeMode calls are deferred until onStart.
        mPlayerActive = false;
        super.onStop();
    }

    /**
     * Remembered music choice. -1 or null means none. updateActiveFlavourAudio writes these back
     * into theme flavours 400 and 0.
     */
    private int mPurchaseIdentifier;
    private int mCurrentMusicResourceId = -1;
    private String mCurrentMusicPath = null;
    private int mCurrentMusicVolumeValue = -1;
    private int mCurrentMusicStartPosition = -1;

    @Override
    public void selectTextFilter(int delay, TextData data) {
        mPlayerFragment.selectTextFilter(delay, data);
    }

    /**
     * Creates the effects player in the preview container. Preview touches go to the current
     * helper, except during a mode animation or while an interactive effect is active. Exceptions
     * turn into "not handled".
     */
    private void createVideoFragment() {
        mPlayerFragment = new DZEffectsPlayerFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.video_preview, mPlayerFragment);
        transaction.commit();
        mVideoPreview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    if (!mInAnimation && !mPlayerFragment.hasInteractiveEffect()) {
                        return mCurrentFragmentHelper.onTouchPreview(event);
                    }
                } catch (Exception e) {
                    return false;
                }
                return false;
            }
        });
    }

    private void createThumbnailFragment() {
        mTimelineController = new ThumbnailFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.thumbnail_fragment, mTimelineController);
        transaction.commit();
    }

    /**
     * Creates the player helper on the primary overlay. The save interface is attached only while
     * the coach-mark key is unset, and any exception is ignored.
     */
    private void createPlayerFragment() {
        try {
            playerFragment = new DZPlayerFragment();
            if (!sharedPreferences.getBoolean(Keys.coachMarkOverlayIdentifier, false))
                playerFragment.setCoachMarkSaveInterface(AAEditActivity.this);
            playerFragment.setCoachMarkOverlayInterface(AAEditActivity.this);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.primary_fragment_overlay, playerFragment);
            transaction.commit();
            Bundle b = new Bundle();
            b.putBoolean("ANIMATE_TOOLBAR", mAnimateToolbar);
            playerFragment.setArguments(b);
            // Assigned at once so code running before attachment already sees the player helper.
            mCurrentFragmentHelper = playerFragment;
            mCurrentFragmentHelper.setPlayerCallback(this);
        } catch (Exception e) {

        }
    }

    private RelativeLayout mGifSelectorContainer;

    /**
     * The range selector fragment is created and its container shown only once; later calls re-add
     * the same instance.
     */
    private void createGifSelectorFragment() {
        if (mGifSelector == null) {
            mGifSelector = new DZGifTimeControllerFragment();
            mGifSelector.setmCallback(this);
            findViewById(R.id.gif_selector).setVisibility(View.VISIBLE);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.gif_selector, mGifSelector);
        transaction.commit();
    }

    /**
     * Player time in microseconds becomes whole seconds for the label: 7,800,000 shows as 7.
     */
    private void updateCurrentDurationOfPlayer() {
        long pos = mPlayerFragment.getCurrentTimestamp();
        pos /= SEC;
        mVideoTimeUpdater.updateDuration(pos);
        runOnUiThread(mVideoTimeUpdater);
    }

    /**
     * Kept in textFragment, unlike the other helpers, which live only in mCurrentFragmentHelper.
     */
    private void createTextFragment() {
        textFragment = new DZTextFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.secondary_fragment_overlay, textFragment);
        transaction.commit();
        mCurrentFragmentHelper = textFragment;
        mCurrentFragmentHelper.setPlayerCallback(this);
    }

    /**
     * @see DZTextFragment
     */
    private void createGifTextFragment() {
        // GIF variant, placed in the same secondary overlay as the text helper.
        DZGifTextFragment textFragment = new DZGifTextFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.secondary_fragment_overlay, textFragment);
        transaction.commit();
        mCurrentFragmentHelper = textFragment;
        mCurrentFragmentHelper.setPlayerCallback(this);
    }

    /**
     * Creates the export helper. Its listener covers closing to the studio, the watermark pop-up,
     * and saving.
     */
    private void createExportFragment() {
        DZExportFragment exportFragment = new DZExportFragment();
        exportFragment.setCoachMarkClose(AAEditActivity.this);
        exportFragment.setExportListener(new DZExportFragment.IExportListener() {
            @Override
            public void onClosePlayer() {
                openMyStudio();
            }

            @Override
            public void onRemoveWaterMark() {
                try {
                    mStoreHolder.setVisibility(View.VISIBLE);
                    Bundle bundle = new Bundle();
                    int purchaseIdentifier = REMOVE_WATER_MARK_PURCHASE_ID;
                    bundle.putInt("PURCHASE_ID", purchaseIdentifier);
                    bundle.putString("CATEGORY_NAME", "water_mark");
                    bundle.putString("CATEGORY_TYPE", "water_mark");
                    bundle.putString("pop_up_source", "Remove Watermark Pop up");
                    mStorePopUpFragment.setStoreCallback(AAEditActivity.this);
                    mStorePopUpFragment.setArguments(bundle);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(mStoreHolder.getId(), mStorePopUpFragment);
                    transaction.commit();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onExport(ActivityInfo finalSelection, boolean skipToSave, boolean isGIFMode) {
                boolean isTimeLineScrolling = mTimelineController.isTimelineScrolling();
                mActionOnPlayerRelease = new Intent(AAEditActivity.this, AASavingVideoActivity.class);
                if (finalSelection != null) {
                    mActionOnPlayerRelease.putExtra("key_package_name", finalSelection.packageName);
                    mActionOnPlayerRelease.putExtra("key_activity_name", finalSelection.name);
                }
                mActionOnPlayerRelease.putExtra("key_is_on_boarding", mIsOnBoardingActive);
                mActionOnPlayerRelease.putExtra("addToBackStack", skipToSave);
                mActionOnPlayerRelease.putExtra("key_is_parent_finished", true);
                mActionOnPlayerRelease.putExtra("gif_mode", AAEditActivity.this.isGIFEditing());
                if (isGIFMode)
                    mActionOnPlayerRelease.putExtra("SaveAsGIF", true);
                mPlayerFragment.stopRenderingVideo();
                mTimelineController.tearDown();
            }
        });

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.secondary_fragment_overlay, exportFragment);
        transaction.commit();
        mCurrentFragmentHelper = exportFragment;
        mCurrentFragmentHelper.setPlayerCallback(this);
    }


    /**
     * A failed commit is ignored, but the clip helper still becomes current.
     */
    private void createClipFragment() {
        DZClipFragment clipFragment = new DZClipFragment();
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.secondary_fragment_overlay, clipFragment);
            transaction.commit();
        } catch (Exception e) {

        }
        mCurrentFragmentHelper = clipFragment;
        mCurrentFragmentHelper.setPlayerCallback(this);
    }

    /**
     * Track list under the playhead that owns the visible remove button. updateSeek and
     * refreshTimeline set it, and removeFilterAt uses it.
     */
    private TrackList mCurrentTrack;

    @Override
    public void removeAllText() {
        getMovie().clearTextTracks();
        mTimelineController.updateTimeline(false, 0);
    }

    @Override
    public void updateTextTracks(ArrayList<Track> tracks, ArrayList<TextData> textList) {
        mPlayerFragment.updateTextTracks(tracks, textList);
    }

    @Override
    public void onKeyboardToggled(boolean isKeyboardOpen) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mResizeablePreview.getLayoutParams();
        if (isKeyboardOpen) {
            params.topMargin = 0;
            if (mCurrentMode == EditMode.TEXT) {
                CoachMarkManager.getInstance().dismissMark(Keys.textIndicatorStartIdentifier);
            }

        } else {
            params.topMargin = (int) getResources().getDimension(R.dimen.toolbar_total_height);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mPlayerFragment.isPlaying() && !isGIFEditing()) {
                        CoachMarkManager.getInstance().show(Keys.textIndicatorStopIdentifier, AAEditActivity.this);
                    }
                }
            }, 500);

        }

        mResizeablePreview.setLayoutParams(params);
        if (mCurrentMode == EditMode.TEXT) {
            mTextIndicator.setEnabled(true);
        }
    }

    @Override
    public void onFragmentCreated() {
        // Nothing happens until storage permissions are held.
        if (!PermissionUtils.hasPermissions(this, STORAGE_PERMISSION)) {
            return;
        }
        if (mPlayerWidth > 0) {
            mCurrentFragmentHelper.onSizeUpdated(mPlayerWidth, mPlayerHeight);
        }
        if (isGIFEditing() && mCurrentMode != EditMode.GIFTEXT) {
            playPlayer();
        }
        AnimatorSet set = new AnimatorSet();
        ArrayList<Animator> animations = new ArrayList<>();


        // Player modes raise the bottom bar above the helper's instant-action bar. With a 1920 px
        // screen, a 300 px bar and a 200 px bottom bar, it moves to y 1420.
        if (mCurrentMode == EditMode.PLAYER || mCurrentMode == EditMode.GIFPLAYER) {

            if (mPlayerFragment.isPlayerInitialized()) {
                mCurrentFragmentHelper.setPlaying(mPlayerFragment.isPlaying());
                if (isGIFEditing()) {
                    mPlayerFragment.setPrecisionMode(true);
                }
            }
            int menuHeight = ((DZPlayerModeHelper) mCurrentFragmentHelper).getIABarHeight();
            float translatePosition = mDisplayHeight - mBottomBarLayout.getHeight();
            mBottomBarLayout.setY(translatePosition);
            mBottomBarLayout.setVisibility(View.VISIBLE);
            ObjectAnimator objectAnimator;

            // In GIF mode the raise is by the add-text bar in preview, or by the range selector
            // otherwise, and the normal bar and play/pause button are hidden.
            if (mCurrentMode == EditMode.GIFPLAYER) {
                translatePosition = mDisplayHeight - menuHeight - (mGifEditMode == GIF_EDIT_MODE.GIF_PREVIEW ? mAddTextLayout.getHeight() : mGifSelectorContainer.getHeight());
            } else
                translatePosition = mDisplayHeight - menuHeight - mBottomBarLayout.getHeight();
            objectAnimator = ObjectAnimator.ofFloat(mBottomBarLayout, "y", translatePosition);
            objectAnimator.setDuration(200);
            animations.add(objectAnimator);
            if (mCurrentMode == EditMode.GIFPLAYER) {
                mBottomBar.setVisibility(View.GONE);
                mAddTextLayout.setVisibility(View.VISIBLE);
                mPlayPauseButton.setVisibility(View.GONE);
            }
            // The add-text label says edit when any text exists.
            if (getTextDataArray().size() != 0)
                mGifAddText.setText(R.string.edit_text);
            else mGifAddText.setText(R.string.add_text);
        } else if (mCurrentMode == EditMode.TEXT || mCurrentMode == EditMode.GIFTEXT) {
            float translatePosition = mDisplayHeight - mBottomBarLayout.getHeight();
            ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(mBottomBarLayout, "y", translatePosition);
            translationAnimator.setDuration(200);
            animations.add(translationAnimator);
            if (mCurrentMode == EditMode.GIFTEXT) {
                mGifTextTransition = mResizeablePreview.getY();
                ObjectAnimator.ofFloat(mResizeablePreview, "y", 0).start();
            }
        } else if (mCurrentMode == EditMode.CLIP) {
            mCurrentFragmentHelper.setPlaying(mPlayerFragment.isPlaying());
            float translatePosition = mDisplayHeight;
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mBottomBarLayout, "y", translatePosition);
            objectAnimator.setDuration(200);
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mBottomBarLayout.setVisibility(View.GONE);
                    mTimelineController.hide();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animations.add(objectAnimator);
        } else if (mCurrentMode == EditMode.EXPORT) {
            mCurrentFragmentHelper.setPlaying(mPlayerFragment.isPlaying());
            float translatePosition = mDisplayHeight;
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mBottomBarLayout, "y", translatePosition);
            objectAnimator.setDuration(200);
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mBottomBarLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animations.add(objectAnimator);
        }
        animations.addAll(mCurrentFragmentHelper.getStartAnimators());
        if (mPreviousFragmentHelper != null) {
            animations.addAll(mPreviousFragmentHelper.getEndAnimators());
        }
        set.playTogether(animations);
        set.start();
    }

    /**
     * The button's tag holds the playhead in microseconds, stored as a Long by updateSeek or
     * refreshTimeline.
     */
    private void removeFilterAt(final View v) {
        long timestamp = (long) v.getTag();
        removeFilterAt(timestamp);
    }

    /**
     * Removes the track under the timestamp from mCurrentTrack. Text modes reset the text buttons;
     * player mode reports the removed filter, redraws the overlay and the remove button, and
     * updates effects. The frame is redrawn in every mode.
     */
    private void removeFilterAt(long timestamp) {

        if (mCurrentMode == EditMode.TEXT || mCurrentMode == EditMode.GIFTEXT) {
            if (mCurrentTrack != null) mCurrentTrack.removeTrackAt(timestamp);
            updateRemoveFilterViews();
        } else if (mCurrentMode == EditMode.PLAYER) {

            if (mCurrentTrack != null) {
                int filterId = mCurrentTrack.removeTrackAt(timestamp);
                sendAnalyticsData(filterId);
            }
            mTimelineController.applyOverlay();
            mRemoveFilter.setVisibility(View.GONE);
            refreshTimeline(timestamp);
            mPlayerFragment.updateAllEffects();
        }
        refreshFrame();
    }

    /**
     * Looks up the removed filter. A NullPointerException from the lookup is printed and ignored.
     */
    private void sendAnalyticsData(int filterId) {

        mTimelineController.isUseFilter();
        try {
            EffectCatalog.findFilterById(filterId);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the timeline without text and shows the add indicator in place of the delete button.
     */
    private void updateRemoveFilterViews() {
        mTimelineController.updateTimeline(false, 0);
        mTextRemoveFilter.setVisibility(View.GONE);
        mTextIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTimeLineScrolled(long timestamp, boolean navigationPurpose) {
        mCurrentTimeStamp = timestamp * 1000;
        if (!mPlayerFragment.isPlaying())
            mPlayerFragment.previewVideoFrame(mCurrentTimeStamp, navigationPurpose);
        if (mVideoTimeUpdater.updateDuration(timestamp / 1000)) {
            runOnUiThread(mVideoTimeUpdater);
        }
        if (mCurrentMode == EditMode.TEXT || mCurrentMode == EditMode.GIFTEXT) {
            updateSeek(true);
        } else if (mCurrentMode == EditMode.PLAYER) {
            refreshTimeline(mCurrentTimeStamp);
        }
    }

    @Override
    public void seekToFrame(long timestamp) {
        timestamp *= 1000;
        mCurrentTimeStamp = timestamp;
        if (mCurrentMode == EditMode.TEXT || mCurrentMode == EditMode.GIFTEXT) {
            updateSeek(true);
        } else if (mCurrentMode == EditMode.PLAYER) {
            refreshTimeline(timestamp);
        }
        if (mVideoTimeUpdater.updateDuration(timestamp / SEC)) {
            runOnUiThread(mVideoTimeUpdater);
        }
        if (!mPlayerFragment.isPlaying()) {
            mPlayerFragment.seekTo(timestamp);
        }

        mHideIaBar = false;
        if (mCurrentFragmentHelper instanceof DZPlayerModeHelper) {
            updateOverlay();
        }
    }

    /**
     * Updates the text buttons for the playhead on the UI thread. A text track under the playhead
     * shows the delete button, records its track list and loads its data; otherwise the add
     * indicator returns unless a text is being recorded.
     */
    private void updateSeek(final boolean updateOverlay) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mCurrentMode == EditMode.TEXT || mCurrentMode == EditMode.GIFTEXT) {
                        DZTextModeHelper helper = (DZTextModeHelper) mCurrentFragmentHelper;
                        Timeline t = getMovie();
                        TrackList tl = t.getTextTrackAt(mCurrentTimeStamp);
                        Track track = tl.findTrack(mCurrentTimeStamp);
                        TextData data = null;
                        // Recording counts like a found track, so the helper keeps its edit state
                        // even before the segment exists.
                        if (track != null || mTextIndicator.isSelected()) {
                            if (track != null) {
                                mTextRemoveFilter.setVisibility(View.VISIBLE);
                                mTextIndicator.setVisibility(View.GONE);
                                mTextRemoveFilter.setTag(mCurrentTimeStamp);
                                mCurrentTrack = tl;
                                data = t.getItemAt(mCurrentTimeStamp);
                                if (!isPlaying()) {
                                    helper.displayButtonHolder(true);
                                    helper.setTextActivated(true);
                                }
                            }
                            // GIF editing keeps its own text UI, so the helper's seek update is
                            // skipped there.
                            if (mDefaultMode != EditMode.GIFPLAYER)
                                helper.updateSeek(true, data);
                        } else {
                            mTextRemoveFilter.setVisibility(View.GONE);
                            mTextIndicator.setVisibility(View.VISIBLE);
                            if (!mTextIndicator.isSelected()) {
                                mCurrentTrack = null;
                                if (mDefaultMode != EditMode.GIFPLAYER)
                                    helper.updateSeek(false, null);
                            }
                        }
                        // Playing hides the timeline text overlay; paused shows it at the
                        // playhead.
                        if (updateOverlay) {
                            if (isPlaying()) {
                                updateTextOverlay(false, 0);
                            } else {
                                updateTextOverlay(true, -1);
                            }
                        }
                    } else if (mCurrentMode == EditMode.PLAYER) {
                        refreshTimeline(mCurrentTimeStamp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows or hides the filter remove button for the track under timestamp, on the UI thread. The
     * fx or overlay track list is chosen by the timeline's filter mode, and exceptions are
     * printed.
     */
    private void refreshTimeline(final long timestamp) {
        if (skipRemoveButtonUpdate > 0) {
            skipRemoveButtonUpdate--;
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Timeline t = getMovie();
                    TrackList tl = null;
                    if (mTimelineController.isUseFilter()) {
                        tl = t.getFxTrackAt(timestamp);
                    } else {
                        tl = t.getOverlayTrackAt(timestamp);
                    }
                    Track track = tl.findTrack(timestamp);
                    if (track != null) {
                        mRemoveFilter.setVisibility(View.VISIBLE);
                        mCurrentTrack = tl;
                        mRemoveFilter.setTag(timestamp);
                    } else {
                        mRemoveFilter.setVisibility(View.GONE);
                        mCurrentTrack = null;
                    }

                    // The found track, or null, drives updateOverlay.
                    mCurrentSegment = track;
                    updateOverlay();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void updateOverlay() {
        if (mHideIaBar) return;
        if (mCurrentFragmentHelper instanceof DZPlayerModeHelper) {
            DZPlayerModeHelper helper = (DZPlayerModeHelper) mCurrentFragmentHelper;
            if (mCurrentSegment != null) {
                boolean isVideo = mCurrentSegment.getEffect() > 64 ? false : true;
                if (InstantActionSelectionView.getSelectedMode() == 0 && isVideo) {
                    helper.setEnableRecyclerViewOverlay(true);
                } else if (InstantActionSelectionView.getSelectedMode() == 1 && !isVideo) {
                    helper.setEnableRecyclerViewOverlay(true);
                } else {
                    helper.setEnableRecyclerViewOverlay(false);
                }
            } else {
                helper.setEnableRecyclerViewOverlay(false);
            }
        }
    }

    /**
     * Pulses the remove button when the overlay is tapped, pointing at the way to clear it.
     */
    private void setPulseAnimationOnRemoveFilter() {
        Animation pulse = AnimationUtils.loadAnimation(this, R.anim.pulse_anim);
        mRemoveFilter.startAnimation(pulse);
    }

    @Override
    public void onModeChanged(int mode) {
        try {
            mTimelineController.applyFilterMode(mode);
            refreshTimeline(mCurrentTimeStamp);
        } catch (Exception e) {

        }
    }

    /**
     * Onboarding step counter. It starts at 1, coachMarkAnimation adds one, and selectFilter and
     * removeFilter branch on it.
     */
    private int numOfCoachFilterApplied = 1;

    @Override
    public void selectFilter(HashMap<String, Object> filterInfo) {
        boolean interactive = false;
        if (filterInfo.containsKey("key_interactive")) {
            interactive = (boolean) filterInfo.get("key_interactive");
        }
        mPlayerFragment.selectFilterAsync(filterInfo, interactive);
        if (interactive && TipTracker.incrementAndCheckTipCount(AAEditActivity.this, (Integer) filterInfo.get("FILTER_ID"))) {
            TipTracker.showTipView((Integer) filterInfo.get("FILTER_ID"), mParentLayout, mIaTip);
        } else {
            mIaTip.reset();
        }
        mTimelineController.applyOptions(filterInfo);

        // During onboarding, the first filter schedules the "add mirror" step, with list scroll
        // and delay picked by onboarding video id. Later filters, while an overlay exists,
        // schedule the "stop mirror" step at item 3.
        if (CoachMarkPreferences.shouldShowForLaunch(sharedPreferences)) {
            if (numOfCoachFilterApplied < 2) {
                int onboardingVideoId = AADazzleApplication.getOnboardingVideoId();
                int position = 2;
                int delayMillis;
                if (onboardingVideoId == 0) {
                    playerFragment.scrollRecyclerView(1);
                    delayMillis = 4850;
                    position = 3;
                } else {
                    delayMillis = onboardingVideoId == 1 ? 5090 : 3160;
                }
                coachMarkAnimation(position, delayMillis, getString(R.string.onboarding_edit_add_mirror_effects_text));
            } else if (coachMarkOverlay != null) {
                numOfCoachFilterApplied += 1;
                int onboardingVideoId = AADazzleApplication.getOnboardingVideoId();
                int delayMillis;
                if (onboardingVideoId == 0)
                    delayMillis = 5500;
                else if (onboardingVideoId == 1)
                    delayMillis = 4030;
                else
                    delayMillis = 6990;
                coachMarkAnimation(3, delayMillis, getString(R.string.onboarding_edit_stop_mirror_effect));
            }
        }
    }


    @Override
    public void removeFilter(int categoryId) {
        if (CoachMarkPreferences.shouldShowForLaunch(sharedPreferences) && coachMarkFirstAnimation) {
            if (numOfCoachFilterApplied < 3) {
                int onboardingVideoId = AADazzleApplication.getOnboardingVideoId();
                int delayMillis;
                if (onboardingVideoId == 0) {
                    delayMillis = 10200;
                } else if (onboardingVideoId == 1) {
                    playerFragment.scrollRecyclerView(10);
                    delayMillis = 2000;
                } else {
                    playerFragment.scrollRecyclerView(21);
                    delayMillis = 8890;
                }
                coachMarkAnimation(3, delayMillis, getString(R.string.onboarding_edit_add_mirror_effects_text));
            } else {
                coachMarkFirstAnimation = false;
                View surfaceView = mPlayerFragment.getSurfaceView();
                surfaceView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getBaseContext(), getString(R.string.toast_hang_on), Toast.LENGTH_SHORT).show();
                    }
                });
                coachMarkLastAnimation = true;
                togglePlayer();
                if (coachMarkOverlay != null) {
                    coachMarkOverlay.show(300L, surfaceView, false, " ", null, 1.0f);
                }
            }
        }
        // The next four timeline refreshes are ignored, so the remove button does not flicker
        // while the player removes the filter.
        skipRemoveButtonUpdate = 4;
        mPlayerFragment.removeFilter(categoryId);
    }

    @Override
    public void updateActiveFlavour() {
        updateActiveFlavourAudio();
    }

    /**
     * Closes any open effect or text, clears the text filter after 200 ms, resyncs text at the
     * playhead and redraws.
     */
    private void closeOpenEffects() {
        mPlayerFragment.closeOpenEffect();
        selectTextFilter(200, null);
        mPlayerFragment.updateTimeManagerTextEffectAtTime(mCurrentTimeStamp);
        updateTextSelected(false);
        refreshFrame();
    }

    @Override
    public void finishCurrentMode() {
        if (mCurrentMode == EditMode.PLAYER || (mCurrentMode == EditMode.GIFPLAYER && mGIFCreationFromRecord && mGifEditMode == GIF_EDIT_MODE.GIF_PREVIEW) || (mCurrentMode == EditMode.GIFPLAYER && mGifEditMode == GIF_EDIT_MODE.GIF_SELECTOR)) {
            closePlayer();
        } else if (mCurrentMode == null) {
            finish();
            CoachMarkManager.getInstance().dismissMark(Keys.textIndicatorStartIdentifier);
            CoachMarkManager.getInstance().dismissMark(Keys.textIndicatorStopIdentifier);
        } else if (isGIFEditing() && mCurrentMode == EditMode.GIFPLAYER && mGifEditMode == GIF_EDIT_MODE.GIF_PREVIEW) {
            changeToGifSelectorMode();
        } else {
            int delay = mTimelineController.isTimelineScrolling() ? 110 : 0;
            if (delay > 0) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        changeMode(mDefaultMode);
                    }
                }, delay);
            } else {
                changeMode(mDefaultMode);
            }
        }
    }

    /**
     * Closing resets the flavour and library count, consumes a pending one-time watermark when
     * "vssrwmo" is set, and stops rendering with no follow-up intent, so the movie is cleared.
     */
    private void closePlayer() {
        if (sharedPreferences != null && sharedPreferences.getBoolean("vssrwmo", false))
            consumeOneTimeWaterMark();
        AADazzleApplication.setmActiveFlavourInfo(GlitchStarUtils.getDefaultFlavour());
        AADazzleApplication.setLibraryCount(0);
        mActionOnPlayerRelease = null;
        mPlayerFragment.stopRenderingVideo();
    }

    /**
     * Like closePlayer, but the saved-videos screen opens after the decoder is released.
     */
    private void openMyStudio() {
        if (sharedPreferences != null && sharedPreferences.getBoolean("vssrwmo", false))
            consumeOneTimeWaterMark();
        AADazzleApplication.setmActiveFlavourInfo(GlitchStarUtils.getDefaultFlavour());
        AADazzleApplication.setLibraryCount(0);
        mActionOnPlayerRelease = new Intent(this, AAMyVideosActivity.class);
        // Marks the visit as coming from the saving screen unless onboarding was active.
        mActionOnPlayerRelease.putExtra("key_is_from_saving_screen", !mIsOnBoardingActive);
        mActionOnPlayerRelease.putExtra("xvalue", 0.0f);
        mActionOnPlayerRelease.putExtra("yvalue", 0.0f);
        mPlayerFragment.stopRenderingVideo();
    }

    private void consumeOneTimeWaterMark() {
        GateKeepClass.getInstance(this).updateOneTimeWaterMarkPreferences(false);
        GateKeepClass.getInstance(this).consumeOneTimeWaterMark();
    }

    @Override
    public ArrayList<Track> getDuplicateTracks() {
        return mPlayerFragment.getDuplicateTracks();
    }

    private boolean mIsOnBoardingActive = false;

    @Override
    public void exportVideo() {
        closeOpenEffects();
        changeMode(EditMode.EXPORT);
    }

    @Override
    public void showFab(boolean show, boolean animate) {
        if (show) {
            mFloatingActionMenu.setVisibility(View.VISIBLE);

            if (animate)
                mFloatingActionMenu.getMenuButton().startAnimation(mShowAnimation);
        } else {
            if (animate) {
                mFloatingActionMenu.close(false);
                mFloatingActionMenu.getMenuButton().startAnimation(mHideAnimation);
            } else {
                mFloatingActionMenu.setVisibility(View.GONE);
                ActionMainV2.goneView(this);
            }
        }
    }

    @Override
    public int getScreenHeight() {
        return mDisplayHeight;
    }

    @Override
    public int getScreenWidth() {
        return mDisplayWidth;
    }

    @Override
    public void onAnimationFinished() {
        try {
            if (mCurrentMode == EditMode.PLAYER) {
                showFab(true, true);
                if (mPlayPauseButton.getVisibility() != View.VISIBLE) {
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(mStartAnimatorsClip);
                    set.start();
                }
            } else if (mCurrentMode == EditMode.TEXT || mCurrentMode == EditMode.GIFTEXT) {
                updateTextViews(0.0f, 1.0f);
            }
            updateSeek(true);
            // When stopped, release is left to onStart.
            if (mPlayerActive && mPreviousFragmentHelper != null) {
                mPreviousFragmentHelper.release();
                mPreviousFragmentHelper = null;
            }
            mInAnimation = false;
            mBlockTouch.setVisibility(View.INVISIBLE);

            // Reaching export during onboarding removes the overlay and sets the coach-mark key,
            // which ends onboarding behaviour elsewhere.
            if (mCurrentMode == EditMode.EXPORT && coachMarkOverlay != null) {
                mParentLayout.removeView(coachMarkOverlay);
                sharedPreferences.edit().putBoolean(Keys.coachMarkOverlayIdentifier, true).apply();
            }

        } catch (Exception e) {

        }
    }


    /**
     * Scales the relevant text button from start to end over 200 ms: delete when a text track is
     * under the playhead, the indicator otherwise. The other button is set straight to end, and a
     * button shrunk to 0 becomes GONE.
     */
    private void updateTextViews(final float start, final float end) {
        final View animView;
        final View hiddenView;
        Timeline t = getMovie();
        TrackList tl = t.getTextTrackAt(mCurrentTimeStamp);
        Track track = tl.findTrack(mCurrentTimeStamp);
        if (track != null) {
            animView = mTextRemoveFilter;
            hiddenView = mTextIndicator;
        } else {
            animView = mTextIndicator;
            hiddenView = mTextRemoveFilter;
        }
        hiddenView.setScaleX(end);
        hiddenView.setScaleY(end);
        animView.setScaleX(start);
        animView.setScaleY(start);
        animView.setVisibility(View.VISIBLE);
        animView.animate().scaleY(end).scaleX(end).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (end == 0.0f) animView.setVisibility(View.GONE);
            }
        }).start();

    }

    @Override
    public void refreshFrame() {
        if (mInAnimation) {
            return;
        }
        mPlayerFragment.refreshFrame();
    }

    @Override
    public void resizePreviewHeight(int height) {
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) mResizeablePreview.getLayoutParams();
        param.height = height;
        mResizeablePreview.setLayoutParams(param);
    }

    @Override
    public int getPreviewHeight() {
        return mResizeablePreview.getHeight();
    }

    @Override
    public void seekTo(long value) {
        mPlayerFragment.seekTo(value);
    }

    @Override
    public void previewVideoFrame(long targetTime, boolean immediate) {
        mPlayerFragment.previewVideoFrame(targetTime, immediate);
    }

    @Override
    public boolean isPaused() {
        try {
            return mPlayerFragment.isPaused();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void setClipMode(boolean clip) {
        if (clip) {
            mPlayerFragment.changeFlavour(GlitchStarUtils.createDefaultFlavourMap(), false);
        }
        mPlayerFragment.enableInstantActions(!clip);
        if (clip) {
            mPlayerFragment.removeCurrentEffects();
        } else {
            mPlayerFragment.changeFlavour(AADazzleApplication.getmActiveFlavourInfo(), false);
        }
    }

    @Override
    public void showClipPPButton(boolean show) {
        if (mDefaultMode == EditMode.PLAYER)
            if (show) {
                if (!mPlayPauseButton.isSelected()) {
                    mPlayPauseButton.setSelected(true);
                    mPlayPauseButton.setVisibility(View.VISIBLE);

                    mPlayPauseButton.setAlpha(0.5f);
                    mPlayPauseButton.setScaleX(0f);
                    mPlayPauseButton.setScaleY(0f);
                    mPlayPauseButton.animate().alpha(1.0f).scaleX(1f).scaleY(1f).setDuration(500).start();
                }
            } else {
                if (mPlayPauseButton.isSelected()) {
                    mPlayPauseButton.setSelected(false);
                    mPlayPauseButton.setVisibility(View.VISIBLE);

                    mPlayPauseButton.setAlpha(1.0f);
                    mPlayPauseButton.setScaleX(0f);
                    mPlayPauseButton.setScaleY(0f);
                    mPlayPauseButton.animate().alpha(0.0f).scaleX(1.5f).scaleY(1.5f).setDuration(500).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            mPlayPauseButton.setVisibility(View.GONE);
                            mPlayPauseButton.setAlpha(1.0f);
                            mPlayPauseButton.setScaleX(1f);
                            mPlayPauseButton.setScaleY(1f);
                        }
                    }).start();
                }
            }
    }

    @Override
    public void addClipsFromLibrary() {
        if (isPlaying()) {
            pausePlayer();
        }
        if (getMovie().segmentCount() <= 10) {
            Intent intent = new Intent(this, LibraryActivity.class);
            intent.putExtra("update_movie", true);
            AADazzleApplication.setLibraryStatus(true);
            intent.putExtra("parent_context", "main_screen");
            startActivityForResult(intent, 14);
        } else {
            Toast.makeText(this, R.string.clip_editor_warinig, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public long getCurrentTimestamp() {
        return mPlayerFragment.getCurrentTimestamp();
    }

    @Override
    public void updateCutSegment(ArrayList<CutSegment> list) {
        mPlayerFragment.updateCutSegment(list);
    }

    @Override
    public boolean checkChangeInClip(ArrayList<CutSegment> list) {
        return mPlayerFragment.checkForClipChange(list);
    }

    @Override
    public float getPlayerTop() {
        return mPlayerFragment.getPlayerTop();
    }

    @Override
    public float getPlayerTopMargin() {
        return getResources().getDimension(R.dimen.toolbar_total_height);
    }

    @Override
    public void onCutSegment(boolean show) {
        if (show) {
            mClipCutOverlay.setVisibility(View.VISIBLE);
            mClipHintText.setVisibility(View.VISIBLE);
            if (mPlayPauseButton.getVisibility() == View.VISIBLE)
                mPlayPauseButton.setVisibility(View.GONE);
        } else {
            mClipCutOverlay.setVisibility(View.GONE);
            mClipHintText.setVisibility(View.GONE);
            if (!mPlayerFragment.isPlaying())
                mPlayPauseButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setMixFactor(int progress) {
        mPlayerFragment.setMixFactor(progress);
    }

    @Override
    public void showPurchaseCTA(final boolean show, final String text, final float yPosition, Object filterInfo, final boolean hideFab) {
        mResizeablePreview.post(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    if (mFloatingActionMenu.getVisibility() == View.VISIBLE) {
                        CoachMarkManager.getInstance().dismissMark(Keys.fabIdentifier);
                        showFab(false, true);
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mPurchaseCTA.setText(text);
                                mPurchaseCTA.setY(yPosition);
                                mPurchaseCTA.setVisibility(View.VISIBLE);
                                mPurchaseCTA.requestLayout();
                            } catch (Exception e) {
                            }
                        }
                    }, 300);
                } else {
                    if (mSuccessMessage.getVisibility() == View.VISIBLE) {
                        mFloatingActionMenu.setVisibility(View.GONE);

                    } else if (!isGIFEditing() && mFloatingActionMenu.getVisibility() == View.GONE && GlitchStarUtils.getPreferences(getApplicationContext()).getBoolean("show_edit_fab", true)) {
                        showFab(true, true);
                    }
                    mPurchaseCTA.setVisibility(View.GONE);

                }
                if (hideFab) {
                    mFloatingActionMenu.setVisibility(View.GONE);
                }
            }
        });
        // The tag is set right away, ahead of the posted update, and read by the purchase button's
        // click handler.
        mPurchaseCTA.setTag(filterInfo);
    }


    @Override
    public View getGLSurfaceView() {
        return mPlayerFragment.getSurfaceView();
    }

    @Override
    public Animator getObjectAnimatorForRecyclerView(float height) {
        float displacement = height - getResources().getDimension(R.dimen.player_total_bottom_bar_height);
        float moveY = mResizeablePreview.getY() - displacement;
        return ObjectAnimator.ofFloat(mResizeablePreview, "y", moveY);
    }

    @Override
    public Animator getExportCloseAnimator(int height) {
        float displacement = height - getResources().getDimension(R.dimen.player_total_bottom_bar_height);
        float moveY = mResizeablePreview.getY() + displacement;
        return ObjectAnimator.ofFloat(mResizeablePreview, "y", moveY);
    }

    @Override
    public Animator getGifTextCloseAnimator() {
        float moveY = mGifTextTransition;
        return ObjectAnimator.ofFloat(mResizeablePreview, "y", moveY);
    }

    @Override
    public Animator getGifTextKeyboardOpen() {
        return ObjectAnimator.ofFloat(mResizeablePreview, "y", 0);
    }

    @Override
    public void onOverlayClicked() {
        setPulseAnimationOnRemoveFilter();
    }

    @Override
    public ArrayList<Animator> getParentAnimator() {
        float translatePosition = mDisplayHeight - mBottomBarLayout.getHeight();
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mBottomBarLayout, "y", translatePosition);
        objectAnimator.setDuration(200);
        float fabMenuY = mFloatingActionMenu.getY();
        try {
            int menuHeight = ((DZPlayerModeHelper) mCurrentFragmentHelper).getIABarHeight();
            fabMenuY += menuHeight;
        } catch (Exception ex) {

        }

        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(mFloatingActionMenu, "y", fabMenuY);
        objectAnimator2.setDuration(200);
        ArrayList<Animator> animations = new ArrayList<>();
        animations.add(objectAnimator2);
        animations.add(objectAnimator);
        return animations;
    }


    @Override
    public ArrayList<Animator> getTimelineControllerSlideupAnimation() {
        int menuHeight = ((DZPlayerModeHelper) mCurrentFragmentHelper).getIABarHeight();
        float translatePosition = mDisplayHeight - mBottomBarLayout.getHeight();

        mBottomBarLayout.setY(translatePosition);

        mBottomBarLayout.setVisibility(View.VISIBLE);
        translatePosition = mDisplayHeight - menuHeight - mBottomBarLayout.getHeight();
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mBottomBarLayout, "y", translatePosition);
        objectAnimator.setDuration(200);
        translatePosition = mFloatingActionMenu.getY() - menuHeight;
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(mFloatingActionMenu, "y", translatePosition);
        objectAnimator2.setDuration(200);
        ArrayList<Animator> animations = new ArrayList<>();
        animations.add(objectAnimator2);
        animations.add(objectAnimator);
        return animations;
    }

    @Override
    public void restartPlayer() {
        mPlayerFragment.restartPlayer();
        onSeekVideo(0L);
        mTimelineController.pause();
    }

    public void addClip(String path, int addAt) {
        mPlayerFragment.addClip(path, addAt);
    }

    @Override
    public void deleteClip(int pos) {
        mPlayerFragment.deleteClip(pos);
        AADazzleApplication.setLibraryCount(AADazzleApplication.getLibraryCount() - 1);
    }

    @Override
    public void selectClip(int segment) {
        mPlayerFragment.selectClip(segment);
    }

    @Override
    public void repositionClip(int index, int newIndex) {
        mPlayerFragment.repositionClip(index, newIndex);
    }

    @Override
    public void addCutSegment(long start, long end) {
        mPlayerFragment.addCutSegment(start, end);
    }

    @Override
    public void endOpenCutSegment(long time) {
        mPlayerFragment.endOpenCutSegment(time);
    }

    @Override
    public void removeCutSegment(long start) {
        mPlayerFragment.removeCutSegment(start);
    }

    private boolean mUpdateThemeMusic = false;


    /**
     * Reapplies the active flavour. Themes 400 and 0 get the remembered music choice written back,
     * or are flagged to load theme music when none is remembered. Other themes forget the user's
     * music and are flagged too. A missing FLAVOUR_ID skips this block.
     */
    private void updateActiveFlavourAudio() {
        HashMap<String, Object> flavour = AADazzleApplication.getmActiveFlavourInfo();
        try {
            if (((Integer) flavour.get("FLAVOUR_ID")) == 400 || ((Integer) flavour.get("FLAVOUR_ID")) == 0) {
                if (mCurrentMusicPath != null || mCurrentMusicResourceId != -1) {
                    if (mCurrentMusicPath != null) {
                        flavour.put("FLAVOUR_AUDIO_PATH", mCurrentMusicPath);
                    } else {
                        flavour.put("FLAVOUR_AUDIO_PATH", mCurrentMusicResourceId);
                    }
                    flavour.put("SEEK_VALUE", mCurrentMusicVolumeValue);
                    flavour.put("track_start_position", mCurrentMusicStartPosition);
                } else {
                    mUpdateThemeMusic = true;
                }
            } else {
                mCurrentMusicPath = null;
                mCurrentMusicResourceId = -1;
                mUpdateThemeMusic = true;
                mCurrentMusicVolumeValue = -1;
                mCurrentMusicStartPosition = -1;
            }
        } catch (NullPointerException e) {

        }
        updateFab();
        AADazzleApplication.setmActiveFlavourInfo(flavour);
        changeFlavour(AADazzleApplication.getmActiveFlavourInfo());
    }

    /**
     * Schedules a flavour change for onMediaPaused. A paused player applies it at once through
     * onMediaPaused; a playing one applies it when the pause arrives.
     */
    private synchronized void changeFlavour(final HashMap<String, Object> flavour) {
        // SEEK_VALUE must be present, since it is unboxed to an int.
        int volumeValue = (int) flavour.get("SEEK_VALUE");
        mRemoveFilter.setVisibility(View.GONE);
        if (mCurrentMode == EditMode.PLAYER)
            ((DZPlayerModeHelper) mCurrentFragmentHelper).updateThemeVolume(volumeValue);
        mAsyncNewFlavour = flavour;
        mAsyncChangeFlavour = true;
        if (!mPlayerFragment.isPlaying()) {
            onMediaPaused();
        } else {
            pausePlayer();
        }
    }

    @Override
    public void pausePlayback() {
        mHideIaBar = true;
        if (mCurrentFragmentHelper instanceof DZPlayerModeHelper) {
            ((DZPlayerModeHelper) mCurrentFragmentHelper).setEnableRecyclerViewOverlay(true);
        }
        pausePlayer();
    }

    /**
     * TimeRangeManager is reset and the music-selection flag cleared. Field references are dropped after
     * the player stops, so any posted runnable must expect a null player.
     */
    @Override
    protected void onDestroy() {
        // The range must reset here because TimeRangeManager is a singleton that outlives the
        // screen.
        TimeRangeManager.getInstance().resetRange();
        mActionOnPlayerRelease = null;
        sharedPreferences = GlitchStarUtils.getPreferences(getApplicationContext());
        sharedPreferences.edit().putBoolean(Keys.musicSelection, false).apply();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (mTimelineController != null) {
            mTimelineController = null;
        }
        try {
            // Rendering stops only if playing; a missing player is printed and ignored.
            mPlayerFragment.stopRenderingVideoIfPlaying();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        mPlayerFragment = null;
        mVideoTimeUpdater = null;
        mVideoCurrentLocationText = null;
        mDurationText = null;
        mTextRemoveFilter = null;
        mCurrentTrack = null;
        mViewLocationRect = null;
        mActionOnPlayerRelease = null;
        if (mTextIndicator != null) {
            mTextIndicator.setImageResource(android.R.color.transparent);
            mTextIndicator = null;
        }

        super.onDestroy();
    }

    /**
     * Removes the filters in categories 0 and 1, whatever show is.
     */
    public void onFilterOverlayChange(boolean show) {
        mPlayerFragment.removeFilter(0);
        mPlayerFragment.removeFilter(1);
    }


    @Override
    public void disableRecyclerView() {
        mHideIaBar = false;
        if (mCurrentMode == EditMode.PLAYER) {
            refreshTimeline(mPlayerFragment.getCurrentTimestamp());
        }
    }

    @Override
    public void onReleaseDecoder() {
        mVideoPreview.setKeepScreenOn(false);
        mPlayerFragment.release();
        if (mActionOnPlayerRelease != null) {
            startActivity(mActionOnPlayerRelease);
        } else {
            AADazzleApplication.setMovie(null);
        }
        CoachMarkManager.getInstance().dismissMark(Keys.textIndicatorStartIdentifier);
        CoachMarkManager.getInstance().dismissMark(Keys.textIndicatorStopIdentifier);
        finish();
        try {
            // Opening from the studio action uses only a fade out. A missing action throws
            // NullPointerException, which falls back to fade in and out.
            if (getIntent().getAction().equals("ACTION_MY_STUDIO_EDIT")) {
                overridePendingTransition(0, R.anim.fade_out);
            } else {
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        } catch (NullPointerException n) {
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public void onSeekVideo(long timestamp) {
        mCurrentTimeStamp = timestamp * 1000;
        if (mCurrentMode != EditMode.CLIP) {
            mTimelineController.syncScrollPosition(timestamp);
            if (mVideoTimeUpdater.updateDuration(timestamp / 1000)) {
                runOnUiThread(mVideoTimeUpdater);
            }
        }
        if (mCurrentMode == EditMode.TEXT || mCurrentMode == EditMode.GIFPLAYER) {
            updateSeek(true);
            // The GIF selector pauses once the playhead leaves the range. With the range 2,000,000
            // to 5,000,000, a position of 5,100,000 pauses, and onMediaPaused seeks to 2,001,000.
            // A preview entry flag skips one such pause.
            if (isGIFEditing() && mGifEditMode == GIF_EDIT_MODE.GIF_SELECTOR && !gifPaused && !mGifTouchActive) {
                if (mCurrentTimeStamp > mGifEndTIme || mCurrentTimeStamp < mGifStartTime) {
                    if (isPlaying() && !mGifPausePlayer)
                        pauseGifPlayer();
                    else mGifPausePlayer = false;
                    gifPaused = true;
                }
            }
        } else if (mCurrentMode == EditMode.PLAYER) {
            refreshTimeline(mCurrentTimeStamp);
        } else if (mCurrentMode == EditMode.CLIP) {
            ((DZClipModeHelper) mCurrentFragmentHelper).onSeekVideo(timestamp);
        } else if (mCurrentMode == EditMode.EXPORT) {
            ((DZExportModeHelper) mCurrentFragmentHelper).onSeekVideo(timestamp);
        }
    }

    @Override
    public void onMediaPaused() {
        mIaTip.hide();
        mVideoPreview.setKeepScreenOn(false);
        if (mEnterClip) {
            mPlayerFragment.restartPlayer();
            mEnterClip = false;
            return;
        }
        if (mGifPreview) {

            mPlayerFragment.restartPlayer();

            mGifPreview = false;
            return;
        }
        if (isGIFEditing() && mGifEditMode == GIF_EDIT_MODE.GIF_SELECTOR) {
            if (gifPaused) {
                seekTo(mGifStartTime + 1000);
                gifPaused = false;
            }
            if (!mGifTouchActive) {
                playGifPlayer();
            }
            return;
        }

        // During a mode animation, pauses update nothing else.
        if (!mInAnimation) {
            if (mCurrentMode == EditMode.PLAYER) {
                final DZPlayerModeHelper helper = (DZPlayerModeHelper) mCurrentFragmentHelper;
                helper.setPlaying(mPlayerFragment.isPlaying());
                mTimelineController.pause();
                // Applies the flavour stored by changeFlavour. Unless the flavour is 400 with no
                // music, playback and timeline return to 0. Timeline mode and overlay are then
                // redrawn and the remove button refreshed at the playhead.
                if (mAsyncChangeFlavour) {
                    helper.updateFlavour(mAsyncNewFlavour);
                    mPlayerFragment.changeFlavour(mAsyncNewFlavour, !mMusicUpdate);
                    mMusicUpdate = false;
                    mAsyncChangeFlavour = false;
                    Object audioPath = mAsyncNewFlavour.get("FLAVOUR_AUDIO_PATH");
                    // Audio path -1 means no music; any other value, including a resource id,
                    // counts as music.
                    boolean useMusic = !(audioPath instanceof Integer && (int) audioPath == -1);
                    if (((Integer) mAsyncNewFlavour.get("FLAVOUR_ID")) != 400 || useMusic) {
                        mPlayerFragment.seekTo(0);
                        mPlayerFragment.previewVideoFrame(0, false);
                        seekTimeLineToStart();
                    }

                    mTimelineController.applyFilterMode(((DZPlayerModeHelper) mCurrentFragmentHelper).getCurrentMode());
                    mTimelineController.applyOverlay();

                    // Clears any remaining skips so the refresh below takes effect.
                    skipRemoveButtonUpdate = 0;
                    onSeekVideo(mCurrentTimeStamp / 1000);
                }
                // Theme music requested by updateActiveFlavourAudio. Themes 400 and 0 get no music
                // at volume 50; other themes select their default filter unless its FILTER_ID is
                // 100.
                if (mUpdateThemeMusic) {
                    mUpdateThemeMusic = false;
                    HashMap<String, Object> defaultFlavour = AADazzleApplication.getmActiveFlavourInfo();
                    if (((Integer) defaultFlavour.get("FLAVOUR_ID")) == 400 || ((Integer) defaultFlavour.get("FLAVOUR_ID")) == 0) {
                        defaultFlavour.put("FLAVOUR_AUDIO_PATH", -1);
                        defaultFlavour.put("SEEK_VALUE", 50);
                        AADazzleApplication.setmActiveFlavourInfo(defaultFlavour);
                    } else {
                        try {
                            HashMap<String, Object> defaultFilter = EffectCatalog.getFilterById((Integer) defaultFlavour.get("default_filter_id"));
                            if (((Integer) defaultFilter.get("FILTER_ID")) != 100) {
                                selectFilter(defaultFilter);
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }

                }
            } else if (mCurrentMode == EditMode.TEXT || mCurrentMode == EditMode.GIFTEXT) {
                // Text and export modes stop the timeline and update the helper's play state on
                // the UI thread.
                mTimelineController.pause();
                runOnUiThread(new Runnable() {
                    public void run() {
                        mCurrentFragmentHelper.setPlaying(mPlayerFragment.isPlaying());
                    }
                });
            } else if (mCurrentMode == EditMode.CLIP) {
                ((DZClipModeHelper) mCurrentFragmentHelper).onMediaPaused();
            } else if (mCurrentMode == EditMode.EXPORT) {
                mTimelineController.pause();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DZEditModeHelper helper = (DZEditModeHelper) mCurrentFragmentHelper;
                        helper.setPlaying(mPlayerFragment.isPlaying());
                    }
                });
            }
        }
    }

    private boolean mGifPausePlayer = false;

    @Override
    public void onMediaSeek() {
        if (mCurrentMode == EditMode.CLIP) {
            ((DZClipModeHelper) mCurrentFragmentHelper).onMediaSeek();
        }
    }

    /**
     * Puts playhead, timeline, remove button, text state and label back at 0.
     */
    private void seekTimeLineToStart() {
        mCurrentTimeStamp = 0;
        mTimelineController.scrollToStart();
        refreshTimeline(0);
        if (mCurrentMode == EditMode.TEXT || mCurrentMode == EditMode.GIFTEXT) {
            updateSeek(true);
        }
        if (mVideoTimeUpdater.updateDuration(0)) {
            runOnUiThread(mVideoTimeUpdater);
        }
    }

    @Override
    public void onSizeUpdated(int width, int height) {
        mPlayerWidth = width;
        mPlayerHeight = height;
        mPlayerFragment.setPostEditing(true);
        if (mCurrentFragmentHelper != null) {
            mCurrentFragmentHelper.onSizeUpdated(mPlayerWidth, mPlayerHeight);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mClipCutOverlay.getLayoutParams();
                params.width = mPlayerWidth;
                params.height = mPlayerHeight;
                mClipCutOverlay.setLayoutParams(params);
            }
        });
        refreshFrame();
    }

    @Override
    public void willPlayerPause() {
        mStatePausing = true;
        mCurrentFragmentHelper.setPausing(true);
        if (mCurrentMode == EditMode.CLIP) {
            ((DZClipModeHelper) mCurrentFragmentHelper).willPlayerPause();
        }
    }

    @Override
    public void didPlayerPause() {
        mStatePausing = false;
        mCurrentFragmentHelper.setPausing(false);
        if (mCurrentMode == EditMode.CLIP) {
            ((DZClipModeHelper) mCurrentFragmentHelper).didPlayerPause();
        }
    }

    @Override
    public void onCutConflict() {
        if (mCurrentMode == EditMode.CLIP) {
            ((DZClipModeHelper) mCurrentFragmentHelper).onCutConflict();
        }
    }

    @Override
    public void blockCutSlider() {
        if (mCurrentMode == EditMode.CLIP) {
            ((DZClipModeHelper) mCurrentFragmentHelper).blockCutSlider();
        }
    }

    @Override
    public void onEosReached() {
        if (isGIFEditing() && mGifEditMode == GIF_EDIT_MODE.GIF_SELECTOR) {
            seekTo(mGifStartTime + 1000);
            playGifPlayer();
            return;
        }
        CoachMarkManager.getInstance().dismissMark(Keys.textIndicatorStopIdentifier);
        mPlayerFragment.seekTo(0);
        mCurrentFragmentHelper.onEosReached();
        if (mCurrentMode != EditMode.CLIP) {
            onSeekVideo(0);
            mTimelineController.pause();
        }
        if (mCurrentMode == EditMode.GIFPLAYER)
            playPlayer();
    }

    @Override
    public void onEffectConflict() {
        mCurrentFragmentHelper.onEffectConflict();
        if (mCurrentMode == EditMode.TEXT || mCurrentMode == EditMode.GIFTEXT) {
            selectTextFilter(200, null);
        }
    }

    @Override
    public void willPlayerLoad() {
        mBlockTouch.setVisibility(View.VISIBLE);
        if (mInAnimation) {
            return;
        }
        if (mCurrentMode == EditMode.CLIP) {
            ((DZClipModeHelper) mCurrentFragmentHelper).willPlayerLoad();
        }
    }

    @Override
    public void didPlayerLoad() {
        mBlockTouch.setVisibility(View.INVISIBLE);
        if (mCurrentMode == EditMode.CLIP) {
            ((DZClipModeHelper) mCurrentFragmentHelper).didPlayerLoad();
        }
    }

    @Override
    public void onPlayerRestart() {
        Log.d(TAG, "onPlayerRestart: ");
        if (!isGIFEditing()) {
            if (mCurrentMode == EditMode.CLIP) {
                ((DZClipModeHelper) mCurrentFragmentHelper).onPlayerRestart();
            } else {
                changeMode(EditMode.CLIP);
            }
        } else {
            if (mGifEditMode == GIF_EDIT_MODE.GIF_SELECTOR) {
                seekTo(mGifStartTime + 1000);
                gifPaused = false;
                mGifPausePlayer = false;
            }
            playPlayer();
        }
    }

    @Override
    public void onError(String message, boolean finish) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        if (finish) {
            finish();
        }
    }

    @Override
    public void onPlayerSetup() {
        changeMode(mInitialMode);
    }

    @Override
    public void onBackPressed() {
        if(mStorePopUpFragment.isAdded()) {
            mStorePopUpFragment.dismissPopUp();
            return;
        }
        mIaTip.hide();
        if (sharedPreferences.getBoolean(Keys.coachMarkOverlayIdentifier, false)) {
            if (mInAnimation) {
                return;
            }
            if (mCurrentFragmentHelper != null) {
                mCurrentFragmentHelper.onBackPressed();
            }
        }
        CoachMarkManager.getInstance().dismissMark(Keys.fabIdentifier);
        CoachMarkManager.getInstance().dismissMark(Keys.textIndicatorStopIdentifier);
        CoachMarkManager.getInstance().dismissMark(Keys.textIndicatorStartIdentifier);
    }

    @Override
    public void runOnUIThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    @Override
    public void setDrawText(boolean draw) {
        mPlayerFragment.setDrawText(draw);
    }

    @Override
    public void closeOpenVideoEffect() {
        mPlayerFragment.closeOpenVideoEffectAtTime(mCurrentTimeStamp);
    }

    @Override
    public void closeOpenAudioEffect() {
        mPlayerFragment.closeOpenAudioEffectAtTime(mCurrentTimeStamp);
    }

    @Override
    public void closeOpenTextEffect(TextData textData) {
        mPlayerFragment.closeOpenTextEffectAtTime(mCurrentTimeStamp, textData);
    }

    @Override
    public void closeOpenCut() {
        mPlayerFragment.closeOpenCutAtTime(mCurrentTimeStamp);
    }

    @Override
    public ArrayList<TextData> getTextDataArray() {
        return mPlayerFragment.getTextDataArray();
    }

    @Override
    public Timeline getMovie() {
        return AADazzleApplication.getMovie();
    }

    @Override
    public void togglePlayer() {
        if (mCurrentMode == EditMode.GIFPLAYER || mStatePausing)
            return;
        if (mPlayerFragment.isPlaying()) {
            pausePlayer();
        } else {
            playPlayer();
        }
    }

    @Override
    public void playPlayer() {
        if (mCurrentMode != EditMode.GIFTEXT) {
            Handler handler = new Handler(Looper.getMainLooper());
            long delay = ((mCurrentMode == EditMode.CLIP || mTimelineController == null || !mTimelineController.isTimelineScrolling()) ? 50 : 200);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mVideoPreview.setKeepScreenOn(true);

                    // The player may be gone after onDestroy by the time this runs.
                    if (mPlayerFragment == null) return;

                    mPlayerFragment.resumePlayer();

                    if (mCurrentMode != EditMode.CLIP) {
                        mTimelineController.resume();
                    }
                    mCurrentFragmentHelper.setPlaying(mPlayerFragment.isPlaying());
                }
            }, delay);
        }
    }

    @Override
    public void onTimeLineDrag(int x) {
        if (mShowZoomButton) {
            mExpandLayout.setVisibility(View.VISIBLE);
        }
        mExpandLayout.setX(x - mExpandLayout.getWidth() / 2);
    }

    @Override
    public void startLocation(int x) {
    }

    @Override
    public void endLocation(int x) {
    }

    public void translateView(long milliseconds) {
    }

    @Override
    public void onStartTimeChanged(long start) {
        mGifStartTime = start;
        seekTo(mGifStartTime);
    }

    @Override
    public void onEndTimeChanged(long end) {
        mGifEndTIme = end;
        seekTo(mGifEndTIme);
    }

    @Override
    public void pauseGifPlayer() {
        if (isGIFEditing() && mGifEditMode == GIF_EDIT_MODE.GIF_SELECTOR) {
            if (isPlaying()) {
                mPlayerFragment.pausePlayer();
            }
        }
    }

    @Override
    public void playGifPlayer() {
        if (isGIFEditing() && mGifEditMode == GIF_EDIT_MODE.GIF_SELECTOR) {
            playPlayer();
        }
    }

    private boolean mGifTouchActive = false;

    @Override
    public void touchActive(boolean active) {
        mGifTouchActive = active;
    }

    /**
     * Enters preview with a player restart. Playing sets mGifPreview so onMediaPaused restarts,
     * and mGifPausePlayer so the next edge check is skipped. The same 110 ms scroll delay applies.
     */
    public void onGifPreviewEntered() {
        int delay = mTimelineController.isTimelineScrolling() ? 110 : 0;
        if (delay > 0) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isPlaying()) {
                        mGifPreview = true;
                        mGifPausePlayer = true;
                        mPlayerFragment.pausePlayer();
                    } else
                        mPlayerFragment.restartPlayer();
                }
            }, delay);
        } else {
            if (isPlaying()) {
                mGifPreview = true;
                mGifPausePlayer = true;
                mPlayerFragment.pausePlayer();
            } else
                mPlayerFragment.restartPlayer();
        }
    }

    @Override
    public void pausePlayer() {
        if (mDefaultMode != EditMode.PLAYER || !mPlayerFragment.isPlaying()) {
            return;
        }
        mPlayerFragment.pausePlayer();
        if (mCurrentMode != EditMode.CLIP) {
            mCurrentFragmentHelper.setPlaying(mPlayerFragment.isPlaying());
        }
    }

    @Override
    public boolean isPlaying() {
        return mPlayerFragment.isPlaying();
    }

    @Override
    public void deleteTextLastOpenSegment() {
        mPlayerFragment.deleteTextLastOpenSegment(mCurrentTimeStamp);
    }

    @Override
    public ArrayList<CutSegment> getDuplicateCutTracks() {
        return mPlayerFragment.getDuplicateCutTracks();
    }

    @Override
    public void updateTextSelected(boolean enabled) {
        mTextIndicator.setSelected(enabled);
        if (mTimelineController != null) {
            if (enabled) {
                mTimelineController.setTint(mTextScrubberColor);
            } else {
                mTimelineController.setTint(-1);
            }
        }
    }

    @Override
    public void updateTextOverlay(boolean show, long start) {
        long pos = (start == -1 ? (mCurrentTimeStamp / 1000) : start);
        mTimelineController.updateTimeline(show, pos);
    }

    @Override
    public void removeLastText() {
        TrackList tl = getMovie().getTextTrackAt(mCurrentTimeStamp);
        if (tl.lastIsUnbounded()) {
            mPlayerFragment.deleteTextLastOpenSegment(mCurrentTimeStamp);
        } else {
            tl.removeTrackAt(mCurrentTimeStamp);
        }
        mTimelineController.updateTimeline(false, 0);
        selectTextFilter(200, null);
    }

    @Override
    public void removeCurrentText() {
        if (mTextIndicator.isSelected()) {
            mPlayerFragment.deleteTextLastOpenSegment(mCurrentTimeStamp);
            updateRemoveFilterViews();
            updateTextSelected(false);
            selectTextFilter(200, null);
            mPlayerFragment.updateTimeManagerTextEffectAtTime(mCurrentTimeStamp);
        } else {
            removeFilterAt(mCurrentTimeStamp);
        }
    }

    @Override
    public void updateCurrentTextEffect() {
        mPlayerFragment.updateTimeManagerTextEffectAtTime(mCurrentTimeStamp);
    }

    @Override
    public void removeCurrentFilter() {
        removeFilterAt(mCurrentTimeStamp);
    }

    @Override
    public boolean isGIFEditing() {
        return mDefaultMode == EditMode.GIFPLAYER;
    }

    @Override
    public boolean isCurrentModeIsGIF() {
        return mCurrentMode == EditMode.GIFPLAYER;
    }

    @Override
    public GIF_EDIT_MODE getGifEditMode() {
        return mGifEditMode;
    }

    @Override
    public void changeToGifPreviewMode() {
        AADazzleApplication.setGifEditMode(GIF_EDIT_MODE.GIF_PREVIEW);
        // A reversed range gets one second: start 5,000,000 and end 3,000,000 fall below
        // 4,000,000, so end becomes 6,000,000.
        if (mGifEndTIme < (mGifStartTime - SEC)) {
            mGifEndTIme = mGifStartTime + SEC;
        }
        Timeline t = getMovie();
        // An empty movie only shows a toast; the preview still proceeds.
        if (!t.hasContent()) {
            Toast.makeText(this, "gif preview invalid movie", Toast.LENGTH_SHORT).show();
        }
        long fullLength = t.getDuration();
        // Ranges are applied before and after the selection, with the end clamped to the full
        // length, and then cuts are applied.
        t.applyRange(0, mGifStartTime);
        mGifEndTIme = Math.min(mGifEndTIme, fullLength);
        t.applyRange(mGifEndTIme, fullLength);
        t.applyCuts();
        onGifPreviewEntered();
        // The bar drops by its height, the views swap at animation end, and the bar rises back.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mBottomBarLayout, "y", mBottomBarLayout.getY() + mBottomBarLayout.getHeight());
        animator.setDuration(200);
        if (mShowZoomButton) {
            mExpandLayout.animate().alpha(0).setDuration(200).start();
        }

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAddTextLayout.setOnClickListener(AAEditActivity.this);
                mGifEditMode = GIF_EDIT_MODE.GIF_PREVIEW;
                TimeRangeManager.getInstance().resetRange();
                TimeRangeManager.getInstance().initDefaultRange();
                findViewById(R.id.gif_selector).setVisibility(View.GONE);
                mGifAddText.setVisibility(View.VISIBLE);
                if (mShowZoomButton) {
                    mExpandLayout.setVisibility(View.GONE);
                }
                ObjectAnimator.ofFloat(mBottomBarLayout, "y", mBottomBarLayout.getY() - mBottomBarLayout.getHeight()).setDuration(200).start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Returns from preview to range selection. The current range is written back into TimeRangeManager
     * and all text items are cleared. If the player is playing, mEnterClip makes the pause
     * callback restart it; otherwise it restarts directly.
     */
    public void changeToGifSelectorMode() {
        // The application flag is set after the player restart is started, while the field changes
        // first.
        mGifEditMode = GIF_EDIT_MODE.GIF_SELECTOR;
        TimeRangeManager.getInstance().setStartTime(mGifStartTime);
        TimeRangeManager.getInstance().setEndTime(mGifEndTIme);
        getMovie().recalculateStarts();
        getMovie().clearTextTracks();
        mGifAddText.setText(R.string.add_text);
        int delay = mTimelineController.isTimelineScrolling() ? 110 : 0;
        if (delay > 0) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isPlaying()) {
                        mEnterClip = true;
                        mPlayerFragment.pausePlayer();
                    } else {
                        mPlayerFragment.restartPlayer();
                    }
                }
            }, delay);
        } else {
            if (isPlaying()) {
                mEnterClip = true;
                mPlayerFragment.pausePlayer();
            } else {
                mPlayerFragment.restartPlayer();
            }
        }
        AADazzleApplication.setGifEditMode(GIF_EDIT_MODE.GIF_SELECTOR);
        ObjectAnimator animator = ObjectAnimator.ofFloat(mBottomBarLayout, "y", mBottomBarLayout.getY() + mBottomBarLayout.getHeight());
        animator.setDuration(200);
        if (mShowZoomButton) {
            mExpandLayout.animate().alpha(1).setDuration(200).start();
        }

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAddTextLayout.setOnClickListener(null);

                findViewById(R.id.gif_selector).setVisibility(View.VISIBLE);
                mGifAddText.setVisibility(View.GONE);
                if (mShowZoomButton) {
                    mExpandLayout.setVisibility(View.VISIBLE);
                }
                ObjectAnimator.ofFloat(mBottomBarLayout, "y", mBottomBarLayout.getY() - mBottomBarLayout.getHeight()).setDuration(200).start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onFailed(StoreProduct product, int code) {
    }

    @Override
    public void onSaveClick() {
    }

    /**
     * Editing modes. Each one has a helper fragment created in changeMode; the GIF modes apply
     * when the default mode is GIFPLAYER.
     */
    private enum EditMode {
        PLAYER,
        TEXT,
        CLIP,
        EXPORT,
        GIFPLAYER,
        GIFTEXT
    }

    /**
     * Stages of GIF editing: choosing the range, then previewing it with text.
     */
    public enum GIF_EDIT_MODE {
        GIF_SELECTOR,
        GIF_PREVIEW

    }


}
