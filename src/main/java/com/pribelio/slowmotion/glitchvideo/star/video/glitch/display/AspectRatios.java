package com.pribelio.slowmotion.glitchvideo.star.video.glitch.display;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;

/**
 * The type Aspect ratios.
 */
public class AspectRatios {
    /**
     * Read once, when the class is first loaded, so the application context must already exist by
     * then.
     */
    private static final String[] aspectRatioValues = AADazzleApplication.
            getAppContext().getResources().getStringArray(R.array.aspect_ratio_values);

    /**
     * Gets aspect ratio by index.
     *
     * @param aspectRatioIndex the aspect ratio index
     * @return the aspect ratio by index
     */
    public static String getAspectRatioByIndex (int aspectRatioIndex) {
        // There is no bounds check; an index outside the array throws
        // ArrayIndexOutOfBoundsException.
        return aspectRatioValues[aspectRatioIndex];

    }

    /**
     * Gets aspect ratio for label.
     *
     * @param aspectRatioMode the aspect ratio mode
     * @return the aspect ratio for label
     */
    public static String getAspectRatioForLabel(String aspectRatioMode) {
        // "4:3" in any letter case gives the first entry; any other string gives the second. Null
        // throws NullPointerException.
        return aspectRatioMode.equalsIgnoreCase("4:3") ? aspectRatioValues[0] : aspectRatioValues[1];
    }
}
