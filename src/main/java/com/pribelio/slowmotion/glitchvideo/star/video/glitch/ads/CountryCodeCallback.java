/*
 * Parses the JSON body of a country lookup and writes its countryCode field into the shared
 * RegionManager while holding that manager's lock. If the field is missing, a JSONException is
 * printed and the previous code stays.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.ads;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class CountryCodeCallback implements AsyncFetcher.ResponseCallback {
    final RegionManager regionManager;

    CountryCodeCallback(RegionManager regionManager) {
        this.regionManager = regionManager;
    }

    @Override
    public void onResponse(String response) {
        try {
            synchronized (regionManager.lock) {
                if (response != null) {
                    JSONObject jsonObject = new JSONObject(response);
                    regionManager.countryCode = jsonObject.getString("countryCode");
                    // The check is size() > 1 because the constructor always adds one ROW map;
                    // with only that entry, an unmatched code is kept as is rather than forced to
                    // ROW.
                    if (regionManager.countryMaps.size() > 1 && !regionManager.hasCountryMap()) {
                        regionManager.countryCode = "ROW";
                    }
                    Log.w(RegionManager.logTag, "onResponse: " + regionManager.countryCode + ", " + regionManager.countryMaps.size());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
