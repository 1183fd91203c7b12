package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.obnevex.multimedia.timeline.Clip;
import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreProduct;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.FilterListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.camera.RecordMode;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkDismissListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.CustomFrameLayout;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.FilterAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.GifRecordButton;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.InstantActionSelectionView;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.RecordModeSwitch;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.SwipeTouchListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects.EffectListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.LivePreviewFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.ProgressbarFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.library.LibraryCallbacks;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.library.LibraryOptions;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.TaskQueue;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ThumbnailLoader2;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.store.popup.StorePopUpFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.AppPreferences;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.StateDrawables;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.capture.CaptureController;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.EffectsPlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.exceptions.AssetException;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.RecordingPreset;
import java.util.ArrayList;
import java.util.HashMap;

public class AAVideoEditingActivity extends AppCompatActivity implements View.OnClickListener, StoreHelper.IUIStoreCallback,
        FilterListener,
        CoachMarkDismissListener,
        CustomFrameLayout.PaneListener,
        InstantActionSelectionView.SelectionModeCallback,
        ProgressbarFragment.DZProgressbarCallback, LibraryCallbacks,
        ThumbnailLoader2.OnThumbnailListener,
        TaskQueue.TaskQueueListener, EffectListener {
    /**
     * Counts of applied themes and filters, passed on unchanged as intent extras when the player
     * launches.
     */
    int mFilterApplied = 0;
    int mThemeApplied = 0;
    int mCountVideoFilter;
    int mCountAudioFilterCount;
    private String mLastVideoPath;
    private TextView mResolution;
    private CaptureController mLiveVideoCaptureFragment;
    private ImageButton mFlipCam;
    private ImageButton mGridIcon;
    private ImageButton mMusicButton;
    private ImageButton mPauseResumeRecording;
    private RecordModeSwitch mRecordModeSwitch;
    private GifRecordButton mGifRecordButton;
    private LibraryOptions mLibraryConfig;
    private ImageButton mRecordButton;
    private View mRecordBlinkView;
    private RelativeLayout mRecordLayout;
    private int mMusicApplied;
    private TextView mToolbarText;
    private Toolbar mToolbar;
    private FrameLayout mFilterPortraitParent;
    private LinearLayout mFilterRootLayout;
    private FilterAdapter mIAAdapter;
    private FrameLayout mFilterLandscapeParent;
    private LivePreviewFragment mThemeFilterGrid;
    private ImageButton mThemeFilterIcon;
    private ImageButton mFlashPortrait;
    private View mDrawerIcon;
    private boolean mInstantActionOpen;
    private View nobActive;
    private View nobHidden;
    private View mDrawerIconLandscape;
    private View mNobHiddenLandscape;
    private View mNobActiveLandscape;
    private ArrayList<RecordingPreset> mSupportedPresets;
    /**
     * Index into mSupportedPresets, cycled by togglePreset.
     */
    private int mPresetIndex=0;
    private RelativeLayout mToolbarLandscape;
    private ImageView mFilterFlavourIndicator;
    private View mFilterFlavourIndicatorClick;
    private View mMusicHistoryMark;
    private View mThemeHistoryMark;
    Button mPurchaseCTA;
    private StorePopUpFragment mStorePopUpFragment;
    private View mStoreHolder;
    private View mTopRootLayout;
    private View mRecordTimeLayout;
    private int mRecordedVideoLength;
    private View mSwapFadeLayout;
    private CustomFrameLayout mRootView;

    private void launchPlayer() {
        // launch player

        if (mLastVideoPath != null) {
            // In GIF mode, edit the recording as a one-clip timeline. Other modes hand the file
            // path to IntermediatePlayer.
            if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF) {
                Intent intent = new Intent(this, AAEditActivity.class);
                intent.putExtra("key_player_mode", 2);
                AADazzleApplication.setGifEditMode(AAEditActivity.GIF_EDIT_MODE.GIF_PREVIEW);
                // The clip length comes from reading the recorded file itself.
                Clip mSel_clip = new Clip(mLastVideoPath, EffectsPlayer.getVideoDuration(mLastVideoPath));
                Timeline mMovie = AADazzleApplication.getMovie();
                // Reset first, so the shared timeline holds only this clip, inserted at position
                // 0, and nothing from an earlier session.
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
                // Within this branch the mode is never GIF, so this extra is always false.
                intent.putExtra("gif_mode", (mRecordModeSwitch.getCurrentRecordMode() ==
                        RecordMode.RECORD_MODE_GIF));
                // These counts feed the player from the values collected during this capture
                // session.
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
            // Applies to whichever activity was just started. Nothing runs at all while no video
            // path has been recorded.
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }


    private void togglePreset() {
        // Advances to the next preset and wraps to the first; with 3 presets, index 2 becomes 0.
        // The list must not be empty, since % by a size of zero throws ArithmeticException.
        mPresetIndex = (mPresetIndex + 1) % mSupportedPresets.size();
        // The index moves even when the preview is stopped, so the next running preview gets the
        // preset chosen after this call.
        if (mLiveVideoCaptureFragment.isRunning()) {
            try {
                mLiveVideoCaptureFragment.setPreset(mSupportedPresets.get(mPresetIndex));
            } catch (AssetException e) {
                e.printStackTrace();
            }

        }
    }

    private void createLiveVideoEditing() {
        mLiveVideoCaptureFragment = new CaptureController();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Replace drops any capture fragment already in the container. The commit runs later on
        // the main thread, not right away.
        fragmentTransaction.replace(R.id.video_preview, mLiveVideoCaptureFragment);
        fragmentTransaction.commit();
    }

    private void setThemeGridLayout() {
        mThemeFilterGrid = new LivePreviewFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Same replace-and-commit pattern for the theme grid in the right pane.
        fragmentTransaction.replace(R.id.right_pane, mThemeFilterGrid);
        fragmentTransaction.commit();
    }

    private void setupToolbar(boolean isLandscapeMode) {
        /**
         * Switches between the landscape and the portrait toolbar of the record screen
         */
        if (isLandscapeMode) {
            mToolbar.setVisibility(View.GONE);
            mToolbarLandscape.setVisibility(View.VISIBLE);
            // The blink view and title are re-bound to the toolbar now shown, so later updates
            // reach the visible copy.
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

    private void setRecordLayoutOrientation(boolean isLandscapeMode) {
        // Uses the angle in degrees, unlike getDeviceAngle, which is compared against 0 and 1.
        final int deviceAngle = AADazzleApplication.getDeviceAngleIndegree();
        mRecordButton.setRotation(deviceAngle);
        mFilterFlavourIndicator.setRotation(deviceAngle);
        mPauseResumeRecording.setRotation(deviceAngle);

        // Lollipop and above animate the icons to the new angle. Older versions snap to it
        // directly.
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

        View border1 = (View) findViewById(R.id.border1);
        View border2 = (View) findViewById(R.id.border2);
        mGifRecordButton.setRotation(deviceAngle);

        // In GIF mode only the rotations apply, and drawer and border visibility stay as they are.
        if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF)
            return;
        // Layouts without both borders skip the visibility changes.
        if (border1 != null && border2 != null) {
            if (isLandscapeMode) {
                mDrawerIcon.setVisibility(View.GONE);
                border1.setVisibility(View.GONE);
                border2.setVisibility(View.GONE);
            } else {
                mDrawerIcon.setVisibility(View.VISIBLE);
                border1.setVisibility(View.GONE);
                // Brings the portrait filter panel back only if the instant-action bar was open.
                if (mInstantActionOpen) {
                    mFilterPortraitParent.setVisibility(View.VISIBLE);
                }
                mRecordLayout.setBackgroundColor(GlitchStarUtils.getColorCompat(this, R.color.record_layout_color));
            }
        }
    }

    private void decideInstantActionVisibility() {
        boolean isDrawerPreferenceSet = AppPreferences.getInstance(this).isDrawerPreferenceSet();
        // Angles 0 and 1 take the landscape path, matching setupToolbar's landscape check
        // elsewhere. The saved drawer preference decides open or hidden.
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

    public void hideInstantEffectBar() {
        /**
         * Hides the Instant Action bar in portrait
         */
        float distancetobeAnimated = getResources().getDimension(R.dimen.drawer_height) + getResources().getDimension(R.dimen.instant_action_bar_height) + getResources().getDimension(R.dimen.drawer_padding_bottom);
        mFilterPortraitParent.setY(distancetobeAnimated);

        float distancetobeAnimatedDrawer = getResources().getDimension(R.dimen.instant_action_bar_height);
        // A bottom pivot makes any later scaling grow from the drawer icon's lower edge.
        mDrawerIcon.setPivotY(mDrawerIcon.getMeasuredHeight());
        FrameLayout togglePanel = (FrameLayout) findViewById(R.id.toggle_parent_potrait);
        // setY is an absolute position, so repeated calls leave the panel in the same place.
        togglePanel.setY(distancetobeAnimatedDrawer);

        mFilterPortraitParent.setAlpha(0);

        mDrawerIcon.setScaleX(1f);
        mDrawerIcon.setScaleY(1f);
        nobActive.setAlpha(1f);
        nobHidden.setAlpha(0f);

        // setRecordLayoutOrientation reads this flag to decide whether to restore the portrait
        // panel.
        mInstantActionOpen = false;

        mFilterPortraitParent.setVisibility(View.INVISIBLE);

        View border = (View) findViewById(R.id.border2);
        border.setBackgroundColor(GlitchStarUtils.getColorCompat(getBaseContext(), R.color.color_drawer_record));

        nobHidden.setVisibility(View.INVISIBLE);
        nobActive.setVisibility(View.VISIBLE);
    }

    private void hideInstantEffectBarLandscape() {
        // A negative y places the landscape panel above the top edge, one bar height out of view.
        float distancetobeAnimated = -(getResources().getDimension(R.dimen.instant_action_bar_height));

        // Made visible at alpha 0 here. It ends fully opaque once alpha is set to 1 further down.
        mNobActiveLandscape.setVisibility(View.VISIBLE);
        mNobActiveLandscape.setAlpha(0f);

        mFilterLandscapeParent.setY(distancetobeAnimated);
        FrameLayout togglePanel = (FrameLayout) findViewById(R.id.toggle_parent);
        // This shift is relative to the current position, so every call moves the toggle up again.
        // For example, y 500 with a 60 px bar gives 440, then 380.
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

    private void setupViews() {
        mTopRootLayout = findViewById(R.id.top_root_layout);
        setupActionBar();
        // Any failure while binding the resolution label is ignored, so the rest of setup
        // continues.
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
        mMusicHistoryMark = (View) findViewById(R.id.recording_music_history_mark);
        mThemeHistoryMark = (View) findViewById(R.id.theme_history_mark);
        mPauseResumeRecording = (ImageButton) findViewById(R.id.pause_resume_record);

        mFilterFlavourIndicator = (ImageView) findViewById(R.id.filterFlavourIndicator);
        mFilterFlavourIndicator.setImageDrawable(StateDrawables.createStateDrawable(this, R.drawable.filterfeedback_deactive,
                R.drawable.filterfeedback_deactive, R.drawable.filterfeedback_active));
        mFilterFlavourIndicatorClick = (View) findViewById(R.id.filter_flavour_indicator_click);
        mFilterFlavourIndicatorClick.setOnClickListener(this);


        mPauseResumeRecording.setOnClickListener(this);
        mRecordButton.setOnClickListener(this);
        mMusicButton.setOnClickListener(this);
        mRootView = (CustomFrameLayout) findViewById(R.id.root_view);
        // Pinch gestures on the root view go to ScaleListener.
        mRootView.setScaleDetector(new ScaleListener());



        mFilterPortraitParent = (FrameLayout) findViewById(R.id.filter_parent_portrait);
        // Both filter panels start hidden and transparent, until decideInstantActionVisibility or
        // a swipe shows them.
        mFilterPortraitParent.setAlpha(0);
        mFilterPortraitParent.setVisibility(View.INVISIBLE);

        mFilterLandscapeParent = (FrameLayout) findViewById(R.id.filter_parent_landscape);
        mFilterRootLayout = (LinearLayout) findViewById(R.id.filter_root_landscape);
        mFilterLandscapeParent.setAlpha(0);
        mFilterRootLayout.setVisibility(View.INVISIBLE);

        // The capture fragment is created before the adapter is set up.
        createLiveVideoEditing();
        setupAdapter();
        // Posted so the fade-in, 150 ms to alpha 1, runs after the current layout pass.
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

        // One popup instance is reused by every purchase tap, with its arguments replaced each
        // time.
        mStorePopUpFragment = new StorePopUpFragment();

        mPurchaseCTA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's tag must be a HashMap describing the locked item. With no tag, a
                // tap does nothing.
                if (mPurchaseCTA.getTag() != null) {
                    HashMap<String,Object>map = (HashMap)mPurchaseCTA.getTag();
                    Bundle bundle = new Bundle();
                    int id = 0;
                    // A FLAVOUR_ID entry marks a theme. Its id is taken from FILTER_VIDEO_EFFECT
                    // when FLAVOUR_ID is 400, and from FLAVOUR_ID otherwise. The name and id keys
                    // read here must be present, or unboxing or toString fails.
                    if(map.containsKey("FLAVOUR_ID")){
                        if(((Integer)map.get("FLAVOUR_ID"))== 400){
                            id = (Integer)map.get("FILTER_VIDEO_EFFECT");
                        }else{
                            id = (Integer)map.get("FLAVOUR_ID");
                        }
                        bundle.putString("CATEGORY_NAME",map.get("FLAVOUR_NAME").toString());
                        bundle.putString("CATEGORY_TYPE","theme");
                    }else{
                        // Without FLAVOUR_ID the item is treated as an effect, keyed by
                        // FILTER_NAME and FILTER_ID.
                        bundle.putString("CATEGORY_NAME",map.get("FILTER_NAME").toString());
                        bundle.putString("CATEGORY_TYPE","Effect");
                        id = (Integer)map.get("FILTER_ID");
                    }
                    mStoreHolder.setVisibility(View.VISIBLE);
                    bundle.putInt("PURCHASE_ID",id);
                    bundle.putString("pop_up_source", "Camera");
                    mStorePopUpFragment.setArguments(bundle);
                    // This activity is registered as the close listener so the popup can report
                    // back.
                    mStorePopUpFragment.setCloseListener(AAVideoEditingActivity.this);
                    FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
                    // Shows the popup inside the holder made visible just above.
                    mFragmentTransaction.replace(mStoreHolder.getId(), mStorePopUpFragment);
                    mFragmentTransaction.commit();
                }

            }
        });


    }



    private void setonTouchlistenerForRecordlayout() {
        // On the portrait toggle, swipe up opens the instant-effect layout, swipe down hides it
        // and a tap toggles it. Left and right swipes are ignored.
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
        // The top area takes the same vertical swipes, but taps and horizontal swipes do nothing
        // here.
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
    @Override
    public void onPurchase(StoreProduct storeProduct) {
        // The watched-ad flag counts as false until it has been stored.
        boolean watchedAd = GlitchStarUtils.getPreferences(getApplicationContext()).getBoolean("did_watch_ad", false);
        // The active flavour is updated before the adapter and grid refresh, so they redraw with
        // the new purchase state.
        updateActiveFlavourPurchase();
        mIAAdapter.onProductStateChanged(storeProduct, watchedAd);
        mIAAdapter.notifyDataSetChanged();
        mThemeFilterGrid.update();
    }

    @Override
    public void onConsumed(StoreProduct storeProduct) {
        // A consumed product only needs both lists redrawn. No state is passed to the adapter.
        mIAAdapter.notifyDataSetChanged();
        mThemeFilterGrid.update();
    }

}
