/*
 * Draws a white arc over the right third of a circle with a round thumb on it, and maps touches to
 * a whole-number progress from 0 to 100. onDraw turns the stored progress into a thumb angle, and
 * updateFromTouch turns a finger angle back into progress; both use START and SWEEP, so the two
 * conversions mirror each other. A drag reports onStartTrackingTouch, then onProgressChanged and
 * onSeekChanged for each changed value, then onStopTrackingTouch.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;

/**
 * Exposure arc drawn on the right of the focus ring. Progress runs from 0 at the lower end of the
 * arc to 100 at the upper end; a drag anywhere on the view moves the thumb to the finger's angle.
 */
public class SeekArc extends View {
    /**
     * Degrees the arc spans; with START it puts the two ends 60 degrees below and 60 degrees above
     * the 3 o'clock line.
     */
    private static final float SWEEP = 120f;
    private static final float START = 60f; // lower end, clockwise from 3 o'clock
    private static final int MAX = 100;

    public interface SeekArcChangeListener {
        void onSeekChanged(int progress);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);

        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);
    }

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private SeekArcChangeListener listener;
    /**
     * Starts at 50, which puts the thumb at 3 o'clock. It is a float so setProgress can keep
     * fractions; touches store only whole values.
     */
    private float progress = MAX / 2f;

    public SeekArc(Context context) {
        this(context, null);
    }

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(2 * density);
        arcPaint.setColor(Color.WHITE);
        thumbPaint.setColor(ContextCompat.getColor(context, R.color.app_accent_pink));
    }

    public void setOnSeekArcChangeListener(SeekArcChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Set from code: the listener hears onProgressChanged with fromUser false, and no onSeekChanged.
     */
    public void setProgress(float progress) {
        // Clamps to 0..MAX. The listener hears the value truncated to int, and hears it even when
        // the value did not change.
        this.progress = Math.max(0, Math.min(MAX, progress));
        if (listener != null) {
            listener.onProgressChanged(this, (int) this.progress, false);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The thumb radius is four stroke widths (8 dp). The circle is shrunk by it so the thumb
        // stays inside the view at either end.
        float thumbRadius = arcPaint.getStrokeWidth() * 4;
        float radius = Math.min(getWidth(), getHeight()) / 2f - thumbRadius;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // A negative sweep draws counter-clockwise from 60 to -60 degrees in screen coordinates,
        // where y grows downward, so the arc covers the right side.
        canvas.drawArc(arcRect, START, -SWEEP, false, arcPaint);
        // Progress 0 gives 60 degrees (lower end), 100 gives -60 (upper end), and 50 gives 0, the
        // rightmost point.
        double angle = Math.toRadians(START - SWEEP * progress / MAX);
        canvas.drawCircle(cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)),
                thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the gesture once the drag has started.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                updateFromTouch(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                updateFromTouch(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Angles beyond either end of the arc pin the thumb to that end.
     */
    private void updateFromTouch(float x, float y) {
        float angle = (float) Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        // atan2 gives -180..180 degrees with y pointing down. A finger straight to the right (0)
        // gives (60 - 0) / 120 = 0.5, so 50. At -60 the fraction is 1 and at 60 it is 0; points to
        // the left fall outside 0..1 and are clamped.
        float fraction = (START - angle) / SWEEP;
        int value = Math.round(Math.max(0f, Math.min(1f, fraction)) * MAX);
        // Compared with the truncated stored progress, so moves that round to the same whole value
        // send nothing.
        if (value != (int) progress) {
            progress = value;
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(this, value, true);
                listener.onSeekChanged(value);
            }
        }
    }
}
