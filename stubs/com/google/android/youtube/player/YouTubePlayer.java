package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's player (the player API is not served). Only the
 * provider and listener types the app names; no player exists here.
 */
public interface YouTubePlayer {

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
