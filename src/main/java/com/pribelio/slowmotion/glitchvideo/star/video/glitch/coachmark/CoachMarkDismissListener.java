package com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark;

import android.content.Context;

/**
 * The interface Coach mark dismiss listener.
 */
public interface CoachMarkDismissListener {
    /**
     * Coach mark did disappeared.
     *
     * @param context    {@link Context}
     * @param identifier the identifier
     * @param keyName    the key name
     */
    void coachMarkDidDisappeared(Context context, String identifier, String keyName);
}
