/*
 * Text view that applies the application's shared italic typeface in each constructor, so views
 * built from code and views inflated from layouts render alike.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.text;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;

public class AllerItalicTextView extends AppCompatTextView {
    public AllerItalicTextView(Context context) {
        super(context);
        // Set after the superclass constructor, so it replaces any typeface applied from
        // attributes or style.
        setTypeface(AADazzleApplication.getAllerItalicTypeface());
    }
    public AllerItalicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(AADazzleApplication.getAllerItalicTypeface());
    }
    public AllerItalicTextView(Context context, AttributeSet attrs, int defStyleAtt) {
        super(context, attrs, defStyleAtt);
        setTypeface(AADazzleApplication.getAllerItalicTypeface());
    }
}
