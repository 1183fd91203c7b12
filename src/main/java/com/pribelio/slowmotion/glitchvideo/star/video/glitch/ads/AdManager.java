/*
 * Holds one process-wide ad configuration (a network, a format and a listener) and routes load and
 * show requests by it. loadAd stores the format before dispatching, so a later showAd acts on the
 * format of the most recent load or setAdFormat call. showAd first asks GateKeepClass whether ads
 * may be shown and does nothing otherwise. ADMOB is the only network, and only INTERSTITIAL and
 * REWARDED_VIDEO reach a per-format method; BANNER matches no case in either switch.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;

public class AdManager {
    // Supported ad formats
    public enum AdFormat {
        BANNER,
        INTERSTITIAL,
        REWARDED_VIDEO
    }

    // Supported networks
    public enum AdNetwork {
        ADMOB
    }

    private static final String logTag = "";
    private AdFormat adFormat;
    private AdNetwork adNetwork;
    private String placementId;
    AdListener listener;

    // Singleton
    private static AdManager instance;

    /**
     * Lazily creates the single instance on first call; every later call returns that same object.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    private AdManager() {
        new Object() {
        };
        // The default makes loadForNetwork and showForNetwork find a matching network even if
        // setAdNetwork is never called from outside.
        setAdNetwork(AdNetwork.ADMOB); // Default
        placementId = "asdasfasfa";
    }

    // Set ad network (can be called externally)
    public void setAdNetwork(AdNetwork network) {
        this.adNetwork = network;
    }

    private AdNetwork getAdNetwork() {
        return adNetwork;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void setAdFormat(AdFormat format) {
        this.adFormat = format;
    }

    private AdFormat getAdFormat() {
        return adFormat;
    }

    // Load ad for the given network and format
    public void loadAd(Context context, AdFormat format) {
        Log.d(logTag, "loadAd: " + format);
        // The format is stored on the shared instance first because loadForNetwork reads it back
        // through getAdFormat rather than taking it as an argument.
        setAdFormat(format);
        loadForNetwork(context, getAdNetwork());
    }

    public void showAd(Context context) {
        // Only showing is gated by GateKeepClass.shouldShowAds; loadAd dispatches regardless of
        // that check.
        if (canShowAds(context)) {
            Log.d(logTag, "showAd: " + getAdFormat());
            showForNetwork(getAdNetwork());
        }
    }

    public boolean canShowAds(Context context) {
        return GateKeepClass.getInstance(context).shouldShowAds();
    }

    private void loadForNetwork(Context context, AdNetwork network) {
        if (network == AdNetwork.ADMOB) {
            // A null format, as when loadAd is passed null, throws NullPointerException at this
            // switch; BANNER falls through with no action.
            switch (getAdFormat()) {
                case INTERSTITIAL:
                    loadInterstitial(context);
                    break;
                case REWARDED_VIDEO:
                    loadRewardedVideo(context);
                    break;
            }
        }
    }

    private void showForNetwork(AdNetwork network) {
        if (network == AdNetwork.ADMOB) {
            // A null adFormat, as before the first loadAd or setAdFormat, throws
            // NullPointerException here; BANNER does nothing.
            switch (getAdFormat()) {
                case INTERSTITIAL:
                    showInterstitial();
                    break;
                case REWARDED_VIDEO:
                    showRewardedVideo();
                    break;
            }
        }
    }

    public void initialize(Context context) {

    }

    public void attachBanner(Context context, View bannerContainer) {
    }

    public void attachActivity(Activity activity) {
    }

    public void detachActivity(Activity activity) {

    }

    private void loadInterstitial(Context context) {
    }

    public boolean isAdShowing() {
        return false;
    }

    private void showInterstitial() {
    }

    private void loadRewardedVideo(Context context) {
    }

    private void showRewardedVideo() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void preload(Context context) {

    }
}
