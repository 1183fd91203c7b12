/*
 * Defines three GIF quality levels, each labelled with a localized string, and maps a label chosen
 * in the UI back to a level and to a GifExporter size. All lookups compare label text rather than
 * enum identity, and every string is read from the application context when the class initializes.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.model;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.export.GifExporter;

import java.util.ArrayList;
import java.util.Arrays;

public enum GifQuality {
    /**
     * These calls run when the enum is first touched, so the application context must already
     * exist at that point.
     */
    GIFOutputQualityHigh(AADazzleApplication.getAppContext().getString(R.string.quality_high)),
    GIFOutputQualityMedium(AADazzleApplication.getAppContext().getString(R.string.quality_Medium)),
    GIFOutputQualityLow(AADazzleApplication.getAppContext().getString(R.string.quality_low));

    private static final String HIGH_LABEL = AADazzleApplication.getAppContext().getString(R.string.quality_high);
    private static final String MEDIUM_LABEL = AADazzleApplication.getAppContext().getString(R.string.quality_Medium);
    private static final String LOW_LABEL = AADazzleApplication.getAppContext().getString(R.string.quality_low);

    private String label;

    GifQuality(String label) {
        this.label = label;
    }

    public String getLabel(){
        return label;
    }

    /**
     * Any label other than the high or medium string, including null, yields the low level.
     */
    public static GifQuality fromLabel(final String label){
        if(HIGH_LABEL.equals(label))
            return GIFOutputQualityHigh;
        else if(MEDIUM_LABEL.equals(label))
            return GIFOutputQualityMedium;
        else
            return GIFOutputQualityLow;
    }

    /**
     * Ordered from low to high, in a new list on each call, so callers may change it.
     */
    public static ArrayList<GifQuality> getQualities(){
        return new ArrayList<>(Arrays.asList(GIFOutputQualityLow, GIFOutputQualityMedium, GIFOutputQualityHigh));
    }

    public GifExporter.GifSize getGifSize(){
        if(HIGH_LABEL.equals(label))
            return GifExporter.GifSize.GifSize_High;
        else if(MEDIUM_LABEL.equals(label))
            return GifExporter.GifSize.GifSize_Mid;
        else
            return GifExporter.GifSize.GifSize_Low;
    }
}
