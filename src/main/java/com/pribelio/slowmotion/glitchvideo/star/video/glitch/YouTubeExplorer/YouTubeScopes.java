package com.pribelio.slowmotion.glitchvideo.star.video.glitch.YouTubeExplorer;

/**
 * The OAuth scopes the app asks of the user's Google account: uploading videos and reading the
 * user's channel.
 */
public class YouTubeScopes {
    public static final String[] SCOPES = {
            com.google.api.services.youtube.YouTubeScopes.YOUTUBE_UPLOAD,
            com.google.api.services.youtube.YouTubeScopes.YOUTUBE_READONLY
    };
}
