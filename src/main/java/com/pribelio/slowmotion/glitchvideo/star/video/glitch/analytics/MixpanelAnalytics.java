/*
 * Records app analytics through the Mixpanel Android library in three forms: named events with a
 * JSON property bag, super properties that are registered once and attached to later events, and
 * People profile fields. The constructor gets the shared instance for its token and seeds profile
 * counters and device flags with setOnce. If no trial status is registered yet, it also registers
 * a default one. The purchase methods keep a running list, a date list and a rounded total in
 * super properties, mirror them to the profile, and use trackCharge to record or offset revenue.
 * Most track methods build a new JSONObject, call track, and print any JSONException instead of
 * rethrowing it. The static helpers get separate instances under other tokens to identify the user
 * and set up push.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.obnevex.multimedia.utils.HardwareAccelStatus;
import com.obnevex.multimedia.utils.RootChecker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.mixpanel.android.mpmetrics.OnMixpanelUpdatesReceivedListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.referrals.ReferralManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each wrapper holds one MixpanelAPI. The library hands back one shared instance per token within
 * the app, so several wrappers built from any context feed the same event queue and super
 * properties.
 */
public class MixpanelAnalytics {
    /**
     * The constructor is the only place that uses this token. The static helpers pass their own
     * token literals, which gives them separate instances, each with its own distinct id and
     * persisted state.
     */
    private static final String MIX_PANEL_TOKEN = "YOUR_MIXPANEL_TOKEN_1";

    /**
     * Assigned once in the constructor and used by every instance method. No method checks it for
     * null, so all of them depend on the constructor having run.
     */
    private MixpanelAPI mixpanel;

    public MixpanelAnalytics(Context context) {
        mixpanel = MixpanelAPI.getInstance(context, MIX_PANEL_TOKEN);
        // The listener only writes an error-level log line when the library reports new People
        // updates. Nothing reads the update contents.
        mixpanel.getPeople().addOnMixpanelUpdatesReceivedListener(new OnMixpanelUpdatesReceivedListener() {
            @Override
            public void onMixpanelUpdatesReceived() {
                Log.e("MixPanelAnalytics", "onMixpanelUpdatesReceived: new update");
            }
        });
        // Profile defaults are sent before checkTrialStatus, so the profile already has its
        // counters by the time any default trial status is written.
        initializeUserProfile(context);
        checkTrialStatus();
    }

    /**
     * Uses its own token's instance and calls identify with that instance's own distinct id, so
     * the People updates it queues are tied to a profile. It then registers for push using the
     * sender id constant.
     */
    public static void identifyUser(Context context) {
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, "YOUR_MIXPANEL_TOKEN_2");

        MixpanelAPI.People people = mixpanel.getPeople();
        people.identify(mixpanel.getDistinctId());
        people.initPushHandling(GOOGLE_PROJECT_NUMBER);
    }

    /**
     * This is a compile-time constant, so the static methods above can use it even though it is
     * declared after them.
     */
    private static final String GOOGLE_PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";

    /**
     * The default is written only when the key is missing. Super properties persist across
     * launches, so a status set earlier by setTrialStatus survives each new construction and is
     * not reset here.
     */
    private void checkTrialStatus() {
        try {
            // throws when the property has never been registered
            mixpanel.getSuperProperties().getString("Trial Status");
        } catch (JSONException e) {
            // On a missing key, the default goes through setTrialStatus, which writes it both as a
            // super property and to the profile.
            setTrialStatus("Not subscribed");
            e.printStackTrace();
        }
    }

    public void noOpEvent() {

    }

    /**
     * Registering a one-key object merges it into the existing super properties and leaves the
     * other keys alone. Because the same value is then set on the profile, event properties and
     * profile stay in step for this field.
     */
    public void setTrialStatus(String trialStatus) {
        JSONObject superProperties = new JSONObject();
        try {
            superProperties.put("Trial Status", trialStatus);
            mixpanel.registerSuperProperties(superProperties);
            mixpanel.getPeople().set("Trial Status", trialStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does what identifyUser does on its own token's instance, then asks the library to show a
     * pending in-app notification. That step needs an Activity rather than a plain Context, which
     * is why the parameter type differs.
     */
    public static void identifyUserWithNotification(Activity context) {
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, "YOUR_MIXPANEL_TOKEN_3");

        MixpanelAPI.People people = mixpanel.getPeople();
        people.identify(mixpanel.getDistinctId());
        people.initPushHandling(GOOGLE_PROJECT_NUMBER);

        people.showNotificationIfAvailable(context);
    }

    /**
     * Returns the distinct id of the instance for this token. If getting the instance or the id
     * throws anything, it returns an empty string, so callers must handle that value.
     */
    public static String getDistinctId2(Context context) {
        try {
            MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, "YOUR_MIXPANEL_TOKEN_4");

            return mixpanel.getDistinctId();
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Seeds the profile. setOnce writes a counter's 0 only when the profile lacks that property,
     * so values already counted up through incrementPeopleProperty are never reset on relaunch.
     * Keys are matched exactly, leading spaces included, so an increment elsewhere must use the
     * identical string to hit the same counter.
     */
    private void initializeUserProfile(Context context) {
        mixpanel.getPeople().setOnce(" Visit Count", 0);
        mixpanel.getPeople().setOnce("Video Recorded Count", 0);
        mixpanel.getPeople().setOnce("Videos Edited Count", 0);
        mixpanel.getPeople().setOnce("Video Shared Count", 0);
        mixpanel.getPeople().setOnce("Themes Used Count", 0);
        mixpanel.getPeople().setOnce("Live Themes Used Count", 0);
        // These two use set rather than setOnce, so both are overwritten with YES every time a
        // wrapper is constructed.
        mixpanel.getPeople().set("Notifiation Explore", "YES");
        mixpanel.getPeople().set("Notification Update", "YES");
        mixpanel.getPeople().setOnce(" Visual Fx count", 0);
        mixpanel.getPeople().setOnce("Live Visual Fx Count", 0);
        mixpanel.getPeople().setOnce(" Sound Fx Count", 0);
        mixpanel.getPeople().setOnce("Live Sound FX Count", 0);
        mixpanel.getPeople().setOnce("Text Added Count", 0);
        // This key was already given a setOnce above. setOnce keeps the first value, so the
        // profile ends up with one 0.
        mixpanel.getPeople().setOnce("Video Recorded Count", 0);

        // Any status value that is not a multiple of 11 counts as tampered. For example 22 % 11 =
        // 0 gives No, and 23 % 11 = 1 gives Yes; a negative value such as -5 gives remainder -5,
        // which is also Yes.
        boolean tampered = HardwareAccelStatus.getHardwareAccStatus(context) % 11 != 0;
        String isTampered = (tampered) ? "Yes" : "No";
        // With setOnce, the first Tampered value the profile receives is the one that stays, so
        // later results from this check or from setTamperedStatus do not replace it.
        mixpanel.getPeople().setOnce("Tampered", isTampered);

        boolean rooted = RootChecker.isRooted();
        String isRooted = (rooted) ? "Yes" : "No";
        mixpanel.getPeople().setOnce("Rooted", isRooted);

        // Stores the default locale's language code, such as en. Any exception is swallowed so
        // that profile setup still completes.
        try {
            String language = Locale.getDefault().getLanguage();
            mixpanel.getPeople().setOnce("Language", language);
        } catch (Exception ex) {

        }
    }

    public void noOpDeviceId(String deviceId) {

    }

    public void noOpSecondaryId(String id) {

    }

    /**
     * Registers the ReferralManager referral code as the bch_utm_source super property, which then
     * goes out with later events. If the code is null, put removes the key, the registered object
     * is empty, and any earlier value stays in place.
     */
    public void registerUtmSource() {
        JSONObject superProperties = new JSONObject();
        try {
            superProperties.put("bch_utm_source", ReferralManager.getInstance().getReferralCode());
            mixpanel.registerSuperProperties(superProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void noOpHostName(String hostName) {

    }

    public void noOpUtmSource(String utmSource) {

    }

    /**
     * Merges the library's device-info map into the object returned by getSuperProperties and
     * returns that object. Only revokePurchaseCharge here reads its result, and it uses it to look
     * up Purchase Value.
     */
    public JSONObject getSuperPropertiesWithDeviceInfo() {
        JSONObject superProperties = mixpanel.getSuperProperties();
        Map<String, String> properties = mixpanel.getDeviceInfo();

        try {
            Set<String> keys = properties.keySet();
            for (String key : keys) {
                try {
                    // A device-info key that matches an existing super property replaces it in the
                    // returned object. A failure on one key is ignored and the loop goes on to the
                    // next; the outer catch covers a failure while iterating the map.
                    superProperties.put(key, properties.get(key));
                } catch (Exception ex) {

                }
            }
        } catch (Exception ex) {

        }
        return superProperties;
    }


    /* ============================= EVENTS =============================*/
    public void trackStartFreeTrial(String eventSource) {
        // The lowercase key source is shared with the store and purchase pop-up events, so all of
        // them can be broken down by the same property.
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("source", eventSource);
            mixpanel.track("Start Free Trial", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackSixMonthTrialPurchase(String eventSource) {
        // Same shape as trackStartFreeTrial, with only the event name changed.
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("source", eventSource);
            mixpanel.track("Tap to purchase 6 months Trial", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackOneYearTrialPurchase(String eventSource) {
        // Same shape as trackSixMonthTrialPurchase, for the one-year option.
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("source", eventSource);
            mixpanel.track("Tap to purchase 1 year Trial", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*++++++++++++++++++++++++ Purchase ++++++++++++++++++++++++*/
    public void resetPurchaseStatus() {
        // Overwrites all four purchase super properties with empty arrays, a 0.0 total and Not
        // Purchased, and mirrors them to the profile. After this, the next trackPurchase starts
        // its lists from empty and its total from zero.
        JSONObject superProperties = new JSONObject();
        try {
            superProperties.put("Purchase Status", "Not Purchased");
            superProperties.put("Purchase List", new JSONArray());
            superProperties.put("Purchase Date", new JSONArray());
            superProperties.put("Purchase Value", 0.0);
            mixpanel.registerSuperProperties(superProperties);
            // The profile copy gets a float 0 while the super property holds a double 0.0. Both
            // read back as zero through getDouble.
            setPurchaseProperties(new JSONArray(), new JSONArray(), 0.f, "Not Purchased");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one purchase to the stored lists, adds its price to the running total, and
     * re-registers the results. It records the revenue, then updates the profile. The date is
     * stored exactly as passed; nothing parses or checks it.
     */
    public void trackPurchase(String purchaseName, String purchaseDate, double priceValue) {
        JSONObject superProperties = new JSONObject();
        try {
            JSONArray purchaseList;
            try {
                // A missing key or a value that is not an array ends up in the catch, so the first
                // purchase after install or reset begins with a fresh empty array.
                purchaseList = mixpanel.getSuperProperties().getJSONArray("Purchase List");
            } catch (Exception e) {
                purchaseList = new JSONArray();
            }
            // There is no duplicate check. A list holding a and then buying b gives [a, b], and
            // buying a again gives [a, b, a].
            purchaseList.put(purchaseName);
            superProperties.put("Purchase List", purchaseList);

            JSONArray purchaseDateList;
            try {
                purchaseDateList = mixpanel.getSuperProperties().getJSONArray("Purchase Date");
            } catch (Exception e) {
                purchaseDateList = new JSONArray();
            }
            // Dates are appended in the same order as names, so index i of both arrays describes
            // the same purchase as long as they only change together here and in
            // resetPurchaseStatus.
            purchaseDateList.put(purchaseDate);
            superProperties.put("Purchase Date", purchaseDateList);

            double oldPurchaseValue;
            try {
                oldPurchaseValue = mixpanel.getSuperProperties().getDouble("Purchase Value");
            } catch (Exception e) {
                // With no stored total, or one that getDouble cannot read, the sum starts at zero.
                oldPurchaseValue = 0.0;
            }

            // the formatted text is parsed back, so the decimal separator must be '.'
            DecimalFormat df = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));
            // Rounding to at most two decimals also cleans up float noise from the previous total.
            // For example, a stored 7.98f reads back as 7.980000019..., and adding a 1.00 price
            // formats to 8.98. A total of 4.99 plus 2.99 formats to 7.98. The pattern has no
            // grouping separator, so 1234.5 formats as 1234.5 and parses back.
            Float newPurchaseValue = Float.parseFloat(df.format(oldPurchaseValue + priceValue));
            superProperties.put("Purchase Value", newPurchaseValue);
            // Only the list, date and total keys are re-registered here. The Purchase Status super
            // property is not touched, while the profile is set to Purchased below.
            mixpanel.registerSuperProperties(superProperties);
            // Revenue is charged with the unrounded price as given, not with the rounded total.
            trackRevenue(priceValue);

            setPurchaseProperties(purchaseList, purchaseDateList, newPurchaseValue.floatValue(), "Purchased");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the four purchase fields to the People profile with set, replacing any previous
     * values. Callers pass the same arrays they registered as super properties, so both copies
     * match.
     */
    private void setPurchaseProperties(JSONArray purchaseList, JSONArray purchaseDateList, float newPurchaseValue, String status) {
        mixpanel.getPeople().set("Purchase List", purchaseList);
        mixpanel.getPeople().set("Purchase Date", purchaseDateList);
        mixpanel.getPeople().set("Purchase Value", newPurchaseValue);
        mixpanel.getPeople().set("Purchase Status", status);
    }

    /**
     * Updates only the status, in both the super properties and the profile. The purchase list,
     * dates and total are left as they are.
     */
    public void setPurchaseStatus(boolean purchased) {
        JSONObject superProperties = new JSONObject();
        try {
            String status = purchased ? "Purchased" : "Not Purchased";
            superProperties.put("Purchase Status", status);
            mixpanel.registerSuperProperties(superProperties);
            mixpanel.getPeople().set("Purchase Status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opting out tracks an OptOut event and requests a flush while tracking is still on; after
     * optOutTracking the library stops recording new data. Opting back in only calls
     * optInTracking, and no event is tracked for that.
     */
    public void setOptOut(boolean optOut) {
        if (optOut) {
            mixpanel.track("OptOut");
            flushEvents();
            // Calling this before the track and flush would mean the OptOut event is no longer
            // recorded.
            mixpanel.optOutTracking();
            Log.d("MixPanelAnalytics", "OPT OUT");
        } else {
            Log.d("MixPanelAnalytics", "DO NOT OPT OUT");
            mixpanel.optInTracking();
        }
    }

    /**
     * Only the value 1 maps to Yes; 0, 2 or any other number gives No. Since the constructor
     * already sent a setOnce for Tampered, the profile keeps whichever value reached it first.
     */
    public void setTamperedStatus(int tampered) {
        String isTampered = (tampered == 1) ? "Yes" : "No";
        mixpanel.getPeople().setOnce("Tampered", isTampered);
    }

    /**
     * Stores the given id on the profile under CrashlyticsId, with set so a newer id replaces the
     * old one, and writes it to the info log.
     */
    public void setCrashlyticsId(String advertisementId) {
        Log.i("MixPanelAnalytics", "sendGoogleAdvertisingId: " + advertisementId);
        mixpanel.getPeople().set("CrashlyticsId", advertisementId);
    }

    /**
     * Adds a transaction of this amount to the profile's revenue, with no extra properties.
     * trackPurchase calls it once per purchase, and revokePurchaseCharge passes a negative amount
     * to offset earlier charges.
     */
    public void trackRevenue(double priceValue) {
        mixpanel.getPeople().trackCharge(priceValue, null);
    }

    /**
     * Offsets everything charged so far by recording a negative charge of the stored total, then
     * clears all purchase state. For example, a stored total of 7.98 produces trackCharge(-7.98)
     * followed by resetPurchaseStatus.
     */
    public void revokePurchaseCharge() {
        JSONObject superProperties = getSuperPropertiesWithDeviceInfo();
        double purchaseValue;
        try {
            purchaseValue = superProperties.getDouble("Purchase Value");
        } catch (JSONException e) {
            e.printStackTrace();
            // If no total was ever registered, the charge becomes -0.0, and the reset below still
            // runs.
            purchaseValue = 0;
        }
        mixpanel.getPeople().trackCharge(-purchaseValue, null);
        resetPurchaseStatus();
    }

    /*++++++++++++++++++++++++ Purchase ++++++++++++++++++++++++*/
    public void trackProAccess(String trialStatus, String slidehowmusic, String musicName, String trackArtist, int numberOfMedia, int photoCount, int videocount, int videoLength, String currentTheme) {
        // The music fields follow the rule every slideshow event here uses. If musicName equals
        // GlitchStarUtils.julyThemeName ignoring case, Track Name is sent as name-artist;
        // otherwise it is the name alone. A null musicName skips the match, and putting null
        // removes the key. A null artist in the matched case is concatenated as the text null.
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Pro Trial Status", trialStatus);
            eventProperties.put("Music Source", slidehowmusic);
            // The null test comes first because calling equalsIgnoreCase on a null name would
            // throw a NullPointerException, which the JSONException handler does not catch.
            if (musicName != null && musicName.equalsIgnoreCase(GlitchStarUtils.julyThemeName)) {
                String displayName = musicName + "-" + trackArtist;
                eventProperties.put("Track Name", displayName);
            } else {
                eventProperties.put("Track Name", musicName);
            }
            eventProperties.put("Theme Name", currentTheme);
            eventProperties.put("Media Count", numberOfMedia);
            eventProperties.put("Photo Count", photoCount);
            eventProperties.put("Video Count", videocount);
            eventProperties.put("Video Length", videoLength);
            mixpanel.track("Access Slideshow Pro", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackProTrialPopUp(String proTrialPopUpSource, String musicSource, String musicName, String trackArtist, int mediaCount, int photoCount, int videoCount, int videoLength, String themeName) {
        // Builds the same properties as trackProAccess, except that the first key is Pro Pop Up
        // Source instead of Pro Trial Status.
        JSONObject eventProperties = new JSONObject();

        try {
            eventProperties.put("Pro Pop Up Source", proTrialPopUpSource);
            eventProperties.put("Music Source", musicSource);
            if (musicName != null && musicName.equalsIgnoreCase(GlitchStarUtils.julyThemeName)) {
                String displayName = musicName + "-" + trackArtist;
                eventProperties.put("Track Name", displayName);
            } else {
                eventProperties.put("Track Name", musicName);
            }
            eventProperties.put("Theme Name", themeName);
            eventProperties.put("Media Count", mediaCount);
            eventProperties.put("Photo Count", photoCount);
            eventProperties.put("Video Count", videoCount);
            eventProperties.put("Video Length", videoLength);
            mixpanel.track("Slideshow Pro Trial Pop Up", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackSlideshowTrialStart(String musicSource, String musicName, String trackArtist, int mediaCount, int photoCount, int videoCount, int videoLength, String themeName) {
        // Builds the pro-event property set without a source or trial-status key. Only the music,
        // theme and media counts are sent.
        JSONObject eventProperties = new JSONObject();

        try {
            eventProperties.put("Music Source", musicSource);

            if (musicName != null && musicName.equalsIgnoreCase(GlitchStarUtils.julyThemeName)) {
                String displayName = musicName + "-" + trackArtist;
                eventProperties.put("Track Name", displayName);
            } else {
                eventProperties.put("Track Name", musicName);
            }

            eventProperties.put("Theme Name", themeName);
            eventProperties.put("Media Count", mediaCount);
            eventProperties.put("Photo Count", photoCount);
            eventProperties.put("Video Count", videoCount);
            eventProperties.put("Video Length", videoLength);
            mixpanel.track("Slideshow Pro Trial Start", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackMovieValidationFailed(String mReason) {
        // The reason string is sent as given under Reason. A null reason removes the key, so the
        // event goes out with no properties of its own.
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Reason", mReason);
            mixpanel.track("Movie Validation Failed", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackMovieConversionFailed(String mReason) {
        // Mirrors trackMovieValidationFailed, but for the conversion step.
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Reason", mReason);
            mixpanel.track("Movie Conversion Failed", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the library to send queued events and profile updates now instead of waiting for its
     * own schedule. setOptOut depends on this to get its last event out.
     */
    public void flushEvents() {
        mixpanel.flush();
    }


    /**
     * identify is called with the current distinct id before each increment so that the update is
     * tied to that profile. The step is 1, which pairs with the 0 seeds in initializeUserProfile,
     * so a first increment gives 1.
     */
    public void incrementPeopleProperty(String propertyName) {
        mixpanel.getPeople().identify(mixpanel.getDistinctId());
        mixpanel.getPeople().increment(propertyName, 1);
    }

    /**
     * The value is stored as a string, as given, so callers must format the number of days
     * themselves.
     */
    public void setDaysSinceLastVisit(String daysSinceVisit) {
        mixpanel.getPeople().set("Days Since Last Visit", daysSinceVisit);
    }

    /**
     * Also a string. It is overwritten with set on each call, not accumulated.
     */
    public void setDaysSinceFirstVisit(String daysSinceFirstVisit) {
        mixpanel.getPeople().set("Days Since First Visit", daysSinceFirstVisit);
    }

    /**
     * Launch Source carries whatever label the caller passes.
     */
    public void trackAppLaunch(String launchSource) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Launch Source", launchSource);
            mixpanel.track("App Launch", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackEnterEditVideo() {
        // Sent with no event properties of its own, so only the registered super properties, such
        // as trial and purchase status, go with it.
        mixpanel.track("Enter Edit Video");
    }

    public void trackEnterRecordVideo() {
        mixpanel.track("Enter Record Video");
    }

    public void trackEnterSideMenu() {
        mixpanel.track("Enter Side Menu");
    }

    public void trackEnterMyVideos() {
        mixpanel.track("Enter My Videos");
    }

    public void trackTutorialPopupShown() {
        // Pairs with trackTutorialPopupCancel. The two event name strings differ in spelling and
        // must stay as written for existing reports to keep matching.
        mixpanel.track("Tutorial Pop up shown");
    }

    public void trackTutorialPopupCancel() {
        mixpanel.track("Totorial Pop up Cancel");
    }

    /**
     * The lists are copied into new ArrayLists before being put into the event. A null source list
     * stays null, and putting null removes the key, so Video Source or Source Details is simply
     * left out. videoSource is accepted but not sent; Video Source comes from videoSourceList.
     */
    public void trackEditStart(int videoNumber, List<Integer> videoLength, List<String> videoSource, String editSource, String videoSeenBefore, ArrayList<String> videoSourceList, ArrayList<String> editSourceList) {
        List<String> eventVideoSources = null;
        if(videoSourceList != null) {
            eventVideoSources = new ArrayList<>();
            eventVideoSources.addAll(videoSourceList);
        }
        List<String> eventEditSources = null;
        if(editSourceList != null) {
            eventEditSources = new ArrayList<>();
            eventEditSources.addAll(editSourceList);
        }

        try {
            JSONObject eventProperties = new JSONObject();
            eventProperties.put("Video Number", videoNumber);
            eventProperties.put("Video Length", videoLength);
            eventProperties.put("Video Source", eventVideoSources);
            eventProperties.put("Edit Source", editSource);
            // Recommended Video Name is added only when a value is given, so the event carries it
            // only for edits that started from that path.
            if (videoSeenBefore != null)
                eventProperties.put("Recommended Video Name", videoSeenBefore);
            eventProperties.put("Source Details", eventEditSources);
            mixpanel.track("Edit Start", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The length is a long here, while the edit and record events take an int.
     */
    public void trackStartShareVideo(long videoLength, String videoSource, String videoShareSource) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Video Length", videoLength);
            eventProperties.put("Video Source", videoSource);
            eventProperties.put("Share Source", videoShareSource);
            mixpanel.track("Start Share My Video", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Platform names the share target chosen by the caller; Share Source records where the share
     * started.
     */
    public void trackShareVideo(String sharePlatform, long videoLength, String videoShareSource) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Video Length", videoLength);
            eventProperties.put("Share Source", videoShareSource);
            eventProperties.put("Platform", sharePlatform);
            mixpanel.track("Share My Video", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Video Number is passed through unchanged; nothing here checks its range.
     */
    public void trackDeleteVideo(int videoNumber, String videoDeleteSource) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Video Number", videoNumber);
            eventProperties.put("Delete Source", videoDeleteSource);
            mixpanel.track("Delete My Video", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Price is sent as a display string, not a number, so it is not added to revenue. Revenue goes
     * only through trackRevenue.
     */
    public void trackPurchasePopUp(String source, String item, String price) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("source", source);
            eventProperties.put("Item", item);
            eventProperties.put("Price", price);
            mixpanel.track("Purchase Pop Up", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the same fields as trackPurchasePopUp, so the opened and cancelled counts can be
     * compared on the same properties.
     */
    public void trackCancelPurchasePopUp(String source, String item, String price) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("source", source);
            eventProperties.put("Item", item);
            eventProperties.put("Price", price);
            mixpanel.track("Cancel Purchase Pop up", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Campaign is sent only on this purchase event. Price stays a string, and no charge is
     * recorded here.
     */
    public void trackPurchaseComplete(String campaign, String source, String item, String price) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("campaign", campaign);
            eventProperties.put("source", source);
            eventProperties.put("Item", item);
            eventProperties.put("Price", price);
            mixpanel.track("Purchase Complete", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the source is sent. Restored purchases do not go through trackPurchase, so the stored
     * lists and total are left unchanged.
     */
    public void trackPurchaseRestored(String source) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("source", source);
            mixpanel.track("Purchase Restored", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent with no event properties of its own.
     */
    public void trackEnterThemes() {
        mixpanel.track("Enter Themes");
    }

    /**
     * An exact, case-sensitive match on GlitchStarUtils.julyThemeShortName is reported as
     * GlitchStarUtils.julyThemeTitle; any other name passes through. A null themeSelected throws a
     * NullPointerException that is not caught here.
     */
    public void trackThemeSelected(String themeSelected) {
        JSONObject eventProperties = new JSONObject();
        try {
            String displayThemeName = themeSelected.equals(GlitchStarUtils.julyThemeShortName) ? GlitchStarUtils.julyThemeTitle : themeSelected;
            eventProperties.put("Theme Name", displayThemeName);
            mixpanel.track("Theme Selected", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports counts plus the names of the effects used. noOfClips is accepted but not sent.
     */
    public void trackSaveVideo(int noOfThemes, int noOfClips, int noOfVisualEffects, int noOfSoundEffects,
                               int noOfText, int numberOfMusicApplied, int videoLength, List<String> videoSource, List<String> vfxName, List<String> sfxName,
                               String themeName, String musicName) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Video Theme Count", noOfThemes);
            eventProperties.put("Video VFX Count", noOfVisualEffects);
            eventProperties.put("Video SFX Count", noOfSoundEffects);
            eventProperties.put("Text Count", noOfText);
            eventProperties.put("Video Music Applied", numberOfMusicApplied);
            eventProperties.put("Video Source", videoSource);
            eventProperties.put("Video Length", videoLength);
            // VFX Name and SFX Name are added only for non-empty lists, as JSONArray copies.
            // vfxName and sfxName must not be null: calling size on null throws a
            // NullPointerException, which the JSONException handler does not catch.
            if (vfxName.size() > 0) {
                JSONArray jsonArray = new JSONArray(vfxName);
                eventProperties.put("VFX Name", jsonArray);
            }
            if (sfxName.size() > 0) {
                JSONArray jsonArray = new JSONArray(sfxName);
                eventProperties.put("SFX Name", jsonArray);
            }
            eventProperties.put("Theme Name", themeName);
            eventProperties.put("Music Name", musicName);
            mixpanel.track("Save Video", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackOpenEditTools() {
        mixpanel.track("Open Edit Tools");
    }

    /**
     * Any of the three names may be null, and a null name removes its key, so the event shows only
     * the kind of item that was tapped.
     */
    public void trackTapToPurchase(String themeName, String effectName, String musicName) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Theme Name", themeName);
            eventProperties.put("Effect Name", effectName);
            eventProperties.put("Music Name", musicName);
            mixpanel.track("Tap to Purchase", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackEnterLibraryPreview() {
        mixpanel.track("Enter Library Preview");
    }

    public void trackOpenAddMusic() {
        mixpanel.track("Open Add Music");
    }

    /**
     * Unlike the slideshow events, the music name is sent as given, with no artist added.
     */
    public void trackMusicSelected(String musicSource, String musicGenre, String musicName) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Music Source", musicSource);
            eventProperties.put("Music Genre", musicGenre);
            eventProperties.put("Music Name", musicName);
            mixpanel.track("Music Selected", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackOpenCutVideo() {
        mixpanel.track("Open Cut Video");
    }

    public void trackVideoCut() {
        mixpanel.track("Video Cut");
    }

    public void trackOpenVideoAdded() {
        mixpanel.track("Open Video Added");
    }

    /**
     * The lists are put as passed, without copying, so they should not be changed by the caller
     * before the event is sent. A null list removes its key.
     */
    public void trackNewVideoAdded(int numberofvideo, List<Integer> videoLength, List<String> videoSource) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Video Number", numberofvideo);
            eventProperties.put("Video Length", videoLength);
            eventProperties.put("Video Source", videoSource);
            mixpanel.track("New Video Added", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same counts as trackSaveVideo, but without effect, theme or music names, so previews and
     * saves can be compared on the counts alone.
     */
    public void trackEditPreview(int noOfThemes, int noOfClips, int noOfVisualEffects, int noOfSoundEffects,
                                 int noOfText, int numberOfMusicApplied, int videoLength, List<String> videoSource) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Video Theme Count", noOfThemes);
            eventProperties.put("Video VFX Count", noOfVisualEffects);
            eventProperties.put("Video SFX Count", noOfSoundEffects);
            eventProperties.put("Text Count", noOfText);
            eventProperties.put("Video Music Applied", numberOfMusicApplied);
            eventProperties.put("Video Length", videoLength);
            eventProperties.put("Video Source", videoSource);
            mixpanel.track("Edit Preview", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackEnterExplore() {
        mixpanel.track("Enter Explore");
    }

    public void trackClipCut() {
        mixpanel.track("Clip Cut");
    }

    public void trackOpenTextTool() {
        mixpanel.track("Open Text Tool");
    }

    public void trackClickAddText() {
        mixpanel.track("Click Add text");
    }

    /**
     * Font and colour are sent as the integers the caller uses, not as names.
     */
    public void trackTextAdded(int fontnumber, int fontcolor) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Font Colour", fontcolor);
            eventProperties.put("Font Selected", fontnumber);
            mixpanel.track("Text Added", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackTextRemoved() {
        mixpanel.track("Text Removed");
    }

    public void trackTextEdited() {
        mixpanel.track("Text Edited");
    }

    public void trackOpenReverseVideo() {
        mixpanel.track("Open Reverse Video");
    }

    public void trackVideoReversed() {
        mixpanel.track("Video Reversed");
    }

    /**
     * Built exactly like trackSaveVideo under a different event name, with the same non-null rule
     * for vfxName and sfxName.
     */
    public void trackCreatedVideo(int noOfThemes, int noOfClips, int noOfVisualEffects, int noOfSoundEffects,
                                  int noOfText, int numberOfMusicApplied, int videoLength, List<String> videoSource, List<String> vfxName, List<String> sfxName,
                                  String themeName, String musicName) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Video Theme Count", noOfThemes);
            eventProperties.put("Video VFX Count", noOfVisualEffects);
            eventProperties.put("Video SFX Count", noOfSoundEffects);
            eventProperties.put("Text Count", noOfText);
            eventProperties.put("Video Music Applied", numberOfMusicApplied);
            eventProperties.put("Video Length", videoLength);
            eventProperties.put("Video Source", videoSource);
            // Empty effect lists leave out the name keys, as in trackSaveVideo.
            if (vfxName.size() > 0) {
                JSONArray jsonArray = new JSONArray(vfxName);
                eventProperties.put("VFX Name", jsonArray);
            }
            if (sfxName.size() > 0) {
                JSONArray jsonArray = new JSONArray(sfxName);
                eventProperties.put("SFX Name", jsonArray);
            }
            eventProperties.put("Theme Name", themeName);
            eventProperties.put("Music Name", musicName);
            mixpanel.track("Created Video", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackOpenFxMenu() {
        mixpanel.track("Open FX Menu");
    }

    public void trackOpenVisualFx() {
        mixpanel.track("Open Visual FX");
    }

    public void trackOpenSoundFx() {
        mixpanel.track("Open Sound FX");
    }

    /**
     * Camera Mode is the caller's label for the camera side in use after the flip.
     */
    public void trackFlipCamera(String cameramode) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Camera Mode", cameramode);
            mixpanel.track("Flip Camera", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the camera mode, theme count and music count are sent. noOfClips is accepted but not
     * sent, and this event's music key is spelled Music applied.
     */
    public void trackStartRecord(String cameramode, int noOfThemes, int noOfClips, int numberOfMusicApplied) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Camera Mode", cameramode);
            eventProperties.put("Video Theme Count", noOfThemes);
            eventProperties.put("Music applied", numberOfMusicApplied);
            mixpanel.track("Start Record", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The effect counts go under VFX Applied and SFX Applied. numberOfFxApplied is accepted but
     * not sent.
     */
    public void trackPauseRecord(String cameramode, int videoLength, int noOfThemes, int numberOfFxApplied, int noOfVisualEffects, int noOfSoundEffects) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Camera Mode", cameramode);
            eventProperties.put("Video Length", videoLength);
            eventProperties.put("Video Theme Count", noOfThemes);
            eventProperties.put("VFX Applied", noOfVisualEffects);
            eventProperties.put("SFX Applied", noOfSoundEffects);
            mixpanel.track("Pause Record", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the Video VFX Count and Video SFX Count keys, like the edit events, rather than the
     * keys used by trackPauseRecord. numberOfMusicApplied is accepted but not sent.
     */
    public void trackStopRecord(String cameramode, int videoLength, int noOfThemes, int numberOfMusicApplied, int noOfVisualEffects, int noOfSoundEffects) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Camera Mode", cameramode);
            eventProperties.put("Video Length", videoLength);
            eventProperties.put("Video Theme Count", noOfThemes);
            eventProperties.put("Video VFX Count", noOfVisualEffects);
            eventProperties.put("Video SFX Count", noOfSoundEffects);
            mixpanel.track("Stop Record", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Written with set, so each call replaces the stored Device ID.
     */
    public void setDeviceId(String deviceId) {
        mixpanel.getPeople().set("Device ID", deviceId);
    }

    /**
     * Sets any string profile property by label, with no check on the key, so the label must match
     * the exact key other code reads or increments.
     */
    public void setPeopleProperty(String label, String value) {
        mixpanel.getPeople().set(label, value);
    }

    /**
     * Built like trackSaveVideo under a cancel event name. Video Source is put twice with the same
     * list; put replaces the value, so the event has one such key.
     */
    public void trackCancelCreateVideo(int noOfThemes, int noOfClips, int noOfVisualEffects, int noOfSoundEffects,
                                       int noOfText, int numberOfMusicApplied, int videoLength, List<String> videoSource, List<String> vfxName, List<String> sfxName,
                                       String themeName, String musicName) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Video Theme Count", noOfThemes);
            eventProperties.put("Video VFX Count", noOfVisualEffects);
            eventProperties.put("Video SFX Count", noOfSoundEffects);
            eventProperties.put("Text Count", noOfText);
            eventProperties.put("Video Music Applied", numberOfMusicApplied);
            eventProperties.put("Video Source", videoSource);
            eventProperties.put("Video Length", videoLength);
            eventProperties.put("Video Source", videoSource);
            // The same non-null and non-empty rules for the effect name lists apply here as in
            // trackSaveVideo.
            if (vfxName.size() > 0) {
                JSONArray jsonArray = new JSONArray(vfxName);
                eventProperties.put("VFX Name", jsonArray);
            }
            if (sfxName.size() > 0) {
                JSONArray jsonArray = new JSONArray(sfxName);
                eventProperties.put("SFX Name", jsonArray);
            }
            eventProperties.put("Theme Name", themeName);
            eventProperties.put("Music Name", musicName);
            mixpanel.track("Cancel Create Video", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the lowercase source key, like the purchase pop-up events.
     */
    public void trackEnterStore(String source) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("source", source);
            mixpanel.track("Enter Store", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Here videoLength is a string, unlike the int and long lengths elsewhere, so the property
     * type for this event differs.
     */
    public void trackDownloadingVideo(String videoLength, String videoName, String source) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Video Length", videoLength);
            eventProperties.put("Recommended Video Name", videoName);
            eventProperties.put("Edit Source", source);
            mixpanel.track("Downloading Video", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent with no event properties. Nothing in this class decides when a launch counts as the
     * first one.
     */
    public void trackFirstLaunch() {
        mixpanel.track("First Launch");
    }

    /**
     * Same two font fields as trackTextAdded, so moves can be broken down by font and colour in
     * the same way.
     */
    public void trackTextMoved(int fontnumber, int fontcolor) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Font Colour", fontcolor);
            eventProperties.put("Font Selected", fontnumber);
            mixpanel.track("Text Moved", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackTextScaled() {
        mixpanel.track("Text Scaled");
    }

    public void trackTextRotated() {
        mixpanel.track("Text Rotated");
    }

    public void trackOpenMyMusic() {
        mixpanel.track("Open My Music");
    }

    public void trackVideoRearranged() {
        mixpanel.track("Video Rearranged");
    }

    /**
     * The gif-section entry events below send no event properties, except trackEnterGifCam.
     */
    public void trackEnterGifs() {
        mixpanel.track("Enter Gifs");
    }

    public void trackEnterGifMyVideos() {
        mixpanel.track("Enter Gif My Videos");
    }

    /**
     * This event uses Source with a capital S, which is a different property from the lowercase
     * source key on the store events.
     */
    public void trackEnterGifCam(String source) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Source", source);
            mixpanel.track("Enter Gif Cam", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both lists are copied into new lists that are never null, so an empty list is sent instead
     * of the key being dropped. Video Source and Edit Source both receive the copied video
     * sources, and Source Details gets the copied edit sources. editSource and videoName are
     * accepted but not sent.
     */
    public void trackGifEditStart(int vidLength, String videoName, String editSource, String source, ArrayList<String> videoSourceList, ArrayList<String> editSourceList) {
        try {
            JSONObject eventProperties = new JSONObject();
            List<String> eventVideoSources = new ArrayList<>();
            if(videoSourceList != null)
                eventVideoSources.addAll(videoSourceList);
            List<String> eventEditSources = new ArrayList<>();
            if(editSourceList != null)
                eventEditSources.addAll(editSourceList);

            eventProperties.put("Video Length", vidLength);
            eventProperties.put("Video Source", eventVideoSources);
            eventProperties.put("Edit Source", eventVideoSources);
            eventProperties.put("Source", source);
            eventProperties.put("Source Details", eventEditSources);
            mixpanel.track("Gif Edit Start", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackPositionAdjusted() {
        mixpanel.track("Position adjusted");
    }

    /**
     * In this and the gif events below, gifDuration is reported under the Edit Source key and
     * interval under the Video Source key, so those keys carry gif timing values for gif events.
     * textLenHorizontal goes under Character Count.
     */
    public void trackTextPositionAdjusted(int textLenHorizontal, String font, String fontColor, int lengthtextStartPosition, int gifLen, String gifDuration, String interval) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Character Count", textLenHorizontal);
            eventProperties.put("Font Type", font);
            eventProperties.put("Font Colour", fontColor);
            eventProperties.put("Text Start Position", lengthtextStartPosition);
            eventProperties.put("Gif Length", gifLen);
            eventProperties.put("Edit Source", gifDuration);
            eventProperties.put("Video Source", interval);
            mixpanel.track("Text Position adjusted", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * vidLength is the length of the source video. The two timing values use the same key mapping
     * as the other gif events.
     */
    public void trackZoomIn(int vidLength, String gifDuration, String interval) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Video Length", vidLength);
            eventProperties.put("Edit Source", gifDuration);
            eventProperties.put("Video Source", interval);
            mixpanel.track("Zoom in", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches trackZoomIn field for field, so zoom-in and zoom-out can be compared on the same
     * keys.
     */
    public void trackZoomOut(int vidLength, String gifDuration, String interval) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Video Length", vidLength);
            eventProperties.put("Edit Source", gifDuration);
            eventProperties.put("Video Source", interval);
            mixpanel.track("Zoom out", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends both the gif length and the source video length, plus the shared timing keys.
     */
    public void trackGifEditContinue(int gifLength, int vidLength, String gifDuration, String interval) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Gif Length", gifLength);
            eventProperties.put("Video Length", vidLength);
            eventProperties.put("Edit Source", gifDuration);
            eventProperties.put("Video Source", interval);
            mixpanel.track("Gif Edit Continue", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries only the gif length and the two timing values, with no text details, because no text
     * exists yet at this step.
     */
    public void trackEnterAddText(int gifLen, String gifDuration, String interval) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Gif Length", gifLen);
            eventProperties.put("Edit Source", gifDuration);
            eventProperties.put("Video Source", interval);
            mixpanel.track("Enter Add Text", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same three fields as trackEnterAddText, under the font-picker event.
     */
    public void trackOpenGifFonts(int gifLen, String gifDuration, String interval) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Gif Length", gifLen);
            eventProperties.put("Edit Source", gifDuration);
            eventProperties.put("Video Source", interval);
            mixpanel.track("Open Gif Fonts", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same three fields, for the colour picker.
     */
    public void trackOpenGifFontColours(int gifLen, String gifDuration, String interval) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Gif Length", gifLen);
            eventProperties.put("Edit Source", gifDuration);
            eventProperties.put("Video Source", interval);
            mixpanel.track("Open Gif Font Colours", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same three fields, for the text trim tool.
     */
    public void trackOpenGifTextTrim(int gifLen, String gifDuration, String interval) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Gif Length", gifLen);
            eventProperties.put("Edit Source", gifDuration);
            eventProperties.put("Video Source", interval);
            mixpanel.track("Open Gif Text Trim", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the full gif text property set: character count, font, colour, text start position,
     * gif length and the two timing values. The edit, preview and save events reuse it.
     */
    public void trackGifTextAdded(int textLen, String font, String fontColor, int lengthtextStartPosition, int gifLen, String gifDuration, String interval) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Character Count", textLen);
            eventProperties.put("Font Type", font);
            eventProperties.put("Font Colour", fontColor);
            eventProperties.put("Text Start Position", lengthtextStartPosition);
            eventProperties.put("Gif Length", gifLen);
            eventProperties.put("Edit Source", gifDuration);
            eventProperties.put("Video Source", interval);
            mixpanel.track("Gif Text Added", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same property set as trackGifTextAdded, under the edited event name.
     */
    public void trackGifTextEdited(int textLen, String font, String fontColor, int lengthtextStartPosition, int gifLen, String gifDuration, String interval) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Character Count", textLen);
            eventProperties.put("Font Type", font);
            eventProperties.put("Font Colour", fontColor);
            eventProperties.put("Text Start Position", lengthtextStartPosition);
            eventProperties.put("Gif Length", gifLen);
            eventProperties.put("Edit Source", gifDuration);
            eventProperties.put("Video Source", interval);
            mixpanel.track("Gif Text Edited", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same property set again, sent when the gif is previewed.
     */
    public void trackGifPreview(int textLen, String font, String fontColor, int lengthtextStartPosition, int gifLen, String gifDuration, String interval) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Character Count", textLen);
            eventProperties.put("Font Type", font);
            eventProperties.put("Font Colour", fontColor);
            eventProperties.put("Text Start Position", lengthtextStartPosition);
            eventProperties.put("Gif Length", gifLen);
            eventProperties.put("Edit Source", gifDuration);
            eventProperties.put("Video Source", interval);
            mixpanel.track("Gif Preview", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds Share Source and Platform to the gif length and timing values. No text details are
     * sent.
     */
    public void trackShareGif(String shareSource, String platform, int gifLen, String gifDuration, String interval) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Share Source", shareSource);
            eventProperties.put("Platform", platform);
            eventProperties.put("Gif Length", gifLen);
            eventProperties.put("Edit Source", gifDuration);
            eventProperties.put("Video Source", interval);
            mixpanel.track("Share my Gif", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds File Type to the full text property set, so saves can be split by output format.
     */
    public void trackSaveGif(String fileType, int textLen, String font, String fontColor, int lengthtextStartPosition, int gifLen, String gifDuration, String interval) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("File Type", fileType);
            eventProperties.put("Character Count", textLen);
            eventProperties.put("Font Type", font);
            eventProperties.put("Font Colour", fontColor);
            eventProperties.put("Text Start Position", lengthtextStartPosition);
            eventProperties.put("Gif Length", gifLen);
            eventProperties.put("Edit Source", gifDuration);
            eventProperties.put("Video Source", interval);
            mixpanel.track("Save Gif", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The same fields as trackSaveGif, with File Type put last, which does not affect the
     * resulting keys.
     */
    public void trackCreatedGif(String gifType, int textLen, String font, String fontColor, int lengthtextStartPosition, int gifLen, String gifDuration, String interval) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Character Count", textLen);
            eventProperties.put("Font Type", font);
            eventProperties.put("Font Colour", fontColor);
            eventProperties.put("Text Start Position", lengthtextStartPosition);
            eventProperties.put("Gif Length", gifLen);
            eventProperties.put("Edit Source", gifDuration);
            eventProperties.put("Video Source", interval);
            eventProperties.put("File Type", gifType);
            mixpanel.track("Created Gif", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors trackCreatedGif for a cancelled creation.
     */
    public void trackCancelCreateGif(String gifType, int textLen, String font, String fontColor, int lengthtextStartPosition, int gifLen, String gifDuration, String interval) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("File Type", gifType);
            eventProperties.put("Character Count", textLen);
            eventProperties.put("Font Type", font);
            eventProperties.put("Font Colour", fontColor);
            eventProperties.put("Text Start Position", lengthtextStartPosition);
            eventProperties.put("Gif Length", gifLen);
            eventProperties.put("Edit Source", gifDuration);
            eventProperties.put("Video Source", interval);
            mixpanel.track("Cancel Create Gif", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*****
     * SLIDE SHOW
     *****/

    public void trackEnterSlideshows() {
        // Sent with no event properties. The slideshow events that follow share the Media, Photo
        // and Video Count keys and Video Length.
        mixpanel.track("Enter Slideshows");
    }

    /**
     * Both lists are put as passed, without the copy or null handling that trackSlideshowCreated
     * uses. A null list removes its key.
     */
    public void trackSlideshowContinue(int mediaCount, int photoCount, int videoCount, int videolength, ArrayList<String> videoSource, ArrayList<String> videoSourceList) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Media Count", mediaCount);
            eventProperties.put("Photo Count", photoCount);
            eventProperties.put("Video Count", videoCount);
            eventProperties.put("Video Length", videolength);
            eventProperties.put("Media Source", videoSource);
            eventProperties.put("Source Details", videoSourceList);
            mixpanel.track("Slideshow Continue", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent with no event properties.
     */
    public void trackMediaPreview() {
        mixpanel.track("Media Preview");
    }

    /**
     * Sends only the theme and media counts; no music fields are known yet at this step.
     */
    public void trackSlideshowThemePreview(String themeName, int mediaCount, int photoCount, int videoCount, int videolength) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Theme Name", themeName);
            eventProperties.put("Media Count", mediaCount);
            eventProperties.put("Photo Count", photoCount);
            eventProperties.put("Video Count", videoCount);
            eventProperties.put("Video Length", videolength);
            mixpanel.track("Slideshow Theme Preview", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same fields as trackSlideshowThemePreview, for the confirmed choice.
     */
    public void trackSlideshowThemeSelected(String themeName, int mediaCount, int photoCount, int videoCount, int videolength) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Theme Name", themeName);
            eventProperties.put("Media Count", mediaCount);
            eventProperties.put("Photo Count", photoCount);
            eventProperties.put("Video Count", videoCount);
            eventProperties.put("Video Length", videolength);
            mixpanel.track("Slideshow Theme Selected", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same fields, sent when the theme download begins.
     */
    public void trackThemeDownloadStart(String themeName, int mediaCount, int photoCount, int videoCount, int videolength) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Theme Name", themeName);
            eventProperties.put("Media Count", mediaCount);
            eventProperties.put("Photo Count", photoCount);
            eventProperties.put("Video Count", videoCount);
            eventProperties.put("Video Length", videolength);
            mixpanel.track("Theme Download Start", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same fields as trackThemeDownloadStart, so starts and completions can be matched by theme
     * name.
     */
    public void trackThemeDownloadComplete(String themeName, int mediaCount, int photoCount, int videoCount, int videolength) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Theme Name", themeName);
            eventProperties.put("Media Count", mediaCount);
            eventProperties.put("Photo Count", photoCount);
            eventProperties.put("Video Count", videoCount);
            eventProperties.put("Video Length", videolength);
            mixpanel.track("Theme Download Complete", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same Track Name rule as trackProAccess: a case-insensitive match on julyThemeName
     * sends name-artist, and anything else sends the name alone.
     */
    public void trackSlideshowMusicPreview(String musicSource, String musicName, String musicArtistName, int mediaCount, int photoCount, int videoCount, int videolength, String themeName) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Music Source", musicSource);
            if (musicName != null && musicName.equalsIgnoreCase(GlitchStarUtils.julyThemeName)) {
                String displayName = musicName + "-" + musicArtistName;
                eventProperties.put("Track Name", displayName);
            } else {
                eventProperties.put("Track Name", musicName);
            }
            eventProperties.put("Theme Name", themeName);
            eventProperties.put("Media Count", mediaCount);
            eventProperties.put("Photo Count", photoCount);
            eventProperties.put("Video Count", videoCount);
            eventProperties.put("Video Length", videolength);
            mixpanel.track("Slideshow Music Preview", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same fields and Track Name rule as trackSlideshowMusicPreview, for the selection.
     */
    public void trackSlideshowMusicSelected(String musicSource, String musicName, String musicArtistName, int mediaCount, int photoCount, int videoCount, int videolength, String themeName) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Music Source", musicSource);
            if (musicName != null && musicName.equalsIgnoreCase(GlitchStarUtils.julyThemeName)) {
                String displayName = musicName + "-" + musicArtistName;
                eventProperties.put("Track Name", displayName);
            } else {
                eventProperties.put("Track Name", musicName);
            }
            eventProperties.put("Theme Name", themeName);
            eventProperties.put("Media Count", mediaCount);
            eventProperties.put("Photo Count", photoCount);
            eventProperties.put("Video Count", videoCount);
            eventProperties.put("Video Length", videolength);
            mixpanel.track("Slideshow Music Selected", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same fields, sent when the music download begins.
     */
    public void trackMusicDownloadStart(String musicSource, String musicName, String musicArtistName, int mediaCount, int photoCount, int videoCount, int videolength, String themeName) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Music Source", musicSource);
            if (musicName != null && musicName.equalsIgnoreCase(GlitchStarUtils.julyThemeName)) {
                String displayName = musicName + "-" + musicArtistName;
                eventProperties.put("Track Name", displayName);
            } else {
                eventProperties.put("Track Name", musicName);
            }
            eventProperties.put("Theme Name", themeName);
            eventProperties.put("Media Count", mediaCount);
            eventProperties.put("Photo Count", photoCount);
            eventProperties.put("Video Count", videoCount);
            eventProperties.put("Video Length", videolength);
            mixpanel.track("Music Download Start", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same fields as trackMusicDownloadStart, for completion.
     */
    public void trackMusicDownloadComplete(String musicSource, String musicName, String musicArtistName, int mediaCount, int photoCount, int videoCount, int videolength, String themeName) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Music Source", musicSource);
            if (musicName != null && musicName.equalsIgnoreCase(GlitchStarUtils.julyThemeName)) {
                String displayName = musicName + "-" + musicArtistName;
                eventProperties.put("Track Name", displayName);
            } else {
                eventProperties.put("Track Name", musicName);
            }
            eventProperties.put("Theme Name", themeName);
            eventProperties.put("Media Count", mediaCount);
            eventProperties.put("Photo Count", photoCount);
            eventProperties.put("Video Count", videoCount);
            eventProperties.put("Video Length", videolength);
            mixpanel.track("Music Download Complete", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same music, theme and media fields, sent when a title is added.
     */
    public void trackSlideshowTitleAdded(String musicSource, String musicName, String musicArtistName, int mediaCount, int photoCount, int videoCount, int videolength, String themeName) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Music Source", musicSource);

            if (musicName != null && musicName.equalsIgnoreCase(GlitchStarUtils.julyThemeName)) {
                String displayName = musicName + "-" + musicArtistName;
                eventProperties.put("Track Name", displayName);
            } else {
                eventProperties.put("Track Name", musicName);
            }
            eventProperties.put("Theme Name", themeName);
            eventProperties.put("Media Count", mediaCount);
            eventProperties.put("Photo Count", photoCount);
            eventProperties.put("Video Count", videoCount);
            eventProperties.put("Video Length", videolength);
            mixpanel.track("Slideshow Title Added", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same field set, sent when the movie build is requested.
     */
    public void trackMakeMyMovie(String musicSource, String musicName, String musicArtistName, int mediaCount, int photoCount, int videoCount, int videolength, String themeName) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Music Source", musicSource);

            if (musicName != null && musicName.equalsIgnoreCase(GlitchStarUtils.julyThemeName)) {
                String displayName = musicName + "-" + musicArtistName;
                eventProperties.put("Track Name", displayName);
            } else {
                eventProperties.put("Track Name", musicName);
            }
            eventProperties.put("Theme Name", themeName);
            eventProperties.put("Media Count", mediaCount);
            eventProperties.put("Photo Count", photoCount);
            eventProperties.put("Video Count", videoCount);
            eventProperties.put("Video Length", videolength);
            mixpanel.track("Make My Movie", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same field set, for a saved slideshow.
     */
    public void trackSlideshowSaved(String musicSource, String musicName, String musicArtistName, int mediaCount, int photoCount, int videoCount, int videolength, String themeName) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Music Source", musicSource);

            if (musicName != null && musicName.equalsIgnoreCase(GlitchStarUtils.julyThemeName)) {
                String displayName = musicName + "-" + musicArtistName;
                eventProperties.put("Track Name", displayName);
            } else {
                eventProperties.put("Track Name", musicName);
            }
            eventProperties.put("Theme Name", themeName);
            eventProperties.put("Media Count", mediaCount);
            eventProperties.put("Photo Count", photoCount);
            eventProperties.put("Video Count", videoCount);
            eventProperties.put("Video Length", videolength);
            mixpanel.track("Slideshow Saved", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same field set, for an edited slideshow.
     */
    public void trackSlideshowEdited(String musicSource, String musicName, String musicArtistName, int mediaCount, int photoCount, int videoCount, int videolength, String themeName) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Music Source", musicSource);

            if (musicName != null && musicName.equalsIgnoreCase(GlitchStarUtils.julyThemeName)) {
                String displayName = musicName + "-" + musicArtistName;
                eventProperties.put("Track Name", displayName);
            } else {
                eventProperties.put("Track Name", musicName);
            }
            eventProperties.put("Theme Name", themeName);
            eventProperties.put("Media Count", mediaCount);
            eventProperties.put("Photo Count", photoCount);
            eventProperties.put("Video Count", videoCount);
            eventProperties.put("Video Length", videolength);
            mixpanel.track("Slideshow Edited", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same field set, for a cancelled save.
     */
    public void trackSlideshowSaveCancel(String musicSource, String musicName, String musicArtistName, int mediaCount, int photoCount, int videoCount, int videolength, String themeName) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Music Source", musicSource);

            if (musicName != null && musicName.equalsIgnoreCase(GlitchStarUtils.julyThemeName)) {
                String displayName = musicName + "-" + musicArtistName;
                eventProperties.put("Track Name", displayName);
            } else {
                eventProperties.put("Track Name", musicName);
            }
            eventProperties.put("Theme Name", themeName);
            eventProperties.put("Media Count", mediaCount);
            eventProperties.put("Photo Count", photoCount);
            eventProperties.put("Video Count", videoCount);
            eventProperties.put("Video Length", videolength);
            mixpanel.track("Slideshow Save Cancel", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Both source lists are copied into lists that are never null, so Media Source and Source
     * Details are present even when empty. This is the only slideshow event that records whether
     * it was built in pro mode, as a boolean.
     */
    public void trackSlideshowCreated(String musicSource, String musicName, String musicArtistName, int mediaCount, int photoCount, int videoCount, int videolength, ArrayList<String> videoSource, ArrayList<String> videoSourceList, String currentTheme, boolean proMode) {
        List<String> eventVideoSources = new ArrayList<>();
        if(videoSource != null)
            eventVideoSources.addAll(videoSource);
        List<String> eventEditSources = new ArrayList<>();
        if(videoSourceList != null)
            eventEditSources.addAll(videoSourceList);

        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Music Source", musicSource);

            if (musicName != null && musicName.equalsIgnoreCase(GlitchStarUtils.julyThemeName)) {
                String displayName = musicName + "-" + musicArtistName;
                eventProperties.put("Track Name", displayName);
            } else {
                eventProperties.put("Track Name", musicName);
            }
            eventProperties.put("Theme Name", currentTheme);
            eventProperties.put("Media Count", mediaCount);
            eventProperties.put("Photo Count", photoCount);
            eventProperties.put("Video Count", videoCount);
            eventProperties.put("Video Length", videolength);
            eventProperties.put("Media Source", eventVideoSources);
            eventProperties.put("Source Details", eventEditSources);
            eventProperties.put("PRO Slideshow", proMode);
            mixpanel.track("Slideshow Created", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameters come in a different order from the other slideshow events, with the theme
     * before the counts and the media count last. The keys sent are the same, so callers must
     * match arguments by position with care.
     */
    public void trackSlideshowPreviewed(String musicSource, String musicName, String musicArtistName, String currentTheme, int photoCount, int videoCount, int videolength, int mediaCount) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Music Source", musicSource);

            if (musicName != null && musicName.equalsIgnoreCase(GlitchStarUtils.julyThemeName)) {
                String displayName = musicName + "-" + musicArtistName;
                eventProperties.put("Track Name", displayName);
            } else {
                eventProperties.put("Track Name", musicName);
            }
            eventProperties.put("Theme Name", currentTheme);
            eventProperties.put("Media Count", mediaCount);
            eventProperties.put("Photo Count", photoCount);
            eventProperties.put("Video Count", videoCount);
            eventProperties.put("Video Length", videolength);
            mixpanel.track("Slideshow Previewed", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries only the platform and the video length.
     */
    public void trackShareSlideshow(String platform, int vidLength) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Platform", platform);
            eventProperties.put("Video Length", vidLength);
            mixpanel.track("Share My Slideshow", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The error text is sent as given under a lowercase key and event name, unlike most events
     * here.
     */
    public void trackSlideshowDatabaseError(String databaseError) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("error", databaseError);
            mixpanel.track("slideshow database error", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the lowercase source key.
     */
    public void trackEnterLiveThemes(String trackSource) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("source", trackSource);
            mixpanel.track("Enter Live Themes", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the same exact julyThemeShortName-to-title mapping as trackThemeSelected. A null
     * name throws a NullPointerException that is not caught here.
     */
    public void trackLiveThemeSelected(String themeName) {
        JSONObject eventProperties = new JSONObject();
        try {
            String displayTheme = themeName.equals(GlitchStarUtils.julyThemeShortName) ? GlitchStarUtils.julyThemeTitle : themeName;
            eventProperties.put("Theme Name", displayTheme);
            mixpanel.track("Live Theme Selected", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackEnterAddLiveMusic() {
        mixpanel.track("Enter Add Live Music");
    }

    /**
     * Same fields as trackMusicSelected, under the live-recording event name.
     */
    public void trackLiveMusicAdded(String musicSource, String musicGenre, String musicName) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Music Source", musicSource);
            eventProperties.put("Music Genre", musicGenre);
            eventProperties.put("Music Name", musicName);
            mixpanel.track("Live Music Added", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackEnterEditRecommended() {
        mixpanel.track("Enter Edit Recommended");
    }

    public void trackEnterEditMyVideos() {
        mixpanel.track("Enter Edit My Videos");
    }

    public void trackOpenLiveFxMenu() {
        mixpanel.track("Open Live FX Menu");
    }

    /**
     * Sends one effect name as a plain string, not as the JSONArray used by the saved-video
     * events.
     */
    public void trackLiveVisualFxAdded(String effectName) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("VFX Name", effectName);
            mixpanel.track("Live Visual Fx Added", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one sound effect name under SFX Name, as a string.
     */
    public void trackLiveSoundFxAdded(String effectName) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("SFX Name", effectName);
            mixpanel.track("Live Sound FX Added", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackEnterRecordSettings() {
        mixpanel.track("Enter Record Settings");
    }

    public void trackEnterEditSettings() {
        mixpanel.track("Enter Edit Settings");
    }

    public void trackOpenLiveVisualFx() {
        mixpanel.track("Open Live Visual FX");
    }

    public void trackOpenLiveSoundFx() {
        mixpanel.track("Open Live Sound FX");
    }

    /**
     * The onboarding value is sent as the caller's string.
     */
    public void trackOnboardingCompleted(String onboardingValue) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Onboarding Value", onboardingValue);
            mixpanel.track("Onboarding Completed", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackTutorialStart() {
        mixpanel.track("Tutorial Start");
    }

    /**
     * Exit Point records where the tutorial was left.
     */
    public void trackTutorialSkip(String exitPoint) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Exit Point", exitPoint);
            mixpanel.track("Tutorial Skip", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackTutorialFinish() {
        mixpanel.track("Tutorial Finish");
    }

    /**
     * The permission events send no properties. Each grant and denial is its own event name.
     */
    public void trackCameraPermissionGranted() {
        mixpanel.track("Camera Permission Granted");
    }

    public void trackCameraPermissionDenied() {
        mixpanel.track("Camera Permission Denied");
    }

    public void trackPhotosPermissionGranted() {
        mixpanel.track("Photos permission Granted");
    }

    public void trackPhotosPermissionDenied() {
        mixpanel.track("Photos Permission Denied");
    }

    public void trackContactPermissionGranted() {
        mixpanel.track("Contact permission Granted");
    }

    public void trackContactPermissionDenied() {
        mixpanel.track("Contact permission Denied");
    }

    public void trackHideFxBar() {
        mixpanel.track("Hide FX Bar");
    }

    /**
     * The selected resolution is sent as a string label.
     */
    public void trackResolutionChange(String resolutionSelected) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Resolution selected", resolutionSelected);
            mixpanel.track("Resolution Change", eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
