/*
 * Shrinks the text one pixel at a time, from the maximum toward the minimum, until the laid-out
 * text fits the padded height. refresh runs the fit, and it is called on size and text changes and
 * whenever a bound is set. measureHeight lays the text out on a copy of the paint, so trying a
 * size leaves the view's own paint unchanged.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.text;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * TextView whose text shrinks, from the largest size down to the smallest, until it fits the
 * view's height. Sizes are in pixels, setTextSize(float) included.
 */
public class AutoSizeTextView extends AppCompatTextView {
    private float maxTextSize;
    private float minTextSize;
    /**
     * Set while a fit runs, so any refresh reached during the fit returns at once.
     */
    private boolean fitting;

    public AutoSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
        // Both bounds start at the XML text size, so nothing shrinks until setMinTextSize lowers
        // the minimum.
        minTextSize = maxTextSize;
    }

    public float getMaxTextSize() {
        return maxTextSize;
    }

    public void setMaxTextSize(float size) {
        maxTextSize = size;
        refresh();
    }

    public void setMinTextSize(float size) {
        minTextSize = size;
        refresh();
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Fits the text again to the current size.
     */
    public void refresh() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Before layout the width and height are zero and the fit is skipped; onSizeChanged runs
        // it once the view has a size.
        if (fitting || width <= 0 || height <= 0 || getText().length() == 0) {
            return;
        }
        fitting = true;
        float size = maxTextSize;
        // Example: with max 40 and min 30, text that first fits at 36 tries 40, 39, 38, 37, 36 and
        // stops there. Text that never fits ends at 30, and a minimum above the maximum leaves the
        // maximum.
        while (size > minTextSize && measureHeight(getText(), getPaint(), width, size) > height) {
            size = Math.max(minTextSize, size - 1f);
        }
        if (size != getTextSize()) {
            setTextSize(size);
        }
        fitting = false;
    }

    /**
     * Height of text laid out in width pixels at textSize, with this view's line spacing.
     */
    protected int measureHeight(CharSequence text, TextPaint paint, int width, float textSize) {
        TextPaint measurePaint = new TextPaint(paint);
        measurePaint.setTextSize(textSize);
        StaticLayout layout = new StaticLayout(text, measurePaint, Math.max(0, width), Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        return layout.getHeight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            refresh();
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refresh();
    }
}
