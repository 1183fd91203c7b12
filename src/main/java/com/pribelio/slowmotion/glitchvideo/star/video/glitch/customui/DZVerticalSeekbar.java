/*
 * Width and height are swapped when measuring and on size change, so the base horizontal SeekBar
 * lays its track along the view's height. onDraw then turns the canvas a quarter turn. Touches
 * skip the base handling: onTouchEvent maps the finger's y through trackTouch to a progress. It
 * reports start and stop of tracking to the listener kept by setOnSeekBarChangeListener.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * SeekBar turned upright: progress 0 sits at the top and the maximum at the bottom. The bar is
 * drawn rotated, and touches are mapped from the finger's height.
 */
public class DZVerticalSeekbar extends AppCompatSeekBar {
    /**
     * Kept here because the overridden touch handling has to call onStartTrackingTouch and
     * onStopTrackingTouch itself.
     */
    private OnSeekBarChangeListener listener;

    public DZVerticalSeekbar(Context context) {
        this(context, null);
    }

    public DZVerticalSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        listener = l;
        super.setOnSeekBarChangeListener(l);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passes the sizes swapped, so the base bar sizes its track on the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The base measured with swapped specs, so its result is horizontal; swapping it back
        // gives the upright size the parent asked for.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Turning 90 degrees clockwise sends the bar's x axis downward; the translate then shifts
        // it back into view, so progress 0 lands at the top.
        canvas.rotate(90);
        canvas.translate(0, -getWidth());
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // The rotated drawing keeps its thumb position from the horizontal size, so it is redone.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                trackTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                trackTouch(event);
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
        }
        return true;
    }

    private void trackTouch(MotionEvent event) {
        // The left and right paddings lie along the bar's length in the rotated drawing, so they
        // are taken off the height. Example: height 300 with paddings of 20 gives a span of 260; a
        // finger at y 150 gives (150 - 20) / 260 = 0.5, which is half of max.
        int span = getHeight() - getPaddingLeft() - getPaddingRight();
        // A zero or negative span maps every touch to 0, and the clamp keeps drags past either end
        // at 0 or max.
        float fraction = span <= 0 ? 0 : (event.getY() - getPaddingLeft()) / span;
        setProgress(Math.round(Math.max(0f, Math.min(1f, fraction)) * getMax()));
    }
}
