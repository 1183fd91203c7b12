/*
 * Progress runs from 0 to 2, one value per stop. The base thumb and progress drawables are
 * transparent, so onDraw paints the visible bar itself: a line with a dot for each stop. The dot
 * whose index equals the progress is drawn in the accent colour.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;

/**
 * Movie-length bar with three stops (short, medium, long) drawn as dots on a line. The thumb is
 * left out: the host drags its own marker over the bar and sets the stop.
 */
public class DotsSeekbar extends AppCompatSeekBar {
    private static final int STOPS = 3;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotRadius;

    public DotsSeekbar(Context context) {
        this(context, null);
    }

    public DotsSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A max of 2 gives exactly the values 0, 1 and 2 for the three stops.
        setMax(STOPS - 1);
        setThumb(new ColorDrawable(Color.TRANSPARENT));
        setProgressDrawable(new ColorDrawable(Color.TRANSPARENT));
        float density = context.getResources().getDisplayMetrics().density;
        dotRadius = 5 * density;
        linePaint.setColor(0x80ffffff);
        linePaint.setStrokeWidth(2 * density);
        dotPaint.setColor(Color.WHITE);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The line ends are inset by the dot radius so that the end dots fit inside the padding.
        float left = getPaddingLeft() + dotRadius;
        float right = getWidth() - getPaddingRight() - dotRadius;
        float cy = getHeight() / 2f;
        canvas.drawLine(left, cy, right, cy, linePaint);
        // The colour is looked up again on each draw.
        int selectedColor = ContextCompat.getColor(getContext(), R.color.app_accent_pink);
        for (int i = 0; i < STOPS; i++) {
            dotPaint.setColor(i == getProgress() ? selectedColor : Color.WHITE);
            // Stop i sits at i/2 of the line. With left 10 and right 210, the stops fall at 10,
            // 110 and 210.
            canvas.drawCircle(left + (right - left) * i / (STOPS - 1), cy, dotRadius, dotPaint);
        }
    }
}
