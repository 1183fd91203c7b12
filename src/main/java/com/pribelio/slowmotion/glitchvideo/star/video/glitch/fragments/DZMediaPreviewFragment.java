/*
 * Previews one slideshow component at a time and lets the user edit the intro title and the outro
 * text and logo. updateUI picks the mode. Intro, outro and image media show a still bitmap in the
 * focus image view. Video media get a new movie player whose fragment is placed in the video
 * preview container and sized against the output aspect ratio. Trim calls from the host move the
 * start and end times, and the player listeners pause and rewind when playback passes the end.
 * Intro and outro edits are written to shared preferences with an "is_edited" flag, and outro
 * changes are reported to the host through ILogoSelectionCallback.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnevex.cinema.mediaDescriptor.VZMediaDescription;
import com.obnevex.cinema.mediaDescriptor.VZThumbnailCreator;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.SlideshowProActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.CustomFocusImageView;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.CustomOverlay;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.EffectsPlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DisplayUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.StateDrawables;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.ErrorCode;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.exceptions.AssetException;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.capture.PlaybackFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.MediaFactory;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.MoviePlayer;

/**
 * The host activity must be a SlideshowProActivity before the view is created, because setupViews
 * casts getActivity() to it for the focus interface.
 */
public class DZMediaPreviewFragment extends Fragment implements View.OnClickListener {
    /**
     * Preference key that updateIntro sets to true each time it saves the intro title.
     */
    public static String KEY_INTRO_ADDED = "intro_added";
    /**
     * Passed as both size arguments to VZThumbnailCreator.loadBitmap for every outro logo
     * thumbnail.
     */
    private static final int OUTRO_IMAGE_SIZE = 200;
    private static final String TAG = DZMediaPreviewFragment.class.getSimpleName();
    private static final boolean VERBOSE = false;
    /**
     * Main preview screen
     */
    private FrameLayout mBorder;
    private CustomOverlay mBorderOverlay;
    /**
     * Told to release its media player at the start of each updateUI, before the preview switches
     * to another component.
     */
    private IMediaPlayerStateCallback mCallback;
    private CustomFocusImageView mFocusImageView;
    /**
     * Set to true when a player reports it is ready to play; isValid requires it before play() may
     * start playback.
     */
    private boolean isInitialised = false;
    private View mOverlay;
    private RelativeLayout mVideoPreviewLayout;

    /**
     * Intro text
     */
    private EditText mIntroText;
    /**
     * Set only when the host is a SlideshowProActivity, so every use checks it for null first.
     */
    private ILogoSelectionCallback mLogoSelectionCallback;

    /**
     * Outro Layout
     */
    private ConstraintLayout mOutroLayout;
    private EditText mOutroText;
    private ImageView mOutro;
    /**
     * The remove and undo buttons are shown one at a time: remove while an outro logo is present,
     * undo while the add-logo placeholder is shown.
     */
    private ImageButton outroUndo, outroRemove;
    /**
     * True while loadOutroIfAvailable sets the stored outro text, so the watcher does not save it.
     */
    private boolean mLoadingOutro = false;
    /**
     * SurfaceView
     */
    private MoviePlayer mMoviePlayer;
    private SurfaceView mDummyView;
    private FrameLayout mTouchOverlay;
    private ImageView mPlayImage;
    /**
     * Trim start, used by setPosition when the player becomes ready, when a trim changes, and as
     * the rewind target after the end.
     */
    private long mVideoStartTime;
    private long mVideoEndTime;
    /**
     * Position to return to when the player reports a pause; -1 means a user pause that leaves the
     * position where it is.
     */
    private long mSeekTo;
    /**
     * End time divided by 1000, compared with the value the player's time listener passes in.
     */
    private long mVideoEndTimeMs;

    /**
     * Intent Data
     */
    private String mIntro;
    /**
     * "kOutput3x4" selects the 3by4 player dimensions; any other non-null value uses the 4by3
     * ones.
     */
    private String mOutputAspectRatio;


    private SharedPreferences mSharedPreference;
    /**
     * Set by a touch on the overlay and cleared by updateUI; togglePlayerUi starts playback only
     * while it is true.
     */
    private boolean startPlaying = false;

    public void setCallback(IMediaPlayerStateCallback callback) {
        mCallback = callback;
    }

    public void setVideoStartTime(long videoStartTime) {
        mVideoStartTime = videoStartTime;
    }

    public void setVideoEndTime(long videoEndTime) {
        mVideoEndTime = videoEndTime;
        // Example: an end time of 5,000,000 gives 5,000 here, and playback pauses once the time
        // listener reports 5,000 or more.
        mVideoEndTimeMs = videoEndTime/1000;
    }

    @Override
    public void onAttach(Context context) {
        // Other hosts leave the logo callback null, so outro events are then not reported.
        if(context instanceof SlideshowProActivity)
            mLogoSelectionCallback = (ILogoSelectionCallback)context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View dz_preview_fragment_view = inflater.inflate(R.layout.fragment_dzmedia_preview, container, false);
        // validateIntent must run before setupViews, which passes the aspect ratio from the
        // arguments to the focus image view and creates the preferences that loadOutroIfAvailable
        // reads.
        validateIntent();
        setupViews(dz_preview_fragment_view);

        mDummyView = dz_preview_fragment_view.findViewById(R.id.surface);
        loadOutroIfAvailable();
        return dz_preview_fragment_view;
    }

    public void setOutputAspectRatio(String outputAspectRatio) {
        mOutputAspectRatio = outputAspectRatio;
        // Before onCreateView the focus image view is still null, so this call throws and the
        // error is ignored; the stored ratio is applied later in setupViews.
        try {
            mFocusImageView.setOutputAspectRatio(mOutputAspectRatio);
        } catch (Exception ignored) {
        }
    }

    public void pauseUI() {
        // Pauses, then pops the play icon in from zero to full size while fading it from half to
        // full opacity; the icon stays visible afterwards.
        pause();
        mPlayImage.setSelected(true);
        mPlayImage.setVisibility(View.VISIBLE);
        mPlayImage.setAlpha(0.5f);
        mPlayImage.setScaleX(0);
        mPlayImage.setScaleY(0);
        mPlayImage.animate()
                .alpha(1)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .scaleX(1)
                .scaleY(1)
                .setDuration(300)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                    }
                })
                .start();
    }

    public void playUI() {
        // play() starts playback only if the player is valid, but the icon animation runs either
        // way, fading out while growing to 1.5 times its size.
        play();
        mPlayImage.setSelected(false);
        mPlayImage.setVisibility(View.VISIBLE);
        mPlayImage.setAlpha(1.0f);
        mPlayImage.setScaleX(0);
        mPlayImage.setScaleY(0);
        mPlayImage.animate()
                .alpha(0)
                .scaleX(1.5f)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .scaleY(1.5f)
                .setDuration(300)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Alpha and scale are reset after hiding, because updateUI and the
                            // pause callback make the icon visible again without resetting them.
                            mPlayImage.setVisibility(View.GONE);
                            mPlayImage.setAlpha(1.0f);
                            mPlayImage.setScaleX(1.0f);
                            mPlayImage.setScaleY(1.0f);
                        } catch (Exception ignored) {
                        }
                    }
                })
                .start();
    }

    public void updateIntro(boolean isEdited) {
        // Stores the intro text and marks the intro as added; "is_edited" takes the given value,
        // so a false argument can clear an earlier true.
        mSharedPreference.edit()
                .putString(GlitchStarUtils.introTitleKey, mIntroText.getText().toString())
                .putBoolean(KEY_INTRO_ADDED, true)
                .putBoolean("is_edited", isEdited)
                .apply();
    }

    public void updateOutro() {
        String text = mOutroText.getText().toString();
        // Always marks the outro as modified and the slideshow as edited, whatever the text, even
        // when it is empty.
        mSharedPreference.edit()
                .putString(GlitchStarUtils.outroTextKey, text)
                .putBoolean(GlitchStarUtils.outroModifiedKey, true)
                .putBoolean("is_edited", true)
                .apply();
    }

    public void updateUI(SlideshowProActivity.ComponentType type, String mediaPath, VZMediaDescription descriptionData) {
        // Each call first lets the listener release the current player; a video component then
        // builds a new one in setupPlayer.
        if (mCallback != null) {
            mCallback.onMediaPlayerRelease();
        }
        // A new component does not play on its own; only a touch on the overlay sets this flag
        // again.
        startPlaying = false;
        boolean showImage = false;

        // Intro, outro and image media are shown as a still image, other media in the player
        if (type == SlideshowProActivity.ComponentType.INTRO || type == SlideshowProActivity.ComponentType.OUTRO) {
            showImage = true;
        } else if (descriptionData != null) {
            // For media, the identifier's file type decides: an image file uses the still view,
            // anything else uses the player.
            showImage = GlitchStarUtils.isImageFile(descriptionData.identifier);
        }
        if (showImage) {
            mDummyView.setVisibility(View.GONE);
            mVideoPreviewLayout.setVisibility(View.GONE);
            mBorderOverlay.setVisibility(View.GONE);
            mTouchOverlay.setVisibility(View.GONE);
            mBorder.setVisibility(View.GONE);
            mPlayImage.setVisibility(View.GONE);
            mFocusImageView.setVisibility(View.VISIBLE);
            try {
                // The bitmap comes from mediaPath, and only MEDIA images pass true for the dimmed
                // flag; any exception while decoding, rotating or setting the image is ignored.
                mFocusImageView.setImageBitmapDimmed(getRotatedBitmap(mediaPath), type == SlideshowProActivity.ComponentType.MEDIA);
            } catch (Exception ignored) {
            }
        } else {
            mFocusImageView.setVisibility(View.GONE);
            mVideoPreviewLayout.setVisibility(View.VISIBLE);
            mBorderOverlay.setVisibility(View.VISIBLE);
            mTouchOverlay.setVisibility(View.VISIBLE);
            mBorder.setVisibility(View.VISIBLE);
            mPlayImage.setVisibility(View.VISIBLE);
            // A null description or an empty identifier shows the video layout but creates no
            // player.
            if (descriptionData != null && !descriptionData.identifier.equals("")) {
                drawBorderBasedOnAspectRatio(descriptionData.identifier);
                setupPlayer(descriptionData.identifier);
            }
        }
        // Runs after the still or video setup above, so the intro and outro branches can hide the
        // video views again and show their own overlays.
        switch (type) {
            case INTRO: updateViewsForIntro(); break;
            case MEDIA: updateViewsForMedia(); break;
            case OUTRO: updateViewsForOutro(); break;
            default: break;
        }
    }

    private Bitmap getRotatedBitmap(String imagePath) {
        // An empty path gives a null bitmap; any other path is decoded whole and then rotated to
        // match its EXIF orientation.
        return imagePath.equals("")? null
                : GlitchStarUtils.rotateBitmapByExif(imagePath, BitmapFactory.decodeFile(imagePath));
    }

    private void updateViewsForIntro() {
        mFocusImageView.setVisibility(View.VISIBLE);
        // Touch input on the image is off for intro and outro; updateViewsForMedia turns it back
        // on.
        mFocusImageView.setTouchEnabled(false);

        mVideoPreviewLayout.setVisibility(View.GONE);
        mBorderOverlay.setVisibility(View.GONE);

        mIntroText.setVisibility(View.VISIBLE);
        mOverlay.setVisibility(View.VISIBLE);
        mIntroText.setTextColor(getResources().getColor(R.color.white));
        // Setting the text fires the intro watcher, which saves it through updateIntro; when
        // mIntro is non-null it already equals the text, so the stored "is_edited" value is kept.
        mIntroText.setText(mIntro);

        mOutroLayout.setVisibility(View.GONE);
        mOutroText.setVisibility(View.GONE);
    }

    private void updateViewsForMedia() {
        mFocusImageView.setTouchEnabled(true);
        mOverlay.setVisibility(View.GONE);

        mIntroText.setVisibility(View.GONE);
        mOutroLayout.setVisibility(View.GONE);
        mOutroText.setVisibility(View.GONE);
    }

    private void updateViewsForOutro() {
        mFocusImageView.setVisibility(View.VISIBLE);
        mFocusImageView.setTouchEnabled(false);

        mVideoPreviewLayout.setVisibility(View.GONE);
        mBorderOverlay.setVisibility(View.GONE);

        mOverlay.setVisibility(View.VISIBLE);
        mIntroText.setVisibility(View.GONE);
        mOutroLayout.setVisibility(View.VISIBLE);

        mOutroText.setVisibility(View.VISIBLE);
        mOutroText.setTextColor(getResources().getColor(R.color.white));

        try {
            String defaultValue = DisplayUtils.getDefaultOutroName(getContext());
            // The stored outro text takes priority over the default name; if getting the default
            // throws, the field keeps its current text.
            mOutroText.setText(mSharedPreference.getString(GlitchStarUtils.outroTextKey, defaultValue));
        } catch (Exception e) {}

        String outroImage = mSharedPreference.getString(GlitchStarUtils.outroPathKey, DisplayUtils.getDefaultOutroPath());
        // An empty stored path means the logo was removed, so the placeholder is shown and undo is
        // offered; any other path is loaded as a thumbnail and remove is offered.
        if (outroImage.isEmpty()) {
            mOutro.setImageDrawable(getResources().getDrawable(R.drawable.add_logo));
        } else {
            mOutro.setImageBitmap(VZThumbnailCreator.loadBitmap(outroImage, OUTRO_IMAGE_SIZE, OUTRO_IMAGE_SIZE));
        }
        if (outroImage.isEmpty()) {
            outroRemove.setVisibility(View.GONE);
            outroUndo.setVisibility(View.VISIBLE);
        } else {
            outroRemove.setVisibility(View.VISIBLE);
            outroUndo.setVisibility(View.GONE);
        }
    }

    public void outroSelected(String outroImage) {
        // Null or empty paths are ignored, leaving the current logo and buttons as they are.
        if ((outroImage != null) && !outroImage.equals("")) {
            Bitmap outroBitmap = VZThumbnailCreator.loadBitmap(outroImage, OUTRO_IMAGE_SIZE, OUTRO_IMAGE_SIZE);
            if (outroBitmap != null) {
                outroRemove.setVisibility(View.VISIBLE);
                outroUndo.setVisibility(View.GONE);
                mOutro.setImageBitmap(outroBitmap);
            } else {
                // If the thumbnail cannot be loaded, the stored path is cleared so later visits to
                // the outro show the same placeholder state as a removed logo.
                mSharedPreference.edit().putString(GlitchStarUtils.outroPathKey, "").apply();
                mOutro.setImageDrawable(getResources().getDrawable(R.drawable.add_logo));
                outroRemove.setVisibility(View.GONE);
                outroUndo.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onAddingOutro() {
        // Restores the default logo path and name, both on screen and in preferences, and offers
        // remove again.
        outroRemove.setVisibility(View.VISIBLE);
        outroUndo.setVisibility(View.GONE);
        mOutro.setImageURI(Uri.parse(DisplayUtils.getDefaultOutroPath()));
        mSharedPreference.edit()
                .putString(GlitchStarUtils.outroPathKey, DisplayUtils.getDefaultOutroPath())
                .apply();
        try {
            // Setting the text fires the outro watcher, which saves it and reports
            // updateOutro(true) to the host.
            mOutroText.setText(DisplayUtils.getDefaultOutroName(getContext()));
        } catch (Exception ignored) {}
    }


    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The logo image and the edit button share one action. Remove clears the outro and undo
        // restores the defaults. Every branch marks the slideshow as edited.
        switch (viewId) {
            case R.id.logo_edit:
            case R.id.outro_logo:
                if (mLogoSelectionCallback != null) {
                    // Picking the new logo is left to the host; the result is expected back
                    // through outroSelected or onAddingOutro.
                    mLogoSelectionCallback.onEditOutro();
                }
                mSharedPreference
                        .edit()
                        .putBoolean("is_edited", true)
                        .putBoolean(GlitchStarUtils.outroModifiedKey, true)
                        .apply();
                break;
            case R.id.logo_remove:
                outroRemove.setVisibility(View.GONE);
                outroUndo.setVisibility(View.VISIBLE);
                // Clearing the text fires the outro watcher, which saves the empty text and
                // reports updateOutro(false) before the host hears onRemoveOutro.
                mOutroText.setText("");
                AADazzleApplication.clearOutro();
                mOutro.setImageDrawable(getResources().getDrawable(R.drawable.add_logo));
                // The text was cleared just above, so this check passes whenever a host callback
                // is attached.
                if(mLogoSelectionCallback != null && mOutroText.getText().toString().isEmpty())
                    mLogoSelectionCallback.onRemoveOutro();
                mSharedPreference
                        .edit()
                        .putBoolean("is_edited", true)
                        .putBoolean(GlitchStarUtils.outroModifiedKey, true)
                        .apply();
                break;
            case R.id.logo_undo:
                // The default logo is shown here, but its path is not written back to the outro
                // path key in this branch.
                mOutro.setImageURI(Uri.parse(DisplayUtils.getDefaultOutroPath()));
                try {
                    mOutroText.setText(DisplayUtils.getDefaultOutroName(getContext()));
                    mSharedPreference
                            .edit()
                            .putString(GlitchStarUtils.outroTextKey, DisplayUtils.getDefaultOutroName(getContext()))
                            .apply();
                } catch (Exception ignored) {}
                // These buttons switch even if getting the default name threw and the text was not
                // restored.
                outroRemove.setVisibility(View.VISIBLE);
                outroUndo.setVisibility(View.GONE);
                if(mLogoSelectionCallback != null)
                    mLogoSelectionCallback.onOutroAdded();
                // Written after the watcher's updateOutro set the modified flag to true; applies
                // take effect in call order, so the flag ends up false and marks the outro as back
                // to its defaults.
                mSharedPreference
                        .edit()
                        .putBoolean("is_edited", true)
                        .putBoolean(GlitchStarUtils.outroModifiedKey, false)
                        .apply();
                break;
        }
    }


    /**
     * Pauses a running preview while a trim handle is dragged; any error from the player is logged
     * and the border is still highlighted.
     */
    public void videoTrimHandleMoved() {
        try {
            if (mMoviePlayer != null && mMoviePlayer.isPlaying()) {
                pauseUI();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The border's selected state marks that a trim handle is held; videoTrimHandleIdle clears
        // it.
        mBorder.setSelected(true);
    }

    public void videoTrimHandleIdle() {
        try {
            // When the drag ends, the preview jumps back to the current trim start.
            if (mMoviePlayer != null) {
                ((PlaybackFragment) mMoviePlayer).setPosition(mVideoStartTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mBorder.setSelected(false);
    }

    public void startTimeChanged(long time) {
        // Negative times are clamped, so -200 becomes 0; the player is then moved to the new start
        // so the user sees that frame.
        mVideoStartTime = Math.max(time, 0);
        try {
            if (mMoviePlayer != null) {
                ((PlaybackFragment) mMoviePlayer).setPosition(mVideoStartTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void endTimeChanged(long time) {
        try {
            // Clamped to the movie's duration: with a duration of 8,000,000 and a request of
            // 9,000,000, the end becomes 8,000,000 and the compared value 8,000. If the movie is
            // unavailable, the exception leaves both end fields unchanged.
            mVideoEndTime = Math.min(AADazzleApplication.getMovie().getDuration(), time);
            mVideoEndTimeMs= mVideoEndTime/1000;
            ((PlaybackFragment) mMoviePlayer).setPosition(mVideoEndTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cleanup(){
        // Stopped before release; releasePlayer also detaches the listener and clears the field,
        // so isValid is false afterwards.
        if (mMoviePlayer != null)
            mMoviePlayer.stop();
        releasePlayer();
    }

    public boolean isMoviePlayerInitialized(){
        return isValid();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if(mMoviePlayer != null) {
                // Pauses a player that is still playing when the fragment resumes; a stopped one
                // restarts only if the overlay was touched since the last updateUI.
                togglePlayerUi();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void validateIntent() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mIntro = bundle.getString(GlitchStarUtils.introTitleKey);
            // "kOutput4x3" applies only when arguments exist but lack the key; with no arguments,
            // any ratio set earlier through setOutputAspectRatio is kept.
            mOutputAspectRatio = bundle.getString("SlideshowOutputAspectRatio", "kOutput4x3");
        }
    }

    private void loadOutroIfAvailable() {
        try {
            // Fills the outro views from preferences once the view exists; the default path and
            // name are used when nothing is stored yet.
            String outroImage = mSharedPreference.getString(GlitchStarUtils.outroPathKey, DisplayUtils.getDefaultOutroPath());
            mOutro.setImageURI(Uri.parse(outroImage));
            String outroText = mSharedPreference.getString(GlitchStarUtils.outroTextKey, DisplayUtils.getDefaultOutroName(getContext()));
            // The flag stops the outro watcher from saving this restored text, which would
            // otherwise mark the outro as modified at startup.
            mLoadingOutro = true;
            mOutroText.setText(outroText);
            mLoadingOutro = false;
        } catch (Exception ignored) {}
    }

    private void setupViews(View view) {
        // Typeface used for non-empty intro and outro text; the watchers below switch to an italic
        // face while a field is empty.
        final Typeface typeface = AADazzleApplication.getSlideshowProBoldTypeface();
        mSharedPreference = GlitchStarUtils.getPreferences(getContext());
        mFocusImageView = view.findViewById(R.id.image_preview);
        mFocusImageView.setOutputAspectRatio(mOutputAspectRatio);
        // This cast throws unless the host is a SlideshowProActivity.
        mFocusImageView.setCustomFocusInterface((SlideshowProActivity) getActivity());
        mOverlay = view.findViewById(R.id.overlay);
        mVideoPreviewLayout = view.findViewById(R.id.video_preview);
        mIntroText = view.findViewById(R.id.intro_text);
        mIntroText.setTypeface(typeface);
        mOutroLayout = view.findViewById(R.id.outro_logo_holder);
        mOutroText = view.findViewById(R.id.outro_text);
        mOutroText.setTypeface(typeface);

        ImageButton outroEdit = view.findViewById(R.id.logo_edit);
        outroEdit.setOnClickListener(this);
        outroRemove = view.findViewById(R.id.logo_remove);
        outroRemove.setOnClickListener(this);

        outroUndo = view.findViewById(R.id.logo_undo);
        outroUndo.setOnClickListener(this);
        mOutro = view.findViewById(R.id.outro_logo);
        mOutro.setOnClickListener(this);
        mIntroText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {

                        // On the IME done action, the current title becomes the new baseline for
                        // the watcher and is saved with "is_edited" forced true.
                        mIntro = mIntroText.getText().toString();
                        updateIntro(true);
                    } catch (Exception ignored) {}
                }
                // Returning false leaves the event unconsumed, so the editor's default handling of
                // the action still runs.
                return false;
            }
        });
        mOutroText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        // onRemoveOutro fires only for empty text while the outro layout is
                        // hidden; while the outro is on screen, empty text is only saved.
                        if(mLogoSelectionCallback != null && mOutroText.getText().toString().isEmpty() && mOutroLayout.getVisibility() == View.GONE)
                            mLogoSelectionCallback.onRemoveOutro();
                        updateOutro();
                        if(mLogoSelectionCallback != null)
                            mLogoSelectionCallback.updateOutro(!mOutroText.getText().toString().isEmpty());
                    } catch (Exception ignored) {}
                }
                return false;
            }
        });
        mIntroText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // An empty field uses the italic face and any text uses the bold face; the outro
                // field follows the same rule below.
                if(charSequence.length() == 0) {
                    mIntroText.setTypeface(AADazzleApplication.getMuseoSans100ItalicTypeface());
                }
                else {
                    mIntroText.setTypeface(typeface);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // mIntro is updated after saving, so a case-insensitive difference from the
                    // previous text sets "is_edited"; an earlier true is kept.
                    updateIntro(mSharedPreference.getBoolean("is_edited", false)
                            || !mIntro.equalsIgnoreCase(mIntroText.getText().toString()));
                    mIntro = mIntroText.getText().toString();
                } catch (Exception ignored) {
                }
            }
        });

        mOutroText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(charSequence.length() == 0) {
                    mOutroText.setTypeface(AADazzleApplication.getMuseoSans100ItalicTypeface());
                }else{
                    mOutroText.setTypeface(typeface);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // Same rule as the done action: onRemoveOutro is only called for empty text
                    // while the outro layout is hidden.
                    if(mLogoSelectionCallback != null && mOutroText.getText().toString().isEmpty() && mOutroLayout.getVisibility() == View.GONE)
                        mLogoSelectionCallback.onRemoveOutro();
                    if (!mLoadingOutro)
                        updateOutro();
                    // The host is told on every change whether any outro text remains.
                    if(mLogoSelectionCallback != null)
                        mLogoSelectionCallback.updateOutro(!mOutroText.getText().toString().isEmpty());
                }catch (Exception ignored){

                }
            }
        });
        mBorder = view.findViewById(R.id.border);
        mBorderOverlay = view.findViewById(R.id.border_overlay);
        mTouchOverlay = view.findViewById(R.id.touch_overlay);
        mTouchOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch allows playback, then toggles it: a playing preview pauses and a
                // paused one starts.
                startPlaying = true;
                togglePlayerUi();
                // Returning false leaves the touch unconsumed by this listener.
                return false;
            }
        });
        mPlayImage = view.findViewById(R.id.playButton);
        // pauseUI and setupPlayer select the icon and playUI clears it; the state drawable below
        // chooses the image shown for each state.
        mPlayImage.setSelected(true);

        Drawable drawable = StateDrawables.createStateDrawable(getContext(), R.drawable.pause_button, R.drawable.pause_button, R.drawable.play_button);
        mPlayImage.setImageDrawable(drawable);
    }

    @SuppressWarnings("SuspiciousNameCombination")
    private void drawBorderBasedOnAspectRatio(String inputPath) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mVideoPreviewLayout.getLayoutParams();
        if (mOutputAspectRatio != null) {
            int videoWidth = (int) EffectsPlayer.getVideoWidth(inputPath);
            int videoHeight = (int) EffectsPlayer.getVideoHeight(inputPath);
            // Width over height, for example 1080 / 1920 = 0.5625 for a portrait video.
            double videoRatio = videoWidth / (double) videoHeight;
            if (mOutputAspectRatio.equals("kOutput3x4")) {
                // Videos narrower than 3:4 keep the frame width and derive their height. For
                // 0.5625 the height is width / 0.5625, about 1.78 times the width; wider videos
                // instead keep the frame height.
                if (videoRatio < 0.750) {
                    layoutParams.width = (int) getResources().getDimension(R.dimen.player_width_3by4);
                    layoutParams.height = (int) (layoutParams.width / videoRatio);
                } else {
                    layoutParams.height = (int) getResources().getDimension(R.dimen.player_height_3by4);
                    layoutParams.width = (int) (layoutParams.height * videoRatio);
                }
            } else {
                // For the 4by3 frame the threshold is 4/3. A 1920x1080 video with ratio 1.78 keeps
                // the frame height and gets width = height * 1.78.
                if (videoRatio < 4.0f / 3.0f) {
                    layoutParams.width = (int) getResources().getDimension(R.dimen.player_width_4by3);
                    layoutParams.height = (int) (layoutParams.width / videoRatio);
                } else {
                    layoutParams.height = (int) getResources().getDimension(R.dimen.player_height_4by3);
                    layoutParams.width = (int) (layoutParams.height * videoRatio);
                }
            }
            mVideoPreviewLayout.setLayoutParams(layoutParams);
        }
        // Invalidate and relayout happen even when no ratio is set, and the border is always
        // recomputed afterwards.
        mVideoPreviewLayout.invalidate();
        mVideoPreviewLayout.requestLayout();
        drawBorder();
    }

    private void drawBorder() {
        // The border always takes the fixed frame size for the output ratio and is centered,
        // whatever the video size.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mBorder.getLayoutParams();
        if (mOutputAspectRatio != null) {
            if (mOutputAspectRatio.equals("kOutput3x4")) {
                layoutParams.width = (int) getResources().getDimension(R.dimen.player_width_3by4);
                layoutParams.height = (int) getResources().getDimension(R.dimen.player_height_3by4);
                layoutParams.gravity = Gravity.CENTER;
            } else {
                layoutParams.width = (int) getResources().getDimension(R.dimen.player_width_4by3);
                layoutParams.height = (int) getResources().getDimension(R.dimen.player_height_4by3);
                layoutParams.gravity = Gravity.CENTER;
            }
            mBorder.setLayoutParams(layoutParams);
        }
        mBorder.invalidate();
        mBorder.requestLayout();
        // Read after a short delay so the layout requested above has run first; reading the bounds
        // at once could give the border's previous position for the overlay clip.
        this.mBorder.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mBorderOverlay.setClipRect(mBorder.getLeft(),mBorder.getTop(),mBorder.getRight(),mBorder.getBottom());
                }catch (Exception e){}
            }
        }, 100L);
    }

    private void togglePlayerUi() {
        try {
            // Playing means pause; otherwise playback starts only if startPlaying is set, so calls
            // from onResume or player readiness never start an untouched preview.
            if (mMoviePlayer != null && mMoviePlayer.isPlaying()) {
                // -1 tells the pause callback to stay at the current position instead of jumping
                // back to the start.
                mSeekTo = -1;
                pauseUI();
            } else if (startPlaying) {
                playUI();
            }
        } catch (Exception ignored) {
        }
    }

    private void setupPlayer(String path) {
        // The previous player is stopped but not released here; updateUI has already asked the
        // listener to release it.
        if (mMoviePlayer != null) {
            mMoviePlayer.stop();
        }
        mMoviePlayer = MediaFactory.createPlayer();
        mPlayImage.setSelected(true);
        ((PlaybackFragment) mMoviePlayer).setPreviewMode(true);
        mMoviePlayer.setPlayerListener(new MoviePlayer.MoviePlayerListener() {
            // Set when playback reaches the end, so only the seek that follows triggers a refresh.
            private boolean mHasReachedEnd = false;

            @Override
            public void moviePlayerReadyToPlay() {
                // Readiness enables play() through isValid; the first frame shown is the trim
                // start.
                isInitialised = true;
                ((PlaybackFragment) mMoviePlayer).setPosition(mVideoStartTime);
                try {
                    mMoviePlayer.setTimeListener(new MoviePlayer.TimeListener() {
                        @Override
                        public void onTimeChanged(long seconds) {
                            try {
                                Log.d(TAG, "start:   " + mVideoStartTime + "  End:   " + mVideoEndTime);
                                Log.i(TAG, "current Time "+seconds);
                                // Example: with a compared end of 5,000, a report of 5,000 or more
                                // sets the rewind target to the start and pauses. The pause
                                // callback then seeks back and shows the play icon.
                                if (seconds >= mVideoEndTimeMs) {
                                    // Pausing changes views, so it runs on the UI thread; without
                                    // an activity the call fails and the error is ignored.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                mSeekTo = mVideoStartTime;
                                                if (mMoviePlayer != null && mMoviePlayer.isPlaying()) {
                                                    pauseUI();
                                                }
                                            } catch (Exception ignored) {}
                                        }
                                    });
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    });
                } catch (Exception ignored) {
                }
                // If the overlay was touched while the player was loading, playback starts now.
                togglePlayerUi();
            }

            @Override
            public void moviePlayerLoadFailedWithError(ErrorCode errorCode) {
                Toast.makeText(getContext(), getString(R.string.toast_failed) + " Unknown reason",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void moviePlayerWillStartLoading() {
            }

            @Override
            public void moviePlayerDidStartPlayback() {

            }

            @Override
            public void moviePlayerDidPausePlayback() {
                // Only a pause caused by passing the end has a target of zero or more; a user
                // pause set it to -1 in togglePlayerUi.
                if (mSeekTo >= 0) {
                    try {
                        ((PlaybackFragment) mMoviePlayer).setPosition(mSeekTo);
                    } catch (Exception ignored) {
                    }
                    mPlayImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void moviePlaybackDidReachEnd() {
                // Rewinds to the trim start and pauses; the refresh waits until the seek finishes.
                mHasReachedEnd = true;
                try {
                    mMoviePlayer.seekTo(mVideoStartTime);
                } catch (Exception ignored) {
                }
                pauseUI();
            }

            @Override
            public void moviePlayerSeekDidStart() {
            }

            @Override
            public void moviePlayerSeekDidFinish() {
                // Ordinary seeks return here without refreshing.
                if (!mHasReachedEnd) {
                    return;
                }
                try {
                    ((PlaybackFragment) mMoviePlayer).refresh();
                } catch (Exception ignored) {
                }
                mHasReachedEnd = false;
            }
        });
        try {
            // A bad path is only logged; the player fragment is still attached below.
            mMoviePlayer.setInputPath(path);
        } catch (AssetException e) {
            e.printStackTrace();
        }
        try {
            mDummyView.setVisibility(View.VISIBLE);
            // The player's fragment replaces whatever the child fragment manager held in the video
            // preview container.
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.video_preview, mMoviePlayer.getFragment());
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releasePlayer() {
        if (mMoviePlayer != null) {
            // The listener is cleared before release so late callbacks no longer reach this
            // fragment; the field is then cleared for isValid.
            mMoviePlayer.setPlayerListener(null);
            mMoviePlayer.release();
        }
        mMoviePlayer = null;
    }

    private boolean isValid() {
        // A player counts as usable only if it exists, has not been released, and a player has
        // reported it is ready.
        return mMoviePlayer != null && !((PlaybackFragment) mMoviePlayer).isReleased() && isInitialised;
    }


    private void play() {
        // Does nothing unless isValid holds; errors from the player are ignored.
        try {
            if (isValid()) {
                mMoviePlayer.play();
            }
        } catch (Exception ignored) {
        }
    }

    private void pause() {
        try {
            // Runs without the validity check; with no player the call throws and the error is
            // ignored.
            mMoviePlayer.pause();
        } catch (Exception ignored) {
        }
    }

    /**
     * Implemented by the host activity. onRemoveOutro and onOutroAdded report removal and restore,
     * onEditOutro asks for a new logo, and updateOutro reports whether outro text is present.
     */
    public interface ILogoSelectionCallback{
        void onRemoveOutro();
        void onOutroAdded();
        void onEditOutro();
        void updateOutro(boolean isAdded);
    }

    /**
     * Lets the owner release the current player before updateUI switches components.
     */
    public interface IMediaPlayerStateCallback {
        void onMediaPlayerRelease();
    }

}
