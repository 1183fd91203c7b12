package com.pribelio.slowmotion.glitchvideo.star.video.glitch.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Forwards each call to one MixpanelAnalytics method, and some methods also increment a
 * people-property counter. The logger call decides which event is sent, not the method name, so
 * check it before reusing a method.
 */
public class AnalyticsTracker {

    private static AnalyticsTracker instance;
    private MixpanelAnalytics logger;

    /**
     * This constructor is public, so an instance built here is separate from the one cached by
     * getInstance.
     */
    public AnalyticsTracker(Context context) {
        this.logger = new MixpanelAnalytics(context);
    }

    /**
     * Built on the first call and kept from then on. Only the context from that first call is used
     * to create the logger; later contexts are ignored.
     */
    public static AnalyticsTracker getInstance(Context context) {
        if (null == instance) {
            instance = new AnalyticsTracker(context);
        }

        return instance;
    }

    /**
     * Counter names are exact strings. Changing spelling, case or spacing starts a separate
     * counter instead of adding to the existing one.
     */
    public void countVideoRecorded() {
        logger.incrementPeopleProperty("Video Recorded Count");
    }

    /**
     * The value is passed on as days since last visit, not sent as an event.
     */
    public void trackEvent(String value) {
        this.logger.setDaysSinceLastVisit(value);
    }

    /**
     * The key is passed on as days since first visit.
     */
    public void trackEventKey(String key) {
        this.logger.setDaysSinceFirstVisit(key);
    }

    /**
     * Sends the launch event first, then increments the visit counter. The counter name begins
     * with a space, and that space is part of the key.
     */
    public void countVisit(String visitType) {
        logger.trackAppLaunch(visitType);
        logger.incrementPeopleProperty(" Visit Count");
    }

    public void trackFirstEvent() {
        logger.trackEnterEditVideo();
    }

    public void trackSecondEvent() {
        logger.trackEnterRecordVideo();
    }

    public void trackThirdEvent() {
        logger.trackEnterSideMenu();
    }

    public void trackFourthEvent() {
        logger.trackEnterMyVideos();
    }

    public void trackFifthEvent() {
        logger.trackTutorialPopupShown();
    }

    public void trackSixthEvent() {
        logger.trackTutorialPopupCancel();
    }
    /**
     * This seven-argument overload sends the edit-start event. The three-argument overload with
     * the same name sends the new-video-added event instead.
     */
    public void recordTrimSession(int orientation, List<Integer> sessionList, List<String> sessionListString, String word13, String word14, ArrayList<String> listItemA, ArrayList<String> listItemB) {

        this.logger.trackEditStart(orientation, sessionList, sessionListString, word13, word14, listItemA, listItemB);
    }

    /**
     * Takes the long first, while recordVideoShared takes it second. Keep each order when calling.
     */
    public void recordLongEvent(long value, String word11, String word14) {

        this.logger.trackStartShareVideo(value, word11, word14);
    }

    /**
     * Sends the share event and then increments the shared-video counter.
     */
    public void recordVideoShared(String word11, long value, String word14) {

        this.logger.trackShareVideo(word11, value, word14);
        logger.incrementPeopleProperty("Video Shared Count");
    }

    public void recordIntEvent(int orientation, String word17) {
        this.logger.trackDeleteVideo(orientation, word17);
    }

    /**
     * Sends the purchase pop-up event. recordTripleAlt takes the same three strings for the cancel
     * event.
     */
    public void recordTriple(String word10, String word11, String word14) {

        this.logger.trackPurchasePopUp(word10, word11, word14);
    }

    public void recordTripleAlt(String word10, String word11, String word14) {

        this.logger.trackCancelPurchasePopUp(word10, word11, word14);
    }

    /**
     * Sends the purchase-complete event, with a fourth string beyond the pop-up events.
     */
    public void recordQuad(String word10, String word11, String word14, String keyw0) {
        this.logger.trackPurchaseComplete(word10, word11, word14, keyw0);
    }


    /**
     * Forwards to the purchase-restored event.
     */
    public void recordRemoval(String word15) {

        this.logger.trackPurchaseRestored(word15);
    }

    public void flushRemovals() {

        this.logger.trackEnterThemes();
    }

    public void recordThemeUsed(String word15) {
        this.logger.trackThemeSelected(word15);
        logger.incrementPeopleProperty("Themes Used Count");
    }

    /**
     * Sends the save event. recordVideosEdited and recordExportSettings share this twelve-argument
     * shape but send the created and cancel events, and only recordVideosEdited increments a
     * counter.
     */
    public void recordEditSettings(int word17, int len3, int orientation, int len4, int len5, int len6, int chars, List<String> sessionList, List<String> sessionListString, List<String> len7, String word13, String word14) {
        this.logger.trackSaveVideo(word17, len3, orientation, len4, len5, len6, chars, sessionList, sessionListString, len7, word13, word14);
    }

    public void clearThemes() {

        this.logger.trackOpenEditTools();
    }

    public void recordCategoryTriple(String word10, String word11, String word14) {

        this.logger.trackTapToPurchase(word10, word11, word14);
    }

    public void flushCategories() {

        this.logger.trackEnterLibraryPreview();
    }

    public void flushFilters() {

        this.logger.trackOpenAddMusic();
    }

    public void recordDetailTriple(String word10, String word11, String word14) {

        this.logger.trackMusicSelected(word10, word11, word14);
    }

    public void flushAudio() {

        this.logger.trackOpenCutVideo();
    }

    public void flushExport() {

        this.logger.trackVideoCut();
    }

    public void flushShare() {

        this.logger.trackOpenVideoAdded();
    }

    /**
     * Unlike the seven-argument overload above, this one sends the new-video-added event.
     */
    public void recordTrimSession(int orientation, List<Integer> sessionList, List<String> sessionListString) {

        this.logger.trackNewVideoAdded(orientation, sessionList, sessionListString);
    }

    /**
     * Sends the edit-preview event. It takes a single list, where the save and created events take
     * three.
     */
    public void recordSpeedSession(int word17, int len3, int orientation, int len4, int len5, int len6, int len8, List<String> len7) {
        this.logger.trackEditPreview(word17, len3, orientation, len4, len5, len6, len8, len7);
    }

    public void flushSpeed() {

        this.logger.trackEnterExplore();
    }

    public void flushReverse() {

        this.logger.trackClipCut();
    }

    public void flushLoop() {

        this.logger.trackOpenTextTool();
    }

    public void flushCrop() {
        this.logger.trackClickAddText();
    }

    /**
     * Sends the text-added event and increments the text counter. recordIntPair sends text-moved
     * with the same two ints and no counter.
     */
    public void recordTextAdded(int orientation, int index) {
        this.logger.trackTextAdded(orientation, index);
        logger.incrementPeopleProperty("Text Added Count");
    }

    public void flushText() {

        this.logger.trackTextRemoved();
    }

    public void flushStickers() {

        this.logger.trackTextEdited();
    }

    public void flushFonts() {

        this.logger.trackOpenReverseVideo();
    }

    public void flushColors() {

        this.logger.trackVideoReversed();
    }

    /**
     * The only one of the three twelve-argument video methods that also increments a counter.
     */
    public void recordVideosEdited(int word17, int len3, int orientation, int len4, int len5, int len6, int chars, List<String> sessionList, List<String> sessionListString, List<String> len7, String word13, String word14) {
        this.logger.trackCreatedVideo(word17, len3, orientation, len4, len5, len6, chars, sessionList, sessionListString, len7, word13, word14);
        logger.incrementPeopleProperty("Videos Edited Count");
    }

    public void flushEdited() {

        this.logger.trackOpenFxMenu();
    }

    /**
     * This counter name has a leading space and a lowercase "count". It must be kept exactly as
     * written to keep adding to the same property.
     */
    public void recordVisualFx(String word15) {

        this.logger.noOpDeviceId(word15);
        logger.incrementPeopleProperty(" Visual Fx count");
    }

    /**
     * This counter name has a leading space, which must be kept for the same reason.
     */
    public void recordSoundFx(String word15) {

        this.logger.noOpSecondaryId(word15);
        logger.incrementPeopleProperty(" Sound Fx Count");
    }

    public void recordKeyOnly(String word16) {
        this.logger.noOpHostName(word16);
    }

    public void flushLiveFx() {
        this.logger.trackOpenVisualFx();
    }

    public void flushLiveSound() {
        this.logger.trackOpenSoundFx();
    }

    public void recordKeyI(String word16) {
        this.logger.noOpUtmSource(word16);
    }

    public void recordKeyJ(String word16) {
        this.logger.trackFlipCamera(word16);
    }

    public void recordStringInts(String word17, int orientation, int len3, int len4) {
        this.logger.trackStartRecord(word17, orientation, len3, len4);
    }

    public void recordStringIntsFull(String word17, int orientation, int len3, int len4, int len5, int len6) {
        this.logger.trackPauseRecord(word17, orientation, len3, len4, len5, len6);
    }

    public void recordStringIntsAlt(String word17, int orientation, int len3, int len4, int len5, int len6) {
        this.logger.trackStopRecord(word17, orientation, len3, len4, len5, len6);
    }

    /**
     * The string is passed on as the device id, not sent as an event.
     */
    public void recordKeyK(String word16) {
        this.logger.setDeviceId(word16);
    }

    /**
     * Passes both strings straight to setPeopleProperty, with no counter.
     */
    public void recordPair(String word10, String word11) {
        logger.setPeopleProperty(word10, word11);
    }

    public void recordNoop(String word10, String word11, String word14) {
    }

    public void recordExportSettings(int word17, int len3, int orientation, int len4, int len5, int len6, int chars, List<String> sessionList, List<String> sessionListString, List<String> len7, String word13, String word14) {
        this.logger.trackCancelCreateVideo(word17, len3, orientation, len4, len5, len6, chars, sessionList, sessionListString, len7, word13, word14);
    }

    public void recordKeyL(String word16) {
        this.logger.trackEnterStore(word16);
    }

    public void recordTripleF(String word10, String word11, String word14) {

        this.logger.trackDownloadingVideo(word10, word11, word14);
    }

    public void flushC() {
        this.logger.trackFirstLaunch();
    }

    public void recordIntPair(int orientation, int index) {
        this.logger.trackTextMoved(orientation, index);
    }

    public void flushF() {
        this.logger.trackTextScaled();
    }

    public void flushG() {
        this.logger.trackTextRotated();
    }

    public void flushH() {
        this.logger.trackOpenMyMusic();
    }

    public void flushI() {
        this.logger.trackVideoRearranged();
    }

    public void flushJ() {
        this.logger.trackEnterGifs();
    }

    public void flushK() {
        this.logger.trackEnterGifMyVideos();
    }

    public void recordKeyM(String word16) {
        this.logger.trackEnterGifCam(word16);
    }

    /**
     * Sends the GIF edit-start event. Unlike the video edit start, it takes three strings between
     * the int and the lists.
     */
    public void recordStringSession(int orientation, String word11, String word12, String word13, ArrayList<String> itemList1, ArrayList<String> itemList2) {
        this.logger.trackGifEditStart(orientation, word11, word12, word13, itemList1, itemList2);
    }

    public void flushL() {
        this.logger.trackPositionAdjusted();
    }

    public void recordMixedEvent(int orientation, String word11, String word12, int index, int len3, String word15, String word14) {
        this.logger.trackTextPositionAdjusted(orientation, word11, word12, index, len3, word15, word14);
    }

    public void recordTypedEvent(int orientation, String word11, String word12) {
        this.logger.trackZoomIn(orientation, word11, word12);
    }

    public void recordTypedEventB(int orientation, String word11, String word12) {
        this.logger.trackZoomOut(orientation, word11, word12);
    }

    public void recordIntStringPair(int orientation, int index, String word11, String word12) {
        this.logger.trackGifEditContinue(orientation, index, word11, word12);
    }

    public void recordTypedEventC(int orientation, String word11, String word12) {
        this.logger.trackEnterAddText(orientation, word11, word12);
    }

    public void recordTypedEventD(int orientation, String word11, String word12) {
        this.logger.trackOpenGifFonts(orientation, word11, word12);
    }

    public void recordTypedEventE(int orientation, String word11, String word12) {
        this.logger.trackOpenGifFontColours(orientation, word11, word12);
    }

    public void recordTypedEventF(int orientation, String word11, String word12) {
        this.logger.trackOpenGifTextTrim(orientation, word11, word12);
    }

    public void recordMixedEventB(int orientation, String word11, String word12, int index, int len3, String word15, String word14) {
        this.logger.trackGifTextAdded(orientation, word11, word12, index, len3, word15, word14);
    }

    public void recordMixedEventC(int orientation, String word11, String word12, int index, int len3, String word15, String word14) {
        this.logger.trackGifTextEdited(orientation, word11, word12, index, len3, word15, word14);
    }

    public void recordMixedEventD(int orientation, String word11, String word12, int index, int len3, String word15, String word14) {
        this.logger.trackGifPreview(orientation, word11, word12, index, len3, word15, word14);
    }

    public void recordFiveArgs(String word10, String word11, int orientation, String word13, String word14) {
        this.logger.trackShareGif(word10, word11, orientation, word13, word14);
    }

    /**
     * Sends the GIF save event. recordEightArgsB and recordEightArgsC use the same argument order
     * for the created and cancel events.
     */
    public void recordEightArgs(String word10, int orientation, String word11, String word12, int index, int len3, String word15, String word14) {
        this.logger.trackSaveGif(word10, orientation, word11, word12, index, len3, word15, word14);
    }

    public void recordEightArgsB(String word10, int orientation, String word11, String word12, int index, int len3, String word15, String word14) {
        this.logger.trackCreatedGif(word10, orientation, word11, word12, index, len3, word15, word14);
    }

    public void recordEightArgsC(String word10, int orientation, String word11, String word12, int index, int len3, String word15, String word14) {
        this.logger.trackCancelCreateGif(word10, orientation, word11, word12, index, len3, word15, word14);
    }

    public void flushM() {
        this.logger.trackEnterSlideshows();
    }

    public void recordQuadSession(int orientation, int index, int len3, int chars, ArrayList<String> itemList1, ArrayList<String> itemList2) {
        this.logger.trackSlideshowContinue(orientation, index, len3, chars, itemList1, itemList2);
    }

    public void flushN() {
        this.logger.trackMediaPreview();
    }

    public void recordStringQuadInts(String word10, int orientation, int len3, int len4, int len5) {
        this.logger.trackSlideshowThemePreview(word10, orientation, len3, len4, len5);
    }

    public void recordStringQuadIntsB(String word10, int orientation, int len3, int len4, int len5) {
        this.logger.trackSlideshowThemeSelected(word10, orientation, len3, len4, len5);
    }

    public void recordStringQuadIntsC(String word10, int orientation, int len3, int len4, int len5) {
        this.logger.trackThemeDownloadStart(word10, orientation, len3, len4, len5);
    }

    public void recordStringQuadIntsD(String word10, int orientation, int len3, int len4, int len5) {
        this.logger.trackThemeDownloadComplete(word10, orientation, len3, len4, len5);
    }

    /**
     * recordSetting through recordSettingJ share this argument order and differ only in the
     * slideshow or music event they send.
     */
    public void recordSetting(String word10, String word11, String word12, int orientation, int len3, int len4, int len5, String word14) {
        this.logger.trackSlideshowMusicPreview(word10, word11, word12, orientation, len3, len4, len5, word14);
    }

    public void recordSettingB(String word10, String word11, String word12, int orientation, int len3, int len4, int len5, String word14) {
        this.logger.trackSlideshowMusicSelected(word10, word11, word12, orientation, len3, len4, len5, word14);
    }

    public void recordSettingC(String word10, String word11, String word12, int orientation, int len3, int len4, int len5, String word14) {
        this.logger.trackMusicDownloadStart(word10, word11, word12, orientation, len3, len4, len5, word14);
    }

    public void recordSettingD(String word10, String word11, String word12, int orientation, int len3, int len4, int len5, String word14) {
        this.logger.trackMusicDownloadComplete(word10, word11, word12, orientation, len3, len4, len5, word14);
    }

    public void recordSettingE(String word10, String word11, String word12, int orientation, int len3, int len4, int len5, String word14) {
        this.logger.trackSlideshowTitleAdded(word10, word11, word12, orientation, len3, len4, len5, word14);
    }

    public void recordSettingF(String word10, String word11, String word12, int orientation, int len3, int len4, int len5, String word14) {
        this.logger.trackMakeMyMovie(word10, word11, word12, orientation, len3, len4, len5, word14);
    }

    public void recordSettingG(String word10, String word11, String word12, int orientation, int len3, int len4, int len5, String word14) {
        this.logger.trackSlideshowSaved(word10, word11, word12, orientation, len3, len4, len5, word14);
    }

    public void recordSettingH(String word10, String word11, String word12, int orientation, int len3, int len4, int len5, String word14) {
        this.logger.trackSlideshowEdited(word10, word11, word12, orientation, len3, len4, len5, word14);
    }

    public void recordSettingI(String word10, String word11, String word12, int orientation, int len3, int len4, int len5, String word14) {
        this.logger.trackSlideshowSaveCancel(word10, word11, word12, orientation, len3, len4, len5, word14);
    }

    public void recordSettingJ(String word10, String word11, String word12, int orientation, int len3, int len4, int len5, String word14) {
        this.logger.trackSlideshowTrialStart(word10, word11, word12, orientation, len3, len4, len5, word14);
    }

    /**
     * Sends the slideshow-created event, which is the only slideshow event that takes lists and a
     * boolean.
     */
    public void recordSettingList(String word10, String word11, String word12, int orientation, int len3, int len4, int len5, ArrayList<String> itemList1, ArrayList<String> itemList2, String word14, boolean aBoolean) {
        this.logger.trackSlideshowCreated(word10, word11, word12, orientation, len3, len4, len5, itemList1, itemList2, word14, aBoolean);
    }

    public void recordSettingQuad(String word10, String word11, String word12, String word16, int orientation, int len3, int len4, int len5) {
        this.logger.trackSlideshowPreviewed(word10, word11, word12, word16, orientation, len3, len4, len5);
    }

    public void recordKeyCount(String word16, int count) {
        this.logger.trackShareSlideshow(word16, count);
    }

    public void flushO() {
        this.logger.registerUtmSource();
    }

    /**
     * The flag is passed on unchanged as the logger's opt-out setting.
     */
    public void setFlagA(boolean flag) {
        this.logger.setOptOut(flag);
    }

    /**
     * The string is passed on as the crash-report id, not sent as an event.
     */
    public void recordKeyN(String word16) {
        this.logger.setCrashlyticsId(word16);
    }

    /**
     * The int is passed on as the tampered status.
     */
    public void recordIntA(int count) {
        this.logger.setTamperedStatus(count);
    }

    /**
     * Forwards to the logger's purchase-charge revoke. flushQ resets the purchase status, and
     * setFlagB sets it.
     */
    public void flushP() {
        this.logger.revokePurchaseCharge();
    }

    public void setFlagB(boolean flag) {
        this.logger.setPurchaseStatus(flag);
    }

    /**
     * Sends a purchase event that carries its amount as a double.
     */
    public void recordDouble(String word10, String word11, double amount) {
        this.logger.trackPurchase(word10, word11, amount);
    }

    /**
     * Sends the pro-access event. recordNineArgsB uses the same nine arguments for the trial
     * pop-up event.
     */
    public void recordNineArgs(String word10, String word11, String word12, String word14, int orientation, int len3, int len4, int len5, String keyw0) {
        this.logger.trackProAccess(word10, word11, word12, word14, orientation, len3, len4, len5, keyw0);
    }

    public void recordNineArgsB(String word10, String word11, String word12, String word14, int orientation, int len3, int len4, int len5, String keyw0) {
        this.logger.trackProTrialPopUp(word10, word11, word12, word14, orientation, len3, len4, len5, keyw0);
    }

    public void recordKeyP(String word16) {
        this.logger.trackSixMonthTrialPurchase(word16);
    }

    public void flushQ() {
        this.logger.resetPurchaseStatus();
    }

    /**
     * Returns the logger's super properties together with device info, as built by
     * getSuperPropertiesWithDeviceInfo.
     */
    public JSONObject getSuperProperties() {
        return this.logger.getSuperPropertiesWithDeviceInfo();
    }

    public void recordKeyO(String word16) {
        this.logger.trackStartFreeTrial(word16);
    }

    public void recordKeyQ(String word16) {
        this.logger.trackOneYearTrialPurchase(word16);
    }

    /**
     * The string is passed on as the trial status, not sent as an event.
     */
    public void recordKeyR(String word16) {
        this.logger.setTrialStatus(word16);
    }

    public void recordKeyS(String word16) {
        this.logger.trackMovieValidationFailed(word16);
    }

    public void recordKeyT(String word16) {
        this.logger.trackMovieConversionFailed(word16);
    }

    public void recordKeyU(String word16) {
        this.logger.trackSlideshowDatabaseError(word16);
    }

    public void recordKeyV(String word16) {
        this.logger.trackEnterLiveThemes(word16);
    }

    /**
     * Sends the live theme event and increments its own counter, which is separate from the
     * "Themes Used Count" kept by recordThemeUsed.
     */
    public void recordLiveThemes(String word15) {

        this.logger.trackLiveThemeSelected(word15);
        logger.incrementPeopleProperty("Live Themes Used Count");
    }

    public void flushS() {

        this.logger.trackEnterAddLiveMusic();
    }

    public void recordTripleG(String word10, String word11, String word14) {

        this.logger.trackLiveMusicAdded(word10, word11, word14);
    }

    public void flushT() {

        this.logger.noOpEvent();
    }

    public void flushU() {

        this.logger.trackEnterEditRecommended();
    }

    public void flushV() {

        this.logger.trackEnterEditMyVideos();
    }

    public void flushW() {

        this.logger.trackEnterEditSettings();
    }

    /**
     * The "Fx" casing in this counter name differs from the "FX" in the live sound counter. Each
     * must stay as written.
     */
    public void recordLiveVisualFx(String word15) {

        this.logger.trackLiveVisualFxAdded(word15);
        logger.incrementPeopleProperty("Live Visual Fx Count");
    }

    /**
     * This counter uses an uppercase "FX", unlike the live visual counter.
     */
    public void recordLiveSoundFx(String word15) {

        this.logger.trackLiveSoundFxAdded(word15);
        logger.incrementPeopleProperty("Live Sound FX Count");
    }

    public void flushX() {
        this.logger.trackEnterRecordSettings();
    }

    public void flushY() {
        this.logger.trackOpenLiveVisualFx();
    }

    public void flushZ() {
        this.logger.trackOpenLiveSoundFx();
    }

    public void recordKeyZ(String word16) {
        this.logger.trackOnboardingCompleted(word16);
    }

    public void flushAa() {
        this.logger.trackTutorialStart();
    }

    public void recordKeyAa(String word16) {
        this.logger.trackTutorialSkip(word16);
    }

    public void flushAb() {
        this.logger.trackTutorialFinish();
    }

    public void flushAc() {
        this.logger.trackCameraPermissionGranted();
    }

    public void flushAd() {
        this.logger.trackCameraPermissionDenied();
    }

    public void flushAe() {
        this.logger.trackPhotosPermissionGranted();
    }

    public void flushAf() {
        this.logger.trackPhotosPermissionDenied();
    }

    public void flushAg() {
        this.logger.trackContactPermissionGranted();
    }

    public void flushAh() {
        this.logger.trackContactPermissionDenied();
    }

    public void flushAi() {
        this.logger.trackHideFxBar();
    }


    public void recordKeyB(String word16) {
        this.logger.trackResolutionChange(word16);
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
