/*
 * Final welcome slide: its button records in shared preferences that the welcome screens were
 * completed, opens the main activity and closes this one with a fade. The host drives the slide
 * transition through updateAlpha and updatePositioning. Both need onCreateView to have run,
 * because they use views it looks up.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AAMainActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.display.OrientationUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

/**
 * A simple {@link Fragment} subclass.
 */
public class WelcomeScreenFragmentLast extends Fragment {

    private static final boolean VERBOSE = false;
    private static final String TAG = "WelcomeScreenFragmentLast";

    private TextView mDescription;
    private View mFadeOverlay;

    /**
     * Assigned only when the button is tapped, not when the view is created.
     */
    private SharedPreferences mSharedPreferences;

    public static WelcomeScreenFragmentLast newInstance() {
        return new WelcomeScreenFragmentLast();
    }

    public WelcomeScreenFragmentLast() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_welcome_screen_fragment_last, container, false);

        // Rotates the whole layout around its vertical axis by the angle OrientationUtils returns,
        // as the first welcome slide also does.
        view.setRotationY(OrientationUtils.getRotationDegrees());

        Button newProject = view.findViewById(R.id.lets_start);
        newProject.setClickable(true);
        newProject.setFocusable(true);
        newProject.setTypeface(AADazzleApplication.getLibraryTypeface());
        newProject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSharedPreferences = GlitchStarUtils.getPreferences(getContext());
                // The "welcomeScreen" flag is written with apply, so the write completes in the
                // background while the activity switches.
                mSharedPreferences.edit().putBoolean("welcomeScreen", true).apply();

                final Intent intent = new Intent(getActivity(), AAMainActivity.class);
                getContext();
                startActivity(intent);
                // Finishing right after startActivity takes the welcome screen off the back stack,
                // and the fade replaces the default transition.
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        ImageView imageView = view.findViewById(R.id.imageView);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        TextView slide = view.findViewById(R.id.slideTitle);
        slide.setTypeface(AADazzleApplication.getAppTypeface());

        mDescription = view.findViewById(R.id.slideDescription);
        mDescription.setTypeface(AADazzleApplication.getAppTypeface());

        mFadeOverlay = view.findViewById(R.id.welcome_fade_overlay_last);

        return view;
    }


    /**
     * The value goes straight to the overlay view, where 0 makes it transparent and 1 fully
     * opaque.
     */
    public void updateAlpha(float alpha) {
        mFadeOverlay.setAlpha(alpha);
    }

    /**
     * Moves the description in proportion to percent, up to a quarter of the screen width. On a
     * 1080-pixel display, 0.25 × 1080 × 0.5 gives 135 pixels for percent 0.5, and percent 0 puts
     * the text back at x = 0. Negative values move it left.
     */
    public void updatePositioning(float percent) {

        WindowManager window = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics display = new DisplayMetrics();
        window.getDefaultDisplay().getMetrics(display);
        int winWidth = display.widthPixels;
        float position = 0.25f * winWidth;
        float direction = (position * percent);

        mDescription.setX(direction);

    }
}
