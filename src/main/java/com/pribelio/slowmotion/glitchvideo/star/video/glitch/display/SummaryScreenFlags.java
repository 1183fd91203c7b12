package com.pribelio.slowmotion.glitchvideo.star.video.glitch.display;

/**
 * The state flags of the slideshow summary screen. The pro row starts clickable and the music
 * counts as on the device until a download of it starts; every other flag starts cleared.
 */
public class SummaryScreenFlags {
    public boolean isBackPressed;
    public boolean shouldPrepareMovie;
    public boolean shouldRestoreState;
    public boolean isProClickEnabled = true;
    public boolean isPopupShown;
    public boolean isTitleAlertShown;
    public boolean isKeyboardOpen;
    public boolean isTitleSaved;
    public boolean isProUsed;
    public boolean themeDownloadFailed;
    public boolean musicDownloadFailed;
    public boolean isMusicDownloaded = true;
}
