package com.pribelio.slowmotion.glitchvideo.star.video.glitch.YouTubeExplorer;

/**
 * Intent extra names for the video upload flow: the library and the share screen hand the clip
 * duration (whole seconds) to AAPopularUploadTitleActivity, which adds the title and description.
 */
public class UploadExtraKeys {
    public static final String DURATION_KEY = "upload_duration";
    public static final String TITLE_KEY = "upload_title";
    public static final String DESCRIPTION_KEY = "upload_description";
}
