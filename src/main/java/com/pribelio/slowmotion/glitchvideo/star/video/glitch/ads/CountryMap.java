/*
 * Plain record tying a country code to its allowed product ids, a saved-video interval and a free
 * flag, which RegionManager matches against the current country.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.ads;

import java.util.List;

/**
 * It is used for mapping countryCode with the ProductIdList
 */

public class CountryMap {
    public String country;
    public List<String> productIds;
    public long videoInterval;
    public boolean isFree;

    public CountryMap() {
        // No implementation
    }

    CountryMap(String countryCode, List<String> productIds, long videoInterval, long isFree) {
        this.country = countryCode;
        this.productIds = productIds;
        this.videoInterval = videoInterval;
        // isFree arrives as a number, and only 1 maps to true, so 0 or 2 both give false.
        this.isFree = isFree == 1;
    }

    @Override
    public String toString() {
        return "CountryMap " + country + "" + videoInterval + "" + isFree + ", [" + productIds + "]}";
    }
}
