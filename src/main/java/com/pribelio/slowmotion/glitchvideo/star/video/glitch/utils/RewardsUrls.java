/*
 * Builds the rewards configuration query address. The default locale's language code is appended
 * once, when the class loads, so later locale changes don't alter it.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils;

import java.util.Locale;

public class RewardsUrls {

    private static final String liveRewardsUrl = "http://android.rewards.example/api_2_0.php?query=rewards_config&language="+ Locale.getDefault().getLanguage();
    private static final String devRewardsUrl = "http://devweb.rewards.example/android/api_2_0.php?query=rewards_config&language="+ Locale.getDefault().getLanguage();

    public static final String rewardsUrl = liveRewardsUrl;

}
