package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v7.app.AppCompatActivity;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreProduct;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InstantActionTipHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.MediaSelectionListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkDismissListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.camera.RecordMode;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.CustomFrameLayout;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.FilterAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.GifRecordButton;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.InstantActionSelectionView;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.RecordModeSwitch;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.SeekArc;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.filter.FilterListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.LivePreviewFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.ProgressbarFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.MediaItem;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.TaskQueue;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ThumbnailLoader2;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.capture.CaptureController;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.features.PlaybackSizes;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.RecordingPreset;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.sizes.CameraSizes;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Camera screen that switches between video and GIF recording and handles focus and exposure
 * indicators, pinch zoom and filter panes. Many of its callbacks do nothing.
 */
public class AAVideoEditingActivity extends AppCompatActivity implements View.OnClickListener,
        StoreHelper.IUIStoreCallback, MediaSelectionListener, CoachMarkDismissListener,
        CustomFrameLayout.PaneListener, InstantActionSelectionView.SelectionModeCallback,
        ProgressbarFragment.DZProgressbarCallback, InstantActionTipHelper.LibraryCallbacks,
        ThumbnailLoader2.OnThumbnailListener, TaskQueue.TaskQueueListener, FilterListener {

    private ImageButton mRecordButton;
    private RecordModeSwitch mRecordModeSwitch;
    private ImageButton mMusicButton;
    private ImageButton mThemeFilterIcon;
    private ImageButton mGridIcon;

    private LivePreviewFragment mThemeFilterGrid;
    private boolean mInstantActionOpen;
    private FrameLayout mFocusLayout;
    private ImageButton mFocusOutline;
    private ImageButton mFocusOutlineGreen;
    private ImageButton mFocusInnerOutline;
    private View mSwapFadeLayout;
    private SeekArc mExposureArc;
    /**
     * While true, the delayed auto-hide of the exposure arc after focus is skipped.
     */
    private boolean mUsingExposure = false;
    private CaptureController mLiveVideoCaptureFragment;
    private SharedPreferences mSharedPreferences;
    private GifRecordButton mGifRecordButton;

    private Timer mFocusTimer = null;
    private View mMusicHistoryMark;
    private View mThemeHistoryMark;

    private FilterAdapter mIAAdapter;
    private View mTopRootLayout;
    private CustomFrameLayout mRootView;
    private FrameLayout mFilterLandscapeParent;
    private FrameLayout mFilterPortraitParent;
    private LinearLayout mFilterRootLayout;
    private boolean mBlockTouch = false;
    private boolean mIsGIFMode = false;
    /**
     * -1 and null mean no music is selected. GIF mode always resets to these values.
     */
    private int mCurrentMusicResourceId = -1;
    private String mCurrentMusicPath = null;
    private boolean isRecording;
    String mCameraMode;

    /**
     * Shows the focus result. On success the outline fades, then the exposure arc is shown if
     * supported and auto-hidden later. On failure everything is hidden.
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
                                // The arc is shown only on cameras that support exposure.
                                // Otherwise the focus indicator just fades and its layout is
                                // removed.
                                if (mLiveVideoCaptureFragment.isWhiteBalanceSupported()) {
                                    mExposureArc.setVisibility(View.VISIBLE);
                                    mExposureArc.animate().setDuration(500).alpha(1f).withEndAction(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mFocusOutlineGreen != null) {
                                                mFocusOutlineGreen.setAlpha(0f);
                                                // This is a new Timer on each successful focus. The
                                                // exposure arc hides 2000 ms after its fade-in ends.
                                                mFocusTimer = new Timer();
                                                mFocusTimer.schedule(new TimerTask() {
                                                    @Override
                                                    public void run() {
                                                        // mUsingExposure is read when the 2000 ms delay
                                                        // ends, not when the task is scheduled. Touching the
                                                        // arc during that window keeps it on screen.
                                                        if (!mUsingExposure) {
                                                            // TimerTask runs on the Timer's own thread, so view
                                                            // animation has to be posted back to the UI thread.
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // The views are checked again because this runs
                                                                    // about two seconds later, after they may have been
                                                                    // cleared.
                                                                    if (mFocusOutline != null && mExposureArc != null && mFocusInnerOutline != null && mFocusOutlineGreen != null) {
                                                                        mFocusOutline.animate().alpha(0).setDuration(150);
                                                                        mExposureArc.animate().alpha(0f).setDuration(150).withEndAction(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                // End actions run after the fade, so the arc is
                                                                                // checked again at that point.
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
            // When focus fails the exposure arc hides at once without animating. Only the outlines
            // fade before the focus layout is removed.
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

    private void setGridOnModeChange(boolean isGifMode) {
        if (isGifMode) {
            mLiveVideoCaptureFragment.setGridVisible(false);
        } else {
            // Leaving GIF mode turns the grid back on only when the saved preference is set. A
            // false preference leaves the grid and icon as they are.
            if (mSharedPreferences.getBoolean("VIZMATO_GRID_KEY", false)) {
                mLiveVideoCaptureFragment.setGridVisible(true);
                mGridIcon.setSelected(true);
            }
        }
    }

    /**
     * Chooses the preset saved for the current camera side and record mode, resizes the preview,
     * and covers the switch with a short fade.
     */
    private void changePresetOnModeChange() {
        int saved = -1;

        // Presets are saved per camera side and per record mode, giving four separate keys. -1
        // means nothing is saved.
        if (mLiveVideoCaptureFragment.isMirrored()) {
            if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF) {
                saved = mSharedPreferences.getInt("VIZMATO_GIF_PRESET_FRONT_KEY", -1);
            } else {
                saved = mSharedPreferences.getInt("VIZMATO_PRESET_FRONT_KEY", -1);
            }
        } else {
            // mCameraMode is set only on the back-camera branch. The front-camera branch leaves it
            // unchanged.
            mCameraMode = "Regular";
            if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF) {
                saved = mSharedPreferences.getInt("VIZMATO_GIF_PRESET_BACK_KEY", -1);
            } else {
                saved = mSharedPreferences.getInt("VIZMATO_PRESET_BACK_KEY", -1);
            }
        }

        // No saved preset: fall back to the last supported size
        if (saved == -1) {
            // Example: if the last playback size is 1280x720, saved becomes 720 and the 1280x720
            // preset is used. An empty size list would throw IndexOutOfBoundsException here.
            saved = ((CameraSizes.Size) PlaybackSizes.getPlaybackSizes().get((PlaybackSizes.getPlaybackSizes().size()) - 1)).height;
        }
        RecordingPreset selectedPreset = null;
        if (saved > -1) {
            // Only heights 480, 720 and 1080 map to a preset. Any other saved height leaves
            // selectedPreset null and the preview size unchanged.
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
        // The overlay fades in over 200 ms and out over 200 ms. The animation is asynchronous, so
        // the preset change below starts without waiting for it.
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
        // The preset is applied only while the preview runs. A failure is only logged so the mode
        // change still completes.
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

    private void updatePurchaseDialog(HashMap<String, Object> map, HashMap<String, Object> otherMap) {
    }

    /**
     * Switches the controls between GIF and video recording, then applies the saved preset for
     * that mode. A restore into video mode skips the unlock, grid and preset steps.
     */
    private void changeRecordType(RecordMode type, boolean restore) {
        if (type == RecordMode.RECORD_MODE_GIF) {
            clearCoachMark();
            clearCoachMarkHandler();
            // GIF mode has no music, so the selection is cleared to the same no-music values the
            // fields start with.
            mCurrentMusicPath = null;
            mCurrentMusicResourceId = -1;
            // The theme resets to the default flavour only while mIsGIFMode is false, so switching
            // into GIF again keeps the current flavour.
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
            // The portrait filter parent is hidden only when the landscape parent is showing.
            if (mFilterLandscapeParent.getVisibility() == View.VISIBLE) {
                mFilterPortraitParent.setVisibility(View.GONE);
            }
            mFilterRootLayout.setVisibility(View.GONE);
            // The layout stays locked throughout GIF mode. onScaleEnd also unlocks it only in
            // video mode.
            mRootView.setLockLayout(true);
            mTopRootLayout.setEnabled(false);
            setGridOnModeChange(true);
        } else {
            mTopRootLayout.setEnabled(true);
            findViewById(R.id.toggle_parent_potrait).setVisibility(View.VISIBLE);
            mFilterPortraitParent.setVisibility(View.VISIBLE);
            findViewById(R.id.toggle_parent_potrait).setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the portrait filter's space in the layout while
            // instant actions are closed.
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
            // At 90 or 270 degrees the landscape filter root is shown. Any other angle shows the
            // portrait toggle and border instead.
            int deviceRigne = AADazzleApplication.getDeviceAngleIndegree();
            if (deviceRigne == 90 || deviceRigne == 270)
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
            // A restore returns before the layout is unlocked, the grid is reapplied and the
            // preset is changed, so none of those run on restore.
            if (restore){
                return;
            }
            mRootView.setLockLayout(false);
            setGridOnModeChange(false);
        }
        changePresetOnModeChange();
    }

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
     * Maps pinch scale onto the camera's discrete zoom levels by index.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {


        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float value = detector.getScaleFactor();

            // A pinch locks the layout and sets mBlockTouch so other touch handling stays out of
            // the gesture.
            mRootView.setScale(true);
            mRootView.setLockLayout(true);
            mBlockTouch = true;
            if (mLiveVideoCaptureFragment.isZoomSupported()) {
                ArrayList<Integer> zoomLevels = mLiveVideoCaptureFragment.getSupportedZoomSteps();
                if (zoomLevels != null) {
                    int currentIndex = mLiveVideoCaptureFragment.getCameraOrientation();
                    // Zoom ratios are in hundredths, so 100 is 1.0x. Example: at ratio 150 (1.5x)
                    // a pinch factor of 1.2 targets 1.8x, and the upward search then picks the
                    // first level at 180 or above.
                    float currentZoom = ((float) zoomLevels.get(currentIndex)) / 100.0f;
                    currentZoom *= value;
                    int maxIndex = mLiveVideoCaptureFragment.getFacing();
                    int newIndex = currentIndex;
                    // Targets at or below 1.0x snap to index 0, and targets at or past the top
                    // ratio snap to maxIndex, so the searches below only run strictly between the
                    // two ends.
                    if (currentZoom <= 1.0f) {
                        newIndex = 0;
                    } else if (currentZoom >= ((float) zoomLevels.get(maxIndex)) / 100.0f) {
                        newIndex = maxIndex;
                    } else {
                        // A factor above 1 takes the first level at or above the target. Otherwise
                        // the search takes the first level at or below it. If no level matches,
                        // the zoom index stays unchanged.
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
                    mLiveVideoCaptureFragment.requestExposure(newIndex);
                }
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Touch is locked as soon as the pinch starts, before any scale step is handled.
            mRootView.lockTouch();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            mRootView.setScale(false);
            // The layout is unlocked after a pinch only when not recording and in video mode. In
            // GIF mode it stays locked.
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
