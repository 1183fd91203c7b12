package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.FilterListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkDismissListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.Keys;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.camera.RecordMode;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.CustomFrameLayout;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.FilterAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.InstantActionRecyclerView;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.InstantActionSelectionView;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.RecordModeSwitch;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.WheelFilterView;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.filters.FilterSelectedListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.LivePreviewFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.ProgressbarFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.library.LibraryCallbacks;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.library.LibraryOptions;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.TaskQueue;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ThumbnailLoader2;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.AppPreferences;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.EffectCatalog;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.RecordingPreset;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.capture.CaptureController;
import java.util.ArrayList;
import java.util.HashMap;

public class AAVideoEditingActivity extends AppCompatActivity implements View.OnClickListener, StoreHelper.IUIStoreCallback, FilterListener, CoachMarkDismissListener,
        CustomFrameLayout.PaneListener, InstantActionSelectionView.SelectionModeCallback, ProgressbarFragment.DZProgressbarCallback, LibraryCallbacks,
        ThumbnailLoader2.OnThumbnailListener, TaskQueue.TaskQueueListener, FilterSelectedListener {
    String mCameraMode;
    private CaptureController mLiveVideoCaptureFragment;
    private InstantActionRecyclerView mRecyclerView;
    private InstantActionSelectionView mSelectionView;
    private InstantActionRecyclerView mRecyclerViewLandscape;
    private InstantActionSelectionView mSelectionViewLandscape;
    private FilterAdapter mIAAdapter;
    private MediaPlayer mThemeAudioPlayer;
    private LivePreviewFragment mThemeFilterGrid;
    private ImageButton mRecordButton, mMusicButton, mFlipCam, mFlashPortrait, mGridIcon, mPauseResumeRecording;
    private CustomFrameLayout mRootView;
    private ImageView mFilterFlavourIndicator;
    private View mNobActiveLandscape, mNobHiddenLandscape, mFilterFlavourIndicatorClick,mDrawerIconLandscape;
    private FrameLayout mFilterLandscapeParent;
    private RecordModeSwitch mRecordModeSwitch;
    private FrameLayout mAnimLayout;
    private Animator circularReveal;
    private View mThemeHistoryMark, mSwapFadeLayout;
    private SharedPreferences mSharedPreferences;
    private LibraryOptions mLibraryConfig;
    private TaskQueue mDownloadHandler;
    private boolean isRecording;
    private WheelFilterView mWheel;
    int mCurrentFilterId = 0;
    int mCurrentAudioFilter = 0;
    boolean mSelectingFlavour;
    boolean mUpdateInstantAdapter;
    /**
     * -1 means no music is chosen; onDestroy resets these values to -1.
     */
    private int mCurrentMusicResourceId = -1;
    private String mCurrentMusicPath = null;
    private int mCurrentMusicVolumeValue = -1;
    private int mCurrentMusicStartPosition = -1;
    private boolean mRecentIA = false;
    /**
     * mSource starts as "Scroll" and becomes "ThemeIcon" when the theme icon opens the right pane.
     */
    float mMaxScaleProperty; String mSource = "Scroll";
    @Override
    protected void onDestroy() {
        // Listeners are removed so that a running reveal cannot call back into the destroyed
        // activity.
        if (circularReveal != null) {
            circularReveal.removeAllListeners();
            circularReveal = null;
        }

        // Tablets release the wheel; other devices release the recycler and adapter.
        if (GlitchStarUtils.isTablet(getApplicationContext())) {
            mWheel.setFilterSelectionCallback(null);
        } else {
            mRecyclerViewLandscape.setInstantActionListener(null);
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
        // Every destroy resets these two flags. apply writes them in the background.
        SharedPreferences.Editor editor = GlitchStarUtils.getPreferences(getApplicationContext()).edit();
        editor.putBoolean(Keys.musicSelection, false);
        editor.putBoolean(Keys.videoEditing, true);
        editor.apply();
        if (mDownloadHandler != null) {
            // Queued downloads are cancelled before the handler is dropped.
            mDownloadHandler.cancelAll();
            mDownloadHandler = null;
        }
        // super.onDestroy runs last, after all views and tasks are released.
        super.onDestroy();
    }

    private void clearCoachMark() {
        CoachMarkManager.getInstance().dismissMark(Keys.filterFlavourIndicatorIdentifier);
        CoachMarkManager.getInstance().dismissMark(Keys.screenResolutionIdentifier);
        CoachMarkManager.getInstance().dismissMark(Keys.startRecordingIdentifier);
        CoachMarkManager.getInstance().dismissMark(Keys.musicButtonIdentifier);
        CoachMarkManager.getInstance().dismissMark(Keys.stopRecordingIdentifier);

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // MUSIC_OPENED is copied from the launching intent, not from current state.
        savedInstanceState.putBoolean("MUSIC_OPENED", getIntent().getBooleanExtra("MUSIC_OPENED", false));
        // The saved filters come from application-wide state, not from this activity.
        savedInstanceState.putSerializable("default_video_filter", AADazzleApplication.getActiveVideoFilter());
        savedInstanceState.putSerializable("default_audio_filter", AADazzleApplication.getActiveAudioFilter());
        savedInstanceState.putSerializable("default_flavour", AADazzleApplication.getmActiveFlavourInfo());
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Fullscreen is applied again on every focus change, e.g. after a dialog closes.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onSelectingFilter(HashMap<String, Object> filterSettings) {
        applyAnalytics(filterSettings);
        mLiveVideoCaptureFragment.applyFilterMap(filterSettings);
        // mRecentIA is set before updatePurchaseDialog so the dialog runs with it true.
        mRecentIA = true;
        updatePurchaseDialog(AADazzleApplication.getmActiveFlavourInfo(), filterSettings);
    }

    @Override
    public void onRemoveFilter(int id) {
        mLiveVideoCaptureFragment.removeFilter(id);
        // Removing a filter resets both ids to 0, and the purchase check runs with no filter.
        mCurrentAudioFilter = 0;
        mCurrentFilterId = 0;
        mRecentIA = false;
        updatePurchaseDialog(AADazzleApplication.getmActiveFlavourInfo(), null);
    }

    @Override
    public void changeMode(int position) {
        mSelectionView.selectMode(position);
        mSelectionViewLandscape.selectMode(position);
    }

    @Override
    public void updateOnModeChanged(int position) {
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
        // The flag is cleared whether or not it was set, so only the first mode change after a
        // theme switch is skipped.
        mSelectingFlavour = false;
    }

    @Override
    public void onSelectingFlavour(HashMap<String, Object> settings) {
        changeTheme(settings, true);
    }

    /**
     * settings must hold an Integer under FLAVOUR_ID; a missing key throws when it is unboxed
     * below. The update argument is not read.
     */
    private void changeTheme(HashMap<String, Object> settings, boolean update) {

        // This one-shot flag makes updateOnModeChanged skip the mode change caused by this theme
        // switch and then clear the flag.
        mSelectingFlavour = true;
        if (GlitchStarUtils.isTablet(getApplicationContext())) {
            mWheel.setFilterSettings(settings);
        } else {
            mIAAdapter.applyFlavour(settings);
            mRecyclerView.resetPage();
            mRecyclerViewLandscape.resetPage();
        }
        if (((Integer) settings.get("FLAVOUR_ID")) != 0) {
            mThemeHistoryMark.setVisibility(View.VISIBLE);
        } else {
            mThemeHistoryMark.setVisibility(View.GONE);
        }
        supportInvalidateOptionsMenu();

        // The active flavour is stored before updateActiveFlavourAudio and before it is read back,
        // so both see the new settings.
        AADazzleApplication.setmActiveFlavourInfo(settings);
        updateActiveFlavourAudio();
        HashMap<String, Object> currentFlavour = AADazzleApplication.getmActiveFlavourInfo();
        HashMap<String, Object> activeVideoFilter = AADazzleApplication.getActiveVideoFilter();
        // With no active video filter, the audio filter is used for the purchase check.
        if (activeVideoFilter == null) {
            activeVideoFilter = AADazzleApplication.getActiveAudioFilter();
        }
        mRecentIA = false;
        updatePurchaseDialog(currentFlavour, activeVideoFilter);
        mLiveVideoCaptureFragment.requestFilter(AADazzleApplication.getmActiveFlavourInfo());
        // The right pane closes only in video mode.
        if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_VIDEO) {
            mRootView.hideRightPane();
        }
        // The audio starts after the capture controller has the new flavour.
        createThemeAudioPlayer(settings);
        HashMap<String, Object> activeVideoFilterFlavour = AADazzleApplication.getActiveVideoFilter();
        if (activeVideoFilterFlavour == null) {
            activeVideoFilterFlavour = AADazzleApplication.getActiveAudioFilter();
        }
        // updatePurchaseDialog runs twice, first with mRecentIA false and then true, so both cases
        // are handled for the same flavour and filter. updateActiveFlavourPurchase follows the
        // same pattern.
        mRecentIA = true;
        updatePurchaseDialog(currentFlavour, activeVideoFilterFlavour);
    }

    @Override
    public void onFilterSelected(HashMap<String, Object> filterSettings) {
        // Theme audio stops here and this method never starts a new player.
        releaseThemeAudioPlayer();
        HashMap<String, Object> defaultFlavour = EffectCatalog.getThemeById(400);

        // Null settings or an effect of 500 fall back to the default flavour. The cast unboxes, so
        // a missing or non-Integer FILTER_VIDEO_EFFECT throws.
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
        // SEEK_VALUE is set after the active flavour is stored, so it goes only to the selector.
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
        // This is a copy, so the FLAVOUR_NAME from filterSettings reaches only the dialog and
        // never the stored active flavour.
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
            // Resource ids of 0 or less mean no track. The old player is already released, so the
            // previous theme audio stays stopped.
            if (resourceId.intValue() < 1) {
                return;
            }
            mThemeAudioPlayer = MediaPlayer.create(this, resourceId.intValue());
        } else {
            return;
        }
        // MediaPlayer.create returns null when the source cannot be prepared.
        if (mThemeAudioPlayer != null) {
            mThemeAudioPlayer.setLooping(true);
            mThemeAudioPlayer.start();
        }
    }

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

    private void flipCam() {
        // Flipping is ignored while recording. The button is disabled here, and this method never
        // re-enables it.
        if (!isRecording) {
            mFlipCam.setEnabled(false);
            flipCamera();
            // The flash indicator is cleared on every flip.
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
        // A preset of -1 means none is saved for that camera and mode. Values other than 1080, 720
        // and 480 leave the preview size as it is.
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
                int size[] = mLiveVideoCaptureFragment.presetToSize(vzPreset);
                mLiveVideoCaptureFragment.setPreviewSize(size[0], size[1]);
            }
        }
        // The fade layout starts at alpha 0 and is shown before the flip, so it fades in over 200
        // ms while the camera switches.
        mSwapFadeLayout.setAlpha(0.0f);
        mSwapFadeLayout.setVisibility(View.VISIBLE);
        mSwapFadeLayout.animate().alpha(1f).setDuration(200).start();
        mLiveVideoCaptureFragment.flipCamera();
    }

    private void toggleFlash() {
        // The indicator is set from the state before the toggle, so it shows the new state.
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
                // The button is disabled at once so that a second tap cannot open the music screen
                // twice.
                mMusicButton.setEnabled(false);
                int[] location = new int[2];
                mMusicButton.getLocationInWindow(location);
                // Passes the button centre in window coordinates, e.g. x 100 and width 60 give
                // 130.
                showMusicFragment(location[0] + mMusicButton.getWidth() / 2, location[1] + mMusicButton.getHeight() / 2);
                // The music coach mark is dismissed only when the library is hidden and the mode
                // is not GIF.
                if (!mLibraryConfig.isShowLibrary() && mRecordModeSwitch.getCurrentRecordMode() != RecordMode.RECORD_MODE_GIF) {
                    CoachMarkManager.getInstance().dismissMark(Keys.musicButtonIdentifier);
                }
                break;
            case R.id.close_button:
                onBackPressed();
                break;
            // The GIF and video record buttons take the same path.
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
                mSource = "ThemeIcon";
                mRootView.openRightPane();
                break;
        }
    }

    private void closeOrOpenFilterLayoutLandscape() {
        // The layout toggles by current visibility: a visible layout hides, any other state pops
        // up.
        if (mFilterLandscapeParent.getVisibility() == View.VISIBLE) {
            hideInstantEffectLayoutLandscape();
        } else {
            popupInstantEffectLayoutLandscape();
        }
    }


    private void popupInstantEffectLayoutLandscape() {
        AnimatorSet effectLayoutAnimatorSet = new AnimatorSet();
        ArrayList<Animator> animatorArrayList = new ArrayList<>();
        // The drawer preference is saved as open even when the layout is already visible.
        AppPreferences.getInstance(this).setDrawerPreference(true);

        if (mFilterLandscapeParent.getVisibility() != View.VISIBLE) {
            final FrameLayout landscapeFilterToggle = (FrameLayout) findViewById(R.id.toggle_parent);
            ObjectAnimator animatorSlide = ObjectAnimator.ofFloat(mFilterLandscapeParent, "y", 0f);
            animatorSlide.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The parent is made visible at alpha 0 at start, so it can fade in instead of
                    // popping up.
                    mFilterLandscapeParent.setVisibility(View.VISIBLE);
                    mFilterLandscapeParent.setAlpha(0f);
                    mNobHiddenLandscape.setVisibility(View.VISIBLE);
                    mNobHiddenLandscape.setAlpha(0f);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The active nob is hidden only after its fade to 0 ends.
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
            // The toggle moves down by one instant action bar height, e.g. 200 + 56 gives 256.
            float yPosition = landscapeFilterToggle.getY() + getResources().getDimension(R.dimen.instant_action_bar_height);
            // A pivot of 0 makes scaleY shrink the icon toward its top edge.
            mDrawerIconLandscape.setPivotY(0);
            ObjectAnimator toggleAnimationPosition = ObjectAnimator.ofFloat(landscapeFilterToggle, "y", yPosition);
            ObjectAnimator toggleAnimationScaleY = ObjectAnimator.ofFloat(mDrawerIconLandscape, "scaleY", mDrawerIconLandscape.getScaleY(), 0.5f);
            // Width grows by mMaxScaleProperty, e.g. 0.2 gives a scale of 1.2.
            ObjectAnimator toggleAnimationScaleX = ObjectAnimator.ofFloat(mDrawerIconLandscape, "scaleX", mDrawerIconLandscape.getScaleX(), 1 + mMaxScaleProperty);
            ObjectAnimator nobAnimatorActive = ObjectAnimator.ofFloat(mNobActiveLandscape, View.ALPHA, mNobActiveLandscape.getAlpha(), 0);
            ObjectAnimator nobAnimatorHidden = ObjectAnimator.ofFloat(mNobHiddenLandscape, View.ALPHA, mNobHiddenLandscape.getAlpha(), 1);
            ObjectAnimator effectLayoutAnimator = ObjectAnimator.ofFloat(mFilterLandscapeParent, View.ALPHA, mFilterLandscapeParent.getAlpha(), 1);
            toggleAnimationScaleY.setDuration(150L);
            toggleAnimationScaleX.setDuration(150L);
            toggleAnimationPosition.setDuration(150L);
            nobAnimatorActive.setDuration(150L);
            nobAnimatorHidden.setDuration(150L);
            // Every animator runs for 150 ms, so playTogether ends them all at the same moment.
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

}
