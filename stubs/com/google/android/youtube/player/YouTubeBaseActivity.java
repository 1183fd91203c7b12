package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Stand-in for the YouTube Android Player API's base activity (the player API is not served). A
 * plain Activity: there is no YouTube player service here.
 */
public class YouTubeBaseActivity extends Activity {
}
