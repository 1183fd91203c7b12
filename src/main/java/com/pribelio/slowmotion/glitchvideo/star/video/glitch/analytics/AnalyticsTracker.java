/*
 * Gives screens and features one analytics entry point: each named method here passes its
 * arguments, unchanged and in the same order, to a single MixpanelAnalytics instance held in
 * logger. The only state is that logger, built in the constructor, and the static instance that
 * getInstance creates on first use. Some record* methods, plus countVisit and countVideoRecorded,
 * call incrementPeopleProperty with a fixed label, and all but countVideoRecorded send an event
 * first, so one user action updates both an event and a per-user counter. Other methods set user,
 * purchase, trial or opt-out state on the logger, or return the logger's super properties.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Forwards each call to one MixpanelAnalytics method, and some methods also increment a
 * people-property counter.
 */
public class AnalyticsTracker {

    /**
     * Filled lazily by getInstance. It stays null until the first call, then holds the one tracker
     * that every later getInstance caller shares.
     */
    private static AnalyticsTracker instance;
    /**
     * The only collaborator and the target of every forwarding method. It is assigned only in the
     * constructor and is private, so it is never replaced.
     */
    private MixpanelAnalytics logger;

    /**
     * Builds a new MixpanelAnalytics from the given context. Because the constructor is public,
     * code can create trackers apart from the shared one, each with its own logger.
     */
    public AnalyticsTracker(Context context) {
        this.logger = new MixpanelAnalytics(context);
    }

    /**
     * Returns the shared tracker and creates it on the first call. Only that first call's context
     * reaches the logger, since contexts passed later are ignored, so whoever calls first decides
     * which context the logger is built from.
     */
    public static AnalyticsTracker getInstance(Context context) {
        if (null == instance) {
            instance = new AnalyticsTracker(context);
        }

        return instance;
    }

    /**
     * Only increments the per-user counter and sends no event for the recording, unlike
     * countVisit, which does both.
     */
    public void countVideoRecorded() {
        logger.incrementPeopleProperty("Video Recorded Count");
    }

    /**
     * Passes the day count through as text. The caller does the formatting, and the tracker does
     * no arithmetic or checking on it.
     */
    public void setDaysSinceLastVisit(String daysSinceVisit) {
        this.logger.setDaysSinceLastVisit(daysSinceVisit);
    }

    /**
     * Same text pass-through as setDaysSinceLastVisit, measured from the first visit instead.
     */
    public void setDaysSinceFirstVisit(String daysSinceFirstVisit) {
        this.logger.setDaysSinceFirstVisit(daysSinceFirstVisit);
    }

    /**
     * Sends the launch event with its visit type first, then increments the visit counter. Each
     * call therefore adds exactly one to the counter, whatever visitType is.
     */
    public void countVisit(String visitType) {
        logger.trackAppLaunch(visitType);
        logger.incrementPeopleProperty(" Visit Count");
    }

    /**
     * Like the other trackEnter*, trackOpen* and no-argument methods here, this takes nothing and
     * sends one event for reaching a screen or tool.
     */
    public void trackEnterEditVideo() {
        logger.trackEnterEditVideo();
    }

    public void trackEnterRecordVideo() {
        logger.trackEnterRecordVideo();
    }

    public void trackEnterSideMenu() {
        logger.trackEnterSideMenu();
    }

    public void trackEnterMyVideos() {
        logger.trackEnterMyVideos();
    }

    /**
     * Pairs with trackTutorialPopupCancel: one event when the pop-up appears and one when it is
     * dismissed.
     */
    public void trackTutorialPopupShown() {
        logger.trackTutorialPopupShown();
    }

    public void trackTutorialPopupCancel() {
        logger.trackTutorialPopupCancel();
    }
    /**
     * Both the List and the ArrayList parameters are passed on as the same references, with no
     * copy made here. Nothing checks that videoNumber matches the list sizes or that videoLength
     * and videoSource line up.
     */
    public void trackEditStart(int videoNumber, List<Integer> videoLength, List<String> videoSource, String editSource, String videoSeenBefore, ArrayList<String> videoSourceList, ArrayList<String> editSourceList) {

        this.logger.trackEditStart(videoNumber, videoLength, videoSource, editSource, videoSeenBefore, videoSourceList, editSourceList);
    }

    /**
     * The video length is a long here and in recordVideoShared, an int in the save, edit and
     * record events, and a String in trackDownloadingVideo, so callers convert to the type each
     * event expects.
     */
    public void trackStartShareVideo(long videoLength, String videoSource, String videoShareSource) {

        this.logger.trackStartShareVideo(videoLength, videoSource, videoShareSource);
    }

    /**
     * Sends the event first, then increments the shared counter. The platform goes only into the
     * event, so the counter rises by one wherever the video was shared.
     */
    public void recordVideoShared(String sharePlatform, long videoLength, String videoShareSource) {

        this.logger.trackShareVideo(sharePlatform, videoLength, videoShareSource);
        logger.incrementPeopleProperty("Video Shared Count");
    }

    /**
     * Forwards the number and the screen the delete came from, unchanged.
     */
    public void trackDeleteVideo(int videoNumber, String videoDeleteSource) {
        this.logger.trackDeleteVideo(videoNumber, videoDeleteSource);
    }

    /**
     * Sends the purchase pop-up event. trackCancelPurchasePopUp takes the same three strings
     * for the cancel event.
     */
    public void trackPurchasePopUp(String source, String item, String price) {

        this.logger.trackPurchasePopUp(source, item, price);
    }

    public void trackCancelPurchasePopUp(String source, String item, String price) {

        this.logger.trackCancelPurchasePopUp(source, item, price);
    }

    /**
     * Adds a campaign string ahead of the same source, item and price that the pop-up events take.
     * The price stays a String here, whereas trackPurchase takes a double.
     */
    public void trackPurchaseComplete(String campaign, String source, String item, String price) {
        this.logger.trackPurchaseComplete(campaign, source, item, price);
    }


    /**
     * A restore sends only its source; no item or price goes with this event.
     */
    public void trackPurchaseRestored(String source) {

        this.logger.trackPurchaseRestored(source);
    }

    public void trackEnterThemes() {

        this.logger.trackEnterThemes();
    }

    /**
     * Sends the theme-selected event, then increments the themes counter once per call, so picking
     * the same theme twice counts twice.
     */
    public void recordThemeUsed(String themeSelected) {
        this.logger.trackThemeSelected(themeSelected);
        logger.incrementPeopleProperty("Themes Used Count");
    }

    /**
     * Sends the save event. recordVideosEdited and trackCancelCreateVideo share this twelve-argument
     * shape but send the created and cancel events, and only recordVideosEdited increments a
     * counter.
     */
    public void trackSaveVideo(int noOfThemes, int noOfClips, int noOfVisualEffects, int noOfSoundEffects, int noOfText, int numberOfMusicApplied, int videoLength, List<String> videoSource, List<String> vfxName, List<String> sfxName, String themeName, String musicName) {
        this.logger.trackSaveVideo(noOfThemes, noOfClips, noOfVisualEffects, noOfSoundEffects, noOfText, numberOfMusicApplied, videoLength, videoSource, vfxName, sfxName, themeName, musicName);
    }

    public void trackOpenEditTools() {

        this.logger.trackOpenEditTools();
    }

    /**
     * Forwards the theme, effect and music names in that order. The tracker does not check which
     * of them are set.
     */
    public void trackTapToPurchase(String themeName, String effectName, String musicName) {

        this.logger.trackTapToPurchase(themeName, effectName, musicName);
    }

    public void trackEnterLibraryPreview() {

        this.logger.trackEnterLibraryPreview();
    }

    public void trackOpenAddMusic() {

        this.logger.trackOpenAddMusic();
    }

    /**
     * The genre sits between the source and the name, the same order that trackLiveMusicAdded
     * uses.
     */
    public void trackMusicSelected(String musicSource, String musicGenre, String musicName) {

        this.logger.trackMusicSelected(musicSource, musicGenre, musicName);
    }

    public void trackOpenCutVideo() {

        this.logger.trackOpenCutVideo();
    }

    public void trackVideoCut() {

        this.logger.trackVideoCut();
    }

    public void trackOpenVideoAdded() {

        this.logger.trackOpenVideoAdded();
    }

    /**
     * The count and the two lists are forwarded as given. Nothing checks that numberofvideo equals
     * the list sizes.
     */
    public void trackNewVideoAdded(int numberofvideo, List<Integer> videoLength, List<String> videoSource) {

        this.logger.trackNewVideoAdded(numberofvideo, videoLength, videoSource);
    }

    /**
     * Takes the first eight arguments of trackSaveVideo, without the effect, sound, theme and
     * music names.
     */
    public void trackEditPreview(int noOfThemes, int noOfClips, int noOfVisualEffects, int noOfSoundEffects, int noOfText, int numberOfMusicApplied, int videoLength, List<String> videoSource) {
        this.logger.trackEditPreview(noOfThemes, noOfClips, noOfVisualEffects, noOfSoundEffects, noOfText, numberOfMusicApplied, videoLength, videoSource);
    }

    public void trackEnterExplore() {

        this.logger.trackEnterExplore();
    }

    public void trackClipCut() {

        this.logger.trackClipCut();
    }

    public void trackOpenTextTool() {

        this.logger.trackOpenTextTool();
    }

    public void trackClickAddText() {
        this.logger.trackClickAddText();
    }

    /**
     * Sends the text-added event and increments the text counter. trackTextMoved sends text-moved
     * with the same two ints and no counter.
     */
    public void recordTextAdded(int fontnumber, int fontcolor) {
        this.logger.trackTextAdded(fontnumber, fontcolor);
        logger.incrementPeopleProperty("Text Added Count");
    }

    public void trackTextRemoved() {

        this.logger.trackTextRemoved();
    }

    public void trackTextEdited() {

        this.logger.trackTextEdited();
    }

    public void trackOpenReverseVideo() {

        this.logger.trackOpenReverseVideo();
    }

    public void trackVideoReversed() {

        this.logger.trackVideoReversed();
    }

    /**
     * Sends the created-video event, then increments the edited counter. trackSaveVideo takes the
     * same twelve arguments but leaves the counter alone, so calling both for one video sends two
     * events and one increment.
     */
    public void recordVideosEdited(int noOfThemes, int noOfClips, int noOfVisualEffects, int noOfSoundEffects, int noOfText, int numberOfMusicApplied, int videoLength, List<String> videoSource, List<String> vfxName, List<String> sfxName, String themeName, String musicName) {
        this.logger.trackCreatedVideo(noOfThemes, noOfClips, noOfVisualEffects, noOfSoundEffects, noOfText, numberOfMusicApplied, videoLength, videoSource, vfxName, sfxName, themeName, musicName);
        logger.incrementPeopleProperty("Videos Edited Count");
    }

    public void trackOpenFxMenu() {

        this.logger.trackOpenFxMenu();
    }

    /**
     * Forwards the effect name to the logger and increments the visual-effects counter once per
     * call, whichever effect it is.
     */
    public void recordVisualFx(String effectName) {

        this.logger.noOpDeviceId(effectName);
        logger.incrementPeopleProperty(" Visual Fx count");
    }

    /**
     * Same pattern for sound effects, with a separate counter label.
     */
    public void recordSoundFx(String effectName) {

        this.logger.noOpSecondaryId(effectName);
        logger.incrementPeopleProperty(" Sound Fx Count");
    }

    public void noOpHostName(String hostName) {
        this.logger.noOpHostName(hostName);
    }

    public void trackOpenVisualFx() {
        this.logger.trackOpenVisualFx();
    }

    public void trackOpenSoundFx() {
        this.logger.trackOpenSoundFx();
    }

    public void noOpUtmSource(String utmSource) {
        this.logger.noOpUtmSource(utmSource);
    }

    /**
     * cameramode is forwarded as text. It is also the first argument of the start, pause and stop
     * record events below.
     */
    public void trackFlipCamera(String cameramode) {
        this.logger.trackFlipCamera(cameramode);
    }

    /**
     * The start event carries only the mode and counts. The pause and stop events also add
     * videoLength and the visual and sound effect counts.
     */
    public void trackStartRecord(String cameramode, int noOfThemes, int noOfClips, int numberOfMusicApplied) {
        this.logger.trackStartRecord(cameramode, noOfThemes, noOfClips, numberOfMusicApplied);
    }

    public void trackPauseRecord(String cameramode, int videoLength, int noOfThemes, int numberOfFxApplied, int noOfVisualEffects, int noOfSoundEffects) {
        this.logger.trackPauseRecord(cameramode, videoLength, noOfThemes, numberOfFxApplied, noOfVisualEffects, noOfSoundEffects);
    }

    public void trackStopRecord(String cameramode, int videoLength, int noOfThemes, int numberOfMusicApplied, int noOfVisualEffects, int noOfSoundEffects) {
        this.logger.trackStopRecord(cameramode, videoLength, noOfThemes, numberOfMusicApplied, noOfVisualEffects, noOfSoundEffects);
    }

    /**
     * Sets an identity value on the logger rather than sending an event.
     */
    public void setDeviceId(String deviceId) {
        this.logger.setDeviceId(deviceId);
    }

    /**
     * A general setter: label and value go straight to the logger, for properties that have no
     * method of their own.
     */
    public void setPeopleProperty(String label, String value) {
        logger.setPeopleProperty(label, value);
    }

    public void recordNoop(String word10, String word11, String word14) {
    }

    public void trackCancelCreateVideo(int noOfThemes, int noOfClips, int noOfVisualEffects, int noOfSoundEffects, int noOfText, int numberOfMusicApplied, int videoLength, List<String> videoSource, List<String> vfxName, List<String> sfxName, String themeName, String musicName) {
        this.logger.trackCancelCreateVideo(noOfThemes, noOfClips, noOfVisualEffects, noOfSoundEffects, noOfText, numberOfMusicApplied, videoLength, videoSource, vfxName, sfxName, themeName, musicName);
    }

    /**
     * Forwards only the source the store was opened from.
     */
    public void trackEnterStore(String source) {
        this.logger.trackEnterStore(source);
    }

    /**
     * All three values are Strings here, videoLength included, unlike the numeric lengths in the
     * other video events.
     */
    public void trackDownloadingVideo(String videoLength, String videoName, String source) {

        this.logger.trackDownloadingVideo(videoLength, videoName, source);
    }

    /**
     * Sends only the first-launch event and, unlike countVisit, increments no counter.
     */
    public void trackFirstLaunch() {
        this.logger.trackFirstLaunch();
    }

    public void trackTextMoved(int fontnumber, int fontcolor) {
        this.logger.trackTextMoved(fontnumber, fontcolor);
    }

    public void trackTextScaled() {
        this.logger.trackTextScaled();
    }

    public void trackTextRotated() {
        this.logger.trackTextRotated();
    }

    public void trackOpenMyMusic() {
        this.logger.trackOpenMyMusic();
    }

    public void trackVideoRearranged() {
        this.logger.trackVideoRearranged();
    }

    public void trackEnterGifs() {
        this.logger.trackEnterGifs();
    }

    public void trackEnterGifMyVideos() {
        this.logger.trackEnterGifMyVideos();
    }

    /**
     * Takes a source, unlike the two GIF entry events above it.
     */
    public void trackEnterGifCam(String source) {
        this.logger.trackEnterGifCam(source);
    }

    /**
     * Carries one int length and a video name in place of the length and source lists that
     * trackEditStart sends. The two source lists are still passed on as given.
     */
    public void trackGifEditStart(int vidLength, String videoName, String editSource, String source, ArrayList<String> videoSourceList, ArrayList<String> editSourceList) {
        this.logger.trackGifEditStart(vidLength, videoName, editSource, source, videoSourceList, editSourceList);
    }

    public void trackPositionAdjusted() {
        this.logger.trackPositionAdjusted();
    }

    /**
     * The GIF text events take text measure, font, colour, start position, GIF length, then
     * duration and interval as Strings. trackGifTextAdded, trackGifTextEdited and trackGifPreview
     * use this same order.
     */
    public void trackTextPositionAdjusted(int textLenHorizontal, String font, String fontColor, int lengthtextStartPosition, int gifLen, String gifDuration, String interval) {
        this.logger.trackTextPositionAdjusted(textLenHorizontal, font, fontColor, lengthtextStartPosition, gifLen, gifDuration, interval);
    }

    /**
     * Zoom in and zoom out send the same three values; only the event differs.
     */
    public void trackZoomIn(int vidLength, String gifDuration, String interval) {
        this.logger.trackZoomIn(vidLength, gifDuration, interval);
    }

    public void trackZoomOut(int vidLength, String gifDuration, String interval) {
        this.logger.trackZoomOut(vidLength, gifDuration, interval);
    }

    /**
     * Carries both the GIF length and the source video length, where most GIF events carry just
     * one.
     */
    public void trackGifEditContinue(int gifLength, int vidLength, String gifDuration, String interval) {
        this.logger.trackGifEditContinue(gifLength, vidLength, gifDuration, interval);
    }

    /**
     * This method and the three trackOpenGif* methods after it all take GIF length, duration and
     * interval.
     */
    public void trackEnterAddText(int gifLen, String gifDuration, String interval) {
        this.logger.trackEnterAddText(gifLen, gifDuration, interval);
    }

    public void trackOpenGifFonts(int gifLen, String gifDuration, String interval) {
        this.logger.trackOpenGifFonts(gifLen, gifDuration, interval);
    }

    public void trackOpenGifFontColours(int gifLen, String gifDuration, String interval) {
        this.logger.trackOpenGifFontColours(gifLen, gifDuration, interval);
    }

    public void trackOpenGifTextTrim(int gifLen, String gifDuration, String interval) {
        this.logger.trackOpenGifTextTrim(gifLen, gifDuration, interval);
    }

    public void trackGifTextAdded(int textLen, String font, String fontColor, int lengthtextStartPosition, int gifLen, String gifDuration, String interval) {
        this.logger.trackGifTextAdded(textLen, font, fontColor, lengthtextStartPosition, gifLen, gifDuration, interval);
    }

    public void trackGifTextEdited(int textLen, String font, String fontColor, int lengthtextStartPosition, int gifLen, String gifDuration, String interval) {
        this.logger.trackGifTextEdited(textLen, font, fontColor, lengthtextStartPosition, gifLen, gifDuration, interval);
    }

    public void trackGifPreview(int textLen, String font, String fontColor, int lengthtextStartPosition, int gifLen, String gifDuration, String interval) {
        this.logger.trackGifPreview(textLen, font, fontColor, lengthtextStartPosition, gifLen, gifDuration, interval);
    }

    /**
     * Puts the share source before the platform, while recordVideoShared puts the platform first,
     * so argument order is not shared across share events.
     */
    public void trackShareGif(String shareSource, String platform, int gifLen, String gifDuration, String interval) {
        this.logger.trackShareGif(shareSource, platform, gifLen, gifDuration, interval);
    }

    /**
     * Sends the GIF save event. trackCreatedGif and trackCancelCreateGif use the same argument order
     * for the created and cancel events.
     */
    public void trackSaveGif(String fileType, int textLen, String font, String fontColor, int lengthtextStartPosition, int gifLen, String gifDuration, String interval) {
        this.logger.trackSaveGif(fileType, textLen, font, fontColor, lengthtextStartPosition, gifLen, gifDuration, interval);
    }

    public void trackCreatedGif(String gifType, int textLen, String font, String fontColor, int lengthtextStartPosition, int gifLen, String gifDuration, String interval) {
        this.logger.trackCreatedGif(gifType, textLen, font, fontColor, lengthtextStartPosition, gifLen, gifDuration, interval);
    }

    public void trackCancelCreateGif(String gifType, int textLen, String font, String fontColor, int lengthtextStartPosition, int gifLen, String gifDuration, String interval) {
        this.logger.trackCancelCreateGif(gifType, textLen, font, fontColor, lengthtextStartPosition, gifLen, gifDuration, interval);
    }

    public void trackEnterSlideshows() {
        this.logger.trackEnterSlideshows();
    }

    /**
     * The media count is sent alongside separate photo and video counts. The tracker does not
     * check that they add up.
     */
    public void trackSlideshowContinue(int mediaCount, int photoCount, int videoCount, int videolength, ArrayList<String> videoSource, ArrayList<String> videoSourceList) {
        this.logger.trackSlideshowContinue(mediaCount, photoCount, videoCount, videolength, videoSource, videoSourceList);
    }

    public void trackMediaPreview() {
        this.logger.trackMediaPreview();
    }

    /**
     * The four theme methods from here all take themeName first, then media, photo and video
     * counts and the length.
     */
    public void trackSlideshowThemePreview(String themeName, int mediaCount, int photoCount, int videoCount, int videolength) {
        this.logger.trackSlideshowThemePreview(themeName, mediaCount, photoCount, videoCount, videolength);
    }

    public void trackSlideshowThemeSelected(String themeName, int mediaCount, int photoCount, int videoCount, int videolength) {
        this.logger.trackSlideshowThemeSelected(themeName, mediaCount, photoCount, videoCount, videolength);
    }

    public void trackThemeDownloadStart(String themeName, int mediaCount, int photoCount, int videoCount, int videolength) {
        this.logger.trackThemeDownloadStart(themeName, mediaCount, photoCount, videoCount, videolength);
    }

    public void trackThemeDownloadComplete(String themeName, int mediaCount, int photoCount, int videoCount, int videolength) {
        this.logger.trackThemeDownloadComplete(themeName, mediaCount, photoCount, videoCount, videolength);
    }

    /**
     * trackSlideshowMusicPreview through trackSlideshowTrialStart share this argument order and
     * differ only in the slideshow or music event they send.
     */
    public void trackSlideshowMusicPreview(String musicSource, String musicName, String musicArtistName, int mediaCount, int photoCount, int videoCount, int videolength, String themeName) {
        this.logger.trackSlideshowMusicPreview(musicSource, musicName, musicArtistName, mediaCount, photoCount, videoCount, videolength, themeName);
    }

    public void trackSlideshowMusicSelected(String musicSource, String musicName, String musicArtistName, int mediaCount, int photoCount, int videoCount, int videolength, String themeName) {
        this.logger.trackSlideshowMusicSelected(musicSource, musicName, musicArtistName, mediaCount, photoCount, videoCount, videolength, themeName);
    }

    public void trackMusicDownloadStart(String musicSource, String musicName, String musicArtistName, int mediaCount, int photoCount, int videoCount, int videolength, String themeName) {
        this.logger.trackMusicDownloadStart(musicSource, musicName, musicArtistName, mediaCount, photoCount, videoCount, videolength, themeName);
    }

    public void trackMusicDownloadComplete(String musicSource, String musicName, String musicArtistName, int mediaCount, int photoCount, int videoCount, int videolength, String themeName) {
        this.logger.trackMusicDownloadComplete(musicSource, musicName, musicArtistName, mediaCount, photoCount, videoCount, videolength, themeName);
    }

    public void trackSlideshowTitleAdded(String musicSource, String musicName, String musicArtistName, int mediaCount, int photoCount, int videoCount, int videolength, String themeName) {
        this.logger.trackSlideshowTitleAdded(musicSource, musicName, musicArtistName, mediaCount, photoCount, videoCount, videolength, themeName);
    }

    public void trackMakeMyMovie(String musicSource, String musicName, String musicArtistName, int mediaCount, int photoCount, int videoCount, int videolength, String themeName) {
        this.logger.trackMakeMyMovie(musicSource, musicName, musicArtistName, mediaCount, photoCount, videoCount, videolength, themeName);
    }

    public void trackSlideshowSaved(String musicSource, String musicName, String musicArtistName, int mediaCount, int photoCount, int videoCount, int videolength, String themeName) {
        this.logger.trackSlideshowSaved(musicSource, musicName, musicArtistName, mediaCount, photoCount, videoCount, videolength, themeName);
    }

    public void trackSlideshowEdited(String musicSource, String musicName, String musicArtistName, int mediaCount, int photoCount, int videoCount, int videolength, String themeName) {
        this.logger.trackSlideshowEdited(musicSource, musicName, musicArtistName, mediaCount, photoCount, videoCount, videolength, themeName);
    }

    public void trackSlideshowSaveCancel(String musicSource, String musicName, String musicArtistName, int mediaCount, int photoCount, int videoCount, int videolength, String themeName) {
        this.logger.trackSlideshowSaveCancel(musicSource, musicName, musicArtistName, mediaCount, photoCount, videoCount, videolength, themeName);
    }

    public void trackSlideshowTrialStart(String musicSource, String musicName, String trackArtist, int mediaCount, int photoCount, int videoCount, int videoLength, String themeName) {
        this.logger.trackSlideshowTrialStart(musicSource, musicName, trackArtist, mediaCount, photoCount, videoCount, videoLength, themeName);
    }

    /**
     * Extends the slideshow arguments with the two source lists, the current theme and proMode,
     * the only boolean among the slideshow events.
     */
    public void trackSlideshowCreated(String musicSource, String musicName, String musicArtistName, int mediaCount, int photoCount, int videoCount, int videolength, ArrayList<String> videoSource, ArrayList<String> videoSourceList, String currentTheme, boolean proMode) {
        this.logger.trackSlideshowCreated(musicSource, musicName, musicArtistName, mediaCount, photoCount, videoCount, videolength, videoSource, videoSourceList, currentTheme, proMode);
    }

    /**
     * The order differs from the other slideshow events: the theme comes fourth and mediaCount
     * last, so a call copied from the music-family methods would put values in the wrong slots.
     */
    public void trackSlideshowPreviewed(String musicSource, String musicName, String musicArtistName, String currentTheme, int photoCount, int videoCount, int videolength, int mediaCount) {
        this.logger.trackSlideshowPreviewed(musicSource, musicName, musicArtistName, currentTheme, photoCount, videoCount, videolength, mediaCount);
    }

    /**
     * Sends only the platform and length; no media counts go with a slideshow share.
     */
    public void trackShareSlideshow(String platform, int vidLength) {
        this.logger.trackShareSlideshow(platform, vidLength);
    }

    /**
     * Takes no argument, so whatever gets registered comes from the logger itself.
     */
    public void registerUtmSource() {
        this.logger.registerUtmSource();
    }

    /**
     * Passes the flag straight to the logger. The tracker keeps no copy, and later calls here
     * still forward to the logger.
     */
    public void setOptOut(boolean optOut) {
        this.logger.setOptOut(optOut);
    }

    public void setCrashlyticsId(String advertisementId) {
        this.logger.setCrashlyticsId(advertisementId);
    }

    /**
     * Passes the int through without interpreting its values.
     */
    public void setTamperedStatus(int tampered) {
        this.logger.setTamperedStatus(tampered);
    }

    /**
     * Forwards to the logger's purchase-charge revoke. resetPurchaseStatus resets the purchase
     * status, and setPurchaseStatus sets it.
     */
    public void revokePurchaseCharge() {
        this.logger.revokePurchaseCharge();
    }

    public void setPurchaseStatus(boolean purchased) {
        this.logger.setPurchaseStatus(purchased);
    }

    /**
     * The price is a double here, unlike the String prices of the pop-up and purchase-complete
     * events. The date is whatever string the caller formats.
     */
    public void trackPurchase(String purchaseName, String purchaseDate, double priceValue) {
        this.logger.trackPurchase(purchaseName, purchaseDate, priceValue);
    }

    /**
     * Sends the pro-access event. trackProTrialPopUp uses the same nine arguments for the trial
     * pop-up event.
     */
    public void trackProAccess(String trialStatus, String slidehowmusic, String musicName, String trackArtist, int numberOfMedia, int photoCount, int videocount, int videoLength, String currentTheme) {
        this.logger.trackProAccess(trialStatus, slidehowmusic, musicName, trackArtist, numberOfMedia, photoCount, videocount, videoLength, currentTheme);
    }

    /**
     * The first argument is where the pop-up came from. The rest follow the music, media-count and
     * theme order of trackProAccess.
     */
    public void trackProTrialPopUp(String proTrialPopUpSource, String musicSource, String musicName, String trackArtist, int mediaCount, int photoCount, int videoCount, int videoLength, String themeName) {
        this.logger.trackProTrialPopUp(proTrialPopUpSource, musicSource, musicName, trackArtist, mediaCount, photoCount, videoCount, videoLength, themeName);
    }

    /**
     * The trial purchase and trial start events take only the event source.
     */
    public void trackSixMonthTrialPurchase(String eventSource) {
        this.logger.trackSixMonthTrialPurchase(eventSource);
    }

    public void resetPurchaseStatus() {
        this.logger.resetPurchaseStatus();
    }

    /**
     * Returns the logger's result as is, with no copy made here.
     */
    public JSONObject getSuperProperties() {
        return this.logger.getSuperPropertiesWithDeviceInfo();
    }

    public void trackStartFreeTrial(String eventSource) {
        this.logger.trackStartFreeTrial(eventSource);
    }

    public void trackOneYearTrialPurchase(String eventSource) {
        this.logger.trackOneYearTrialPurchase(eventSource);
    }

    /**
     * Trial status is a String, the same form trackProAccess takes as its first argument.
     */
    public void setTrialStatus(String trialStatus) {
        this.logger.setTrialStatus(trialStatus);
    }

    /**
     * The validation-failure and conversion-failure events carry only the reason text.
     */
    public void trackMovieValidationFailed(String mReason) {
        this.logger.trackMovieValidationFailed(mReason);
    }

    public void trackMovieConversionFailed(String mReason) {
        this.logger.trackMovieConversionFailed(mReason);
    }

    /**
     * Forwards the error text, the only value this event carries.
     */
    public void trackSlideshowDatabaseError(String databaseError) {
        this.logger.trackSlideshowDatabaseError(databaseError);
    }

    public void trackEnterLiveThemes(String trackSource) {
        this.logger.trackEnterLiveThemes(trackSource);
    }

    /**
     * Sends the live-theme event, then increments a counter separate from the one recordThemeUsed
     * increments.
     */
    public void recordLiveThemes(String themeName) {

        this.logger.trackLiveThemeSelected(themeName);
        logger.incrementPeopleProperty("Live Themes Used Count");
    }

    public void trackEnterAddLiveMusic() {

        this.logger.trackEnterAddLiveMusic();
    }

    /**
     * Takes the same source, genre and name order as trackMusicSelected, for the live flow.
     */
    public void trackLiveMusicAdded(String musicSource, String musicGenre, String musicName) {

        this.logger.trackLiveMusicAdded(musicSource, musicGenre, musicName);
    }

    public void noOpEvent() {

        this.logger.noOpEvent();
    }

    public void trackEnterEditRecommended() {

        this.logger.trackEnterEditRecommended();
    }

    public void trackEnterEditMyVideos() {

        this.logger.trackEnterEditMyVideos();
    }

    public void trackEnterEditSettings() {

        this.logger.trackEnterEditSettings();
    }

    /**
     * Live effects increment their own counters, separate from the ones recordVisualFx and
     * recordSoundFx use.
     */
    public void recordLiveVisualFx(String effectName) {

        this.logger.trackLiveVisualFxAdded(effectName);
        logger.incrementPeopleProperty("Live Visual Fx Count");
    }

    public void recordLiveSoundFx(String effectName) {

        this.logger.trackLiveSoundFxAdded(effectName);
        logger.incrementPeopleProperty("Live Sound FX Count");
    }

    public void trackEnterRecordSettings() {
        this.logger.trackEnterRecordSettings();
    }

    public void trackOpenLiveVisualFx() {
        this.logger.trackOpenLiveVisualFx();
    }

    public void trackOpenLiveSoundFx() {
        this.logger.trackOpenLiveSoundFx();
    }

    /**
     * Forwards the onboarding value as given.
     */
    public void trackOnboardingCompleted(String onboardingValue) {
        this.logger.trackOnboardingCompleted(onboardingValue);
    }

    public void trackTutorialStart() {
        this.logger.trackTutorialStart();
    }

    /**
     * Of the tutorial events, only the skip event carries data: the point where the user left.
     */
    public void trackTutorialSkip(String exitPoint) {
        this.logger.trackTutorialSkip(exitPoint);
    }

    public void trackTutorialFinish() {
        this.logger.trackTutorialFinish();
    }

    /**
     * Camera, photos and contact permissions each have a separate no-argument event for granted
     * and for denied.
     */
    public void trackCameraPermissionGranted() {
        this.logger.trackCameraPermissionGranted();
    }

    public void trackCameraPermissionDenied() {
        this.logger.trackCameraPermissionDenied();
    }

    public void trackPhotosPermissionGranted() {
        this.logger.trackPhotosPermissionGranted();
    }

    public void trackPhotosPermissionDenied() {
        this.logger.trackPhotosPermissionDenied();
    }

    public void trackContactPermissionGranted() {
        this.logger.trackContactPermissionGranted();
    }

    public void trackContactPermissionDenied() {
        this.logger.trackContactPermissionDenied();
    }

    public void trackHideFxBar() {
        this.logger.trackHideFxBar();
    }


    /**
     * Forwards the chosen resolution as text.
     */
    public void trackResolutionChange(String resolutionSelected) {
        this.logger.trackResolutionChange(resolutionSelected);
    }

    // Functions with empty implementation

    public void recordPairA(String word2, String word3) {
    }

    public void noopA(){
    }

    public void recordPairC(String word2, String word3) {
    }

    public void noopB(){
    }

    public void recordPairD(String word2, String word3) {
    }

    public void noopD(){
    }

    public void noopE(){
    }

    public void noopZ(){
    }
}
