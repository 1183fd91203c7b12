package com.video.star.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.video.star.init.SuperMan;

/**
 * The shell's first screen: SuperMan runs the remote config, the ad SDK and the start-up ad from
 * here, then opens the app's splash screen and finishes this one.
 */
public class FirstActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SuperMan.start(this);
    }
}
