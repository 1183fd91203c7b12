/*
 * Subclasses GridView with its standard constructors for code and layout inflation, adding no
 * behavior of its own.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class DZCustomGrid extends GridView {


    public DZCustomGrid(Context context) {
        super(context);
    }

    public DZCustomGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public DZCustomGrid(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    
}
