/*
 * Closes itself as soon as it is created, so launching it shows no content.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SavingsNotificationActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
