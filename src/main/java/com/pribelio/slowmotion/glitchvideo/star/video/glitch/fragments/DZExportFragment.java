/*
 * Runs the export screen shown after editing. It slides a toolbar and a bottom share bar over the
 * player, keeps a seek bar and a watermark overlay in step with playback, and turns taps into
 * export, save or close requests. Player control goes through a DZPlayerCallback taken from the
 * host activity in onAttach. Output requests go to an IExportListener, which must be set through
 * setExportListener before any save or share tap. The host drives the fragment through the
 * DZExportModeHelper callbacks (size, seek, end-of-stream and pausing events). MediaSource records
 * whether a primary output or a secondary file (the code pairs the secondary file with the GIF
 * option) already exists, and that decides whether a tap closes, exports again or reports the item
 * as already saved.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.ShareAppAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkCloseListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkPreferences;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.Keys;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.customSeekBar.ShareSeekBar;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.AssetExtractor;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DialogUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.EffectCatalog;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.MediaSource;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.SaveToGallery;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.ShareAppComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DZExportFragment extends Fragment implements View.OnClickListener,
                                                          DZExportModeHelper, DialogUtils.PositiveClickListener {
    private static final String TAG = "DZExportFragment";
    private static final boolean VERBOSE = false;
    /**
     * Toolbar container that the start and end animators move vertically. It is cleared in
     * onDestroyView so the fragment stops holding the view.
     */
    private AppBarLayout mToolbar;
    private ImageView mWaterMarkImage;
    private ImageView mWaterMarkCloseImage;
    private DZPlayerCallback mPlayerCallback;
    /**
     * Animators built in setupToolbar and handed to the host through getStartAnimators and
     * getEndAnimators. setupToolbar only builds them and does not start them, so the host must run
     * them.
     */
    private ArrayList<Animator> mStartAnimators = new ArrayList<Animator>();
    private ArrayList<Animator> mEndAnimators = new ArrayList<Animator>();
    /**
     * Set by the host through setPausing. While it is true, play/pause taps and the pause before
     * watermark removal are skipped, so the player is not toggled during a pause transition.
     */
    private boolean mStatePausing = false;
    private IExportListener mExportListener;
    /**
     * Stays 0 until the bottom bar's first layout pass measures it. onSizeUpdated uses the nonzero
     * value as the sign that the watermark can be placed.
     */
    private int mBottomBarHeight = 0;
    private LinearLayout mBottomBar;
    private RecyclerView mShareRecyclerView;
    /**
     * Holds the share entry the user tapped during GIF editing, so the buttons in the save-options
     * popup can export it after the tap handler has returned.
     */
    ResolveInfo mSaveToGallery = null;
    private int mDisplayWidth;
    private int mDisplayHeight;
    private ShareSeekBar mPlayerSeekBar;
    /**
     * Movie duration divided by 1000, set in setupViews. It scales between seek-bar progress (0 to
     * 100) and player positions. A value of 0 makes the progress division throw, which onSeekVideo
     * catches.
     */
    private long movieLength;
    private int mPlayerWidth;
    private int mPlayerHeight;
    /**
     * Must be non-null, along with the close bitmap, before updateWaterMarkPosition does anything.
     * setWatermarkPosition schedules the load and placement only while this is null.
     */
    private Bitmap mWaterMarkBitmap;

    private CoachMarkCloseListener coachMarkClose;

    private Dialog mDialog;
    private Bitmap mWaterMarkCloseBitmap;

    /**
     * Receives the fragment's output requests. onClosePlayer is called when the requested output
     * already exists. onExport is called with a null ActivityInfo for the Done and popup paths and
     * with the chosen share target's ActivityInfo for share-bar taps. onRemoveWaterMark is called
     * from either watermark view.
     */
    public interface IExportListener {
        void onClosePlayer();

        void onExport(ActivityInfo info, boolean isShareAction, boolean gifOptions);

        void onRemoveWaterMark();
    }

    private String mThemeName;
    private String mMusicName;
    private TextView doneText;

    public void setExportListener(IExportListener listener) {
        mExportListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable
                                     ViewGroup container,
            @Nullable
                    Bundle savedInstanceState) {
        // The layout is inflated without attaching to the container, because the fragment manager
        // adds the returned view itself.
        View rootview = inflater.inflate(R.layout.fragment_export, container, false);

        // Full screen is switched on before any views are measured, so the display metrics and the
        // bottom-bar layout are taken with the window already full screen.
        fullScreenMode(true);

        Activity activity = getActivity();

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        // Full display size in pixels. The watermark and bottom-bar positions are computed from it
        // rather than from the root view's size.
        mDisplayWidth = metrics.widthPixels;
        mDisplayHeight = metrics.heightPixels;

        // An IndexOutOfBoundsException inside setupViews stops the rest of that method but is only
        // printed. setupToolbar and the callback notification still run, so views bound later in
        // setupViews can then be left unset.
        try {
            setupViews(rootview);
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
        setupToolbar(rootview);

        // The host is told the fragment exists, and playback is rewound to the start so the export
        // preview begins at position 0.
        if (mPlayerCallback != null) {
            mPlayerCallback.onFragmentCreated();
            mPlayerCallback.seekTo(0);
        }
        return rootview;
    }

    @Override
    public void onDestroyView() {
        if (mToolbar != null) {
            //noinspection UnusedAssignment
            mToolbar = null;
        }
        super.onDestroyView();
    }

    @Override
    public boolean onTouchPreview(MotionEvent event) {
        // Any touch on the preview toggles play/pause. Returning false leaves the event unconsumed
        // for the caller.
        mPlayerCallback.togglePlayer();
        return false;
    }

    @Override
    public ArrayList<Animator> getStartAnimators() {
        return mStartAnimators;
    }

    @Override
    public ArrayList<Animator> getEndAnimators() {
        return mEndAnimators;
    }

    @Override
    public void release() {
        // Removal goes through a plain commit. When the fragment is no longer attached (no
        // activity), nothing is removed.
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @Override
    public void showCloseDialog() {
        // The dialog calls back onPositiveClicked on this fragment, and that path closes the
        // screen without pausing the player first.
        DialogUtils.showDiscardChangesDialog(getActivity(), R.string.discard_changes_text, this);
    }

    @Override
    public void onPositiveClicked() {
        closeFragment();
    }

    @Override
    public void onClick(View view) {
        // Both watermark views share one case, so tapping either the watermark or its close icon
        // triggers the same removal request.
        switch (view.getId()) {
            case R.id.remove_watermark_image_view:
            case R.id.watermark_close_image_view:
                if (mExportListener != null) {
                    // Playback is paused before the removal request, unless a pause transition is
                    // already running. That way the player does not keep running behind whatever
                    // onRemoveWaterMark opens.
                    if (!mStatePausing && mPlayerCallback.isPlaying()) {
                        mPlayerCallback.togglePlayer();
                    }
                    mExportListener.onRemoveWaterMark();
                }
                break;
            case R.id.play_pause_text:
                if (!mStatePausing) {
                    mPlayerCallback.togglePlayer();
                }
                break;
            case R.id.back_button_text:

                // MediaSource is cleared before leaving, so a later return to this screen does not
                // treat an earlier output as already saved.
                MediaSource.getInstance().clear();

                onBackPressed();
                break;
            case R.id.done_button_text:
                // In normal editing, Done always goes through saveAsVideo(false). In GIF editing
                // it depends on the current output. If either output already exists, export is
                // requested straight away with the GIF flag set to whether the secondary file
                // exists. Otherwise a popup asks for video or GIF.
                if (!mPlayerCallback.isGIFEditing()) {
                    saveAsVideo(false);
                } else {
                    if (MediaSource.getInstance().isValid() || MediaSource.getInstance().hasSecondaryFile()) {
                        mExportListener.onExport(null, false, (MediaSource.getInstance().hasSecondaryFile()));
                        if (coachMarkClose != null)
                            coachMarkClose.closeMark();
                        // The same coach-mark flag is written here and in saveAsVideo, so
                        // finishing through either path marks the overlay as shown.
                        final SharedPreferences preferences = GlitchStarUtils.getPreferences(getActivity().getApplicationContext());
                        preferences.edit().putBoolean(Keys.coachMarkOverlayIdentifier, true).apply();
                    } else {
                        showGifSavePopupWindow();
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Closes the player when the requested output already exists, and asks for an export
     * otherwise. Example: a valid primary output with isSavingAsGif false leads to onClosePlayer.
     * A valid primary output with isSavingAsGif true but no secondary file leads to onExport(null,
     * false, true). mExportListener and an attached activity are both required here.
     */
    private void saveAsVideo(boolean isSavingAsGif) {
        // Analytics details are gathered only outside GIF editing. GIF saves skip getEffectDetails
        // entirely.
        if (!mPlayerCallback.isGIFEditing())
            sendMessageAnalytics();

        if (MediaSource.getInstance().isValid() && (!isSavingAsGif || MediaSource.getInstance().hasSecondaryFile())) {
            mExportListener.onClosePlayer();
        } else {
            mExportListener.onExport(null, false, isSavingAsGif);
        }
        if (coachMarkClose != null)
            coachMarkClose.closeMark();
        final SharedPreferences preferences = GlitchStarUtils.getPreferences((getActivity().getApplicationContext()));
        preferences.edit().putBoolean(Keys.coachMarkOverlayIdentifier, true).apply();
    }

    private void sendMessageAnalytics() {
        Timeline movie = AADazzleApplication.getMovie();
        if (((int) AADazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID") == 400) || ((int) AADazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID") == 0)) {
        }
        if ((!(AADazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_AUDIO_PATH") instanceof Integer))) {
            if (!AADazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_AUDIO_PATH").toString().contains(AssetExtractor.themesDir)) {
            }
        }

        // Fills the effect-name lists and the theme and music names from the current movie before
        // they are read below.
        getEffectDetails();
        int duration = (int) (movie.getDuration() / 1000000);
        getActivity();

        movie.countFxEntries();
        movie.countOverlayEntries();
        movie.countTextEntries();

        ArrayList<String> selectedTags = movie.tags;
        ArrayList<String> vfxnames = mVfxName;
        ArrayList<String> sfxnames = mSfxName;

        String DefaultThemeName = mThemeName;
        String DefaultMusicName = mMusicName;
    }

    /**
     * Appends one display name per overlay id and one name per effect id, then looks up the theme
     * from the active flavour's FILTER_VIDEO_EFFECT value and the music title from the movie. Any
     * exception is swallowed, so names added before the failure stay and the theme and music
     * fields keep their previous values.
     */
    private void getEffectDetails() {
        try {
            for (Integer filterId : mPlayerCallback.getMovie().collectOverlayIds()) {
                mSfxName.add(EffectCatalog.getFilterDisplayName(filterId));
            }
            for (Integer vfxid : mPlayerCallback.getMovie().collectFxIds()) {
                mVfxName.add(EffectCatalog.getFilterNameById(vfxid));
            }
            mThemeName = EffectCatalog.getThemeNameByEffect((int) AADazzleApplication.getmActiveFlavourInfo().get("FILTER_VIDEO_EFFECT"));
            mMusicName = mPlayerCallback.getMovie().getTitle();
        } catch (Exception e) {

        }
    }

    /**
     * Captured at the end of setupViews from the application and the movie, and read later when a
     * share target is chosen during GIF editing.
     */
    private String editSource = null;
    private String videoSource = null;
    /**
     * These lists live for the fragment's lifetime. getEffectDetails appends to them and does not
     * clear them.
     */
    private ArrayList<String> mVfxName = new ArrayList<>();
    private ArrayList<String> mSfxName = new ArrayList<>();

    public void setCoachMarkClose(CoachMarkCloseListener listener) {
        coachMarkClose = listener;
    }

    @Override
    public void onBackPressed() {
        // The player is paused before closing, unlike the discard-dialog path, so playback does
        // not continue under the exit animation.
        mPlayerCallback.pausePlayer();
        closeFragment();
    }

    @Override
    public void setPlaying(boolean playing) {
        // The clip play/pause button is shown only while the player is not playing.
        mPlayerCallback.showClipPPButton(!playing);
    }

    /**
     * Stores the rendered player size, which updateWaterMarkPosition uses to find the player's
     * right and bottom edges. Example: 1280 by 720 makes the video landscape, and 720 by 720
     * counts as not landscape because the test is strictly greater.
     */
    @Override
    public void onSizeUpdated(int width, int height) {
        mPlayerWidth = width;
        mPlayerHeight = height;
        if (mPlayerWidth > mPlayerHeight)
            isLandscapeVideo = true;
        else isLandscapeVideo = false;
        // Until the bottom bar has been measured, the watermark cannot be placed. In that case the
        // bar's first layout pass calls setWatermarkPosition instead.
        if (mBottomBarHeight != 0) {
            setWatermarkPosition();
        }
    }

    @Override
    public void setPlayerCallback(DZPlayerCallback playerCallback) {
        mPlayerCallback = playerCallback;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement DZPlayerCallback, otherwise this cast throws
        // ClassCastException. setPlayerCallback can replace the value afterwards.
        mPlayerCallback = (DZPlayerCallback) getActivity();
    }

    @Override
    public void onEffectConflict() {
        updateTextSelected(false);
    }

    @Override
    public void onEosReached() {
        // At the end of playback the player is rewound to 0. In GIF editing playback restarts
        // right away, so the preview loops. Otherwise it stays stopped at the start.
        mPlayerCallback.seekTo(0);
        updateTextSelected(false);
        if (mPlayerCallback.isGIFEditing())
            mPlayerCallback.playPlayer();
    }

    @Override
    public void onMediaSeek() {
        // Do nothing
    }

    @Override
    public void setPausing(boolean isPausing) {
        mStatePausing = isPausing;
    }

    @Override
    public void onPermissionsGranted() {
        // Do nothing
    }

    @Override
    public void onSeekVideo(long currentPosition) {
        // Converts a player position into percent progress: progress = position × 100 /
        // movieLength. Example: movieLength 10000 and position 5000 give 500000 / 10000 = 50.
        // Nothing happens before the seek bar has been bound in setupViews.
        if (mPlayerSeekBar != null) {
            currentPosition = currentPosition * 100;
            try {
                int progress = (int) (currentPosition / movieLength);
                mPlayerSeekBar.setProgress(progress);
            } catch (ArithmeticException e) {
                mPlayerSeekBar.setProgress(0);
            }
        }
    }

    @Override
    public void onRefreshStoreItems() {
        // When the watermark is paid for, either as a removal or as a one-time purchase, both
        // watermark views are hidden and the MediaSource state is cleared.
        if (GateKeepClass.getInstance(getActivity()).shouldRemoveWaterMark() || GateKeepClass.getInstance(getContext()).isOneTimeWaterMarkPurchased()) {
            mWaterMarkImage.setVisibility(View.GONE);
            mWaterMarkCloseImage.setVisibility(View.GONE);
            MediaSource.getInstance().clear();
        }
    }

    private void updateTextSelected(boolean isSelected) {
        mPlayerCallback.updateTextSelected(isSelected);
    }

    /**
     * Places the watermark just inside the bottom-right corner of the centred player, clamped so
     * it stays above the bottom bar. It then puts the close icon right-aligned with the watermark
     * and above it. Example: display width 1080 and player width 720 give pivotX = 1080 − 180 =
     * 900, so the watermark's left edge is 900 − bitmap width − 16dp.
     */
    private void updateWaterMarkPosition() {
        if (mWaterMarkImage == null || mWaterMarkCloseImage == null || mWaterMarkBitmap == null)
            return;
        float pivotX = mDisplayWidth - ((float) mDisplayWidth - mPlayerWidth) / 2;
        mWaterMarkImage.setX(pivotX - mWaterMarkBitmap.getWidth() - GlitchStarUtils.dpToPixels(16));
        // Starts from the player's bottom edge (display height minus half the vertical margin) and
        // lifts the watermark by its own height and a further 32 pixels. It then corrects for how
        // far the bottom bar, less half the seek bar, extends past the
        // player_total_bottom_bar_height dimension.
        float pivotY = mDisplayHeight - ((float) mDisplayHeight - mPlayerHeight) / 2 - mWaterMarkBitmap.getHeight() - 32 - (mBottomBarHeight - mPlayerSeekBar.getHeight() / 2 - getResources().getDimension(R.dimen.player_total_bottom_bar_height));
        // Clamps pivotY to at most displayHeight − bottomBarHeight − bitmap height, so the
        // watermark never overlaps the share bar. Example: display 1920, bar 400 and bitmap 100
        // cap pivotY at 1420.
        pivotY = (pivotY < mDisplayHeight - mBottomBarHeight - mWaterMarkBitmap.getHeight()) ? pivotY : mDisplayHeight - mBottomBarHeight - mWaterMarkBitmap.getHeight();
        float yOffset = GlitchStarUtils.getDimension(getContext(), R.dimen.watermark_y_offset);
        mWaterMarkImage.setY(pivotY + yOffset);
        // The close icon's right edge lines up with the watermark's right edge. It sits above the
        // watermark by its own height plus the close-button offset dimension.
        mWaterMarkCloseImage.setX(mWaterMarkImage.getX() + mWaterMarkBitmap.getWidth() - mWaterMarkCloseBitmap.getWidth());
        mWaterMarkCloseImage.setY((mWaterMarkImage.getY() - mWaterMarkCloseBitmap.getHeight() - (int) getResources().getDimension(R.dimen.watermark_close_button_offset)));
        // When GlitchStarUtils.isLanguageFirst() is true, the watermark is moved to near the left
        // edge and partly off screen. It is shifted right by three 16dp steps, or four for
        // landscape video. The close icon then takes the watermark's left x.
        if (GlitchStarUtils.isLanguageFirst()) {
            mWaterMarkImage.setX(0 - (float) mWaterMarkBitmap.getWidth() + GlitchStarUtils.dpToPixels(16) * 3);
            if (isLandscapeVideo) {
                mWaterMarkImage.setX(0 - (float) mWaterMarkBitmap.getWidth() + GlitchStarUtils.dpToPixels(16) * 4);
            }
            mWaterMarkCloseImage.setX((mWaterMarkImage.getX()));
        }
        mWaterMarkImage.setImageBitmap(mWaterMarkBitmap);
        mWaterMarkImage.setVisibility(View.VISIBLE);
        mWaterMarkCloseImage.setImageBitmap(mWaterMarkCloseBitmap);
        mWaterMarkCloseImage.setVisibility(View.VISIBLE);
    }

    private boolean isLandscapeVideo = false;

    /**
     * Hides both watermark views when removal is owned. Otherwise, and only while no bitmap is
     * loaded, it schedules a load and placement 100 ms later on the calling thread's Handler. Once
     * a bitmap is set, further calls do nothing.
     */
    private void setWatermarkPosition() {
        if (GateKeepClass.getInstance(getActivity()).shouldRemoveWaterMark() || GateKeepClass.getInstance(getContext()).isOneTimeWaterMarkPurchased()) {
            mWaterMarkImage.setVisibility(View.INVISIBLE);
            mWaterMarkCloseImage.setVisibility(View.INVISIBLE);
            return;
        }
        if (mWaterMarkBitmap == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadWaterMark();
                    updateWaterMarkPosition();
                }
            }, 100);
        }
    }

    /**
     * The watermark views are hidden before the share panel slides out, so they do not stay over
     * the player while the host finishes the mode.
     */
    private void closeFragment() {
        mWaterMarkImage.setVisibility(View.GONE);
        mWaterMarkCloseImage.setVisibility(View.GONE);
        animateSharePanel(false);
        mPlayerCallback.finishCurrentMode();
    }

    /**
     * FLAG_FULLSCREEN and FLAG_FORCE_NOT_FULLSCREEN are always set in opposite ways, so the flag
     * for the other state never stays on. Nothing happens before the fragment is attached.
     */
    private void fullScreenMode(boolean enable) {
        if (getActivity() == null) {
            return;
        }
        if (enable) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void setupToolbar(View rootView) {
        mToolbar = (AppBarLayout) rootView.findViewById(R.id.appbar_layout);
        ImageButton backButton = (ImageButton) rootView.findViewById(R.id.back_button_text);
        // Auto-mirroring makes the back arrow flip with layout direction.
        backButton.getDrawable().setAutoMirrored(true);
        backButton.setOnClickListener(this);
        // The toolbar starts hidden above the screen, exactly one toolbar height up, so the start
        // animator can slide it down to y = 0.
        mToolbar.setY(-getResources().getDimension(R.dimen.toolbar_height));
        final ObjectAnimator toolbarTop = ObjectAnimator.ofFloat(mToolbar, "y", 0);
        toolbarTop.setDuration(200);
        toolbarTop.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The host learns the entry animation has finished only through this listener. If
                // the start animator is never run or is cancelled, onAnimationFinished is not
                // called.
                mPlayerCallback.onAnimationFinished();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        mStartAnimators.add(toolbarTop);

        // The reverse of the start animation: it slides the toolbar back up by its height, with no
        // completion callback.
        final ObjectAnimator toolbarBottom = ObjectAnimator.ofFloat(mToolbar, "y", -getResources().getDimension(R.dimen.toolbar_height));
        toolbarBottom.setDuration(200);
        toolbarBottom.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        mEndAnimators.add(toolbarBottom);
    }

    private void setupViews(View rootView) {

        mBottomBar = (LinearLayout) rootView.findViewById(R.id.export_bottom_bar);
        // Waits for the first layout, because the bar's measured height is 0 before then. The
        // listener removes itself first, so the enter animation and watermark placement happen
        // once and not on every later layout.
        mBottomBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mBottomBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mBottomBarHeight = mBottomBar.getMeasuredHeight();
                animateSharePanel(true);
                setWatermarkPosition();
            }
        });
        mWaterMarkImage = (ImageView) rootView.findViewById(R.id.remove_watermark_image_view);
        mWaterMarkImage.setOnClickListener(this);
        mWaterMarkCloseImage = (ImageView) rootView.findViewById(R.id.watermark_close_image_view);
        mWaterMarkCloseImage.setOnClickListener(this);
        mPlayerSeekBar = (ShareSeekBar) rootView.findViewById(R.id.export_fragment_seekBar);
        // Duration divided by 1000 fixes the scale used by the seek conversions below. The value
        // is read once, so later changes to the movie's length are not reflected.
        movieLength = (AADazzleApplication.getMovie().getDuration() / 1000);
        // GIF editing hides the seek bar. Its layout height still feeds the half-height offsets in
        // animateSharePanel and updateWaterMarkPosition.
        if (mPlayerCallback.isGIFEditing()) {
            mPlayerSeekBar.setVisibility(View.GONE);
        }
        mPlayerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags (fromUser is true) seek. Programmatic setProgress calls from
                // onSeekVideo therefore never feed back into seekTo.
                if ((mPlayerCallback.isPaused()) && (fromUser)) {
                    // Progress maps back to p × movieLength × 10, which is p percent of
                    // movieLength × 1000. Example: progress 50 with movieLength 10000 seeks to
                    // 5,000,000. Seeking only happens while the player is paused.
                    mPlayerCallback.seekTo(((mPlayerSeekBar.getProgress()) * (movieLength) * 10));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touching the seek bar pauses playback. Both seek paths require isPaused(), so
                // dragging moves the player only after this pause has taken effect.
                mPlayerCallback.pausePlayer();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A final seek on release covers the case where the last drag step happened before
                // the player reported itself paused.
                if (mPlayerCallback.isPaused()) {
                    mPlayerCallback.seekTo(((mPlayerSeekBar.getProgress()) * (movieLength) * 10));
                }
            }
        });
        mShareRecyclerView = (RecyclerView) rootView.findViewById(R.id.share_recycler_view);
        TextView toolbarTitle = (TextView) rootView.findViewById(R.id.toolbar_text_textview);
        toolbarTitle.setTypeface(AADazzleApplication.getAppTypeface());

        doneText = (TextView) rootView.findViewById(R.id.done_button_text);
        doneText.setTypeface(AADazzleApplication.getLibraryTypeface());
        doneText.setOnClickListener(this);
        setupShareView();
        final SharedPreferences preferences = GlitchStarUtils.getPreferences((getActivity().getApplicationContext()));

        // Shows the onboarding dialog 500 ms later, once per fragment because of the mDialog null
        // check. The coach-mark flag is written right away, before the delayed dialog appears.
        if (CoachMarkPreferences.shouldShowForLaunch(preferences)) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed Runnable calls getActivity(), which needs the fragment to be
                    // still attached when it runs 500 ms later.
                    if (mDialog == null) {
                        mDialog = new Dialog(getActivity());
                        // custom dialog
                        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        WindowManager.LayoutParams wmlp = mDialog.getWindow().getAttributes();
                        wmlp.gravity = Gravity.CENTER;
                        mDialog.getWindow().setAttributes(wmlp);
                        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        mDialog.setCanceledOnTouchOutside(false);
                        mDialog.setContentView(R.layout.onboarding_export_finish_popup_window);
                        TextView toolbartextPopup = (TextView) mDialog.findViewById(R.id.topbar_text);
                        toolbartextPopup.setTypeface(AADazzleApplication.getAppTypeface());
                        TextView ratingText = (TextView) mDialog.findViewById(R.id.ratingtext);
                        ratingText.setTypeface(AADazzleApplication.getAppTypeface());
                        mDialog.setCancelable(true);

                        final View button_ok = mDialog.findViewById(R.id.got_it);
                        button_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                mDialog.dismiss();
                            }
                        });
                        mDialog.show();
                    }
                    getContext();
                }
            }, 500);
            preferences.edit().putBoolean(Keys.coachMarkOverlayIdentifier, true).apply();
        }
        // Saved here so that share taps during GIF editing read the sources as they were when the
        // screen opened.
        editSource = AADazzleApplication.getmEditSource();
        videoSource = AADazzleApplication.getMovie().categoryOf("StarGlitch");
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the primary or secondary output already exists on returning to the screen, the Done
        // label becomes "finish".
        if (MediaSource.getInstance().hasSecondaryFile() || MediaSource.getInstance().isValid()) {
            doneText.setText(R.string.finish);
        }
    }

    /**
     * Plays the host's player animator together with the bottom-bar slide, so both finish in step
     * after 200 ms. The host animator's offset is the bar height minus half the seek bar height.
     * Entering slides the bar from displayHeight up to displayHeight − barHeight (for example 1920
     * to 1620 for a 300-pixel bar). Exiting does the reverse. mBottomBarHeight should already be
     * measured, or the slide covers no distance.
     */
    private void animateSharePanel(final boolean isEnter) {
        AnimatorSet right = new AnimatorSet();
        Animator closeAnim;
        if (isEnter) {
            closeAnim = mPlayerCallback.getObjectAnimatorForRecyclerView(mBottomBarHeight - mPlayerSeekBar.getHeight() / 2);
        } else {
            closeAnim = mPlayerCallback.getExportCloseAnimator(mBottomBarHeight - mPlayerSeekBar.getHeight() / 2);
        }
        closeAnim.setDuration(200);
        ArrayList<Animator> animList = new ArrayList<>();
        if (isEnter) {
            // On enter the bar is hidden until its slide starts, and it becomes visible only in
            // onAnimationStart. That avoids a frame at its laid-out position before it jumps off
            // screen.
            mBottomBar.setVisibility(View.GONE);
        }
        ObjectAnimator slide = null;
        if (isEnter) {
            slide = ObjectAnimator.ofFloat(mBottomBar, "y", mDisplayHeight, mDisplayHeight - mBottomBarHeight);
        } else {
            slide = ObjectAnimator.ofFloat(mBottomBar, "y", mDisplayHeight - mBottomBarHeight, mDisplayHeight);
        }

        slide.setDuration(200);
        slide.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (isEnter) {
                    mBottomBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // On exit the bar is set to GONE only after the slide ends, so it stays visible
                // while moving off screen.
                if (!isEnter) {
                    mBottomBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animList.add(closeAnim);
        animList.add(slide);
        right.playTogether(animList);
        right.start();
    }

    private void setupShareView() {

        final PackageManager pm = getActivity().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Made with GlitchStar");
        intent.putExtra(Intent.EXTRA_TITLE, "share");
        intent.putExtra(Intent.EXTRA_TEXT, "Made with GlitchStar");

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        // Lists every activity that accepts an ACTION_SEND of video, sorted by ShareAppComparator.
        // The gallery entry is inserted at index 0 after sorting, so it always stays first
        // whatever the comparator's order.
        final List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);
        Collections.sort(resolveInfoList, new ShareAppComparator(pm));
        Drawable icon = getResources().getDrawable(R.drawable.icon_saveto);
        resolveInfoList.add(0, new SaveToGallery(icon));
        ShareAppAdapter shareAdapter = new ShareAppAdapter(pm, resolveInfoList, "new video",
                new ShareAppAdapter.OnAppSelectedListener() {
                    @Override
                    public void onSelectingApp(ResolveInfo info, String appLabel) {
                        // Only the first entry (the gallery item) opens the video-or-GIF popup,
                        // and only in GIF editing. Any other entry, or any entry outside GIF
                        // editing, exports as video straight away. indexOf relies on ResolveInfo
                        // equality to find the tapped item.
                        if (mPlayerCallback.isGIFEditing() && resolveInfoList.indexOf(info) == 0) {
                            mSaveToGallery = info;
                            showSaveToGalleryOptionsPopupWindow();
                        } else {
                            handleOnClickShareInfo(info, false);
                        }
                    }
                });
        mShareRecyclerView.setAdapter(shareAdapter);
        mShareRecyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        mShareRecyclerView.setLayoutManager(llm);
        mShareRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mShareRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
    }

    private void showSaveToGalleryOptionsPopupWindow() {
        Activity activity = getActivity();
        Point pt = new Point();
        pt.x = (int) GlitchStarUtils.getDimension(getContext(), R.dimen.share_popup_left_offset);
        int width = (int) GlitchStarUtils.getDimension(getContext(), R.dimen.share_popup_width);
        int height = (int) GlitchStarUtils.getDimension(getContext(), R.dimen.share_popup_height);
        int y = (int) GlitchStarUtils.getDimension(getContext(), R.dimen.share_popup_bottom_offset);
        // Puts the popup's bottom edge share_popup_bottom_offset above the top of the bottom bar.
        // Example: bar y 1620, height 300 and offset 20 give y = 1300.
        pt.y = (int) (mBottomBar.getY() - height - y);
        LinearLayout viewGroup = (LinearLayout) activity.findViewById(R.id.popup);
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = layoutInflater.inflate(R.layout.gif_saving_options_popup, viewGroup);
        final PopupWindow popup = new PopupWindow(activity);
        popup.setContentView(view);
        popup.setWidth(width);
        popup.setHeight(height);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        // When isLanguageFirst() is true, the popup's right edge lines up with the first share
        // item's right edge, pulled in by the left offset: x = itemLeft + itemWidth − width −
        // offset. The background image is mirrored to match. Without a recycler view the offset is
        // measured from the right edge of the display.
        if (GlitchStarUtils.isLanguageFirst()) {
            int[] startLocation = new int[2];
            if (mShareRecyclerView != null) {
                // getChildAt(0) must return a laid-out item. The gallery entry is always first in
                // the list, so while the bar is visible that child exists.
                View v = mShareRecyclerView.getChildAt(0);
                v.getLocationOnScreen(startLocation);
                pt.x = startLocation[0] - width + v.getWidth() - pt.x;
            } else {
                DisplayMetrics displayMetrics = GlitchStarUtils.getDisplayMetrics(getContext());
                pt.x = displayMetrics.widthPixels - pt.x;
            }
            ImageView background = (ImageView) view.findViewById(R.id.background_image);
            background.setScaleX(-1);
        }
        popup.showAtLocation(view, Gravity.NO_GRAVITY, pt.x, pt.y);
        Button saveButton = (Button) view.findViewById(R.id.save_as_gif);
        saveButton.setTypeface(AADazzleApplication.getLibraryTypeface());
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Both popup buttons reuse the stored gallery entry and differ only in the GIF
                // flag passed on.
                handleOnClickShareInfo(mSaveToGallery, true);
                popup.dismiss();
            }
        });

        Button saveAsVideo = (Button) view.findViewById(R.id.save_as_video);
        saveAsVideo.setTypeface(AADazzleApplication.getLibraryTypeface());
        saveAsVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                handleOnClickShareInfo(mSaveToGallery, false);
                popup.dismiss();
            }
        });
    }

    /**
     * Anchors a video-or-GIF choice just below the Done button. Normally the popup's right edge
     * lines up with Done's right edge: x = left + doneWidth − width. When isLanguageFirst() is
     * true it starts at 15 percent of Done's width from its left. Example: Done at x 40 and 200
     * wide gives x = 40 + 200 − 170 = 70.
     */
    private void showGifSavePopupWindow() {
        int width = (int) GlitchStarUtils.getDimension(getContext(), R.dimen.share_popup_width);
        int height = (int) GlitchStarUtils.getDimension(getContext(), R.dimen.share_popup_height);
        LinearLayout viewGroup = (LinearLayout) getActivity().findViewById(R.id.popup);
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = layoutInflater.inflate(R.layout.gif_saving_popup_options, viewGroup);
        Button saveAsgif = (Button) view.findViewById(R.id.save_as_gif);
        saveAsgif.setTypeface(AADazzleApplication.getLibraryTypeface());
        Button saveAsVideo = (Button) view.findViewById(R.id.save_as_video);
        saveAsVideo.setTypeface(AADazzleApplication.getLibraryTypeface());

        ImageView background = (ImageView) view.findViewById(R.id.background_image);

        if (GlitchStarUtils.isLanguageFirst()) {
            background.setScaleX(-1);
        }
        final PopupWindow popupWindow = new PopupWindow(getContext());
        popupWindow.setContentView(view);
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        doneText.getLocationOnScreen(location);
        if (GlitchStarUtils.isLanguageFirst()) {
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, (int) (location[0] + doneText.getWidth() - doneText.getWidth() * 0.85), location[1] + doneText.getHeight());
        } else {
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + doneText.getWidth() - width, location[1] + doneText.getHeight());
        }

        // Both buttons go through saveAsVideo. The flag decides whether the GIF output is what is
        // checked and requested.
        saveAsVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                saveAsVideo(false);
                popupWindow.dismiss();
            }
        });

        saveAsgif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                saveAsVideo(true);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Shows "already saved" only when the requested format already exists and the entry has no
     * ActivityInfo. A share target with an ActivityInfo is always exported again, even when output
     * already exists.
     */
    private void handleOnClickShareInfo(ResolveInfo info, boolean saveAsGif) {
        if (((saveAsGif == false && MediaSource.getInstance().isValid()) || (saveAsGif == true && MediaSource.getInstance().hasSecondaryFile()))
                && info.activityInfo == null) {
            Toast.makeText(getActivity(), R.string.already_saved, Toast.LENGTH_SHORT).show();
        } else {
            try {
                // Export is requested before the component name and app label are read. If
                // activityInfo is null here, the request has already gone out when reading
                // applicationInfo throws, and the outer catch only logs it.
                mExportListener.onExport(info.activityInfo, true, saveAsGif);
                ActivityInfo activity = info.activityInfo;
                ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                PackageManager packageManager = getActivity().getPackageManager();
                ApplicationInfo applicationInfo = null;
                try {
                    applicationInfo = packageManager.
                            getApplicationInfo(name.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException ignored) {
                }

                int duration = (int) (AADazzleApplication.getMovie().getDuration() / 1000000);
                // Falls back to "(unknown)" when the package lookup failed and applicationInfo
                // stayed null.
                String appName = (applicationInfo != null) ?
                        (String) packageManager.getApplicationLabel(applicationInfo) :
                        "(unknown)";
                if (mPlayerCallback.isGIFEditing()) {
                    getContext();
                    String gifEditSource = this.editSource;
                    int gifDuration = (int) mPlayerCallback.getMovie().getDuration() / 1000000;
                    String gifEditSourceCopy = this.editSource;
                    String gifVideoSource = this.videoSource;
                }

            } catch (Exception exp) {
                Log.d(TAG, "onSelectingApp: ");
            }
        }
    }

    public void actionAds() {
        Activity activity = getActivity();
    }

    private void loadWaterMark() {
    }
}
