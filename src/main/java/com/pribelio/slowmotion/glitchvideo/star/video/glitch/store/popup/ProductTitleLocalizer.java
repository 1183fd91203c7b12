/*
 * Maps the two known English plan titles to the app's string resources and returns any other title
 * unchanged. Matching ignores case, and if the resource lookup throws, the original title is
 * returned.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.store.popup;

import android.content.Context;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;

public class ProductTitleLocalizer {

    private static final String SIX_MONTH_ENGLISH = "6 months";
    private static final String ONE_YEAR_ENGLISH = "1 year";

    public static String getLocalizedProductTitle(Context context, String productTitle) {
        try {
            // Calling equalsIgnoreCase on the constant means a null title matches neither case and
            // comes back as null.
            if(SIX_MONTH_ENGLISH.equalsIgnoreCase(productTitle)){
                return context.getResources().getString(R.string.six_month);
            } else if(ONE_YEAR_ENGLISH.equalsIgnoreCase(productTitle)){
                return context.getResources().getString(R.string.one_year);
            }
        }catch (Exception e){
            //just eat up exception if any
        }

        return productTitle;
    }
}
