/*
 * Drives the post-recording player screen: a toolbar with back and save, a bottom bar of
 * instant-action filters, a slide-down theme and filter panel hosted in a child fragment, a
 * theme-music volume slider and a purchase prompt. The host supplies a DZPlayerCallback through
 * setPlayerCallback before the view is created, and most actions are forwarded through it to the
 * player. mState moves between the flavour, theme and filter states; the open methods snapshot the
 * active flavour, switch state and animate the panel in, while updateThemeFilterState and
 * revertFlavour bring it back. After each selection updateActiveFlavourPurchase re-checks
 * ownership and shows or hides the purchase prompt, and a TaskQueue reports download progress back
 * to the filter adapter.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obnevex.multimedia.timeline.Timeline;
import com.obnevex.multimedia.timeline.TextData;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreProduct;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AAEditActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.FilterListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.TextStyleManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkOverlay;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.FragmentDestroyListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.SaveClickListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkPreferences;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.Keys;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkSkipListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.DZVerticalSeekbar;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.InstantActionRecyclerView;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.InstantActionSelectionView;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.FilterAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.TaskQueue;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.EffectCatalog;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DialogUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DiskFullDialogs;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.trim.TimeRangeManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.MemoryMonitor;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.AssetExtractor;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.ads.AdManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.ads.RegionManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.Recorder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;

/**
 * Implements many listener interfaces so that the child theme grid, the filter adapter, the
 * selection view, the download queue, the discard dialog and the host all call back into this one
 * object. Most of these callbacks forward straight to mPlayerCallback, so that field must be set
 * before any of them run.
 */
public class DZPlayerFragment extends Fragment implements View.OnClickListener,FilterListener,CoachMarkSkipListener,InstantActionSelectionView.SelectionModeCallback,InstantActionSelectionView.ModeListener,DZPlayerModeHelper,FilterGridFragment.CustomVideoFlavourCallback,FlavourSelectionCallback,TaskQueue.TaskQueueListener,DialogUtils.PositiveClickListener{


    /**
     * Argument key read in onCreateView. When true, the toolbar starts above the screen and slides
     * in with the start animators; otherwise it is placed at y 0. The arguments bundle must be
     * present, because getArguments() is dereferenced without a check.
     */
    public static final String ANIMATE_TOOLBAR = "ANIMATE_TOOLBAR";
    private static final String TAG = "DZPlayerFragment";
    private static final boolean VERBOSE = false;


    View playerBottomBar;
    LinearLayout mOptionLayout;

    private ImageButton mBackButton;

    private TextView mTitle;
    private boolean mAnimateToolbar = false;
    /**
     * Theme music volume on a 0 to 100 scale. It starts at 100 and is written when the slider is
     * released or when updateThemeVolume is called. It is pushed to the player as the mix factor
     * when the volume panel closes.
     */
    private int mVolumeControllerValue = 100;

    /**
     * Holds the running circular reveal so that its listener can detach itself and drop the
     * reference on end or cancel.
     */
    private Animator circularReveal;


    private Toolbar mToolbar;
    private TextView mSaveButton;
    private ImageButton mThemeText;
    private ImageButton mSelectThemeFilterButton;
    private InstantActionSelectionView mSelectionView;
    private InstantActionRecyclerView mRecyclerView;
    private View mVolumeControlLayout;
    private View mThemeFilterLayout;

    private FilterAdapter mIAAdapter;

    private DZVerticalSeekbar mSeekBar;

    // The seek bar is inverted: its progress is 100 minus the theme volume
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // Last progress seen while dragging. It becomes the stored volume only when the touch
        // ends, so the player follows every step while mVolumeControllerValue changes once per
        // drag.
        private int mProgress;

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            setVolumeForMusic(mProgress);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            mProgress = progress;
            // Example: progress 30 gives a mix factor of 70. For any progress from 0 to 100,
            // Math.abs(progress - 100) equals 100 - progress.
            mPlayerCallback.setMixFactor(Math.abs(progress - 100));
        }

        private void setVolumeForMusic(int progress) {
            // Stores the volume rather than the raw progress, so a progress of 100 stores 0.
            mVolumeControllerValue = Math.abs(progress - 100);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }
    };

    private GestureDetector mGestureDetector;

    private DZPlayerCallback mPlayerCallback;

    private View mThemeLayout;

    /**
     * Copy of the active flavour taken when the theme or filter panel opens. revertFlavour
     * reinstates it when back is pressed inside the panel.
     */
    private HashMap<String, Object> mPreviousFlavour;

    /**
     * Animators the host plays when this screen appears and when it leaves. setupViews and
     * setupToolbar fill them during onCreateView, and getStartAnimators and getEndAnimators hand
     * out these same lists.
     */
    private ArrayList<Animator> mStartAnimators = new ArrayList<>();
    private ArrayList<Animator> mEndAnimators = new ArrayList<>();

    private SharedPreferences sharedPreferences;
    private FragmentDestroyListener coachMarkOverlayInterface;
    private SaveClickListener coachMarkSaveInterface;

    /**
     * Set when the bottom bar finishes sliding in and again by updateFlavour. updateOnModeChanged
     * reads it once and then clears it.
     */
    private boolean mUpdateFilterViewAction;
    private ArrayList<HashMap<String, Object>> mFilterInfo;

    /**
     * The three values of mState: the plain player (flavour), the theme panel and the filter
     * panel. onStateChange and changeToolbarProperty switch on them, and updatePurchaseDialog
     * places its prompt differently in the flavour state.
     */
    private static final int FLAVOUR_STATE = 0;
    private static final int THEME_STATE = 1;
    private static final int FILTER_STATE = 2;

    private int mState = FLAVOUR_STATE;
    /**
     * Map from identifier to percent, handed to the TaskQueue in onCreateView. onUpdated reads
     * from it, so the queue and this fragment share the same map.
     */
    private HashMap<Integer, Integer> mProgressList = new HashMap<>();
    private FloatingActionButton mThemeMusicController;
    private Animation mShowAnimation;
    private Animation mHideAnimation;

    private ThemeFilterFragmentPostProcessing mThemeFilterFragment;
    private View mThemeIndicator;
    private View mOrigIndicator;
    /**
     * When both the flavour and the filter are unowned, this chooses what the purchase prompt
     * advertises: true selects the instant-action filter, false selects the flavour.
     */
    private boolean mRecentIA = false;
    private boolean mWaitRestartFinish = false;

    /**
     * Onboarding overlay. It is non-null only while the first-launch coach-mark sequence is on
     * screen, and each coach step checks it before acting, so nulling it stops the sequence.
     */
    private CoachMarkOverlay coachMarkOverlay;
    private boolean isCoachMarkFilter = false;
    /**
     * Cleared in onPause and set again in onResume, so a delayed coach-mark step does not restart
     * playback while the fragment is paused.
     */
    private boolean isCoachMarkPlayerToPlay = true;
    /**
     * True while a coach step has started playback. onResume uses it to restart the playback that
     * a pause interrupted.
     */
    private boolean mCoachMarkPlayerPlaying = false;
    private FrameLayout mParentLayout;

    private FrameLayout coachMarkOverlayLayout;
    /**
     * Screen height minus the store menu margin and the purchase prompt height, computed once in
     * setupViews. updatePurchaseDialog subtracts further offsets from it.
     */
    private float mPurchaseBaseY;
    /**
     * Product id used for the regional availability test. Whenever filterInfo is passed, it ends
     * up as the filter id, even when that filter is owned.
     */
    private int mPurchaseIdentifier;
    private TaskQueue mDownloadHandler;

    public void setCoachMarkSaveInterface(SaveClickListener coachMarkSaveInterface) {
        this.coachMarkSaveInterface = coachMarkSaveInterface;
    }

    public void setCoachMarkOverlayInterface(FragmentDestroyListener coachMarkOverlayInterface) {
        this.coachMarkOverlayInterface = coachMarkOverlayInterface;
    }

    FrameLayout mRootLayout;


    public void setTitle(String title){
    }


    /**
     * Runs when the discard dialog is confirmed, or directly from showCloseDialog when nothing was
     * edited. In GIF preview mode, the save button and title are reset to their selector texts
     * before the host leaves the current mode.
     */
    @Override
    public void onPositiveClicked() {
        if (mPlayerCallback.isCurrentModeIsGIF() && mPlayerCallback.getGifEditMode() == AAEditActivity.GIF_EDIT_MODE.GIF_PREVIEW) {
            mSaveButton.setText(R.string.continue_text);
            mTitle.setText(R.string.gif_creator);
        }
         mPlayerCallback.finishCurrentMode();
    }

    /**
     * Undo for the theme and filter panels. It restores the flavour snapshot, slides the panel
     * away and resets state through updateThemeFilterState, then refreshes the player overlay.
     */
    private void revertFlavour() {
        AADazzleApplication.setmActiveFlavourInfo(mPreviousFlavour);
        updateThemeFilterState();
        mOptionLayout.setVisibility(View.VISIBLE);
        mFilterThemeText.setVisibility(View.INVISIBLE);
        mPlayerCallback.updateOverlay();
    }

    /**
     * The four download methods delegate to the TaskQueue. isActiveDownload is true only for the
     * identifier at the front of the queue, while isDownloading is true for any queued identifier.
     */
    @Override
    public boolean isDownloading(int identifier) {
        return mDownloadHandler.isQueued(identifier);
    }

    @Override
    public boolean isActiveDownload(int identifier) {
        return mDownloadHandler.isFirstQueued(identifier);
    }

    @Override
    public void onStartDownload(Recorder recorder, int identifier) {
        mDownloadHandler.enqueue(recorder,identifier);
    }

    @Override
    public void cancelDownload(int identifier) {
        mDownloadHandler.stop(identifier);
    }

    /**
     * Scans the adapter's current list in order for the entry whose FILTER_ID matches. Null
     * entries are skipped but still counted, so pos stays an adapter index. Example: ids [7, null,
     * 9] with filterId 9 give 2; filterId 5 runs pos up to 3, which equals the size and becomes
     * -1.
     */
    private int getItemPosition(int filterId) {
        int pos = 0;
        ListIterator<HashMap<String,Object>> iterator = mIAAdapter.getCurrentList().listIterator();
        while (iterator.hasNext()) {
            HashMap<String, Object> info = iterator.next();
            if (info != null) {
                int id = (int)info.get("FILTER_ID");
                if (id == filterId)
                    break;
            }
            pos++;
        }

        if (pos >= mIAAdapter.getCurrentList().size()) {
            Log.w(TAG,"Position Out of Bounds:"+pos);
            pos = -1;
        }

        return pos;
    }

    /**
     * findViewHolderForAdapterPosition returns null when no holder is laid out for that position.
     * That includes the -1 that getItemPosition gives for an unknown id, so callers must expect
     * null.
     */
    private FilterAdapter.FilterViewHolder getItem(int filterId) {
        int position = getItemPosition(filterId);
        return (FilterAdapter.FilterViewHolder)mRecyclerView.findViewHolderForAdapterPosition(position);
    }


    @Override
    public void onStarted(final int identifier) {
        // View.post runs the reset to 0 on the UI thread.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mIAAdapter.updateDownloadProgress(0, identifier);
            }
        });
    }

    @Override
    public void onUpdated(int identifier) {
        // The percent comes from mProgressList, which the queue fills for that identifier.
        mIAAdapter.updateDownloadProgress(mProgressList.get(identifier), identifier);
    }

    @Override
    public void onCompleted(final int identifer) {
        // Rebinds the row so it shows its finished state.
        mIAAdapter.notifyItemChanged(getItemPosition(identifer));
    }

    @Override
    public void onFailed(int errorCode, int identifier) {
        // -4: the download was cancelled
        if (errorCode != -4)
            Toast.makeText(getContext(), getString(R.string.download_failure), Toast.LENGTH_SHORT).show();
        mIAAdapter.notifyItemChanged(getItemPosition(identifier));
    }

    TextView mFilterThemeText;
    @Override
    public void onDestroyView() {
        // Hides the purchase prompt and stops every queued download before the view is torn down,
        // so no queue callback reaches the adapter of a destroyed view.
        mPlayerCallback.showPurchaseCTA(false,null,0,null,true);
        mDownloadHandler.cancelAll();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps delayed coach-mark steps from toggling playback while paused. onResume sets it
        // back.
        isCoachMarkPlayerToPlay = false;
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called by the overlay's skip action. It detaches the overlay from the parent layout and
     * nulls it, which ends the rest of the onboarding sequence.
     */
    @Override
    public void skipCoachMarkOverlay() {
        if(coachMarkOverlay !=null && mParentLayout != null){
            mParentLayout.removeView(coachMarkOverlay);
        }
        getContext();
        coachMarkOverlay=null;
    }

    /**
     * Animates only when the visibility actually changes. The show animation makes the button
     * visible at its start, and the hide animation sets it GONE at its end. Each call also clears
     * the show_edit_fab preference.
     */
    private void showThemeMusicFab(boolean show) {
        SharedPreferences sharedPreferences = GlitchStarUtils.getPreferences(getContext());
        sharedPreferences.edit().putBoolean("show_edit_fab",false).apply();
        if (show) {
            if (mThemeMusicController.getVisibility() != View.VISIBLE) {
                mThemeMusicController.startAnimation(mShowAnimation);
            }
        } else {
            if (mThemeMusicController.getVisibility() == View.VISIBLE) {
                mThemeMusicController.startAnimation(mHideAnimation);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters here. setupViews reads mPlayerCallback, so setPlayerCallback must already
        // have run. setupIA creates the adapter that checkForSelectedThemeOrFilter later clears.
        // The TaskQueue is built last and shares mProgressList with the adapter updates.
        final View view = inflater.inflate(R.layout.fragment_player, container, false);
        mAnimateToolbar = getArguments().getBoolean(ANIMATE_TOOLBAR);
        mGestureDetector = new GestureDetector(getContext(), new SingleTapConfirm());
        mFilterInfo = EffectCatalog.getFilterList();
        sharedPreferences = GlitchStarUtils.getPreferences(getActivity().getApplicationContext());
        // On first launch, the activity's coach-mark cover layout is made visible and clickable so
        // it swallows touches until the overlay is attached two seconds later in setupViews.
        if (CoachMarkPreferences.shouldShowForLaunch(sharedPreferences)) {
            coachMarkOverlayLayout = (FrameLayout) getActivity().findViewById(R.id.coachMArkOverlay);
            coachMarkOverlayLayout.setVisibility(View.VISIBLE);
            coachMarkOverlayLayout.setClickable(true);
        }
        setupViews(view);
        setupToolbar(view);
        setupIA(view);
        // An IllegalStateException from the transaction is printed and ignored, which leaves
        // mThemeFilterFragment set but possibly not attached.
        try {
            createThemeFilterGrid();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
        mPlayerCallback.onFragmentCreated();
        mPlayerCallback.refreshFrame();
        checkForSelectedThemeOrFilter();
        mDownloadHandler = new TaskQueue(this);
        mDownloadHandler.setProgress(mProgressList);
        return view;
    }



    /**
     * Builds a flavour from the template with id 400 and copies the chosen item's supported video
     * and audio effect arrays into it. When the item's FILTER_VIDEO_EFFECT is 500, the default
     * flavour is activated instead of the template.
     */
    @Override
    public void onSelectingCustomVideoFlavour(HashMap<String, Object> flavourInfo) {
        showThemeMusicFab(false);

        HashMap<String, Object> flavour = EffectCatalog.getThemeById(400);
        flavour.put("SUPPORTED_VIDEO_FX", (int[]) flavourInfo.get("SUPPORTED_VIDEO_FX"));
        flavour.put("SUPPORTED_AUDIO_FX", (int[]) flavourInfo.get("SUPPORTED_AUDIO_FX"));

        if (flavourInfo != null && ((int) flavourInfo.get("FILTER_VIDEO_EFFECT")) != 500) {
            flavour.put("FILTER_VIDEO_EFFECT", flavourInfo.get("FILTER_VIDEO_EFFECT"));
            AADazzleApplication.setmActiveFlavourInfo(flavour);
        } else {
            AADazzleApplication.setmActiveFlavourInfo(GlitchStarUtils.getDefaultFlavour());
        }
        mPlayerCallback.updateActiveFlavour();
        // Coach step: plays the video under a full-surface highlight for 4.5 seconds. Then, if the
        // overlay still exists, it toggles playback again unless the fragment was paused, and
        // points the overlay at the confirm button.
        if(coachMarkOverlay !=null && isCoachMarkFilter){
            mPlayerCallback.togglePlayer();
            mCoachMarkPlayerPlaying = true;
            coachMarkOverlay.show(500, mPlayerCallback.getGLSurfaceView(), false, " ", null, 1.0f);
            mSelectThemeFilterButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(coachMarkOverlay !=null){
                        if (isCoachMarkPlayerToPlay)
                            mPlayerCallback.togglePlayer();
                        mCoachMarkPlayerPlaying = false;
                        coachMarkOverlay.show(500, mSelectThemeFilterButton, true, getResources().getString(R.string.onboarding_edit_select_text), CoachMarkOverlay.ArrowPosition.BOTTOM_STRAIGHT, 1.5f, CoachMarkOverlay.TextAlignment.SCREEN_RIGHT_ALIGNED);

                    }
                }
            },4500);
        }
        updateActiveFlavourPurchase();
    }

    /**
     * A FLAVOUR_ID of 0 hides the theme music button, and any other id shows it. The flavour then
     * becomes active and the prompt is re-evaluated. Any exception thrown here is caught and
     * ignored.
     */
    @Override
    public void onSelectingFlavour(HashMap<String, Object> flavourInfo) {
        try{
            if(((int)flavourInfo.get("FLAVOUR_ID"))!=0){
                showThemeMusicFab(true);
            }else {
                showThemeMusicFab(false);
            }
            AADazzleApplication.setmActiveFlavourInfo(flavourInfo);
            mPlayerCallback.updateActiveFlavour();
            updateActiveFlavourPurchase();
        }catch (Exception e){
        }
    }

    @Override
    public void onPlaybackPaused() {
        mPlayerCallback.pausePlayer();
    }
    @Override
    public int getIABarHeight() {
        // No instant-action bar is shown while editing a GIF, so the height is 0 in that case.
        return  (int) (mPlayerCallback.isGIFEditing() ? 0f:getResources().getDimension(R.dimen.ia_bar_height));
    }

    @Override
    public void setEnableRecyclerViewOverlay(boolean value) {
        if (mSelectionView != null) {
            mSelectionView.setEnableRecyclerViewOverlay(value);
        }
    }

    @Override
    public int getCurrentMode() {
        return mIAAdapter.getMode();
    }
    /**
     * Looks up and wires every view and sets the save button text by GIF mode. It also builds the
     * bottom bar's enter and exit animators, loads the music button's scale animations, schedules
     * the first-launch coach mark and computes mPurchaseBaseY.
     */
    private void setupViews(View view) {
        playerBottomBar = view.findViewById(R.id.player_bottom_bar);
        mThemeText = (ImageButton) view.findViewById(R.id.theme_text_view);

        mVolumeControlLayout = view.findViewById(R.id.volume_controller_layout);
        mThemeFilterLayout = view.findViewById(R.id.theme_filter_layout);
        mOptionLayout = (LinearLayout) view.findViewById(R.id.option_layout);
        mFilterThemeText = (TextView) view.findViewById(R.id.filtertheme_text);
        mFilterThemeText.setTypeface(AADazzleApplication.getLibraryTypeface());
        mSeekBar = (DZVerticalSeekbar) view.findViewById(R.id.seek_bar_music_control);
        mSeekBar.setOnSeekBarChangeListener(seekBarListener);
        mSelectThemeFilterButton = (ImageButton) view.findViewById(R.id.select_filter_theme_button);
        mSelectThemeFilterButton.setOnClickListener(this);
        mThemeText.setSelected(true);
        mSaveButton = (TextView) view.findViewById(R.id.save_button);

        if (mPlayerCallback.isGIFEditing() && mPlayerCallback.getGifEditMode() == AAEditActivity.GIF_EDIT_MODE.GIF_SELECTOR){
            mSaveButton.setText(R.string.continue_text);
        }else {
            mSaveButton.setText(R.string.preview);
        }

        mTitle = (TextView)view.findViewById(R.id.gif_title);
        mSaveButton.setTypeface(AADazzleApplication.getLibraryTypeface());
        mTitle.setTypeface(AADazzleApplication.getLibraryTypeface());

        if (mPlayerCallback.isGIFEditing() && mPlayerCallback.getGifEditMode() == AAEditActivity.GIF_EDIT_MODE.GIF_SELECTOR){
            mTitle.setVisibility(View.VISIBLE);
        }
        mSaveButton.setClickable(true);

        mSaveButton.setOnClickListener(this);
        mBackButton = (ImageButton) view.findViewById(R.id.back_image_button);
        mRootLayout = (FrameLayout) view.findViewById(R.id.post_editing);
        mThemeMusicController = (FloatingActionButton) view.findViewById(R.id.theme_music_fab);
        mThemeMusicController.setOnClickListener(this);
        mThemeMusicController.setVisibility(View.INVISIBLE);


        mThemeLayout = view.findViewById(R.id.theme_button_layout);

        mThemeLayout.setOnClickListener(this);

        // The bar starts just below the screen. The start animator lifts it by one instant-action
        // bar height.
        playerBottomBar.setY(mPlayerCallback.getScreenHeight());
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(playerBottomBar, "y", mPlayerCallback.getScreenHeight() - getResources().getDimension(R.dimen.ia_bar_height));
        objectAnimator.setDuration(200);
        // After 100 ms the bar is also set directly to its shown position, so it ends up in place
        // even if the host never plays the start animator. The isAdded check keeps getResources
        // from being called on a detached fragment.
        playerBottomBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    playerBottomBar.setY(mPlayerCallback.getScreenHeight() - (isAdded() ? getResources().getDimension(R.dimen.ia_bar_height) : 0f));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // The recycler and selection view are linked only once the bar is in place.
            // mUpdateFilterViewAction is set so that the next mode-change notification is treated
            // as coming from this setup.
            @Override
            public void onAnimationEnd(Animator animation) {
                mUpdateFilterViewAction = true;
                mRecyclerView.setInstantActionListener(mIAAdapter);
                mSelectionView.setRecyclerView(mRecyclerView);
                mSelectionView.addModeListener(mRecyclerView);
                View overlay = view.findViewById(R.id.post_disable_overlay);
                mSelectionView.setRecyclerViewOverlay(overlay);
                mIAAdapter.notifyDataSetChanged();
                mPlayerCallback.onAnimationFinished();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mStartAnimators.add(objectAnimator);

        // Exit animator: moves the bar back to the screen height, out of sight.
        objectAnimator = ObjectAnimator.ofFloat(playerBottomBar, "y", mPlayerCallback.getScreenHeight());
        objectAnimator.setDuration(200);
        mEndAnimators.add(objectAnimator);

        mShowAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fab_scale_up);
        mShowAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mThemeMusicController.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mHideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fab_scale_down);
        mHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mThemeMusicController.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Two seconds after launch, if the fragment is still added, the first coach mark points at
        // the theme button. The cover layout stops blocking clicks once the overlay is attached.
        if (CoachMarkPreferences.shouldShowForLaunch(sharedPreferences)) {
            mThemeLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded())
                        return;
                    coachMarkOverlay = new CoachMarkOverlay(getContext(), mThemeLayout, true, getResources().getString(R.string.onboarding_edit_filter_text),
                            CoachMarkOverlay.TextAlignment.CENTER, 2.0f, CoachMarkOverlay.ArrowPosition.BOTTOM_LEFT);
                    coachMarkOverlay.setSkipListener(DZPlayerFragment.this);
                    mParentLayout = (FrameLayout) getActivity().findViewById(R.id.player_main_layout);
                    mParentLayout.addView(coachMarkOverlay);
                    coachMarkOverlayLayout.setClickable(false);
                }
            }, 2000);
        }
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // Example: with a 1920 px display, a 16 px margin and a 56 px prompt height,
        // mPurchaseBaseY is 1848.
        mPurchaseBaseY = displayMetrics.heightPixels;
        mPurchaseBaseY -= getResources().getDimension(R.dimen.store_menu_item_margin)
                + getResources().getDimension(R.dimen.store_purchase_cta_height);

        // GIF editing shows neither the theme button nor the instant-action bar.
        if(mPlayerCallback.isGIFEditing()){
            mThemeText.setVisibility(View.GONE);
            playerBottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * Decides whether the purchase prompt shows and what it advertises. Ownership starts from the
     * flavour: for id 400 the video effect is checked, otherwise the theme id, and id 405 also
     * counts a stored preference flag or a subscription. A passed filter that is owned is dropped,
     * while an unowned one makes the whole state unpurchased.
     */
    private void updatePurchaseDialog(HashMap<String,Object> flavourInfo,HashMap<String,Object> filterInfo) {
        if (getActivity() == null)
            return;
        GateKeepClass gate = GateKeepClass.getInstance(getActivity());
        boolean purchased = false;
        int flavourId = (int) flavourInfo.get("FLAVOUR_ID");
        int currentFilterId;
        boolean isCustomVideo = (flavourId == 400);

        if (isCustomVideo) {
            currentFilterId = (int)flavourInfo.get("FILTER_VIDEO_EFFECT");
            purchased = gate.isFilterOwned(currentFilterId);
            mPurchaseIdentifier = currentFilterId;
        } else if (getActivity() != null) {
            SharedPreferences sharedPreferences = GlitchStarUtils.getPreferences(getActivity().getApplicationContext());
            currentFilterId = (int) flavourInfo.get("FLAVOUR_ID");
            if (405 == currentFilterId) {
                purchased = sharedPreferences.getBoolean("hiphopstatus", false) || gate.isSubscribedToVizmato();
            } else {
                purchased = gate.isThemeOwned(currentFilterId);
            }
            mPurchaseIdentifier = currentFilterId;
        }

        // Trace: an owned theme plus an unowned video filter leaves purchased false and filterInfo
        // set. With mRecentIA true the prompt offers that filter; with mRecentIA false it names
        // the flavour instead.
        if (filterInfo != null){
            currentFilterId = (int) filterInfo.get("FILTER_ID");
            mPurchaseIdentifier = currentFilterId;
            boolean filterPurchased;
            if ((int)filterInfo.get("FILTER_TYPE") == 1)
                filterPurchased = gate.isVideoIAOwned(currentFilterId);
            else
                filterPurchased = gate.isAudioIAOwned(currentFilterId);

            if (filterPurchased)
                filterInfo = null;
            else
                purchased = false;
        }

        // When everything is owned, the confirm button is hidden on the plain player and shown in
        // the panels, and the prompt is hidden.
        if (purchased) {
            if (mState == FLAVOUR_STATE) {
                mSelectThemeFilterButton.setVisibility(View.GONE);
            } else {
                mSelectThemeFilterButton.setVisibility(View.VISIBLE);
            }
            mPlayerCallback.showPurchaseCTA(false, null, 0, null,false);
        } else {
            HashMap<String, Object> purchaseInfo;
            boolean isFilter = false;
            String id;
            if (!mRecentIA || filterInfo == null) {
                if (isCustomVideo) {
                    HashMap<String, Object> theme = EffectCatalog.findVisualThemeByEffect((int) flavourInfo.get("FILTER_VIDEO_EFFECT"));
                    id = (theme != null) ? (String) theme.get("FLAVOUR_NAME") : null;
                } else {
                    id = (String) flavourInfo.get("FLAVOUR_NAME");
                }
                purchaseInfo = flavourInfo;
            } else {
                purchaseInfo = filterInfo;
                id = (String) filterInfo.get("FILTER_NAME");
                isFilter = true;
            }

            // Each of the three branches picks the free wording only when the product is available
            // for the region and an ad is showing.
            String text;

            if (isFilter)
                text = RegionManager.getInstance(getContext()).isProductAvailable(getContext(), mPurchaseIdentifier) && AdManager.getInstance().isAdShowing() ? getString(R.string.store_purchase_cta_text_effect_free) : getString(R.string.store_purchase_cta_text_effect);
            else if(isCustomVideo)
                text = RegionManager.getInstance(getContext()).isProductAvailable(getContext(), mPurchaseIdentifier) && AdManager.getInstance().isAdShowing() ? getString(R.string.store_purchase_cta_text_theme_free) : getString(R.string.store_purchase_cta_text_theme);
            else
                text = RegionManager.getInstance(getContext()).isProductAvailable(getContext(), mPurchaseIdentifier) && AdManager.getInstance().isAdShowing() ? getString(R.string.store_purchase_cta_text_theme_free) : getString(R.string.store_purchase_cta_text_theme);

            // Vertical placement. On the plain player the prompt sits above the centre of the
            // floating menu. In the panels it sits above the whole bottom bar for id 400, and
            // otherwise above the theme music button, using its bottom margin and current height.
            float y = 0;
            if(mState == FLAVOUR_STATE){
                y = mPurchaseBaseY - (getResources().getDimension(R.dimen.player_fab_menu_margin_bottom) + getResources().getDimension(R.dimen.player_fab_menu_size) / 2f);
            }else {
                if (isCustomVideo) {
                    y = mPurchaseBaseY - (getResources().getDimension(R.dimen.player_total_bottom_bar_height));
                } else {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mThemeMusicController.getLayoutParams();
                    y = mPurchaseBaseY - (params.bottomMargin + mThemeMusicController.getHeight());
                }
            }
           // The confirm button is hidden whenever the prompt shows.
           mSelectThemeFilterButton.setVisibility(View.GONE);

            mPlayerCallback.showPurchaseCTA(true, text, y, purchaseInfo,false);
        }
    }

    private void setupToolbar(View view) {
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mBackButton.getDrawable().setAutoMirrored(true);
        mBackButton.setOnClickListener(this);

        if (mAnimateToolbar) {
            // Starts one toolbar height above the top. The slide to 0 runs only when the host
            // plays the start animators.
            mToolbar.setY(-getResources().getDimension(R.dimen.toolbar_height));
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mToolbar, "y", 0);
            objectAnimator.setDuration(200);
            mStartAnimators.add(objectAnimator);
        } else {
            mToolbar.setY(0);
        }
    }

    /**
     * Replaces whatever is in the panel container with a new theme grid. Its callbacks are wired
     * in attachedFragment when the child attaches.
     */
    private void createThemeFilterGrid() {
        mThemeFilterFragment = new ThemeFilterFragmentPostProcessing();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.theme_filter_layout, mThemeFilterFragment);
        fragmentTransaction.commit();
    }


    @Override
    public void attachedFragment(Fragment f) {
        if (f instanceof ThemeFilterFragmentPostProcessing) {
            ThemeFilterFragmentPostProcessing filterFragment = (ThemeFilterFragmentPostProcessing) f;
            filterFragment.setmCustomVideoFlavourCallback(this);
            filterFragment.setmFlavourSelectionCallback(this);
        }
    }

    /**
     * Only stores the value. The player receives it when the volume panel closes.
     */
    @Override
    public void updateThemeVolume(int themeVolume) {
        mVolumeControllerValue = themeVolume;
    }

    /**
     * Applies the flavour to the adapter and resets the recycler to its first page. A
     * NullPointerException, such as one from views that are not yet bound, is printed and ignored.
     */
    @Override
    public void updateFlavour(HashMap<String, Object> flavour) {
        try {
            mUpdateFilterViewAction = true;
            if (mIAAdapter != null)
                mIAAdapter.applyFlavour(flavour);

            mRecyclerView.resetPage();
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    public float getToolbarHeight() {
        return mToolbar.getHeight();
    }

    @Override
    public void onEndOfVideoInstantAction() {
        if (mIAAdapter != null) {
            mIAAdapter.onEndOfVideoInstantAction();
        }
    }

    @Override
    public void onEndOfAudioInstantAction() {
        if (mIAAdapter != null)
            mIAAdapter.onEndOfAudioInstantAction();
    }

    /**
     * After a store change, refreshes the prompt, then updates both the instant-action adapter and
     * the theme grid with the product and whether an ad was watched. Any exception is swallowed,
     * so a failure part way leaves the later steps undone.
     */
    @Override
    public void updatePurchaseUI(StoreProduct product) {
        try {
            SharedPreferences sharedPreferences = GlitchStarUtils.getPreferences(getContext());
            boolean didWatchAd = sharedPreferences.getBoolean("did_watch_ad", false);
            updateActiveFlavourPurchase();

            mIAAdapter.onProductStateChanged(product, didWatchAd);
            mIAAdapter.notifyDataSetChanged();
            mThemeFilterFragment.update(product, didWatchAd);//refresh adapter state for Themes and Filters

        }catch (Exception ex){
        }

    }

    /**
     * Horizontal list with item animations disabled. The selection view gets this fragment as its
     * mode callback and listener now; the recycler is linked to it later, when the bar finishes
     * sliding in.
     */
    private void setupIA(View view) {
        mIAAdapter = new FilterAdapter(getContext(), mFilterInfo,true);
        mIAAdapter.setListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false){
            @Override
            public void scrollToPosition(int position) {
                super.scrollToPosition(position);
            }
        };
        mRecyclerView = (InstantActionRecyclerView) view.findViewById(R.id.video_filter_options_post);
        mRecyclerView.setIAAdapter(mIAAdapter);
        mSelectionView = (InstantActionSelectionView) view.findViewById(R.id.ia_selection_view_post);
        mSelectionView.setSelectionModeCallback(this);
        mSelectionView.addModeListener(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(null);
        mSelectionView.setInitFadeDuration(200);

    }

    /**
     * The music button's selected state doubles as the open flag for the volume panel. Opening
     * sets the slider to 100 minus the volume (volume 70 gives progress 30), hides the prompt and
     * tints the button white. Closing pushes the stored volume to the player as the mix factor and
     * re-evaluates the prompt.
     */
    private void toggleThemeVolumeController() {
        SharedPreferences sharedPreferences = GlitchStarUtils.getPreferences(getContext());
        sharedPreferences.edit().putBoolean("show_edit_fab",false).apply();
        if (!mThemeMusicController.isSelected()) {
            mThemeMusicController.setSelected(true);
            mThemeMusicController.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.close_fab));
            showVolumeController(true);
            mPlayerCallback.showPurchaseCTA(false, null, 0, null,false);
            mThemeMusicController.setBackgroundTintList(new ColorStateList(new int[][]{new int[1]}, new int[]{Color.parseColor("#ffffff")}));
            mSeekBar.setProgress(Math.abs(100 - mVolumeControllerValue));
        } else {
            mThemeMusicController.setSelected(false);
            mThemeMusicController.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.musicicon_fab));
            showVolumeController(false);
            updateActiveFlavourPurchase();
            mPlayerCallback.setMixFactor(mVolumeControllerValue);
            mThemeMusicController.setBackgroundTintList(new ColorStateList(new int[][]{new int[1]}, new int[]{GlitchStarUtils.getColorCompat(getContext(), R.color.color_action_mode_bg)}));
        }
    }

    /**
     * Commits the panel: slides it away, returns to the flavour state, refreshes icons and player,
     * re-checks the prompt and sets show_edit_fab. Exceptions are swallowed.
     */
    private void updateThemeFilterState() {
        try {
            mFilterThemeText.setVisibility(View.INVISIBLE);
            mOptionLayout.setVisibility(View.VISIBLE);
            updateAnimation();
            showOriginalLayout();
            checkForSelectedThemeOrFilter();
            mPlayerCallback.updateActiveFlavour();
            updateActiveFlavourPurchase();
            SharedPreferences sharedPreferences = GlitchStarUtils.getPreferences(getContext());
            sharedPreferences.edit().putBoolean("show_edit_fab",true).apply();
        }catch (Exception ex){
        }

    }

    /**
     * Runs two passes on the plain player, first with mRecentIA false and then true. The second
     * pass decides what the prompt advertises when a filter is active. In the panels the filter is
     * null and only one pass runs.
     */
    private void updateActiveFlavourPurchase() {
        HashMap<String,Object> flavourInfo = AADazzleApplication.getmActiveFlavourInfo();
        // The video filter is preferred; the audio filter is used only when no video filter is
        // active.
        HashMap<String,Object> filterInfo = (mState == FLAVOUR_STATE) ? AADazzleApplication.getActiveVideoFilter() : null;

        if(mState == FLAVOUR_STATE) {
            if(filterInfo == null) {
                filterInfo = AADazzleApplication.getActiveAudioFilter();
            }
        }
        mRecentIA = false;
        updatePurchaseDialog(flavourInfo,filterInfo);
        if (mState == FLAVOUR_STATE) {
            filterInfo = AADazzleApplication.getActiveVideoFilter();
            if(filterInfo == null) {
                filterInfo = AADazzleApplication.getActiveAudioFilter();
            }
            mRecentIA = true;
            updatePurchaseDialog(flavourInfo,filterInfo);
        }
    }

    private void updateAnimation(){
        // Reverses setupAnimationForTheme: the panel moves to one panel height above the top, and
        // the bar moves back to its shown position.
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(mThemeFilterLayout, "y", 0 - mThemeFilterLayout.getHeight());
        translationAnimator.setDuration(200);


        ObjectAnimator barTranslationAnimator = ObjectAnimator.ofFloat(playerBottomBar, "y", mPlayerCallback.getScreenHeight() - getResources().getDimension(R.dimen.ia_bar_height));
        barTranslationAnimator.setDuration(200);

        final AnimatorSet animatorSet = new AnimatorSet();
        barTranslationAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mRecyclerView.setVisibility(View.VISIBLE);
                mSelectionView.setVisibility(View.VISIBLE);
                mThemeMusicController.setVisibility(View.GONE);
                mPlayerCallback.showFab(true, false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mThemeFilterLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // The list returned by the host is extended with these two animators and played together
        // as one set.
        ArrayList<Animator> animators = mPlayerCallback.getTimelineControllerSlideupAnimation();
        animators.add(translationAnimator);
        animators.add(barTranslationAnimator);
        animatorSet.playTogether(animators);
        animatorSet.start();
    }

    /**
     * Back has a priority order. An open volume panel is closed first. Then, on the plain player,
     * GIF selector mode leaves at once and other modes may ask to discard. Inside a panel, the
     * previous flavour is restored.
     */
    @Override
    public void onBackPressed() {
        if (mThemeMusicController.isSelected()) {
            toggleThemeVolumeController();
        } else {
            if (mState == FLAVOUR_STATE) {
                if (mPlayerCallback.isCurrentModeIsGIF() && mPlayerCallback.getGifEditMode() == AAEditActivity.GIF_EDIT_MODE.GIF_SELECTOR){
                    mPlayerCallback.finishCurrentMode();
                }else{
                    showCloseDialog();
                }
            } else {
                revertFlavour();
            }

        }
    }

    /**
     * The icon and toolbar colour follow FLAVOUR_ID: 0 gets the inactive theme icon and the
     * default colour, while 400 and every other id get the active icon and the preview colour.
     * Only the other ids store the current volume as SEEK_VALUE in the flavour map before it is
     * applied to the adapter.
     */
    private void checkForSelectedThemeOrFilter() {

        HashMap<String, Object> flavourInfo = AADazzleApplication.getmActiveFlavourInfo();
        if (((int) flavourInfo.get("FLAVOUR_ID")) == 0) {
            mThemeText.setImageResource(R.drawable.themesicon_deactive);
            mToolbar.setBackgroundColor(GlitchStarUtils.getColorCompat(getContext(), R.color.toolbar_color));
        } else if (((int) flavourInfo.get("FLAVOUR_ID")) == 400) {
            mThemeText.setImageResource(R.drawable.themesicon_active);

            mToolbar.setBackgroundColor(GlitchStarUtils.getColorCompat(getContext(), R.color.toolbar_color_preview));

            EffectCatalog.findVisualThemeByEffect((int)flavourInfo.get("FILTER_VIDEO_EFFECT"));

            if(sharedPreferences.getBoolean(Keys.coachMarkOverlayIdentifier,false)){
                getActivity();
            }
        } else {
            mThemeText.setImageResource(R.drawable.themesicon_active);
            mToolbar.setBackgroundColor(GlitchStarUtils.getColorCompat(getContext(), R.color.toolbar_color_preview));
            if(GlitchStarUtils.getPreferences(getActivity()).getBoolean(Keys.coachMarkOverlayIdentifier,false)){
                getActivity();
            }
            flavourInfo.put("SEEK_VALUE",mVolumeControllerValue);
        }
        updateFlavour(flavourInfo);
        mIAAdapter.clearSelection();
    }

    /**
     * Example: "Glitch" gives "Glitch - " followed by the themes string resource.
     */
    private String getThemeText(String currentTheme) {
        StringBuffer stringBuffer = new StringBuffer(currentTheme).append(" - ").append(getResources().getString(R.string.record_themes_text));
        return stringBuffer.toString();
    }

    private String getFilterText(String currentTheme) {
        StringBuffer stringBuffer = new StringBuffer(currentTheme).append(" - ").append(getResources().getString(R.string.record_filters_text));
        return stringBuffer.toString();
    }

    /**
     * Called after mState changes. It adjusts the toolbar, icons, back button and theme button
     * clickability for each state. Entering THEME_STATE also pauses playback and opens the child
     * grid's theme list; FILTER_STATE hides the music button and makes the theme button
     * unclickable.
     */
    private void onStateChange() {
        switch (mState) {
            case FLAVOUR_STATE:
                changeToolbarProperty();
                mThemeText.setImageResource(R.drawable.themesicon_deactive);
                mThemeText.setVisibility(View.VISIBLE);
                mBackButton.setImageDrawable(GlitchStarUtils.getDrawableCompat(getActivity(), R.drawable.back_button, getResources()));
                mThemeLayout.setClickable(true);
                break;
            case THEME_STATE:
                mThemeFilterLayout.setVisibility(View.VISIBLE);
                changeToolbarProperty();
                mThemeText.setImageResource(R.drawable.themesicon_active);
                mBackButton.setImageDrawable(GlitchStarUtils.getDrawableCompat(getActivity(), R.drawable.icon_close, getResources()));
                mThemeMusicController.setBackgroundTintList(new ColorStateList(new int[][]{new int[1]}, new int[]{GlitchStarUtils.getColorCompat(getContext(), R.color.app_accent_pink)}));
                mPlayerCallback.pausePlayer();
                mThemeFilterFragment.openThemeFilter();
                mThemeLayout.setClickable(true);
                break;
            case FILTER_STATE:
                mThemeText.setImageResource(R.drawable.themesicon_deactive);
                mBackButton.setImageDrawable(GlitchStarUtils.getDrawableCompat(getActivity(), R.drawable.icon_close, getResources()));
                mThemeFilterLayout.setVisibility(View.VISIBLE);
                showThemeMusicFab(false);
                changeToolbarProperty();
                mThemeLayout.setClickable(false);
                break;
        }
    }

    /**
     * Shows exactly one of three indicators and hides the other two.
     */
    private void highlightSelectedOption(View indicatorOn, View indicatorOff1, View indicatorOff2) {
        indicatorOff2.setVisibility(View.GONE);
        indicatorOff1.setVisibility(View.GONE);
        indicatorOn.setVisibility(View.VISIBLE);

    }

    /**
     * On the plain player the save button shows and the confirm button hides; in either panel it
     * is the reverse.
     */
    private void changeToolbarProperty(){
        if (mState == FLAVOUR_STATE) {
            mSelectThemeFilterButton.setVisibility(View.GONE);
            mSaveButton.setVisibility(View.VISIBLE);
            mToolbar.setBackgroundColor(GlitchStarUtils.getColorCompat(getContext(), R.color.app_color_dark));
        } else {
            mSelectThemeFilterButton.setVisibility(View.VISIBLE);
            mSaveButton.setVisibility(View.GONE);
            mToolbar.setBackgroundColor(GlitchStarUtils.getColorCompat(getContext(), R.color.toolbar_color_preview));
        }
    }

    /**
     * mState must change first, because onStateChange switches on it.
     */
    private void showOriginalLayout() {
        mState = FLAVOUR_STATE;
        onStateChange();

    }

    /**
     * Opens the filter panel unless it is already open: snapshots the flavour for revert, switches
     * state and animates the panel in. The prompt is refreshed even when the panel was already
     * open.
     */
    private void openFilterList(){
        if (mState != FILTER_STATE) {
            mOptionLayout.setVisibility(View.INVISIBLE);
            mFilterThemeText.setText("Filters");
            mFilterThemeText.setVisibility(View.VISIBLE);
            mPreviousFlavour = new HashMap<>(AADazzleApplication.getmActiveFlavourInfo());
            mState = FILTER_STATE;
            onStateChange();
            getActivity();
            setupAnimationForTheme();
        }
        updateActiveFlavourPurchase();
    }

    /**
     * Works like openFilterList but for the theme panel, and does not set the header text. The
     * theme button takes this path.
     */
    private void openThemeFilter() {
        if (mState != THEME_STATE) {
            mOptionLayout.setVisibility(View.INVISIBLE);
            mFilterThemeText.setVisibility(View.VISIBLE);
            mPreviousFlavour = new HashMap<>(AADazzleApplication.getmActiveFlavourInfo());
            mState = THEME_STATE;
            if(GlitchStarUtils.getPreferences(getActivity()).getBoolean(Keys.coachMarkOverlayIdentifier,false)){
                getActivity();
            }
            onStateChange();
            setupAnimationForTheme();

        }
        updateActiveFlavourPurchase();
    }

    /**
     * Variant that also sets the "Themes" header. Unlike the other two, it stores the returned
     * flavour map without copying it.
     */
    private void openThemeList(){
        if (mState != THEME_STATE) {
            mOptionLayout.setVisibility(View.INVISIBLE);
            mFilterThemeText.setText("Themes");
            mFilterThemeText.setVisibility(View.VISIBLE);
            mPreviousFlavour = AADazzleApplication.getmActiveFlavourInfo();
            mState = THEME_STATE;
            getActivity();
            onStateChange();
            setupAnimationForTheme();
        }
        updateActiveFlavourPurchase();
    }

    private void setupAnimationForTheme() {

        // The panel starts one panel height above the top and slides to just below the toolbar and
        // its border. The bar slides from its shown position to off screen.
        mThemeFilterLayout.setY(0 - mThemeFilterLayout.getHeight());
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(mThemeFilterLayout, "y", getResources().getDimension(R.dimen.toolbar_height) + getResources().getDimension(R.dimen.toolbar_border_bottom_height));
        translationAnimator.setDuration(200);

        playerBottomBar.setY(mPlayerCallback.getScreenHeight() - getResources().getDimension(R.dimen.ia_bar_height));
        ObjectAnimator barTranslationAnimator = ObjectAnimator.ofFloat(playerBottomBar, "y", mPlayerCallback.getScreenHeight());
        barTranslationAnimator.setDuration(200);

        final AnimatorSet animatorSet = new AnimatorSet();
        barTranslationAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                exitPoint = "Themes";

                mThemeFilterLayout.setVisibility(View.VISIBLE);
                // First-launch coach step: plays the video under a full highlight and scrolls the
                // grid to item 1. After 4.3 s it points at that item and sets isCoachMarkFilter,
                // so the next custom-video selection continues the sequence.
                if(coachMarkOverlay !=null){
                    mPlayerCallback.togglePlayer();
                    mCoachMarkPlayerPlaying = true;
                    mThemeFilterFragment.scrollRecyclerView(1);
                    coachMarkOverlay.show(500, mPlayerCallback.getGLSurfaceView(), false, " ", null, 1.0f);
                    mRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(coachMarkOverlay !=null){
                                if(isCoachMarkPlayerToPlay)
                                        mPlayerCallback.togglePlayer();
                                mCoachMarkPlayerPlaying = false;
                                coachMarkOverlay.show(500,mThemeFilterFragment.getFilterView(1),true,getString(R.string.onboarding_edit_filter_select_text), CoachMarkOverlay.ArrowPosition.DOWN_STRAIGHT,1.38f, CoachMarkOverlay.TextAlignment.ARROW_CENTER);
                                coachMarkOverlay.setOffsetScales(0f,1.0f);
                                isCoachMarkFilter = true;
                            }
                        }
                    },4300);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mRecyclerView.setVisibility(View.GONE);
                mSelectionView.setVisibility(View.GONE);

                // A missing flavour counts as -1. As a result, the music button shows in the theme
                // panel for any flavour except ids 0 and 400.
                HashMap<String,Object> currentFlavour = AADazzleApplication.getmActiveFlavourInfo();
                int currentFlavourId;
                if (currentFlavour != null) {
                    currentFlavourId = (int) currentFlavour.get("FLAVOUR_ID");
                } else {
                    currentFlavourId = -1;
                }

                if (mState == THEME_STATE && currentFlavourId != 0 && currentFlavourId != 400) {
                    mThemeMusicController.setVisibility(View.VISIBLE);
                }
                mPlayerCallback.showFab(false, true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // The host's list is extended with both animators, and all of them play together.
        final ArrayList<Animator> animators = mPlayerCallback.getParentAnimator();
        animators.add(barTranslationAnimator);
        animators.add(translationAnimator);

        animatorSet.playTogether(animators);
        animatorSet.start();
    }

    @Override
    public void setPlaying(boolean playing) {
        // The play/pause button shows only while playback is paused.
        mPlayerCallback.showClipPPButton(!playing);
    }

    @Override
    public void setPlayerCallback(DZPlayerCallback playerCallback) {
        mPlayerCallback = playerCallback;
    }


    /**
     * A single tap toggles playback. Every event is consumed, so the detector sees the whole
     * gesture.
     */
    @Override
    public boolean onTouchPreview(MotionEvent motionEvent) {
        if(mGestureDetector.onTouchEvent(motionEvent)){
            mPlayerCallback.togglePlayer();
        }
        return true;
    }

    @Override
    public ArrayList<Animator> getStartAnimators() {
        return mStartAnimators;
    }

    @Override
    public ArrayList<Animator> getEndAnimators() {
        return mEndAnimators;
    }

    /**
     * Removes this fragment through the activity's manager. Exceptions, such as a commit after
     * state was saved, are ignored.
     */
    @Override
    public void release() {
        try {
            if (getActivity() != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Defaults to edited: any exception, such as one from a missing movie or audio path, returns
     * true. Example: no timeline changes and an Integer audio path return false, so closing skips
     * the discard dialog.
     */
    private boolean isMovieEdited() {
        try {
            Timeline movie = AADazzleApplication.getMovie();
            HashMap<String, Object> map = AADazzleApplication.getmActiveFlavourInfo();
            Object audioPath = map.get("FLAVOUR_AUDIO_PATH");
            // Unchanged movie with the theme's own audio counts as not edited
            if (!movie.hasChanges() && ((audioPath instanceof Integer) || audioPath.toString().contains(AssetExtractor.themesDir))) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    @Override
    public void showCloseDialog() {
        // Playback pauses before the dialog opens. This fragment is the dialog's positive
        // listener, so confirming runs onPositiveClicked.
        if(isMovieEdited()) {
            mPlayerCallback.pausePlayer();
            DialogUtils.showDiscardDialog(getActivity(), R.string.discard_changes_text, this);
        }else {
            onPositiveClicked();
        }
    }

    private void sendGifAnalytics(){
        Timeline timeline = AADazzleApplication.getMovie();

        if (timeline.segmentByIndex(0).getTextTrack().getSegments().size() != 0){
            TextData textData = timeline.segmentByIndex(0).getTextTrack().getSegments().get(0);
            int count = textData.getText().length();
            String colorHex = String.format("#%x",textData.getColor());
            int style = textData.getFont();
            TextStyleManager textStyleManager = new TextStyleManager(getContext());
            String textStyle = textStyleManager.getStyle(style).getFontType().toString();
        }

        AADazzleApplication.getmEditSource();
        AADazzleApplication.getMovie().categoryOf("GlitchStar");
        getContext();
        int trimmedDuration = timeline.getTrimmedDuration() / 1000000;
        int exportLength = (int) timeline.getDuration() / 1000000;
    }

    /**
     * Routes toolbar and panel clicks by view id.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.back_image_button:
                onBackPressed();

                break;
            case R.id.play_pause:
                mPlayerCallback.togglePlayer();
                break;
            case R.id.save_button:
                getActivity();
                // In GIF selector mode, save moves on to GIF preview: the title is cleared, the
                // button is relabelled and the host switches mode. Otherwise the movie is
                // exported, the onboarding FAB mark is dismissed and the save listener is told.
                if (mPlayerCallback.isGIFEditing() && mPlayerCallback.getGifEditMode() == AAEditActivity.GIF_EDIT_MODE.GIF_SELECTOR){
                    AADazzleApplication.getmEditSource();
                    AADazzleApplication.getMovie().categoryOf("GlitchStar");
                    getContext();
                    int gifDuration = (int) (TimeRangeManager.getInstance().getEndTime() - TimeRangeManager.getInstance().getStartTime())/1000000;

                    int exportLength = (int) mPlayerCallback.getMovie().getDuration() / 1000000;
                    mTitle.setText("");
                    mSaveButton.setText(R.string.preview);
                    try {
                        mPlayerCallback.changeToGifPreviewMode();
                    }catch (NullPointerException e){
                        e.printStackTrace();
                    }

                }else {
                    try{
                        handleExportMovie();
                    }catch (NullPointerException e){
                        e.printStackTrace();
                    }
                    if (mPlayerCallback.isGIFEditing()){
                        sendGifAnalytics();
                    }
                    CoachMarkManager.getInstance().dismissMark(Keys.fabIdentifier);

                    if(coachMarkSaveInterface!=null)
                        coachMarkSaveInterface.onSaveClick();

                }
                break;
            // The confirm button commits the panel choice. During onboarding it highlights the
            // floating menu and removes the overlay after 800 ms; the destroy listener is told at
            // 791 ms, just before that removal.
            case R.id.select_filter_theme_button:
                updateThemeFilterState();
                exitPoint = "Player";
                if(coachMarkOverlay !=null){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            coachMarkOverlay.setHighlightInsets(getActivity().findViewById(R.id.fab_menu_id),0,0,0,0);
                        }
                    },300);

                    coachMarkOverlay.show(500, getActivity().findViewById(R.id.fab_menu_id), true, getString(R.string.onboarding_edit_add_audio), CoachMarkOverlay.TextPosition.CENTER, CoachMarkOverlay.ArrowPosition.TOP_LEFT, 1.38f);
                    coachMarkOverlay.setPositionLocked(true);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mParentLayout.removeView(coachMarkOverlay);
                            coachMarkOverlay = null;
                            Log.e(TAG, "abcd: "+System.currentTimeMillis());
                        }
                    }, 800);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            coachMarkOverlayInterface.fragmentDestroyed("DZPlayerFragment");
                        }
                    }, 791);

                }
                break;
            // The theme button opens the panel and dismisses the onboarding FAB mark.
            case R.id.theme_button_layout:
                openThemeFilter();
                CoachMarkManager.getInstance().dismissMark(Keys.fabIdentifier);
                break;

            case R.id.theme_music_fab:
                toggleThemeVolumeController();
                break;
            default:
                break;
        }
    }

    /**
     * Exports only when MemoryMonitor reports enough space, and otherwise shows the disk-full
     * dialog. sendMessageAnalytics disables save until onResume.
     */
    private void handleExportMovie() {
        MemoryMonitor memoryMonitor = new MemoryMonitor();
        if (memoryMonitor.hasEnoughSpace() == false) {
            DiskFullDialogs.showDiskFullError(getActivity());
        } else {
            sendMessageAnalytics();
            mPlayerCallback.exportVideo();
        }
    }

    /**
     * Before Lollipop this only toggles visibility. From Lollipop on, a circular reveal centred on
     * the music button grows from 0 to the larger root dimension, or shrinks back to 0. For
     * example, a 1080 by 1920 root gives a radius of 1920.
     */
    @SuppressLint("NewApi")
    private void showVolumeController(final boolean show) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if(show)
                mVolumeControlLayout.setVisibility(View.VISIBLE);
            else
                mVolumeControlLayout.setVisibility(View.GONE);
            return;
        }

        int[] position = new int[2];
        mThemeMusicController.getLocationInWindow(position);
        float centerX = position[0] + mThemeMusicController.getWidth() / 2;
        float centerY = position[1] + mThemeMusicController.getHeight() / 2;

        float radius = Math.max(mRootLayout.getWidth(), mRootLayout.getHeight());
        if (show) {
            circularReveal = ViewAnimationUtils.createCircularReveal(mVolumeControlLayout, (int) centerX, (int) centerY, 0, radius);
        } else {
            circularReveal = ViewAnimationUtils.createCircularReveal(mVolumeControlLayout, (int) centerX, (int) centerY, radius, 0);
        }
        // The layout is made visible during the shrink as well, so the collapse can be seen. The
        // end listener sets it INVISIBLE after hiding.
        mVolumeControlLayout.setVisibility(View.VISIBLE);
        circularReveal.setDuration(200);
        circularReveal.setInterpolator(new AccelerateDecelerateInterpolator());
        circularReveal.start();
        circularReveal.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                if (circularReveal != null) {
                    circularReveal.removeAllListeners();
                    circularReveal = null;
                }

                if (!show) {
                    mVolumeControlLayout.setVisibility(View.INVISIBLE);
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

    private void sendMessageAnalytics() {
        // Save stays unclickable from here until onResume makes it clickable again.
        mSaveButton.setClickable(false);

        Timeline movie = AADazzleApplication.getMovie();

        Log.e(TAG, "music path " + AADazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_AUDIO_PATH"));
        if (((int)AADazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID")) == 400 || ((int)AADazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID")) == 0)
        {
        }
        if (!(AADazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_AUDIO_PATH") instanceof Integer) && !(AADazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_AUDIO_PATH").toString().contains(AssetExtractor.themesDir)))
        {
        }

        int movieDurationInSeconds = (int) (movie.getDuration()  / 1000000);

        if (GlitchStarUtils.getPreferences(getActivity()).getBoolean(Keys.coachMarkOverlayIdentifier,false) && !mPlayerCallback.isGIFEditing()){
            getActivity();
            movie.countFxEntries();
            movie.countOverlayEntries();
            movie.countTextEntries();
            ArrayList<String> tags = movie.tags;
        }
    }

    @Override
    public void onModeChanged(int mode) {
        mPlayerCallback.onModeChanged(mode);
    }

    @Override
    public void onOverlayRecyclerOverlay() {
        mPlayerCallback.onOverlayClicked();
    }

    /**
     * Applies the filter and starts playback if paused. It then re-checks the prompt with
     * mRecentIA set, so an unowned filter is what gets advertised.
     */
    @Override
    public void onSelectingFilter(HashMap<String,Object> filter) {
        mPlayerCallback.selectFilter(filter);
        applyAnalytics(filter);
        if (!mPlayerCallback.isPlaying()) {
            mPlayerCallback.playPlayer();
        }
        mRecentIA = true;
        updatePurchaseDialog(AADazzleApplication.getmActiveFlavourInfo(), filter);
    }

    private void applyAnalytics(HashMap<String, Object> filter) {

    }

    public void toggleMenuOpened(boolean menuOpen) {
        if (menuOpen) {
            getContext();
        }
    }

    /**
     * Makes save clickable again after an export. If a coach step was playing when the fragment
     * paused, playback resumes; then delayed coach steps are allowed to toggle playback again.
     */
    @Override
    public void onResume() {
        super.onResume();
        mSaveButton.setClickable(true);
        if(coachMarkOverlay !=null && !isCoachMarkPlayerToPlay && mCoachMarkPlayerPlaying)
            mPlayerCallback.togglePlayer();
        isCoachMarkPlayerToPlay = true;
    }

    /**
     * After removal, the prompt is recomputed for the flavour alone.
     */
    @Override
    public void onRemoveFilter(int type) {
        mPlayerCallback.removeFilter(type);
        mPlayerCallback.updateOverlay();
        mRecentIA = false;
        updatePurchaseDialog(AADazzleApplication.getmActiveFlavourInfo(), null);
    }

    @Override
    public void changeMode(int opt) {
        mSelectionView.selectMode(opt);
    }

    @Override
    public void onRemoveFlavour() {

    }

    /**
     * The flag is cleared after every call, so only the first notification after it was set sees
     * it true.
     */
    @Override
    public void updateOnModeChanged(int mode) {
        if (!mUpdateFilterViewAction) {
            switch (mode) {
                case 0:
                    getContext();
                    break;
                case 1:
                    getContext();
                    break;
            }
        }
        mUpdateFilterViewAction = false;
    }

    @Override
    public void onEosReached() {

    }

    @Override
    public void onEffectConflict() {

    }

    @Override
    public void onSizeUpdated(int width, int height) {

    }
    /**
     * getChildAt indexes the attached child views, so the position counts from the first laid-out
     * row, not from an adapter position.
     */
    public View getViewAtIndex(int position){
        Log.v(TAG,"Get View:"+mRecyclerView.getChildAt(position));
        return mRecyclerView.getChildAt(position);
    }

    private String exitPoint = "Player";
    /**
     * The scroll runs one second later, posted on the recycler view.
     */
    public void scrollRecyclerView(final int index) {
        Log.d(TAG, "scrollRecyclerView: "+index);
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.scrollToPosition(index);
            }
        },1000);
    }

    @Override
    public void onPermissionsGranted() {

    }

    @Override
    public void setPausing(boolean pausing) {


    }

    /**
     * Returns true for a single tap up, so GestureDetector.onTouchEvent reports true on the
     * lifting event of a tap, which onTouchPreview turns into a playback toggle.
     */
    private static class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    }
}
