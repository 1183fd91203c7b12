/*
 * A compat text view where each of the three constructors sets the application's shared library
 * typeface right after the superclass runs.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.text;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;

public class MuseoSansTextView extends AppCompatTextView {

    public MuseoSansTextView(Context context) {
        super(context);
        setTypeface(AADazzleApplication.getLibraryTypeface());
    }

    public MuseoSansTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after super, so this replaces any typeface the XML attributes or style applied
        // during construction.
        setTypeface(AADazzleApplication.getLibraryTypeface());
    }

    public MuseoSansTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(AADazzleApplication.getLibraryTypeface());
    }

}
