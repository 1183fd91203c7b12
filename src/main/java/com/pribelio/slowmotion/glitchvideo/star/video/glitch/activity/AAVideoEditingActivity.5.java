package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.FilterListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.callbacks.EditorCallback;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkDismissListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.Keys;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.CustomFrameLayout;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.FilterAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.GifRecordButton;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.InstantActionSelectionView;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.RecordModeSwitch;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.ProgressbarFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.library.LibraryCallbacks;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.library.LibraryOptions;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.TaskQueue;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ThumbnailLoader2;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.camera.CameraScreenType;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.camera.RecordMode;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.AppPreferences;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DiskFullDialogs;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DialogUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.MemoryMonitor;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.capture.CaptureController;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AAVideoEditingActivity extends AppCompatActivity implements View.OnClickListener
        , StoreHelper.IUIStoreCallback, FilterListener, CoachMarkDismissListener, CustomFrameLayout.PaneListener, InstantActionSelectionView.SelectionModeCallback,
        ProgressbarFragment.DZProgressbarCallback, LibraryCallbacks, ThumbnailLoader2.OnThumbnailListener, TaskQueue.TaskQueueListener, EditorCallback {

    int mCurrentFilterId = 0; // no instant action

    int mCurrentAudioFilter = 0; // no audio filter

    private CustomFrameLayout mRootView;
    private ImageButton mPauseResumeRecording;
    private int mRecordedVideoLength;
    private View mRecordBlinkView;
    private SharedPreferences mSharedPreferences;
    private ImageButton mMusicButton;
    private ImageButton mThemeFilterIcon;
    int mCountVideoFilter;
    int mCountAudioFilterCount;
    private int mMusicApplied;
    int mFilterApplied = 0;
    int mThemeApplied = 0;
    private RecordModeSwitch mRecordModeSwitch;
    private boolean mIsGIFMode = false;

    private String mCurrentMusicPath = null;

    private FrameLayout mFilterPortraitParent;
    private View nobActive;
    private View nobHidden;

    private FilterAdapter mIAAdapter;
    private View mDrawerIcon;
    private ImageButton mRecordButton;
    private ImageButton mFlipCam;
    private MemoryMonitor mMemoryAnalyser;
    private String mInitialTime;
    float mMaxScaleProperty;
    Button mPurchaseCTA;
    private CaptureController mLiveVideoCaptureFragment;


    private View mDrawerIconLandscape;

    private View mNobActiveLandscape;
    private View mNobHiddenLandscape;
    private boolean mInstantActionOpen;
    private boolean mIsRecordingPaused;

    private FrameLayout mFilterLandscapeParent;

    private GifRecordButton mGifRecordButton;
    private LibraryOptions mLibraryConfig;
    private boolean isRecording;

    private String mLastVideoPath;


    private ImageButton mGridIcon;
    private View mThemeHistoryMark;
    private View mMusicHistoryMark;
    private View mRecordTimeLayout;
    private TextView mToolbarText;

    /**
     * Flips the grid, then reads the new state back, so the saved preference and the icon's
     * selected state both match what the capture controller now holds.
     */
    private void toggleGrid() {
        mLiveVideoCaptureFragment
                .setGridVisible(!mLiveVideoCaptureFragment.isGridVisible());
        mSharedPreferences.edit().putBoolean("VIZMATO_GRID_KEY",
                mLiveVideoCaptureFragment.isGridVisible()).apply();
        mGridIcon.setSelected(mLiveVideoCaptureFragment.isGridVisible());
    }

    /**
     * Slides the portrait filter drawer into view. The saved drawer preference is updated even
     * when the angle check or visibility check skips the animation.
     */
    private void popupInstantEffectLayout() {
        AppPreferences.getInstance(this).setDrawerPreference(true);
        if (AADazzleApplication.getDeviceAngle() == 2
                || AADazzleApplication.getDeviceAngle() == 3) {

            if (mFilterPortraitParent.getVisibility() != View.VISIBLE) {

                AnimatorSet animatorSet = new AnimatorSet();
                List<Animator> arrayAnimator = new ArrayList<>();

                // The open position sits one instant_action_bar_height higher than the closed
                // target used in hideInstantEffectLayout.
                float targetToogleY = getResources().getDimension(R.dimen.drawer_height)
                        + getResources().getDimension(R.dimen.drawer_padding_bottom);
                ObjectAnimator filterActionHolderY = ObjectAnimator.ofFloat(
                        mFilterPortraitParent, "y", targetToogleY);
                // The listener is on only one animator. Because all animators play together for
                // the same 150 ms, its start and end frame the whole transition.
                filterActionHolderY
                        .addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(final Animator animation) {
                                // The parent becomes visible at alpha 0 as the slide begins, so it
                                // fades in instead of popping in.
                                mFilterPortraitParent.setVisibility(View.VISIBLE);
                                mFilterPortraitParent.setAlpha(0f);
                                nobHidden.setVisibility(View.VISIBLE);
                                nobHidden.setAlpha(0.0f);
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
                // With the pivot at the bottom edge, the vertical squash to 0.5 keeps the icon
                // anchored to its base.
                mDrawerIcon.setPivotY(mDrawerIcon.getMeasuredHeight());
                ObjectAnimator toogleLayoutAnimator = ObjectAnimator.ofFloat(
                        instantActionToggleParent, "y", 0f);

                ObjectAnimator drawer_toggle_y = ObjectAnimator.ofFloat(mDrawerIcon, "scaleY",
                        new float[]{mDrawerIcon.getScaleY(), 0.5f});
                // The horizontal scale target is mMaxScaleProperty plus 1. Hiding the drawer
                // restores both scales to 1.0.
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

                // playTogether starts all animators at once, so the order they were added in has
                // no effect.
                animatorSet.playTogether(arrayAnimator);
                animatorSet.start();
            }
        }
    }

    /**
     * Reverse of popupInstantEffectLayout. The drawer slides down by one extra bar height and
     * fades out. The parent is made invisible only when the slide ends.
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
                                // The open flag clears when the slide starts, not when it ends.
                                mInstantActionOpen = false;
                                nobActive.setVisibility(View.VISIBLE);
                                nobActive.setAlpha(0.0f);

                            }

                            @Override
                            public void onAnimationEnd(final Animator animation) {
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

    private void hideInstantEffectLayoutLandscape() {
        // A negative y moves the landscape parent above the top edge by one bar height.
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
            // The toggle moves up one bar height from wherever it is now. It is not a fixed
            // position.
            float height_2 = instantActionToogleLayoutHolder.getY() -
                    getResources().getDimension(R.dimen.instant_action_bar_height);

            // In landscape, the icon scales from its top edge.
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
                    instantActionToogleLayoutHolder, "y", height_2);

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

    /**
     * Chooses open or close from the portrait parent's visibility only.
     */
    private void closeOrOpenFilteRLayout() {
        if (mFilterPortraitParent.getVisibility() == View.VISIBLE) {
            hideInstantEffectLayout();
        } else {
            popupInstantEffectLayout();
        }
    }

    /**
     * Pauses if a recording is in progress and running. Otherwise resumes. setDataForAnalytics is
     * called before the paused flag is set, so it still sees a running recording.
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
            startTimer();
            mIsRecordingPaused = false;
            mLiveVideoCaptureFragment.resumeRecording();
            mPauseResumeRecording.setImageResource(R.drawable.record_pause);
        }
    }

    private void sendAnalyticInfo() {
        // Integer division drops the remainder. A duration of 12750 gives 12.
        mRecordedVideoLength = (int) (mLiveVideoCaptureFragment.getRecordingTime() / 1000);
    }


    /**
     * Toggles recording. The button is disabled on entry so repeated taps can't start or stop
     * twice. Every exit path enables it again, except a stop that succeeds, where it stays
     * disabled while the saving progress is shown.
     */
    private void startResumeRecording() {
        mRecordButton.setEnabled(false);
        // While the purchase prompt is visible, recording never starts. Its tag must be a HashMap
        // holding either FILTER_NAME or FLAVOUR_NAME.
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
        // A paused recording still counts as in progress, so this tap stops it instead of starting
        // a new one.
        if (mIsRecordingPaused || isRecording) {
            if (stopRecording()) {
                DialogUtils.showProgress(this, R.string.saving_video);
            } else {
                mRecordButton.setEnabled(true);
            }
        } else {
            setDataForAnalytics();
            // setDataForAnalytics runs before isRecording becomes true, so it takes the reset
            // branch and counts the filters, theme and music in use at the start of this
            // recording.
            boolean canRecord = mMemoryAnalyser.startMonitoring(new Handler(),
                    new MemoryMonitor.MemoryListener() {
                        // Stops the recording and shows the disk-full dialog when the monitor
                        // reports a memory error while recording.
                        @Override
                        public void onMemoryError() {
                            AAVideoEditingActivity.this.stopRecording();
                            DiskFullDialogs.showDiskFullError(
                                    AAVideoEditingActivity.this);
                        }
                    });
            // If monitoring can't start, nothing has been recorded yet, so only the error and the
            // button state need handling.
            if (!canRecord) {
                DiskFullDialogs.showDiskFullError(this);
                mRecordButton.setEnabled(true);
                return;
            }
            startRecording();
            startTimer();
            mRecordButton.setSelected(true);
            mRootView.setLockLayout(true);
            mRecordButton.setEnabled(true);
        }
    }

    /**
     * Ends the recording and restores the idle UI. Returns the result of stopRecordingVideo so the
     * caller can decide whether to show saving progress.
     */
    private boolean stopRecording() {
        CoachMarkManager.getInstance().dismissMark(Keys.stopRecordingIdentifier);
        SharedPreferences preferences = GlitchStarUtils
                .getPreferences(getApplicationContext());
        // The created-video count goes up on every stop, even when stopRecordingVideo then fails.
        int numOfVidCreated = preferences.getInt(Keys.numOfVideoCreated, 0) + 1;
        preferences.edit().putInt(Keys.numOfVideoCreated, numOfVidCreated).apply();

        // Monitoring stops first, so a memory error can't trigger a second stop while this one
        // runs.
        mMemoryAnalyser.stopMonitoring();
        if (!mIsGIFMode && mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_VIDEO) {
            mThemeFilterIcon.setVisibility(View.VISIBLE);
        }

        if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF)
            mGifRecordButton.stopRecordAnimation();

        if (mLibraryConfig
                .getScreenType()
                == CameraScreenType.CAMERA_SCREEN_TYPE_VIDEO_GIF) {
            mRecordModeSwitch.setVisibility(View.VISIBLE);
        }

        // isRecording is cleared and the path captured before stopRecordingVideo runs, so the path
        // read is the one for the recording that is ending.
        isRecording = false;
        mLastVideoPath = mLiveVideoCaptureFragment.getOutputPath();

        mPauseResumeRecording.setVisibility(View.GONE);
        boolean flag = stopRecordingVideo();
        mToolbarText.setVisibility(View.GONE);
        mToolbarText.setText(mInitialTime);
        mRecordTimeLayout.setVisibility(View.GONE);
        mRecordBlinkView.setVisibility(View.INVISIBLE);
        mMusicButton.setVisibility(View.VISIBLE);
        updateMusicHistoryMark();
        mRecordButton.setSelected(false);
        mRootView.setLockLayout(false);
        // Reads the duration of the recording that just stopped, before the timer is stopped.
        sendAnalyticInfo();
        stopTimer();
        mPauseResumeRecording.setImageResource(R.drawable.record_pause);
        supportInvalidateOptionsMenu();

        if (!GlitchStarUtils.isTablet(this)) {
            mIAAdapter.setLockedMode(false);
        }
        return flag;
    }

    /**
     * Sets up the recording UI for the current mode (timer, pause and blink views for video, the
     * button animation for GIF), then starts capture.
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
            // The stop-recording coach mark is shown only for video recordings, and only when the
            // library is not shown.
            if (!mLibraryConfig.isShowLibrary()
                    && mRecordModeSwitch.getCurrentRecordMode() != RecordMode.RECORD_MODE_GIF) {
                CoachMarkManager.getInstance().show(Keys.stopRecordingIdentifier,
                        this);
            }

            // isRecording is set before capture starts, so any callback fired from
            // startRecordingVideo already sees the recording state.
            isRecording = true;
            mMusicButton.setVisibility(View.GONE);
            mMusicHistoryMark.setVisibility(View.GONE);
            mThemeHistoryMark.setVisibility(View.GONE);
            startRecordingVideo();

            supportInvalidateOptionsMenu();

            // The filter list is locked during recording only on phones, matching the unlock in
            // stopRecording.
            if (!GlitchStarUtils.isTablet(this)) {
                mIAAdapter.setLockedMode(true);
            }
        } catch (Exception e) {

        }
    }

    /**
     * When idle, this resets the per-recording counters. Each audio or video filter counter ends
     * at 0 or 1 depending on whether a filter is active now. The else branch runs only while
     * recording is in progress and not paused.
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

            // The active flavour info must hold an Integer under FLAVOUR_ID. If the entry is
            // missing, unboxing fails with a NullPointerException.
            int flavourId = (Integer) AADazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID");

            // Both branches give 1, so any non-zero flavour id counts as a theme applied.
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

}
