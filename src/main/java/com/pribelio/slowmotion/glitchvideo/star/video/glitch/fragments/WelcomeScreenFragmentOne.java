/*
 * Welcome slide that plays a looping video behind a title and description; the text comes from
 * fragment arguments and the video path from newInstance. Playback follows the fragment lifecycle:
 * it starts in onCreateView and onResume and pauses in onPause. The WelcomeScreenTransitionHelper
 * callbacks fade an overlay and slide the description. Each video and transition call swallows its
 * exceptions, so a call made before the views exist does nothing.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.VideoView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.display.OrientationUtils;

public class WelcomeScreenFragmentOne extends Fragment implements WelcomeScreenTransitionHelper {

    private VideoView videoView;
    private TextView mDescription;
    private View mFadeOverlay;
    /**
     * Held in a field rather than in the arguments bundle; onCreateView parses it into the video
     * URI.
     */
    private String mVideoPath;

    private String mTitleText;
    private String mDescriptionText;

    /**
     * Argument keys read by validateIntent; a missing key leaves the matching text null.
     */
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";


    public static WelcomeScreenFragmentOne newInstance(String videoPath) {
        WelcomeScreenFragmentOne fragment = new WelcomeScreenFragmentOne();
        fragment.setVideoPath(videoPath);
        return fragment;
    }

    /**
     * Required by WelcomeScreenTransitionHelper; this slide does nothing when it becomes active or
     * inactive.
     */
    @Override
    public void setActiveScreen(boolean isActive) {
    }

    public void resumeVideo() {
        try {
            videoView.start();
        } catch (Exception ignore) {
        }
    }

    public void pauseVideo() {
        try {
            videoView.pause();
        } catch (Exception ignore) {
        }
    }

    public WelcomeScreenFragmentOne() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome_screen_fragment_one, container, false);
        // Must run before the text views are filled, since it loads the title and description they
        // display.
        validateIntent();

        videoView = view.findViewById(R.id.welcome_video_view);

        view.setRotationY(OrientationUtils.getRotationDegrees());

        videoView.setVideoURI(Uri.parse(mVideoPath));
        videoView.requestFocus();
        // Looping is set on the MediaPlayer once it is prepared, so the clip restarts by itself
        // instead of stopping at the end.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                mp.setLooping(true);
            }
        });
        videoView.start();

        TextView titleText = view.findViewById(R.id.welcome_to_vizmato);
        titleText.setTypeface(AADazzleApplication.getAllerBoldTypeface());
        titleText.setText(mTitleText);

        mDescription = view.findViewById(R.id.descriptionText);
        mDescription.setTypeface(AADazzleApplication.getAllerRegularTypeface());
        mDescription.setText(mDescriptionText);

        mFadeOverlay = view.findViewById(R.id.welcome_fade_overlay_one);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            videoView.start();
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onPause() {
        try {
            videoView.pause();
        } catch (Exception ignore) {
        }
        super.onPause();
    }

    @Override
    public void updateAlpha(float alpha, boolean closing) {
        try {
            mFadeOverlay.setAlpha(alpha);
        } catch (Exception ignore) {
        }
    }

    /**
     * Offsets the description by a quarter of the screen width scaled by percent. With a
     * 1080-pixel width and percent 0.4, opening gives -(270 × 0.4) + 270 = 162 pixels and closing
     * gives -108; when opening, percent 1 brings the text to x = 0. Without a window service,
     * widthPixels stays 0 and the text goes to x = 0.
     */
    @Override
    public void updatePositioning(float percent, boolean closing) {
        try {
            WindowManager window = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics display = new DisplayMetrics();
            if (window != null) {
                window.getDefaultDisplay().getMetrics(display);
            }
            int winWidth = display.widthPixels;
            float position = 0.25f * winWidth;
            float direction = -(position * percent);
            // Unless the slide is closing, offset the text by a quarter of the screen width.
            if (!closing) {
                direction += 0.25f * winWidth;
            }
            mDescription.setX(direction);
        } catch (Exception ignore) {
        }
    }

    /**
     * With no arguments both texts stay null, and the text views show nothing.
     */
    private void validateIntent() {
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                mTitleText = bundle.getString(WelcomeScreenFragmentOne.TITLE);
                mDescriptionText = bundle.getString(WelcomeScreenFragmentOne.DESCRIPTION);
            }
        } catch (Exception ignore) {

        }
    }


    private void setVideoPath(String videoPath) {
        this.mVideoPath = videoPath;
    }
}
