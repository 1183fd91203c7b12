/*
 * Forwards straight to FirstActivity and finishes itself, so Back from FirstActivity does not
 * return here.
 */
package com.video.star.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SplashDebugActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, FirstActivity.class));
        finish();
    }
}
