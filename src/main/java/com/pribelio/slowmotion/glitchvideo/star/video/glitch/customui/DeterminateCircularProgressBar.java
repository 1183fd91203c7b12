/*
 * The constructor sets a translucent 1 dp track and a white 3 dp progress stroke. The setters
 * change the colour and widths and redraw. onDraw fits both strokes inside the padded view, draws
 * the full track oval and then the progress arc over it.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download ring: a thin outer track with the progress (0-100) drawn clockwise from 12 o'clock as
 * an arc of the inner stroke width.
 */
public class DeterminateCircularProgressBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public DeterminateCircularProgressBar(Context context) {
        this(context, null);
    }

    public DeterminateCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(0x80ffffff);
        trackPaint.setStrokeWidth(density);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(Color.WHITE);
        progressPaint.setStrokeWidth(3 * density);
    }

    /**
     * Values outside 0-100 are clamped.
     */
    public void setProgress(int progress) {
        // For example, 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setInnerStrokeWidth(float width) {
        progressPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setOuterStrokeWidth(float width) {
        trackPaint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Strokes are centred on the path, so the oval is inset by half the wider stroke to keep
        // both strokes inside the view.
        float inset = Math.max(trackPaint.getStrokeWidth(), progressPaint.getStrokeWidth()) / 2f;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawOval(bounds, trackPaint);
        // -90 degrees is 12 o'clock. Progress 25 sweeps 90 degrees and ends at 3 o'clock. A view
        // that isn't square draws an ellipse.
        canvas.drawArc(bounds, -90f, 360f * progress / 100f, false, progressPaint);
    }
}
