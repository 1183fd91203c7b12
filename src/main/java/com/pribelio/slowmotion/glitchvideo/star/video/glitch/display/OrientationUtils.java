package com.pribelio.slowmotion.glitchvideo.star.video.glitch.display;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

/**
 * The type Orientation utils.
 */
public class OrientationUtils {
    /**
     * Gets rotation degrees.
     *
     * @return the rotation degrees
     */
    public static int getRotationDegrees() {
        // Only 180 or 0, decided by isLanguageFirst.
        return GlitchStarUtils.isLanguageFirst() ? 180 : 0;
    }
}
