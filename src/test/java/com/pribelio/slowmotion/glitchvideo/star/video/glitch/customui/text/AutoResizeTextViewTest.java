/*
 * Places an AutoResizeTextView in a FrameLayout and gives it a long TextData text. It checks that
 * applyRect sizes the view to the rectangle and picks the largest font at which the measured text
 * still fits. The limits are the gif_maximum_font_size and gif_minimum_font_size dimensions. A
 * longer text in a much smaller box is held at the minimum.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Looper;
import android.widget.FrameLayout;

import com.obnevex.multimedia.timeline.TextData;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The GIF text box, used as CalloutView uses it: text set from the model, the box placed by
 * applyRect. The text shrinks until it fits the box, and the model keeps the size.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoResizeTextViewTest {

    @Test
    public void longTextShrinksToFitItsBoxButNotBelowTheMinimum() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        AutoResizeTextView text = new AutoResizeTextView(activity);
        parent.addView(text);
        TextData model = new TextData();
        model.setText("Happy birthday to all of my friends");
        text.setCalloutModel(model);
        float max = activity.getResources().getDimension(R.dimen.gif_maximum_font_size);
        float min = activity.getResources().getDimension(R.dimen.gif_minimum_font_size);

        text.applyRect(new RectF(10, 10, 250, 90));
        shadowOf(Looper.getMainLooper()).idle();
        // The rect spans 10 to 250 by 10 to 90, which makes a 240 by 80 view.
        assertEquals(240, text.getWidth());
        assertTrue(text.getTextSize() < max);
        // The size is the largest that fits: at this size the text is at most 80 px tall at width
        // 240, and one pixel larger it is taller than 80.
        assertTrue(text.measureRect(240, text.getTextSize()).height() <= 80);
        assertTrue(text.measureRect(240, text.getTextSize() + 1).height() > 80);
        // The chosen size is written back to the model.
        assertEquals(text.getTextSize(), model.getFontSize(), 0f);

        text.setText("Happy birthday to all of my friends, my family and everybody else who came tonight");
        // A 90 by 20 box for the longer text: the size stops at min rather than going lower.
        text.applyRect(new RectF(10, 10, 100, 30));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(min, text.getTextSize(), 0f);
    }
}
