/*
 * Decides whether a coach mark may appear at launch: not once the overlay flag is stored as true,
 * and not when the launch source is "push notification", compared case-insensitively.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark;

import android.content.SharedPreferences;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;

public class CoachMarkPreferences {
    public static boolean shouldShowForLaunch(SharedPreferences sp) {

        if (sp.getBoolean(Keys.coachMarkOverlayIdentifier, false))
            return false;

        if ("push notification".equalsIgnoreCase(AADazzleApplication.getLaunchSource()))
            return false;

        return true;
    }
}
