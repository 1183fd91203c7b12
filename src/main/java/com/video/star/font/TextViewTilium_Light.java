/*
 * A TextView that applies the light font from the app's assets in all three constructors, so the
 * font takes effect whether the view is created in code or inflated from XML.
 */
package com.video.star.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import android.support.v7.widget.AppCompatTextView;

public class TextViewTilium_Light extends AppCompatTextView {
    public TextViewTilium_Light(Context context) {
        super(context);

        applyCustomFont(context);
    }

    public TextViewTilium_Light(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyCustomFont(context);
    }

    public TextViewTilium_Light(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applyCustomFont(context);
    }

    /**
     * Loads the file again on every call, so each instance builds its own Typeface; a missing
     * asset makes createFromAsset throw.
     */
    public void applyCustomFont(Context context) {
        Typeface customFont = Typeface.createFromAsset(context.getAssets(), "fonts/titilliumweb_light.ttf");
        setTypeface(customFont);
    }
}
