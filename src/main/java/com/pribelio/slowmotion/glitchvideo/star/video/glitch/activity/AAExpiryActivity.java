package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;

/**
 * Shown by the home screen when this build is past its expiry date: it only tells the user so.
 */
public class AAExpiryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expiry);
    }
}
