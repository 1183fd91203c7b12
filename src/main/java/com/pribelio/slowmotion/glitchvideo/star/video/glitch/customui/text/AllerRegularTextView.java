/*
 * Text view that applies the application's shared regular typeface in each constructor, so views
 * built from code and views inflated from layouts render alike.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.text;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;

public class AllerRegularTextView extends AppCompatTextView {
    public AllerRegularTextView(Context context) {
        super(context);
        // Set after the superclass constructor, so it replaces any typeface applied from
        // attributes or style.
        setTypeface(AADazzleApplication.getAllerRegularTypeface());
    }
    public AllerRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(AADazzleApplication.getAllerRegularTypeface());
    }
    public AllerRegularTextView(Context context, AttributeSet attrs, int defStyleAtt) {
        super(context, attrs, defStyleAtt);
        setTypeface(AADazzleApplication.getAllerRegularTypeface());
    }
}
