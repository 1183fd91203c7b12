/*
 * Activity shell that only runs the base onCreate and sets no content view.
 */
package com.video.star.utilss;

import android.os.Bundle;

import android.support.v7.app.AppCompatActivity;

public class WifiShareMainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
