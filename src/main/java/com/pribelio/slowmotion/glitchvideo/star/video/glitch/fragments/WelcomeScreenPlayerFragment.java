/*
 * Plays a bundled video clip on a welcome screen and lets the user switch it between normal
 * playback and one of four effects, each with a highlighted icon and label. onCreateView inflates
 * the layout and calls setupPlayer, which copies the clip to a Temp folder if needed, creates the
 * player, attaches a listener, sets the input path and places the player's fragment in a child
 * container; setupView then wires the four buttons. When the player reports ready, it marks the
 * fragment initialised and loadDefaultFilter selects the colour effect through a delayed simulated
 * tap. mActiveEffect and the icon and label highlights are kept in step by setVideoEffect,
 * setActiveBackground, clearBackground, clearEffects and onPause, and isValid gates player calls
 * until loading has succeeded. A host drives the transition methods and animateIAs to fade, shift
 * and reveal the screen.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.display.OrientationUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.AssetExtractor;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.ErrorCode;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.PlaybackEffect;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.exceptions.AssetException;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.capture.PlaybackFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.MediaFactory;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.MoviePlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.EffectResources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WelcomeScreenPlayerFragment extends Fragment
        implements WelcomeScreenTransitionHelper {

    private final static String TAG = WelcomeScreenPlayerFragment.class.getSimpleName();
    private final static boolean VERBOSE = false;
    /**
     * Delay in milliseconds before the posted default tap and the post-loop restart run.
     */
    private static final int POST_DELAY = 100;

    /**
     * Read only inside the ready callback, so it decides whether playback starts at that moment;
     * changing it afterwards starts or stops nothing by itself.
     */
    public void setIsFragmentActive(boolean pIsFragmentActive) {
        mIsFragmentActive = pIsFragmentActive;
    }

    private View mRootView;
    /**
     * Created in setupPlayer, released and nulled in onDestroyView; calls that need the timeline,
     * the load state or the effect check cast it to PlaybackFragment.
     */
    private MoviePlayer mMoviePlayer;
    private View mPulseButton;
    private View mColorButton;
    private View mMirrorButton;
    private View mFluidicButton;

    /**
     * Effect currently applied, or null for normal playback; a non-null value means exactly one
     * icon and label are highlighted.
     */
    private PlaybackEffect mActiveEffect;
    /**
     * Set true only by the ready callback and reset in onDestroyView, so isValid fails between a
     * new player's creation and its readiness.
     */
    private boolean isInitialised = false;
    /**
     * Colour for the selected label text and for the multiply tint on the selected icon.
     */
    private int mSelectedColor;
    private TextView mColorText;
    private TextView mPulseText;
    private TextView mFluidicText;
    private TextView mMirrorText;
    private ImageView mColorImage;
    private TextView mDescription;
    private ImageView mPulseImage;
    private ImageView mMirrorImage;
    private ImageView mFluidicImage;
    private View mTryThemLayout;
    private View mFadeOverlay;
    /**
     * Float.MAX_VALUE means the hint layout's laid-out Y has not been captured yet.
     */
    private float mInitTryThemY = Float.MAX_VALUE;
    private boolean mIsFragmentActive = false;
    /**
     * While true, the next highlight leaves the hint layout visible and clears this flag;
     * loadDefaultFilter sets it so the automatic default selection does not hide the hint.
     */
    private boolean mTryLayoutStatus = true;

    /**
     * Arguments are an empty bundle; the fragment reads none.
     */
    public static WelcomeScreenPlayerFragment newInstance() {
        Bundle args = new Bundle();
        WelcomeScreenPlayerFragment fragment = new WelcomeScreenPlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is handed over before any view or player exists and is cleared again in
        // onDestroy.
        EffectResources.setContext(getActivity());
    }

    /**
     * True only when a player exists, its load has not failed and the ready callback has run;
     * taps, resume and pause during loading are ignored through this check.
     */
    private boolean isValid() {
        return mMoviePlayer != null
                && !((PlaybackFragment) mMoviePlayer).isLoadFailed()
                && isInitialised;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The root must exist before setupPlayer, whose seek callback posts on it and whose child
        // fragment fills a container in this layout, and before setupView reads its children.
        mRootView = inflater.inflate(R.layout.fragment_welcome_screen_player, container, false);
        mSelectedColor = GlitchStarUtils.getColorCompat(getContext(), R.color.ia_selected_color);
        setupPlayer();
        setupView();
        return mRootView;
    }

    private boolean mDefaultClick = false;

    /**
     * Resets the timeline and returns to normal playback, clears the highlights, then after
     * POST_DELAY taps the colour button so the colour effect becomes the default; nothing happens
     * before the player is ready.
     */
    public void loadDefaultFilter() {
        if (isValid()) {
            mTryLayoutStatus = true;
            ((PlaybackFragment) mMoviePlayer).resetTimeline();
            mMoviePlayer.setPlaybackEffect(PlaybackEffect.VZNormalPlayback);

            clearBackground();
            mActiveEffect = null;

            if (mColorButton != null) {
                mColorButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mColorButton) {
                            // Checks the view's own selected state, which is separate from
                            // mActiveEffect.
                            if (mColorButton.isSelected()) {
                                return;
                            }
                            mDefaultClick = true;
                            // Runs setVideoEffect for the colour effect; with mActiveEffect
                            // cleared above it takes the first branch and applies the effect,
                            // unless a user tap has set an effect in the meantime.
                            mColorButton.callOnClick();
                            mDefaultClick = false;
                        }
                    }
                }, POST_DELAY);
            }
        }
    }

    /**
     * The clip is copied only when temp1.mp4 is absent, so later calls reuse the file; a failed
     * copy is only printed and loading is still attempted.
     */
    private void setupPlayer() {
        File dir = new File(AssetExtractor.getBasePath() +
                File.separator + "Temp");
        if (!dir.exists()) {
            // mkdir creates only the last folder and its result is not checked.
            dir.mkdir();
        }
        File file = new File(dir.getAbsolutePath()
                + File.separator + "temp1.mp4");

        if (!file.exists()) {
            try {
                copyRAWtoSDCard(R.raw.home_screen_01,
                        dir.getAbsolutePath() + File.separator + "temp1.mp4");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The listener is attached before the input path is set, so the loading callbacks reach
        // it.
        mMoviePlayer = MediaFactory.createPlayer();
        mMoviePlayer.setPlayerListener(new MoviePlayer.MoviePlayerListener() {

            // Marks that the next finished seek is the rewind issued at the end of the clip, not
            // some other seek.
            private boolean mHasReachedEnd = false;

            @Override
            public void moviePlayerWillStartLoading() {
            }

            @Override
            public void moviePlayerReadyToPlay() {
                ((PlaybackFragment) mMoviePlayer).resetTimeline();
                // From here isValid can pass, which loadDefaultFilter below needs.
                isInitialised = true;
                if (mIsFragmentActive) { // checks if the current screen is active
                    mMoviePlayer.play();// starts playing the video
                }
                loadDefaultFilter();
            }

            @Override
            public void moviePlayerLoadFailedWithError(ErrorCode errorCode) {
                Toast.makeText(getContext(), getString(R.string.toast_failed) + " Unknown reason",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void moviePlaybackDidReachEnd() {
                mHasReachedEnd = true;
                // Looping happens in two steps: rewind here, then restart in
                // moviePlayerSeekDidFinish once the seek completes.
                mMoviePlayer.seekTo(0L);
            }

            @Override
            public void moviePlayerDidStartPlayback() {

            }

            @Override
            public void moviePlayerDidPausePlayback() {

            }

            @Override
            public void moviePlayerSeekDidStart() {

            }

            @Override
            public void moviePlayerSeekDidFinish() {
                // Seeks not started by the end-of-clip rewind are left alone.
                if (!mHasReachedEnd) {
                    return;
                }

                ((PlaybackFragment) mMoviePlayer).resetTimeline();
                ((PlaybackFragment) mMoviePlayer).play();
                mHasReachedEnd = false;

                // After POST_DELAY, startPlayer re-applies the active effect and its highlight, or
                // plays normally when none is set.
                mRootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startPlayer();
                    }
                }, POST_DELAY);
            }
        });
        try {
            mMoviePlayer.setInputPath(dir.getPath() +
                    File.separator + "temp1.mp4");
        } catch (AssetException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), getString(R.string.toast_failed),
                    Toast.LENGTH_SHORT).show();
        }
        // The player's fragment is put into R.id.postEditingView; a second setupPlayer call
        // replaces the previous one there.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.postEditingView, mMoviePlayer.getFragment());
        ft.commit();
    }

    /**
     * Re-applies mActiveEffect and its highlight, picking the icon and label by effect; with no
     * effect it switches to normal playback and plays. Any exception is swallowed.
     */
    private void startPlayer() {
        try {
            if (mActiveEffect != null) {
                mMoviePlayer.setPlaybackEffect(mActiveEffect);
                ImageView imageView = null;
                TextView textView = null;
                switch (mActiveEffect) {
                    case VZPulseInstantEffect:
                        imageView = mPulseImage;
                        textView = mPulseText;
                        break;
                    case VZColorsFlickerAction:
                        imageView = mColorImage;
                        textView = mColorText;
                        break;
                    case VZMirrorInstantEffect:
                        imageView = mMirrorImage;
                        textView = mMirrorText;
                        break;
                    case VZFluidInstantAction:
                        imageView = mFluidicImage;
                        textView = mFluidicText;
                        break;
                }
                setActiveBackground(imageView, textView);
            } else {
                mMoviePlayer.setPlaybackEffect(PlaybackEffect.VZNormalPlayback);
                mMoviePlayer.play();
            }
        } catch (Exception e) {

        }
    }

    /**
     * The player is reset only when it is ready and has an effect, but the field and highlights
     * are cleared in every case.
     */
    public void clearEffects() {
        if (isValid()) {
            PlaybackFragment rFragment = (PlaybackFragment) mMoviePlayer;
            if (rFragment.hasPlaybackEffect()) {
                rFragment.resetTimeline();
                mMoviePlayer.setPlaybackEffect(PlaybackEffect.VZNormalPlayback);
            }
        }
        mActiveEffect = null;
        clearBackground();
    }

    private void scaleView(View v, float scale) {
        v.setScaleX(scale);
        v.setScaleY(scale);
    }

    /**
     * Captures the hint's laid-out Y and hides it the first time only; whichever of the post in
     * setupView or animateIAs runs first does the capture.
     */
    private void updateInitTry() {
        if (mInitTryThemY == Float.MAX_VALUE) {
            mInitTryThemY = mTryThemLayout.getY();
            mTryThemLayout.setAlpha(0);
        }
    }

    private void setupView() {

        mActiveEffect = null;

        // Mirrors the whole screen around the vertical axis by the degrees OrientationUtils
        // supplies.
        mRootView.setRotationY(OrientationUtils.getRotationDegrees());


        mPulseButton = mRootView.findViewById(R.id.pulseButton);
        mPulseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVideoEffect(PlaybackEffect.VZPulseInstantEffect, mPulseImage, mPulseText);
            }
        });
        mColorButton = mRootView.findViewById(R.id.colorButton);
        mColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVideoEffect(PlaybackEffect.VZColorsFlickerAction, mColorImage, mColorText);
            }
        });

        mMirrorButton = mRootView.findViewById(R.id.mirrorButton);
        mMirrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVideoEffect(PlaybackEffect.VZMirrorInstantEffect, mMirrorImage, mMirrorText);
            }
        });

        mFluidicButton = mRootView.findViewById(R.id.fluidicButton);
        mFluidicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVideoEffect(PlaybackEffect.VZFluidInstantAction, mFluidicImage, mFluidicText);
            }
        });

        TextView tv = (TextView) mRootView.findViewById(R.id.welcome_to_vizmato);
        tv.setTypeface(AADazzleApplication.getAppTypeface());
        mDescription = (TextView) mRootView.findViewById(R.id.textView3);
        mDescription.setTypeface(AADazzleApplication.getAppTypeface());
        mFadeOverlay = mRootView.findViewById(R.id.welcome_fade_overlay_player);
        mTryThemLayout = mRootView.findViewById(R.id.welcome_player_try_them_layout);
        tv = (TextView) mRootView.findViewById(R.id.welcome_player_try_them_text);
        tv.setTypeface(AADazzleApplication.getLibraryTypeface());

        // the layout position is only known once the view has been laid out
        mTryThemLayout.post(new Runnable() {
            @Override
            public void run() {
                updateInitTry();
            }
        });

        mColorText = (TextView) mRootView.findViewById(R.id.welcome_color_text);
        mColorText.setTypeface(AADazzleApplication.getAppTypeface());

        mPulseText = (TextView) mRootView.findViewById(R.id.welcome_pulse_text);
        mPulseText.setTypeface(AADazzleApplication.getAppTypeface());

        mFluidicText = (TextView) mRootView.findViewById(R.id.welcome_fluidic_text);
        mFluidicText.setTypeface(AADazzleApplication.getAppTypeface());

        mMirrorText = (TextView) mRootView.findViewById(R.id.welcome_mirror_text);
        mMirrorText.setTypeface(AADazzleApplication.getAppTypeface());

        mColorImage = (ImageView) mRootView.findViewById(R.id.welcome_color_image);
        mPulseImage = (ImageView) mRootView.findViewById(R.id.welcome_pulse_image);
        mFluidicImage = (ImageView) mRootView.findViewById(R.id.welcome_fluidic_image);
        mMirrorImage = (ImageView) mRootView.findViewById(R.id.welcome_mirror_image);
    }

    /**
     * Ignored until isValid; resets the timeline before any change. Example: pulse active, tap
     * mirror, and the third branch applies mirror; tap mirror again, and the second branch returns
     * to normal playback and clears the highlights.
     */
    private void setVideoEffect(PlaybackEffect pEffect,
                                ImageView imageView,
                                TextView textView) {
        if (isValid()) {
            ((PlaybackFragment) mMoviePlayer).resetTimeline();
            if (mActiveEffect == null) {
                // No effect active yet, apply the chosen one
                mMoviePlayer.setPlaybackEffect(pEffect);
                mActiveEffect = pEffect;
                setActiveBackground(imageView, textView);
            } else if (mActiveEffect == pEffect) {
                // Tapping the active effect again switches back to normal playback
                mMoviePlayer.setPlaybackEffect(PlaybackEffect.VZNormalPlayback);
                mActiveEffect = null;
                clearBackground();
            } else {
                // Otherwise replace the current effect
                mMoviePlayer.setPlaybackEffect(pEffect);
                mActiveEffect = pEffect;
                setActiveBackground(imageView, textView);
            }
        }
    }

    /**
     * Hides the hint on the first highlight after the flag is cleared. Example: loadDefaultFilter
     * sets the flag, the automatic colour tap keeps the hint and clears the flag, and the user's
     * next tap hides it.
     */
    private void setActiveBackground(ImageView imageView, TextView textView) {

        if (mTryThemLayout.getVisibility() == View.VISIBLE && !mTryLayoutStatus) {
            mTryThemLayout.setVisibility(View.GONE);
        } else {
            mTryLayoutStatus = false;
        }
        clearBackground();
        // The colour icon swaps to its own active drawable instead of taking a tint;
        // clearBackground restores the plain drawable.
        if (imageView.equals(mColorImage)) {
            imageView.setImageResource(R.drawable.ia_color_active);
        } else {
            setFilterSelected(imageView);
        }
        textView.setTextColor(mSelectedColor);
    }

    /**
     * Multiplying by white leaves the image unchanged, and white is the unselected text colour.
     */
    public void clearBackground() {

        deselectFilter(mPulseImage);
        mColorImage.setImageResource(R.drawable.ia_color);
        deselectFilter(mMirrorImage);
        deselectFilter(mFluidicImage);
        mPulseText.setTextColor(Color.WHITE);
        mColorText.setTextColor(Color.WHITE);
        mMirrorText.setTextColor(Color.WHITE);
        mFluidicText.setTextColor(Color.WHITE);
    }

    @Override
    public void onDestroy() {
        // Paired with the setContext call in onCreate.
        EffectResources.clearContext();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The listener is detached before release so that player callbacks do not reach this
        // fragment during teardown; clearing isInitialised makes isValid fail until a new player
        // is ready.
        if (mMoviePlayer != null) {
            mMoviePlayer.setPlayerListener(null);
            mMoviePlayer.release();
        }
        mMoviePlayer = null;
        isInitialised = false;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // The play call can throw AssetException, which is only printed; the default filter is
            // then loaded again.
            if ((isValid()) && !(mMoviePlayer.isPlaying())) {
                mMoviePlayer.play();
            }
            loadDefaultFilter();
        } catch (AssetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // Leaving the screen always drops the effect, so on resume loadDefaultFilter starts again
        // from the colour default.
        if (isValid()) {
            ((PlaybackFragment) mMoviePlayer).resetTimeline();
            mMoviePlayer.setPlaybackEffect(PlaybackEffect.VZNormalPlayback);
        }
        clearBackground();
        mActiveEffect = null;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 11 with exactly two results, both granted, rebuilds the player.
        switch (requestCode) {
            case 11:
                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    setupPlayer();
                }
                break;
        }
    }

    // copies a raw resource to the given file path
    private void copyRAWtoSDCard(int id, String destination)
            throws IOException {
        // Copies in 1024-byte chunks into a .part file and renames it only after the streams
        // close, so a partial copy never appears under the final name that setupPlayer checks for.
        InputStream in = getResources().openRawResource(id);
        File part = new File(destination + ".part");
        FileOutputStream out = null;
        byte[] buff = new byte[1024];
        int read = 0;
        try {
            out = new FileOutputStream(part);
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
        // A failed rename raises IOException and leaves the .part file in place.
        if (!part.renameTo(new File(destination))) {
            throw new IOException("Could not move copied clip to " + destination);
        }
    }

    /**
     * Effects are cleared whenever a player exists, even while it is still loading.
     */
    public void pauseVideo() {
        if (mMoviePlayer != null) {
            clearEffects();
            // need this check because pause could be called during loading.
            if (isValid()) {
                mMoviePlayer.pause();
            }
        }
    }

    public void playVideo() {
        if (isValid()) {
            mMoviePlayer.play();
        }
    }

    @Override
    public void updateAlpha(float alpha, boolean fromNext) {
        // Only the fade overlay changes; the direction flag is not used.
        mFadeOverlay.setAlpha(alpha);
    }

    @Override
    public void updatePositioning(float progress, boolean fromNext) {
        // If no WindowManager is returned, the metrics stay zero, so width is 0 and the
        // description goes to x 0.
        WindowManager wm =
                (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (null != wm) {
            Display display = wm.getDefaultDisplay();
            display.getMetrics(dm);
        }
        float width = dm.widthPixels;

        float curValue = width * progress;

        // Example with width 1000 and progress 0.4: fromNext gives a translation of 100 and x
        // -100; otherwise the translation is -(250 - 100) = -150 and x is 150, which reaches 0 at
        // progress 1.
        float translation = fromNext ?
                curValue * 0.25f : //when moving from next screen, base translation on the desired final value
                -(width * 0.25f - curValue * 0.25f);
        mDescription.setX(-translation);

    }

    @Override
    public void setActiveScreen(boolean isActive) {
        // we don't have anything specific that needs to happen in this class
    }

    /**
     * Reverse hides the hint and collapses the four buttons, then grows each over 300 ms, starting
     * 0, 80, 160 and 240 ms apart; after the last one finishes, the hint slides up from extraY
     * below its captured Y with overshoot and fades in. Otherwise it only leaves everything in the
     * collapsed, hidden state.
     */
    public void animateIAs(boolean isReverse) {
        updateInitTry();
        if (isReverse) {
            // The drop distance is the theme layout height plus the label height plus the hint's
            // bottom margin, in pixels.
            int extraY = getResources()
                    .getDimensionPixelSize(R.dimen.onboarding_theme_layout_height)
                    + getResources().getDimensionPixelSize(R.dimen.onboarding_label_height)
                    + ((ViewGroup.MarginLayoutParams) mTryThemLayout.getLayoutParams()).bottomMargin;
            mTryThemLayout.setAlpha(0);

            scaleView(mPulseButton, 0);
            scaleView(mColorButton, 0);
            scaleView(mMirrorButton, 0);
            scaleView(mFluidicButton, 0);

            mTryThemLayout.setY(mInitTryThemY + extraY);

            mTryThemLayout.setVisibility(View.VISIBLE);
            (mPulseButton.animate()).setDuration(300).scaleX(1).scaleY(1)
                    .setStartDelay(0).start();
            mColorButton.animate().setDuration(300).scaleX(1).scaleY(1)
                    .setStartDelay(80).start();
            mMirrorButton.animate().setDuration(300).scaleX(1).scaleY(1)
                    .setStartDelay(160).start();
            mFluidicButton.animate().setDuration(300).scaleX(1).scaleY(1)
                    .setStartDelay(240).withEndAction(new Runnable() {
                @Override
                public void run() {
                    mTryThemLayout.animate().y(mInitTryThemY).alpha(1)
                            .setDuration(300)
                            .setInterpolator(new OvershootInterpolator()).start();
                    // Centres the hint horizontally on the colour button; the widths are halved
                    // with integer division.
                    mTryThemLayout.setX(mColorButton.getX()
                            + mColorButton.getWidth() / 2
                            - mTryThemLayout.getWidth() / 2);
                }
            }).start();
        } else {
            int extraY = getResources()
                    .getDimensionPixelSize(R.dimen.onboarding_theme_layout_height)
                    + getResources().getDimensionPixelSize(R.dimen.onboarding_label_height)
                    + ((ViewGroup.MarginLayoutParams) mTryThemLayout.getLayoutParams()).bottomMargin;
            mTryThemLayout.setAlpha(0);
            scaleView(mPulseButton, 0);
            scaleView(mColorButton, 0);
            scaleView(mMirrorButton, 0);
            scaleView(mFluidicButton, 0);
            mTryThemLayout.setY(mInitTryThemY + extraY);
        }

    }

    // set a filter on a view
    private void setFilterSelected(ImageView imageView) {
        // Multiplying by the selected colour tints the icon's pixels toward that colour.
        imageView.setColorFilter(new PorterDuffColorFilter(
                mSelectedColor,
                PorterDuff.Mode.MULTIPLY));
    }

    // remove filter from a view
    private void deselectFilter(ImageView imageView) {
        imageView.setColorFilter(new PorterDuffColorFilter(Color.WHITE,
                PorterDuff.Mode.MULTIPLY));
    }
}
